package com.cylazo.lsyx.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.meteoroid.plugin.device.util.AndroidDisplayGraphics;
import org.meteoroid.plugin.device.util.AndroidImmutableImage;
import org.meteoroid.plugin.device.util.AndroidMutableImage;

/**
 * 游戏场景 - 主要游戏界面
 */
public final class GameScreen extends BaseScreen {
    int score;
    int energy;
    GameState bossSprite;
    GameState bossSprite2;
    boolean auxFlag;
    Image arrowImage;
    Image crateImage;
    Image barrelImage;
    Image gemImage;
    Image[] buttonImagesA2;
    Image[] buttonImagesB2;
    Image[] buttonImagesC;
    boolean frozen;
    int hitCount;
    int missCount;
    int armor;
    int panelOffset;
    int tallyStep;
    int comboCount2;
    int comboBonus;
    int displayedScoreB;
    int damage;
    int runningTotal;
    boolean buttonPressedA;
    boolean buttonPressedB;
    boolean buttonPressedC;
    Image infoImage;
    Image dividerImage;
    Image chestImage;
    Image hintImage;
    GameState[] enemyArray;
    GameState bossSprite3;
    GameState bottomSprite;
    Image iconTop;
    Image bottomImage;
    Image leftImage;
    Image rightImage;
    int heroOffsetX;
    int heroOffsetY;
    int atkPower;
    int defPower;
    int bossOffsetX;
    int bossOffsetY;
    int critRate;
    int dodgeRate;
    Image canvasImage;
    Canvas transitionCanvas;
    Bitmap transitionBitmap;
    Bitmap sourceBitmap;
    Paint fadePaint;
    Image dialogArrow;
    Image dialogFace;
    int currentPage;
    boolean dialogDone;
    Image centerBanner;
    Image dotLitImage;
    Image[] digitFrames2;
    Image[] duihuaFrames;
    Image bannerLeft;
    Image baddImage;
    Image backgroundImage3;
    Image jchjbjImage;
    GameState bullet;
    GameState actorSprite;
    GameState doorSprite;
    GameState enemySprite;
    GameState fireSprite;
    GameState drone;
    int ammo;
    boolean nextPressed;
    int reloadTimer;
    int bannerX;
    int flashX;
    int flashY;
    int bannerXRight;
    int bannerYRight;
    Image auxImage;
    int auxValue;
    Image[] auxFrames;
    Image[] extraFrames;
    Image fmmImage;
    Image[] spareFrames;
    GameState counterSprite;
    boolean extraFlag;
    int countSpeed;
    boolean boardResetPending;
    boolean autoSave;
    int fadeRadius;
    Image bufferImage;
    Graphics graphics;

    private void drawIntro(Graphics g) {
        // panelOffset counts intro frames, and frame 1 leaves the offsets as they were. Frames 2
        // to 7 drop the top panel from 240 px above into place with a 16 px bounce. The bottom
        // image overshoots by 3 px and settles by frame 11. Frames 11 to 14 slide bossSprite3 in
        // from 12 px right, 4 px per frame. After frame 14 nothing here changes.
        panelOffset++;
        switch (panelOffset) {
            case 2:
                hitCount = -240;
                missCount = -240;
                break;
            case 3:
                hitCount = 0;
                missCount = 0;
                break;
            case 4:
                hitCount = -8;
                missCount = -13;
                break;
            case 5:
                hitCount = -16;
                missCount = -26;
                break;
            case 6:
                hitCount = -8;
                missCount = -13;
                break;
            case 7:
                hitCount = 0;
                missCount = 3;
                break;
            case 8:
                missCount = -6;
                break;
            case 9:
                missCount = -12;
                break;
            case 10:
                missCount = -6;
                break;
            case 11:
                // Frame 11 zeroes the tally and shows the result panel. The first star starts
                // animating only when the level earned at least one star.
                missCount = 0;
                armor = 12;
                tallyStep = 0;
                comboCount2 = 0;
                runningTotal = 0;
                frozen = true;
                if (levelStars[currentLevel] != 0) {
                    resetActor(enemyArray[0], 1);
                }
                break;
            case 12:
                armor = 8;
                break;
            case 13:
                armor = 4;
                break;
            case 14:
                armor = 0;
                break;
            default:
                break;
        }
        // 绘制背景
        PixelBuffer.drawPixels(g, packedColor, screenWidth, screenHeight);

        g.drawImage(iconTop, 132, hitCount + 110, Graphics.TOP | Graphics.LEFT);

        g.drawImage(bottomImage, 235, missCount + 10, Graphics.TOP | Graphics.LEFT);

        drawActor(g, enemyArray[0], 247, hitCount + 200);
        drawActor(g, enemyArray[1], 334, hitCount + 200);
        drawActor(g, enemyArray[2], 420, hitCount + 200);

        // 绘制3个按钮
        if (buttonPressedC) {
            g.drawImage(buttonImagesC[1], 210, hitCount + 375, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(buttonImagesC[0], 210, hitCount + 375, Graphics.TOP | Graphics.LEFT);
        }
        if (buttonPressedA) {
            g.drawImage(buttonImagesA2[1], 302, hitCount + 375, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(buttonImagesA2[0], 302, hitCount + 375, Graphics.TOP | Graphics.LEFT);
        }
        if (buttonPressedB) {
            g.drawImage(buttonImagesB2[1], 392, hitCount + 375, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(buttonImagesB2[0], 392, hitCount + 375, Graphics.TOP | Graphics.LEFT);
        }

        if (frozen) {
            drawActor(g, bossSprite3, armor + 297, 63);

            // 按星级依次播放星星动画
            if (levelStars[currentLevel] > 2) {
                if (enemyArray[1].flags == 1 && enemyArray[1].dirX == 2) {
                    resetActor(enemyArray[2], 1);
                }
                if (enemyArray[2].flags == 1 && enemyArray[2].paused) {
                    resetActor(enemyArray[2], 2);
                }
            }
            if (levelStars[currentLevel] > 1) {
                if (enemyArray[0].flags == 1 && enemyArray[0].dirX == 2) {
                    resetActor(enemyArray[1], 1);
                }
                if (enemyArray[1].flags == 1 && enemyArray[1].paused) {
                    resetActor(enemyArray[1], 2);
                }
            }
            if (levelStars[currentLevel] > 0) {
                if (enemyArray[0].flags == 1 && enemyArray[0].paused) {
                    resetActor(enemyArray[0], 2);
                }
            }

            drawActor(g, bottomSprite, 335, 270);
            if (bottomSprite.flags == 0 && bottomSprite.paused) {
                resetActor(bottomSprite, 1);
            }

            // 分数逐步累加显示
            switch (tallyStep) {
                case 0:
                    if (comboCount2 != score) {
                        // Each frame adds countSpeed, and the last step adds only what is left, so
                        // the counter lands exactly on score. For example, score 25 with
                        // countSpeed 10 shows 10, 20, 25. A score below the counter is reached in
                        // one step. A higher score is reached only if countSpeed is positive.
                        if (score - comboCount2 < countSpeed) {
                            runningTotal += score - comboCount2;
                            comboCount2 = score;
                        } else {
                            comboCount2 += countSpeed;
                            runningTotal += countSpeed;
                        }
                    } else {
                        // Once score is reached, comboBonus counts idle frames, and the fifth idle
                        // frame starts step 1.
                        comboBonus++;
                        if (comboBonus == 5) {
                            tallyStep = 1;
                            displayedScoreB = 0;
                            damage = 0;
                        }
                    }
                    // The label and the number move about 9 px left for each extra digit so they
                    // stay centred. For 99 the label sits at 254, for 100 at 246 and for 1000 at
                    // 237. Five or more digits use the four-digit layout.
                    if (comboCount2 > 999) {
                        g.drawImage(leftImage, 237, 301, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, comboCount2, barrelImage, 357, 306, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, runningTotal, gemImage, 292, 337, Graphics.TOP | Graphics.LEFT);
                    } else if (comboCount2 > 99) {
                        g.drawImage(leftImage, 246, 301, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, comboCount2, barrelImage, 366, 306, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, runningTotal, gemImage, 303, 337, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(leftImage, 254, 301, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, comboCount2, barrelImage, 374, 306, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, runningTotal, gemImage, 314, 337, Graphics.TOP | Graphics.LEFT);
                    }
                    // A one-pixel rule drawn between the two rows of numbers.
                    g.setColor(0x0D5366);
                    g.fillRect(240, 333, 190, 1);
                    break;
                case 1:
                    // comboBonus carries on from 5, so energy starts counting on the fourth frame
                    // of this step. Until then only runningTotal is shown.
                    comboBonus++;
                    if (comboBonus > 8) {
                        if (displayedScoreB != energy) {
                            if (energy - displayedScoreB < countSpeed) {
                                runningTotal += energy - displayedScoreB;
                                displayedScoreB = energy;
                            } else {
                                displayedScoreB += countSpeed;
                                runningTotal += countSpeed;
                            }
                        } else {
                            // damage counts idle frames after energy is reached, and the sixth
                            // idle frame starts step 2. By then runningTotal equals score plus
                            // energy.
                            damage++;
                            if (damage > 5) {
                                tallyStep = 2;
                                comboBonus = 0;
                            }
                        }
                        if (displayedScoreB > 999) {
                            g.drawImage(rightImage, 237, 301, Graphics.TOP | Graphics.LEFT);
                            drawNumber(g, displayedScoreB, barrelImage, 357, 306, Graphics.TOP | Graphics.LEFT);
                        } else if (displayedScoreB > 99) {
                            g.drawImage(rightImage, 246, 301, Graphics.TOP | Graphics.LEFT);
                            drawNumber(g, displayedScoreB, barrelImage, 366, 306, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(rightImage, 254, 301, Graphics.TOP | Graphics.LEFT);
                            drawNumber(g, displayedScoreB, barrelImage, 374, 306, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (runningTotal > 999) {
                        drawNumber(g, runningTotal, gemImage, 292, 337, Graphics.TOP | Graphics.LEFT);
                    } else if (runningTotal > 99) {
                        drawNumber(g, runningTotal, gemImage, 303, 337, Graphics.TOP | Graphics.LEFT);
                    } else {
                        drawNumber(g, runningTotal, gemImage, 314, 337, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(0x0D5366);
                    g.fillRect(240, 333, 190, 1);
                    break;
                case 2:
                    // damage carries on from 6, so the summary appears on the third frame of step
                    // 2 and then stays.
                    damage++;
                    if (damage > 8) {
                        g.drawImage(arrowImage, 222, 301, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, runningTotal, barrelImage, 342, 307, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(crateImage, 222, 337, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, totalCost, barrelImage, 342, 342, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
            }
        }
    }

    // ===== 游戏结算 =====
    private void drawResultScreen(Graphics g) {
        PixelBuffer.drawPixels(g, packedColor, screenWidth, screenHeight);

        // While currentPage is zero the panel stays still. Once it is non-zero the whole panel
        // moves down 60 px per frame.
        if (currentPage != 0) {
            currentPage += 60;
        }
        g.drawImage(infoImage, screenWidth / 2, screenHeight / 2 - infoImage.getHeight() / 2 + 20 + currentPage, Graphics.TOP | Graphics.HCENTER);

        // Only the digit count of totalScore picks the layout. tileCount is placed at the same
        // position whatever its own width.
        if (totalScore > 99) {
            g.drawImage(dialogArrow, 201, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, totalScore, barrelImage, 352, currentPage + 280, 0);
            g.drawImage(chestImage, 412, currentPage + 275, Graphics.TOP | Graphics.LEFT);

            // 绘制 '/'
            g.drawImage(dividerImage, 443, currentPage + 278, Graphics.TOP | Graphics.LEFT);

            drawNumber(g, tileCount, barrelImage, 460, currentPage + 280, 0);

            g.drawImage(chestImage, 521, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(hintImage, 552, currentPage + 275, Graphics.TOP | Graphics.LEFT);
        } else if (totalScore > 9) {
            g.drawImage(dialogArrow, 206, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, totalScore, barrelImage, 357, currentPage + 280, 0);
            g.drawImage(chestImage, 398, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(dividerImage, 429, currentPage + 278, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, tileCount, barrelImage, 446, currentPage + 280, 0);
            g.drawImage(chestImage, 507, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(hintImage, 538, currentPage + 275, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(dialogArrow, 216, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, totalScore, barrelImage, 367, currentPage + 280, 0);
            g.drawImage(chestImage, 389, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(dividerImage, 420, currentPage + 278, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, tileCount, barrelImage, 437, currentPage + 280, 0);
            g.drawImage(chestImage, 498, currentPage + 275, Graphics.TOP | Graphics.LEFT);
            g.drawImage(hintImage, 529, currentPage + 275, Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(dialogFace, 240, currentPage + 327, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, totalCost, gemImage, 349, currentPage + 333, Graphics.TOP | Graphics.LEFT);

        if (dialogDone) {
            g.drawImage(buttonImagesA2[1], 126, currentPage + 341, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(buttonImagesA2[0], 126, currentPage + 341, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ===== 过场动画 =====
    private void drawStageSequence(Graphics g) {
        g.drawImage(backgroundImage3, 0, 0, Graphics.TOP | Graphics.LEFT);

        drawActor(g, bullet, 735, 87);
        drawActor(g, doorSprite, bossOffsetX + 153, bossOffsetY + 427);
        if (boardResetPending) {
            drawActor(g, enemySprite, 152, 211);
        }
        drawActor(g, fireSprite, 154, 48);
        drawActor(g, bossSprite, 482, 103);
        if (autoSave) {
            drawActor(g, bossSprite2, heroOffsetX + 428, heroOffsetY + 433);
        }
        // drone takes enemySprite's place at the same position once step 5 clears
        // boardResetPending, and is drawn only while it is not paused.
        if (!boardResetPending && !drone.paused) {
            drawActor(g, drone, 152, 211);
        }
        g.drawImage(centerBanner, screenWidth / 2, screenHeight / 2 - centerBanner.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        // Only steps 0 to 7 draw a dialogue frame. Step 8 draws none.
        if (ammo < 8) {
            g.drawImage(duihuaFrames[ammo], screenWidth / 2, screenHeight / 2 - duihuaFrames[ammo].getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        }

        // ammo is the step of the sequence, from 0 to 8, and reloadTimer counts frames within that
        // step. Every step sets reloadTimer back to 0 when it advances, so the frame numbers below
        // count from the start of the step.
        reloadTimer++;
        switch (ammo) {
            case 0:
                switch (reloadTimer) {
                    // Frames 1 to 8 shake bannerLeft sideways. From frame 9 to frame 40 it rests
                    // at offset 0.
                    case 1:
                        bannerX = -3;
                        break;
                    case 2:
                        bannerX = -6;
                        break;
                    case 3:
                        bannerX = -3;
                        break;
                    case 4:
                        bannerX = 0;
                        break;
                    case 5:
                        bannerX = 2;
                        break;
                    case 6:
                        bannerX = 4;
                        break;
                    case 7:
                        bannerX = 2;
                        break;
                    case 8:
                        bannerX = 0;
                        break;
                }
                g.drawImage(bannerLeft, bannerX + 550, 10, Graphics.TOP | Graphics.LEFT);
                if (reloadTimer > 34) {
                    switch (reloadTimer) {
                        // Frames 35 to 38 slide dotLitImage in from the lower left, 85 px across
                        // and 100 px up per frame. It overshoots upward by 5 px and settles by
                        // frame 41.
                        case 35:
                            flashX = -255;
                            flashY = 300;
                            break;
                        case 36:
                            flashX = -170;
                            flashY = 200;
                            break;
                        case 37:
                            flashX = -85;
                            flashY = 100;
                            break;
                        case 38:
                            flashX = 0;
                            flashY = -5;
                            break;
                        case 39:
                            flashY = 2;
                            break;
                        case 40:
                            flashY = -2;
                            break;
                        case 41:
                            flashY = 0;
                            // Frames 41 to 45 push the banner out to the right, and frame 45
                            // starts step 1.
                            bannerX = -5;
                            break;
                        case 42:
                            bannerX = -10;
                            break;
                        case 43:
                            bannerX = 80;
                            break;
                        case 44:
                            bannerX = 160;
                            break;
                        case 45:
                            bannerX = 240;
                            ammo++;
                            reloadTimer = 0;
                            break;
                    }
                    g.drawImage(dotLitImage, flashX + 0, flashY + 200, Graphics.TOP | Graphics.LEFT);
                }
                break;

            case 1:
                switch (reloadTimer) {
                    // baddImage slides in from 390 px left over frames 1 to 4 and jitters on
                    // frames 5 to 8. It slides back out on frames 36 to 39. Frames 40 to 42 send
                    // dotLitImage back the way it came, and frame 43 starts step 2.
                    case 1:
                        bannerXRight = -390;
                        break;
                    case 2:
                        bannerXRight = -300;
                        break;
                    case 3:
                        bannerXRight = -200;
                        break;
                    case 4:
                        bannerXRight = -100;
                        break;
                    case 5:
                        bannerXRight = 1;
                        bannerYRight = -2;
                        break;
                    case 6:
                        bannerXRight = -2;
                        bannerYRight = 2;
                        break;
                    case 7:
                        bannerXRight = 1;
                        bannerYRight = -2;
                        break;
                    case 8:
                        bannerXRight = 0;
                        bannerYRight = 0;
                        break;
                    case 36:
                        bannerXRight = -100;
                        break;
                    case 37:
                        bannerXRight = -200;
                        break;
                    case 38:
                        bannerXRight = -300;
                        break;
                    case 39:
                        bannerXRight = -390;
                        break;
                    case 40:
                        flashX = -85;
                        flashY = 100;
                        break;
                    case 41:
                        flashX = -170;
                        flashY = 200;
                        break;
                    case 42:
                        flashX = -255;
                        flashY = 300;
                        break;
                    case 43:
                        ammo++;
                        reloadTimer = 0;
                        break;
                }
                g.drawImage(dotLitImage, flashX + 0, flashY + 200, Graphics.TOP | Graphics.LEFT);
                g.drawImage(baddImage, bannerXRight + 210, bannerYRight + 420, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                // Steps 2 and 3 are pauses of 26 frames each.
                if (reloadTimer > 25) {
                    ammo++;
                    reloadTimer = 0;
                }
                break;

            case 3:
                if (reloadTimer > 25) {
                    ammo++;
                    reloadTimer = 0;
                }
                drawActor(g, actorSprite, atkPower + 660, defPower + 300);
                break;

            case 4:
                if (!actorSprite.paused && actorSprite.flags == 0) {
                    drawActor(g, actorSprite, atkPower + 660, defPower + 300);
                } else if (actorSprite.flags == 4) {
                    drawActor(g, actorSprite, atkPower + 660, defPower + 300);
                }
                if (reloadTimer == 15) {
                    resetActor(actorSprite, 0);
                }
                if (reloadTimer > 23) {
                    if (reloadTimer == 24) {
                        resetActor(bossSprite2, 1);
                    }
                    if (bossSprite2.flags == 1 && bossSprite2.paused) {
                        resetActor(bossSprite2, 2);
                    }
                    // 向左移动
                    if (bossSprite2.flags == 2) {
                        heroOffsetX -= 20;
                        // These offsets move in fixed steps and are tested with ==, so they must
                        // start from 0. At -20 per frame heroOffsetX reaches -220 after 11 frames.
                        // After that, both offsets move -5 per frame and reach -275 after 11 more.
                        // A step size that skips these values leaves the sprite moving.
                        if (heroOffsetX == -220) {
                            resetActor(bossSprite2, 6);
                        }
                    }
                    if (bossSprite2.flags == 6) {
                        heroOffsetX -= 5;
                        bossOffsetX -= 5;
                        if (heroOffsetX == -275) {
                            resetActor(bossSprite2, 0);
                        }
                    }
                }
                // Step 4 lasts 61 frames, however far the sprite animation above has got.
                if (reloadTimer > 60) {
                    ammo++;
                    reloadTimer = 0;
                }
                break;

            case 5:
                if (reloadTimer > 15) {
                    if (reloadTimer == 16) {
                        atkPower = -460;
                        defPower = 150;
                        resetActor(actorSprite, 2);
                    }
                    if (actorSprite.flags == 2 && !actorSprite.paused) {
                        drawActor(g, actorSprite, atkPower + 660, defPower + 300);
                    }
                    if (reloadTimer == 17) {
                        resetActor(bossSprite2, 8);
                    }
                    if (bossSprite2.flags == 8 && bossSprite2.paused) {
                        resetActor(bossSprite2, 9);
                    }
                    if (bossSprite2.flags == 9) {
                        heroOffsetY -= 20;
                        // At -20 per frame, -180 comes after 9 frames. That clears
                        // boardResetPending, which hides enemySprite and lets drone be drawn. -340
                        // comes after 17 frames, sets the offset back to -330 and ends step 5.
                        // This branch is the only way out of step 5.
                        if (heroOffsetY == -180) {
                            boardResetPending = false;
                            if (sfxEnabled) {
                                sfxPool3.playSound(0, 0, 0, MeteoroidActivity.a);
                            }
                        }
                        if (heroOffsetY == -340) {
                            heroOffsetY = -330;
                            resetActor(bossSprite2, 13);
                            ammo++;
                            reloadTimer = 0;
                        }
                    }
                }
                break;

            case 6:
                if (reloadTimer > 35) {
                    resetActor(bossSprite2, 7);
                    ammo++;
                    reloadTimer = 0;
                }
                break;

            case 7:
                if (reloadTimer > 15) {
                    if (reloadTimer == 16) {
                        atkPower = -500;
                        defPower = -200;
                        resetActor(actorSprite, 1);
                    }
                    if (actorSprite.flags == 1 && !actorSprite.paused) {
                        drawActor(g, actorSprite, atkPower + 660, defPower + 300);
                    }
                    if (reloadTimer == 24) {
                        bossSprite2.mode = 0;
                        resetActor(bossSprite2, 1);
                    }
                    if (bossSprite2.flags == 1 && bossSprite2.paused) {
                        resetActor(bossSprite2, 2);
                    }
                    if (bossSprite2.flags == 2) {
                        heroOffsetX += 20;
                        // heroOffsetX leaves step 4 at -275, so +20 per frame hits 45 after 16
                        // frames. It is then set to 55.
                        if (heroOffsetX == 45) {
                            resetActor(bossSprite2, 14);
                            bossSprite2.mode = 1;
                            heroOffsetX = 55;
                        }
                    }
                    if (reloadTimer == 54) {
                        if (sfxEnabled) {
                            sfxPool5.playSound(0, 0, 0, MeteoroidActivity.a);
                        }
                    }
                    if (bossSprite2.flags == 14 && bossSprite2.paused) {
                        resetActor(bossSprite2, 4);
                        resetActor(bossSprite, 1);
                    }
                    if (bossSprite.flags == 1 && bossSprite.paused) {
                        resetActor(bossSprite, 2);
                    }
                    if (bossSprite2.flags == 4 && bossSprite2.paused) {
                        autoSave = false;
                        ammo++;
                        reloadTimer = 0;
                        if (sfxEnabled) {
                            sfxPool1.playSound(0, 0, 0, MeteoroidActivity.a);
                        }
                    }
                }
                break;

            case 8:
                switch (reloadTimer) {
                    // fmmImage slides in from 600 px left, 150 px per frame, over frames 1 to 5.
                    // From frame 6, counterSprite eases from 120 px right of its rest position to
                    // 0 by frame 10.
                    case 1:
                        critRate = -600;
                        break;
                    case 2:
                        critRate = -450;
                        break;
                    case 3:
                        critRate = -300;
                        break;
                    case 4:
                        critRate = -150;
                        break;
                    case 5:
                        critRate = 0;
                        break;
                    case 6:
                        dodgeRate = 120;
                        break;
                    case 7:
                        dodgeRate = 90;
                        resetActor(bullet, 1);
                        break;
                    case 8:
                        dodgeRate = 30;
                        break;
                    case 9:
                        dodgeRate = 30;
                        break;
                    case 10:
                        dodgeRate = 0;
                        break;
                }
                if (bullet.flags == 1 && bullet.paused) {
                    resetActor(bullet, 2);
                }
                // This full-screen image covers everything drawn earlier in the frame, so in step
                // 8 only the layers drawn after it show.
                g.drawImage(jchjbjImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawActor(g, bullet, 735, 87);
                g.drawImage(fmmImage, screenWidth / 2 + critRate, screenHeight / 2 - fmmImage.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                if (reloadTimer > 5) {
                    drawActor(g, counterSprite, dodgeRate + 360, 220);
                }
                break;
        }
        if (nextPressed) {
            g.drawImage(digitFrames2[1], 675, 395, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(digitFrames2[0], 675, 395, Graphics.TOP | Graphics.LEFT);
        }

        // 过场结束：复位所有偏移并进入关卡
        if (ammo == 8 && reloadTimer == 50) {
            render(graphics);
            ammo = 0;
            reloadTimer = 0;
            bannerX = 0;
            flashX = 0;
            flashY = 0;
            bannerXRight = 0;
            bannerYRight = 0;
            heroOffsetX = 0;
            heroOffsetY = 0;
            atkPower = 0;
            defPower = 0;
            bossOffsetX = 0;
            bossOffsetY = 0;
            critRate = 0;
            dodgeRate = 0;
            int savedState = state;
            saveExtra();
            boardResetPending = true;
            autoSave = true;
            loadLevel(currentLevel);
            debugMode = false;
            startTransition(3, false);
        }
    }

    // ===== 圆形渐变过渡：在加载图上挖出半径变化的透明圆 =====
    private void drawCircleTransition(Graphics g) {
        // This is built lazily on the first frame. It is built again after an opening finishes,
        // because that path sets canvasImage back to null.
        if (canvasImage == null) {
            canvasImage = loadImage("/loading.png");
            transitionBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            transitionCanvas = new Canvas();
            transitionCanvas.setBitmap(transitionBitmap);
            // The cast is chosen by the mutability flag, so loadImage must return one of these two
            // Android image classes.
            if (canvasImage.isMutable()) {
                sourceBitmap = ((AndroidMutableImage) canvasImage).getBitmap();
            } else {
                sourceBitmap = ((AndroidImmutableImage) canvasImage).getBitmap();
            }
            transitionCanvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
        }
        // g must be an AndroidDisplayGraphics, because the offscreen result is drawn straight onto
        // its canvas.
        Canvas canvas = ((AndroidDisplayGraphics) g).canvas;
        // The full loading image is drawn again every frame to cover last frame's hole before the
        // hole is cut at the new radius.
        transitionCanvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
        fadePaint = new Paint();
        fadePaint.setAlpha(0);
        // DST_IN keeps the destination only where the paint is opaque. A circle drawn with alpha 0
        // therefore clears the loading image inside the circle and leaves it unchanged outside, so
        // the game frame shows through a hole of radius fadeRadius.
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        fadePaint.setAntiAlias(true);
        transitionCanvas.drawCircle(screenWidth >> 1, screenHeight >> 1, fadeRadius, fadePaint);
        if (!transitionOpening) {
            fadeRadius -= 30;
            // The closing shrinks 30 px per frame and clamps at 0. Clearing transitionActive ends
            // the transition there.
            if (fadeRadius <= 0) {
                fadeRadius = 0;
                transitionActive = false;
            }
        } else if (transitionOpening) {
            fadeRadius += 30;
            // The opening grows 30 px per frame, so from 0 it reaches 480 after 16 frames. The
            // offscreen bitmaps are then dropped, and the next call loads and builds them again.
            if (fadeRadius >= 480) {
                fadeRadius = 480;
                transitionOpening = false;
                canvasImage = null;
                transitionCanvas = null;
                transitionBitmap = null;
                sourceBitmap = null;
                fadePaint = null;
            }
        }
        canvas.drawBitmap(transitionBitmap, 0.0F, 0.0F, null);
    }
}
