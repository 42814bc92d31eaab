/*
 * Plays levels one to five with real swipes and checks the hero's cell, grid contents, score and
 * stars after each move. Each test calls play to reach the title, open the earlier levels inside
 * sync and enter the level. The PlaySteps helpers swipe, hero, until and at do the moving and the
 * waiting.
 */
package com.cylazo.lsyx.game;

import static com.cylazo.lsyx.game.PlaySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The board rules on the levels made for them (notes/levels.md). Cells are row*10+col; the hero is
 * the board cell holding 1.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardRulesTest extends AppTestBase {
    /** Opens the levels before index (as cleared ones would be) and plays that level. */
    private GameScreen play(int index) {
        host = new AppHost(false).start();
        toTitle(host);
        GameScreen g = host.game();
        // The level fields are changed inside sync, since the game thread also reads them. Every
        // earlier index is opened so the chosen one can be entered: play(3) opens 0, 1 and 2.
        sync(() -> {
            for (int i = 0; i < index; i++) {
                g.unlocked[i] = true;
            }
            g.activated = 1;
        });
        enterLevel(host, index);
        return g;
    }

    @Test
    public void level4_edgeAndBlockRefuseASwipe_blockStopsTheSlide_pickupsScore500() {
        // Index 3 is the fourth level. Cell 10 is row 1, column 0, on the left edge, so a left
        // swipe can't move.
        GameScreen g = play(3);
        assertEquals(10, hero(host));
        swipe(host, 'L');
        assertEquals("edge: refused", 10, hero(host));
        swipe(host, 'R');
        // 19 is row 1, column 9: the slide runs to the right edge, and the one pickup on the way
        // adds 500.
        assertEquals("slides to the edge through a pickup", 19, hero(host));
        assertEquals(500, g.score);
        assertEquals(1, g.pickupCount);
        swipe(host, 'D');
        // Down from 19 to 49 (row 4): the block in levelGrid[5][9] stays below and stops the
        // slide, and a second pickup brings the score to 1000.
        assertEquals("stops on the block below", 49, hero(host));
        assertEquals(5, g.levelGrid[5][9]);
        assertEquals(1000, g.score);
        swipe(host, 'D');
        assertEquals("straight into the block: refused", 49, hero(host));
        // A refused swipe leaves input open for the next one.
        assertTrue(g.swipeAllowed);
        swipe(host, 'L');
        // The clear panel opens after an animation, so this polls for up to 8 s. Three pickups
        // give 1500 and all three stars.
        assertTrue("goal", until(host, () -> g.levelClearPanelOpen && g.resultButtonsShown, 8000));
        assertEquals(1500, g.score);
        assertEquals(3, g.levelStars[3]);
    }

    @Test
    public void level2_lockStopsTheHero_keyOpensIt() {
        GameScreen g = play(1);
        // Row 0, column 4 holds the lock, value 24.
        assertEquals(24, g.levelGrid[0][4]);
        swipe(host, 'U');
        assertEquals(9, hero(host));
        swipe(host, 'L');
        // Left from 9 stops at 5: the lock at 4 keeps the hero one cell short, and no clear
        // follows.
        assertEquals("the locked goal stops the slide", 5, hero(host));
        assertFalse(g.levelClearPanelOpen);

        host.tap(710, 200); // restart the level
        // Waits for state 3 to settle again after the restart button.
        at(host, 3);
        assertEquals(49, hero(host));
        swipe(host, 'L');
        // The slide from 49 to 42 clears cell 43, where the key lay, and two pickups make 1000.
        assertEquals("pickups and key collected, stopped by the block", 42, hero(host));
        assertEquals(0, g.levelGrid[4][3]);
        assertEquals(1000, g.score);
        int lock = g.levelGrid[0][4];
        // Any value from 6 to 9 passes, so the test doesn't fix which goal the lock turns into.
        assertTrue("the key turned the lock into a goal: " + lock, lock >= 6 && lock <= 9);
        swipe(host, 'U');
        // Up column 2 from 42 to 2, then right reaches the opened goal at cell 4.
        assertEquals(2, hero(host));
        swipe(host, 'R');
        assertTrue("the opened goal takes the hero", until(host, () -> g.levelClearPanelOpen && g.resultButtonsShown, 8000));
        assertEquals(3, g.levelStars[1]);
    }

    @Test
    public void level3_pushedBoxSlidesAndTheHeroRestsBehindIt() {
        GameScreen g = play(2);
        // The box, value 17, starts at row 4, column 8.
        assertEquals(17, g.levelGrid[4][8]);
        swipe(host, 'U');
        assertEquals(65, hero(host));
        swipe(host, 'R');
        assertEquals(68, hero(host));
        swipe(host, 'U');
        // Pushed up from 68, the box slides from row 4 to row 0 in column 8, and the hero stops at
        // 18, just below it.
        assertEquals("the box slid to the edge", 17, g.levelGrid[0][8]);
        assertEquals(0, g.levelGrid[4][8]);
        assertEquals("the hero rests behind it", 18, hero(host));
        swipe(host, 'L');
        assertTrue(until(host, () -> g.levelClearPanelOpen && g.resultButtonsShown, 8000));
        assertEquals(3, g.levelStars[2]);
    }

    @Test
    public void level5_portalCarriesTheHeroToItsPartnerAndOn() {
        GameScreen g = play(4);
        swipe(host, 'L');
        assertEquals(3, hero(host));
        assertEquals(500, g.score);
        swipe(host, 'D'); // into portal 1 at 43, out of 47, on down column 7 to the goal
        assertTrue(until(host, () -> g.levelClearPanelOpen && g.resultButtonsShown, 8000));
        assertEquals("both pickups below the partner collected", 1500, g.score);
        assertEquals(3, g.levelStars[4]);
        // Cells 57 and 67 are empty, showing the hero passed down column 7 below the partner
        // portal.
        assertEquals(0, g.levelGrid[5][7]);
        assertEquals(0, g.levelGrid[6][7]);
    }
}
