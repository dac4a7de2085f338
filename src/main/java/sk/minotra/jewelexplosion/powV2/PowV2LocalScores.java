/*
 * Keeps the local player identity (device id, name, Facebook and Google ids) and one flat Vector
 * of PowV2ScoreItem entries shared by many games. Within one game, the order of its entries in the
 * Vector is its ranking. insertScoreItem keeps that order and renumbers scorePos from 1 for that
 * game only. save and load write and read the same fields in the same order through RMSHandler.
 * setDefault writes a record that loads back as the values of setAllToDefaults.
 */
package sk.minotra.jewelexplosion.powV2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sk.minotra.jewelexplosion.rms.RMSHandler;

public class PowV2LocalScores implements RMSHandler
{
    public int userDeviceId;
    public String userName;
    public int facebookId;
    public int googleId;

    private static final String DEFAULT_USER_NAME = "ME";

    /**
     * Entries of different games may be interleaved. Only the relative order among one game's
     * entries matters.
     */
    private Vector scores = null;

    public PowV2LocalScores()
    {
        setAllToDefaults();
    }

    public void setAllToDefaults()
    {
        userDeviceId = 0;
        userName = DEFAULT_USER_NAME;
        facebookId = 0;
        googleId = 0;

        scores = new Vector();
    }

    /**
     * Returns null rather than an empty Vector when the game has no entries. The entries come back
     * in ranking order.
     */
    public Vector getScoresForGame(int gameId)
    {
        Vector scoresForGame = null;
        int scoresCount = scores.size();
        for (int i = 0; i < scoresCount; i++)
        {
            if (((PowV2ScoreItem) scores.elementAt(i)).powGameId == gameId)
            {
                if( scoresForGame == null )
                    scoresForGame = new Vector();

                scoresForGame.addElement(scores.elementAt(i));
            }
        }

        return scoresForGame;
    }

    /**
     * desc true ranks higher scores first. Example (desc): the game has 500 and 300; inserting 400
     * stops at 300, because 300 < 400, and goes in before it; renumbering then gives 500→1, 400→2,
     * 300→3. The comparisons are strict, so a tied score goes after the existing equal scores. The
     * list has no size limit.
     */
    public void insertScoreItem(PowV2ScoreItem scoreItem, boolean desc)
    {
    	int i;
        int tmpPos = 1;
        PowV2ScoreItem siTmp;
        int count = scores.size();
        boolean noScoreForGame = true;

        // This first pass only checks whether the game already has any entry.
        for (i = 0; i < count; i++)
        {
            siTmp = (PowV2ScoreItem) scores.elementAt(i);
            if (scoreItem.powGameId == siTmp.powGameId)
            {
                noScoreForGame = false;
                break;
            }
        }

        if (!noScoreForGame)
        {
            boolean inserted = false;
            for( i = 0; i < count; i++)
            {
                siTmp = (PowV2ScoreItem) scores.elementAt(i);
                if (siTmp.powGameId == scoreItem.powGameId)
                {
                    if (desc && siTmp.scoreValue < scoreItem.scoreValue)
                    {
                        scores.insertElementAt(scoreItem, i);
                        inserted = true;
                        break;
                    }
                    else if (!desc && siTmp.scoreValue > scoreItem.scoreValue)
                    {
                        scores.insertElementAt(scoreItem, i);
                        inserted = true;
                        break;
                    }
                }
            }

            // No worse entry was found, so the item is appended at the very end of the Vector,
            // which is still after all of its game's entries.
            if (!inserted)
            {
                scores.addElement(scoreItem);
            }

            tmpPos = 1;
            // count+1 because the Vector grew by one element above.
            for (i = 0; i < count+1; i++)
            {
                siTmp = (PowV2ScoreItem) scores.elementAt(i);
                if (siTmp.powGameId == scoreItem.powGameId)
                {
                    siTmp.scorePos = tmpPos;
                    tmpPos++;
                }
            }
        }
        else
        {
            // The first entry of a game is ranked 1.
            scoreItem.scorePos = tmpPos;
            scores.addElement(scoreItem);
        }
    }

    // RMSHandler
    public void load(DataInputStream dis, String rmsName) throws IOException
    {
        // The read order must match save exactly, or every later field is misread.
        userDeviceId = dis.readInt();
        userName = dis.readUTF();
        facebookId = dis.readInt();
        googleId = dis.readInt();

        // Existing entries are cleared first, so a load replaces the list instead of adding to it.
        scores.removeAllElements();

        int localScoresCount = dis.readInt();
        for (int i = 0; i < localScoresCount; ++i)
        {
            PowV2ScoreItem score = new PowV2ScoreItem();
            score.powGameId = dis.readInt();
            score.userName = dis.readUTF();
            score.scorePos = dis.readInt();
            score.scoreValue = dis.readInt();

            scores.addElement(score);
        }
    }

    public void save(DataOutputStream dos, String rmsName) throws IOException
    {
        dos.writeInt(userDeviceId);
        dos.writeUTF(userName);
        dos.writeInt(facebookId);
        dos.writeInt(googleId);

        int localScoresCount = scores.size();
        dos.writeInt(localScoresCount);
        for (int i = 0; i < localScoresCount; ++i)
        {
            PowV2ScoreItem score = (PowV2ScoreItem) scores.elementAt(i);
            dos.writeInt(score.powGameId);
            dos.writeUTF(score.userName);
            dos.writeInt(score.scorePos);
            dos.writeInt(score.scoreValue);
        }
    }

    /**
     * Writes the same layout as save with an empty score list, so loading it gives the default
     * user and no scores.
     */
    public void setDefault(DataOutputStream dos, String rmsName) throws IOException
    {
        dos.writeInt(0); // userDeviceId
        dos.writeUTF(DEFAULT_USER_NAME); // userName
        dos.writeInt(0); // facebookId
        dos.writeInt(0); // googleId
        dos.writeInt(0); // number of localScores
    }
}
