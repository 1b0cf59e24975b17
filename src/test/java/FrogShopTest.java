/*
 * Buys the shop's first item, the time freeze, for one credit, and checks that timeLeft does not
 * change over half a second.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrogShopTest
{
	@Test
	public void theShopSellsTheTimeFreezeForACredit() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		StageLayerTwo game=(StageLayerTwo)driver.play(1);
		driver.buyTheFirstItem(game);
		assertEquals(2, driver.game.getCredits());
		assertTrue(game.itemOn(StageLayerTwo.TIME_FREEZE));
		int time=game.timeLeft;
		MidletDriver.sleep(500);
		assertEquals("the time bar stands still", time, game.timeLeft);
	}
}
