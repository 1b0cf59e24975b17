/*
 * Picks the second language, French, at the first start and checks the French sound question, menu
 * and settings. It then switches to English from settings, exits, restarts, and checks that
 * English is kept.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest
{
	@Test
	public void frenchChosenAtFirstStartThenEnglishFromSettingsIsKept() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		driver.waitState(3);
		driver.press(MidletDriver.FIRE);
		driver.waitState(2);
		// On the first-start language list (state 2), the second entry gives French.
		driver.choose(1);
		driver.waitState(30);
		assertTrue(driver.panelText(), driver.panelText().startsWith("ACTIVER LE SON ?"));
		driver.press(MidletDriver.SELECT);
		driver.waitState(6);
		assertEquals("JOUER", driver.items()[0]);
		driver.choose(1);
		driver.waitState(7);
		assertArrayEquals(new String[]{"SON : MUSIQUE", "LANGUE"}, driver.items());
		driver.choose(1);
		driver.waitState(2);
		// Up moves to the first entry, English.
		driver.press(MidletDriver.UP);
		driver.press(MidletDriver.SELECT);
		driver.waitState(7);
		assertArrayEquals(new String[]{"SOUND: MUSIC", "LANGUAGE"}, driver.items());
		driver.press(MidletDriver.BACK);
		driver.waitState(6);
		// After the restart toMainMenu sees a saved value and skips the language list.
		driver.exitAndRestart();
		driver.toMainMenu();
		assertEquals("PLAY", driver.items()[0]);
	}
}
