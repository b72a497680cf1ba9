package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replacement for the app's content server, on 127.0.0.1. Every answer is computed from a data
 * folder:
 *   version.json          the version code and name, served as it is
 *   default/ID/           the default products
 *   kind/N-NAME/ID/       the products of category N
 * A product folder holds conf.json and the images it names; its zip is built when asked.
 * Run: java stubs/server/java/contentserver/ContentServer.java [data folder] [port]
 */
public class ContentServer {
    private static final Pattern ICON = Pattern.compile("\"iconUrl\"\\s*:\\s*\"([^\"]+)\"");

    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, data));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        start(port, data);
        System.out.println("content server on http://127.0.0.1:" + port + "/ serving " + data);
    }

    private static void handle(HttpExchange exchange, File data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        try {
            if (path.equals("/version")) {
                body = Files.readAllBytes(new File(data, "version.json").toPath());
            } else if (path.equals("/default")) {
                // no scheme here: the app puts "http://" before the default products' zips itself
                body = utf8(products(new File(data, "default"), host));
            } else if (path.equals("/kind/0")) {
                body = utf8(categories(data));
            } else if (path.startsWith("/kind/")) {
                File category = category(data, Integer.parseInt(name));
                body = category == null ? null : utf8("{\"name\":" + quote(category.getName().substring(name.length() + 1))
                        + ",\"products\":" + products(category, "http://" + host) + "}");
            } else if (path.startsWith("/zip/") && name.endsWith(".zip")) {
                body = zip(product(data, name.substring(0, name.length() - 4)));
            } else if (path.startsWith("/thumb/")) {
                File product = product(data, name.substring(0, name.lastIndexOf('.')));
                Matcher icon = ICON.matcher(new String(Files.readAllBytes(new File(product, "conf.json").toPath()), StandardCharsets.UTF_8));
                body = icon.find() ? Files.readAllBytes(new File(product, icon.group(1)).toPath()) : null;
            }
        } catch (IOException | RuntimeException e) {
            body = null;
        }
        int status = body == null ? 404 : 200;
        if (body == null) {
            body = utf8("not found");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Bar: the categories kind/N-NAME as {"categories": [{"id", "name"}], "count"}. */
    private static String categories(File data) {
        StringBuilder json = new StringBuilder("{\"categories\":[");
        File[] kinds = folders(new File(data, "kind"));
        for (int i = 0; i < kinds.length; i++) {
            String[] idName = kinds[i].getName().split("-", 2);
            json.append(i > 0 ? "," : "").append("{\"id\":").append(Integer.parseInt(idName[0]))
                    .append(",\"name\":").append(quote(idName[1])).append('}');
        }
        return json.append("],\"count\":").append(kinds.length).append('}').toString();
    }

    /** The products in a folder as [{"id", "thumb", "zip"}], addressed below base. */
    private static String products(File folder, String base) {
        StringBuilder json = new StringBuilder("[");
        for (File product : folders(folder)) {
            String id = product.getName();
            json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(Integer.parseInt(id))
                    .append(",\"thumb\":").append(quote(base + "/thumb/" + id + ".png"))
                    .append(",\"zip\":").append(quote(base + "/zip/" + id + ".zip")).append('}');
        }
        return json.append(']').toString();
    }

    private static File category(File data, int id) {
        for (File kind : folders(new File(data, "kind"))) {
            if (kind.getName().startsWith(id + "-")) {
                return kind;
            }
        }
        return null;
    }

    private static File product(File data, String id) {
        List<File> owners = new ArrayList<File>(Arrays.asList(folders(new File(data, "kind"))));
        owners.add(new File(data, "default"));
        for (File owner : owners) {
            File product = new File(owner, id);
            if (product.isDirectory()) {
                return product;
            }
        }
        return null;
    }

    /** The product folder's files, conf.json and its images, at the zip's root. */
    private static byte[] zip(File product) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : product.listFiles()) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static File[] folders(File parent) {
        File[] found = parent.listFiles(File::isDirectory);
        if (found == null) {
            return new File[0];
        }
        Arrays.sort(found);
        return found;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
