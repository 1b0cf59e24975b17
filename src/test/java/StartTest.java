/*
 * Follows a fresh launch: FIRE moves on from state 3 to the language list, SELECT on the first
 * entry leads to the sound question, and a second SELECT answers YES. State 6 then shows the
 * six-entry main menu with demo mode on and the DEMO VERSION label.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashLoadingLanguageAndSoundQuestionsThenMainMenuWithDemoLine() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		driver.waitState(3);
		driver.press(MidletDriver.FIRE);
		driver.waitState(2);
		assertArrayEquals(new String[]{"ENGLISH", "FRAN\u00c7AIS"}, driver.items());
		driver.press(MidletDriver.SELECT);
		driver.waitState(30);
		// The panel text is passed as the message, so a failure shows what was actually displayed.
		assertTrue(driver.panelText(), driver.panelText().startsWith("ENABLE SOUND?"));
		assertArrayEquals(new String[]{"YES", "NO"}, driver.items());
		driver.press(MidletDriver.SELECT);
		driver.waitState(6);
		assertTrue(driver.game.demoMode);
		assertEquals("DEMO VERSION", driver.game.getLabel(21));
		assertArrayEquals(new String[]{"PLAY", "SETTINGS", "HIGH SCORES", "HELP", "ABOUT", "BUY FULL GAME"}, driver.items());
	}
}
