// Stand-in for the app's backend API server (not to be had): a small HTTPS server on 127.0.0.1 that answers
// the app's API from one JSON file (stubs/backend/data.json) and serves stubs/backend/download/<file>.
// Its TLS key store is the PKCS12 file named by javax.net.ssl.keyStore / javax.net.ssl.keyStorePassword.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    private final JSONObject source;
    private JSONObject data;
    private HttpsServer server;
    private ExecutorService executor;

    public BackendServer(JSONObject data) {
        this.source = data;
    }

    // Reads stubs/backend/data.json (relative to the working directory), or the file named by backend.data.
    public static JSONObject loadData() throws IOException {
        String path = System.getProperty("backend.data", "stubs/backend/data.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad JSON in " + path, e);
        }
    }

    // Starts the server on a free port and returns it; "{host}" in the data becomes "localhost:PORT".
    public int start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        int port = server.getAddress().getPort();
        data = new JSONObject(source.toString().replace("{host}", "localhost:" + port));
        server.createContext("/api/", this::handleApi);
        server.createContext("/download/", this::handleDownload);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return port;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean config = path.equals("/api/v4_9_tv_api.php");
            if (!config && !path.equals("/api/v4_9_tv.php")) {
                send(exchange, 404, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            Map<String, String> form = parseForm(exchange.getRequestBody().readAllBytes());
            JSONArray reply = config ? new JSONArray().put(data.getJSONObject("config")) : listFor(form);
            String json = new JSONObject().put("data", reply).toString();
            String time = exchange.getRequestHeaders().getFirst("Time");
            send(exchange, 200, "text/plain; charset=utf-8", xor(json, time).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", new byte[0]);
        }
    }

    // cat_id: the channels of a category; main_id: the categories of a main category; main: the main categories.
    private JSONArray listFor(Map<String, String> form) throws JSONException {
        JSONArray list = null;
        if (form.containsKey("cat_id")) {
            list = data.getJSONObject("channels").optJSONArray(form.get("cat_id"));
        } else if (form.containsKey("main_id")) {
            list = data.getJSONObject("categories").optJSONArray(form.get("main_id"));
        } else if (form.containsKey("main")) {
            list = data.getJSONArray("main");
        }
        return list == null ? new JSONArray() : list;
    }

    private void handleDownload(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Path file = Paths.get("stubs/backend/download").resolve(name.isEmpty() ? "." : name);
        if (name.equals("..") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
    }

    private static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    // Each character XOR-ed with the key's character at the same place (cycled); no key: the text as is.
    private static String xor(String text, String key) {
        if (key == null || key.isEmpty()) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            out.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
        }
        return out.toString();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
