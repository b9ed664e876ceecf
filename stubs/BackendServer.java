// Stand-in back end for the app (the real one cannot be had). JDK only, one file:
//   java stubs/BackendServer.java [port] [qr-ttl-seconds]     (defaults: 18080, 120)
// Listens on this machine, HTTP and UDP on the same port:
//   GET /api/login?unique_code=&type=login   QR login: an empty or unknown code gets a new one
//                                            (qr_state 0, ttl); else its state, 0 waiting,
//                                            1 scanned, 2 confirmed with the user
//   GET /api/qr/scan?unique_code=            the phone app scanned the code
//   GET /api/qr/confirm?unique_code=&phone=[&expire_time=][&vip_expire_time=]
//                                            the phone app confirmed: the phone gets a uid;
//                                            expiry times (seconds) only when passed
//   GET /api/config                          tv_official_website pointing at this server
//   GET /api/routes?type=vip|svip            routes, each with its name and UDP endpoint host:port
//   GET /api/version                         the latest version and the URL of its APK
//   GET /download/sdtv.apk                   the APK file (Range: bytes=N- gives 206)
//   UDP                                      each datagram is answered with itself (tunnel stand-in)
// The app's calls (/api/login, config, routes, version) need its device-id header.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    static final int LATEST_VERSION_CODE = 2;
    static final String LATEST_VERSION_NAME = "1.1.0";

    static class QrCode {
        final long expiresAt;
        int state;
        String phone = "";
        String uid = "";
        long expireTime;
        long vipExpireTime;

        QrCode(long expiresAt) {
            this.expiresAt = expiresAt;
        }
    }

    final int port;
    final int ttlSeconds;
    final Map<String, QrCode> codes = new ConcurrentHashMap<>();
    final Map<String, String> uids = new ConcurrentHashMap<>();
    final byte[] apk = new byte[256 * 1024];

    BackendServer(int port, int ttlSeconds) {
        this.port = port;
        this.ttlSeconds = ttlSeconds;
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + i / 251);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int ttl = args.length > 1 ? Integer.parseInt(args[1]) : 120;
        new BackendServer(port, ttl).start();
        System.out.println("BackendServer listening on port " + port + " (HTTP and UDP), QR ttl " + ttl + " s");
    }

    void start() throws IOException {
        InetAddress host = InetAddress.getLoopbackAddress();
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(host, port));
        Thread echo = new Thread(() -> {
            byte[] buffer = new byte[2048];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udp.receive(packet);
                    udp.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                } catch (IOException e) {
                    System.err.println("UDP: " + e);
                }
            }
        }, "udp-echo");
        echo.start();

        HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String hostName = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        try {
            if (path.startsWith("/api/") && !path.startsWith("/api/qr/")
                    && exchange.getRequestHeaders().getFirst("device-id") == null) {
                json(exchange, fail(400, "missing device-id"));
                return;
            }
            switch (path) {
                case "/api/login":
                    json(exchange, login(query.getOrDefault("unique_code", "")));
                    break;
                case "/api/qr/scan":
                    json(exchange, scan(query.getOrDefault("unique_code", "")));
                    break;
                case "/api/qr/confirm":
                    json(exchange, confirm(query));
                    break;
                case "/api/config":
                    json(exchange, ok("{\"tv_official_website\":" + quote(self + "/") + "}"));
                    break;
                case "/api/routes":
                    json(exchange, routes(query.getOrDefault("type", ""), hostName + ":" + port));
                    break;
                case "/api/version":
                    json(exchange, ok("{\"version_code\":" + LATEST_VERSION_CODE + ",\"version_name\":" + quote(LATEST_VERSION_NAME)
                            + ",\"url\":" + quote(self + "/download/sdtv.apk") + "}"));
                    break;
                case "/download/sdtv.apk":
                    download(exchange);
                    break;
                case "/":
                    send(exchange, 200, "text/html; charset=utf-8",
                            "<html><body><a href=\"/download/sdtv.apk\">Download the app</a></body></html>".getBytes(StandardCharsets.UTF_8));
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    String login(String uniqueCode) {
        long now = System.currentTimeMillis();
        QrCode code = codes.get(uniqueCode);
        if (code == null || code.expiresAt <= now) {
            codes.remove(uniqueCode);
            uniqueCode = UUID.randomUUID().toString().replace("-", "");
            code = new QrCode(now + ttlSeconds * 1000L);
            codes.put(uniqueCode, code);
            System.out.println("QR code issued: " + uniqueCode);
        }
        int ttl = (int) ((code.expiresAt - now) / 1000);
        StringBuilder user = new StringBuilder("{\"qr_state\":").append(code.state)
                .append(",\"ttl\":").append(ttl)
                .append(",\"unique_code\":").append(quote(uniqueCode));
        if (code.state == 2) {
            // A confirmed code logs in once.
            codes.remove(uniqueCode);
            user.append(",\"uid\":").append(quote(code.uid))
                    .append(",\"phone\":").append(quote(code.phone))
                    .append(",\"expire_time\":").append(code.expireTime)
                    .append(",\"vip_expire_time\":").append(code.vipExpireTime);
        }
        return ok(user.append("}").toString());
    }

    String scan(String uniqueCode) {
        QrCode code = codes.get(uniqueCode);
        if (code == null || code.expiresAt <= System.currentTimeMillis()) {
            return fail(404, "二维码已失效");
        }
        code.state = Math.max(code.state, 1);
        return ok("null");
    }

    String confirm(Map<String, String> query) {
        QrCode code = codes.get(query.getOrDefault("unique_code", ""));
        String phone = query.getOrDefault("phone", "");
        if (code == null || code.expiresAt <= System.currentTimeMillis() || code.state != 1) {
            return fail(404, "二维码已失效或未扫描");
        }
        if (phone.isEmpty()) {
            return fail(400, "缺少手机号");
        }
        code.phone = phone;
        code.uid = uids.computeIfAbsent(phone, p -> String.valueOf(10001 + uids.size()));
        code.expireTime = Long.parseLong(query.getOrDefault("expire_time", "0"));
        code.vipExpireTime = Long.parseLong(query.getOrDefault("vip_expire_time", "0"));
        code.state = 2;
        return ok("{\"uid\":" + quote(code.uid) + "}");
    }

    String routes(String type, String endpoint) {
        String[] names;
        if (type.equals("vip")) {
            names = new String[]{"VIP 香港 01", "VIP 日本 01"};
        } else if (type.equals("svip")) {
            names = new String[]{"SVIP 香港 专线", "SVIP 新加坡 专线", "SVIP 美国 专线"};
        } else {
            return fail(400, "未知线路类型");
        }
        StringBuilder list = new StringBuilder("[");
        for (int i = 0; i < names.length; i++) {
            list.append(i == 0 ? "" : ",").append("{\"name\":").append(quote(names[i]))
                    .append(",\"endpoint\":").append(quote(endpoint)).append("}");
        }
        return ok(list.append("]").toString());
    }

    void download(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
        }
        byte[] body = java.util.Arrays.copyOfRange(apk, from, apk.length);
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        send(exchange, from > 0 ? 206 : 200, "application/vnd.android.package-archive", body);
    }

    static String ok(String data) {
        return "{\"code\":200,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    static String fail(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + "}";
    }

    static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    static String quote(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" : "").append(c);
        }
        return out.append('"').toString();
    }
}
