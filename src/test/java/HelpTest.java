/*
 * Opens help (state 10), checks its six topics, and for each one opens its page, holds down and
 * then up. After each topic, back returns to the list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest
{
	@Test
	public void everyTopicScrollsWithUpAndDownAndBackReturns() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		driver.toMainMenu();
		driver.choose(3);
		driver.waitState(10);
		assertArrayEquals(new String[]{"HOW TO PLAY", "CONTROLS", "C-R-E-D-I-T", "BRICK BREAKER", "FROG CROSSING", "MAZE CHASE"}, driver.items());
		// The state each topic opens, in list order.
		int[] pages={35, 40, 39, 36, 37, 38};
		for(int topic=0; topic<pages.length; topic++)
		{
			// back on the list the cursor stands on the topic just read
			driver.choose(topic==0 ? 0 : 1);
			driver.waitState(pages[topic]);
			ItemList page=(ItemList)driver.field("labelScroller");
			driver.hold(MidletDriver.DOWN, 600);
			int scrolled=page.scrollY;
			// A page whose content fits its height has nothing to scroll.
			if(page.contentHeight>page.height)
			{
				assertTrue("page "+pages[topic]+" scrolls down", scrolled>0);
			}
			driver.hold(MidletDriver.UP, 600);
			// Up must scroll back, unless down never moved the page.
			assertTrue(page.scrollY<scrolled||scrolled==0);
			driver.press(MidletDriver.BACK);
			driver.waitState(10);
		}
		assertEquals(10, driver.game.state);
	}
}
