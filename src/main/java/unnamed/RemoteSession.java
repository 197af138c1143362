/*
 * Sets up a session for a device config by resolving the remote services URL and then choosing a
 * transport.
 */
package unnamed;

import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.talnenix.jallatec.rsi.exception.UnexpectedException;

public final class RemoteSession {

	DeviceInfo config;
	UserDTO user;
	String sessionId;

	private Transport transport;
	private LogManager log = new LogManager(getClass().getName());

    private String serviceUrl; // remote services url

	public RemoteSession(DeviceInfo config) throws UnexpectedException {

		this.config = config;

        log.info("Loading Session Properties. Country = " + this.config.country);

        // A non-null override wins over the per-country lookup. If both yield null, the
        // constructor throws instead of building a transport.
        serviceUrl = (this.config.serviceUrlOverride != null) ?
				this.config.serviceUrlOverride : ConfigReader.getRemoteServicesUrl(this.config.country);

        if (serviceUrl == null) {
            throw new UnexpectedException("Cannot create session. Couldn't obtain Remote Services URL");
        }

		// When useLocal is set, LocalTransport is built without the resolved URL.
		transport = config.useLocal ? new LocalTransport() : new HttpTransport(serviceUrl);


    }
}
