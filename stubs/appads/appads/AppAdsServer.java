/*
 * Stand-in for the cross-promotion ad server that the Exit screen asks for promoted apps
 * (GET /getappads.php?package=<asking package>). It answers {"data":{"posts":[...]}} with the
 * entries of a data file, one "package_label" a line, leaving out the asking package's own entry.
 * The app reaches it through the JVM's proxy settings (http.proxyHost, http.proxyPort), so the URL
 * in the app stays as it is.
 *
 * Run: java stubs/appads/appads/AppAdsServer.java [port, default 8080] [data file, default stubs/appads/posts.txt]
 */
package appads;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.StringJoiner;

public class AppAdsServer {

    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String asking = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("package=")) {
                    asking = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
                }
            }
            StringJoiner posts = new StringJoiner(",", "[", "]");
            for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
                String entry = line.trim();
                if (entry.isEmpty() || entry.startsWith("#") || entry.split("_")[0].equals(asking)) {
                    continue;
                }
                posts.add("\"" + entry.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            }
            byte[] body = ("{\"data\":{\"posts\":" + posts + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/appads/posts.txt");
        start(port, data);
        System.out.println("App ads stand-in on 127.0.0.1:" + port + ", serving " + data);
    }
}
