package unnamed;

/**
 * The way a RemoteSession reaches the remote services: over HTTP (HttpTransport) or locally (LocalTransport).
 */
public interface Transport {
}
