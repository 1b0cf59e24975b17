import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MazePillTest
{
	@Test
	public void aPowerPillLetsGhostsBeEatenEachForDoubleTheLast() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		GameScreen game=(GameScreen)driver.play(2);
		driver.closePopup(game);
		for(int ghost=0; ghost<GameScreen.GHOSTS; ghost++)
		{
			game.ghostWait[ghost]=0;
			// The ghosts are parked far away at tile (26, 29), so they cannot catch the player
			// before the pill is eaten.
			game.ghostX[ghost]=26*GameScreen.TILE;
			game.ghostY[ghost]=29*GameScreen.TILE;
		}
		game.playerX=GameScreen.TILE;
		game.playerY=4*GameScreen.TILE;
		// The player is put at tile (1, 4) heading up, and a pill eaten there opens a popup.
		game.direction=GameScreen.UP;
		driver.closePopup(game);
		assertTrue(game.getHealth()>0);
		// The pill leaves the ghosts frightened and sets the health above 0.
		assertTrue(game.frightened[0]);
		// the player waits against a wall in a corridor without dots
		game.playerX=9*GameScreen.TILE;
		game.playerY=11*GameScreen.TILE;
		game.direction=GameScreen.LEFT;
		MidletDriver.sleep(200);
		int score=game.getScore();
		catchGhost(game, 0);
		// The first ghost eaten is worth 200.
		assertEquals(score+200, game.getScore());
		driver.closePopup(game);
		catchGhost(game, 1);
		// and the stack of two ghosts adds its combo bonus
		assertEquals(score+200+400+2*10, game.getScore());
		assertTrue("the combo stack", game.getPendingTotal()>=2);
		// A ghost that was eaten waits again before it moves.
		assertTrue(game.ghostWait[0]>0);
	}

	private static void catchGhost(GameScreen game, int ghost)
	{
		game.ghostX[ghost]=game.playerX;
		game.ghostY[ghost]=game.playerY;
		long end=System.currentTimeMillis()+3000;
		while(game.ghostWait[ghost]==0&&System.currentTimeMillis()<end)
		{
			MidletDriver.sleep(10);
		}
		// the frame that caught it adds the combo after the catch
		MidletDriver.sleep(200);
	}
}
