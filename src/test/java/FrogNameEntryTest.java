/*
 * Loses the last frog on row 8 with 5000 points and no credits, then enters a name. The score must
 * land at rank 0 of the frog table, mode 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrogNameEntryTest
{
	@Test
	public void theLastFrogLostWithAHighScoreLeadsToNameEntryAndTheFrogTable() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		StageLayerTwo game=(StageLayerTwo)driver.play(1);
		driver.game.setCredits(0);
		game.addScore(5000);
		game.setLives(1);
		game.frogX=game.objectX[8][0]>>8;
		game.frogRow=8;
		driver.enterNameForTheTable(game);
		assertEquals(1, driver.field("tableMode"));
		assertEquals(0, driver.field("newRank"));
		assertEquals(5000, driver.game.getHighScore(0, 1));
	}
}
