// Stand-in for the MIDlet runtime's org.meteoroid.plugin.device.util.AndroidDisplayGraphics; written from this project's callers.
package org.meteoroid.plugin.device.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The Graphics for the screen and for mutable images: draws on a Bitmap through an
 * android.graphics.Canvas, which callers may also use directly. Starts black, default font,
 * clip over the whole bitmap.
 */
public class AndroidDisplayGraphics extends Graphics {
    public final Canvas canvas;

    private final int width;
    private final int height;
    private final int baseSave;
    private final Paint fillPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint();
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private final Matrix matrix = new Matrix();

    public AndroidDisplayGraphics(Bitmap target) {
        canvas = new Canvas(target);
        // Images are drawn pixel for pixel, whatever density the bitmaps carry.
        canvas.setDensity(Bitmap.DENSITY_NONE);
        width = target.getWidth();
        height = target.getHeight();
        fillPaint.setStyle(Paint.Style.FILL);
        baseSave = canvas.save();
        setColor(0);
        setFont(Font.getFont(0, 0, 0));
    }

    @Override
    public void setColor(int rgb) {
        int argb = 0xFF000000 | rgb;
        fillPaint.setColor(argb);
        textPaint.setColor(argb);
    }

    @Override
    public void setColor(int red, int green, int blue) {
        if (((red | green | blue) & ~0xFF) != 0) {
            throw new IllegalArgumentException("Colour component out of range");
        }
        setColor((red << 16) | (green << 8) | blue);
    }

    @Override
    public void setFont(Font font) {
        font.applyTo(textPaint);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        canvas.restoreToCount(baseSave);
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }

    @Override
    public void setClipOver() {
        setClip(0, 0, width, height);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        if (width > 0 && height > 0) {
            canvas.drawRect(x, y, x + width, y + height, fillPaint);
        }
    }

    @Override
    public void drawString(String str, int x, int y, int anchor) {
        float left = alignX(x, textPaint.measureText(str), anchor);
        // y is the top of the text; Android draws from the baseline.
        canvas.drawText(str, left, y - textPaint.getFontMetrics().ascent, textPaint);
    }

    @Override
    public void drawImage(Image img, int x, int y, int anchor) {
        Bitmap bitmap = img.getBitmap();
        canvas.drawBitmap(bitmap, alignX(x, bitmap.getWidth(), anchor), y, imagePaint);
    }

    @Override
    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform,
            int x, int y, int anchor) {
        Bitmap bitmap = src.getBitmap();
        if (xSrc < 0 || ySrc < 0 || width < 0 || height < 0
                || xSrc + width > bitmap.getWidth() || ySrc + height > bitmap.getHeight()) {
            throw new IllegalArgumentException("Region outside the image");
        }
        float[] m = transformMatrix(transform, width, height);
        // Transforms 4 to 7 turn the region a quarter, so its width on screen is its height.
        int shownWidth = transform >= Sprite.TRANS_MIRROR_ROT270 ? height : width;
        float left = alignX(x, shownWidth, anchor);
        matrix.setValues(new float[] {m[0], m[1], m[2] + left, m[3], m[4], m[5] + y, 0, 0, 1});
        srcRect.set(xSrc, ySrc, xSrc + width, ySrc + height);
        dstRect.set(0, 0, width, height);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, srcRect, dstRect, imagePaint);
        canvas.restore();
    }

    @Override
    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
            int height, boolean processAlpha) {
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] pixels = rgbData;
        if (!processAlpha) {
            pixels = new int[width * height];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    pixels[row * width + col] = 0xFF000000 | rgbData[offset + row * scanlength + col];
                }
            }
            offset = 0;
            scanlength = width;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, offset, scanlength, width, height,
                Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(bitmap, x, y, imagePaint);
        bitmap.recycle();
    }

    /**
     * Only HCENTER moves the point here, so RIGHT draws as LEFT, every vertical anchor (BASELINE,
     * BOTTOM, VCENTER) draws as TOP, and invalid anchors pass unchecked; MIDP Graphics instead
     * honours each anchor and throws IllegalArgumentException for an invalid one.
     */
    private static float alignX(int x, float width, int anchor) {
        return (anchor & HCENTER) != 0 ? x - width / 2 : x;
    }

    /**
     * The affine map {a, b, c, d, e, f} (x' = a*u + b*v + c, y' = d*u + e*v + f) that takes a
     * point (u, v) of a width x height region to its place in the transformed region, whose
     * top-left corner is at (0, 0).
     */
    private static float[] transformMatrix(int transform, int w, int h) {
        switch (transform) {
            case Sprite.TRANS_NONE:
                return new float[] {1, 0, 0, 0, 1, 0};
            case Sprite.TRANS_MIRROR_ROT180:
                return new float[] {1, 0, 0, 0, -1, h};
            case Sprite.TRANS_MIRROR:
                return new float[] {-1, 0, w, 0, 1, 0};
            case Sprite.TRANS_ROT180:
                return new float[] {-1, 0, w, 0, -1, h};
            case Sprite.TRANS_MIRROR_ROT270:
                return new float[] {0, 1, 0, 1, 0, 0};
            case Sprite.TRANS_ROT90:
                return new float[] {0, -1, h, 1, 0, 0};
            case Sprite.TRANS_ROT270:
                return new float[] {0, 1, 0, -1, 0, w};
            case Sprite.TRANS_MIRROR_ROT90:
                return new float[] {0, -1, h, -1, 0, w};
            default:
                throw new IllegalArgumentException("Bad transform " + transform);
        }
    }
}
