package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Properties;

/**
 * A loopback stand-in for the cam service: listens on 127.0.0.1 at the port of camServicesUrl in
 * resources/config.properties, keeps the last request and answers with the XML a test gives.
 */
public class CamServiceStub {

	public final String configuredUrl;
	public volatile String path;
	public volatile String body;
	private volatile int status = 200;
	private volatile String xml;
	private final HttpServer server;

	private CamServiceStub(String configuredUrl, HttpServer server) {
		this.configuredUrl = configuredUrl;
		this.server = server;
	}

	public static CamServiceStub start(String xml) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = CamServiceStub.class.getClassLoader().getResourceAsStream("resources/config.properties")) {
			properties.load(in);
		}
		String url = properties.getProperty("camServicesUrl");
		HttpServer server = bind(URI.create(url).getPort());
		final CamServiceStub stub = new CamServiceStub(url, server);
		stub.xml = xml;
		server.createContext("/", exchange -> {
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(request);
			stub.path = exchange.getRequestURI().getPath();
			stub.body = request.toString("UTF-8");
			byte[] answer = stub.xml.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(stub.status, answer.length == 0 ? -1 : answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return stub;
	}

	/**
	 * A server on 127.0.0.1:port, not yet started. The port may still be held for a moment by the
	 * server of the test before: binding is retried for up to 10 s.
	 */
	public static HttpServer bind(int port) throws IOException {
		for (int i = 0;; i++) {
			try {
				return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (BindException e) {
				if (i == 50) {
					throw e;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException stop) {
					throw e;
				}
			}
		}
	}

	public void answer(int status, String xml) {
		this.status = status;
		this.xml = xml;
	}

	public void stop() {
		server.stop(0);
	}
}
