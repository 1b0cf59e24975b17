/*
 * Opens the third menu entry (state 9) and checks that all three tables hold the scores 290 down
 * to 100 under PLAYER. It then checks that right and left switch tableMode, wrapping from 0 to 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoresTest
{
	@Test
	public void threeFilledTablesSwitchedWithLeftAndRight() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		driver.toMainMenu();
		driver.choose(2);
		driver.waitState(9);
		int[] filled={290, 240, 190, 140, 100};
		for(int mode=0; mode<3; mode++)
		{
			for(int rank=0; rank<5; rank++)
			{
				assertEquals(filled[rank], driver.game.getHighScore(rank, mode));
				// Names are stored flat, five per table: mode 1, rank 2 is index 7.
				assertEquals("PLAYER", driver.game.scoreNames[mode*5+rank]);
			}
		}
		assertEquals(0, driver.field("tableMode"));
		driver.press(MidletDriver.RIGHT);
		assertEquals(1, driver.field("tableMode"));
		driver.press(MidletDriver.LEFT);
		// Left goes from 1 to 0, then wraps from 0 to 2.
		driver.press(MidletDriver.LEFT);
		assertEquals(2, driver.field("tableMode"));
		driver.press(MidletDriver.BACK);
		driver.waitState(6);
	}
}
