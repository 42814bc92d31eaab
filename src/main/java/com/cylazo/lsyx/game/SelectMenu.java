/*
 * Shows a set of image buttons and a detail panel for the selected one, laid out as a vertical
 * column in landscape or a centred row in portrait. The constructor loads the frame images and
 * fixes positions per orientation; handlePointer hit-tests the buttons and moves selectedIndex;
 * paint draws images[0], the buttons and then the panel. Items below itemIcons.length show an icon
 * with a looping animation, whose frames for all items sit back to back in frameImages, split by
 * frameCounts; later items show one contentImage. scroll and stopScroll keep a drag offset clamped
 * at zero.
 */
package com.cylazo.lsyx.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectMenu {
    /**
     * MIDP constants: proportional face, plain style, small size. mediumFont is the same at medium
     * size.
     */
    static Font smallFont = Font.getFont(64, 0, 8);
    static Font mediumFont = Font.getFont(64, 0, 0);
    /**
     * scroll acts only while this is true; stopScroll clears it.
     */
    boolean scrolling;
    int touchOriginY;
    boolean bounceBack;
    /**
     * Kept at or below 0 by scroll.
     */
    int scrollOffset;
    int scrollBase;
    /**
     * Starts at 0, so the first item is selected until a tap picks another.
     */
    int selectedIndex;
    /**
     * Set when an item at or past itemIcons.length is tapped; paint draws it only while such an
     * item is selected.
     */
    Image selectedImage;
    /**
     * Counts paints of the animated panel; animFrame steps once every framesPerStep counts.
     */
    int frameCounter;
    int animFrame;
    public int selectedX;
    /**
     * Gap between buttons in both layouts; unlike the fields below it, the constructor never
     * overrides it.
     */
    int itemGap = 30;
    int menuTop = 100;
    int menuLeft = 13;
    int contentX = 124;
    int contentY = 45;
    public int panelWidth = 457;
    public int panelHeight = 68;
    public int panelTop = 236;
    int screenWidth;
    int screenHeight;
    boolean landscape;
    /**
     * Per item, [0] is drawn normally and [1] when that item is selected.
     */
    Image[][] menuItems;
    Image[] itemIcons;
    Image[] contentImages;
    Image[] frameImages;
    /**
     * Per frame of frameImages, [0] and [1] are x and y offsets from contentX and contentY.
     */
    int[][] frameOffsets;
    /**
     * Frame count of each animated item, in item order.
     */
    int[] frameCounts;
    int framesPerStep;
    /**
     * [0] is the backdrop drawn at (0, 0), [1] the normal button frame and [2] the selected one;
     * [1] alone sets every button's size and spacing.
     */
    Image[] images;

    public SelectMenu(boolean landscape, int screenWidth, int screenHeight, Image[][] menuItems,
                      Image[] itemIcons, Image[] contentImages, Image[] frameImages,
                      int[][] frameOffsets, int[] frameCounts) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.landscape = landscape;
        this.menuItems = menuItems;
        this.itemIcons = itemIcons;
        this.contentImages = contentImages;
        this.frameImages = frameImages;
        this.frameOffsets = frameOffsets;
        this.frameCounts = frameCounts;
        this.framesPerStep = 15;
        this.images = new Image[3];
        // A failed load is swallowed, leaving that entry and the ones after it null.
        try {
            this.images[0] = Image.createImage("/bzkuang0.png");
            this.images[1] = Image.createImage("/bkuang.png");
            this.images[2] = Image.createImage("/bkuang.png");
        } catch (Exception e) {
        }
        // Landscape stacks buttons down the left side; the portrait values below centre a row.
        if (landscape) {
            this.menuLeft = 2;
            this.menuTop = 100;
            this.contentX = 165;
            this.contentY = 53;
            this.panelWidth = 680;
            this.panelHeight = 40;
            this.panelTop = 100;
        } else {
            // Centres the row: (screenWidth − (n × buttonWidth + itemGap × (n − 1))) / 2; four
            // 90-pixel buttons on a 480-pixel screen give (480 − 450) >> 1 = 15.
            this.menuLeft = (this.screenWidth - ((menuItems.length * this.images[1].getWidth()) + (this.itemGap * (menuItems.length - 1)))) >> 1;
            this.menuTop = 90;
            this.contentX = 45;
            this.contentY = 124;
            this.panelWidth = 261;
            this.panelHeight = 148;
            this.panelTop = 416;
        }
    }

    /**
     * Inclusive on every edge, so a box of width 90 at left 10 accepts x from 10 to 100.
     */
    private static boolean isInside(int x, int y, int left, int top, int width, int height) {
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    /**
     * Index in frameImages and frameOffsets of the selected item's first frame; with frameCounts
     * {3, 4, 2} and selectedIndex 2 it returns 7, so that item uses frames 7 and 8.
     */
    private int totalFramesBefore() {
        int sum = 0;
        for (int i = 0; i < this.selectedIndex; i++) {
            sum += this.frameCounts[i];
        }
        return sum;
    }

    public final void stopScroll() {
        this.scrolling = false;
    }

    /**
     * The drag maps to scrollBase + (y − touchOriginY), capped at 0; with base −50 and origin 200,
     * y 230 gives −20 and y 280 gives 0. bounceBack is cleared only when no capping was needed.
     */
    public final void scroll(int y) {
        if (this.scrolling) {
            this.scrollOffset = this.scrollBase - (this.touchOriginY - y);
            if (this.scrollOffset > 0) {
                this.scrollOffset = 0;
            } else {
                this.bounceBack = false;
            }
        }
    }

    /**
     * Checks buttons in order and stops at the first hit; tapping the selected item or empty space
     * changes nothing, so its animation keeps running.
     */
    public final void handlePointer(int x, int y) {
        for (int i = 0; i < this.menuItems.length; i++) {
            if (this.landscape) {
                // Landscape button i has its top at menuTop + (height + itemGap) × i; with
                // 60-pixel buttons and a 30-pixel gap, item 2 spans y 280 to 340.
                if (isInside(x, y, this.menuLeft, this.menuTop + ((this.images[1].getHeight() + this.itemGap) * i), this.images[1].getWidth(), this.images[1].getHeight())) {
                    if (i != this.selectedIndex) {
                        // Later items are indexed into contentImages after the icon items; with
                        // three icons, item 4 uses contentImages[1].
                        if (i >= this.itemIcons.length) {
                            this.selectedImage = this.contentImages[i - this.itemIcons.length];
                            this.selectedX = this.panelHeight;
                        }
                        // Restarting the counters makes the new item's animation begin at its own
                        // first frame rather than carry over the old index.
                        this.frameCounter = 0;
                        this.animFrame = 0;
                        this.selectedIndex = i;
                    }
                    return;
                }
            } else if (isInside(x, y, this.menuLeft + ((this.images[1].getWidth() + this.itemGap) * i), this.menuTop, this.images[1].getWidth(), this.images[1].getHeight())) {
                if (i != this.selectedIndex) {
                    // Same mapping as in landscape: indexes past the icon items pick a content
                    // image and store panelHeight in selectedX.
                    if (i >= this.itemIcons.length) {
                        if (this.landscape) {
                            this.selectedImage = this.contentImages[i - this.itemIcons.length];
                        } else {
                            this.selectedImage = this.contentImages[i - this.itemIcons.length];
                        }
                        this.selectedX = this.panelHeight;
                    }
                    this.frameCounter = 0;
                    this.animFrame = 0;
                    this.selectedIndex = i;
                }
                return;
            }
        }
    }

    /**
     * Painting also advances the animation, so its speed follows the paint rate. Colour -1 is
     * opaque white.
     */
    public final void paint(Graphics g) {
        // Landscape branch; the buttons form a column at menuLeft.
        if (this.landscape) {
            g.drawImage(this.images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setFont(mediumFont);
            g.setColor(-1);
            for (int i = 0; i < this.menuItems.length; i++) {
                // The button frame goes first so the item image at the same spot is drawn over it.
                if (this.selectedIndex == i) {
                    g.drawImage(this.images[2], this.menuLeft, this.menuTop + ((this.images[1].getHeight() + this.itemGap) * i), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.images[1], this.menuLeft, this.menuTop + ((this.images[1].getHeight() + this.itemGap) * i), Graphics.TOP | Graphics.LEFT);
                }
                if (this.selectedIndex == i) {
                    g.drawImage(this.menuItems[i][1], this.menuLeft, this.menuTop + ((this.images[1].getHeight() + this.itemGap) * i), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.menuItems[i][0], this.menuLeft, this.menuTop + ((this.images[1].getHeight() + this.itemGap) * i), Graphics.TOP | Graphics.LEFT);
                }
            }
            // Icon items: icon at (contentX, contentY), then the current animation frame shifted
            // by its own offset.
            if (this.selectedIndex < this.itemIcons.length) {
                g.drawImage(this.itemIcons[this.selectedIndex], this.contentX, this.contentY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.frameImages[this.animFrame + totalFramesBefore()], this.contentX + this.frameOffsets[this.animFrame + totalFramesBefore()][0], this.contentY + this.frameOffsets[this.animFrame + totalFramesBefore()][1], Graphics.TOP | Graphics.LEFT);
                this.frameCounter++;
                // With framesPerStep 15, a three-frame item shows frames 0, 1 and 2 for 15 paints
                // each, then wraps to 0 after 45 paints.
                if (this.frameCounter % this.framesPerStep == 0) {
                    this.animFrame++;
                    if (this.animFrame > this.frameCounts[this.selectedIndex] - 1) {
                        this.animFrame = 0;
                        return;
                    }
                    return;
                }
                return;
            }
            // Items past the icons show selectedImage at a fixed inset of 2 right and 10 down; the
            // clip is then reset to the whole screen.
            g.setFont(smallFont);
            g.drawImage(this.selectedImage, this.contentX + 2, this.contentY + 10, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            return;
        }
        // Portrait branch: same layers in the same order, with button i at x menuLeft + (width +
        // itemGap) × i.
        g.drawImage(this.images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(mediumFont);
        g.setColor(-1);
        for (int i2 = 0; i2 < this.menuItems.length; i2++) {
            if (this.selectedIndex == i2) {
                g.drawImage(this.images[2], this.menuLeft + ((this.images[1].getWidth() + this.itemGap) * i2), this.menuTop, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.images[1], this.menuLeft + ((this.images[1].getWidth() + this.itemGap) * i2), this.menuTop, Graphics.TOP | Graphics.LEFT);
            }
            if (this.selectedIndex == i2) {
                g.drawImage(this.menuItems[i2][1], this.menuLeft + ((this.images[1].getWidth() + this.itemGap) * i2), this.menuTop, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.menuItems[i2][0], this.menuLeft + ((this.images[1].getWidth() + this.itemGap) * i2), this.menuTop, Graphics.TOP | Graphics.LEFT);
            }
        }
        // As in landscape, totalFramesBefore is added so the frame comes from the selected item's
        // own run.
        if (this.selectedIndex < this.itemIcons.length) {
            g.drawImage(this.itemIcons[this.selectedIndex], this.contentX, this.contentY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.frameImages[this.animFrame + totalFramesBefore()], this.contentX + this.frameOffsets[this.animFrame + totalFramesBefore()][0], this.contentY + this.frameOffsets[this.animFrame + totalFramesBefore()][1], Graphics.TOP | Graphics.LEFT);
            this.frameCounter++;
            if (this.frameCounter % this.framesPerStep == 0) {
                this.animFrame++;
                // animFrame wraps once it passes the item's last frame, frameCounts[selectedIndex]
                // − 1.
                if (this.animFrame > this.frameCounts[this.selectedIndex] - 1) {
                    this.animFrame = 0;
                    return;
                }
                return;
            }
            return;
        }
        // Content-image panel for items past the icons, drawn 2 right and 10 down from contentX,
        // contentY.
        g.setFont(smallFont);
        g.drawImage(this.selectedImage, this.contentX + 2, this.contentY + 10, Graphics.TOP | Graphics.LEFT);
        // Leaves the clip covering the whole screen for whatever paints next.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
}
