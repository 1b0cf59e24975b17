/*
 * Hops the frog across a row of dots, then onto a letter and a beetle placed on the middle bank.
 * It checks the rising dot scores, the taken letter, the beetle's score and removal, and a pending
 * combo.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrogItemsTest
{
	@Test
	public void hoppingOntoDotsInARowALetterAndABeetleTakesThem() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		StageLayerTwo game=(StageLayerTwo)driver.play(1);
		// the row of dots on the middle bank, taken hop after hop: the second scores more
		game.frogRow=StageLayerTwo.MIDDLE_BANK;
		// One cell left of the first dot, so the two right hops land on two dots in turn, scoring
		// 10 then 20.
		game.frogX=game.itemX[0]-StageLayerTwo.CELL;
		driver.press(MidletDriver.RIGHT);
		driver.press(MidletDriver.RIGHT);
		assertEquals(10+20, game.getScore());
		game.addScore(0);
		for(int index=0; index<game.itemLife.length; index++)
		{
			// A life of -1 clears every item, so only the two placed below lie on the bank.
			game.itemLife[index]=-1;
		}
		game.frogRow=StageLayerTwo.MIDDLE_BANK;
		game.frogX=100;
		game.itemKind[0]=StageLayerTwo.LETTER;
		game.itemLetter[0]=4;
		game.itemRow[0]=StageLayerTwo.MIDDLE_BANK;
		// The letter is one cell and the beetle two cells left of the frog, so each left hop takes
		// one; the letter opens a popup that must be closed first.
		game.itemX[0]=100-StageLayerTwo.CELL;
		game.itemLife[0]=1000;
		game.itemKind[1]=StageLayerTwo.BEETLE;
		game.itemRow[1]=StageLayerTwo.MIDDLE_BANK;
		game.itemX[1]=100-2*StageLayerTwo.CELL;
		game.itemLife[1]=1000;
		driver.press(MidletDriver.LEFT);
		driver.closePopup(game);
		assertTrue(game.lettersTaken[4]);
		driver.press(MidletDriver.LEFT);
		assertEquals(200, game.getScore());
		assertEquals(-1, game.itemLife[1]);
		assertTrue("the combo counts it", game.getPendingTotal()>0);
	}
}
