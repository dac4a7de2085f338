package sk.minotra.jewelexplosion.powV2;

/**
 * One score of one game (mode). scorePos is its rank within that game, from 1.
 */
public class PowV2ScoreItem
{
    public int powGameId;
    public String userName;
    public int scorePos;
    public int scoreValue;
}
