/*
 * Plays a WAV resource once through a Nokia Sound, keeping at most one effect in the game's
 * sfxPlayer; play stops the previous effect first. If the resource can't be opened, sound stays
 * null and isEmpty returns true.
 */
import com.nokia.mid.sound.Sound;

public final class SoundPlayer
{
	protected SoundPlayer( GameBase game, String name )
	{
		this.game = game;
		ResourceReader reader;
		if ((reader = this.game.openResource(name)) == null) {
			return;
		}
		soundData = reader.data;
		sound = new Sound(soundData, Sound.FORMAT_WAV);
	}

	public final boolean isEmpty()
	{
		return sound == null;
	}
	
	public final void play()
	{
		if( game.sfxPlayer != null )
		{
			game.sfxPlayer.stop();
		}
		sound.play(1);
		game.sfxPlayer = this;
	}

	public final void stop()
	{
		sound.stop();
		game.sfxPlayer = null;
	}

	private Sound		sound;
	private byte[]		soundData;
	private GameBase	game;
}
