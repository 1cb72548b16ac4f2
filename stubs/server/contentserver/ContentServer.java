// Stand-in for the app's content server (home categories, languages, articles, splash messages,
// premium ids): a small HTTP server on 127.0.0.1 that serves the files of one folder by path
// ("/home?x=1" is home.json or home) and logs each request. The app's settings in
// res/values/settings.xml point at it.
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentServer {
    public static final int PORT = 18089;

    private final HttpServer server;
    /** Each request's path and query, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ContentServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(query == null ? path : path + "?" + query);
            File file = new File(folder, path);
            if (!file.isFile()) {
                file = new File(folder, path + ".json");
            }
            int status = 200;
            byte[] body;
            if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type",
                        file.getName().endsWith(".html") ? "text/html" : "application/json");
            } else {
                status = 404;
                body = "not found".getBytes();
            }
            System.out.println("content server: " + exchange.getRequestMethod() + " " + requests.get(requests.size() - 1)
                    + " -> " + status);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ContentServer(new File(args.length > 0 ? args[0] : "stubs/content"), PORT);
        System.out.println("content server on http://127.0.0.1:" + PORT);
    }
}
