package com.cylazo.lsyx.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles touch releases for every screen, chosen by state. Most buttons act only when their flag
 * is already true and the release lands inside the button's rectangle. The button then clears its
 * flag, so one press acts at most once.
 */
public final class GameScreen extends GameScreen2 {
    /**
     * Sum of time spent in the pause panel. It is shared by all instances because it is static.
     * Only the resume button adds to it, using the pktm stamp taken when the panel opened.
     */
    static long pausedMillisTotal;
    Image[] tileGrid;
    Image[] levelButtonImages;
    int currentMonster;
    int moveReadPositionA;
    boolean pageFlipOpen;
    boolean buttonPressedA;
    boolean jumpA;
    boolean jumpB;
    boolean isMoveLevel;
    boolean pageFlipFinishPending;
    boolean fireHeld;
    boolean miniMapVisible;
    boolean settingsPanelVisible;
    boolean driver_close_ry;
    boolean playGuidePending2;
    boolean pauseMovePending2;
    boolean over_close_pj;
    boolean pausePanelCountdownPending;
    boolean keepPlayingPending;
    boolean keepScreenOn;
    boolean pj;
    /**
     * Time at which the pause panel was opened. The resume button subtracts it from the current
     * time.
     */
    long pktm;
    GameImage reviveImage;
    boolean isGmStart;
    boolean settingsPanelFlag;
    boolean settingsPanelVisible2;
    int guanShui;
    boolean purchasePressed;
    boolean continueOffered;
    boolean buttonDPressed;
    boolean zhiyin;
    boolean resultButtonsShown;
    int tipPageIndex;
    int activitySign_h;
    int tipKwsy;
    int farmQuoteIndex;
    int houseLevel;
    boolean menuPressed;
    boolean buttonEPressed;
    boolean retryPressed;
    GameImage pauseBgImg;
    boolean buttonAPressed;
    boolean buttonBPressed;
    boolean buttonGPressed;
    boolean retryPending2;
    boolean zhuanChang;
    boolean overPending2;
    boolean continuePressed;
    int bannerYLeft;
    int face_flag;
    boolean val_peng;
    boolean backToLevelSelect;
    int bannerXRight;
    int bannerYRight;
    int zhanSX;
    int zhanSY;
    int guideStep;
    int guideTimer;
    int guideFrame;
    int bossIntro;
    HelpPanel helpPanel;
    boolean jianTui;
    int gameOverPhase;
    boolean buttonFPressed;
    int jumpADirection;
    boolean yunxu;
    int faceIndex;
    int bannerX;
    int bannerY;
    int flashX;
    int rollUpShowing;
    int succeedAlpha;
    int tick;
    Image[] iconImages;
    Image panelImage;
    boolean overlayC;
    boolean buttonBVisible;
    boolean cellSelected2;
    boolean dialogOpen;
    boolean buttonAVisible;
    boolean bonusOpen;
    int zoomX3;
    boolean[] cellSelected;
    boolean cahanBan;
    boolean guideFinished;
    Image offscreenImage;
    Graphics offscreenGraphics;

    /**
     * Rectangles are given as x, y, width, height in screen pixels. Within one state the checks
     * are separate ifs, so every matching button in that state is tested in turn unless a break
     * ends the switch.
     */
    @Override
    protected final void pointerReleased(int x, int y_) {
        // While dirty is set, the release is dropped rather than deferred.
        if (dirty) return;
        // The label lets break touch leave the switch from inside the nested level-grid loops. At
        // most one level cell can act per release.
        touch:
        switch (state) {
            case 1:
                if (bonusOpen && pointInRect(x, y_, 9, 380, 100, 91)) {
                    bonusOpen = false;
                    render(offscreenGraphics);
                    startTransition(6, false);
                }
                if (overlayC && pointInRect(x, y_, 553, 31, 64, 64)) {
                    // Turning music on always builds a new LoopingMusicPlayer. A released player
                    // is never restarted.
                    if (playingBgmA) {
                        playingBgmA = false;
                        bgmRuntimeA.backImage.release();
                    } else {
                        playingBgmA = true;
                        bgmRuntimeA = new LoopingMusicPlayer(context, bgmResourceIdxA);
                        bgmRuntimeA.backImage.start();
                    }
                    overlayC = false;
                }
                if (buttonBVisible && pointInRect(x, y_, 636, 31, 64, 64)) {
                    if (sfxEnabled) {
                        sfxEnabled = false;
                    } else {
                        sfxEnabled = true;
                    }
                    buttonBVisible = false;
                }
                if (buttonAVisible && pointInRect(x, y_, 719, 31, 64, 64)) {
                    buttonAVisible = false;
                    if (sfxEnabled) {
                        sfxPool7.playSound(0, 0, 0, MeteoroidActivity.instance);
                    }
                    render(offscreenGraphics);
                    int oldState = state;
                    saveExtra();

                    startTransition(5, false);
                }
                if (dialogOpen && pointInRect(x, y_, 10, 10, 55, 55)) {
                    MeteoroidActivity.instance.showExit();
                    dialogOpen = false;
                }
                // Opening level select resets the scroll offset zoomX3 and the page index
                // currentMonster, so the grid always opens on its first page.
                if (cellSelected2 && pointInRect(x, y_, 609, 259, 123, 123)) {
                    render(offscreenGraphics);
                    cellSelected2 = false;
                    zoomX3 = 0;
                    currentMonster = 0;
                    if (sfxEnabled) {
                        sfxPool7.playSound(0, 0, 0, MeteoroidActivity.instance);
                    }

                    int oldState = state;
                    saveExtra();

                    startTransition(2, false);
                }
                break;
            case 2:
                if (buttonPressedA && pointInRect(x, y_, 50, 5, 92, 71)) {
                    render(offscreenGraphics);

                    if (sfxEnabled) {
                        sfxPool7.playSound(0, 0, 0, MeteoroidActivity.instance);
                    }
                    int oldState = state;
                    saveExtra();

                    startTransition(1, false);
                    buttonPressedA = false;
                }
                // A drag longer than 200 px from moveReadPositionA flips one page. Dragging right
                // goes back a page and dragging left goes forward. For example, a press at 500 and
                // a release at 250 gives a delta of -250, which is the next page. A drag of
                // exactly 200 px does not flip.
                if (pageFlipOpen) {
                    isMoveLevel = false;
                    if (Math.abs(x - moveReadPositionA) > 200) {
                        if ((x - moveReadPositionA) > 0) {
                            jumpA = false;
                            currentMonster--;
                            // At the first page the index is clamped and the cell selections are
                            // kept. Only a real page change clears them.
                            if (currentMonster < 0) {
                                currentMonster = 0;
                            } else {
                                // Clearing every cell press stops the release that ended a swipe
                                // from also opening a level.
                                for (int i = 0; i < cellSelected.length; i++) {
                                    cellSelected[i] = false;
                                }
                            }
                            pageFlipOpen = false;
                        } else {
                            jumpB = false;
                            currentMonster++;
                            // The page index stays within 0 to 2.
                            if (currentMonster > 2) {
                                currentMonster = 2;
                            } else {
                                for (int i = 0; i < cellSelected.length; i++) {
                                    cellSelected[i] = false;
                                }
                            }
                            pageFlipOpen = false;
                        }
                    } else {
                        pageFlipFinishPending = true;
                    }
                    // The arrow buttons make the click sound only when the page actually changes,
                    // not when the index is clamped.
                    if (jumpA && pointInRect(x, y_, 0, 385, 75, 95)) {
                        jumpA = false;
                        isMoveLevel = false;
                        currentMonster--;
                        if (currentMonster < 0)
                            currentMonster = 0;
                        else {
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                        }
                        pageFlipOpen = false;
                        pageFlipFinishPending = false;
                    }
                    if (jumpB && pointInRect(x, y_, 725, 385, 75, 95)) {
                        jumpB = false;
                        isMoveLevel = false;
                        currentMonster++;
                        if (currentMonster > 2)
                            currentMonster = 2;
                        else {
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                        }
                        pageFlipOpen = false;
                        pageFlipFinishPending = false;
                    }
                    // Level grid: 15 levels per page, in three rows of five.
                    if (tileGrid != null && levelButtonImages != null) {
                        // Level index = page * 15 + slot, so cellSelected and levelUnlocked need
                        // at least tileGrid.length * 15 entries. Cell x = column * (button width +
                        // 4) + 352 + pageWidth * page + zoomX3. For example, width 62, column 2,
                        // page 1, pageWidth 800 and zoomX3 -800 give 124 + 8 + 352 + 800 - 800 =
                        // 484. The hit box is always 62 x 57, whatever the image width.
                        for (int page = 0; page < tileGrid.length; page++) {
                            for (int slot = 0; slot < 15; slot++) {
                                if (cellSelected[page * 15 + slot]) {
                                    if (slot < 5) {
                                        if (pointInRect(x, y_, (levelButtonImages[1].getWidth() * slot
                                                + 352 + slot * 4 + pageWidth * page
                                                + zoomX3), 115, 62, 57)) {
                                            // A cell can be entered if it is unlocked, if it is
                                            // level 0, or if the level before it is unlocked.
                                            // Entering does not spend needCenter.
                                            if (levelUnlocked[((page * 15) + slot)]) {
                                                // With needCenter at zero, the release only shows
                                                // showNoItemsDialog and nothing starts.
                                                if (needCenter > 0) {
                                                    render(offscreenGraphics);
                                                    cellSelected[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    int oldState = state;
                                                    saveExtra();
                                                    startLevelGame(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7.playSound(0,
                                                                0, 0,
                                                                MeteoroidActivity.instance);
                                                    moveOverPending = false;
                                                    startTransition(3, false);
                                                    zhiyin = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoItemsDialog();
                                                break touch;
                                            }
                                            // Level 0 goes to state 4 only when it is still
                                            // locked. Its button there starts the level. This
                                            // check comes before the previous-level check, so
                                            // levelUnlocked[-1] is never read.
                                            if ((page * 15) + slot == 0) {
                                                if (needCenter > 0) {
                                                    render(offscreenGraphics);
                                                    cellSelected[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;

                                                    int oldState = state;
                                                    saveExtra();
                                                    startTransition(4, false);
                                                    if (sfxEnabled)
                                                        sfxPool7.playSound(0,
                                                                0, 0,
                                                                MeteoroidActivity.instance);
                                                    zhiyin = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoItemsDialog();
                                                break touch;
                                            }
                                            // For slot 0 on a later page, this reads the last
                                            // level of the previous page. For example, page 1 slot
                                            // 0 reads index 14, so unlocking carries across pages.
                                            if (levelUnlocked[slot - 1 + page * 15]) {
                                                if (needCenter > 0) {
                                                    render(offscreenGraphics);
                                                    cellSelected[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    int oldState = state;
                                                    saveExtra();
                                                    startLevelGame(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7.playSound(0,
                                                                0, 0,
                                                                MeteoroidActivity.instance);
                                                    moveOverPending = false;
                                                    startTransition(3, false);
                                                    zhiyin = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoItemsDialog();
                                                break touch;
                                            }
                                        }
                                    } else if (slot < 10) {
                                        if (pointInRect(x, y_, (levelButtonImages[1].getWidth()
                                                * (slot - 5) + 352
                                                + (slot - 5) * 4 + pageWidth * page
                                                + zoomX3), 195, 62, 57)) {
                                            // When driver_thr is 0, level 5 calls startAction(0)
                                            // instead of opening. This check runs before any
                                            // unlock test, so it applies whether level 5 is locked
                                            // or not.
                                            if ((page * 15) + slot == 5
                                                    && driver_thr == 0) {
                                                MeteoroidActivity.instance
                                                        .startAction(0);
                                                break touch;
                                            }
                                            if (levelUnlocked[(page * 15)
                                                    + slot]) {
                                                if (needCenter > 0) {
                                                    render(offscreenGraphics);
                                                    cellSelected[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    int oldState = state;
                                                    saveExtra();
                                                    startLevelGame(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7
                                                                .playSound(
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        MeteoroidActivity.instance);
                                                    moveOverPending = false;
                                                    startTransition(3,
                                                            false);
                                                    zhiyin = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoItemsDialog();
                                                break touch;
                                            }
                                            if (levelUnlocked[slot - 1
                                                    + page * 15]) {
                                                if ((page * 15) + slot == 5
                                                        && driver_thr == 0) {
                                                    MeteoroidActivity.instance
                                                            .startAction(0);
                                                    break touch;
                                                }
                                                if (needCenter > 0) {
                                                    render(offscreenGraphics);
                                                    cellSelected[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    int oldState = state;
                                                    saveExtra();
                                                    startLevelGame(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7
                                                                .playSound(
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        MeteoroidActivity.instance);
                                                    moveOverPending = false;
                                                    startTransition(3,
                                                            false);
                                                    zhiyin = true;
                                                    break touch;
                                                }
                                                MeteoroidActivity.instance
                                                        .showNoItemsDialog();
                                                break touch;
                                            }
                                        }
                                    } else {
                                        if (pointInRect(x, y_, (levelButtonImages[1].getWidth()
                                                * (slot - 10) + 352
                                                + (slot - 10) * 4 + pageWidth * page
                                                + zoomX3), 275, 62, 57)) {
                                            // In this row, a cell that cannot be entered falls
                                            // through without any dialog. The click sound also
                                            // plays before startLevelGame rather than after it.
                                            if (levelUnlocked[(page * 15)
                                                    + slot]) {
                                                if (needCenter > 0) {
                                                    render(offscreenGraphics);
                                                    cellSelected[page * 15
                                                            + slot] = false;
                                                    currentLevel = (page * 15)
                                                            + slot;
                                                    int oldState = state;
                                                    saveExtra();
                                                    startLevelGame(currentLevel);
                                                    if (sfxEnabled)
                                                        sfxPool7.playSound(0,
                                                                0, 0,
                                                                MeteoroidActivity.instance);
                                                    moveOverPending = false;
                                                    startTransition(3, false);
                                                    zhiyin = true;
                                                    break touch;
                                                }
                                            } else if ((levelUnlocked[((page * 15)
                                                    + (slot - 1))])
                                                    && needCenter > 0) {
                                                render(offscreenGraphics);
                                                cellSelected[page * 15 + slot] = false;
                                                currentLevel = (page * 15)
                                                        + slot;
                                                int oldState = state;
                                                saveExtra();
                                                if (sfxEnabled)
                                                    sfxPool7.playSound(0, 0, 0,
                                                            MeteoroidActivity.instance);
                                                startLevelGame(currentLevel);
                                                moveOverPending = false;
                                                startTransition(3, false);
                                                zhiyin = true;
                                                break touch;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 3:
                // The panels in state 3 are checked in a fixed priority order. Only the buttons of
                // the first panel whose flag is set respond to a release.
                if (driver_close_ry) {
                    if (purchasePressed && pointInRect(x, y_, 306, 379, 202, 75)) {
                        purchasePressed = false;
                        // guanShui picks the action. 0 gives startAction(2) and any other value
                        // gives startAction(1). Closing this panel resets it to 0.
                        if (guanShui == 0)
                            MeteoroidActivity.instance.startAction(2);
                        else
                            MeteoroidActivity.instance.startAction(1);
                    }
                    if (buttonGPressed && pointInRect(x, y_, 644, 110, 58, 58)) {
                        buttonGPressed = false;
                        guanShui = 0;
                        driver_close_ry = false;
                        // If continueOffered is set, closing spends one needCenter and sets pj to
                        // continue the level. Only with needCenter at zero does it return to level
                        // select. The plain break leaves the switch.
                        if (continueOffered) {
                            if (needCenter > 0) {
                                needCenter--;
                                colorReverse(reviveImage, 5);
                                pj = true;
                                break;
                            }
                            render(offscreenGraphics);
                            int oldState = state;
                            saveExtra();
                            startTransition(2, false);
                        }
                    }
                } else if (playGuidePending2) {
                    // This opens the panel above with continueOffered set, so closing it later
                    // tries to continue the level.
                    if (buttonDPressed && pointInRect(x, y_, 353, 282, 83, 83)) {
                        buttonDPressed = false;
                        playGuidePending2 = false;
                        continueOffered = true;
                        driver_close_ry = true;
                    }
                    if (buttonGPressed && pointInRect(x, y_, 550, 137, 58, 58)) {
                        buttonGPressed = false;
                        playGuidePending2 = false;
                        render(offscreenGraphics);
                        int oldState = state;
                        saveExtra();
                        startTransition(2, false);
                    }
                } else if (pauseMovePending2) {
                    // zhuanChang is set by button B below and shows a second step inside the pause
                    // panel. Leaving to level select clears every pause and result flag, so no
                    // panel reappears on return.
                    if (zhuanChang) {
                        if (overPending2 && pointInRect(x, y_, 194, 349, 146, 77)) {
                            render(offscreenGraphics);
                            overPending2 = false;
                            int oldState = state;
                            saveExtra();
                            startTransition(2, false);
                            over_close_pj = false;
                            backToLevelSelect = true;
                            zhuanChang = false;
                            pauseMovePending2 = false;
                            keepPlayingPending = false;
                        }
                        if (continuePressed && pointInRect(x, y_, 460, 349, 146, 77)) {
                            continuePressed = false;
                            val_peng = true;
                            face_flag = 0;
                            colorReverse(pauseBgImg, 3);
                        }
                    } else {
                        // Restarts the current level. Unlike the resume button, it does not add to
                        // pausedMillisTotal.
                        if (buttonAPressed && pointInRect(x, y_, 244, 209, 84, 84)) {
                            render(offscreenGraphics);
                            buttonAPressed = false;
                            int oldState = state;
                            saveExtra();
                            startLevelGame(currentLevel);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            moveOverPending = false;
                            startTransition(3, false);
                            over_close_pj = false;
                            pauseMovePending2 = false;
                            keepPlayingPending = false;
                        }
                        if (buttonBPressed && pointInRect(x, y_, 356, 209, 84, 84)) {
                            buttonBPressed = false;
                            zhuanChang = true;
                            bannerYLeft = -120;
                            face_flag = 0;
                            colorReverse(pauseBgImg, 1);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                        }
                        // Adds the time spent paused. For example, a pktm of 10000 and a current
                        // time of 13500 add 3500.
                        if (buttonGPressed && pointInRect(x, y_, 550, 137, 58, 58)) {
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            pausedMillisTotal += System.currentTimeMillis() - pktm;
                            pauseMovePending2 = false;
                            buttonGPressed = false;
                        }
                        // jianTui makes the help screen's back button return to state 3 instead of
                        // state 1.
                        if (retryPending2
                                && pointInRect(x, y_, 467, 209, 84, 84)) {
                            jianTui = true;
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            render(offscreenGraphics);
                            int oldState = state;
                            saveExtra();
                            startTransition(5, false);
                            retryPending2 = false;
                        }
                    }
                } else if (over_close_pj) {
                    if (resultButtonsShown) {
                        // Each result button resets tipPageIndex through houseLevel to 0, so the
                        // next result panel starts from the beginning.
                        if (retryPressed && pointInRect(x, y_, 210, 375, 67, 67)) {
                            render(offscreenGraphics);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            retryPressed = false;
                            int oldState = state;
                            saveExtra();
                            startLevelGame(currentLevel);
                            moveOverPending = false;
                            startTransition(3, false);
                            over_close_pj = false;
                            keepPlayingPending = false;
                            keepScreenOn = false;
                            tipPageIndex = 0;
                            activitySign_h = 0;
                            tipKwsy = 0;
                            farmQuoteIndex = 0;
                            houseLevel = 0;
                        }
                        if (menuPressed && pointInRect(x, y_, 302, 375, 67, 67)) {
                            render(offscreenGraphics);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            menuPressed = false;
                            int oldState = state;
                            saveExtra();
                            startTransition(2, false);
                            backToLevelSelect = true;
                            over_close_pj = false;
                            keepPlayingPending = false;
                            keepScreenOn = false;
                            tipPageIndex = 0;
                            activitySign_h = 0;
                            tipKwsy = 0;
                            farmQuoteIndex = 0;
                            houseLevel = 0;
                        }
                        if (buttonEPressed && pointInRect(x, y_, 392, 375, 67, 67)) {
                            render(offscreenGraphics);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            buttonEPressed = false;
                            int oldState = state;
                            saveExtra();
                            // currentLevel is increased before startLevelGame, so the next level
                            // is the one that loads.
                            currentLevel++;
                            startLevelGame(currentLevel);
                            moveOverPending = false;
                            startTransition(3, false);
                            zhiyin = true;
                            over_close_pj = false;
                            keepPlayingPending = false;
                            keepScreenOn = false;
                            tipPageIndex = 0;
                            activitySign_h = 0;
                            tipKwsy = 0;
                            farmQuoteIndex = 0;
                            houseLevel = 0;
                        }
                    }
                } else if (pausePanelCountdownPending) {
                    // The exit button responds only while gameOverPhase is 0.
                    if (gameOverPhase == 0) {
                        if (buttonFPressed && pointInRect(x, y_, 126, 341, 67, 67)) {
                            render(offscreenGraphics);
                            if (sfxEnabled)
                                sfxPool7.playSound(0, 0, 0,
                                        MeteoroidActivity.instance);
                            buttonFPressed = false;
                            int oldState = state;
                            saveExtra();
                            startTransition(2, false);
                            backToLevelSelect = true;
                            keepPlayingPending = false;
                            keepScreenOn = false;
                            pausePanelCountdownPending = false;
                        }
                    }
                } else {
                    // Spends one daoJuNum and calls UpdateDaoJu before restarting. This is the
                    // only start in this method that sets moveOverPending to true.
                    if (miniMapVisible && pointInRect(x, y_, 5, 395, 80, 80)) {
                        miniMapVisible = false;
                        daoJuNum--;
                        UpdateDaoJu();
                        render(offscreenGraphics);

                        isGmStart = false;
                        int oldState = state;
                        saveExtra();
                        startLevelGame(currentLevel);
                        moveOverPending = true;
                        startTransition(3, false);
                    }
                    // This opens the panel handled first in state 3. continueOffered is not
                    // changed here, so whether closing it continues the level depends on its
                    // earlier value.
                    if (settingsPanelVisible
                            && pointInRect(x, y_, 742, 173, 54, 54)) {
                        settingsPanelVisible = false;
                        driver_close_ry = true;
                    }
                    if (isGmStart
                            && pointInRect(x, y_, 683, 173, 54, 54)) {
                        render(offscreenGraphics);
                        if (sfxEnabled)
                            sfxPool7.playSound(0, 0, 0,
                                    MeteoroidActivity.instance);
                        isGmStart = false;
                        int oldState = state;
                        saveExtra();
                        startLevelGame(currentLevel);
                        moveOverPending = false;
                        startTransition(3, false);
                    }
                    if (settingsPanelFlag
                            && pointInRect(x, y_, 720, 261, 40, 40)) {
                        if (sfxEnabled)
                            sfxEnabled = false;
                        else
                            sfxEnabled = true;
                        settingsPanelFlag = false;
                    }
                    if (settingsPanelVisible2
                            && pointInRect(x, y_, 720, 310, 40, 40)) {
                        if (playingBgmA) {
                            playingBgmA = false;
                            bgmRuntimeA.backImage.release();
                        } else {
                            playingBgmA = true;
                            bgmRuntimeA = new LoopingMusicPlayer(context, bgmResourceIdxA);
                            bgmRuntimeA.backImage.start();
                        }
                        settingsPanelVisible2 = false;
                    }
                    // Opens the pause panel and stamps pktm for the resume button's time sum.
                    if (fireHeld
                            && pointInRect(x, y_, 708, 363, 71, 71)) {
                        if (sfxEnabled)
                            sfxPool7.playSound(0, 0, 0,
                                    MeteoroidActivity.instance);
                        fireHeld = false;
                        pauseMovePending2 = true;
                        pktm = System.currentTimeMillis();
                    }
                    // clearTouches runs only for releases in this branch, not for releases inside
                    // any state 3 panel.
                    clearTouches();
                }
                break;
            case 4:
                // The guide counters are zeroed, and cahanBan and guideFinished are set, before
                // startLevelGame runs.
                if (yunxu && pointInRect(x, y_, 675, 395, 92, 73)) {
                    render(offscreenGraphics);
                    yunxu = false;
                    jumpADirection = 0;
                    faceIndex = 0;
                    bannerX = 0;
                    bannerY = 0;
                    flashX = 0;
                    rollUpShowing = 0;
                    succeedAlpha = 0;
                    bannerXRight = 0;
                    bannerYRight = 0;
                    zhanSX = 0;
                    zhanSY = 0;
                    guideStep = 0;
                    guideTimer = 0;
                    guideFrame = 0;
                    bossIntro = 0;
                    int oldState = state;
                    saveExtra();
                    cahanBan = true;
                    guideFinished = true;
                    startLevelGame(currentLevel);
                    moveOverPending = false;
                    startTransition(3, false);
                    if (sfxEnabled)
                        sfxPool7.playSound(0, 0, 0, MeteoroidActivity.instance);
                }
                break;
            case 5:
                if (helpPanel != null) {
                    // helpPanel.saveExtra runs on every release in state 5, whether or not the
                    // back button is hit.
                    helpPanel.saveExtra();
                    if (buttonPressedA && pointInRect(x, y_, 15, 12, 155 - 64, 102 - 32)) {
                        render(offscreenGraphics);
                        int oldState = state;
                        saveExtra();
                        if (sfxEnabled)
                            sfxPool7.playSound(0, 0, 0,
                                    MeteoroidActivity.instance);
                        // jianTui is not cleared here, so every later back press from help keeps
                        // returning to state 3 until it is reset.
                        if (jianTui)
                            startTransition(3, false);
                        else
                            startTransition(1, false);
                        buttonPressedA = false;
                    }
                }
                break;
            case 6:
                // Same purchase button and guanShui rule as in state 3.
                if (purchasePressed
                        && pointInRect(x, y_, 306, 379, 202, 75)) {
                    purchasePressed = false;
                    if (guanShui == 0)
                        MeteoroidActivity.instance.startAction(2);
                    else
                        MeteoroidActivity.instance.startAction(1);
                }
                // Returns to state 1, the screen whose bonus button opened this one.
                if (buttonPressedA && pointInRect(x, y_, 5, 5, 92, 71)) {
                    buttonPressedA = false;
                    render(offscreenGraphics);
                    startTransition(1, false);
                }
                break;
            default:
                break;
        }
    }
}
