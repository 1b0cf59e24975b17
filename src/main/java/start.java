/*
 * MIDlet entry point that gives one GameScreen3 a reference to itself, makes it the current
 * display, and starts its run loop on a thread. Pause and destroy are forwarded to the game screen
 * and its audio players.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class start extends MIDlet {

	private GameScreen3 game = new GameScreen3();

	public start() 
	{
		game.setMidlet(this);
	}

	public void startApp() 
	{
		// Hands the MIDlet over again if the constructor's call did not take, and quits at once if
		// the game has asked to exit.
		if (!game.midletSet) 
		{
			game.setMidlet(this);

			if (game.exitRequested) 
			{
				notifyDestroyed();
				return;
			}
		}

		Display display = Display.getDisplay(this);
		display.setCurrent(game);

		// The thread is created only once, so resuming after a pause does not start a second loop.
		if (game.thread == null) 
		{
			game.thread = new Thread(game);
			game.thread.start();
		}
	}

	public void pauseApp() 
	{
		game.hideNotify();
	}

	public void destroyApp(boolean unconditional) 
	{
		game.thread = null;
		
		if (game.musicPlayer != null) 
		{
			game.musicPlayer.release();
		}
		
		if (game.sfxPlayer != null) 
		{
			game.sfxPlayer.stop();
		}
		
	}
}
