/*
 * Returns the first usable IPv4 address found by walking the device's interfaces in the order the
 * platform lists them.
 */
package unnamed;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network helpers of the STUN client.
 */
public final class NetworkUtils {

	/**
	 * The first IPv4 address of an interface that is up and not loopback, or null when there is
	 * none.
	 */
	public static InetAddress getLocalInetAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				// Down and loopback interfaces are skipped, so the loopback address is never
				// returned.
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 addresses are passed over; an interface that has only IPv6 gives
					// nothing, and the scan moves on to the next interface.
					if (address instanceof Inet4Address) {
						return address;
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the whole scan and yields null, even when a later interface would
			// have had an address.
			e.printStackTrace();
		}
		return null;
	}
}
