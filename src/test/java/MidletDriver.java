import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

// Runs the real MIDlet in MicroEmulator's headless host, one per test JVM, and drives it with key presses.
class MidletDriver
{
	/**
	 * These key codes go straight to the game's keyPressed. SELECT is used as the left soft key.
	 */
	static final int UP=-1, DOWN=-2, LEFT=-3, RIGHT=-4, FIRE=-5, SELECT=-6, BACK=-7;

	GameScreen3 game;
	private String[] languageCodes;

	MidletDriver() throws Exception
	{
		// The array is copied before the MIDlet runs, so changes it makes do not reach the copy
		// that restart puts back.
		languageCodes=(String[])((String[])languageField().get(null)).clone();
		Thread host=new Thread(new Runnable()
		{
			public void run()
			{
				// An in-memory record store makes every test a first start. The system class
				// loader lets the casts to start and GameScreen3 in this class work.
				Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "start", "--propertiesjad", "target/Program.jad"});
			}
		});
		// As a daemon, the host thread does not keep the test JVM alive.
		host.setDaemon(true);
		host.start();
		waitForGame();
	}

	private void waitForGame() throws Exception
	{
		Field gameField=start.class.getDeclaredField("game");
		gameField.setAccessible(true);
		long end=System.currentTimeMillis()+30000;
		while(System.currentTimeMillis()<end)
		{
			MIDlet midlet=MIDletBridge.getCurrentMIDlet();
			// The game counts as running only once its thread is set.
			if(midlet instanceof start&&((GameScreen3)gameField.get(midlet)).thread!=null)
			{
				game=(GameScreen3)gameField.get(midlet);
				return;
			}
			sleep(50);
		}
		fail("the MIDlet did not start");
	}

	private static Field languageField() throws Exception
	{
		Field field=GameScreen3.class.getDeclaredField("languageCodes");
		field.setAccessible(true);
		return field;
	}

	// starts the MIDlet again in the same host, with its statics as a fresh class load leaves them
	void restart() throws Exception
	{
		languageField().set(null, languageCodes);
		Field instance=Common.class.getDeclaredField("instance");
		instance.setAccessible(true);
		((Common)instance.get(null)).initMIDlet(true);
		waitForGame();
	}

	boolean ended()
	{
		// The MIDlet has ended once the current MIDlet is no longer a start.
		return !(MIDletBridge.getCurrentMIDlet() instanceof start);
	}

	void press(int keyCode)
	{
		game.keyPressed(keyCode);
		// The key is held 200 ms so that frames see it down, then the release gets 100 ms.
		sleep(200);
		game.keyReleased(keyCode);
		sleep(100);
	}

	void hold(int keyCode, int millis)
	{
		game.keyPressed(keyCode);
		sleep(millis);
		game.keyReleased(keyCode);
	}

	// waits until the screen is in the state and has run a few frames there
	void waitState(int state)
	{
		long end=System.currentTimeMillis()+40000;
		// setState sets the state before it builds the screen (or passes through state 5) and restarts the frame count
		while(game.state!=state||game.frameCounter<3||!stays(state))
		{
			if(System.currentTimeMillis()>end)
			{
				fail("state "+game.state+" where "+state+" was awaited");
			}
			sleep(20);
		}
	}

	private boolean stays(int state)
	{
		sleep(400);
		return game.state==state&&game.frameCounter>=3;
	}

	// skips the splash, takes the first language on a first start, answers the sound question and waits for the main menu
	void toMainMenu()
	{
		waitState(3);
		// A zero savedValues[1] counts as a first start, which adds the language list.
		boolean firstStart=game.savedValues[1]==0;
		press(FIRE);
		if(firstStart)
		{
			waitState(2);
			press(SELECT);
		}
		waitState(30);
		press(SELECT);
		waitState(6);
	}

	// from the main menu: exits through the demo and closing screens, then starts the MIDlet again
	void exitAndRestart() throws Exception
	{
		press(BACK);
		waitState(30);
		press(SELECT);
		waitState(42);
		press(BACK);
		waitState(31);
		while(!ended())
		{
			sleep(100);
		}
		restart();
	}

	// picks the menu entry that lies downs steps below the first
	void choose(int downs)
	{
		for(int index=0; index<downs; index++)
		{
			press(DOWN);
		}
		press(SELECT);
	}

	// Play, then the mode's banner: waits until its game runs
	GameScreen2 play(int mode) throws Exception
	{
		toMainMenu();
		return playFromMainMenu(mode);
	}

	GameScreen2 playFromMainMenu(int mode) throws Exception
	{
		// Play is the first entry. State 11 is the mode list and state 32 the mode's banner.
		choose(0);
		waitState(11);
		choose(mode);
		waitState(32);
		GameScreen2 layer=(GameScreen2)field("gameLayer");
		// Status 0 means the game is in play.
		waitStatus(layer, 0);
		return layer;
	}

	void waitStatus(GameScreen2 layer, int status)
	{
		long end=System.currentTimeMillis()+30000;
		while(layer.getStatus()!=status)
		{
			if(System.currentTimeMillis()>end)
			{
				fail("game state "+layer.getStatus()+" where "+status+" was awaited");
			}
			sleep(20);
		}
		// The extra 200 ms lets the new status run a few frames.
		sleep(200);
	}

	// opens the shop in play and buys what it shows first
	void buyTheFirstItem(GameScreen2 layer)
	{
		press(SELECT);
		waitStatus(layer, 4);
		press(SELECT);
		waitStatus(layer, 0);
	}

	// with the last life lost and no credit: the name entry, then the high-score table
	void enterNameForTheTable(GameScreen2 layer)
	{
		toNameEntry(layer);
		press(FIRE);
		waitState(9);
	}

	void toNameEntry(GameScreen2 layer)
	{
		waitStatus(layer, 8);
		// The waits give each screen time before fire is pressed.
		sleep(1000);
		press(FIRE);
		waitStatus(layer, 12);
		sleep(1000);
	}

	// waits for a help popup to open and closes it with fire
	void closePopup(GameScreen2 layer)
	{
		long end=System.currentTimeMillis()+10000;
		while(layer.popupPhase==0&&System.currentTimeMillis()<end)
		{
			sleep(20);
		}
		// The popup gets 900 ms before fire is pressed.
		sleep(900);
		press(FIRE);
		// There is no time limit for the popup to close.
		while(layer.popupPhase!=0)
		{
			sleep(20);
		}
	}

	Object field(String name) throws Exception
	{
		// The search climbs the superclasses, because a field may be declared in one of them. The
		// first match wins.
		for(Class type=game.getClass(); type!=null; type=type.getSuperclass())
		{
			try
			{
				Field field=type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(game);
			}
			catch(NoSuchFieldException notHere)
			{
			}
		}
		throw new NoSuchFieldException(name);
	}

	String[] items() throws Exception
	{
		return (String[])field("items");
	}

	String panelText()
	{
		StringBuffer text=new StringBuffer();
		String[] lines=((TextPanel)fieldOrNull("textPanel")).lines;
		for(int index=0; index<lines.length; index++)
		{
			text.append(lines[index]).append(' ');
		}
		return text.toString();
	}

	private Object fieldOrNull(String name)
	{
		try
		{
			return field(name);
		}
		catch(Exception exception)
		{
			// Any lookup failure gives null.
			return null;
		}
	}

	static void sleep(long millis)
	{
		try
		{
			// An interrupt only cuts the sleep short.
			Thread.sleep(millis);
		}
		catch(InterruptedException ignored)
		{
		}
	}
}
