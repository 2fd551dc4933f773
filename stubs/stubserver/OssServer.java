// Stand-in for Aliyun OSS (the mitara.oss endpoint, http://127.0.0.1:10006): takes the real OSS Android
// client's PutObject uploads, which it sends path-style (PUT /bucket/key) to an IP endpoint, when they are
// signed with STS credentials handed out by u/ali/sts.do; stores them in a folder and serves them by GET
// /bucket/key. Seed pictures of the stub API's sample data are plain one-colour squares.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class OssServer {
    public static final int PORT = 10006;
    public static final String URL = "http://127.0.0.1:" + PORT;
    private static final Set<String> seeds = ConcurrentHashMap.newKeySet();
    /** access key id -> {secret, security token, expiry millis} */
    private static final Map<String, String[]> credentials = new ConcurrentHashMap<>();
    private static Path dir;
    private static final Object HOLD = new Object();
    private static boolean holding;
    private static int held;

    static void start() throws IOException {
        Path target = Paths.get("target");
        dir = Files.isDirectory(target) ? Files.createDirectories(target.resolve("stub-oss")).toAbsolutePath()
                : Files.createTempDirectory("stub-oss").toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", OssServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "stub-oss");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Holds the uploads that arrive (a slow network) until it is called with false. */
    public static void hold(boolean hold) {
        synchronized (HOLD) {
            holding = hold;
            HOLD.notifyAll();
        }
    }

    /** How many uploads are being held. */
    public static int held() {
        synchronized (HOLD) {
            return held;
        }
    }

    /** The folder the uploads are stored in (one sub-folder per bucket). */
    public static Path folder() {
        return dir;
    }

    /** New STS credentials for an hour: {access key id, secret, security token}. */
    static String[] issue() {
        String[] c = {"STS." + UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""),
                UUID.randomUUID().toString().replace("-", "")};
        credentials.put(c[0], new String[]{c[1], c[2], String.valueOf(System.currentTimeMillis() + 3600_000)});
        return c;
    }

    static String seedUrl(String path) {
        seeds.add("yl-portal/seed/" + path);
        return URL + "/yl-portal/seed/" + path;
    }

    /**
     * The URL of an uploaded object named by its key, or by any URL ending in its key (in whichever bucket it
     * went to); anything else stays as it is.
     */
    static String urlOf(String keyOrUrl) {
        if (keyOrUrl == null || dir == null || keyOrUrl.startsWith(URL)) return keyOrUrl;
        String key = keyOrUrl.replaceFirst("^https?://[^/]+/", "");
        try (var buckets = Files.list(dir)) {
            return buckets.filter(b -> Files.isRegularFile(b.resolve(key).normalize()) && b.resolve(key).normalize().startsWith(b))
                    .findFirst().map(b -> URL + "/" + b.getFileName() + "/" + key).orElse(keyOrUrl);
        } catch (IOException | RuntimeException e) {
            return keyOrUrl;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Path file = dir.resolve(name).normalize();
        byte[] body = ex.getRequestBody().readAllBytes();
        String method = ex.getRequestMethod();
        if (!file.startsWith(dir) || name.indexOf('/') <= 0) {
            reply(ex, 400, "InvalidObjectName", "bucket/key expected");
        } else if (method.equals("PUT")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String keyId = auth == null || !auth.startsWith("OSS ") || !auth.contains(":") ? "" : auth.substring(4, auth.indexOf(':'));
            String[] c = credentials.get(keyId);
            if (c == null || Long.parseLong(c[2]) < System.currentTimeMillis()
                    || !c[1].equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
                reply(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
                return;
            }
            synchronized (HOLD) {
                held++;
                while (holding) {
                    try {
                        HOLD.wait();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                held--;
            }
            Files.createDirectories(file.getParent());
            Files.write(file, body);
            System.out.println("[stub oss] stored " + name + " (" + body.length + " bytes)");
            ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            ex.sendResponseHeaders(200, -1);
            ex.close();
        } else if (method.equals("GET") || method.equals("HEAD")) {
            byte[] data = Files.isRegularFile(file) ? Files.readAllBytes(file) : seeds.contains(name) ? square(name) : null;
            if (data == null) {
                reply(ex, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            String type = URLConnection.guessContentTypeFromName(name);
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            boolean head = method.equals("HEAD");
            ex.sendResponseHeaders(200, head ? -1 : data.length);
            try (OutputStream os = ex.getResponseBody()) {
                if (!head) os.write(data);
            }
        } else {
            reply(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private static void reply(HttpExchange ex, int status, String code, String message) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, xml.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(xml);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 64 px square in one colour taken from the name, as PNG. */
    private static byte[] square(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private OssServer() {
    }
}
