/*
 * Checks a one-cell hop, a log carrying the frog, a death on row 8 and in row 3's water, and
 * filling home 0 from row 1 while the swimmer item is active.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrogMovesTest
{
	@Test
	public void theFrogHopsRidesALogDiesOnTheRoadAndInTheWaterAndFillsAHome() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		StageLayerTwo game=(StageLayerTwo)driver.play(1);
		int start=game.frogX;
		driver.press(MidletDriver.LEFT);
		assertEquals(start-StageLayerTwo.CELL, game.frogX);

		// Object positions are pixels shifted left by 8; 20 px past row 2's first log puts the
		// frog on it.
		game.frogX=(game.objectX[2][0]>>8)+20;
		game.frogRow=2;
		int onLog=game.frogX;
		MidletDriver.sleep(500);
		assertTrue("the log carries the frog", game.frogX>onLog);
		assertEquals(3, game.getLives());

		// On row 8's first object, which costs a life and sends the frog back to the start bank.
		game.frogX=game.objectX[8][0]>>8;
		game.frogRow=8;
		MidletDriver.sleep(300);
		assertEquals(2, game.getLives());
		assertEquals(StageLayerTwo.START_BANK, game.frogRow);

		for(int group=0; group<3; group++)
		{
			// All three objects of row 3 move to the right edge of the view, so a frog near the
			// left edge is in open water.
			game.objectX[3][group]=(game.viewX+game.viewW)<<8;
		}
		game.frogX=game.viewX+10;
		game.frogRow=3;
		MidletDriver.sleep(300);
		assertEquals("the water", 1, game.getLives());

		game.boughtItem=StageLayerTwo.SWIMMER;
		game.itemTimer=400;
		game.frogX=game.homeX(0);
		game.frogRow=1;
		driver.press(MidletDriver.UP);
		driver.closePopup(game);
		assertEquals(StageLayerTwo.FILLED, game.homeState[0]);
		// Filling a home scores more than 50 points.
		assertTrue(game.getScore()>50);
		assertEquals(StageLayerTwo.START_BANK, game.frogRow);
	}
}
