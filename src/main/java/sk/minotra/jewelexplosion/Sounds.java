/*
 * Gives the game's music tracks and sound effects index numbers: each MUSIC_ value is a position
 * in GAME_MUSIC_FILES and each SOUND_ value a position in GAME_SOUND_FILES, so the two lists must
 * stay in the same order.
 */
package sk.minotra.jewelexplosion;

public class Sounds 
{
	public static int played = 0;
	public static int MUSIC_MENU = 0;
	public static int MUSIC_GAME = 1;
	public static int MUSIC_OVER = 2;
	public static int MUSIC_WIN = 3;
	
	public static int SOUND_BONUS = 0;
	public static int SOUND_CROSS = 1;
	public static int SOUND_DESTROY = 2;
	public static int SOUND_EXPLODE = 3;
	public static int SOUND_SPECTRUM = 4;
	
	/**
	 * The names end in "mid", which SoundManager.LoadPlayList needs before it will create a player
	 * for a slot.
	 */
	public static final String[] GAME_MUSIC_FILES = 
		{
			"/menu.mid", "/game.mid", "/over.mid", "/win.mid"
		};
	
	public static final String[] GAME_SOUND_FILES = 
		{
			"bonus.wav","cross.wav","destroy.wav","explode.wav","spectrum.wav"
		};
}
