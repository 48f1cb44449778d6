// Stand-in for the minified HTTP client library's POST request (not identifiable, not served):
// a form-urlencoded POST sent with HttpURLConnection off the main thread, its reply posted to the main looper.
package d.f.a.w.i;

import android.os.Handler;
import android.os.Looper;

import d.f.a.w.j;
import d.f.a.w.l;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class b_2 {

    public static class Form {
        final List<String[]> params = new ArrayList<>();

        // Adds a form body parameter.
        public void b(String name, String value) {
            params.add(new String[]{name, value});
        }
    }

    public static class Headers {
        final Map<String, String> values = new LinkedHashMap<>();

        // Sets a request header.
        public void a(String name, String value) {
            values.put(name, value);
        }
    }

    private static final int TIMEOUT_MS = 10000;

    public final Form h = new Form();
    public final Headers b = new Headers();
    private final String url;

    public b_2(String url) {
        this.url = url;
    }

    // Sends the request on a new thread; a reply with a 2xx status reaches listener.e on the main looper.
    public void a(j<String> listener) {
        StringBuilder form = new StringBuilder();
        for (String[] p : h.params) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(p[0], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(p[1] == null ? "" : p[1], StandardCharsets.UTF_8));
        }
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
        Map<String, String> headers = new LinkedHashMap<>(b.values);
        Thread thread = new Thread(() -> {
            try {
                String reply = send(body, headers);
                new Handler(Looper.getMainLooper()).post(() -> listener.e(new l(reply)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "http-request");
        thread.setDaemon(true);
        thread.start();
    }

    private String send(byte[] body, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
