/*
 * Back on the main menu asks whether to quit (state 30) and offers yes and no. Yes passes through
 * the demo screen (state 42) and the closing screen (state 31), and then the MIDlet ends.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void yesOnTheExitQuestionShowsDemoThenClosingScreenAndEnds() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		driver.toMainMenu();
		driver.press(MidletDriver.BACK);
		driver.waitState(30);
		assertTrue(driver.panelText().startsWith("QUIT THE GAME?"));
		assertArrayEquals(new String[]{"YES", "NO"}, driver.items());
		driver.press(MidletDriver.SELECT);
		// The MIDlet is still running on the demo screen.
		driver.waitState(42);
		assertFalse(driver.ended());
		driver.waitState(31);
		assertTrue(driver.panelText().startsWith("THANK YOU FOR PLAYING!"));
		// The closing screen ends the MIDlet by itself within 20 seconds, without a key press.
		long end=System.currentTimeMillis()+20000;
		while(!driver.ended()&&System.currentTimeMillis()<end)
		{
			MidletDriver.sleep(100);
		}
		assertTrue(driver.ended());
	}
}
