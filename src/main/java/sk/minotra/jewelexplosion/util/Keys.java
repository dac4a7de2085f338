package sk.minotra.jewelexplosion.util;

import java.util.HashSet;

/**
 * Keys held down right now, fed by MainCanvas and by the screens' touch code. Codes are Android
 * key codes, with -6 and -7 for the left and right soft keys.
 */
public class Keys {
    /**
     * Key codes of each action, indexed by action: 1 up, 2 down, 3 left, 4 right, 5 select.
     */
    private static final int[][] ACTION_KEYS = {
            {},
            {9, 19},
            {15, 20},
            {11, 21},
            {13, 22},
            {12, 23, 66}
    };

    private static final HashSet<Integer> pressedKeys = new HashSet<Integer>();

    public static synchronized void keyPressed(int keyCode) {
        pressedKeys.add(Integer.valueOf(keyCode));
    }

    /**
     * Releasing a key that is not held does nothing.
     */
    public static synchronized void keyReleased(int keyCode) {
        pressedKeys.remove(Integer.valueOf(keyCode));
    }

    public static synchronized boolean isKeyPressed(int keyCode) {
        return pressedKeys.contains(Integer.valueOf(keyCode));
    }

    /**
     * True while any key of the action is held. Unknown actions are never pressed.
     */
    public static synchronized boolean isActionPressed(int action) {
        if (action < 1 || action >= ACTION_KEYS.length) {
            return false;
        }
        for (int i = 0; i < ACTION_KEYS[action].length; i++) {
            if (pressedKeys.contains(Integer.valueOf(ACTION_KEYS[action][i]))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActionGeneratedByKey(int action, int keyCode) {
        if (action < 1 || action >= ACTION_KEYS.length) {
            return false;
        }
        for (int i = 0; i < ACTION_KEYS[action].length; i++) {
            if (ACTION_KEYS[action][i] == keyCode) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFKLeftCode(int keyCode) {
        return keyCode == -6;
    }

    public static boolean isFKRightCode(int keyCode) {
        return keyCode == -7;
    }
}
