package unnamed;

/**
 * Transport of a session opened with DeviceInfo.useLocal: nothing is sent over the network.
 */
public class LocalTransport implements Transport {
}
