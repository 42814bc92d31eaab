// Stand-in for the MIDlet runtime's org.meteoroid.plugin.device.util.AndroidMutableImage; written from this project's callers.
package org.meteoroid.plugin.device.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An offscreen image to draw on, white at first. */
public class AndroidMutableImage extends Image {

    public AndroidMutableImage(int width, int height) {
        super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        getBitmap().eraseColor(Color.WHITE);
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public Graphics getGraphics() {
        return new AndroidDisplayGraphics(getBitmap());
    }
}
