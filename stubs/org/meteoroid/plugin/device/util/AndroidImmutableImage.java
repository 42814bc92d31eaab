// Stand-in for the MIDlet runtime's org.meteoroid.plugin.device.util.AndroidImmutableImage; written from this project's callers.
package org.meteoroid.plugin.device.util;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Image;

/** An image loaded from the app's assets. */
public class AndroidImmutableImage extends Image {

    public AndroidImmutableImage(Bitmap bitmap) {
        super(bitmap);
    }

    @Override
    public boolean isMutable() {
        return false;
    }
}
