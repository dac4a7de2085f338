package sk.minotra.jewelexplosion;

import sk.minotra.jewelexplosion.powV2.PowV2LocalScores;
import sk.minotra.jewelexplosion.rms.RMSConnect;

/**
 * The stored objects and their record stores. Connect 0 holds the scores, connects 1..5 the saved
 * game of each mode (see ScreenGame.getRMSConnectIdByGameType).
 */
public class RMSObjects
{
    public static PowV2LocalScores localScores = new PowV2LocalScores();
    public static Game game = new Game();

    public static RMSConnect[] rmsConnects = new RMSConnect[6];

    private static final String[] RMS_NAMES = { "scores", "game1", "game2", "game3", "game4", "game5" };

    /**
     * Creates connect id unless it is there already.
     */
    public static void createRMSConnect(int id)
    {
        if (rmsConnects[id] == null)
        {
            if (id == 0)
                rmsConnects[id] = new RMSConnect(RMS_NAMES[id], localScores);
            else
                rmsConnects[id] = new RMSConnect(RMS_NAMES[id], game);
        }
    }

    public static void freeRMSConnect(int id)
    {
        rmsConnects[id] = null;
    }
}
