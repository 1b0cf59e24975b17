/*
 * Drops the ball below the field with one life left, then answers the continue prompt (status 8)
 * with fire. It checks that one of the three credits is spent, one life is back and the ball is
 * held on the paddle again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrickContinueTest
{
	@Test
	public void losingTheLastLifeOffersToContinueWithACredit() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		StageLayerOne game=(StageLayerOne)driver.play(0);
		game.setLives(1);
		dropBall(game);
		driver.waitStatus(game, 8);
		MidletDriver.sleep(1000);
		driver.press(MidletDriver.FIRE);
		driver.waitStatus(game, 0);
		assertEquals(2, driver.game.getCredits());
		assertEquals(1, game.getLives());
		assertTrue(game.held);
	}

	/**
	 * Ball positions and speeds are pixels shifted left by 8, so this puts ball 0 10 px below the
	 * field moving down 1 px per step.
	 */
	static void dropBall(StageLayerOne game)
	{
		game.ballY[0]=(game.fieldBottom+10)<<8;
		game.ballVY[0]=1<<8;
		game.held=false;
	}
}
