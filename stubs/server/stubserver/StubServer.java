// Stub server (a stand-in for the app's outside servers, plain JDK HTTP server): the ad-configuration
// endpoints and the video-status API (effect pages from effects.tsv, the latest release from
// latest_release.json, and each effect's thumbnail, preview video and asset zip, made with Debian's
// ffmpeg into -Dstub.media, default <tmp>/stub-media, when first asked for). Start: java stubs/server/stubserver/StubServer.java [port] (default 8089, or -Dstub.port); data files
// are read from -Dstub.data (default stubs/server). The app reaches it through the JVM's HTTP proxy
// setting (http.proxyHost/http.proxyPort), so the hosts the app names are left as they are.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    private final File dataDir;
    private final File mediaDir = new File(System.getProperty("stub.media", System.getProperty("java.io.tmpdir") + "/stub-media"));
    private final HttpServer server;

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port, new File(System.getProperty("stub.data", "stubs/server")));
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8089);
        start(port);
        System.out.println("stub server on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/api.php")) {
                String packageName = form(exchange).get("package_name");
                Properties ads = new Properties();
                try (Reader in = new InputStreamReader(new FileInputStream(new File(dataDir, "ads.properties")), StandardCharsets.UTF_8)) {
                    ads.load(in);
                }
                send(exchange, 200, "application/json", packageName == null ? "" : ads.getProperty(packageName, ""));
            } else if (path.equals("/api/effects")) {
                send(exchange, 200, "application/json", effectsPage(exchange));
            } else if (path.equals("/api/latest_release")) {
                send(exchange, 200, "application/json", Files.readAllBytes(new File(dataDir, "latest_release.json").toPath()));
            } else if (path.matches("/media/\\w+/(thumb\\.png|preview\\.mp4)") || path.matches("/assets/\\w+\\.zip")) {
                String id = path.startsWith("/assets/") ? path.substring(8, path.length() - 4) : path.split("/")[2];
                String[] effect = effect(id);
                if (effect == null) {
                    send(exchange, 404, "text/plain", "no effect " + id);
                } else {
                    File file = media(effect, path.substring(path.lastIndexOf('/') + 1));
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".zip") ? "application/zip" : "video/mp4", Files.readAllBytes(file.toPath()));
                }
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The catalog's rows: id, name, width, duration, popularity, date, images, colour. */
    private List<String[]> catalog() throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, "effects.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private String[] effect(String id) throws IOException {
        for (String[] row : catalog()) {
            if (row[0].equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** limit effects from offset (0 when absent), type 1 newest first, otherwise most popular first. */
    private String effectsPage(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        // The category the app sends is never read, so every page is cut from the whole catalog; a
        // missing offset counts as 0 (the app leaves a null offset out) and a missing limit as 10.
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        List<String[]> rows = catalog();
        // Only type "1" sorts by the date column, compared as text, so dates must be stored in a
        // form that sorts that way; any other type, not just 2, sorts by the popularity column.
        if ("1".equals(query.get("type"))) {
            rows.sort(Comparator.comparing((String[] row) -> row[5]).reversed());
        } else {
            rows.sort(Comparator.comparing((String[] row) -> Integer.parseInt(row[4])).reversed());
        }
        // Links reuse the request's Host header, so the app, which reaches this server through its
        // HTTP proxy setting, sends its later thumbnail, preview and zip requests back here under
        // the host it named.
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) {
            String[] row = rows.get(i);
            json.append(i > offset ? "," : "").append(String.format(
                    "{\"name\":\"%s\",\"image_url\":\"%s/media/%s/thumb.png\",\"video_url\":\"%s/media/%s/preview.mp4\","
                            + "\"asset_name\":\"%s/assets/%s.zip\",\"width\":%s,\"duration\":%s}",
                    row[1], host, row[0], host, row[0], host, row[0], row[2], row[3]));
        }
        return json.append("]}").toString();
    }

    /** Makes (once) and returns an effect's thumb.png, preview.mp4 or zip. */
    private synchronized File media(String[] effect, String name) throws Exception {
        String id = effect[0];
        int width = Integer.parseInt(effect[2]);
        int height = width == 540 ? 960 : 540;
        int duration = Integer.parseInt(effect[3]);
        int images = Integer.parseInt(effect[6]);
        File folder = new File(mediaDir, id);
        File zip = new File(mediaDir, id + ".zip");
        // Unlike a hosted server, an effect's files are made on first request from the size,
        // duration, colour and image count in its catalog row; the method is synchronized, and the
        // zip is moved into place only after every entry is written, so its existence marks a
        // finished set.
        if (!zip.exists()) {
            folder.mkdirs();
            String size = width + "x" + height;
            ffmpeg("-f", "lavfi", "-i", "color=c=" + effect[7] + ":s=" + size + ":d=" + duration + ":r=25",
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", new File(folder, "output.mp4").getPath());
            Files.copy(new File(folder, "output.mp4").toPath(), new File(folder, "preview.mp4").toPath());
            ffmpeg("-f", "lavfi", "-i", "color=c=" + effect[7] + ":s=" + size, "-frames:v", "1", new File(folder, "thumb.png").getPath());
            String[] colours = {"white", "0x4CAF50", "0x2196F3"};
            StringBuilder inputs = new StringBuilder();
            StringBuilder graph = new StringBuilder();
            String last = "0:v";
            for (int i = 1; i <= images; i++) {
                ffmpeg("-f", "lavfi", "-i", "color=c=" + colours[i - 1] + ":s=" + size, "-frames:v", "1", new File(folder, "image" + i + ".png").getPath());
                inputs.append(i > 1 ? "," : "").append("{\"prefix\":[\"-loop\",\"1\",\"-t\",\"" + duration + "\",\"-i\"],\"postfix\":[]}");
                double from = (double) duration * (i - 1) / images;
                double to = (double) duration * i / images;
                String out = i == images ? "v" : "v" + i;
                graph.append("[").append(i).append(":v]scale=iw*3/4:-2,{sarlog}=1,{scancode}=t=in:st=").append(from).append(":d=0.5[i").append(i).append("];")
                        .append("[").append(last).append("][i").append(i).append("]{logdash}=(W-w)/2:(H-h)/2:enable='between(t,")
                        .append(from).append(",").append(to).append(")'[").append(out).append("]").append(i == images ? "" : ";");
                last = out;
            }
            String script = "{\"initial_inputs\":[{\"prefix\":[\"-i\"],\"name\":\"output.mp4\",\"postfix\":[]}],"
                    + "\"images\":[" + inputs + "],\"m\":[\"{system}\"],\"r\":[\"" + graph + "\"],"
                    + "\"n\":[\"{dashcode}\",\"[v]\"],\"o\":[\"-t\",\"" + duration + "\"],\"c\":[\"-an\"],"
                    + "\"p\":[\"{dashcode}\",\"" + (images + 2) + ":a\",\"-c:a\",\"aac\",\"-shortest\"],"
                    + "\"g\":[\"-c:v\",\"libx264\",\"-pix_fmt\",\"yuv420p\"],\"d\":[],\"f\":[],\"l\":[],\"q\":[],\"s\":[]}";
            Files.write(new File(folder, "system_log.json").toPath(), script.getBytes(StandardCharsets.UTF_8));
            File partial = new File(mediaDir, id + ".zip.part");
            try (ZipOutputStream out = new ZipOutputStream(new java.io.FileOutputStream(partial))) {
                for (String entry : new String[]{"output.mp4", "system_log.json"}) {
                    zipEntry(out, new File(folder, entry));
                }
                for (int i = 1; i <= images; i++) {
                    zipEntry(out, new File(folder, "image" + i + ".png"));
                }
            }
            Files.move(partial.toPath(), zip.toPath());
        }
        return name.endsWith(".zip") ? zip : new File(folder, name);
    }

    private static void zipEntry(ZipOutputStream out, File file) throws IOException {
        out.putNextEntry(new ZipEntry(file.getName()));
        out.write(Files.readAllBytes(file.toPath()));
        out.closeEntry();
    }

    private static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.path", "ffmpeg"));
        command.add("-y");
        command.add("-loglevel");
        command.add("error");
        command.addAll(java.util.Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + output);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (body == null) {
            return values;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
