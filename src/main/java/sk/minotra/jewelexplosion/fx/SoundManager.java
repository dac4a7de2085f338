/*
 * Plays sound on two separate paths. Music uses one MIDP Player per playlist slot: LoadPlayList
 * builds the slots, then Play, Stop and pauseAll act on them by index. Sound effects go through
 * one static Android SoundPool, keyed by asset file name. LoadSfxList can preload them, and
 * playSfx loads any missing name on first use. The on/off flags and the effect map are static, so
 * every SoundManager instance shares them.
 */
package sk.minotra.jewelexplosion.fx;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class SoundManager
{
	public static boolean bMusicOn = true;
	public static boolean bSoundsOn = true;
	
	static HashMap<String, Integer> mapSfxPlayers = new HashMap<String, Integer>();
	/**
	 * At most 10 effect streams play at once, all on the music audio stream.
	 */
	static SoundPool pSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	
	private Player[] apPlayers = null;
	private boolean[] abPaused = null;

	public SoundManager()
	{
	}
	
	public void LoadPlayList(String[] asSoundFiles)
	{
		// The old player array is dropped and collected before the new players are created.
		apPlayers = null;
		System.gc();
		apPlayers = new Player[asSoundFiles.length];
		abPaused = new boolean[asSoundFiles.length];
		for (int i=0;i<asSoundFiles.length;i++)
		{
			abPaused[i] = false;
			
			// only music files get a player, sound effects go through the sound pool
			if (asSoundFiles[i].endsWith("mid") || asSoundFiles[i].endsWith("mp3"))
			{
				try 
				{
					apPlayers[i] = Manager.createPlayer(asSoundFiles[i]);
				} 
				catch (IOException e) 
				{
					// A slot that failed to load stays null, and Play skips it without error.
					apPlayers[i] = null;
					e.printStackTrace();
				} 
				catch (MediaException e) 
				{
					apPlayers[i] = null;
					e.printStackTrace();
				}
			}
		}
	}
	
	public void Stop()
	{
		if (apPlayers != null)
		{
			// Only started players are stopped. Null slots and players in other states are left
			// alone.
			for (int i=0;i<apPlayers.length;i++)
				if (apPlayers[i] != null && (apPlayers[i].getState() == Player.STARTED))
				{
					try 
					{
						apPlayers[i].stop();
					} 
					catch (MediaException e) 
					{
						e.printStackTrace();
					}
				}
		}
	}
	
	/**
	 * Stops only the players that are playing and marks their slots paused. Play clears the mark
	 * when that slot is started again.
	 */
	public void pauseAll()
	{
		if (apPlayers != null)
		{
			for (int i=0;i<apPlayers.length;i++)
			{
				if (apPlayers[i] != null)
				{
					if (apPlayers[i].getState() == Player.STARTED)
					{
						abPaused[i] = true;
						try 
						{
							apPlayers[i].stop();
						} 
						catch (MediaException e) 
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	public boolean IsSoundOn()
	{
		return bSoundsOn;
	}
	
	public boolean IsMusicOn()
	{
		return bMusicOn;
	}
	
	public void SetSoundOn(boolean bSet)
	{
		bSoundsOn = bSet;
	}
	
	public void SetMusicOn(boolean bSet)
	{
		bMusicOn = bSet;
	}
	
	/**
	 * Only the music flag is checked here. The id is a playlist position and is read outside the
	 * try, so an id past the playlist length throws. The track is rewound to the start on every
	 * call, so a running track restarts. A loop count of -1 means endless looping in MIDP.
	 */
	public void Play(int iSoundID, int iLoops)
	{
		if (bMusicOn)
		{
			if (apPlayers != null && apPlayers[iSoundID] != null)
			{
				try
				{
					apPlayers[iSoundID].setMediaTime(0);
					apPlayers[iSoundID].setLoopCount(iLoops);
					apPlayers[iSoundID].prefetch();
					apPlayers[iSoundID].start();
					abPaused[iSoundID] = false;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clears the name-to-id map first. A file that fails to load is left out of the map, so
	 * playSfx tries to load it again on demand.
	 */
	public static void LoadSfxList(String[] asSoundFiles)
	{
		mapSfxPlayers.clear();
		
		for (int i=0; i<asSoundFiles.length; ++i)
		{
			try
			{
				AssetFileDescriptor pAFD =  MIDlet.DEFAULT_MIDLET.getActivity().getAssets().openFd(asSoundFiles[i]);
				// SoundPool.load returns the sample id at once and loads in the background.
				Integer pID = pSoundPool.load(pAFD, 1);
				mapSfxPlayers.put(asSoundFiles[i], pID);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void playSfx(String strFileName)
	{
		playSfx(strFileName, 1.0f);
	}

	/**
	 * Plays at full left and right volume, priority 1, with no repeat. fPlayRate is the SoundPool
	 * rate, which Android limits to 0.5–2.0. A sample loaded lazily below may not be ready yet
	 * when play is called.
	 */
	public static void playSfx(String strFileName, float fPlayRate)
	{
		if (bSoundsOn)
		{
			Integer pID = null;
			if (mapSfxPlayers.containsKey(strFileName))
			{
				pID = mapSfxPlayers.get(strFileName);
			}
			else
			{
				try
				{
					AssetFileDescriptor pAFD =  MIDlet.DEFAULT_MIDLET.getActivity().getAssets().openFd(strFileName);
					pID = pSoundPool.load(pAFD, 1);
					mapSfxPlayers.put(strFileName, pID);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (pID != null)
			{
				pSoundPool.play(pID, 1.0f, 1.0f, 1, 0, fPlayRate);
			}
		}
	}
}
