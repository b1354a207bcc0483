/*
 * Client for the bundle server's fetch and update calls. Each call builds a GET URL from the
 * environment's base URL, the endpoint and URL-encoded parameters, reads a 200 body on a new
 * thread, parses it as BundleInfo and reports through the callback. get is also used by the
 * downloader for bundle URLs.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The bundle server's client: GET {baseUrl}fetch or {baseUrl}update with the request parameters as the query; a 200
 * answer is the bundle info JSON. Each request runs on its own thread and calls back exactly once.
 */
public class BundleApi {
    public interface Callback {
        void onSuccess(BundleInfo response);

        void onFailure(Exception e);
    }

    private final Environment environment;

    public BundleApi(Environment environment) {
        this.environment = environment;
    }

    public void fetch(Map<String, String> params, Callback callback, Context context) {
        request("fetch", params, callback);
    }

    public void update(Map<String, String> params, Callback callback, Context context) {
        request("update", params, callback);
    }

    private void request(String endpoint, Map<String, String> params, Callback callback) {
        new Thread(() -> {
            BundleInfo info;
            try {
                // With no base URL set, the request fails through onFailure instead of building a
                // URL.
                if (environment.getBaseUrl() == null) throw new IOException("No bundle server set for " + environment.name());
                StringBuilder url = new StringBuilder(environment.getBaseUrl()).append(endpoint);
                // The first parameter follows '?' and the rest '&', in the map's iteration order:
                // {a=1, b=x y} gives {base}fetch?a=1&b=x+y, since URLEncoder uses form encoding.
                char separator = '?';
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // A null key or value makes encode throw, which also ends in onFailure.
                    url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    separator = '&';
                }
                info = BundleInfo.fromJson(new String(get(url.toString()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
            // Outside the try so that an exception thrown by onSuccess is not reported as a
            // failure; each request calls back once.
            callback.onSuccess(info);
        }, "BundleApi").start();
    }

    /** The body of a GET answered with 200; any other status is an IOException. */
    static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status + " from " + url);
            try (InputStream in = connection.getInputStream()) {
                return BundleDownloader.readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
