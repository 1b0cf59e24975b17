import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MazeShopTest
{
	@Test
	public void theShopSellsTheSpeedBootsForACredit() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		GameScreen game=(GameScreen)driver.play(2);
		driver.closePopup(game);
		driver.buyTheFirstItem(game);
		assertEquals(2, driver.game.getPageIndex());
		assertTrue(game.itemOn(GameScreen.SPEED_BOOTS));
	}
}
