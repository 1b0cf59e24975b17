/*
 * Drops a letter and a wide-paddle pickup onto the brick game's paddle and checks that both are
 * taken and their slots freed. It then serves the ball, drops a multi-ball pickup, and checks that
 * there are two balls and no two of them share a position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrickCatchTest
{
	@Test
	public void thePaddleCatchesAPickupAndALetter() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		StageLayerOne game=(StageLayerOne)driver.play(0);
		int center=game.paddleX+(game.paddleW>>1);
		// Both pickups start 30 px above the paddle at its centre, so they fall onto it.
		game.fallX[1]=center;
		game.fallY[1]=game.paddleY-30;
		game.fallKind[1]=StageLayerOne.LETTER+2;
		game.fallX[0]=center;
		game.fallY[0]=game.paddleY-30;
		game.fallKind[0]=StageLayerOne.WIDE;
		driver.closePopup(game);
		// 48 is the widened paddle width, the same width the shop test expects.
		assertEquals(48, game.paddleW);
		assertTrue(game.effectOn(StageLayerOne.WIDE));
		assertTrue(game.lettersTaken[2]);
		assertEquals(-1, game.fallKind[0]);
		assertEquals(-1, game.fallKind[1]);
		// multi ball with the one ball served and rising: no new ball lies on another
		driver.press(MidletDriver.FIRE);
		game.fallX[0]=game.paddleX+(game.paddleW>>1);
		// Only 4 px above the paddle, so it is caught within a few frames.
		game.fallY[0]=game.paddleY-4;
		game.fallKind[0]=StageLayerOne.MULTI;
		driver.closePopup(game);
		for(int one=0; one<game.balls; one++)
		{
			for(int other=one+1; other<game.balls; other++)
			{
				assertFalse(game.ballX[one]==game.ballX[other]&&game.ballY[one]==game.ballY[other]);
			}
		}
		assertEquals(2, game.balls);
	}
}
