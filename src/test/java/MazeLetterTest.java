/*
 * Places letter 3 two tiles left of the start, then closes the popup it raises, and checks that
 * the letter was taken and cleared to -1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MazeLetterTest
{
	@Test
	public void aLetterInTheMazeIsEaten() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		GameScreen game=(GameScreen)driver.play(2);
		driver.closePopup(game);
		game.letterLife=1000;
		// Letter coordinates are tile columns and rows, not pixels.
		game.letterX=GameScreen.START_COLUMN-2;
		game.letterY=GameScreen.START_ROW;
		game.letter=3;
		driver.closePopup(game);
		assertTrue(game.lettersTaken[3]);
		assertEquals(-1, game.letter);
	}
}
