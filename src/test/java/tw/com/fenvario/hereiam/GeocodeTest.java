/*
 * Calls MainActivity.getFromLocation against a local GeocodeServer on port 80 that knows one
 * position. That position yields its single address, any other position an empty list, and once
 * the server is stopped the call returns null.
 */
package tw.com.fenvario.hereiam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Address;

import geocode.GeocodeServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in its own surefire execution, whose hosts file sends the service's name to this machine. */
@RunWith(RobolectricTestRunner.class)
public class GeocodeTest {
	@Test
	public void getFromLocationAsksTheWebService() throws Exception {
		GeocodeServer server = new GeocodeServer(new InetSocketAddress("127.0.0.1", 80),
				Collections.singletonMap("25.5,121.25", "1 Harbour Road, Keelung"));
		try {
			List<Address> found = MainActivity.getFromLocation(25.5, 121.25, 1);
			assertEquals(1, found.size());
			assertEquals("1 Harbour Road, Keelung", found.get(0).getAddressLine(0));

			assertTrue(MainActivity.getFromLocation(10.0, 20.0, 1).isEmpty());
		} finally {
			server.stop();
		}
		// With no server answering, the result is null, which differs from the empty list a
		// ZERO_RESULTS reply gives.
		assertNull(MainActivity.getFromLocation(25.5, 121.25, 1));
	}
}
