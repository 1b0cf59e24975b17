/*
 * Plays MIDI music from bytes loaded once from a resource, building a new MMAPI Player over those
 * bytes each time playback begins. The game's musicPlayer field holds the current track:
 * playLooping releases that one before starting, and release clears it again. The catch blocks
 * swallow exceptions, so a failed playback leaves the object without a running player.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
{
	protected MidiPlayer( GameBase game, String name )
	{
		this.game = game;
		midiData = this.game.openResource(name);
	}

	private void setVolume(int level) {
		if (player != null) {
			VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
			if (control != null) control.setLevel(40);
		}
	}
	
	/**
	 * Loop count -1 makes the player repeat without end; the previous track is released first so
	 * only one MIDI player runs at a time.
	 */
	public final void playLooping( int x )
	{
		try
		{
			loopCount = -1;
			if( game.musicPlayer != null )
			{
				game.musicPlayer.release();
			}
			player = Manager.createPlayer(new ByteArrayInputStream(midiData.data, 0, midiData.length), "audio/midi");
			player.realize();
			player.setLoopCount(loopCount);
			player.prefetch();
			player.start();

			game.musicPlayer = this;
			setVolume(40);
		}
		catch( Exception exception )
		{
		}
	}

	/**
	 * Reuses the loop count set by the last playLooping call and, unlike playLooping, does not
	 * release the current musicPlayer before starting.
	 */
	public final void restart()
	{
		try
		{
			player = Manager.createPlayer(new ByteArrayInputStream(midiData.data, 0, midiData.length), "audio/midi");
			player.realize();
			player.setLoopCount(loopCount);
			player.prefetch();
			player.start();

			game.musicPlayer = this;
			setVolume(40);
		}
		catch( Exception exception )
		{
		}
	}

	public final void stop()
	{
		try {
			player.stop(); 
			player.close();
			player = null;
		}
		catch( MediaException exception )
		{
		}
	}

	/**
	 * Unlike stop, also clears the game's shared reference, so a later playLooping finds nothing
	 * to release.
	 */
	public final void release()
	{
		try {
			// stop() may have closed the player already
			if (player != null) {
				player.stop(); 
				player.close();
			}
			game.musicPlayer = null;
			player = null;
		}
		catch( MediaException exception )
		{
		}
	}
	
	private  Player				player;
	private int					loopCount;
	private GameBase			game;
	ResourceReader	midiData;	
}
