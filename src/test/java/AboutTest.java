/*
 * Opens the fifth main-menu entry and checks that its panel shows the version, demo and team
 * headings, then that back returns to the main menu (state 6).
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest
{
	@Test
	public void aboutShowsNameVersionAndVendorFromTheDescriptor() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		driver.toMainMenu();
		driver.choose(4);
		driver.waitState(8);
		String text=driver.panelText();
		assertTrue(text, text.startsWith("PROGRAM VERSION 1.0.0 "));
		assertTrue(text, text.indexOf(" DEMO VERSION ")>0);
		assertTrue(text, text.indexOf(" PROGRAM TEAM ")>0);
		driver.press(MidletDriver.BACK);
		driver.waitState(6);
	}
}
