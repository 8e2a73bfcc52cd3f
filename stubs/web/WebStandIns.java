/* Stand-ins for the app's web servers (see README.md), served on this machine's loopback, port 80
 * for http and 443 for https, with the names pointed here by stubs/web/hosts:
 * - uvtracker.example, sign-in (a plain stand-in): POST /get_atoken.php checks login and pass
 *   against stubs/web/accounts.txt and answers {"atoken": "<32 characters>"} or {"atoken": "error"};
 * - dose-portal.example: POST /sm_upload_post.php keeps each upload with a known atoken, a line in
 *   target/uploads.txt;
 * - api.openweathermap.org: GET /data/2.5/weather?lat=..&lon=.. answers {"clouds": {"all": N}} for
 *   the nearest place in stubs/web/clouds.csv.
 * Run from the repository's root: java stubs/web/WebStandIns.java [certificate]
 * Its certificate is made with keytool into target/stand-ins.p12, the app's trust store; with
 * "certificate" it makes that alone. */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebStandIns {
    static final String KEYSTORE = "target/stand-ins.p12";
    static final char[] PASSWORD = "standin".toCharArray();

    public static void main(String[] args) throws Exception {
        certificate();
        if (args.length > 0 && args[0].equals("certificate")) {
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/get_atoken.php", WebStandIns::signIn);
            server.createContext("/sm_upload_post.php", WebStandIns::upload);
            server.createContext("/data/2.5/weather", WebStandIns::weather);
            server.start();
        }
        System.out.println("Web stand-ins serving on 127.0.0.1:80 and 127.0.0.1:443");
    }

    static void certificate() throws Exception {
        if (new File(KEYSTORE).exists()) {
            return;
        }
        new File(KEYSTORE).getParentFile().mkdirs();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-ins", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=uvtracker.example",
                "-ext", "SAN=dns:uvtracker.example,dns:dose-portal.example",
                "-storetype", "PKCS12", "-keystore", KEYSTORE, "-storepass", new String(PASSWORD))
                .inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
    }

    static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /* the token made for an account: 32 hex characters */
    static String token(String login, String pass) {
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest((login + ":" + pass).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return hex.toString();
    }

    static List<String[]> rows(String file, String separator) throws IOException {
        return Files.readAllLines(Path.of(file)).stream().filter(l -> !l.isBlank() && !l.startsWith("#"))
                .map(l -> l.trim().split(separator)).toList();
    }

    static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = fields(body(exchange));
        String atoken = "error";
        for (String[] account : rows("stubs/web/accounts.txt", "\\s+")) {
            if (account[0].equals(form.get("login")) && account[1].equals(form.get("pass"))) {
                atoken = token(account[0], account[1]);
            }
        }
        answer(exchange, "{\"atoken\": \"" + atoken + "\"}");
    }

    static void upload(HttpExchange exchange) throws IOException {
        String upload = body(exchange);
        String atoken = fields(upload).get("atoken");
        boolean known = false;
        for (String[] account : rows("stubs/web/accounts.txt", "\\s+")) {
            known |= token(account[0], account[1]).equals(atoken);
        }
        if (known) {
            Files.writeString(Path.of("target/uploads.txt"), upload + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        answer(exchange, "{\"status\": \"" + (known ? "ok" : "error") + "\"}");
    }

    /**
     * Only lat and lon are read, and only clouds.all is answered; OpenWeatherMap's current-weather
     * endpoint also requires an appid key and returns many more fields, such as main and wind.
     */
    static void weather(HttpExchange exchange) throws IOException {
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : rows("stubs/web/clouds.csv", ",")) {
            double dLat = Double.parseDouble(place[1]) - lat;
            double dLon = Math.abs(Double.parseDouble(place[2]) - lon);
            double distance = dLat * dLat + Math.pow(Math.min(dLon, 360 - dLon), 2);
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        answer(exchange, "{\"clouds\": {\"all\": " + nearest[3] + "}}");
    }
}
