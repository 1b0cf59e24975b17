/*
 * Checks that PLAY on the main menu leads to a list of three game modes with three banners, and
 * that BACK leads back to state 6.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest
{
	@Test
	public void playShowsTheThreeModeBannersAndBackReturns() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		driver.toMainMenu();
		driver.choose(0);
		driver.waitState(11);
		assertArrayEquals(new String[]{"BRICK BREAKER", "FROG CROSSING", "MAZE CHASE"}, driver.items());
		assertEquals(3, ((Image[])driver.field("banners")).length);
		driver.press(MidletDriver.BACK);
		driver.waitState(6);
	}
}
