/*
 * Marks homes 1 onward as filled and hops the frog from row 1 into home 0, which clears the level
 * (status 7). Fire then starts the next level, which walls home 1 and plays track index 4.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrogLevelTest
{
	@Test
	public void fillingTheLastHomeClearsTheLevelAndTheNextPlaysTheSecondTrack() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		StageLayerTwo game=(StageLayerTwo)driver.play(1);
		for(int home=1; home<StageLayerTwo.HOMES; home++)
		{
			game.homeState[home]=StageLayerTwo.FILLED;
		}
		game.boughtItem=StageLayerTwo.SWIMMER;
		game.itemTimer=400;
		game.frogX=game.homeX(0);
		game.frogRow=1;
		driver.press(MidletDriver.UP);
		driver.closePopup(game);
		driver.waitStatus(game, 7);
		MidletDriver.sleep(800);
		driver.press(MidletDriver.FIRE);
		driver.waitStatus(game, 0);
		assertEquals(1, game.level);
		assertEquals(StageLayerTwo.WALLED, game.homeState[1]);
		assertEquals(4, driver.field("activeTrackIndex"));
	}
}
