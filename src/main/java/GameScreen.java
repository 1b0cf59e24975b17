// Mode 2, the maze chase: only its constructor until its game is written.
public class GameScreen extends StageLayerOne
{
	public GameScreen(GameScreen3 engine)
	{
		super(engine);
	}
}
