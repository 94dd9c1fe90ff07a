/*
 * Stand-in for the ad network's server, which is not rebuilt: an HTTP server on localhost that
 * records the query of each ConfirmDownload request and answers with lines of its own. While it
 * runs, the JVM's http.proxyHost and http.proxyPort point the app's request at it, so the URL in
 * the code stays as written.
 */
package com.meldelix.slots.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AdServer implements HttpHandler {

    public final BlockingQueue<String> queries = new LinkedBlockingQueue<String>();
    private final HttpServer server;
    private int answered;

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/scripts/ConfirmDownload.aspx", this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    /** Answers "download N confirmed" for the Nth request, then a second line. */
    public void handle(HttpExchange exchange) throws IOException {
        queries.add(exchange.getRequestURI().getRawQuery());
        byte[] body = ("download " + ++answered + " confirmed\nend\n").getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
