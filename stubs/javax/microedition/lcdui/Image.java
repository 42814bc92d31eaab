// Stand-in for the MIDlet runtime's javax.microedition.lcdui.Image; written from this project's callers.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.meteoroid.core123.DeviceManager;
import org.meteoroid.plugin.device.util.AndroidImmutableImage;
import org.meteoroid.plugin.device.util.AndroidMutableImage;

/** An image over an Android Bitmap. */
public abstract class Image {
    private final Bitmap bitmap;

    protected Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Loads an immutable image from the app's assets ("/x.png", "//x.png" and "x.png" alike). */
    public static Image createImage(String name) throws IOException {
        InputStream in = DeviceManager.device.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("No such resource: " + name);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode image: " + name);
            }
            return new AndroidImmutableImage(bitmap);
        } finally {
            in.close();
        }
    }

    /** Makes a mutable image, white at first. */
    public static Image createImage(int width, int height) {
        return new AndroidMutableImage(width, height);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public abstract boolean isMutable();

    /** A new Graphics drawing on this image; only mutable images have one. */
    public Graphics getGraphics() {
        throw new IllegalStateException("Image is immutable");
    }
}
