/*
 * Starts the game as a MIDlet and keeps a static handle to itself and to one shared MainCanvas.
 * The constructor registers the supported screen resolutions. startApp runs on first launch and on
 * every resume: the first run builds the canvas, later runs reuse it through showNotify. Each run
 * then shows the canvas and calls startGame. pauseApp hides the canvas, and quitApp stops the
 * music before ending the MIDlet.
 */
package sk.minotra.jewelexplosion;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class X extends MIDlet
{	
	public static X singleton = null;
	
	public static MainCanvas mainCanvas = null;

	public X() 
	{
		// Static code such as quitApp and the screens (ScreenAbout reads app properties through
		// it) reach the instance here, so it must be constructed before they run.
		singleton = this; 

		InlogicMidletActivity.addSupportedResolution(240, 320);
		InlogicMidletActivity.addSupportedResolution(360, 640);
		InlogicMidletActivity.addSupportedResolution(480, 800);
		InlogicMidletActivity.addSupportedResolution(540, 960);
		InlogicMidletActivity.addSupportedResolution(600, 1024);
	}

	protected void startApp() throws MIDletStateChangeException
	{
		// The canvas is built only once, so game state survives a pause and resume.
		if (mainCanvas == null)
		{
			mainCanvas = new MainCanvas();
		}
		else
		{
			mainCanvas.showNotify();
		}
			
		Display.getDisplay(this).setCurrent(mainCanvas);
		
		mainCanvas.startGame();
	}

	protected void pauseApp()
	{
		mainCanvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {}
	
	/**
	 * Errors from platformRequest are swallowed, so a link the platform cannot open is silently
	 * ignored.
	 */
	public void requestLink(String link)
	{
		try
		{
			platformRequest(link);
		}
		catch (Exception e) 
		{
			
		}
	}
	
	public static void quitApp()
	{
		// Music is stopped before destroyApp and notifyDestroyed end the MIDlet.
		MainCanvas.soundManager.Stop();
		singleton.destroyApp(true);
		singleton.notifyDestroyed();
	}
}
