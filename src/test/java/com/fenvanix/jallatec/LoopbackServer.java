package com.fenvanix.jallatec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A test HTTP server on 127.0.0.1 that answers with what the test builds and keeps each request. */
final class LoopbackServer implements AutoCloseable {

	interface Answer {
		void answer(HttpExchange exchange, String body) throws IOException;
	}

	final HttpServer server;
	/** "METHOD uri" then a line break and the body, for every request received. */
	final List<String> requests = new CopyOnWriteArrayList<String>();

	LoopbackServer(int port, String path, final Answer answer) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, exchange -> {
			String body = read(exchange.getRequestBody());
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body);
			answer.answer(exchange, body);
			exchange.close();
		});
		server.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
