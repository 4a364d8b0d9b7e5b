/*
 * Lets all tests share one local ranking server; start must run before without, or without finds
 * server null and throws.
 */
package com.syvetia.scoresort;

import java.io.IOException;

import rankserver.RankingServer;

/** Starts the ranking server stand-in once, on 127.0.0.1 and a free port, and points scoresort.url at it. */
public class LocalServer {
	private static RankingServer server;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = new RankingServer(0);
			System.setProperty("scoresort.url", "http://127.0.0.1:" + server.getPort());
		}
	}

	/** Stops the server for the duration of body, then starts it again on the same port. */
	public static synchronized void without(Runnable body) throws IOException {
		int port = server.getPort();
		server.stop();
		try {
			body.run();
		} finally {
			// Runs in finally, so the server comes back even when body throws, on the same port
			// that scoresort.url still names.
			server = new RankingServer(port);
		}
	}
}
