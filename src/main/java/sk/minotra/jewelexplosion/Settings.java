/*
 * Keeps whether music is on in one static flag, starting on.
 */
package sk.minotra.jewelexplosion;

public class Settings {
    public static boolean musicOn = true;
}
