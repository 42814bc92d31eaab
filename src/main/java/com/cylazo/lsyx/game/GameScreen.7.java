package com.cylazo.lsyx.game;
import java.util.List;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game screen: draws the splash, title menu, level select, gameplay HUD, mode dialog and state transitions.
public final class GameScreen extends BaseScreen {
    static final int SCROLL_STEP = 60; // Level select scroll step per frame

    static long startTime; // Start of the current round timer
    Image[] pageImages;
    Image[] pageSideImages;
    Image[] pageFooterImages;
    Image[] levelTileFrames;
    Image lockedTileImage;
    Image[] backButtonFrames;
    Image levelNumberDigits;
    Image starEmptyImage;
    Image starFullImage;
    Image arrowImage;
    int targetPage;
    int lastUnlocked;
    boolean pageSettled;
    boolean backPressed;
    boolean dragging;
    boolean swiped;
    int arrowFrame;
    int arrowTick;
    Image[] gameSoundOnFrames;
    boolean restartPressed;
    boolean itemButtonPressed;
    boolean toolButtonPressed;
    int score;
    int clearedCount;
    boolean titleLayerShown;
    boolean timeUpShown;
    boolean endingShown;
    boolean introShown;
    boolean resultShown;
    boolean timerPaused;
    boolean timeResetting;
    int elapsedSeconds;
    int blinkPhase;
    int lastBlinkPhase;
    Image[] gameSoundOffFrames;
    Image[] gameMusicOnFrames;
    Image[] gameMusicOffFrames;
    Image[] restartButtonFrames;
    Image[] menuButtonFrames;
    Image gameBackground;
    Image sidePanelImage;
    Image scoreBoxImage;
    Image scoreTitleImage;
    Image levelTitleImage;
    Image hudDigits;
    Image scoreDigits;
    Image toolbarImage;
    Image itemIcon;
    Image extraLivesIcon;
    Image extraLivesDigits;
    Image itemDigits;
    Image[] warningDigits;
    Image[] toolButtonFrames;
    Image[] itemButtonFrames;
    Actor[] lifeIcons;
    Actor targetSprite;
    Actor timeResetSprite;
    boolean menuPressed;
    boolean gameSoundPressed;
    boolean gameMusicPressed;
    Image modeDialogImage;
    Image[] confirmButtonFrames;
    Image[] leftModeFrames;
    Image[] rightModeFrames;
    int selectedMode;
    boolean confirmPressed;
    Image timeUpDialog;
    Image[] timeUpButtonFrames;
    boolean timeUpButtonPressed;
    boolean optionFlag;
    boolean playGameMusic;
    Image[] closeButtonFrames;
    boolean closePressed;
    boolean playMenuMusic;
    InfoPanel infoPanel;
    Image transitionImage;
    Image logoImage;
    Actor transitionSprite;
    int frameCount;
    Image[] musicOffFrames;
    Image[] musicOnFrames;
    Image[] soundOffFrames;
    Image[] soundOnFrames;
    Image menuTitleImage;
    Image[] infoButtonFrames;
    Image menuBackground;
    Image[] startButtonFrames;
    Image menuArtImage;
    Image[] exitButtonFrames;
    Image[] bottomButtonFrames;
    Actor titleSprite;
    boolean musicButtonPressed;
    boolean soundButtonPressed;
    boolean startPressed;
    boolean exitPressed;
    boolean infoPressed;
    boolean bottomButtonPressed;
    Image levelSelectBackground;
    int scrollX; // Level select horizontal offset
    boolean[] levelPressed;
    int[] arrowBounce;
    List effects; // Short-lived sprites drawn over the stage
    Random random;
    Image snapshotImage;
    Graphics snapshotGraphics;

    @Override
    public final void render(Graphics g) {
        screen:
        switch (state) {
        case 2 : // Level select: pages of fifteen levels
            g.drawImage(levelSelectBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (backPressed) {
                g.drawImage(backButtonFrames[1], 50, 3, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(backButtonFrames[0], 50, 3, Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i < pageImages.length; i++) {
                g.drawImage(pageImages[i], screenWidth/2 + screenWidth * i+scrollX, screenHeight/2-pageImages[i].getHeight()/2, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(pageSideImages[i], 206 + screenWidth * i+scrollX, screenHeight/2-pageSideImages[i].getHeight()/2, Graphics.TOP | Graphics.HCENTER);
                for (int j = 0; j < 15; j++) {
                    if (j<5) {
                        // Each page holds three rows of five. Column x is 348 + col*(tile width +
                        // 4), plus the page offset i*screenWidth and scrollX. Rows sit at y 115,
                        // 195 and 275, with stars 56 px lower and numbers 15 px lower.
                        // levelUnlocked, levelStars and levelPressed need 15 entries per page.
                        if (levelUnlocked[i * 15 + j] == true) {
                            // lastUnlocked is rewritten during the scan in index order, so it
                            // holds the highest unlocked index seen so far this frame. The tests
                            // below depend on that order.
                            lastUnlocked = i * 15 + j;
                        if (levelPressed[i * 15 + j] == true) {
                            g.drawImage(levelTileFrames[1], 348 + j * levelTileFrames[1].getWidth() + 4 * j + i * screenWidth+scrollX, 115, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(levelTileFrames[0], 348 + j * levelTileFrames[0].getWidth() + 4 * j + i * screenWidth+scrollX, 115, Graphics.TOP | Graphics.LEFT);
                         }
                        for (int k = 0; k < 3; k++) {
                            // One full star is drawn per point of levelStars over three slots,
                            // e.g. 2 gives two full and one empty. Stars step by their width minus
                            // 4, so they overlap.
                            if (levelStars[i * 15 + j] > k) {
                                g.drawImage(starFullImage, 350 + j * levelTileFrames[0].getWidth() + 4 * j + (k * (starEmptyImage.getWidth() - 4)) + i * screenWidth+scrollX, 171, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(starEmptyImage, 350 + j * levelTileFrames[0].getWidth() + 4 * j + (k * (starEmptyImage.getWidth() - 4)) + i * screenWidth+scrollX, 171, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        }else{
                            // The one locked level right after the last unlocked one gets the
                            // normal tile without stars; other locked levels get lockedTileImage.
                            if (i * 15 + j == lastUnlocked+1) {
                                if (levelPressed[i * 15 + j] == true) {
                            g.drawImage(levelTileFrames[1], 348 + j * levelTileFrames[1].getWidth() + 4 * j + i * screenWidth+scrollX, 115, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawImage(levelTileFrames[0], 348 + j * levelTileFrames[0].getWidth() + 4 * j + i * screenWidth+scrollX, 115, Graphics.TOP | Graphics.LEFT);

                                }
                            } else {
                            g.drawImage(lockedTileImage, 348 + j * lockedTileImage.getWidth() + 4 * j + i * screenWidth+scrollX, 115, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        // One-digit numbers start 11 px further right (372 vs 361) than two-digit
                        // ones.
                        if (j + 1 + i * 15 < 10) {
                            drawNumber(g, 15 * i + j + 1, levelNumberDigits, 372 + j * lockedTileImage.getWidth() + 4 * j + i * screenWidth+scrollX, 130, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawNumber(g, 15 * i + j + 1, levelNumberDigits, 361 + j * lockedTileImage.getWidth() + 4 * j + i * screenWidth+scrollX, 130, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (j < 10) {
                            if (levelUnlocked[i * 15 + j] == true) {
                                lastUnlocked = i * 15 + j;
                        if (levelPressed[i * 15 + j] == true) {
                            g.drawImage(levelTileFrames[1], 348 + (j - 5) * levelTileFrames[1].getWidth() + 4 * (j - 5) + i * screenWidth+scrollX, 195, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(levelTileFrames[0], 348 + (j - 5) * levelTileFrames[0].getWidth() + 4 * (j - 5) + i * screenWidth+scrollX, 195, Graphics.TOP | Graphics.LEFT);
                        }
                        for (int k = 0; k < 3; k++) {
                            if (levelStars[i * 15 + j] > k) {
                                g.drawImage(starFullImage, 350 + (j - 5) * levelTileFrames[0].getWidth() + 4 * (j - 5) + (k * (starEmptyImage.getWidth() - 4)) + i * screenWidth+scrollX, 251, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(starEmptyImage, 350 + (j - 5) * levelTileFrames[0].getWidth() + 4 * (j - 5) + (k * (starEmptyImage.getWidth() - 4)) + i * screenWidth+scrollX, 251, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        } else {
                            if (i * 15 + j == lastUnlocked+1) {
                                if (levelPressed[i * 15 + j] == true) {
                            g.drawImage(levelTileFrames[1], 348 + (j - 5) * levelTileFrames[1].getWidth() + 4 * (j - 5) + i * screenWidth+scrollX, 195, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawImage(levelTileFrames[0], 348 + (j - 5) * levelTileFrames[0].getWidth() + 4 * (j - 5) + i * screenWidth+scrollX, 195, Graphics.TOP | Graphics.LEFT);

                                }
                            } else {
                            g.drawImage(lockedTileImage, 348 + (j - 5) * lockedTileImage.getWidth() + 4 * (j - 5) + i * screenWidth+scrollX, 195, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (j + 1 + i * 15 < 10) {
                            drawNumber(g, 15 * i + j + 1, levelNumberDigits, 372 + (j - 5) * lockedTileImage.getWidth() + 4 * (j - 5) + i * screenWidth+scrollX, 210, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawNumber(g, 15 * i + j + 1, levelNumberDigits, 361 + (j - 5) * lockedTileImage.getWidth() + 4 * (j - 5) + i * screenWidth+scrollX, 210, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                            if (levelUnlocked[i * 15 + j] == true) {
                                lastUnlocked = i * 15 + j;
                        if (levelPressed[i * 15 + j] == true) {
                            g.drawImage(levelTileFrames[1], 348 + (j - 10) * levelTileFrames[1].getWidth() + 4 * (j - 10) + i * screenWidth+scrollX, 275, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(levelTileFrames[0], 348 + (j - 10) * levelTileFrames[0].getWidth() + 4 * (j - 10) + i * screenWidth+scrollX, 275, Graphics.TOP | Graphics.LEFT);
                        }
                        for (int k = 0; k < 3; k++) {
                            if (levelStars[i * 15 + j] > k) {
                                g.drawImage(starFullImage, 350 + (j - 10) * levelTileFrames[0].getWidth() + 4 * (j - 10) + (k * (starEmptyImage.getWidth() - 4)) + i * screenWidth+scrollX, 331, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(starEmptyImage, 350 + (j - 10) * levelTileFrames[0].getWidth() + 4 * (j - 10) + (k * (starEmptyImage.getWidth() - 4)) + i * screenWidth+scrollX, 331, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        } else {
                            if (i * 15 + j == lastUnlocked+1) {
                                if (levelPressed[i * 15 + j] == true) {
                            g.drawImage(levelTileFrames[1], 348 + (j - 10) * levelTileFrames[1].getWidth() + 4 * (j - 10) + i * screenWidth+scrollX, 275, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawImage(levelTileFrames[0], 348 + (j - 10) * levelTileFrames[0].getWidth() + 4 * (j - 10) + i * screenWidth+scrollX, 275, Graphics.TOP | Graphics.LEFT);

                                }
                            } else {
                            g.drawImage(lockedTileImage, 348 + (j - 10) * lockedTileImage.getWidth() + 4 * (j - 10) + i * screenWidth+scrollX, 275, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        if (j + 1 + i * 15 < 10) {
                            drawNumber(g, 15 * i + j + 1, levelNumberDigits, 372 + (j - 10) * lockedTileImage.getWidth() + 4 * (j - 10) + i * screenWidth+scrollX, 290, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawNumber(g, 15 * i + j + 1, levelNumberDigits, 361 + (j - 10) * lockedTileImage.getWidth() + 4 * (j - 10) + i * screenWidth+scrollX, 290, Graphics.TOP | Graphics.LEFT);
                        }
                        }
                }
                g.drawImage(pageFooterImages[i], screenWidth/2+screenWidth * i + scrollX,415, Graphics.TOP | Graphics.HCENTER);

            }
            arrowTick++;
            // The arrow animation advances every second render. arrowBounce is indexed modulo 5,
            // so it needs at least five entries.
            if(arrowTick%2==0){
                arrowFrame++;
            }
            switch (targetPage) {
            case 0: // Page 0: scroll right until the offset reaches 0
                // While dragging, the snap is skipped and the offset is left where it is.
                if (scrollX != 0 && !dragging) {
                    if(!dragging){
                        // Snaps straight to 0 once within one step, so the offset never
                        // overshoots. From -90 it goes to -30, then to 0.
                        if (scrollX > -SCROLL_STEP) {
                            scrollX = 0;
                        } else {
                            scrollX += SCROLL_STEP;
                        }
                        if (swiped) {
                            drawMirrored(g, arrowImage, screenWidth-arrowImage.getWidth() + arrowBounce[arrowFrame%5]-10, screenHeight + 8 -arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                        } else {
                            g.drawImage(arrowImage, 10-arrowBounce[arrowFrame%5], screenHeight + 8 -arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                            drawMirrored(g, arrowImage, screenWidth-arrowImage.getWidth() + arrowBounce[arrowFrame%5]-10, screenHeight + 8 -arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    break screen;

                }
                // Reached when the offset sits on the page target, or while dragging.
                if (!pageSettled) {
                    pageSettled = true;
                }
                if (swiped) {
                    swiped = false;
                }
                drawMirrored(g, arrowImage, screenWidth-arrowImage.getWidth() + arrowBounce[arrowFrame%5]-10, screenHeight + 8 -arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                break screen; 
            case 1: // Page 1: scroll towards an offset of -800
                // Page targets are -800 per page, which match the page spacing i*screenWidth only
                // when screenWidth is 800.
                if (scrollX != -800 && !dragging) {
                    if (scrollX < -800) {
                        if(!dragging){
                            // Below -800 the offset steps right, above it steps left, and it snaps
                            // once within one step. From -700 it goes to -760, then to -800.
                            if (-800 - scrollX < SCROLL_STEP) {
                                scrollX = -800;
                            } else {
                                scrollX += SCROLL_STEP;
                            }
                            if (swiped) {
                                // A plain break only leaves the page switch, so control falls
                                // through to the two arrow draws after it; break screen skips them
                                // and ends the state.
                                break;
                            }
                            g.drawImage(arrowImage, 10-arrowBounce[arrowFrame%5], screenHeight + 8 -arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                        break screen;
                    }
                    if(!dragging){
                        if (-800 - scrollX > -SCROLL_STEP) {
                            scrollX = -800;
                        } else {
                            scrollX -= SCROLL_STEP;
                        }
                        if (swiped) {
                            break;
                        }
                        drawMirrored(g, arrowImage, screenWidth-arrowImage.getWidth() + arrowBounce[arrowFrame%5]-10, screenHeight + 8 -arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    break screen;
                }
                if (!pageSettled) {
                    pageSettled = true;
                }
                if (swiped) {
                    swiped = false;
                }
                g.drawImage(arrowImage, 10-arrowBounce[arrowFrame%5], screenHeight + 8 -arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                drawMirrored(g, arrowImage, screenWidth-arrowImage.getWidth() + arrowBounce[arrowFrame%5]-10, screenHeight + 8 -arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                break screen; 
            case 2: // Page 2: scroll left until the offset reaches -1600
                if (scrollX != -1600 && !dragging) {
                    if(!dragging){
                        if (-1600 - scrollX > -SCROLL_STEP) {
                            scrollX = -1600;
                        } else {
                            scrollX -= SCROLL_STEP;
                        }
                        if (!swiped) {
                            break;
                        }
                        g.drawImage(arrowImage, 10-arrowBounce[arrowFrame%5], screenHeight + 8 -arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    break screen;
                }
                if (!pageSettled) {
                    pageSettled = true;
                }
                if (swiped) {
                    swiped = false;
                }
                g.drawImage(arrowImage, 10-arrowBounce[arrowFrame%5], screenHeight + 8 -arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

                break screen;
            default: 
                break screen; 
    }
            // Reached only through a plain break out of the page switch. Every other path leaves
            // with break screen, so these arrows are not drawn twice.
            g.drawImage(arrowImage, 10-arrowBounce[arrowFrame%5], screenHeight + 8 -arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            drawMirrored(g, arrowImage, screenWidth-arrowImage.getWidth() + arrowBounce[arrowFrame%5]-10, screenHeight + 8 -arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);

            break;
    case 3 : // Gameplay: stage, effects and HUD
            g.drawImage(gameBackground, 0, -15, Graphics.TOP | Graphics.LEFT);
        paintStage(g);
        if(effects.size()!=0){
            for (int i = 0; i < effects.size(); i++) {
                
                Actor effect = (Actor) effects.get(i);
                
                drawActor(g, effect, effect.x, effect.y);
                if(effect.finished){
                    // Stepping i back after a removal keeps the next effect from being skipped. A
                    // finished effect is still drawn on its last frame.
                    effects.remove(i);
                    i--;
                }
            }
        }
        for (int i = 0; i < lifeIcons.length; i++) { 
           drawActor(g, lifeIcons[i], 20+i*40, 40);
           // An icon whose action-3 animation has ended goes back to action 0.
           if(lifeIcons[i].action==3&&lifeIcons[i].finished){
                resetActor(lifeIcons[i],0); 
           }
        }
        
        if (lives>5) {
            // Lives beyond the five icons are shown as a number
            g.drawImage(extraLivesIcon, 161, 12, Graphics.TOP | Graphics.LEFT);
            // Lives above five show as the surplus, e.g. 7 lives shows 2.
            drawNumber(g, lives-5, extraLivesDigits, 173, 12, Graphics.TOP | Graphics.LEFT);

        }
       
        if(itemButtonPressed){
        g.drawImage(itemButtonFrames[1], 5, screenHeight-5-itemButtonFrames[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        }else{
        g.drawImage(itemButtonFrames[0], 5, screenHeight-7-itemButtonFrames[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(itemIcon, 50, screenHeight-5-itemIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
        // Two-digit counts start 5 px further left (56 vs 61).
        if (itemCount>9) {
            drawNumber(g, itemCount, itemDigits, 56, 455, Graphics.TOP | Graphics.LEFT);

        } else {
            drawNumber(g, itemCount, itemDigits, 61, 455, Graphics.TOP | Graphics.LEFT);
        }
        // The side panel starts where the game background ends.
        g.drawImage(sidePanelImage, (gameBackground.getWidth()), 0, Graphics.TOP | Graphics.LEFT);

        g.drawImage(scoreTitleImage, 738, 5, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(scoreBoxImage, 738, 33, Graphics.TOP | Graphics.HCENTER);
        // The score's x moves left as digits grow; scores 0 to 99 share one position.
        if (score>=1000) {
            drawText(g, score+"", scoreDigits, 695, 51);
        } else if(score>=100){
            drawText(g, score+"", scoreDigits, 707, 51);
        }
        else {
            drawText(g, score+"", scoreDigits, 728, 51);
        }
        g.drawImage(levelTitleImage, 738, 95, Graphics.TOP | Graphics.HCENTER);
        // The level is shown one-based, so currentLevel 9 and up shows two digits and starts 10 px
        // further left.
        if (currentLevel>=9) {
            drawText(g, currentLevel+1+"", scoreDigits, 718, 99);

        } else {
            drawText(g, currentLevel+1+"", scoreDigits, 728, 99);

        }
        drawActor(g, targetSprite, 703, 153);
        if (targetSprite.action==1&&targetSprite.finished) {
            resetActor(targetSprite, 0);
        }
        drawText(g, clearedCount+"", hudDigits, 733, 139);
        drawFrame(g, 10, hudDigits, 753, 139);
        // levelTargets must have an entry for every currentLevel that reaches this screen.
        drawText(g, levelTargets[currentLevel]+"", hudDigits, 772, 139);
        g.drawImage(toolbarImage, 738, 227, Graphics.TOP | Graphics.HCENTER);
        if (menuPressed) {
            g.drawImage(menuButtonFrames[1], 683, 173, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(menuButtonFrames[0], 683, 173, Graphics.TOP | Graphics.LEFT);
        }
        if (toolButtonPressed) {
            g.drawImage(toolButtonFrames[1], 742, 173, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(toolButtonFrames[0], 742, 173, Graphics.TOP | Graphics.LEFT);
        }
        if (soundOn) {
            if(gameSoundPressed){
            g.drawImage(gameSoundOnFrames[1], 740, 260, Graphics.TOP | Graphics.HCENTER);
            }else{
                g.drawImage(gameSoundOnFrames[0], 740, 260, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            if(gameSoundPressed){
            g.drawImage(gameSoundOffFrames[1], 740, 260, Graphics.TOP | Graphics.HCENTER);
            }else{
            g.drawImage(gameSoundOffFrames[0], 740, 260, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (musicOn) {
            if(gameMusicPressed){
            g.drawImage(gameMusicOnFrames[1], 740, 310, Graphics.TOP | Graphics.HCENTER);
            }else{
            g.drawImage(gameMusicOnFrames[0], 740, 310, Graphics.TOP | Graphics.HCENTER);
            }
        }else{
            if(gameMusicPressed){
            g.drawImage(gameMusicOffFrames[1], 740, 310, Graphics.TOP | Graphics.HCENTER);
            }else{
            g.drawImage(gameMusicOffFrames[0], 740, 310, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (restartPressed) {
            g.drawImage(restartButtonFrames[1], 744, 365, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawImage(restartButtonFrames[0], 744, 365, Graphics.TOP | Graphics.HCENTER);
        }
        // While paused or on the ending, elapsedSeconds keeps its last value, so the clock display
        // freezes.
        if (!endingShown&&!timerPaused) {
            elapsedSeconds=(int)(System.currentTimeMillis()-startTime)/1000;
            // Capped at 180 so the countdown never goes below 0:00 while the reset animation or
            // the time-up dialog is up.
            if(elapsedSeconds>180){
                elapsedSeconds=180;
            }
            if (System.currentTimeMillis()-startTime>170000L) {
                // After 170 s the blink phase steps every 250 ms through 0 to 3. At 171.3 s it is
                // 1300/250 % 4 = 1.
                blinkPhase=(int)(System.currentTimeMillis()-startTime-170000L)/250%4;
                lastBlinkPhase=blinkPhase;
            }
            // Time is up: take a life, or show the time-up dialog on the last one
            if (elapsedSeconds==179&&timeResetting==false&&lives>0) {
                // Second 179 is the trigger. timeResetting stays true until timeResetSprite
                // finishes and startTime restarts, so the life is taken once, not on every frame
                // of that second. The icon animated is lives-2: with 4 lives, icon 2 plays action
                // 3.
                switch (lives) {
                    case 1:
                    timeUpShown=true;
                        break;
                    case 2:
                        resetActor(lifeIcons[0], 3);
                        break;
                    case 3:
                        resetActor(lifeIcons[1], 3);
                        
                        break;
                    case 4:
                        resetActor(lifeIcons[2], 3);
                        
                        break;
                    case 5:
                        resetActor(lifeIcons[3], 3);
                        
                        break;
                
                    // With more than five lives no icon animates; only the number beside
                    // extraLivesIcon drops.
                    default:
                        break;
                }
                // Dropping to 0 on the last life skips the reset animation, and the lives>0 guard
                // above then stops any further loss while the dialog is up.
                lives--;
                if(lives>0){
                    resetActor(timeResetSprite, 5);
                    timeResetting=true;
                }
                saveItems();
            }
        }
        // In the last ten seconds (remaining below 11) the minute digit and separator use
        // warningDigits[0], drawn one pixel lower than hudDigits.
        if (180-elapsedSeconds<11) {
            drawText(g, "0", warningDigits[0], 696, 451);
        } else {
            drawText(g, "0", hudDigits, 696, 450);
        }
        // The minute digit comes from elapsed seconds: 0 shows 3, 1 to 60 shows 2, 61 to 120 shows
        // 1, above 120 shows 0.
        if (elapsedSeconds>120) {
            if (180-elapsedSeconds<11) {
                drawText(g, "0", warningDigits[0], 717, 451);
            } else {
                drawText(g, "0", hudDigits, 717, 450);
            }
        } else if(elapsedSeconds>60){
            drawText(g, "1", hudDigits, 717, 450);
        } else if (elapsedSeconds>0) {
            drawText(g, "2", hudDigits, 717, 450);
        }
        else {
            drawText(g, "3", hudDigits, 717, 450);
        }
        if (180-elapsedSeconds<11) {
            drawFrame(g, 11, warningDigits[0], 733, 451); 
        } else {
            drawFrame(g, 11, hudDigits, 733, 450); 
        }
        // The seconds field comes from remaining time. Each whole minute shows 00, otherwise the
        // remainder within the minute, zero-padded. Elapsed 45 gives 60-45 = 15, so the clock
        // reads 2:15.
        if(180-elapsedSeconds==180){
            drawText(g, "00", hudDigits, 751, 450);
        }else if(180-elapsedSeconds>120){
            if(60-elapsedSeconds<10){
                drawText(g, "0"+(60-elapsedSeconds), hudDigits, 751, 450);
            }
            else{
                drawText(g, (60-elapsedSeconds)+"", hudDigits, 751, 450);
            }
        }
        else if(180-elapsedSeconds==120){
            drawText(g, "00", hudDigits, 751, 450);
        }else if(180-elapsedSeconds>60){
            if(120-elapsedSeconds<10){
                drawText(g, "0"+(120-elapsedSeconds), hudDigits, 751, 450);
            }
            else{
                drawText(g, (120-elapsedSeconds)+"", hudDigits, 751, 450);
            }
        }
        else if(180-elapsedSeconds==60){
            drawText(g, "00", hudDigits, 751, 450);
        }
        else if(180-elapsedSeconds>0){
            // Below ten seconds the padded value is drawn first. The units digit is then redrawn
            // over it with warningDigits[blinkPhase] at a per-phase offset, so warningDigits needs
            // at least four images.
            if(180-elapsedSeconds<10){
                drawText(g, "0"+(180-elapsedSeconds), warningDigits[0], 751, 451);
                switch (blinkPhase) {
                    case 0:
                        drawText(g, (180-elapsedSeconds)+"", warningDigits[blinkPhase], 772, 451);
                        break;
                    case 1:
                    drawText(g, (180-elapsedSeconds)+"", warningDigits[blinkPhase], 770, 448);
                        break;
                    case 2:
                    drawText(g, (180-elapsedSeconds)+"", warningDigits[blinkPhase], 769, 446);
                        break;
                    case 3:
                    drawText(g, (180-elapsedSeconds)+"", warningDigits[blinkPhase], 765, 441);
                        break;
                
                    default:
                        break;
                }
            }
            else if(180-elapsedSeconds==10){
                drawText(g, (180-elapsedSeconds)+"", warningDigits[0], 751, 451);
            }
            else{
                drawText(g, (180-elapsedSeconds)+"", hudDigits, 751, 450);
            }
        }else if(180-elapsedSeconds<=0){
                drawText(g, "00", warningDigits[0], 751, 451);
        }
        if (timeResetting) {
            
            drawActor(g, timeResetSprite, 743, 480); 
            if(timeResetSprite.action==5&&timeResetSprite.finished){
                // The clock restarts only after the reset animation ends. Until then it keeps
                // running, capped at 180.
                startTime=System.currentTimeMillis();
                timeResetting=false;
            }
        }
        // Overlays paint in this order, so the ending covers results, intro, the time-up dialog
        // and the title layer.
        if (titleLayerShown) {
            paintTitle(g);
        }
        if (timeUpShown) {
            // The mask dims everything drawn so far before the time-up dialog goes on top.
            ScreenUtil.drawMask(g, maskColor, screenWidth, screenHeight);
            g.drawImage(timeUpDialog, screenWidth/2, screenHeight/2-timeUpDialog.getHeight()/2, Graphics.TOP | Graphics.HCENTER);
            if (timeUpButtonPressed) {
                g.drawImage(timeUpButtonFrames[1], 353, 282, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(timeUpButtonFrames[0], 353, 282, Graphics.TOP | Graphics.LEFT);
            }
            if (closePressed) {
                g.drawImage(closeButtonFrames[1], 548, 135, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(closeButtonFrames[0], 548, 135, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (introShown) {

            drawIntro(g);
        }
        if (resultShown) {

            drawResultScreen(g);
        }
        if (endingShown) {

            paintEnding(g);
        }
        break;
    case 4 :
            
            drawStageSequence(g);
        break;
    case 5 :
        // With no info panel, nothing is drawn in this state.
        if (infoPanel != null) {
            infoPanel.paint(g);
            if (backPressed) {
                g.drawImage(backButtonFrames[1], 15, 10, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(backButtonFrames[0], 15, 10, Graphics.TOP | Graphics.LEFT);
            }
        }
        break;
    case 1 : // Title menu
        g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(menuArtImage, 156, 255, Graphics.TOP | Graphics.LEFT);
        g.drawImage(menuTitleImage, 156, 20, Graphics.TOP | Graphics.LEFT);
        if (bottomButtonPressed) {
            g.drawImage(bottomButtonFrames[1], 9, 380, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(bottomButtonFrames[0], 9, 380, Graphics.TOP | Graphics.LEFT);
        }
        if (startPressed) {
            g.drawImage(startButtonFrames[1], 610, 260, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(startButtonFrames[0], 610, 260, Graphics.TOP | Graphics.LEFT);
        }
        if (musicOn) {
            if (musicButtonPressed) {
                g.drawImage(musicOnFrames[1], 553, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(musicOnFrames[0], 553, 30, Graphics.TOP | Graphics.LEFT);
            }

        } else {
            if (musicButtonPressed) {
                g.drawImage(musicOffFrames[1], 553, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(musicOffFrames[0], 553, 30, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (soundOn) {
            if (soundButtonPressed) {
                g.drawImage(soundOnFrames[1], 636, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(soundOnFrames[0], 636, 30, Graphics.TOP | Graphics.LEFT);
            }

        } else {
            if (soundButtonPressed) {
                g.drawImage(soundOffFrames[1], 636, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(soundOffFrames[0], 636, 30, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (infoPressed) {
            g.drawImage(infoButtonFrames[1], 719, 30, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(infoButtonFrames[0], 719, 30, Graphics.TOP | Graphics.LEFT);
        }
        if (exitPressed) {
            g.drawImage(exitButtonFrames[1], 10, 10, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(exitButtonFrames[0], 10, 10, Graphics.TOP | Graphics.LEFT);
        }
        drawActor(g, titleSprite, 305, 140);
        break;
     case 6:
            // Mode selection dialog over the menu background
        if (menuBackground != null) {
            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(modeDialogImage, screenWidth/2, screenHeight/2-modeDialogImage.getHeight()/2, Graphics.TOP | Graphics.HCENTER);
        // selectedMode 0 highlights the left mode and shows its caption; any other value selects
        // the right one.
        if (selectedMode == 0) {
            g.drawImage(leftModeFrames[1], 207, 70, Graphics.TOP | Graphics.LEFT);
            g.drawImage(rightModeFrames[0], 410, 70, Graphics.TOP | Graphics.LEFT);
            g.drawImage(leftModeFrames[2], 272, 306, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(leftModeFrames[0], 207, 70, Graphics.TOP | Graphics.LEFT);
            g.drawImage(rightModeFrames[1], 410, 70, Graphics.TOP | Graphics.LEFT);
            g.drawImage(rightModeFrames[2], 252, 306, Graphics.TOP | Graphics.LEFT);
        }
        if (confirmPressed) {
            g.drawImage(confirmButtonFrames[1], 305, 377, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(confirmButtonFrames[0], 305, 377, Graphics.TOP | Graphics.LEFT);
        }
        if (backPressed) {
            g.drawImage(backButtonFrames[1], 5, 5, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(backButtonFrames[0], 5, 5, Graphics.TOP | Graphics.LEFT);
        }
        break;
     case 0:
         frameCount++;
         
         // frameCount is bumped first, so the logo shows on white for frames 1 to 24. Frame 25
         // fires event 1, moves to the menu and drops the logo image.
         if(frameCount<25){
            if(logoImage==null){
                logoImage=loadImage("logo1.png");
            }
            g.setColor(0xffffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(logoImage, screenWidth/2, screenHeight/2-logoImage.getHeight()/2, Graphics.TOP | Graphics.HCENTER);
         }
         else if(frameCount==25){
            
            onEvent(1);
            state = 1;
            logoImage=null;
         }
        break;
     case 21 :
        g.drawImage(snapshotImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        drawFadeTransition(g); // State 21: backdrop plus fade layer
        
        // The loader thread starts once per loadTask. loadTask is cleared when loading ends, so
        // each entry into state 21 needs a fresh one.
        if (loadTask.thread==null) {
            loadTask.thread = new Thread(loadTask);
            loadTask.thread.start();
        } 
        // Both loading and preparing must be false before the pending state is applied.
        if (!loading&&!preparing) {
            // Loading is done: switch to the pending state
            setScreenState(nextState);
            // Each music flag is cleared even when music is off, so the request is dropped, not
            // deferred.
            if(playGameMusic){
                playGameMusic=false;
                
                if(musicOn) {
                    // The old player is released before a new one replaces it.
                    if(music!=null)
                        music.player.release();
                    // nextInt(5) only returns 0 to 4, so music is always assigned before start().
                    switch (random.nextInt(5)) {
                        case 0:
                            music = new MusicPlayer(context,com.cylazo.lsyx.game.R.raw.bga);
                            break; 
                        case 1:
                            music = new MusicPlayer(context,com.cylazo.lsyx.game.R.raw.bgf);
                            break; 
                        case 2:
                            music = new MusicPlayer(context,com.cylazo.lsyx.game.R.raw.bgc);
                            break; 
                        case 3:
                            music = new MusicPlayer(context,com.cylazo.lsyx.game.R.raw.bgd);
                            break; 
                        case 4:
                            music = new MusicPlayer(context,com.cylazo.lsyx.game.R.raw.bge);
                            break; 
                        default: 
                            break; 
                    }
                    music.player.start();
                }
                
            }
        if(playMenuMusic){
        playMenuMusic=false;
        if(musicOn) {
            if(music!=null)
                music.player.release();
            music = new MusicPlayer(context,com.cylazo.lsyx.game.R.raw.bg);
            music.player.start();
            
        }
        }
        // Resetting fadeStep with fading on starts a new fade over the next state.
        fadeStep=0;
         fading=true;
         transitionImage=null;
        loadTask=null;
        transitionSprite=null;
    }
        // State 21 always returns here, skipping the shared fade draw below, since it already drew
        // the fade layer above.
        return;

        default :
            break;
    }
    // If a fade transition is active, keep the opacity layer on top
    if(fading)
        drawFadeTransition(g);
}
}
