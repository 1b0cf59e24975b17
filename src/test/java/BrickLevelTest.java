/*
 * Clears every brick but one, serves the ball straight at it and waits for the results (status 7).
 * Fire moves on, and the new level's popup is closed. The test then checks the level number, the
 * score and the second layout's first brick.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BrickLevelTest
{
	@Test
	public void breakingTheLastBrickShowsTheResultsThenTheNextLayout() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		StageLayerOne game=(StageLayerOne)driver.play(0);
		// one brick is left, right over the served ball
		for(int index=0; index<game.bricks.length; index++)
		{
			// Only the brick at row 3, column 4 stays (value 0); every letter is removed, so one
			// hit clears the layout.
			game.bricks[index]=index==3*StageLayerOne.COLUMNS+4 ? 0 : -1;
			game.letters[index]=-1;
		}
		// Straight up from 4 px right of the view's centre, over the remaining brick.
		game.ballX[0]=(game.viewX+(game.viewW>>1)+4)<<8;
		game.ballVX[0]=0;
		game.ballVY[0]=-3<<8;
		game.held=false;
		driver.waitStatus(game, 7);
		assertEquals("three pills", 0, game.difficulty);
		MidletDriver.sleep(800);
		driver.press(MidletDriver.FIRE);
		driver.waitStatus(game, 2);
		driver.closePopup(game);
		driver.waitStatus(game, 0);
		assertEquals(1, game.level);
		// The brick's 10 points plus 3000 more added on the way through the results.
		assertEquals(10+3000, game.getScore());
		assertEquals("the second layout", 2, game.bricks[0]);
	}
}
