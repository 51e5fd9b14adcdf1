/*
 * StubServer: a stand-in for the maker's ad server, BI server and push server, for development and tests.
 * It uses the JDK alone (com.sun.net.httpserver) and runs as a single-file program:
 *
 *     java stubs/java/com/alritra/stubs/server/StubServer.java 8090 stubs/policies.properties
 *
 * POST /api/adbox/1.6/load answers the policy named by the body's "policyId" from the policies file
 * (404 for an unknown or missing one). Any other POST path (/bi/report, /push/feedback, ...) is kept,
 * printed as "<path> <body>" and answered {"ok":true}.
 */
package com.alritra.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    public static final String LOAD_PATH = "/api/adbox/1.6/load";

    private static final Pattern POLICY_ID = Pattern.compile("\"policyId\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final Properties policies;
    private final Map<String, List<String>> bodies = new HashMap<String, List<String>>();

    private StubServer(HttpServer server, Properties policies) {
        this.server = server;
        this.policies = policies;
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with the policies of the given file. */
    public static StubServer start(int port, File policies) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(policies), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final StubServer stub = new StubServer(http, properties);
        http.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        http.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** A copy of the bodies received on the path, in arrival order. */
    public List<String> received(String path) {
        synchronized (bodies) {
            List<String> list = bodies.get(path);
            return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"error\":\"method not allowed\"}");
            return;
        }
        String body = readBody(exchange.getRequestBody());
        if (LOAD_PATH.equals(path)) {
            Matcher matcher = POLICY_ID.matcher(body);
            String policyId = matcher.find() ? matcher.group(1) : null;
            String policy = policyId == null ? null : policies.getProperty(policyId);
            if (policyId == null) {
                send(exchange, 404, "{\"error\":\"missing policyId\"}");
            } else if (policy == null) {
                send(exchange, 404, "{\"error\":\"unknown policyId: " + escape(policyId) + "\"}");
            } else {
                send(exchange, 200, policy);
            }
            return;
        }
        synchronized (bodies) {
            List<String> list = bodies.get(path);
            if (list == null) {
                list = new ArrayList<String>();
                bodies.put(path, list);
            }
            list.add(body);
        }
        System.out.println(path + " " + body);
        send(exchange, 200, "{\"ok\":true}");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File policies = new File(args.length > 1 ? args[1] : "stubs/policies.properties");
        StubServer stub = start(port, policies);
        System.out.println("StubServer listening on http://127.0.0.1:" + stub.getPort());
    }
}
