/*
 * Abstract base that only holds a RemoteSession reference for its subclasses.
 */
package unnamed;

public abstract class BaseController {

	protected RemoteSession presenter;
}
