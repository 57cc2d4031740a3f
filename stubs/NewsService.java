/*
 * Stand-in for the news service that HomeActivity calls (port 8081, /NNRSSRest/webresources/service).
 * Run from the project's folder: java stubs/NewsService.java
 * It serves the stories of stubs/stories.tsv (category, date, picture, title, content; a tab
 * between each) and the pictures of stubs/pictures, and writes each ":" of its text as "~", as
 * the app expects of the feed.
 *   GET /NNRSSRest/webresources/service                       the newest story of each category
 *   GET /NNRSSRest/webresources/service?category=C&size=N     the N newest stories of category C
 *   GET /NNRSSRest/webresources/service/images?imgurl=URL&width=W&height=H
 *                                                             URL's picture as a W x H JPEG
 *   GET /pictures/NAME                                        a picture as it is, as a JPEG
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class NewsService {
    static final String SERVICE = "/NNRSSRest/webresources/service";
    /** The keys of the top-stories object and the categories they name. */
    static final String[][] TOP = {{"Featured", "featured"}, {"Sports", "sports"}, {"Chillax", "chillax"},
            {"Blogs", "blog"}, {"Jobs", "jobs"}, {"Life", "life"}};

    static List<String[]> stories = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/stories.tsv"), StandardCharsets.UTF_8)) {
            stories.add(line.split("\t"));
        }
        // Newest first.
        stories.sort((a, b) -> b[1].compareTo(a[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress(8081), 0);
        server.createContext("/", NewsService::handle);
        server.start();
        System.out.println("News service stand-in on port 8081");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String pictureBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pictures/";

        if (path.equals(SERVICE)) {
            List<String> items = new ArrayList<>();
            String json;
            if (query.containsKey("category")) {
                int size = Integer.parseInt(query.getOrDefault("size", "" + stories.size()));
                for (String[] story : stories) {
                    if (story[0].equals(query.get("category")) && items.size() < size) {
                        items.add("{\"Title\":" + quote(story[3]) + ",\"Date\":" + quote(story[1])
                                + ",\"Content\":" + quote(story[4]) + ",\"ImageURL\":" + quote(pictureBase + story[2]) + "}");
                    }
                }
                json = "{\"News\":[" + String.join(",", items) + "]}";
            } else {
                for (String[] top : TOP) {
                    for (String[] story : stories) {
                        if (story[0].equals(top[1])) {
                            items.add(quote(top[0]) + ":{\"Title\":" + quote(story[3])
                                    + ",\"ImageURL\":" + quote(pictureBase + story[2]) + "}");
                            break;
                        }
                    }
                }
                json = "{" + String.join(",", items) + "}";
            }
            reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(SERVICE + "/images")) {
            picture(exchange, query.get("imgurl"), query.get("width"), query.get("height"));
        } else {
            picture(exchange, path, null, null);
        }
    }

    /** Sends the picture named by url's last path segment, scaled to width x height when given. */
    static void picture(HttpExchange exchange, String url, String width, String height) throws IOException {
        File file = new File("stubs/pictures", url.substring(url.lastIndexOf('/') + 1));
        if (!file.isFile()) {
            reply(exchange, 404, "text/plain", "No such picture".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = ImageIO.read(file);
        int w = width == null ? image.getWidth() : Integer.parseInt(width);
        int h = height == null ? image.getHeight() : Integer.parseInt(height);
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        scaled.createGraphics().drawImage(image, 0, 0, w, h, null);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(scaled, "jpg", jpeg);
        reply(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    /** A JSON string, with each ":" written as "~". */
    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace(":", "~") + "\"";
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
