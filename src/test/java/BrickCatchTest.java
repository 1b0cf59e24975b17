import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrickCatchTest
{
	@Test
	public void thePaddleCatchesAPickupAndALetter() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		StageLayerOne game=(StageLayerOne)driver.play(0);
		int center=game.paddleX+(game.paddleW>>1);
		game.fallX[1]=center;
		game.fallY[1]=game.paddleY-30;
		game.fallKind[1]=StageLayerOne.LETTER+2;
		game.fallX[0]=center;
		game.fallY[0]=game.paddleY-30;
		game.fallKind[0]=StageLayerOne.WIDE;
		driver.closePopup(game);
		assertEquals(48, game.paddleW);
		assertTrue(game.effectOn(StageLayerOne.WIDE));
		assertTrue(game.lettersTaken[2]);
		assertEquals(-1, game.fallKind[0]);
		assertEquals(-1, game.fallKind[1]);
	}
}
