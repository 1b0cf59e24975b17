// Mode 2, the maze chase: only its constructor until its game is written.
public class GameScreen extends StageLayerTwo
{
	public GameScreen(GameScreen3 engine)
	{
		super(engine);
	}

	public int getModeId() { return 2; }
}
