// Stand-in for the MIDlet runtime's javax.microedition.lcdui.Font; written from this project's callers.
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text font. Arguments are MIDP's: face 32 monospace, others proportional; style bits 1 bold,
 * 2 italic; size 8 small, 16 large, others medium.
 */
public final class Font {
    private static final float SMALL_PX = 18f;
    private static final float MEDIUM_PX = 22f;
    private static final float LARGE_PX = 28f;

    private final Typeface typeface;
    private final float textSize;

    private Font(Typeface typeface, float textSize) {
        this.typeface = typeface;
        this.textSize = textSize;
    }

    public static Font getFont(int face, int style, int size) {
        Typeface family = face == 32 ? Typeface.MONOSPACE : Typeface.DEFAULT;
        // Face, style and size values that MIDP does not define fall back to defaults here, where
        // MIDP throws IllegalArgumentException. The underline bit 4 is also dropped.
        float px = size == 8 ? SMALL_PX : size == 16 ? LARGE_PX : MEDIUM_PX;
        // Android's Typeface.BOLD (1) and ITALIC (2) have MIDP's style values.
        return new Font(Typeface.create(family, style & 3), px);
    }

    /** The line height in pixels. */
    public int getHeight() {
        Paint paint = new Paint();
        applyTo(paint);
        return paint.getFontMetricsInt(null);
    }

    /** Runtime hook: sets the paint's typeface and text size to this font's. */
    public void applyTo(Paint paint) {
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
    }
}
