// Stand-in for the rank sites (pvphq.com, mctiers.com, www.mcpvp.com, pvptiers.com, subtiers.net) and Mojang's profile API: one HTTPS server answering from a players file.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RankServer {
    private static final String DASHED = "([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})";
    private static final Pattern PVPHQ = Pattern.compile("/api/ranked/" + DASHED);
    private static final Pattern MCTIERS = Pattern.compile("/api/v2/profile/" + DASHED + "(/rankings)?");
    private static final Pattern COMPACT = Pattern.compile("/api/profile/([0-9a-f]{32})");
    private static final Pattern MOJANG_NAME = Pattern.compile("/users/profiles/minecraft/([^/]+)");

    private final List<JsonObject> players = new ArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "standin-rank-server");
        thread.setDaemon(true);
        return thread;
    });

    private RankServer(Path playersFile, int port) throws Exception {
        for (JsonElement player : JsonParser.parseString(Files.readString(playersFile)).getAsJsonObject().getAsJsonArray("players")) {
            players.add(player.getAsJsonObject());
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("standin.keystore")))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:443. */
    public static RankServer start(Path playersFile) throws Exception {
        return start(playersFile, 443);
    }

    public static RankServer start(Path playersFile, int port) throws Exception {
        return new RankServer(playersFile, port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every request so far as "METHOD host path[?query]", in arrival order. */
    public List<String> requests() {
        return List.copyOf(requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String method = ex.getRequestMethod();
        requests.add(method + " " + host + " " + path + (query == null ? "" : "?" + query));
        boolean post = host.equals("api.mojang.com") && path.equals("/profiles/minecraft");
        JsonElement answer = !method.equals(post ? "POST" : "GET") ? status(405) : switch (host) {
            case "api.mojang.com" -> post ? bulk(JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))) : mojang(path);
            case "pvphq.com" -> byUuid(PVPHQ.matcher(path), "pvphq");
            case "mctiers.com" -> mctiers(MCTIERS.matcher(path));
            case "www.mcpvp.com" -> path.equals("/tiers/search") ? mcpvp(param(query, "q")) : status(404);
            case "pvptiers.com" -> byUuid(COMPACT.matcher(path), "pvptiers");
            case "subtiers.net" -> byUuid(COMPACT.matcher(path), "subtiers");
            default -> status(404);
        };
        int code = answer.isJsonPrimitive() ? answer.getAsInt() : 200;
        // Every failure gets the same {"error":"HTTP code"} body on every host, whereas Mojang's
        // API sends its own error object with a path and a message, so only the status code
        // matches the real service.
        byte[] body = (code == 200 ? answer.toString() : "{\"error\":\"HTTP " + code + "\"}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    // Mojang: GET /users/profiles/minecraft/{name} -> {"id":<undashed>,"name"}, 404 for an unknown name.
    private JsonElement mojang(String path) {
        Matcher m = MOJANG_NAME.matcher(path);
        JsonObject player = m.matches() ? byName(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8)) : null;
        return player == null ? status(404) : profile(player);
    }

    // Mojang bulk: POST ["name", ...] (at most 10) -> [{"id","name"}, ...] for the names that exist.
    private JsonElement bulk(JsonElement names) {
        if (names.getAsJsonArray().size() > 10) return status(400);
        JsonArray out = new JsonArray();
        for (JsonElement name : names.getAsJsonArray()) {
            JsonObject player = byName(name.getAsString());
            if (player != null && !out.contains(profile(player))) out.add(profile(player));
        }
        return out;
    }

    // MCTiers: the profile is the stored body; ".../rankings" is its "rankings" object (or its kit objects when they sit at the top).
    // An optional "mctiersProfile" status answers the profile route alone, so the rankings fallback can be reached.
    private JsonElement mctiers(Matcher m) {
        if (!m.matches()) return status(404);
        JsonObject player = byUuid(m.group(1));
        if (m.group(2) == null && player != null && player.has("mctiersProfile")) return player.get("mctiersProfile");
        JsonElement body = answer(player, "mctiers");
        if (m.group(2) == null || body.isJsonPrimitive()) return body;
        if (body.getAsJsonObject().get("rankings") instanceof JsonObject nested) return nested;
        JsonObject rankings = new JsonObject();
        body.getAsJsonObject().entrySet().stream().filter(e -> e.getValue().isJsonObject()).forEach(e -> rankings.add(e.getKey(), e.getValue()));
        return rankings;
    }

    // MCPVP: {"players":[entry, ...]} for every player whose name contains q, ignoring case; a player with a status
    // answers that status when q is exactly its name, and is left out of other searches.
    private JsonElement mcpvp(String q) {
        JsonArray found = new JsonArray();
        for (JsonObject player : players) {
            String name = player.get("name").getAsString();
            if (!player.has("mcpvp") || !name.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) continue;
            if (player.get("mcpvp").isJsonPrimitive()) {
                if (name.equalsIgnoreCase(q)) return player.get("mcpvp");
                continue;
            }
            found.add(player.get("mcpvp"));
        }
        JsonObject result = new JsonObject();
        result.add("players", found);
        return result;
    }

    private JsonElement byUuid(Matcher m, String provider) {
        return m.matches() ? answer(byUuid(m.group(1)), provider) : status(404);
    }

    private static JsonElement answer(JsonObject player, String provider) {
        return player == null || !player.has(provider) ? status(404) : player.get(provider);
    }

    private JsonObject byUuid(String uuid) {
        String undashed = uuid.replace("-", "");
        return players.stream().filter(p -> p.get("uuid").getAsString().toLowerCase(Locale.ROOT).replace("-", "").equals(undashed)).findFirst().orElse(null);
    }

    private JsonObject byName(String name) {
        return players.stream().filter(p -> p.get("name").getAsString().equalsIgnoreCase(name.trim())).findFirst().orElse(null);
    }

    private static JsonObject profile(JsonObject player) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", player.get("uuid").getAsString().toLowerCase(Locale.ROOT).replace("-", ""));
        profile.addProperty("name", player.get("name").getAsString());
        return profile;
    }

    private static String param(String query, String key) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    private static JsonElement status(int code) {
        return new com.google.gson.JsonPrimitive(code);
    }
}
