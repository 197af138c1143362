/*
 * Subclasses read and replace session; nothing here opens or closes it.
 */
package unnamed;

/**
 * Base of the service façades: holds the session opened by the last call.
 */
public abstract class BaseService {

    protected RemoteSession session;
}
