/*
 * Stand-in for the Nokia UI API's com.nokia.mid.sound.Sound, which no package registry serves.
 * It holds only what SoundPlayer calls, and plays the WAV bytes through MIDP's own
 * javax.microedition.media.Manager. Where there is no sound device, playing fails with a
 * RuntimeException that SoundPlayer's callers catch.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound
{
	public static final int FORMAT_WAV=5;

	private final byte[] data;
	private Player player;

	/**
	 * The type is ignored here, while Nokia's Sound rejects unsupported formats with
	 * IllegalArgumentException.
	 */
	public Sound(byte[] data, int type)
	{
		this.data=data;
	}

	// plays the sound once; loop is the Nokia count, and only 1 is asked for
	public void play(int loop)
	{
		stop();
		try
		{
			player=Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
			player.start();
		}
		catch(Exception exception)
		{
			player=null;
			throw new RuntimeException(exception.toString());
		}
	}

	public void stop()
	{
		if(player!=null)
		{
			player.close();
			player=null;
		}
	}
}
