/*
 * Opens the shop with the left soft key (status 4) without spending a credit. Right then select
 * buys an item for one credit, which starts a timed item and widens the paddle to 48.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrickShopTest
{
	@Test
	public void theLeftSoftKeyOpensTheShopAndItSellsAnItemForACredit() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		StageLayerOne game=(StageLayerOne)driver.play(0);
		assertEquals(3, driver.game.getCredits());
		driver.press(MidletDriver.SELECT);
		driver.waitStatus(game, 4);
		assertEquals("opening buys nothing", 3, driver.game.getCredits());
		driver.press(MidletDriver.RIGHT);
		driver.press(MidletDriver.SELECT);
		driver.waitStatus(game, 0);
		assertEquals(2, driver.game.getCredits());
		assertTrue(game.getItemTimeLeft()>0);
		assertEquals("the demo sells the wide paddle only", 48, game.paddleW);
	}
}
