// Stand-in for the paste site that the app posts to (https://paste.ubuntu.com/), which can't be
// reached from here: an HTTPS server on 127.0.0.1:443 with a self-signed certificate for the site's
// host name, made by keytool at each start into stubs/site.p12. POST / with the form fields poster,
// syntax, expiration and content stores the paste and redirects (302) to /p/<id>/; a POST without
// content answers 200 at / with no redirect. GET /p/<id>/ answers the stored paste, or 404.
// Run from the project's root: java stubs/PasteSite.java (port 443 needs root).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PasteSite {

    static final String HOST = "paste.ubuntu.com", STORE = "stubs/site.p12", PASSWORD = "stand-in";

    static final Map<String, String> pastes = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        Files.deleteIfExists(Path.of(STORE));
        int made = new ProcessBuilder("keytool", "-genkeypair", "-keystore", STORE, "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-alias", "site", "-keyalg", "RSA", "-validity", "30",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST).inheritIO().start().waitFor();
        if (made != 0) throw new IllegalStateException("keytool failed");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(STORE), PASSWORD.toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", PasteSite::handle);
        server.start();
        System.out.println("Paste site stand-in on https://" + HOST + "/ (127.0.0.1:443)");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/")) {
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2) form.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
            String content = form.getOrDefault("content", "");
            if (content.isEmpty()) {
                answer(exchange, 200, "Nothing to paste");
                return;
            }
            String id = Integer.toHexString(pastes.size() + 1);
            pastes.put("/p/" + id + "/", "poster: " + form.get("poster") + "\nsyntax: " + form.get("syntax") + "\n\n" + content);
            exchange.getResponseHeaders().set("Location", "/p/" + id + "/");
            answer(exchange, 302, "");
            return;
        }
        String paste = pastes.get(path);
        if (paste == null) answer(exchange, 404, "No such paste");
        else answer(exchange, 200, paste);
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
