package com.fenvanix.jallatec;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A camera on 127.0.0.1 that answers HTTPS with what the test builds, with the stand-ins' key
 * (target/standin.p12, named for 127.0.0.1 too), which the run trusts (javax.net.ssl.trustStore).
 * It keeps every request as "METHOD uri", a line break and the body.
 */
final class LoopbackHttpsCamera implements AutoCloseable {

	private final HttpsServer server;
	final List<String> requests = new CopyOnWriteArrayList<String>();

	LoopbackHttpsCamera(LoopbackServer.Answer answer) throws Exception {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(standin.Web.tls()));
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body);
			answer.answer(exchange, body);
			exchange.close();
		});
		server.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
