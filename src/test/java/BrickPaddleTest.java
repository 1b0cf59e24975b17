/*
 * Holds right for half a second while the ball is held, so the paddle moves and the ball moves
 * with it. Fire then serves the ball, which rises.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrickPaddleTest
{
	@Test
	public void paddleMovesWhileHeldAndFireServesTheBall() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		StageLayerOne game=(StageLayerOne)driver.play(0);
		int start=game.paddleX;
		driver.hold(MidletDriver.RIGHT, 500);
		assertTrue(game.paddleX>start+10);
		assertTrue(game.held);
		assertTrue("the held ball follows the paddle", (game.ballX[0]>>8)>start+10);
		int y=game.ballY[0];
		driver.press(MidletDriver.FIRE);
		MidletDriver.sleep(300);
		assertFalse(game.held);
		// A smaller y means the served ball moves up the screen.
		assertTrue(game.ballY[0]<y);
	}
}
