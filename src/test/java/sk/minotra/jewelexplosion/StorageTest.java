/*
 * Tests saved games, the score table and their record stores. Most tests drive the App with key
 * codes and read the current screen's private fields. Many close the App and launch it again, so
 * whatever the second run shows had to come from the stores. The last three tests call RMSConnect,
 * PowV2LocalScores and Game directly.
 */
package sk.minotra.jewelexplosion;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import sk.minotra.jewelexplosion.powV2.PowV2LocalScores;
import sk.minotra.jewelexplosion.powV2.PowV2ScoreItem;
import sk.minotra.jewelexplosion.rms.RMSConnect;
import sk.minotra.jewelexplosion.screen.ScreenMenu;
import sk.minotra.jewelexplosion.screen.ScreenScore;
import sk.minotra.jewelexplosion.screen.ScreenScoreAdd;

/** Saved games, the resume question, score entry and the score table, across restarts. */
@RunWith(MidpTestRunner.class)
public class StorageTest
{
    static Object f(App app, String name) { return App.field(app.screen(), name); }

    static void set(Object o, String name, Object v) throws Exception
    {
        java.lang.reflect.Field fd = o.getClass().getDeclaredField(name);
        fd.setAccessible(true);
        fd.set(o, v);
    }

    static List<String> stores() { return Arrays.asList(RecordStore.listRecordStores()); }

    static byte[] bytes(Game g) throws Exception
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        g.save(new DataOutputStream(b), "");
        return b.toByteArray();
    }

    static PowV2ScoreItem item(int game, String name, int value)
    {
        PowV2ScoreItem s = new PowV2ScoreItem();
        s.powGameId = game; s.userName = name; s.scoreValue = value;
        return s;
    }

    static String ranks(PowV2LocalScores ls, int game)
    {
        String r = "";
        for (Object o : ls.getScoresForGame(game))
            r += ((PowV2ScoreItem) o).scorePos + ":" + ((PowV2ScoreItem) o).scoreValue + " ";
        return r.trim();
    }

    @Test
    public void savedGameOfItsModeIsOfferedAfterARestartYesContinuesNoStartsAnew() throws Exception
    {
        App app = App.launch().keys(12, 12, 12, 12, 12);
        synchronized (app.canvas()) { RMSObjects.game.restartGame(0, 3, 1234); }
        // Bytes 40 to 167 of the serialized game are compared as the board before and after the
        // restart.
        byte[] board = Arrays.copyOfRange(bytes(RMSObjects.game), 40, 168);
        app.keys(-7, 21, 12, 22, 22, 12);                       // saved mode 0, started mode 2
        assertEquals(0, f(app, "status"));                      // no question: mode 2 has no save
        app.keys(-7, 21, 12);
        app.close();

        app = App.launch().keys(12, 12, 12, 12, 12);
        // Status 3 is the resume question, asked because mode 0 now has a save; -6 answers yes and
        // restores level, score and board.
        assertEquals(3, f(app, "status"));
        app.keys(-6);
        assertEquals(0, f(app, "status"));
        assertEquals(3, RMSObjects.game.getLevel());
        assertEquals(1234, RMSObjects.game.getScore());
        assertArrayEquals(board, Arrays.copyOfRange(bytes(RMSObjects.game), 40, 168));
        // Leaving mode 0, entering it again and answering -7 starts a new game at level 1 with
        // score 0.
        app.keys(-7, 21, 12, 12).keys(-7);
        assertEquals(0, f(app, "status"));
        assertEquals(1, RMSObjects.game.getLevel());
        assertEquals(0, RMSObjects.game.getScore());
        // Answering no removed mode 0's save, so only the store from quitting mode 2 in the first
        // run is left.
        assertEquals(Arrays.asList("game3"), stores());
        app.close();
    }

    @Test
    public void unreadableSaveIsDeletedAndANewGameStarts() throws Exception
    {
        App app = App.launch().keys(12, 12, 12, 12);
        // An eight-byte record waits in game1 before key 12 opens its mode. The load fails, the
        // store is deleted and the game starts at level 1 with no question.
        RecordStore.openRecordStore("game1", true).addRecord(new byte[] { 0, 0, 0, 0, 0, 0, 0, 5 }, 0, 8);
        app.keys(12);
        assertEquals(0, f(app, "status"));
        assertEquals(1, RMSObjects.game.getLevel());
        assertFalse(stores().contains("game1"));
        app.close();
    }

    @Test
    public void finishedGameDeletesItsSaveAndItsScoreEntersTheTableAcrossARestart() throws Exception
    {
        App app = App.launch().keys(12, 12, 12, 12, 22, 22, 12, -7, 12);
        assertTrue(stores().contains("game3"));
        // No moves left and a score of 300 let the loop end the game, which removes game3.
        synchronized (app.canvas()) { RMSObjects.game.movesLeft = 0; RMSObjects.game.score = 300; }
        GamePlayTest.waitFor(app, GamePlayTest.RESULT);
        assertTrue(RMSObjects.game.isGameOver());
        assertFalse(stores().contains("game3"));
        app.keys(-7);
        assertEquals("ME", f(app, "userName"));
        // Each -7 takes off one letter, so two presses clear ME. After that, 21 cannot move the
        // letter choice below 0.
        app.keys(-7, -7, 21);
        assertEquals("", f(app, "userName"));
        assertEquals(0, f(app, "selectedChar"));               // stops at the left end
        // Holding 22 for 1.5 s moves the choice more than once. Started from 24, 1.2 s of holding
        // still ends on 25.
        app.hold(22, 1500);
        assertTrue((Integer) f(app, "selectedChar") >= 2);      // repeats while held
        set(app.screen(), "selectedChar", 24);
        app.hold(22, 1200);
        assertEquals(25, f(app, "selectedChar"));               // stops at the right end
        set(app.screen(), "userName", "ABCDEFG");
        // The first 12 adds Z, the letter at 25, and the second adds nothing to the eight-letter
        // name.
        app.keys(12, 12);
        assertEquals("ABCDEFGZ", f(app, "userName"));           // at most eight
        // -7 takes Z off and -6 saves, opening the mode 2 table with the name on top.
        app.keys(-7, -6);
        assertTrue(app.screen() instanceof ScreenScore);
        assertEquals(2, f(app, "gameMode"));
        assertEquals("ABCDEFG", ((String[]) f(app, "names"))[0]);
        app.close();

        app = App.launch().keys(12, 12, 12);
        // A new score of 500 in mode 2 after a restart must come first, ahead of the stored 300.
        app.canvas().changeLastActiveScreen(new ScreenScoreAdd(app.canvas(), 2, 500));
        assertEquals("ABCDEFG", f(app, "userName"));            // the name is offered
        app.keys(-6);
        assertEquals("[500, 300]", Arrays.toString(Arrays.copyOf((String[]) f(app, "scores"), 2)));
        app.close();
    }

    @Test
    public void scoreEntryByTouch() throws Exception
    {
        App app = App.launch().keys(12, 12, 12);
        app.canvas().changeLastActiveScreen(new ScreenScoreAdd(app.canvas(), 1, 900));
        sk.minotra.jewelexplosion.util.Rectangle[] r = (sk.minotra.jewelexplosion.util.Rectangle[]) f(app, "rectItems");
        // The five taps turn the offered name into MB, and tapping the first rectangle saves it.
        app.tap(r[4].x + 1, r[4].y + 1).tap(r[2].x + 1, r[2].y + 1).tap(r[2].x + 1, r[2].y + 1)
                .tap(r[1].x + 1, r[1].y + 1).tap(r[3].x + 1, r[3].y + 1);
        assertEquals("MB", f(app, "userName"));
        app.tap(r[0].x + 1, r[0].y + 1);
        assertEquals("MB", ((String[]) f(app, "names"))[0]);
        app.close();
    }

    @Test
    public void scoreTableShowsTheBestTenChangesModeWithinOneToFourAndGoesBack() throws Exception
    {
        App app = App.launch().keys(12, 12, 12);
        // Eleven scores for game 4, from 10 to 110, are written straight to the store before a
        // restart.
        for (int i = 1; i <= 11; i++)
            RMSObjects.localScores.insertScoreItem(item(4, "P" + i, i * 10), true);
        RMSObjects.createRMSConnect(0);
        RMSObjects.rmsConnects[0].save();
        app.close();

        app = App.launch().keys(12, 12, 12, 20, 20, 12);
        assertEquals(1, f(app, "gameMode"));
        assertNull(((String[]) f(app, "names"))[0]);           // the empty table
        // 21 goes back from mode 1 and wraps to 4, and 22 goes forward from 4 and wraps to 1.
        app.keys(21);
        assertEquals(4, f(app, "gameMode"));
        String[] names = (String[]) f(app, "names");
        // Only the best ten show: P11 with 110 is first, P2 with 20 is tenth and P1 with 10 is
        // left out.
        assertEquals("P11", names[0]);
        assertEquals("P2", names[9]);
        app.keys(22);
        assertEquals(1, f(app, "gameMode"));
        app.keys(-7);
        assertTrue(app.screen() instanceof ScreenMenu);
        assertEquals(2, f(app, "selectorCompId"));
        app.close();
    }

    @Test
    public void missingOrBrokenStoreLoadsFalseAndLeavesTheHandler() throws Exception
    {
        App app = App.launch();
        PowV2LocalScores ls = new PowV2LocalScores();
        ls.insertScoreItem(item(1, "KEEP", 5), true);
        RMSConnect c = new RMSConnect("t", ls);
        assertFalse(c.load());
        c.delete();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ls.save(new DataOutputStream(b), "t");
        byte[] good = b.toByteArray();
        RecordStore rs = RecordStore.openRecordStore("t", true);
        assertFalse(c.load());                                  // no record
        // The record is the saved bytes minus the last one. After each failed load below, ls keeps
        // the name X and its one score, so a failed load changes nothing.
        rs.addRecord(good, 0, good.length - 1);
        ls.userName = "X";
        assertFalse(c.load());                                  // truncated
        assertEquals("X", ls.userName);
        assertEquals("1:5", ranks(ls, 1));
        byte[] longer = Arrays.copyOf(good, good.length + 1);
        rs.setRecord(1, longer, 0, longer.length);
        // One byte too many also fails, so load must consume exactly the whole record.
        assertFalse(c.load());                                  // extra bytes
        rs.setRecord(1, good, 0, 0);
        assertFalse(c.load());                                  // empty
        // The store's own file under the app's files folder is overwritten with seven bytes that
        // load rejects; save then works over it.
        try (FileOutputStream o = new FileOutputStream(new File(app.activity.getFilesDir(), "rms/t")))
        {
            o.write(new byte[] { 0, 0, 0, 1, 0, 0, 9 });
        }
        assertFalse(c.load());                                  // unreadable file
        assertTrue(c.save());
        assertTrue(c.load());
        app.close();
    }

    @Test
    public void insertKeepsRankOrderAndPositions()
    {
        PowV2LocalScores ls = new PowV2LocalScores();
        for (int v : new int[] { 300, 500, 400, 400, 100 })
            ls.insertScoreItem(item(2, "D" + v, v), true);
        ls.insertScoreItem(item(3, "A", 20), false);
        ls.insertScoreItem(item(3, "A", 10), false);
        ls.insertScoreItem(item(2, "TIE", 400), true);
        ls.insertScoreItem(item(3, "A", 30), false);
        assertEquals("1:500 2:400 3:400 4:400 5:300 6:100", ranks(ls, 2));
        assertEquals("TIE", ((PowV2ScoreItem) ls.getScoresForGame(2).elementAt(3)).userName);
        assertEquals("1:10 2:20 3:30", ranks(ls, 3));
        // A game with no entries gives null rather than an empty list.
        assertNull(ls.getScoresForGame(1));
    }

    @Test
    public void recordsRoundTrip() throws Exception
    {
        App app = App.launch();
        PowV2LocalScores ls = new PowV2LocalScores();
        RMSConnect c = new RMSConnect("s", ls);
        assertTrue(c.create() && c.load());
        assertEquals("ME", ls.userName);
        ls.userName = "NAME";
        ls.insertScoreItem(item(0, "ANN", 70), true);
        ls.insertScoreItem(item(4, "BOB", 90), true);
        ls.insertScoreItem(item(0, "CID", 80), true);
        assertTrue(c.save());
        PowV2LocalScores back = new PowV2LocalScores();
        assertTrue(new RMSConnect("s", back).load());
        assertEquals("NAME", back.userName);
        assertEquals("1:80 2:70", ranks(back, 0));
        assertEquals("ANN", ((PowV2ScoreItem) back.getScoresForGame(0).elementAt(1)).userName);
        assertEquals("1:90", ranks(back, 4));

        Game g = new Game();
        g.restartGame(3, 4, 900);
        g.movesLeft = 7; g.timeLeft = 4321; g.bar = 99; g.cursorX = 2; g.cursorY = 5;
        c = new RMSConnect("g", g);
        assertTrue(c.save());
        Game g2 = new Game();
        assertTrue(new RMSConnect("g", g2).load());
        assertArrayEquals(bytes(g), bytes(g2));
        app.close();
    }
}
