package sk.minotra.jewelexplosion;

public class Common {
    /**
     * The score as plain decimal digits.
     */
    public static String scoreToPrint(int score) {
        return Integer.toString(score);
    }
}
