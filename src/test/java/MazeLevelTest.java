/*
 * Empties every dot and pill but one, lets the player eat that one to clear the level (status 7),
 * and checks that the next level lays the starting dot count again.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MazeLevelTest
{
	@Test
	public void theLastDotClearsTheLevelAndTheNextLaysTheDotsAgain() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		GameScreen game=(GameScreen)driver.play(2);
		driver.closePopup(game);
		int dots=game.dotsLeft;
		for(int index=0; index<game.maze.tileAttributes.length; index++)
		{
			if(game.maze.tileAttributes[index]==GameScreen.DOT||game.maze.tileAttributes[index]==GameScreen.PILL)
			{
				game.maze.tileAttributes[index]=GameScreen.EMPTY;
			}
		}
		// The map is stored row by row, so this index is the tile two columns left of the start.
		game.maze.tileAttributes[GameScreen.START_ROW*game.maze.mapWidth+GameScreen.START_COLUMN-2]=GameScreen.DOT;
		game.dotsLeft=1;
		driver.waitStatus(game, 7);
		MidletDriver.sleep(800);
		driver.press(MidletDriver.FIRE);
		driver.waitStatus(game, 0);
		assertEquals(1, game.level);
		assertEquals(dots, game.dotsLeft);
	}
}
