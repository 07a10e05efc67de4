/*
 * Answers every request on a loopback port with one fixed status and body, and records each
 * request so a test can check what the code under test sent. Open it in try-with-resources so that
 * close stops it.
 */
package com.seldedex;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An HTTP server on 127.0.0.1 that answers every request alike and records each one. */
public class LocalServer implements AutoCloseable {
  /** "METHOD /path?query body" of each request. */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  private final HttpServer server;

  public LocalServer(int status, String body) throws IOException {
    // Port 0 lets the system pick a free port, so url reads the real port back from the bound
    // address.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // The body is read before replying so the record includes it; a request with no body leaves
      // a trailing space, as in "GET /r1/messages?device_id=d1 ".
      String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + request);
      byte[] answer = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, answer.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(answer);
      }
    });
    server.start();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
