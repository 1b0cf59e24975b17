import com.nokia.mid.sound.Sound;

public final class SoundPlayer
{
	protected SoundPlayer( GameBase game, String resume )
	{
		this.game = game;
		ResourceReader resummm;
		if ((resummm = this.game.openResource(resume)) == null) {
			return;
		}
		soundData = resummm.data;
		sound = new Sound(soundData, Sound.FORMAT_WAV);
	}

	public final boolean isEmpty()
	{
		return sound == null;
	}
	
	public final void play()
	{
		if( game.ltpImage != null )
		{
			game.ltpImage.stop();
		}
		sound.play(1);
		game.ltpImage = this;
	}

	public final void stop()
	{
		sound.stop();
		game.ltpImage = null;
	}

	private Sound		sound;
	private byte[]		soundData;
	private GameBase	game;
}
