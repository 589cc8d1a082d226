/*
 * Stand-in for the content server, which can't be had: a static file server over the JDK's
 * com.sun.net.httpserver that serves the sample content of stubs/content on loopback, at the
 * address that R.array.default_server_uris names, and the start time of the video that the
 * synchronized audio follows (/synchro/start, in milliseconds since 1970).
 */
package com.aldenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ContentServer {
    private static final Path ROOT = Paths.get("stubs", "content").toAbsolutePath().normalize();
    private static HttpServer server;

    /** When the video started; now, unless set. */
    public static volatile long videoStart = System.currentTimeMillis();

    private ContentServer() {
    }

    /** Serves at the address, such as "http://localhost:8765/"; does nothing when serving. */
    public static synchronized void start(String address) throws IOException {
        if (server != null) return;
        URI uri = URI.create(address);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(uri.getHost()), uri.getPort()), 0);
        server.createContext("/synchro/start", exchange ->
                send(exchange, 200, Long.toString(videoStart).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/", exchange -> {
            Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(ROOT) && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
