package com.cylazo.lsyx.game;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-step sprite logic on an 8-row by 10-column grid read as levelGrid[row][col]. itemUsed
 * indices are directions: 0 up, 1 down, 2 left, 3 right.
 */
public final class GameScreen extends GameScreen2 {

    GameState bossSprite;

    GameState ally;

    GameState downSprite;

    /**
     * gameOver, bounceRequested and hasBomb are cleared here when they are acted on.
     */
    boolean gameOver;

    boolean bounceRequested;

    boolean hasBomb;

    /**
     * Zeroed here only when a sprite in state 14 or 15 is paused.
     */
    int bombCount;

    GameState ballSpriteA;

    GameState ballSpriteB;

    /**
     * fadeIn, fadeOut, dialogShown and fourthPending pick the target, in that order of precedence:
     * downSprite, ally, ballSpriteB, then ballSpriteA.
     */
    boolean fadeIn;

    boolean fadeOut;

    boolean dialogShown;

    boolean fourthPending;

    boolean animating2;

    /**
     * Each entry is a cell code, row * 10 + col + 1, which is also a key in spriteMap. An entry's
     * index ends up in a sprite's height.
     */
    int[] cellCodes;

    /**
     * bossDefeated is read but never cleared in this class.
     */
    boolean bossDefeated;

    /**
     * Set when a move starts. Cleared on gameOver, bounce or bomb, but left set on bossDefeated.
     */
    boolean moving;

    Image[] frameImages;

    Image coverImage;

    Image[] effectImages;

    boolean ready;

    /**
     * Keyed by the cell codes held in cellCodes. Every code there needs an entry.
     */
    Map spriteMap;

    /**
     * movedPieces and enemyList receive the moving sprite, while captureTargets and
     * affectedSprites receive the sprites found in line. All four are cleared at the start of each
     * flagged direction.
     */
    List movedPieces;

    List captureTargets;

    List enemyList;

    List affectedSprites;

    Image bufferImage;

    Graphics bufferGraphics;

    /**
     * This runs one step of a sprite's logic for its cell at (row, col). lives chooses the rule
     * set: 1 runs the state machine keyed by flags, 6 only nudges position, and any other value
     * does nothing. slot is written into the mover's height, the same way k is for sprites found
     * in line. row must be in 0..7 and col in 0..9, since the edge tests only guard the side being
     * moved toward.
     */
    private void advanceSprite(GameState sprite, int row, int col, int slot) {

        switch (sprite.lives) {
            case 1:
                switch (sprite.flags) {
                    case 0: {
                        for (int dir = 0; dir < itemUsed.length; ++dir) {
                            if (!itemUsed[dir]) {
                                continue;
                            }
                            // The four lists are cleared for each flagged direction. When several
                            // entries of itemUsed are set in one call, only the last direction
                            // handled keeps its sprites in the lists, and its mode, score and
                            // start fields overwrite the earlier ones. row and col do not change
                            // between directions.
                            movedPieces.clear();
                            captureTargets.clear();
                            enemyList.clear();
                            affectedSprites.clear();
                            switch (dir) {
                                case 0: { // 上
                                        if (row == 0) {
                                            sprite.mode = 0;
                                            // In state 0, a refused up or down move passes 7 to
                                            // resetActor, while a refused left or right move only
                                            // sets mode. State 7 is the mirror: a refused left or
                                            // right move passes 0, and up or down passes nothing.
                                            // The numbers given to resetActor match the case
                                            // labels of this switch.
                                            resetActor(sprite, 7);
                                            firstRun = true;
                                            // The direction flag is cleared only when the move is
                                            // refused at the edge or by a blocker. On a move that
                                            // starts, it stays set.
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row - 1][col] == 5 || levelGrid[row - 1][col] == 21 || levelGrid[row - 1][col] == 22 || levelGrid[row - 1][col] == 23 || levelGrid[row - 1][col] == 24) {
                                            sprite.mode = 0;
                                            resetActor(sprite, 7);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 0;
                                        // Vertical moves use score along ticks: -55 for up and +55
                                        // for down. Horizontal moves use -55 for left and +55 for
                                        // right along timer. The next lines record the start:
                                        // phase keeps timer and spawnX keeps ticks from before the
                                        // move, spawnY the column and width the row.
                                        sprite.score = -55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        movedPieces.add(sprite);
                                        enemyList.add(sprite);
                                        moving = true;
                                        // Both branches of the inner switch continue the loop. So
                                        // the scan never stops at an occupied or blocking cell,
                                        // and it gathers every matching sprite between the mover
                                        // and the top edge, not just the nearest one.
                                        for (int step = row - 1; step >= 0; --step) {
                                            switch (levelGrid[step][col]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        // Each cell is coded as row * 10 + col + 1. This
                                                        // gives every cell of the 8 by 10 grid a distinct
                                                        // code from 1 to 80. For example, row 3, col 4 gives
                                                        // 35; row 0, col 9 gives 10; and row 1, col 0 gives
                                                        // 11. A sprite is picked up only when the cell is
                                                        // non-empty and cellCodes holds that cell's code.
                                                        if (cellCodes[k] != (step * 10 + col + 1)) {
                                                            continue;
                                                        }
                                                        // The cell code itself is the key passed to Map.get.
                                                        // So spriteMap must have an entry for every code in
                                                        // cellCodes, or get returns null and the next line
                                                        // throws NullPointerException. If a code appears
                                                        // twice in cellCodes, the same sprite is added to
                                                        // both lists twice, and its height ends as the later
                                                        // index.
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = col;
                                                        other.width = step;
                                                        other.height = k;
                                                        captureTargets.add(other);
                                                        affectedSprites.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        // The flags below are read only after saveBonus has run.
                                        // Only the first one that holds is acted on, in this
                                        // order: gameOver, bossDefeated, bounceRequested, hasBomb;
                                        // if none holds, 8 is passed to resetActor. gameOver,
                                        // bounceRequested and hasBomb are cleared when acted on,
                                        // but bossDefeated is left set.
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            // moving is reset here, but the mover stays in
                                            // movedPieces and enemyList, and the sprites found in
                                            // line stay in the other two lists.
                                            moving = false;
                                            resetActor(sprite, 7);
                                            firstRun = true;
                                            break;
                                        }
                                        // On this path moving stays true, and bossDefeated is not
                                        // cleared.
                                        if (bossDefeated) {
                                            resetActor(sprite, 13);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            moving = false;
                                            // A bounce on an up move flips mode from 0 to 2 and
                                            // moves ticks back by 55 in the same call, so the next
                                            // state starts one step off the recorded spawnX.
                                            sprite.mode = 2;
                                            resetActor(sprite, 15);
                                            sprite.ticks = sprite.ticks - 55;
                                            break;
                                        }
                                        // The bomb goes to the first target whose flag is set,
                                        // checked in the order fadeIn, fadeOut, dialogShown,
                                        // fourthPending. If none is set, hasBomb is still cleared
                                        // and nothing is collected.
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            moving = false;
                                            break;
                                        }
                                        // With no flag raised, an up or down move passes 8 and a
                                        // left or right move passes 1. State 8 leads on to state
                                        // 9, which moves along ticks; state 1 leads on to state 2,
                                        // which moves along timer.
                                        resetActor(sprite, 8);
                                        break;
                                    }
                                case 1: { // 下
                                        // This mirrors the up branch. The bottom edge is row 7,
                                        // mode is 2, score is +55, and the scan runs from the row
                                        // below the mover down to row 7.
                                        if (row == 7) {
                                            sprite.mode = 2;
                                            resetActor(sprite, 7);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row + 1][col] == 5 || levelGrid[row + 1][col] == 21 || levelGrid[row + 1][col] == 22 || levelGrid[row + 1][col] == 23 || levelGrid[row + 1][col] == 24) {
                                            sprite.mode = 2;
                                            resetActor(sprite, 7);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 2;
                                        sprite.score = 55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        movedPieces.add(sprite);
                                        enemyList.add(sprite);
                                        moving = true;
                                        // As with the upward scan, this never stops early and
                                        // gathers every matching sprite below the mover.
                                        for (int step = row + 1; step < 8; ++step) {
                                            switch (levelGrid[step][col]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (step * 10 + col + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = col;
                                                        other.width = step;
                                                        other.height = k;
                                                        captureTargets.add(other);
                                                        affectedSprites.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            moving = false;
                                            resetActor(sprite, 7);
                                            firstRun = true;
                                            break;
                                        }
                                        if (bossDefeated) {
                                            resetActor(sprite, 13);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            moving = false;
                                            sprite.mode = 0;
                                            resetActor(sprite, 15);
                                            // A bounce on a down move flips mode from 2 back to 0
                                            // and moves ticks forward by 55.
                                            sprite.ticks = sprite.ticks + 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            moving = false;
                                            break;
                                        }
                                        resetActor(sprite, 8);
                                        break;
                                    }
                                // The horizontal branches test col 0 and col 9 as edges and move
                                // along timer instead of ticks. In state 0, a refused horizontal
                                // move leaves the state unchanged.
                                case 2: { // 左
                                        if (col == 0) {
                                            sprite.mode = 1;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row][col - 1] == 5 || levelGrid[row][col - 1] == 21 || levelGrid[row][col - 1] == 22 || levelGrid[row][col - 1] == 23 || levelGrid[row][col - 1] == 24) {
                                            sprite.mode = 1;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 1;
                                        sprite.score = -55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        movedPieces.add(sprite);
                                        enemyList.add(sprite);
                                        moving = true;
                                        // For sprites found in a row, spawnY takes step and width
                                        // takes row. This keeps spawnY as the column and width as
                                        // the row, the same as for the mover.
                                        for (int step = col - 1; step >= 0; --step) {
                                            switch (levelGrid[row][step]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (row * 10 + step + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = step;
                                                        other.width = row;
                                                        other.height = k;
                                                        captureTargets.add(other);
                                                        affectedSprites.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        // A gameOver on a horizontal move in state 0 calls no
                                        // resetActor, unlike the vertical branches, which pass 7.
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            moving = false;
                                            firstRun = true;
                                            break;
                                        }
                                        // bossDefeated passes 6 for horizontal moves and 13 for
                                        // vertical ones. Both of those states keep moving every
                                        // call until gameOver.
                                        if (bossDefeated) {
                                            resetActor(sprite, 6);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            sprite.mode = 0;
                                            moving = false;
                                            resetActor(sprite, 14);
                                            // A bounce on a left move flips mode from 1 to 0 and
                                            // moves timer back by 55. A right move does the
                                            // reverse, going from 0 to 1 with +55.
                                            sprite.timer = sprite.timer - 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            moving = false;
                                            break;
                                        }
                                        resetActor(sprite, 1);
                                        break;
                                    }
                                case 3: { // 右
                                        if (col == 9) {
                                            sprite.mode = 0;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row][col + 1] == 5 || levelGrid[row][col + 1] == 21 || levelGrid[row][col + 1] == 22 || levelGrid[row][col + 1] == 23 || levelGrid[row][col + 1] == 24) {
                                            sprite.mode = 0;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 0;
                                        sprite.score = 55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        movedPieces.add(sprite);
                                        enemyList.add(sprite);
                                        moving = true;
                                        for (int step = col + 1; step < 10; ++step) {
                                            switch (levelGrid[row][step]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (row * 10 + step + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = step;
                                                        other.width = row;
                                                        other.height = k;
                                                        captureTargets.add(other);
                                                        affectedSprites.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            moving = false;
                                            firstRun = true;
                                            break;
                                        }
                                        if (bossDefeated) {
                                            resetActor(sprite, 6);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            sprite.mode = 1;
                                            moving = false;
                                            resetActor(sprite, 14);
                                            sprite.timer = sprite.timer + 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            moving = false;
                                            break;
                                        }
                                        // This is the last case of the direction switch. Leaving
                                        // it goes on to the next flagged direction, not out of the
                                        // method.
                                        resetActor(sprite, 1);
                                    }
                            }
                        }
                        break;
                    }
                    case 1: {
                        // State 1 waits for paused, then passes 2.
                        if (sprite.paused) {
                            resetActor(sprite, 2);
                        }
                        break;
                    }
                    case 2: {
                        // Unlike the move-start paths, a bomb here does not end the step. The
                        // position still advances by score, and the checks below still run in the
                        // same call.
                        if (hasBomb) {
                            hasBomb = false;
                            if (fadeIn) {
                                collectMoves(sprite, downSprite);
                            } else if (fadeOut) {
                                collectMoves(sprite, ally);
                            } else if (dialogShown) {
                                collectMoves(sprite, ballSpriteB);
                            } else if (fourthPending) {
                                collectMoves(sprite, ballSpriteA);
                            }
                        }
                        // score was fixed at ±55 when the move started, so each call moves timer
                        // one full step. For example, a timer of 110 with a score of -55 gives 55.
                        sprite.timer = sprite.timer + sprite.score;
                        // In the moving states, bossDefeated is tested before gameOver, which is
                        // the reverse of the move-start order. When both are set, this path takes
                        // bossDefeated and leaves gameOver set.
                        if (bossDefeated) {
                            resetActor(sprite, 6);
                            break;
                        }
                        if (gameOver) {
                            gameOver = false;
                            resetActor(sprite, 3);
                            break;
                        }
                        // A bounce flips mode between 0 and 1 and shifts timer by 55 to match.
                        // With any other mode, the flag is only cleared.
                        if (bounceRequested) {
                            bounceRequested = false;
                            if (sprite.mode == 0) {
                                sprite.mode = 1;
                                resetActor(sprite, 14);
                                sprite.timer = sprite.timer + 55;
                                break;
                            }
                            if (sprite.mode != 1) {
                                break;
                            }
                            sprite.mode = 0;
                            resetActor(sprite, 14);
                            sprite.timer = sprite.timer - 55;
                        }
                        break;
                    }
                    // State 3 waits for paused, then passes 0 and sets firstRun.
                    case 3: {
                        if (sprite.paused) {
                            resetActor(sprite, 0);
                            firstRun = true;
                        }
                        break;
                    }
                    // Once paused, state 4 clears every direction flag, including any that were
                    // left set by moves that started.
                    case 4: {
                        if (sprite.paused) {
                            for (int dir = 0; dir < itemUsed.length; ++dir) {
                                itemUsed[dir] = false;
                            }
                        }
                        break;
                    }
                    // Once paused, prepareMoves gets the first target whose flag is set, in the
                    // same order as the bomb checks. If no flag is set, nothing is prepared.
                    case 5: {
                        if (sprite.paused) {
                            if (fadeIn) {
                                prepareMoves(sprite, downSprite);
                                break;
                            }
                            if (fadeOut) {
                                prepareMoves(sprite, ally);
                                break;
                            }
                            if (dialogShown) {
                                prepareMoves(sprite, ballSpriteB);
                                break;
                            }
                            if (fourthPending) {
                                prepareMoves(sprite, ballSpriteA);
                            }
                        }
                        break;
                    }
                    // State 6 adds score to timer on every call, with no edge or blocker test.
                    // Only gameOver leaves it, passing 0 and setting firstRun.
                    case 6: {
                        sprite.timer = sprite.timer + sprite.score;
                        if (gameOver) {
                            gameOver = false;
                            firstRun = true;
                            resetActor(sprite, 0);
                        }
                        break;
                    }
                    // State 7 repeats the move-start logic of state 0 with the refusal handling
                    // swapped. Up and down refusals only set mode, while left and right refusals
                    // also pass 0; gameOver follows the same swap.
                    case 7: {
                        for (int dir = 0; dir < itemUsed.length; ++dir) {
                            if (!itemUsed[dir]) {
                                continue;
                            }
                            movedPieces.clear();
                            captureTargets.clear();
                            enemyList.clear();
                            affectedSprites.clear();
                            switch (dir) {
                                case 0: { // 上
                                        if (row == 0) {
                                            sprite.mode = 0;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row - 1][col] == 5 || levelGrid[row - 1][col] == 21 || levelGrid[row - 1][col] == 22 || levelGrid[row - 1][col] == 23 || levelGrid[row - 1][col] == 24) {
                                            sprite.mode = 0;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 0;
                                        sprite.score = -55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        movedPieces.add(sprite);
                                        enemyList.add(sprite);
                                        moving = true;
                                        for (int step = row - 1; step >= 0; --step) {
                                            switch (levelGrid[step][col]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (step * 10 + col + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = col;
                                                        other.width = step;
                                                        other.height = k;
                                                        captureTargets.add(other);
                                                        affectedSprites.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            moving = false;
                                            firstRun = true;
                                            break;
                                        }
                                        if (bossDefeated) {
                                            resetActor(sprite, 13);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            moving = false;
                                            sprite.mode = 2;
                                            resetActor(sprite, 15);
                                            sprite.ticks = sprite.ticks - 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            moving = false;
                                            break;
                                        }
                                        resetActor(sprite, 8);
                                        break;
                                    }
                                case 1: { // 下
                                        if (row == 7) {
                                            sprite.mode = 2;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row + 1][col] == 5 || levelGrid[row + 1][col] == 21 || levelGrid[row + 1][col] == 22 || levelGrid[row + 1][col] == 23 || levelGrid[row + 1][col] == 24) {
                                            sprite.mode = 2;
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 2;
                                        sprite.score = 55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        movedPieces.add(sprite);
                                        enemyList.add(sprite);
                                        moving = true;
                                        for (int step = row + 1; step < 8; ++step) {
                                            switch (levelGrid[step][col]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (step * 10 + col + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = col;
                                                        other.width = step;
                                                        other.height = k;
                                                        captureTargets.add(other);
                                                        affectedSprites.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            moving = false;
                                            firstRun = true;
                                            break;
                                        }
                                        if (bossDefeated) {
                                            resetActor(sprite, 13);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            moving = false;
                                            sprite.mode = 0;
                                            resetActor(sprite, 15);
                                            sprite.ticks = sprite.ticks + 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            moving = false;
                                            break;
                                        }
                                        resetActor(sprite, 8);
                                        break;
                                    }
                                case 2: { // 左
                                        if (col == 0) {
                                            sprite.mode = 1;
                                            resetActor(sprite, 0);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row][col - 1] == 5 || levelGrid[row][col - 1] == 21 || levelGrid[row][col - 1] == 22 || levelGrid[row][col - 1] == 23 || levelGrid[row][col - 1] == 24) {
                                            sprite.mode = 1;
                                            resetActor(sprite, 0);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 1;
                                        sprite.score = -55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        movedPieces.add(sprite);
                                        enemyList.add(sprite);
                                        moving = true;
                                        for (int step = col - 1; step >= 0; --step) {
                                            switch (levelGrid[row][step]) {
                                                case 0: {
                                                    continue;
                                                }
                                                default: {
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (row * 10 + step + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = step;
                                                        other.width = row;
                                                        other.height = k;
                                                        captureTargets.add(other);
                                                        affectedSprites.add(other);
                                                    }
                                                    continue;
                                                }
                                            }
                                        }
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            moving = false;
                                            // Here gameOver on a horizontal move passes 0. The
                                            // vertical branches of this state pass nothing.
                                            resetActor(sprite, 0);
                                            firstRun = true;
                                            break;
                                        }
                                        if (bossDefeated) {
                                            resetActor(sprite, 6);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            moving = false;
                                            sprite.mode = 0;
                                            resetActor(sprite, 14);
                                            sprite.timer = sprite.timer - 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            moving = false;
                                            break;
                                        }
                                        resetActor(sprite, 1);
                                        break;
                                    }
                                case 3: { // 右
                                        if (col == 9) {
                                            sprite.mode = 0;
                                            resetActor(sprite, 0);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        // 相邻格为阻挡
                                        if (levelGrid[row][col + 1] == 5 || levelGrid[row][col + 1] == 21 || levelGrid[row][col + 1] == 22 || levelGrid[row][col + 1] == 23 || levelGrid[row][col + 1] == 24) {
                                            sprite.mode = 0;
                                            resetActor(sprite, 0);
                                            firstRun = true;
                                            itemUsed[dir] = false;
                                            break;
                                        }
                                        sprite.mode = 0;
                                        sprite.score = 55;
                                        sprite.phase = sprite.timer;
                                        sprite.spawnX = sprite.ticks;
                                        sprite.spawnY = col;
                                        sprite.width = row;
                                        sprite.height = slot;
                                        movedPieces.add(sprite);
                                        enemyList.add(sprite);
                                        moving = true;
                                        for (int step = col + 1; step < 10; ++step) {
                                            switch (levelGrid[row][step]) {
                                                case 0:
                                                    continue;
                                                default:
                                                    for (int k = 0; k < cellCodes.length; ++k) {
                                                        if (cellCodes[k] != (row * 10 + step + 1)) {
                                                            continue;
                                                        }
                                                        GameState other = (GameState) spriteMap.get(cellCodes[k]);
                                                        other.phase = other.timer;
                                                        other.spawnX = other.ticks;
                                                        other.spawnY = step;
                                                        other.width = row;
                                                        other.height = k;
                                                        captureTargets.add(other);
                                                        affectedSprites.add(other);
                                                    }
                                                    continue;
                                            }
                                        }
                                        saveBonus();
                                        if (gameOver) {
                                            gameOver = false;
                                            moving = false;
                                            resetActor(sprite, 0);
                                            firstRun = true;
                                            break;
                                        }
                                        if (bossDefeated) {
                                            resetActor(sprite, 6);
                                            break;
                                        }
                                        if (bounceRequested) {
                                            bounceRequested = false;
                                            moving = false;
                                            sprite.mode = 1;
                                            resetActor(sprite, 14);
                                            sprite.timer = sprite.timer + 55;
                                            break;
                                        }
                                        if (hasBomb) {
                                            hasBomb = false;
                                            if (fadeIn) {
                                                collectMoves(sprite, downSprite);
                                            } else if (fadeOut) {
                                                collectMoves(sprite, ally);
                                            } else if (dialogShown) {
                                                collectMoves(sprite, ballSpriteB);
                                            } else if (fourthPending) {
                                                collectMoves(sprite, ballSpriteA);
                                            }
                                            firstRun = true;
                                            moving = false;
                                            break;
                                        }
                                        resetActor(sprite, 1);
                                    }
                            }
                        }
                        break;
                    }
                    // State 8 waits for paused, then passes 9.
                    case 8: {
                        if (sprite.paused) {
                            resetActor(sprite, 9);
                        }
                        break;
                    }
                    // State 9 is state 2 on the vertical axis. ticks advances by score,
                    // bossDefeated passes 13, gameOver passes 10, and a bounce flips mode between
                    // 0 and 2 with a 55 shift of ticks.
                    case 9: {
                        if (hasBomb) {
                            hasBomb = false;
                            if (fadeIn) {
                                collectMoves(sprite, downSprite);
                            } else if (fadeOut) {
                                collectMoves(sprite, ally);
                            } else if (dialogShown) {
                                collectMoves(sprite, ballSpriteB);
                            } else if (fourthPending) {
                                collectMoves(sprite, ballSpriteA);
                            }
                        }
                        // Each call moves ticks one full step. For example, a ticks of 165 with a
                        // score of 55 gives 220.
                        sprite.ticks = sprite.ticks + sprite.score;
                        if (bossDefeated) {
                            resetActor(sprite, 13);
                            break;
                        }
                        if (gameOver) {
                            gameOver = false;
                            resetActor(sprite, 10);
                            break;
                        }
                        if (bounceRequested) {
                            bounceRequested = false;
                            if (sprite.mode == 0) {
                                sprite.mode = 2;
                                resetActor(sprite, 15);
                                sprite.ticks -= 55;
                                break;
                            }
                            if (sprite.mode != 2) {
                                break;
                            }
                            sprite.mode = 0;
                            resetActor(sprite, 15);
                            sprite.ticks = sprite.ticks + 55;
                        }
                        break;
                    }
                    // State 10 waits for paused, then passes 7 and sets firstRun.
                    case 10: {
                        if (sprite.paused) {
                            resetActor(sprite, 7);
                            firstRun = true;
                        }
                        break;
                    }
                    // State 12 behaves like state 5. State 11 has no case, so a sprite in it does
                    // nothing on this path.
                    case 12: {
                        if (sprite.paused) {
                            if (fadeIn) {
                                prepareMoves(sprite, downSprite);
                                break;
                            }
                            if (fadeOut) {
                                prepareMoves(sprite, ally);
                                break;
                            }
                            if (dialogShown) {
                                prepareMoves(sprite, ballSpriteB);
                                break;
                            }
                            if (fourthPending) {
                                prepareMoves(sprite, ballSpriteA);
                            }
                        }
                        break;
                    }
                    // State 13 is state 6 along ticks. It moves every call and leaves only on
                    // gameOver, passing 7.
                    case 13: {
                        sprite.ticks = sprite.ticks + sprite.score;
                        if (gameOver) {
                            gameOver = false;
                            firstRun = true;
                            resetActor(sprite, 7);
                        }
                        break;
                    }
                    // Once paused, animating2 is set and bombCount zeroed, whatever bossSprite's
                    // flags hold. Flags 0 copies bossSprite's mode when it is 0 or 1, then passes
                    // 4. Flags 4 sets the opposite of bossSprite's mode, then passes 11. Any other
                    // value changes neither mode nor state. bossSprite must be non-null here.
                    case 14:
                    case 15: {
                        if (sprite.paused) {
                            animating2 = true;
                            bombCount = 0;
                            switch (bossSprite.flags) {
                                case 0: {
                                    // When bossSprite's mode is 2, sprite.mode keeps its old
                                    // value.
                                    if (bossSprite.mode == 0) {
                                        sprite.mode = 0;
                                    } else if (bossSprite.mode == 1) {
                                        sprite.mode = 1;
                                    }
                                    resetActor(sprite, 4);
                                    break;
                                }
                                case 4: {
                                    // bossSprite mode 0 gives 2 and mode 2 gives 0. Mode 1 leaves
                                    // sprite.mode as it was.
                                    if (bossSprite.mode == 0) {
                                        sprite.mode = 2;
                                    } else if (bossSprite.mode == 2) {
                                        sprite.mode = 0;
                                    }
                                    System.out.println("spr.tranType =" + (int) sprite.mode);
                                    resetActor(sprite, 11);
                                }
                            }
                        }
                    }
                }
                break;
            // With lives 6, each flagged direction adds score once. Up and down add to ticks, left
            // and right add to timer. The flags are not cleared here, so two flags on one axis add
            // score twice: with a score of 55 and both 0 and 1 set, ticks rises by 110 per call.
            case 6:
                for (int dir = 0; dir < itemUsed.length; ++dir) {
                    if (itemUsed[dir]) {
                        switch (dir) {
                            case 0:
                            case 1:
                                sprite.ticks = sprite.ticks + sprite.score;
                                continue;
                            case 2:
                            case 3:
                                sprite.timer = sprite.timer + sprite.score;
                                continue;
                        }
                    }
                }
        }
    }

}
