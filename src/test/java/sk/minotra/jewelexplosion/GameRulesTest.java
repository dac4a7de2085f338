/*
 * Checks the rules of Game and Jewel directly, with no app running. game builds a Game with a
 * fixed random seed and restarts it at a mode and level, and set then overwrites the 8 by 8 board
 * from rows of digits. The tests call rule methods such as clearLines, destroyMarked and findMove,
 * or step update in 40 ms frames through runUntil and settle, following a swap through destroy and
 * fall back to idle. The sound flag is switched off before each test and put back after it.
 * GamePlayTest reuses the boards and set from here.
 */
package sk.minotra.jewelexplosion;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import sk.minotra.jewelexplosion.fx.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules of Game and Jewel, on boards set cell by cell. */
@RunWith(MidpTestRunner.class)
public class GameRulesTest
{
    /** No line and no move: rows 0123.. and 2301.., each twice. */
    static final String[] NO_MOVE = {"01230123", "01230123", "23012301", "23012301",
            "01230123", "01230123", "23012301", "23012301"};
    /** NO_MOVE with one move: (2,7) up to (2,6) makes a column of 2 at (2,4..6). */
    static final String[] ONE_MOVE = {"01230123", "01230123", "23012301", "23012301",
            "01230123", "01230123", "23012301", "23212301"};

    /**
     * Holds the sound flag as it was before the test, so restore can put it back.
     */
    private boolean sound;

    /** No app runs here, so effects would only print that they find no activity. */
    @Before
    public void quiet()
    {
        sound = SoundManager.bSoundsOn;
        SoundManager.bSoundsOn = false;
    }

    @After
    public void restore()
    {
        SoundManager.bSoundsOn = sound;
    }

    static Game game(int mode, int level, String... rows)
    {
        Game g = new Game();
        // The seed is set before restartGame, so the generated board and its refills repeat on
        // every run; rows, when given, replace the board.
        g.rnd = new Random(5);
        g.restartGame(mode, level, 0);
        if (rows.length > 0) set(g, rows);
        return g;
    }

    static void set(Game g, String... rows)
    {
        // Row strings are indexed [y][x] while board is [x][y], so set transposes. Each digit is a
        // colour, and every jewel gets no bonus; in ONE_MOVE, character 2 of row 7 is 2, which
        // goes to board[2][7].
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
                g.board[x][y] = new Jewel(rows[y].charAt(x) - '0', Jewel.BONUS_NONE);
    }

    static void runUntil(Game g, int state)
    {
        // Stops as soon as the state is reached; 300 frames of 40 ms allow up to 12 s of game time
        // before the assertion fails.
        for (int i = 0; i < 300 && g.state != state; i++) g.update(40);
        assertEquals(state, g.state);
    }

    static void settle(Game g)
    {
        int i = 0;
        // The do-while runs at least one frame even on an idle board, so per-frame checks such as
        // level done still run; it stops after at most 1000 frames.
        do g.update(40); while (g.state != Game.STATE_IDLE && ++i < 1000);
        assertEquals(Game.STATE_IDLE, g.state);
    }

    static boolean anyLine(Game g)
    {
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                if (g.lineAt(x, y)) return true;
        return false;
    }

    static int empty(Game g)
    {
        int n = 0;
        // Cells destroyed and not yet refilled are null, so this counts them.
        for (Jewel[] col : g.board) for (Jewel j : col) if (j == null) n++;
        return n;
    }

    @Test
    public void newBoardsUseTheLevelsColoursWithNoLineAndAMove()
    {
        // Number of colours for levels 1 to 9; for five seeds each, the highest colour index seen
        // must be one less than the level's count.
        int[] colours = {4, 4, 5, 5, 6, 6, 7, 7, 7};
        for (int level = 1; level <= 9; level++)
            for (int seed = 0; seed < 5; seed++)
            {
                Game g = new Game();
                g.rnd = new Random(seed);
                g.restartGame(0, level, 0);
                int max = 0;
                for (Jewel[] col : g.board) for (Jewel j : col) max = Math.max(max, j.color);
                assertEquals("level " + level, colours[level - 1] - 1, max);
                assertFalse(anyLine(g));
                assertNotNull(g.findMove());
            }
    }

    @Test
    public void aLineIsDestroyedAndCountsAMoveTheJewelsFallAndNewOnesDropIn_noLineSwapsBack()
    {
        Game g = game(Game.MODE_MOVES, 1, ONE_MOVE);
        Jewel j00 = g.board[0][0];
        // Swapping (0, 0) and (1, 0) makes no line, so the pair swaps back: the same jewel object
        // returns to (0, 0), and neither the score nor the moves change.
        g.startSwap(0, 0, 1, 0);
        settle(g);
        assertSame(j00, g.board[0][0]);
        assertEquals(0, g.score);
        assertEquals(30, g.movesLeft);

        // After the line at (2, 4..6) goes, the jewel from (2, 3) falls three cells to (2, 6). The
        // jewel from (2, 6), which the swap moved to (2, 7), stays there.
        Jewel above = g.board[2][3], down = g.board[2][6];
        g.startSwap(2, 7, 2, 6);
        runUntil(g, Game.STATE_DESTROY);
        // A line of three scores 30 and uses one of mode MOVES' 30 moves.
        assertEquals(30, g.score);
        assertEquals(29, g.movesLeft);
        for (int y = 4; y <= 6; y++)
        {
            assertNull(g.board[2][y]);
            assertEquals(Game.FX_DESTROY, g.effects[2][y]);
        }
        runUntil(g, Game.STATE_FALL);
        assertSame(above, g.board[2][6]);
        assertSame(down, g.board[2][7]);
        // A negative dy marks a jewel still above its cell. Both the new jewel at the top and the
        // fallen one are mid-fall here, and settle brings dy back to 0.
        assertTrue(g.board[2][0].dy < 0 && g.board[2][6].dy < 0);
        settle(g);
        assertEquals(0, empty(g));
        assertFalse(anyLine(g));
        assertEquals(0, g.board[2][0].dy);
    }

    @Test
    public void fourFiveAndARowWithAColumnLeaveABombASpectrumAndACross()
    {
        // Four 0s lie at (0..3, 0). With (1, 0) passed first, the bomb stays on that cell in
        // colour 0, and the other three cells are emptied.
        Game g = game(0, 1, "00003123", "01230123", "23012301", "23012301", "01230123", "01230123", "23012301", "23012301");
        assertTrue(g.clearLines(1, 0, -1, -1));
        assertEquals(Jewel.BONUS_BOMB, g.board[1][0].bonus);
        assertEquals(0, g.board[1][0].color);
        assertEquals(3, empty(g));

        // Five 0s lie at (0..4, 0), and no cell is passed. The spectrum lands on the middle cell,
        // (2, 0), and four cells are emptied.
        g = game(0, 1, "00000123", "01230123", "23012301", "23012301", "01230123", "01230123", "23012301", "23012301");
        assertTrue(g.clearLines(-1, -1, -1, -1));
        assertEquals(Jewel.BONUS_SPECTRUM, g.board[2][0].bonus);
        assertEquals(4, empty(g));

        // The row (0..2, 0) and the column (0, 0..2) share (0, 0), so the cross is left there and
        // the other four cells are emptied.
        g = game(0, 1, "00012301", "01230123", "03012301", "23012301", "01230123", "01230123", "23012301", "23012301");
        assertTrue(g.clearLines(-1, -1, -1, -1));
        assertEquals(Jewel.BONUS_CROSS, g.board[0][0].bonus);
        assertEquals(4, empty(g));

        // rows and columns that cross more than once (a cascade can bring this) give one cross a pair
        g = game(0, 1, "01230123", "00030123", "00012301", "20012301", "01230123", "01230123", "23012301", "23012301");
        // Columns 0, 1 and 2 and rows 1 and 2 each hold three 0s, nine 0 cells in all. Two crosses
        // stay, so seven cells are emptied.
        assertTrue(g.clearLines(-1, -1, -1, -1));
        int crosses = 0;
        for (Jewel[] col : g.board) for (Jewel j : col) if (j != null && j.bonus == Jewel.BONUS_CROSS) crosses++;
        assertEquals(2, crosses);
        assertEquals(9 - crosses, empty(g));
    }

    @Test
    public void aBombTakesIts3x3ACrossItsRowAndColumnASwappedSpectrumItsPartnersColour()
    {
        Game g = game(0, 1, NO_MOVE);
        // A bomb marked for destruction takes its 3 by 3 block, 9 cells, and its neighbours are
        // marked FX_EXPLODE.
        g.board[3][3] = new Jewel(1, Jewel.BONUS_BOMB);
        g.effects[3][3] = Game.FX_DESTROY;
        assertEquals(9, g.destroyMarked());
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
            {
                boolean hit = Math.abs(x - 3) <= 1 && Math.abs(y - 3) <= 1;
                assertEquals(hit, g.board[x][y] == null);
                if (hit && (x != 3 || y != 3)) assertEquals(Game.FX_EXPLODE, g.effects[x][y]);
            }

        g = game(0, 1, NO_MOVE);
        // A cross takes its row and its column, 8 + 8 - 1 = 15 cells, and the column cells are
        // marked FX_CROSS.
        g.board[3][3] = new Jewel(1, Jewel.BONUS_CROSS);
        g.effects[3][3] = Game.FX_DESTROY;
        assertEquals(15, g.destroyMarked());
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
            {
                assertEquals(x == 3 || y == 3, g.board[x][y] == null);
                if (x == 3 && y != 3) assertEquals(Game.FX_CROSS, g.effects[x][y]);
            }

        // a bomb caught in the cross goes off too
        g = game(0, 1, NO_MOVE);
        g.board[3][3] = new Jewel(1, Jewel.BONUS_CROSS);
        g.board[6][3] = new Jewel(1, Jewel.BONUS_BOMB);
        g.effects[3][3] = Game.FX_DESTROY;
        // The bomb at (6, 3) lies in the cross's row. Its block spans x 5..7 and y 2..4, and 3 of
        // those 9 cells are already in the row, which adds 6.
        assertEquals(15 + 6, g.destroyMarked());

        g = game(0, 1, NO_MOVE);
        g.board[3][3] = new Jewel(0, Jewel.BONUS_SPECTRUM);
        int colour = g.board[4][3].color;
        // NO_MOVE holds each of its four colours 16 times. Swapping the spectrum with (4, 3)
        // removes all 16 of that colour plus the spectrum itself: 17 cells and 170 points.
        g.startSwap(3, 3, 4, 3);
        runUntil(g, Game.STATE_DESTROY);
        assertEquals(17, empty(g));
        assertEquals(170, g.score);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
            {
                Jewel j = g.board[x][y];
                // Every emptied cell carries FX_SPECTRUM, and every jewel left has another colour.
                assertTrue(j == null ? g.effects[x][y] == Game.FX_SPECTRUM : j.color != colour);
            }
    }

    @Test
    public void eachCascadeStepMultipliesThePoints()
    {
        // the row of 1s at (0..2,7) goes; columns 0..2 drop and row 4 then holds 0s at (1..3,4)
        Game g = game(0, 1, "01230123", "01230123", "23012301", "20012301", "01201123", "01230123", "23112301", "11032301");
        assertFalse(anyLine(g));
        g.rnd = new Random()
        {
            int i;

            public int nextInt(int n)
            {
                return new int[]{1, 2, 0}[i++ % 3]; // new jewels (0..2,0) that make no line
            }
        };
        // The swap puts a 1 at (2, 7), completing the line at (0..2, 7) for 30 points; after the
        // fall, the 0s now at (1..3, 4) form the second line.
        g.startSwap(2, 6, 2, 7);
        runUntil(g, Game.STATE_DESTROY);
        assertEquals(30, g.score);
        runUntil(g, Game.STATE_FALL);
        runUntil(g, Game.STATE_DESTROY);
        // The second destroy runs with cascade 2, so its line of three is worth 2 × 30, for 90 in
        // all.
        assertEquals(2, g.cascade);
        assertEquals(3, empty(g));
        assertNull(g.board[1][4]);
        assertNull(g.board[3][4]);
        assertEquals(30 + 2 * 30, g.score);
    }

    @Test
    public void withNoMoveLeftTheGameIsOverAndASpectrumIsAlwaysAMove()
    {
        Game g = game(0, 1, NO_MOVE);
        assertNull(g.findMove());
        // One frame on a board with no move ends the game with message 19.
        g.update(40);
        assertTrue(g.isGameOver());
        assertEquals(19, g.getGameOverMessage());

        g = game(0, 1, ONE_MOVE);
        // findMove returns the cell to move, (2, 7) on ONE_MOVE, the same cell the hint key marks
        // in GamePlayTest.
        assertArrayEquals(new int[]{2, 7}, g.findMove());
        g = game(0, 1, NO_MOVE);
        // A spectrum counts as a move even where no swap makes a line, and findMove returns its
        // cell.
        g.board[5][5] = new Jewel(0, Jewel.BONUS_SPECTRUM);
        assertArrayEquals(new int[]{5, 5}, g.findMove());
    }

    @Test
    public void eachModeEndsTheLevelOnceTheBoardIsStill()
    {
        Game g = game(Game.MODE_CLASSIC, 1, ONE_MOVE);
        // Classic level 1 needs 500 points, so 499 is not enough.
        g.score = 499;
        g.update(40);
        assertFalse(g.isLevelDone());
        g.score = 500;
        // With 500 reached but a jewel still falling, the level is not done until settle brings
        // the board to idle.
        g.board[0][0].dy = -(30 << 8);
        g.state = Game.STATE_FALL;
        g.update(40);
        assertFalse(g.isLevelDone());
        settle(g);
        assertTrue(g.isLevelDone());
        g = game(Game.MODE_CLASSIC, 2, ONE_MOVE);
        // Level 2 needs more than 999 points.
        g.score = 999;
        g.update(40);
        assertFalse(g.isLevelDone());

        for (int mode : new int[]{Game.MODE_ACTION, Game.MODE_EXPERT})
        {
            g = game(mode, 1, ONE_MOVE);
            // update(0) lets no time pass, so the bar stays at BAR_MAX - 1 and the level is not
            // done. At BAR_MAX it is done, and the progress rate reads 256 when full.
            g.bar = Game.BAR_MAX - 1;
            g.update(0);
            assertFalse(g.isLevelDone());
            g.bar = Game.BAR_MAX;
            g.update(40);
            assertTrue(g.isLevelDone());
            assertEquals(256, g.getProgresRate());
        }
        for (int mode : new int[]{Game.MODE_MOVES, Game.MODE_TIME})
        {
            g = game(mode, 1, ONE_MOVE);
            // In MOVES and TIME, running out with 600 points ends the level rather than the game.
            g.movesLeft = 0;
            g.timeLeft = 0;
            g.score = 600;
            g.update(40);
            assertTrue(g.isLevelDone());
        }
    }

    @Test
    public void eachModeEndsTheGameAndGetsHarderEachLevel()
    {
        Game g = game(Game.MODE_ACTION, 1, ONE_MOVE);
        Game e = game(Game.MODE_EXPERT, 1, ONE_MOVE);
        // Both bars start at BAR_MAX / 2. Over the same 1000 ms, expert drains twice what action
        // drains, give or take 2.
        g.update(1000);
        e.update(1000);
        int drained = Game.BAR_MAX / 2 - g.bar;
        assertTrue(drained > 0);
        assertEquals(2 * drained, Game.BAR_MAX / 2 - e.bar, 2);
        // A bar of 100 ends the game on the next frame with message 21.
        g.bar = 100;
        g.update(40);
        assertTrue(g.isGameOver());
        assertEquals(21, g.getGameOverMessage());

        g = game(Game.MODE_MOVES, 1, ONE_MOVE);
        assertEquals("30", g.getProgresText());
        g.movesLeft = 0;
        g.update(40);
        assertEquals(22, g.getGameOverMessage());

        g = game(Game.MODE_TIME, 1, ONE_MOVE);
        // The clock starts at 2:00, that is 120000 ms. 61 s later it shows 0:59, and 59 s more run
        // it out with message 21, the same message as an empty bar.
        assertEquals("2:00", g.getProgresText());
        g.update(61000);
        assertEquals("0:59", g.getProgresText());
        g.update(59000);
        assertEquals(21, g.getGameOverMessage());

        // Level 2 is harder in each mode: a shorter drain time, fewer than 30 moves, and less than
        // 120000 ms.
        Game next = game(Game.MODE_ACTION, 2);
        assertTrue(next.getDrainTime() < game(Game.MODE_ACTION, 1).getDrainTime());
        assertTrue(game(Game.MODE_MOVES, 2).movesLeft < 30);
        assertTrue(game(Game.MODE_TIME, 2).timeLeft < 120000);
    }

    @Test
    public void aSavedGameLoadsWithTheSameBoard() throws Exception
    {
        Game g = game(Game.MODE_MOVES, 3, ONE_MOVE);
        g.board[1][1] = new Jewel(2, Jewel.BONUS_BOMB);
        g.board[5][6] = new Jewel(4, Jewel.BONUS_SPECTRUM);
        g.score = 1230;
        // Score, levelStartScore and movesLeft get values no fresh level would have, so loading
        // has to restore them.
        g.levelStartScore = 1000;
        g.movesLeft = 17;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Save and load use the same key, "game3".
        g.save(new DataOutputStream(bytes), "game3");

        // Loading into a classic level 1 game shows that the mode, level, score and board all come
        // from the stream. Neither changed cell makes a line, so settle leaves the board as saved
        // for the comparison.
        Game l = game(Game.MODE_CLASSIC, 1);
        l.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "game3");
        settle(l);
        assertEquals(Game.MODE_MOVES, l.getMode());
        assertEquals(3, l.getLevel());
        assertEquals(1230, l.getScore());
        assertEquals(g.getProgresRate(), l.getProgresRate());
        assertEquals("17", l.getProgresText());
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
            {
                assertEquals(g.board[x][y].color, l.board[x][y].color);
                assertEquals(g.board[x][y].bonus, l.board[x][y].bonus);
            }
    }
}
