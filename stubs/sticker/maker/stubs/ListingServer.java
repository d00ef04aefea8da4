// Stand-in for the sticker listing server: serves root/<node>/<flair>/<image> on loopback as a listing JSON and the image bytes.
package sticker.maker.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Serves a folder tree on a random loopback port in the shape of a Reddit listing: <node>/.json
 * lists the PNG and JPEG files of each subfolder, sorted, each child's data holding only a url on
 * this server and the subfolder name as link_flair_text; <node>/<flair>/<image> returns those
 * bytes, and other paths get 404.
 */
public final class ListingServer {
    private final File root;
    private final HttpServer server;

    private ListingServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static ListingServer start(File root) throws IOException {
        return new ListingServer(root);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String[] parts = exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/");
        for (String part : parts) {
            if (part.isEmpty() || part.equals("..") || part.equals(".")) {
                send(exchange, 404, null, null);
                return;
            }
        }
        File node = new File(root, parts[0]);
        if (parts.length == 2 && parts[1].equals(".json") && node.isDirectory()) {
            send(exchange, 200, "application/json; charset=utf-8", listing(node, limit(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = parts.length == 3 ? new File(new File(node, parts[1]), parts[2]) : null;
        if (file != null && file.isFile() && contentType(file.getName()) != null) {
            send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, null, null);
        }
    }

    private String listing(File node, int limit) throws Exception {
        JSONArray children = new JSONArray();
        File[] flairs = node.listFiles(File::isDirectory);
        if (flairs == null) flairs = new File[0];
        Arrays.sort(flairs);
        for (File flair : flairs) {
            File[] images = flair.listFiles(f -> f.isFile() && contentType(f.getName()) != null);
            if (images == null) continue;
            Arrays.sort(images);
            for (File image : images) {
                if (children.length() >= limit) break;
                String path = "/" + node.getName() + "/" + flair.getName() + "/" + image.getName();
                JSONObject data = new JSONObject()
                        .put("url", new URI("http", null, "127.0.0.1", server.getAddress().getPort(), path, null, null).toASCIIString())
                        .put("link_flair_text", flair.getName());
                children.put(new JSONObject().put("data", data));
            }
        }
        return new JSONObject().put("data", new JSONObject().put("children", children)).toString();
    }

    private static int limit(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("limit=")) {
                    try {
                        return Math.max(0, Integer.parseInt(pair.substring(6)));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        // With no usable limit every image is listed, where Reddit gives 25 children by default
        // and at most 100 for any limit.
        return Integer.MAX_VALUE;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
