/*
 * Replaces the emulator behind MIDletBridge with a proxy that records platformRequest arguments
 * and passes every other call on to the real host. The test then picks the sixth menu entry,
 * confirms on the buy panel and waits for the MIDlet to end. The one recorded request must be the
 * descriptor's URL.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class BuyTest
{
	@Test
	public void demoBuyOpensTheDescriptorUrlAndEndsTheMidlet() throws Exception
	{
		MidletDriver driver=new MidletDriver();
		final MicroEmulator host=MIDletBridge.getMicroEmulator();
		final List<Object> requests=new ArrayList<Object>();
		// Returning false from platformRequest tells the MIDlet it need not exit before the
		// request is served, so the MIDlet's own code ends it.
		MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{MicroEmulator.class}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				if(method.getName().equals("platformRequest"))
				{
					requests.add(args[0]);
					return Boolean.FALSE;
				}
				return method.invoke(host, args);
			}
		}));
		driver.toMainMenu();
		// The sixth entry exists only in the demo build that this descriptor runs.
		assertEquals("BUY FULL GAME", driver.items()[5]);
		driver.choose(5);
		driver.waitState(42);
		assertTrue(driver.panelText(), driver.panelText().indexOf("BUY THE FULL GAME")>0);
		driver.press(MidletDriver.SELECT);
		while(!driver.ended())
		{
			MidletDriver.sleep(100);
		}
		assertEquals("[http://localhost/]", requests.toString());
	}
}
