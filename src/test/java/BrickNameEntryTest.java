/*
 * With no credits, 5000 points and the last life lost, the game goes to name entry. One right and
 * one down press change the second letter, and fire stores the entry at rank 0 of table 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BrickNameEntryTest
{
	@Test
	public void aHighScoreWithoutCreditsGoesToNameEntryThenTheBlinkingTable() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		StageLayerOne game=(StageLayerOne)driver.play(0);
		driver.game.setCredits(0);
		game.addScore(5000);
		game.setLives(1);
		BrickContinueTest.dropBall(game);
		driver.toNameEntry(game);
		// one press, one step: the cursor to the second place, its L back to K
		driver.press(MidletDriver.RIGHT);
		driver.press(MidletDriver.DOWN);
		driver.press(MidletDriver.FIRE);
		driver.waitState(9);
		assertEquals(0, driver.field("newRank"));
		assertEquals(0, driver.field("tableMode"));
		assertEquals(5000, driver.game.getHighScore(0, 0));
		assertEquals("PKAYER", driver.game.scoreNames[0]);
		// The former first place, 290, is now at rank 1.
		assertEquals(290, driver.game.getHighScore(1, 0));
	}
}
