/*
 * Puts ghost 0 on the player with no wait and checks that a life is lost and the player is back on
 * the start row.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MazeGhostTest
{
	@Test
	public void aGhostThatCatchesThePlayerCostsALife() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		GameScreen game=(GameScreen)driver.play(2);
		driver.closePopup(game);
		// A wait of 0 lets the ghost act at once.
		game.ghostWait[0]=0;
		game.ghostX[0]=game.playerX;
		game.ghostY[0]=game.playerY;
		MidletDriver.sleep(300);
		assertEquals(2, game.getLives());
		assertEquals("back at the start", GameScreen.START_ROW*GameScreen.TILE, game.playerY);
	}
}
