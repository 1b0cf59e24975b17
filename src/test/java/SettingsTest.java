/*
 * Cycles the settings sound entry through its three labels and round to the first, then moves it
 * to SOUND: EFFECTS and restarts the MIDlet, to check that this choice is shown again.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest
{
	@Test
	public void soundEntryCyclesAndTheChoiceOutlivesARestart() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		driver.toMainMenu();
		driver.choose(1);
		driver.waitState(7);
		assertEquals("SOUND: MUSIC", driver.items()[0]);
		driver.press(MidletDriver.SELECT);
		assertEquals("SOUND: EFFECTS", driver.items()[0]);
		driver.press(MidletDriver.SELECT);
		assertEquals("SOUND OFF", driver.items()[0]);
		driver.press(MidletDriver.SELECT);
		assertEquals("SOUND: MUSIC", driver.items()[0]);
		// This fourth SELECT leaves the entry on EFFECTS, the label expected after the restart.
		driver.press(MidletDriver.SELECT);
		driver.press(MidletDriver.BACK);
		driver.waitState(6);
		driver.exitAndRestart();
		driver.toMainMenu();
		driver.choose(1);
		driver.waitState(7);
		assertEquals("SOUND: EFFECTS", driver.items()[0]);
	}
}
