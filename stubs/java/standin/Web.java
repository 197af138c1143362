/*
 * Part of the stand-ins (stubs/): the HTTP and HTTPS listeners that the stand-in servers share. One
 * listener a port on 127.0.0.1 (stubs/hosts points every host name here), or on the address that a host given
 * as an address names (a camera's own address on its Wi-Fi Direct network); a request goes to the handler
 * registered for its Host header and the longest path prefix. HTTPS uses the key that the build makes
 * (target/standin.p12, named for every host of stubs/hosts), which the run trusts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Web {

	private static final Map<String, Map<String, HttpHandler>> routes = new HashMap<String, Map<String, HttpHandler>>();

	private Web() {
	}

	/** Serves host:port/path... over HTTPS with the build's key. */
	public static void https(String host, int port, String path, HttpHandler handler) throws Exception {
		route(host, port, path, handler, true);
	}

	/** Serves host:port/path... over plain HTTP. */
	public static void http(String host, int port, String path, HttpHandler handler) throws Exception {
		route(host, port, path, handler, false);
	}

	private static synchronized void route(String host, int port, String path, HttpHandler handler, boolean tls) throws Exception {
		String address = host.matches("[0-9.]+") ? host : "127.0.0.1";
		Map<String, HttpHandler> table = routes.get(address + ":" + port);
		if (table == null) {
			final Map<String, HttpHandler> paths = table = new HashMap<String, HttpHandler>();
			routes.put(address + ":" + port, table);
			HttpServer server = tls ? HttpsServer.create() : HttpServer.create();
			if (tls) {
				((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls()));
			}
			server.bind(new InetSocketAddress(address, port), 0);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "standin-" + port);
				thread.setDaemon(true);
				return thread;
			}));
			server.createContext("/", exchange -> {
				try {
					HttpHandler target = find(paths, exchange);
					if (target == null) {
						reply(exchange, 404, "text/plain", "no such page");
					} else {
						target.handle(exchange);
					}
				} catch (Exception e) {
					e.printStackTrace();
					reply(exchange, 500, "text/plain", String.valueOf(e));
				} finally {
					exchange.close();
				}
			});
			server.start();
		}
		table.put(host + path, handler);
	}

	private static synchronized HttpHandler find(Map<String, HttpHandler> paths, HttpExchange exchange) {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String key = host + exchange.getRequestURI().getPath();
		HttpHandler best = null;
		int length = -1;
		for (Map.Entry<String, HttpHandler> entry : paths.entrySet()) {
			if (key.startsWith(entry.getKey()) && entry.getKey().length() > length) {
				best = entry.getValue();
				length = entry.getKey().length();
			}
		}
		return best;
	}

	/** The TLS context of the build's key (target/standin.p12). */
	public static SSLContext tls() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		return tls;
	}

	/** The query's and a form body's parameters, decoded (the body is read here). */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	public static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		reply(exchange, status, contentType, text.getBytes("UTF-8"));
	}

	public static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}
}
