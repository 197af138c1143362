/*
 * A mutable result that discovery fills field by field; the scenario and addresses stay null, and
 * the ports zero, until they are set.
 */
package com.priveria.shc.stun;

/**
 * Result of StunClient.discover: the NAT scenario found, the public and local endpoints, and the
 * error the server reported, if any.
 */
public class DiscoveryInfo {

	public enum ConnectionScenario {
		UDP_BLOCKED, OPEN_INTERNET, FULL_CONE_NAT, SYMMETRIC_FIREWALL, SYMMETRIC_NAT, RESTRICTED_PORT_NAT, RESTRICTED_CORNE_NAT
	}

	public ConnectionScenario connectionScenario = null;
	public boolean natted = false;
	public String publicIpAddress = null;
	public byte[] publicAddressBytes = null;
	public int publicPort = 0;
	public String localIpAddress = null;
	public int localPort = 0;
	private int errorCode = 0;
	private String errorReason = null;

	/**
	 * An ERROR-CODE value holds the class (hundreds) in byte 2, the number in byte 3, then the
	 * reason phrase.
	 */
	public final void setErrorCode(MessageAttribute attribute) {
		byte[] value = attribute.value;
		// A value under 4 bytes leaves the previous code and reason unchanged.
		if (value.length < 4) {
			return;
		}
		// Only the low three bits of byte 2 count: bytes 0x04 0x01 give 4 * 100 + 1 = 401.
		errorCode = (value[2] & 0x07) * 100 + (value[3] & 0xFF);
		// The phrase is decoded with the platform default charset.
		errorReason = new String(value, 4, value.length - 4);
	}

	public final void setErrorReason(String reason) {
		errorReason = reason;
	}
}
