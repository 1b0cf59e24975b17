/*
 * Loses the last life to a ghost with 5000 points and no credits, enters a name, and checks rank 0
 * of the maze table, mode 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MazeNameEntryTest
{
	@Test
	public void theLastLifeLostWithAHighScoreLeadsToNameEntryAndTheMazeTable() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		GameScreen game=(GameScreen)driver.play(2);
		driver.closePopup(game);
		driver.game.setCredits(0);
		game.addScore(5000);
		game.setLives(1);
		game.ghostWait[0]=0;
		game.ghostX[0]=game.playerX;
		game.ghostY[0]=game.playerY;
		driver.enterNameForTheTable(game);
		assertEquals(2, driver.field("tableMode"));
		assertEquals(0, driver.field("newRank"));
		assertEquals(5000, driver.game.getHighScore(0, 2));
	}
}
