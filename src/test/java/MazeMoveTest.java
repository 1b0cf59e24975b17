/*
 * Holds right from the start until the player reaches the end of the row. It checks that the
 * player moved, the view scrolled and the dots were eaten for 10 points each.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MazeMoveTest
{
	@Test
	public void thePlayerRunsTheViewFollowsAndDotsVanishAndScore() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		GameScreen game=(GameScreen)driver.play(2);
		driver.closePopup(game);
		assertEquals(0, game.level);
		int dots=game.dotsLeft;
		int scroll=game.maze.scrollX;
		driver.hold(MidletDriver.RIGHT, 1500);
		// on to the wall at the end of the row, where it stops eating
		MidletDriver.sleep(1000);
		assertTrue(game.playerX>GameScreen.START_COLUMN*GameScreen.TILE+20);
		assertTrue("the view follows", game.maze.scrollX>scroll);
		assertTrue(game.dotsLeft<dots);
		assertEquals(10*(dots-game.dotsLeft), game.getScore());
		// Column 16 of the start row was eaten on the way.
		assertEquals(GameScreen.EMPTY, game.cell(16, GameScreen.START_ROW));
	}
}
