// Replacement for the bundle server that unnamed.BundleApi talks to: a JDK HTTP server on 127.0.0.1 with a free port.
// It serves the bundles it was given and computes every answer from them and from the request.
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class BundleServer implements AutoCloseable {
    private final HttpServer http;
    private final Map<String, byte[]> bundles = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String id;
    private volatile String version;
    private volatile String hash;
    private volatile boolean inline;
    private volatile boolean corrupt;
    private volatile int failure;

    public BundleServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/fetch", this::info);
        http.createContext("/update", this::info);
        http.createContext("/b/", this::bundle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Serves this bundle from now on; the bundles given before stay as bases for deltas. */
    public void serve(String id, String version, byte[] bundle) {
        String hash = BundleDownloader.sha256Hex(bundle);
        bundles.put(hash, bundle);
        this.id = id;
        this.version = version;
        this.hash = hash;
        corrupt = false;
    }

    /** Answers carry the bundle inline (base64) besides its url. */
    public void setInline(boolean inline) {
        this.inline = inline;
    }

    /** The current bundle is served damaged (its last byte changed) while the answers describe the real one. */
    public void corrupt() {
        corrupt = true;
    }

    /** Info requests get this HTTP status (0: the info). */
    public void fail(int status) {
        failure = status;
    }

    /** The requests received, as path and query, in order. */
    public List<String> requests() {
        return requests;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void info(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestURI().getPath() + "?" + query);
        if (failure != 0 || hash == null) {
            send(exchange, failure != 0 ? failure : 404, new byte[0]);
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String base = params.get("baseHash");
        boolean delta = base != null && !base.equals(hash) && bundles.containsKey(base);
        try {
            JSONObject answer = new JSONObject().put("id", id).put("version", version).put("hash", hash).put("expectedHash", hash)
                    .put("url", baseUrl() + "b/" + hash + (delta ? "?from=" + base : ""));
            if (delta) answer.put("deltaBase", base).put("delta", "copy-add");
            if (inline && !delta) answer.put("content", Base64.getEncoder().encodeToString(served(hash)));
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void bundle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
        String wanted = exchange.getRequestURI().getPath().substring("/b/".length());
        byte[] bytes = served(wanted);
        byte[] base = query != null && query.startsWith("from=") ? bundles.get(query.substring(5)) : null;
        if (bytes == null || (query != null && base == null)) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, base == null ? bytes : patch(base, bytes));
        }
    }

    private byte[] served(String wanted) {
        byte[] bytes = bundles.get(wanted);
        if (bytes == null || !corrupt || !wanted.equals(hash)) return bytes;
        byte[] damaged = bytes.clone();
        damaged[damaged.length - 1] ^= 1;
        return damaged;
    }

    /** A "copy-add" patch: copy the common prefix, add the differing middle, copy the common suffix. */
    private static byte[] patch(byte[] base, byte[] target) throws IOException {
        int prefix = 0;
        while (prefix < base.length && prefix < target.length && base[prefix] == target[prefix]) prefix++;
        int suffix = 0;
        while (suffix < base.length - prefix && suffix < target.length - prefix
                && base[base.length - 1 - suffix] == target[target.length - 1 - suffix]) suffix++;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write('C');
        out.writeInt(0);
        out.writeInt(prefix);
        out.write('A');
        out.writeInt(target.length - prefix - suffix);
        out.write(target, prefix, target.length - prefix - suffix);
        out.write('C');
        out.writeInt(base.length - suffix);
        out.writeInt(suffix);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
