// Stand-in for the MIDlet runtime's javax.microedition.lcdui.Graphics; written from this project's callers.
package javax.microedition.lcdui;

/**
 * Drawing on the screen or on a mutable image. The one implementation is
 * org.meteoroid.plugin.device.util.AndroidDisplayGraphics. Anchors: TOP and LEFT are the
 * defaults (0 means TOP | LEFT), HCENTER centres horizontally on x.
 */
public abstract class Graphics {
    /**
     * Only three of MIDP's anchors are defined here. MIDP also has VCENTER, RIGHT, BOTTOM and
     * BASELINE.
     */
    public static final int HCENTER = 1;
    public static final int LEFT = 4;
    public static final int TOP = 16;

    protected Graphics() {
    }

    /** Sets the colour from 0xRRGGBB; the top byte is ignored. */
    public abstract void setColor(int rgb);

    public abstract void setColor(int red, int green, int blue);

    public abstract void setFont(Font font);

    /** Replaces the clip with the rectangle. */
    public abstract void setClip(int x, int y, int width, int height);

    /** Sets the clip back to the full screen (the whole target). */
    public abstract void setClipOver();

    public abstract void fillRect(int x, int y, int width, int height);

    public abstract void drawString(String str, int x, int y, int anchor);

    public abstract void drawImage(Image img, int x, int y, int anchor);

    /** Draws a region of the image turned by a game.Sprite TRANS_* transform. */
    public abstract void drawRegion(Image src, int xSrc, int ySrc, int width, int height,
            int transform, int x, int y, int anchor);

    /** Draws ARGB pixels; with processAlpha false they are drawn opaque. */
    public abstract void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y,
            int width, int height, boolean processAlpha);
}
