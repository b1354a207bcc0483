// Stand-in for the belriza attribution server: a small replacement on the JDK's HTTP server, on 127.0.0.1 with a
// free port, answering from what it was sent and what a test or example gave it. The SDK reaches it through
// BelriZaSdkBuilder.setServerUrl(server.url()).
package io.belriza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BelrizaServer implements AutoCloseable {
    /** Answers one path. Add paths with {@link #route}. */
    public interface Route {
        Answer handle(Request request) throws Exception;
    }

    /** What the server was sent. */
    public static final class Request {
        public final String path;
        public final Map<String, String> headers;
        public final JSONObject body;

        Request(String path, Map<String, String> headers, JSONObject body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String installId() {
            return body.optString("installInstanceId", null);
        }
    }

    public static final class Answer {
        public final int status;
        public final JSONObject body;

        public Answer(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }

        public static Answer ok(JSONObject body) {
            return new Answer(200, body);
        }
    }

    public static final String API_KEY_HEADER = "X-Api-Key";

    private final HttpServer server;
    private final String apiKey;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Deque<Integer>> failures = new HashMap<>();
    /** State kept per install id: first-seen time and whatever the routes store. */
    private final Map<String, JSONObject> installs = new ConcurrentHashMap<>();
    private volatile JSONObject sdkConfig = new JSONObject();
    private volatile List<String> testGroups = Collections.emptyList();

    private BelrizaServer(String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        route("/sdk-config", this::sdkConfig);
        route("/test-group", this::testGroup);
        route("/events", this::events);
        route("/experiment-variant", this::experimentVariant);
        route("/custom-user-id", r -> sentId(r, "customUserId"));
        route("/firebase-id", r -> sentId(r, "firebaseAppInstanceId"));
        route("/anonymize", this::anonymize);
        server.start();
    }

    /** Starts on a free loopback port; requests must carry this API key. */
    public static BelrizaServer start(String apiKey) throws IOException {
        return new BelrizaServer(apiKey);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The SDK config handed to every install (its "rules" and "logging"). */
    public void setSdkConfig(JSONObject config) {
        sdkConfig = config;
    }

    /** The test groups installs are spread over. */
    public void setTestGroups(String... groups) {
        testGroups = Arrays.asList(groups);
    }

    /** The next {@code times} requests on {@code path} answer {@code status}. */
    public void failNext(String path, int times, int status) {
        synchronized (failures) {
            Deque<Integer> queue = failures.computeIfAbsent(path, p -> new ArrayDeque<>());
            for (int i = 0; i < times; i++) queue.add(status);
        }
    }

    /** Requests received on a path, in order (refused ones too). */
    public List<Request> requests(String path) {
        List<Request> result = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) if (r.path.equals(path)) result.add(r);
        }
        return result;
    }

    /** The state kept for an install id, made on first sight with its first-seen time. */
    public JSONObject install(String installId) {
        return installs.computeIfAbsent(installId, id -> {
            try {
                return new JSONObject().put("firstSeen", System.currentTimeMillis());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private Answer sdkConfig(Request request) throws Exception {
        long firstSeen = install(request.installId()).getLong("firstSeen");
        return Answer.ok(new JSONObject().put("sdkConfig", sdkConfig).put("installedAt", firstSeen));
    }

    /** A stable pick from the groups, by install id. */
    private Answer testGroup(Request request) throws Exception {
        List<String> groups = testGroups;
        Object group = groups.isEmpty()
                ? JSONObject.NULL
                : groups.get(Math.floorMod(request.installId().hashCode(), groups.size()));
        return Answer.ok(new JSONObject().put("testGroupId", group));
    }

    /** Both ids must be UUIDs; the events are kept under the install id. */
    private Answer events(Request request) throws Exception {
        UUID.fromString(request.body.getString("userId"));
        JSONArray events = request.body.getJSONArray("events");
        JSONObject install = install(UUID.fromString(request.installId()).toString());
        for (int i = 0; i < events.length(); i++) install.append("events", events.get(i));
        return Answer.ok(new JSONObject().put("accepted", events.length()));
    }

    private Answer experimentVariant(Request request) throws Exception {
        JSONObject variants = install(request.installId()).optJSONObject("variants");
        if (variants == null) install(request.installId()).put("variants", variants = new JSONObject());
        variants.put(request.body.getString("experiment"), request.body.getString("variant"));
        return Answer.ok(new JSONObject().put("stored", true));
    }

    /** Keeps the id sent under {@code field} for the install id, and how often one was sent. */
    private Answer sentId(Request request, String field) throws Exception {
        JSONObject install = install(request.installId());
        install.put(field, request.body.getString(field));
        install.put(field + "Sends", install.optInt(field + "Sends") + 1);
        return Answer.ok(new JSONObject());
    }

    /** Forgets what was kept for the install id and marks it anonymized. */
    private Answer anonymize(Request request) throws Exception {
        installs.put(request.installId(), new JSONObject().put("anonymized", true));
        return Answer.ok(new JSONObject().put("anonymized", true));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(path, headers, text.isEmpty() ? new JSONObject() : new JSONObject(text));
            received.add(request);
            Integer failure;
            synchronized (failures) {
                Deque<Integer> queue = failures.get(path);
                failure = queue == null ? null : queue.poll();
            }
            Route route = routes.get(path);
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst(API_KEY_HEADER))) {
                answer = new Answer(401, new JSONObject());
            } else if (failure != null) {
                answer = new Answer(failure, new JSONObject());
            } else if (route == null) {
                answer = new Answer(404, new JSONObject());
            } else {
                answer = route.handle(request);
            }
        } catch (Exception e) {
            answer = new Answer(400, new JSONObject());
        }
        byte[] bytes = answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Remote config: experiments the test gives, each {experimentId, configKey, variants[], pending?}.
    private volatile JSONArray experiments = new JSONArray();

    {
        route("/remote-config/fetch", this::remoteConfigFetch);
        route("/remote-config/activate", this::remoteConfigActivate);
    }

    public void setExperiments(JSONArray experiments) {
        this.experiments = experiments;
    }

    /** Each experiment's value is a stable pick from its variants by install id; "pending" only when given. */
    private Answer remoteConfigFetch(Request request) throws Exception {
        JSONArray assignments = new JSONArray();
        JSONArray given = experiments;
        for (int i = 0; i < given.length(); i++) {
            JSONObject experiment = given.getJSONObject(i);
            String id = experiment.getString("experimentId");
            JSONArray variants = experiment.getJSONArray("variants");
            JSONObject assignment = new JSONObject().put("configKey", experiment.getString("configKey"))
                    .put("configValue", variants.getString(Math.floorMod((request.installId() + id).hashCode(), variants.length())))
                    .put("experimentId", id);
            if (experiment.has("pending")) assignment.put("pending", experiment.getBoolean("pending"));
            assignments.put(assignment);
        }
        return Answer.ok(new JSONObject().put("assignments", assignments));
    }

    /** Keeps the activated experiment ids per install id; an id no experiment has is refused (400). */
    private Answer remoteConfigActivate(Request request) throws Exception {
        JSONArray ids = request.body.getJSONArray("experimentIds");
        List<String> known = new ArrayList<>();
        for (int i = 0; i < experiments.length(); i++) known.add(experiments.getJSONObject(i).getString("experimentId"));
        for (int i = 0; i < ids.length(); i++) {
            if (!known.contains(ids.getString(i))) return new Answer(400, new JSONObject());
        }
        JSONObject install = install(request.installId());
        for (int i = 0; i < ids.length(); i++) install.append("activated", ids.getString(i));
        return Answer.ok(new JSONObject().put("activated", ids));
    }

    // Attribution, retargeting validation, integrity and integrations: routed by this initializer, which runs
    // before the constructor starts the server.
    private static final String ORGANIC = "{\"id\":0,\"name\":\"Organic\",\"type\":\"organic\","
            + "\"channel\":{\"id\":0,\"name\":\"Organic\",\"isIncent\":false},\"partner\":{\"id\":0,\"name\":\"Organic\"}}";
    private final Map<String, JSONObject> campaigns = new ConcurrentHashMap<>();
    private final Map<String, String> clicks = new ConcurrentHashMap<>();
    private final Map<String, String> firstInstallOfUser = new ConcurrentHashMap<>();

    {
        route("/attribution", this::attribution);
        route("/retargeting/validate", this::validateRetargeting);
        route("/integrity/secret", this::integritySecret);
        route("/integrity/token", this::integrityToken);
        route("/integrations/facebook", r -> {
            install(r.installId()).put("facebook", r.body);
            return Answer.ok(new JSONObject());
        });
    }

    /**
     * A campaign installs can be attributed to: id, name, type, channel {id, name, isIncent}, partner {id, name} and
     * optionally sourceId, sourceBundleId, sourcePlacement, adsetId.
     */
    public void addCampaign(JSONObject campaign) throws org.json.JSONException {
        campaigns.put(campaign.getString("name"), campaign);
    }

    /** The device with this advertiser id clicked the named campaign's ad: its installs are attributed to it. */
    public void click(String advertiserId, String campaignName) {
        clicks.put(advertiserId, campaignName);
    }

    /**
     * The clicked campaign (else organic) created when the install id was first seen; a redownload when the user id
     * came first under another install id. Names the install id it was moved to, if a test moved it ("movedTo").
     */
    private Answer attribution(Request request) throws Exception {
        JSONObject install = install(request.installId());
        String first = firstInstallOfUser.putIfAbsent(request.body.getString("userId"), request.installId());
        String clicked = clicks.get(request.body.optString("advertiserId"));
        JSONObject answer = attributionOf(clicked == null ? null : campaigns.get(clicked), "install",
                install.getLong("firstSeen"), first != null && !first.equals(request.installId()));
        install.put("attribution", answer);
        return Answer.ok(new JSONObject(answer.toString()).put("installInstanceId", install.optString("movedTo", request.installId())));
    }

    /** Valid when a parameter's value names a campaign: attributed to it now, with the parameters it recognised. */
    private Answer validateRetargeting(Request request) throws Exception {
        JSONObject parameters = request.body.getJSONObject("parameters");
        JSONObject campaign = null;
        for (java.util.Iterator<String> keys = parameters.keys(); keys.hasNext() && campaign == null; ) {
            campaign = campaigns.get(parameters.getString(keys.next()));
        }
        JSONObject install = install(request.installId());
        JSONObject attribution = campaign != null
                ? attributionOf(campaign, "retargeting", System.currentTimeMillis(), false)
                : install.has("attribution") ? install.getJSONObject("attribution")
                : attributionOf(null, "install", install.getLong("firstSeen"), false);
        return Answer.ok(new JSONObject().put("valid", campaign != null).put("attribution", attribution)
                .put("parameters", campaign != null ? parameters : JSONObject.NULL));
    }

    private static JSONObject attributionOf(JSONObject campaign, String type, long createdAt, boolean redownload)
            throws Exception {
        JSONObject c = campaign != null ? campaign : new JSONObject(ORGANIC);
        JSONObject answer = new JSONObject().put("userType", redownload ? "returning" : "new").put("type", type)
                .put("campaign", new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                        .put("type", c.getString("type")).put("isOrganic", campaign == null))
                .put("channel", c.getJSONObject("channel")).put("partner", c.getJSONObject("partner"))
                .put("createdAt", createdAt).put("isRedownload", redownload);
        for (String key : Arrays.asList("sourceId", "sourceBundleId", "sourcePlacement", "adsetId")) {
            answer.put(key, c.opt(key) == null ? JSONObject.NULL : c.get(key));
        }
        return answer;
    }

    /** A random secret per install id, the same on every ask. */
    private Answer integritySecret(Request request) throws Exception {
        JSONObject install = install(request.installId());
        synchronized (install) {
            if (!install.has("integritySecret")) install.put("integritySecret", UUID.randomUUID().toString());
        }
        return Answer.ok(new JSONObject().put("secret", install.getString("integritySecret")));
    }

    /**
     * The Play Integrity stand-in's token carries its request hash ("standard.<base64url hash>...."): valid when that
     * is "<installInstanceId>:<the install's secret>", else 400.
     */
    private Answer integrityToken(Request request) throws Exception {
        JSONObject install = install(request.installId());
        String token = request.body.getString("token");
        String hash = new String(java.util.Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
        if (!hash.equals(request.installId() + ":" + install.optString("integritySecret"))) {
            return new Answer(400, new JSONObject().put("valid", false));
        }
        install.put("integrityToken", token);
        return Answer.ok(new JSONObject().put("valid", true));
    }
}
