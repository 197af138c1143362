package unnamed;

/**
 * The way a RemoteSession reaches the remote services: over HTTP (HttpClient2) or locally (LocalTransport).
 */
public interface Transport {
}
