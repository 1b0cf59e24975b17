// Mode 1, the frog crossing: only its constructor until its game is written.
public class StageLayerTwo extends StageLayerOne
{
	public StageLayerTwo(GameScreen3 engine)
	{
		super(engine);
	}
}
