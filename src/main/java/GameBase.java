/*
 * Runs a game on a full-screen canvas with its own thread. run reads the screen size, loads saved
 * settings and scores, calls reset once, then repeats tick and an optional repaint about every 60
 * ms until thread is set to null. Key presses and releases set and clear boolean flags that
 * subclasses read during tick. Settings and the three high-score tables are stored together as one
 * record in the "settings" record store, read at start and written by saveSettings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class GameBase extends Canvas implements Runnable
{
	public int screenWidth;
	public int screenHeight;
	public int state;
	/**
	 * run repaints, and waits for the paint to finish, only while this is true; nothing in this
	 * class clears it.
	 */
	public boolean repaintRequested;

	/**
	 * Each flag is true from a key's press until its release or clearKeys; the soft-key codes and
	 * number keys set their own flags, and other keys go through getGameAction.
	 */
	public boolean selectHit;
	public boolean select2Hit;
	public boolean select3Hit;
	public boolean backHit;
	public boolean upHit;
	public boolean downHit;
	public boolean leftHit;
	public boolean rightHit;
	public boolean up2Hit;
	public boolean down2Hit;
	public boolean left2Hit;
	public boolean right2Hit;

	// [0] tables filled, [1] language chosen, [2] language index, [3] sound mode, [4..26] help topics shown
	public int[] savedValues=new int[27];
	// the high-score tables: scoresPerMode names and scores per mode
	public int scoresPerMode=5;
	/**
	 * Entry mode*scoresPerMode+rank holds the name for that rank, with three modes of five ranks
	 * each; scores below uses the same layout.
	 */
	public String[] scoreNames=new String[3*scoresPerMode];
	/**
	 * Starts at zero in every slot, so any score of zero or more enters an empty table.
	 */
	private int[] scores=new int[3*scoresPerMode];

	/**
	 * run loops while this is non-null; exitGame sets it to null to end the loop after the current
	 * frame.
	 */
	public Thread thread;
	public boolean midletSet;
	public boolean exitRequested;
	MIDlet midlet;
	public SoundPlayer sfxPlayer;
	public MidiPlayer musicPlayer;

	private Random random=new Random();

	protected GameBase()
	{
		// Full-screen mode is set here so that getWidth and getHeight, read later in run, return
		// the whole screen.
		setFullScreenMode(true);
		for(int index=0; index<scoreNames.length; index++)
		{
			// Names start empty rather than null so saveSettings can pass them to writeUTF before
			// any score is entered.
			scoreNames[index]="";
		}
	}

	public abstract void reset();

	public abstract void tick();

	public abstract void interrupt();

	public abstract void update();

	public void run()
	{
		screenWidth=getWidth();
		screenHeight=getHeight();
		// Settings load before reset so reset already sees the saved values and the screen size.
		loadSettings();
		reset();
		while(thread!=null)
		{
			long frameStart=System.currentTimeMillis();
			tick();
			if(repaintRequested)
			{
				repaint();
				// serviceRepaints blocks until the paint is done, so the next tick cannot change
				// state while it is being drawn.
				serviceRepaints();
			}
			// Each frame aims at 60 ms, with at least 10 ms of sleep: a 45 ms tick sleeps 15 ms,
			// while a 55 ms tick leaves 5 and still sleeps 10.
			long left=60-(System.currentTimeMillis()-frameStart);
			try
			{
				Thread.sleep(left>10 ? left : 10);
			}
			catch(InterruptedException ignored)
			{
			}
		}
	}

	protected void hideNotify()
	{
		interrupt();
	}

	protected void showNotify()
	{
		update();
	}

	protected void keyPressed(int keyCode)
	{
		setKey(keyCode, true);
	}

	protected void keyReleased(int keyCode)
	{
		setKey(keyCode, false);
	}

	/**
	 * Raw codes are matched first, so those keys never reach the game-action switch; a code that
	 * getGameAction rejects with IllegalArgumentException changes no flag.
	 */
	private void setKey(int keyCode, boolean down)
	{
		switch(keyCode)
		{
			case -6:
				selectHit=down;
				return;
			case -7:
				backHit=down;
				return;
			case KEY_NUM5:
				select3Hit=down;
				return;
			case KEY_NUM2:
				up2Hit=down;
				return;
			case KEY_NUM8:
				down2Hit=down;
				return;
			case KEY_NUM4:
				left2Hit=down;
				return;
			case KEY_NUM6:
				right2Hit=down;
				return;
		}
		int action;
		try
		{
			action=getGameAction(keyCode);
		}
		catch(IllegalArgumentException ignored)
		{
			return;
		}
		switch(action)
		{
			case FIRE:
				select2Hit=down;
				break;
			case UP:
				upHit=down;
				break;
			case DOWN:
				downHit=down;
				break;
			case LEFT:
				leftHit=down;
				break;
			case RIGHT:
				rightHit=down;
				break;
		}
	}

	public final void clearKeys()
	{
		selectHit=select2Hit=select3Hit=backHit=false;
		upHit=downHit=leftHit=rightHit=false;
		up2Hit=down2Hit=left2Hit=right2Hit=false;
	}

	public final int randomBelow(int bound)
	{
		// bound must be positive, as Random.nextInt requires; the result lies in 0..bound-1.
		return random.nextInt(bound);
	}

	public final ResourceReader openResource(String name)
	{
		return new ResourceReader(name, 0, 0);
	}

	public final Image loadImage(String name)
	{
		ResourceReader reader=openResource(name);
		if(reader.data==null)
		{
			return null;
		}
		try
		{
			// The bytes are tried as a whole image first; only a failure to decode leads to the
			// second read below.
			return Image.createImage(reader.data, 0, reader.length);
		}
		catch(IllegalArgumentException notImage)
		{
			// C holds the palette first, then the picture of the letter C
			reader=new ResourceReader(name, 3+reader.length, 0);
			return reader.data==null ? null : Image.createImage(reader.data, 0, reader.length);
		}
	}

	public final Image createBuffer(int width, int height, String name)
	{
		// name is not used; the result is a new mutable image of the given size.
		return Image.createImage(width, height);
	}

	public final MidiPlayer loadMidi(String name)
	{
		return new MidiPlayer(this, name);
	}

	public final SoundPlayer loadSound(String name, int unused)
	{
		return new SoundPlayer(this, name);
	}

	// inserts a score into a mode's table; returns its rank 0-4, or -1 when it is too low
	public final int setScoreEntry(int score, String name, int mode)
	{
		int first=mode*scoresPerMode;
		for(int rank=0; rank<scoresPerMode; rank++)
		{
			// Using >= puts a new score above an older equal one. For example, mode 1 with
			// 500,400,300,200,100 and score 300: first is 5, rank 2 matches, slots 8 and 9 take
			// the old 300 and 200, the old 100 is dropped, and the call returns 2.
			if(score>=scores[first+rank])
			{
				for(int index=first+scoresPerMode-1; index>first+rank; index--)
				{
					scores[index]=scores[index-1];
					scoreNames[index]=scoreNames[index-1];
				}
				scores[first+rank]=score;
				scoreNames[first+rank]=name;
				return rank;
			}
		}
		return -1;
	}

	public final int getHighScore(int rank, int mode)
	{
		// rank must be 0..4 and mode 0..2, or the array access throws.
		return scores[mode*scoresPerMode+rank];
	}

	public final void storeSetting(int index, int value)
	{
		savedValues[index]=value;
	}

	public final int loadSetting(int index)
	{
		return savedValues[index];
	}

	public final void saveSettings()
	{
		RecordStore store=null;
		try
		{
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream out=new DataOutputStream(bytes);
			// Record layout: 27 ints of settings, then, for each of the 15 table entries, an int
			// score followed by a UTF name; loadSettings reads in the same order.
			for(int index=0; index<savedValues.length; index++)
			{
				out.writeInt(savedValues[index]);
			}
			for(int index=0; index<scores.length; index++)
			{
				out.writeInt(scores[index]);
				out.writeUTF(scoreNames[index]);
			}
			byte[] record=bytes.toByteArray();
			store=RecordStore.openRecordStore("settings", true);
			// A new store gives its first record the id 1, so the first save adds it and later
			// saves overwrite record 1.
			if(store.getNumRecords()==0)
			{
				store.addRecord(record, 0, record.length);
			}
			else
			{
				store.setRecord(1, record, 0, record.length);
			}
		}
		catch(Exception ignored)
		{
		}
		// Any failure is swallowed, and the store is closed whether or not the write succeeded.
		closeStore(store);
	}

	private void loadSettings()
	{
		RecordStore store=null;
		try
		{
			store=RecordStore.openRecordStore("settings", true);
			if(store.getNumRecords()>0)
			{
				DataInputStream in=new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for(int index=0; index<savedValues.length; index++)
				{
					// If reading fails partway, the values already read stay and the rest keep
					// their earlier contents.
					savedValues[index]=in.readInt();
				}
				for(int index=0; index<scores.length; index++)
				{
					scores[index]=in.readInt();
					scoreNames[index]=in.readUTF();
				}
			}
		}
		catch(Exception ignored)
		{
		}
		closeStore(store);
	}

	private static void closeStore(RecordStore store)
	{
		try
		{
			// store is null when opening failed; the resulting NullPointerException is caught here
			// along with errors on close.
			store.closeRecordStore();
		}
		catch(Exception notOpen)
		{
		}
	}

	public final void exitGame()
	{
		exitRequested=true;
		thread=null;
		// midlet must have been set before this is called, or the call throws.
		midlet.notifyDestroyed();
	}
}
