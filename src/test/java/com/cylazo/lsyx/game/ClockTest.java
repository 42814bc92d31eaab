/*
 * Tests the round clock by moving GameScreen.roundStartTime back inside sync instead of waiting
 * minutes of real time. elapsedSeconds, blinkPhase, lives and the dialog and overlay flags are
 * then polled with until. playLevel1 sets lives on the title before entering level 1, so each test
 * starts with a chosen count.
 */
package com.cylazo.lsyx.game;

import static com.cylazo.lsyx.game.PlaySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import mm.purchasesdk.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J8: the 180 s round clock, lives and the out-of-lives dialog. GameScreen.roundStartTime is the round start. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockTest extends AppTestBase {
    private GameScreen playLevel1(int lives) {
        host = new AppHost(false).start();
        toTitle(host);
        GameScreen g = host.game();
        // Set on the title, before the level starts, so the round begins with that many lives.
        sync(() -> g.lives = lives);
        enterLevel(host, 0);
        return g;
    }

    @Test
    public void j8_countsDownFrom3_blinksInTheLast10s_timeUpCostsALifeAndRestarts() {
        GameScreen g = playLevel1(5);
        // elapsedSeconds grows from 0 while the clock on screen counts down from 3:00.
        assertTrue("3:00 at the start", g.elapsedSeconds <= 1);
        assertTrue("counts down", until(host, () -> g.elapsedSeconds >= 2, 4000));
        assertEquals(0, g.blinkPhase);

        // Moving the start back 174 s puts elapsed at about 176 s, inside the last 10 s: 2 s + 174
        // s = 176 s.
        sync(() -> GameScreen.roundStartTime -= 174_000);
        Set<Integer> phases = new HashSet<>();
        // add returns true only for a value not seen before, so this passes once four different
        // blink phases appear within 3 s.
        assertTrue("last seconds blink", until(host, () -> phases.add(g.blinkPhase) && phases.size() == 4, 3000));
        assertTrue(g.elapsedSeconds > 170 && g.elapsedSeconds < 179);
        assertEquals(5, g.lives);

        // At 180 s one life goes, 5 to 4, with no out-of-lives dialog while lives remain.
        assertTrue("time up costs a life", until(host, () -> g.lives == 4, 6000));
        assertFalse(g.timeUpDialogOpen);
        // A fresh round: the reset is over, elapsed is back under 2 s, and play stays in state 3.
        assertTrue("clock restarts", until(host, () -> !g.clockResetting && g.elapsedSeconds < 2, 6000));
        assertEquals(3, GameScreen2.state);
        assertEquals(4, g.lives);
        frame(host);
    }

    @Test
    public void j8_lastLife_buyOpensShop_unpaidChangesNothing_paidContinues() {
        GameScreen g = playLevel1(1);
        // 178.5 s back leaves about 1.5 s before time runs out.
        sync(() -> GameScreen.roundStartTime -= 178_500);
        assertTrue("out-of-lives dialog", until(host, () -> g.timeUpDialogOpen, 4000));
        // The last life is already spent by the time the dialog shows.
        assertEquals(0, g.lives);
        frame(host);

        host.tap(394, 323); // buy
        assertFalse(g.timeUpDialogOpen);
        assertTrue("shop overlay", g.shopOverlayOpen);
        frame(host);
        host.tap(407, 416); // buy lives: the stand-in answers unpaid
        // A full second shows that an unpaid answer leaves lives at 0 and the shop still open.
        host.waitMs(1000);
        assertEquals(0, g.lives);
        assertTrue(g.shopOverlayOpen);
        assertEquals(3, GameScreen2.state);

        // From here on, purchases answer paid.
        b_2.setPaidForTest(true);
        host.tap(407, 416);
        // One paid purchase sets lives to 10.
        assertTrue("10 lives bought", until(host, () -> g.lives == 10, 4000));
        host.tap(673, 139); // close: the level goes on for one life
        assertFalse(g.shopOverlayOpen);
        // Closing spends one of the 10 to go on with the level, leaving 9.
        assertEquals(9, g.lives);
        assertEquals(3, GameScreen2.state);
        assertTrue("clock restarts", until(host, () -> !g.clockResetting && g.elapsedSeconds < 2, 6000));
        swipe(host, 'U');
        // The hero moving up to 29 shows that play really resumed.
        assertEquals(29, hero(host));

        host.tap(769, 200); // the in-play shop, closed again: no life spent, no exit
        host.tap(673, 139);
        host.waitMs(500);
        assertEquals(9, g.lives);
        assertEquals(3, GameScreen2.state);
    }

    @Test
    public void j8_lastLife_closeGoesToLevelSelect_noLivesNoLevel() {
        GameScreen g = playLevel1(1);
        sync(() -> GameScreen.roundStartTime -= 178_500);
        assertTrue(until(host, () -> g.timeUpDialogOpen, 4000));
        host.tap(579, 166); // close
        // State 2 settles, the dialog is gone, and lives stay at 0.
        at(host, 2);
        assertFalse(g.timeUpDialogOpen);
        assertEquals(0, g.lives);

        // With no lives, tapping the first tile shows a dialog instead of entering the level, and
        // the state stays at 2.
        tapTile(host, 0);
        host.waitMs(300);
        assertTrue(host.seen.toString(), host.seen.contains("dialog: 生命道具数量不足请到商城购买"));
        assertEquals(2, GameScreen2.state);
    }
}
