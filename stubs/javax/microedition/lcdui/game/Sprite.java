// Stand-in for the MIDlet runtime's javax.microedition.lcdui.game.Sprite; written from this project's callers.
package javax.microedition.lcdui.game;

/** Only the transform constants, which Graphics.drawRegion takes. */
public class Sprite {
    public static final int TRANS_NONE = 0;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_MIRROR_ROT270 = 4;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_MIRROR_ROT90 = 7;

    /**
     * No instance can be made here, unlike MIDP's Sprite, which has public constructors.
     */
    private Sprite() {
    }
}
