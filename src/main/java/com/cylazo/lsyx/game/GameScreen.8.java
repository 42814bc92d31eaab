package com.cylazo.lsyx.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Routes key and touch input by state; each state has its own fixed hit rectangles. A press sets a
 * flag, and a drag clears it once the pointer leaves that rectangle.
 */
public final class GameScreen
    extends GameScreen2 {

    Image[] dgbjFrames;
    Image[] cardBack;
    int dragStartX;
    int dragStartOffset;
    boolean paused;
    boolean backPressed;
    boolean leftArrowPressed;
    boolean rightArrowPressed;
    boolean dragStarted;
    boolean fireHeld;
    boolean pauseOn;
    boolean bossAlive;
    boolean leftHeld;
    boolean infoOpen;
    boolean overlayC;
    boolean downHeld;
    boolean bonusOpen;
    long deltaTime;
    boolean drawHud;
    boolean flagY;
    boolean bossPhase;
    int selectedIndex2;
    boolean loadedAll;
    boolean helpPressed;
    boolean fadeIn;
    boolean fadeOut;
    boolean dialogShown;
    boolean fourthPending;
    boolean frozen;
    boolean buttonPressedA;
    boolean buttonPressedB;
    boolean buttonPressedC;
    boolean buttonAVisible;
    boolean buttonBVisible;
    boolean closePressed;
    boolean helpVisible;
    boolean confirmMode;
    boolean bossIntro;
    boolean cancelButtonVisible;
    boolean started;
    HelpPanel helpPanel;
    int currentPage;
    boolean dialogDone;
    boolean nextPressed;
    Image[] images;
    boolean alive;
    boolean running;
    boolean active;
    boolean exitOpen;
    boolean ready2;
    boolean helpButtonVisible;
    /**
     * Horizontal scroll of the page strip, kept between -1600 and 0 while dragging.
     */
    int offsetX3;
    /**
     * Indexed page * 15 + cell, the same layout as unlocked.
     */
    boolean[] cellPicked;
    Image bufferImage;
    Graphics g2d;

    /**
     * Clears only the first set flag in the order fadeIn, fadeOut, dialogShown, fourthPending, so
     * clearing all four takes up to four calls.
     */
    public final void saveTimes() {
        if (fadeIn) {
            fadeIn = false;
        } else {
            if (fadeOut) {
                fadeOut = false;
            } else {
                if (dialogShown) {
                    dialogShown = false;
                } else {
                    if (fourthPending) {
                        fourthPending = false;
                    }
                }
            }
        }
    }

    @Override
    public final void keyPressed(int key) {
        // All key input is ignored while dirty is set.
        if (dirty) return;

        // -7 is the right soft key
        switch (state) {
            case 1:
                if (key == -7) {
                    MeteoroidActivity.instance.showExit();
                }
                break;

            case 2:
                if (key == -7) {
                    // Renders before saveExtra and the switch to state 1.
                    render(g2d);
                    int previousState = state;
                    saveExtra();
                    switchState(1, true);
                }
                break;

            case 3:
                // The soft key opens overlayC only when neither downHeld nor bonusOpen is showing.
                // The press time is kept in deltaTime.
                if (key == -7 && !downHeld && !bonusOpen) {
                    fireHeld = false;
                    overlayC = true;
                    deltaTime = System.currentTimeMillis();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected final void pointerDragged(int x, int y) {
        // Drags are ignored while dirty is set, like presses.
        if (dirty) return;

        switch (state) {

            case 1:
                // Sliding off a button cancels its pressed flag, so a press that leaves the
                // rectangle no longer counts as held.
                if (!pointInRect(x, y, 553, 31, 64, 64)) alive = false;
                if (!pointInRect(x, y, 636, 31, 64, 64)) running = false;
                if (!pointInRect(x, y, 719, 31, 64, 64)) ready2 = false;
                if (!pointInRect(x, y, 609, 259, 123, 123)) active = false;
                if (!pointInRect(x, y,  10, 10, 55, 55)) exitOpen = false;
                if (!pointInRect(x, y,   9, 380, 100, 91)) helpButtonVisible = false;
                break;

            case 2:
                if (!pointInRect(x, y, 50, 5, 92, 71)) {
                    backPressed = false;
                }

                if (paused) {
                    // The first drag event anchors the scroll to the pointer's x and the strip
                    // offset at that moment.
                    if (!dragStarted) {
                        dragStartX = x;
                        dragStartOffset = offsetX3;
                    }

                    dragStarted = true;

                    // Keep the page strip within its scroll range
                    offsetX3 = dragStartOffset + x - dragStartX;
                    if (offsetX3 > 0) {
                        offsetX3 = 0;
                    } else if (offsetX3 < -1600) {
                        offsetX3 = -1600;
                    }

                    if (!pointInRect(x, y, 0,   385, 75, 95)) {
                        leftArrowPressed = false;
                    }
                    if (!pointInRect(x, y, 725, 385, 75, 95)) {
                        rightArrowPressed = false;
                    }

                    // Each page holds three rows of five cells
                    if (dgbjFrames != null) {
                        for (int i = 0; i < dgbjFrames.length; i++) {
                            for (int j = 0; j < 15; j++) {
                                boolean inSlot = false;

                                if (j < 5) {
                                    // Same geometry as pointerPressed: column * card width + page
                                    // * screenWidth + 352 + 4 px gap per column + scroll. Page 1,
                                    // column 2, 62-wide cards, screenWidth 800, offset -800 gives
                                    // x = 484.
                                    int boxX = cardBack[1].getWidth() * j
                                             + screenWidth * i
                                             + 352 + j * 4 + offsetX3;
                                    inSlot = pointInRect(x, y, boxX, 115, 62, 57);
                                } else if (j < 10) {
                                    int boxX = cardBack[1].getWidth() * (j - 5)
                                             + screenWidth * i
                                             + 352 + (j - 5) * 4 + offsetX3;
                                    inSlot = pointInRect(x, y, boxX, 195, 62, 57);
                                } else {
                                    int boxX = cardBack[1].getWidth() * (j - 10)
                                             + screenWidth * i
                                             + 352 + (j - 10) * 4 + offsetX3;
                                    inSlot = pointInRect(x, y, boxX, 275, 62, 57);
                                }

                                if (!inSlot) {
                                    // Only cells that a press could have picked are un-picked
                                    // here. The index 0 test comes before reading index - 1, so
                                    // index 0 never reads unlocked[-1].
                                    if (unlocked[i * 15 + j]) {
                                        cellPicked[i * 15 + j] = false;
                                    } else if (i * 15 + j == 0) {
                                        cellPicked[i * 15 + j] = false;
                                    } else if (unlocked[i * 15 + j - 1]) {
                                        cellPicked[i * 15 + j] = false;
                                    }
                                }
                            }
                        }
                    }

                    // A real drag cancels any cell selection
                    int delta = x - dragStartX;
                    // Movement over 5 px from the anchor counts as a scroll, and every picked cell
                    // is dropped.
                    if (Math.abs(delta) > 5) {
                        for (int i = 0; i < cellPicked.length; i++) {
                            if (cellPicked[i]) {
                                cellPicked[i] = false;
                            }
                        }
                    }
                }
                break;

            case 3:
                // Overlay priority must match pointerPressed: leftHeld, then infoOpen, overlayC,
                // downHeld, bonusOpen, and play last.
                if (leftHeld) {
                    if (!pointInRect(x, y, 306, 379, 202, 75)) loadedAll = false;
                    if (!pointInRect(x, y, 644, 110, 58, 58)) closePressed = false;
                } else if (infoOpen) {
                    if (!pointInRect(x, y, 353, 282, 83, 83)) helpPressed = false;
                    if (!pointInRect(x, y, 550, 137, 58, 58)) closePressed = false;
                } else if (overlayC) {
                    if (confirmMode) {
                        if (!pointInRect(x, y, 194, 349, 146, 77)) bossIntro = false;
                        if (!pointInRect(x, y, 460, 349, 146, 77)) cancelButtonVisible = false;
                    } else {
                        if (!pointInRect(x, y, 244, 209, 84, 84)) buttonAVisible = false;
                        if (!pointInRect(x, y, 356, 209, 84, 84)) buttonBVisible = false;
                        if (!pointInRect(x, y, 467, 209, 84, 84)) helpVisible = false;
                        if (!pointInRect(x, y, 550, 137, 58, 58)) closePressed = false;
                    }
                } else if (downHeld) {
                    if (frozen) {
                        if (!pointInRect(x, y, 210, 375, 67, 67)) buttonPressedC = false;
                        if (!pointInRect(x, y, 302, 375, 67, 67)) buttonPressedA = false;
                        if (!pointInRect(x, y, 392, 375, 67, 67)) buttonPressedB = false;
                    }
                } else if (bonusOpen) {
                    if (currentPage == 0) {
                        if (!pointInRect(x, y, 126, 341, 67, 67)) dialogDone = false;
                    }
                } else {
                    if (!pointInRect(x, y,   5, 395, 80, 80)) pauseOn = false;
                    if (!pointInRect(x, y, 742, 173, 54, 54)) bossAlive = false;
                    if (!pointInRect(x, y, 683, 173, 54, 54)) drawHud = false;
                    if (!pointInRect(x, y, 720, 261, 40, 40)) flagY = false;
                    if (!pointInRect(x, y, 720, 310, 40, 40)) bossPhase = false;
                    if (!pointInRect(x, y, 708, 363, 71, 71)) fireHeld = false;

                    // Swipes are read only in the play field left of x 674, clear of the button
                    // column.
                    if (pointInRect(x, y, 0, 0, 674, 480)) {
                        boolean stored = recordTouch(x, y);
                        if (stored) {
                            // Swipe direction from the first and third recorded samples
                            int firstX = touchBuffer[0][0];
                            int firstY = touchBuffer[0][1];
                            int thirdX = touchBuffer[2][0];
                            int thirdY = touchBuffer[2][1];
                            cursorX = thirdX - firstX;
                            cursorY = thirdY - firstY;

                            // Vertical swipes are tested first, and down allows less sideways
                            // drift (under 9) than the others (under 15). dx 5, dy 12 is down. dx
                            // 12, dy 12 fails the down test and counts as right.
                            if (cursorY > 10 && cursorX < 9 && cursorX > -9) {
                                // Each direction maps to one item slot: down to 1, up to 0, right
                                // to 3, left to 2. In debugMode the swipe must also match
                                // validValues[touchX], which is the slot index + 1. Clearing
                                // firstRun lets only one swipe take effect.
                                if (!itemUsed[1] && firstRun
                                        && ((!debugMode) || (validValues[touchX] == 2))) {
                                    firstRun = false;
                                    itemUsed[1] = true;
                                    ready = true;
                                }
                                // A recognised swipe clears the samples, so the next swipe starts
                                // fresh. A swipe matching none of the four leaves the samples in
                                // place.
                                clearTouches();
                            } else if (cursorY < 0 && -cursorY > 10
                                    && cursorX < 15 && cursorX > -15) {
                                if (!itemUsed[0] && firstRun
                                        && ((!debugMode) || (validValues[touchX] == 1))) {
                                    firstRun = false;
                                    itemUsed[0] = true;
                                    ready = true;
                                }
                                clearTouches();
                            } else if (cursorX > 10 && -cursorY < 15 && cursorY < 15) {
                                if (!itemUsed[3] && firstRun
                                        && ((!debugMode) || (validValues[touchX] == 4))) {
                                    firstRun = false;
                                    itemUsed[3] = true;
                                    ready = true;
                                }
                                clearTouches();
                            } else if (cursorX < 0 && -cursorX > 10
                                    && -cursorY < 15 && cursorY < 15) {
                                if (!itemUsed[2] && firstRun
                                        && ((!debugMode) || (validValues[touchX] == 3))) {
                                    firstRun = false;
                                    itemUsed[2] = true;
                                    ready = true;
                                }
                                clearTouches();
                            }
                        }
                    }
                }
                break;

            case 4:
                if (!pointInRect(x, y, 675, 395, 92, 73)) nextPressed = false;
                break;

            case 5:
                // Without a help panel, state 5 ignores drags, including the back button.
                if (helpPanel != null) {
                    // The panel scrolls on every drag, whether or not the pointer is on the back
                    // button.
                    helpPanel.scroll(y);
                    if (!pointInRect(x, y, 15, 12, 91, 70)) {
                        backPressed = false;
                    }
                }
                break;

            case 6:
                if (!pointInRect(x, y, 306, 379, 202, 75)) loadedAll = false;
                if (!pointInRect(x, y, 5, 5, 92, 71)) {
                    backPressed = false;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public final void pointerPressed(int x, int y) {
        if (dirty) return;

        // The label lets a picked cell leave the whole switch, so one press picks at most one
        // cell.
        dispatch:
        switch (state) {

            case 1:
                // The else-if chains stop at the first hit, so one press sets at most one button
                // flag.
                if (pointInRect(x, y, 553, 31, 64, 64)) alive = true;
                else if (pointInRect(x, y, 636, 31, 64, 64)) running = true;
                else if (pointInRect(x, y, 719, 31, 64, 64)) ready2 = true;
                else if (pointInRect(x, y, 609, 259, 123, 123)) active = true;
                else if (pointInRect(x, y, 10, 10, 55, 55)) exitOpen = true;
                else if (pointInRect(x, y, 9, 380, 100, 91)) helpButtonVisible = true;
                break;

            case 2:
                // Back is checked before paused, so it works on either view.
                if (pointInRect(x, y, 50, 5, 92, 71)) backPressed = true;

                if (paused) {
                    // Each press re-anchors a later drag at the current pointer and offset.
                    dragStartX = x;
                    dragStartOffset = offsetX3;

                    if (pointInRect(x, y, 0, 385, 75, 95)) {
                        leftArrowPressed = true;
                    } else if (pointInRect(x, y, 725, 385, 75, 95)) {
                        rightArrowPressed = true;
                    }

                    // A cell can be picked once unlocked, or when it is the first or follows an unlocked one
                    if (dgbjFrames != null && cardBack != null) {
                        for (int i = 0; i < dgbjFrames.length; i++) {
                            for (int j = 0; j < 15; j++) {
                                if (j < 5) {
                                    int boxX = cardBack[1].getWidth() * j
                                             + screenWidth * i
                                             + 352 + j * 4 + offsetX3;
                                    if (pointInRect(x, y, boxX, 115, 62, 57)) {
                                        if (unlocked[i * 15 + j]) {
                                            cellPicked[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                        // This is the only place index 0 can occur. The check must
                                        // stay before the index - 1 lookup.
                                        if (i * 15 + j == 0) {
                                            cellPicked[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                        if (unlocked[i * 15 + j - 1]) {
                                            cellPicked[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                    }
                                } else if (j < 10) {
                                    // Rows two and three start at index 5 or more, so index - 1 is
                                    // always in range and needs no zero check.
                                    int boxX = cardBack[1].getWidth() * (j - 5)
                                             + screenWidth * i
                                             + 352 + (j - 5) * 4 + offsetX3;
                                    if (pointInRect(x, y, boxX, 195, 62, 57)) {
                                        if (unlocked[i * 15 + j]) {
                                            cellPicked[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                        if (unlocked[i * 15 + j - 1]) {
                                            cellPicked[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                    }
                                } else {
                                    int boxX = cardBack[1].getWidth() * (j - 10)
                                             + screenWidth * i
                                             + 352 + (j - 10) * 4 + offsetX3;
                                    if (pointInRect(x, y, boxX, 275, 62, 57)) {
                                        if (unlocked[i * 15 + j]) {
                                            cellPicked[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                        if (unlocked[i * 15 + j - 1]) {
                                            cellPicked[i * 15 + j] = true;
                                            break dispatch;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case 3:
                if (leftHeld) {
                    // Tapping a card first selects it, and tapping the selected card starts its
                    // action: card 0 starts action 2, card 1 starts action 1.
                    if (pointInRect(x, y, 222, 82, 142, 150)) {
                        if (selectedIndex2 != 0) {
                            selectedIndex2 = 0;
                        } else {
                            MeteoroidActivity.instance.startAction(2);
                        }
                    } else if (pointInRect(x, y, 425, 82, 142, 150)) {
                        if (selectedIndex2 != 1) {
                            selectedIndex2 = 1;
                        } else {
                            MeteoroidActivity.instance.startAction(1);
                        }
                    } else if (pointInRect(x, y, 306, 379, 202, 75)) {
                        loadedAll = true;
                    } else if (pointInRect(x, y, 644, 110, 58, 58)) {
                        closePressed = true;
                    }
                } else if (infoOpen) {
                    if (pointInRect(x, y, 353, 282, 83, 83)) {
                        helpPressed = true;
                    } else if (pointInRect(x, y, 550, 137, 58, 58)) {
                        closePressed = true;
                    }
                } else if (overlayC) {
                    if (confirmMode) {
                        if (pointInRect(x, y, 194, 349, 146, 77)) {
                            bossIntro = true;
                        } else if (pointInRect(x, y, 460, 349, 146, 77)) {
                            cancelButtonVisible = true;
                        }
                    } else {
                        if (pointInRect(x, y, 244, 209, 84, 84)) {
                            buttonAVisible = true;
                        } else if (pointInRect(x, y, 356, 209, 84, 84)) {
                            buttonBVisible = true;
                        } else if (pointInRect(x, y, 467, 209, 84, 84)) {
                            helpVisible = true;
                        } else if (pointInRect(x, y, 550, 137, 58, 58)) {
                            closePressed = true;
                        }
                    }
                } else if (downHeld) {
                    if (frozen) {
                        if (pointInRect(x, y, 210, 375, 67, 67)) {
                            buttonPressedC = true;
                        } else if (pointInRect(x, y, 302, 375, 67, 67)) {
                            buttonPressedA = true;
                        } else if (pointInRect(x, y, 392, 375, 67, 67)) {
                            buttonPressedB = true;
                        }
                    }
                } else if (bonusOpen) {
                    if (currentPage == 0 && pointInRect(x, y, 126, 341, 67, 67)) {
                        dialogDone = true;
                    }
                } else {
                    // The pause button needs at least one item. With none, a buy prompt opens
                    // instead.
                    if (pointInRect(x, y, 5, 395, 80, 80)) {
                        if (itemCount > 0) {
                            pauseOn = true;
                        } else {
                            MeteoroidActivity.instance.showBuyPrompt();
                        }
                    } else if (pointInRect(x, y, 683, 173, 54, 54)) {
                        drawHud = true;
                    } else if (pointInRect(x, y, 742, 173, 54, 54)) {
                        bossAlive = true;
                    } else if (pointInRect(x, y, 720, 261, 40, 40)) {
                        flagY = true;
                    } else if (pointInRect(x, y, 720, 310, 40, 40)) {
                        bossPhase = true;
                    } else if (pointInRect(x, y, 708, 363, 71, 71)) {
                        fireHeld = true;
                    } else if (pointInRect(x, y, 0, 0, 674, 480)) {
                        // A press in the play field starts a new swipe with an empty sample
                        // buffer.
                        clearTouches();
                    }
                }
                break;

            case 4:
                if (pointInRect(x, y, 675, 395, 92, 73)) nextPressed = true;
                break;

            case 5:
                // The panel handles every press. Back is also tested, and only while a panel
                // exists.
                if (helpPanel != null) {
                    helpPanel.handlePointer(x, y);
                    if (pointInRect(x, y, 15, 12, 91, 70)) backPressed = true;
                }
                break;

            case 6:
                // Same card handling as the leftHeld overlay in state 3.
                if (pointInRect(x, y, 222, 82, 142, 150)) {
                    if (selectedIndex2 != 0) {
                        selectedIndex2 = 0;
                    } else {
                        MeteoroidActivity.instance.startAction(2);
                    }
                } else if (pointInRect(x, y, 425, 82, 142, 150)) {
                    if (selectedIndex2 != 1) {
                        selectedIndex2 = 1;
                    } else {
                        MeteoroidActivity.instance.startAction(1);
                    }
                } else if (pointInRect(x, y, 306, 379, 202, 75)) {
                    loadedAll = true;
                } else if (pointInRect(x, y, 5, 5, 92, 71)) {
                    backPressed = true;
                }
                break;

            default:
                break;
        }
    }
}
