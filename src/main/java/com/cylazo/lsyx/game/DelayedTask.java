package com.cylazo.lsyx.game;

/**
 * The constructor changes owner state at once on the caller's thread. run dispatches eventCode
 * after a short pause.
 */
final class DelayedTask implements Runnable {
    public Thread thread;
    final GameScreen2 owner;
    int eventCode;

    public DelayedTask(GameScreen2 owner, int eventCode, int targetState, boolean startOpening) {
        this.owner = owner;
        this.eventCode = eventCode;
        owner.assetsLoading = true;
        owner.offsetX = 0;
        owner.offsetY = 0;
        owner.wipeClosing = true;
        owner.pendingState = targetState;
        owner.wipeOpening = startOpening;
        owner.touchY = 0;
        // The state switch and repaint flush come last: a frame of state 21 starts this task and
        // applies pendingState once loading ends, so both must be in place first.
        owner.transition = this;
        GameScreen2.setScreenState(21);
        owner.flushRepaints();
    }

    @Override
    public final void run() {
        // An interrupted sleep is ignored and dispatch still proceeds.
        try {
            Thread.sleep(20L);
        } catch (Exception e) {
        }
        // -1 means no event. assetsLoading then stays true unless touchY is 120.
        if (this.eventCode != -1) {
            this.owner.onEvent(this.eventCode);
            this.owner.assetsLoading = false;
        }
        if (this.owner.touchY == 120) {
            this.owner.assetsLoading = false;
        }
    }
}
