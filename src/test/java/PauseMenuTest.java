/*
 * Drives a running game through MidletDriver from play into the pause menu, waiting for each
 * numbered state before it checks the labels shown there. It goes through the sound entry, a list
 * reached from the menu, a further state reached by key presses, and QUIT TO MENU, whose
 * confirmation panel SELECT accepts to reach state 6.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseMenuTest
{
	@Test
	public void backInPlayOpensThePauseMenuAndEachEntryWorks() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		driver.play(0);
		driver.press(MidletDriver.BACK);
		driver.waitState(13);
		assertArrayEquals(new String[]{"CONTINUE", "SOUND: MUSIC", "HELP", "QUIT TO MENU"}, driver.items());
		// The sound label changes in place, so it is read at once with no waitState.
		driver.choose(1);
		assertEquals("SOUND: EFFECTS", driver.items()[1]);
		driver.choose(1);
		driver.waitState(10);
		assertArrayEquals(new String[]{"CONTROLS", "C-R-E-D-I-T", "BRICK BREAKER"}, driver.items());
		driver.press(MidletDriver.BACK);
		driver.waitState(13);
		driver.press(MidletDriver.UP);
		driver.press(MidletDriver.UP);
		driver.press(MidletDriver.SELECT);
		driver.waitState(32);
		driver.press(MidletDriver.BACK);
		driver.waitState(13);
		driver.choose(3);
		driver.waitState(30);
		assertEquals("QUIT TO MENU", driver.panelText().trim());
		driver.press(MidletDriver.SELECT);
		driver.waitState(6);
	}
}
