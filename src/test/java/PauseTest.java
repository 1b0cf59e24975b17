import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest
{
	@Test
	public void hidingTheCanvasPausesAndTheLeftSoftKeyResumesAndAPauseInPlayStopsIt() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		driver.toMainMenu();
		// what the emulator's window does when it is iconified and restored
		MIDletBridge.getMIDletAccess().pauseApp();
		// The pause is given time to be handled before the app is started again.
		MidletDriver.sleep(500);
		MIDletBridge.getMIDletAccess().startApp();
		MidletDriver.sleep(500);
		assertTrue((Boolean)driver.field("showingPause"));
		assertEquals("CONTINUE?", driver.game.getLabel(35));
		driver.press(MidletDriver.SELECT);
		// A fixed sleep is used because the state stays 6 throughout, so there is no state to wait
		// for.
		MidletDriver.sleep(2500);
		assertFalse((Boolean)driver.field("showingPause"));
		assertEquals(6, driver.game.state);
		// in play, the pause alone (the window iconified) stops the game at the pause menu
		driver.playFromMainMenu(0);
		MIDletBridge.getMIDletAccess().pauseApp();
		MidletDriver.sleep(500);
		// No startApp follows here.
		assertEquals(13, driver.game.state);
	}
}
