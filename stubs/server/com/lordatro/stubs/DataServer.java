// Stand-in for the app's data server (https://data.example), which can't be had here. It serves
// the files under stubs/server/data on a free loopback port: "{{host}}" in a file becomes this
// server's address, and a date written as "now+26h" (or -/d/m) becomes that moment in epoch
// milliseconds, so the data stays current. Runs are pointed at it with -Ddata.host=<address>.
package com.lordatro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataServer {

    private static final Pattern sRelativeDate = Pattern.compile("\"now([+-]\\d+)([dhm])\"");

    private final HttpServer mServer;
    private final File mRoot;

    private DataServer(final File pRoot) throws IOException {
        mRoot = pRoot;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Starts on a free port with the data under stubs/server/data of the working folder.
     */
    public static DataServer start() throws IOException {
        return new DataServer(new File("stubs/server/data"));
    }

    public String address() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(final HttpExchange pExchange) throws IOException {
        final File file = new File(mRoot, pExchange.getRequestURI().getPath());
        byte[] body = null;
        if (file.getCanonicalPath().startsWith(mRoot.getCanonicalPath()) && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            pExchange.sendResponseHeaders(404, -1);
        } else {
            if (file.getName().endsWith(".json")) {
                body = rewrite(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                pExchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else {
                pExchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            pExchange.sendResponseHeaders(200, "HEAD".equals(pExchange.getRequestMethod()) ? -1 : body.length);
            if (!"HEAD".equals(pExchange.getRequestMethod())) {
                try (OutputStream out = pExchange.getResponseBody()) {
                    out.write(body);
                }
            }
        }
        pExchange.close();
    }

    private String rewrite(final String pContent) {
        final long now = System.currentTimeMillis();
        final Matcher matcher = sRelativeDate.matcher(pContent.replace("{{host}}", address()));
        final StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            final long amount = Long.parseLong(matcher.group(1).replace("+", ""));
            final long unit = "d".equals(matcher.group(2)) ? 86_400_000L : "h".equals(matcher.group(2)) ? 3_600_000L : 60_000L;
            matcher.appendReplacement(result, String.valueOf(now + amount * unit));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static void main(final String[] pArguments) throws IOException {
        System.out.println("Data server at " + start().address());
    }
}
