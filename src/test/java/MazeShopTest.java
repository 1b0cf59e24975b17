import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MazeShopTest
{
	@Test
	public void theShopSellsTheSpeedBootsForACreditAndTheyStopAtWalls() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		GameScreen game=(GameScreen)driver.play(2);
		driver.closePopup(game);
		driver.buyTheFirstItem(game);
		assertEquals(2, driver.game.getCredits());
		assertTrue(game.itemOn(GameScreen.SPEED_BOOTS));
		// off the 4-px steps, the boots still stop at the wall at the end of the row and eat on the way
		game.direction=GameScreen.RIGHT;
		game.playerY=GameScreen.START_ROW*GameScreen.TILE;
		// The player starts 2 px off the tile grid.
		game.playerX=GameScreen.START_COLUMN*GameScreen.TILE+2;
		MidletDriver.sleep(1500);
		// The boots still stop on the grid, with a wall in the next cell.
		assertEquals(0, game.playerX%GameScreen.TILE);
		assertEquals(GameScreen.WALL, game.cell(game.playerX/GameScreen.TILE+1, GameScreen.START_ROW));
		assertEquals(GameScreen.EMPTY, game.cell(16, GameScreen.START_ROW));
	}
}
