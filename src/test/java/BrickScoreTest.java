/*
 * Serves the ball and waits up to ten seconds for the first score. It then checks that exactly one
 * bottom-row brick is gone and that a combo total is pending.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrickScoreTest
{
	@Test
	public void theServedBallBreaksABrickAndScores() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		StageLayerOne game=(StageLayerOne)driver.play(0);
		int bricks=count(game.bricks);
		driver.press(MidletDriver.FIRE);
		long end=System.currentTimeMillis()+10000;
		while(game.getScore()==0&&System.currentTimeMillis()<end)
		{
			MidletDriver.sleep(20);
		}
		assertEquals("a one-hit brick of the bottom row", 10, game.getScore());
		assertEquals(bricks-1, count(game.bricks));
		assertTrue(game.getPendingTotal()>0);
	}

	/**
	 * Counts bricks still standing; a negative entry marks an empty cell, as the level test sets
	 * them.
	 */
	static int count(int[] bricks)
	{
		int count=0;
		for(int index=0; index<bricks.length; index++)
		{
			if(bricks[index]>=0)
			{
				count++;
			}
		}
		return count;
	}
}
