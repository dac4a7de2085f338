/*
 * Drives the launched app through the game screen the way a player does, then checks the state of
 * the shared game in RMSObjects.game and of the sound players. play walks from launch to a chosen
 * mode with keys, and set replaces the board and the random source. Each test then sends keys,
 * taps or drags and lets the loop run with waitFor or waitIdle before it asserts. Private screen
 * and sound-manager fields are read through App.field, and a few checks compare rendered bitmaps.
 * RMSObjects.game and MainCanvas.soundManager are static, so every test launches a fresh app and
 * closes it at its end.
 */
package sk.minotra.jewelexplosion;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.util.Random;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

import sk.minotra.jewelexplosion.fx.SoundManager;
import sk.minotra.jewelexplosion.screen.ScreenGame;
import sk.minotra.jewelexplosion.screen.ScreenGameMode;
import sk.minotra.jewelexplosion.screen.ScreenScoreAdd;
import sk.minotra.jewelexplosion.util.Rectangle;

/** Playing through ScreenGame and the game in RMSObjects.game, as the app joins them. */
@RunWith(MidpTestRunner.class)
public class GamePlayTest
{
    /** ScreenGame's states. */
    static final int PLAY = 0, MENU = 1, RESULT = 2, QUESTION = 3, INFO = 4;

    /** From launch to the game of mode, sound on. */
    static App play(int mode)
    {
        // The flag is static and is set before launch, because the level-done and game-over tests
        // assert the music players' states.
        SoundManager.bSoundsOn = true;
        App app = App.launch();
        // Three presses of key 12 pass the language picker, the logo and the splash, as
        // MenuScreensTest.menu does. The fourth opens the game-mode screen at mode 0, each key 22
        // steps the mode up by one, and the last 12 starts that mode.
        app.keys(12, 12, 12, 12);
        for (int i = 0; i < mode; i++) app.keys(22);
        app.keys(12);
        assertTrue(app.screen() instanceof ScreenGame);
        return app;
    }

    /** Sets the board and a fixed seed, so that the jewels that drop in after a move are the same every run. */
    static Game set(App app, String... rows)
    {
        // The board and the random source are replaced under the canvas lock, the same lock the
        // tests here take before they write game fields.
        synchronized (app.canvas())
        {
            GameRulesTest.set(RMSObjects.game, rows);
            // Seed 5 is the one GameRulesTest.game uses; it is set after the board, so only the
            // refills draw on it.
            RMSObjects.game.rnd = new Random(5);
        }
        return RMSObjects.game;
    }

    /** Lets the game loop run until the screen is in state status (a cascade can take seconds). */
    static void waitFor(App app, int status)
    {
        // At most 500 checks with 20 ms of loop time between them, about ten seconds in all,
        // before the test fails.
        for (int i = 0; i < 500; i++)
        {
            synchronized (app.canvas())
            {
                // The screen stays in PLAY while jewels are still being destroyed or falling, so a
                // wait for PLAY also needs the game idle; any other state counts as soon as the
                // status matches.
                if (status(app) == status && (status != PLAY || RMSObjects.game.state == Game.STATE_IDLE)) return;
            }
            app.run(20);
        }
        fail("no state " + status);
    }

    static void waitIdle(App app)
    {
        waitFor(app, PLAY);
    }

    static int status(App app)
    {
        // status is read by reflection, and its values are the state constants declared above.
        return (Integer) App.field(app.screen(), "status");
    }

    static Player player(int id)
    {
        // Sound ids from Sounds index the sound manager's private player array directly.
        return ((Player[]) App.field(MainCanvas.soundManager, "apPlayers"))[id];
    }

    /** Taps the middle of cell (x, y). */
    static void tapCell(App app, int x, int y)
    {
        int[] p = cell(x, y);
        app.tap(p[0], p[1]);
    }

    static int[] cell(int x, int y)
    {
        Game g = RMSObjects.game;
        // A cell's centre is the board origin plus x or y whole blocks plus half a block, so cell
        // (2, 7) lies at boardX + 2.5 blocks and boardY + 7.5 blocks.
        return new int[]{g.getBoardX() + x * Jewel.BLOCKSIZE + Jewel.BLOCKSIZE / 2, g.getBoardY() + y * Jewel.BLOCKSIZE + Jewel.BLOCKSIZE / 2};
    }

    static void tapItem(App app, int compId)
    {
        // rectItems is indexed by component id, and the tap lands on the rectangle's centre.
        Rectangle r = ((Rectangle[]) App.field(app.screen(), "rectItems"))[compId];
        app.tap(r.getCenterX(), r.getCenterY());
    }

    static String board(Game g)
    {
        StringBuilder s = new StringBuilder();
        // board is indexed [x][y], so the string runs column by column, colour then bonus for each
        // cell; two strings are equal only when every cell matches.
        for (Jewel[] col : g.board) for (Jewel j : col) s.append(j.color).append(j.bonus);
        return s.toString();
    }

    @Test
    public void keysMoveTheCursorToTheEdgeAndPickDropAndSwap()
    {
        App app = play(0);
        Game g = set(app, GameRulesTest.ONE_MOVE);
        // Key 21 and five presses of 20 must leave the cursor on (2, 7), the bottom row, where
        // ONE_MOVE's one movable jewel sits.
        app.keys(21, 20, 20, 20, 20, 20);
        assertArrayEquals(new int[]{2, 7}, new int[]{g.cursorX, g.cursorY});
        // The first 12 picks the cursor's cell, and a second 12 on the same cell drops the pick,
        // which leaves pickX at -1.
        app.keys(12);
        assertArrayEquals(new int[]{2, 7}, new int[]{g.pickX, g.pickY});
        app.keys(12);
        assertEquals(-1, g.pickX);
        // Picks (2, 7) again, moves the cursor with 19 and swaps. ONE_MOVE's line of three is
        // worth 30, and the check allows more because the refill may cascade.
        app.keys(12, 19, 12);
        waitIdle(app);
        assertTrue(g.getScore() >= 30);
        app.close();
    }

    @Test
    public void aTapPicksAndATapOrADragOntoANeighbourSwaps()
    {
        App app = play(0);
        Game g = set(app, GameRulesTest.ONE_MOVE);
        tapCell(app, 2, 7);
        // A second tap on the picked cell keeps it picked, unlike a second key 12.
        tapCell(app, 2, 7);
        assertArrayEquals(new int[]{2, 7}, new int[]{g.pickX, g.pickY});
        // A tap on a cell that is not a neighbour moves the pick there instead of swapping.
        tapCell(app, 5, 2);
        assertArrayEquals(new int[]{5, 2}, new int[]{g.pickX, g.pickY});

        // The drag starts on (2, 7) while (5, 2) is picked, so a drag swaps on its own: press, a
        // 10-pixel move, the neighbour's centre, then release.
        int[] from = cell(2, 7), to = cell(2, 6);
        app.canvas().pointerPressed(from[0], from[1]);
        app.canvas().pointerDragged(from[0], from[1] - 10);
        app.canvas().pointerDragged(to[0], to[1]);
        app.canvas().pointerReleased(to[0], to[1]);
        waitIdle(app);
        int score = g.getScore();
        assertTrue(score >= 30);

        set(app, GameRulesTest.ONE_MOVE);
        // set leaves the score as it was, so the tap-tap swap on the fresh ONE_MOVE board must add
        // at least another 30.
        tapCell(app, 2, 7);
        tapCell(app, 2, 6);
        waitIdle(app);
        assertTrue(g.getScore() >= score + 30);
        app.close();
    }

    @Test
    public void theHintKeyMarksTheJewelOfAMoveUntilTheNextMove()
    {
        App app = play(0);
        Game g = set(app, GameRulesTest.ONE_MOVE);
        // The frame rendered before key -6 is the reference. The hint must change pixels inside
        // (2, 7), the cell findMove gives for ONE_MOVE, and none inside the unrelated cell (5, 2).
        Bitmap before = app.render();
        app.keys(-6);
        assertArrayEquals(new int[]{2, 7}, new int[]{g.hintX, g.hintY});
        Bitmap after = app.render();
        int[] hinted = cell(2, 7), other = cell(5, 2);
        assertTrue(changed(before, after, hinted) > 0);
        assertEquals(0, changed(before, after, other));
        tapCell(app, 2, 7);
        tapCell(app, 2, 6);
        // The hint is checked right after the swapping tap, with no waitIdle, so the move itself
        // clears it.
        assertEquals(-1, g.hintX);
        app.close();
    }

    private static int changed(Bitmap a, Bitmap b, int[] centre)
    {
        // Scans the square from centre - h up to, but not including, centre + h on each axis,
        // which is BLOCKSIZE pixels wide when BLOCKSIZE is even, and counts the pixels that
        // differ.
        int n = 0, h = Jewel.BLOCKSIZE / 2;
        for (int x = centre[0] - h; x < centre[0] + h; x++)
            for (int y = centre[1] - h; y < centre[1] + h; y++)
                if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
        return n;
    }

    @Test
    public void modesTwoAndThreeShowTheMovesAndTheTimeLeft()
    {
        App app = play(2);
        Game g = set(app, GameRulesTest.ONE_MOVE);
        // Mode 2 counts moves: 30 at the start of level 1 and one fewer after a scoring swap.
        assertEquals("30", g.getProgresText());
        tapCell(app, 2, 7);
        tapCell(app, 2, 6);
        waitIdle(app);
        assertEquals("29", g.getProgresText());
        app.close();

        app = play(3);
        synchronized (app.canvas())
        {
            // timeLeft is in milliseconds and is shown as minutes:seconds, so 65000 reads 1:05.
            RMSObjects.game.timeLeft = 65000;
            assertEquals("1:05", RMSObjects.game.getProgresText());
        }
        app.run(1500);
        // After 1.5 s of loop time the exact reading would be 1:03 or 1:04; the range down to 1:00
        // leaves room for how the loop's frames fall.
        assertTrue(RMSObjects.game.getProgresText().matches("1:0[0-4]"));
        app.close();
    }

    @Test
    public void levelDonePlaysTheWinMusicOnceAndTheNextLevelKeepsTheScoreAfterTheInfoDialog() throws Exception
    {
        App app = play(1);
        Game g = RMSObjects.game;
        synchronized (app.canvas())
        {
            // Score 120 is set so the next level can be checked for carrying it, and a full bar
            // ends the level once the board is still.
            g.score = 120;
            g.bar = Game.BAR_MAX;
        }
        waitFor(app, RESULT);
        // The win music starts with a loop count of 1, so it plays once, while the game music is
        // only prefetched.
        Player win = player(Sounds.MUSIC_WIN);
        assertEquals(Player.STARTED, win.getState());
        assertEquals(1, win.getLoopCount());
        assertEquals(Player.PREFETCHED, player(Sounds.MUSIC_GAME).getState());
        // If the result screen set the media time again while it runs, 777 would not survive 200
        // ms of loop time.
        win.setMediaTime(777);
        app.run(200);
        assertEquals(777, win.getMediaTime());

        // Key -6 on the result moves to level 2 with the score kept and shows the info dialog with
        // the game music playing; a second -6 closes the dialog.
        app.keys(-6);
        assertEquals(2, g.getLevel());
        assertEquals(120, g.getScore());
        assertEquals(INFO, status(app));
        assertEquals(Player.STARTED, player(Sounds.MUSIC_GAME).getState());
        app.keys(-6);
        assertEquals(PLAY, status(app));

        synchronized (app.canvas())
        {
            g.bar = Game.BAR_MAX;
        }
        waitFor(app, RESULT);
        app.keys(-6);
        assertEquals(3, g.getLevel());
        assertEquals(INFO, status(app));
        int max = 0;
        // Level 3 boards use five colours, so the highest colour index is 4, as the colour table
        // in GameRulesTest gives.
        for (Jewel[] col : g.board) for (Jewel j : col) max = Math.max(max, j.color);
        assertEquals(4, max);
        app.close();
    }

    @Test
    public void gameOverPlaysTheOverMusicOnceThenRestartsOrOpensTheScoreEntry() throws Exception
    {
        App app = play(2);
        Game g = RMSObjects.game;
        synchronized (app.canvas())
        {
            // In mode 2, having no moves left ends the game with message 22, and the result
            // screen's icount is then not negative.
            g.score = 70;
            g.movesLeft = 0;
        }
        waitFor(app, RESULT);
        assertEquals(22, g.getGameOverMessage());
        assertTrue((Integer) App.field(app.screen(), "icount") >= 0);
        Player over = player(Sounds.MUSIC_OVER);
        assertEquals(Player.STARTED, over.getState());
        assertEquals(1, over.getLoopCount());
        over.setMediaTime(777);
        app.run(200);
        assertEquals(777, over.getMediaTime());

        // Key -6 on game over restarts the game at level 1 with score 0 and the game music back
        // on.
        app.keys(-6);
        assertEquals(PLAY, status(app));
        assertFalse(g.isGameOver());
        assertEquals(1, g.getLevel());
        assertEquals(0, g.getScore());
        assertEquals(Player.STARTED, player(Sounds.MUSIC_GAME).getState());

        sk.minotra.jewelexplosion.powV2.PowV2ScoreItem best = new sk.minotra.jewelexplosion.powV2.PowV2ScoreItem();
        best.powGameId = 2;
        best.userName = "ME";
        best.scoreValue = 500;
        // A local best of 500 is stored for game id 2 before the next game over, which scores 80.
        RMSObjects.localScores.insertScoreItem(best, true);
        synchronized (app.canvas())
        {
            g.score = 80;
            g.movesLeft = 0;
        }
        waitFor(app, RESULT);
        // 80 beats no stored best: the "new best score!" line (message 27, font colour) is not drawn.
        assertEquals(-1, App.field(app.screen(), "icount"));
        Rectangle dialog = (Rectangle) App.field(app.screen(), "rectDialog");
        // The scanned band is one font line high and starts one and a half font lines below the
        // dialog's centre, across the dialog's full width.
        int top = dialog.getCenterY() + Resources.resGFonts[0].getHeight() * 3 / 2;
        Bitmap shot = app.render();
        for (int y = top; y < top + Resources.resGFonts[0].getHeight(); y++)
            for (int x = dialog.x; x < dialog.getRight(); x++)
                assertNotEquals(0xFFD2C61C, shot.getPixel(x, y));
        // Key -7 opens score entry for game type 2, carrying the 80 just scored.
        app.keys(-7);
        assertTrue(app.screen() instanceof ScreenScoreAdd);
        assertEquals(2, App.field(app.screen(), "gameType"));
        assertEquals(80, App.field(app.screen(), "scoreValue"));
        app.close();
    }

    @Test
    public void theInGameMenuSavesAndOffersResumeRestartSoundAndMainMenuByKeysAndTouch()
    {
        App app = play(3);
        Game g = RMSObjects.game;
        // Key -7 opens the in-game menu, which writes record store 4 and stops the clock: timeLeft
        // is unchanged after 200 ms.
        app.keys(-7);
        assertEquals(MENU, status(app));
        assertTrue(RMSObjects.rmsConnects[4].isExist());
        int time = g.timeLeft;
        app.run(200);
        assertEquals(time, g.timeLeft);
        // Key 12 on the first item resumes play.
        app.keys(12);
        assertEquals(PLAY, status(app));

        // Pausing the activity opens the same menu. After resume, tapping item 3 restarts with the
        // score back at 0.
        app.controller.pause();
        assertEquals(MENU, status(app));
        app.controller.resume();
        synchronized (app.canvas())
        {
            g.score = 40;
        }
        tapItem(app, 3);
        assertEquals(PLAY, status(app));
        assertEquals(0, g.getScore());

        // Two steps down and key 12 switch the sound off. The menu stays open, so a second 12 on
        // the same item switches it back on.
        app.keys(-7, 22, 22, 12);
        assertFalse(MainCanvas.soundManager.IsSoundOn());
        app.keys(12);
        assertTrue(MainCanvas.soundManager.IsSoundOn());

        // The board is recorded before item 5 leaves for the game-mode screen, which opens on mode
        // 3. Key 12 there asks a question, and -6 answers it, returning to the same mode and the
        // same board.
        String saved = board(g);
        tapItem(app, 5);
        assertTrue(app.screen() instanceof ScreenGameMode);
        assertEquals(3, App.field(app.screen(), "gameMode"));
        app.keys(12);
        assertEquals(QUESTION, status(app));
        app.keys(-6);
        assertEquals(PLAY, status(app));
        assertEquals(3, g.getMode());
        assertEquals(saved, board(g));
        app.close();
    }
}
