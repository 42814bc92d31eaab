/*
 * Wraps one MediaPlayer built from a resource id and set to loop; the constructor also stores that
 * id in GameScreen2.musicId.
 */
package com.cylazo.lsyx.game;

import android.content.Context;
import android.media.MediaPlayer;

public final class LoopingMusicPlayer {
    public MediaPlayer player = null;

    LoopingMusicPlayer(Context context, int resId) {
        GameScreen2.musicId = resId;
        this.player = MediaPlayer.create(context, resId);
        this.player.setLooping(true);
    }
}
