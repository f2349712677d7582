// Stand-in for the record and search service that the client talks to: a small in-memory
// replacement, for the tests and the README's example. It is not the real service.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Serves one user on loopback; its single handler thread keeps the in-memory state consistent.
 * Started as {@code main(port, user, password)}, or in-process with {@link #start}.
 */
public class StandInServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    record Call(Matcher path, Map<String, List<String>> query, String body, String token) {
        String param(String name) {
            return first(query, name);
        }
    }

    record Reply(int status, String body) {}

    record Scroll(List<JsonNode> hits, int from, int size) {}

    private final HttpServer server;
    private final String user;
    private final String password;
    private final Map<String, Function<Call, Reply>> routes = new LinkedHashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, String> schemas = new HashMap<>();
    private final Map<String, Long> sequences = new HashMap<>();
    /** repository, then model, then id. */
    private final Map<String, Map<String, Map<String, JsonNode>>> records = new HashMap<>();
    private final Map<String, Scroll> scrolls = new HashMap<>();
    private long lastId;

    public static void main(String[] args) throws IOException {
        var server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("stand-in listening on " + server.url());
    }

    public static StandInServer start(int port, String user, String password) throws IOException {
        return new StandInServer(port, user, password);
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private StandInServer(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        routes.put("POST /abaci/v3/elastic/logout", c -> {
            tokens.remove(c.token());
            return json(Map.of());
        });
        routes.put("POST /v2/auth/reauthenticate", c -> json(Map.of()));
        routes.put("GET /abaci/v3/", c -> new Reply(200, "stand-in 3.0"));
        routes.put("GET /abaci/v3/api-docs", c -> json(Map.of("routes", routes.keySet())));
        routes.put("PUT /abaci/v3/schemas/{name}", c -> {
            schemas.put(c.path().group(1), c.body());
            return json(Map.of("name", c.path().group(1)));
        });
        routes.put("GET /abaci/v3/public/schemas/{name}", c -> found(schemas.get(c.path().group(1))));
        routes.put("DELETE /abaci/v3/schemas/{name}", c -> found(schemas.remove(c.path().group(1))));
        routes.put("POST /abaci/v3/sequence/{group}", c -> {
            String group = c.path().group(1);
            long from = sequences.getOrDefault(group, 0L) + 1;
            long to = from + Long.parseLong(Objects.toString(c.param("batchSize"), "1")) - 1;
            sequences.put(group, to);
            return json(Map.of("group", group, "from", from, "to", to));
        });
        routes.put("POST /abaci/v3/records/{model}", this::create);
        routes.put("GET /abaci/v3/records/{model}/{id}", c -> found(model(c).get(c.path().group(2))));
        routes.put("PUT /abaci/v3/records/{model}/{id}", c -> {
            var model = model(c);
            if (!model.containsKey(c.path().group(2))) {
                return found(null);
            }
            ObjectNode record = (ObjectNode) read(c.body());
            model.put(c.path().group(2), record.put("id", c.path().group(2)));
            return found(record);
        });
        routes.put("DELETE /abaci/v3/records/{model}/{id}", c -> found(model(c).remove(c.path().group(2))));
        routes.put("POST /abaci/v3/search", c -> json(search(c, read(c.body()))));
        routes.put("POST /abaci/v3/search/multi-search", c -> json(Map.of("responses",
            c.body().lines().filter(line -> !line.isBlank()).map(line -> search(c, read(line))).collect(Collectors.toList()))));
        routes.put("POST /abaci/v3/search/scroll", c -> {
            Scroll scroll = scrolls.remove(read(c.body()).path("scrollId").asText());
            return scroll == null ? new Reply(404, "unknown scroll") : json(page(scroll.hits(), scroll.from(), scroll.size(), true));
        });
        routes.put("POST /abaci/v3/search/find-by-keys/{repository}", c -> {
            var keys = c.query().getOrDefault("key", List.of());
            return json(page(all(c.path().group(1)).stream().filter(r -> keys.contains(r.path("id").asText()))
                .collect(Collectors.toList()), 0, Integer.MAX_VALUE, false));
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (RuntimeException e) {
            reply = new Reply(400, String.valueOf(e));
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + reply.status());
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Reply route(HttpExchange exchange) throws IOException {
        var query = new HashMap<String, List<String>>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? null : auth.replaceFirst("^Bearer ", "");
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        if (call.equals("POST /abaci/v3/elastic/login")) {
            if (!user.equals(first(query, "userId")) || !password.equals(first(query, "password"))) {
                return new Reply(401, "wrong user or password");
            }
            token = UUID.randomUUID().toString();
            tokens.add(token);
            return json(Map.of("token", token));
        }
        if (!tokens.contains(token)) {
            return new Reply(401, "not logged in");
        }
        for (var route : routes.entrySet()) {
            Matcher path = Pattern.compile(route.getKey().replaceAll("\\{\\w+}", "([^/]+)")).matcher(call);
            if (path.matches()) {
                return route.getValue().apply(new Call(path, query, body, token));
            }
        }
        return new Reply(404, "no route " + call);
    }

    private Reply create(Call c) {
        JsonNode body = read(c.body());
        var ids = new ArrayList<String>();
        for (JsonNode node : body.isArray() ? body : List.of(body)) {
            ObjectNode record = (ObjectNode) node;
            if (!record.hasNonNull("id")) {
                record.put("id", String.valueOf(++lastId));
            }
            model(c).put(record.get("id").asText(), record);
            ids.add(record.get("id").asText());
        }
        return json(ids);
    }

    /**
     * A match_all or a term query over the repository's records of every model.
     */
    private Map<String, Object> search(Call c, JsonNode request) {
        JsonNode query = request.path("query");
        JsonNode term = query.path("term");
        if (!query.has("match_all") && !term.isObject()) {
            throw new IllegalArgumentException("only match_all and term queries are served: " + query);
        }
        List<JsonNode> hits = all(c.param("repository")).stream()
            .filter(r -> !term.isObject() || term.properties().stream().allMatch(e -> e.getValue().equals(r.get(e.getKey()))))
            .collect(Collectors.toList());
        return page(hits, 0, request.path("size").asInt(10), c.param("scrollTimeInMillis") != null);
    }

    /**
     * The hits from {@code from} on, at most size of them, and a scroll id where a scroll has more.
     */
    private Map<String, Object> page(List<JsonNode> hits, int from, int size, boolean scroll) {
        int to = (int) Math.min(hits.size(), (long) from + size);
        var reply = new LinkedHashMap<String, Object>();
        reply.put("total", hits.size());
        reply.put("hits", hits.subList(from, to));
        if (scroll && to < hits.size()) {
            String scrollId = UUID.randomUUID().toString();
            scrolls.put(scrollId, new Scroll(hits, to, size));
            reply.put("scrollId", scrollId);
        }
        return reply;
    }

    private Map<String, JsonNode> model(Call c) {
        return records.computeIfAbsent(Objects.toString(c.param("repository"), ""), r -> new LinkedHashMap<>())
            .computeIfAbsent(c.path().group(1), m -> new LinkedHashMap<>());
    }

    private List<JsonNode> all(String repository) {
        return records.getOrDefault(Objects.toString(repository, ""), Map.of()).values().stream()
            .flatMap(model -> model.values().stream()).collect(Collectors.toList());
    }

    private static String first(Map<String, List<String>> query, String name) {
        return query.getOrDefault(name, List.of()).stream().findFirst().orElse(null);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static Reply found(Object value) {
        return value == null ? new Reply(404, "not found") : value instanceof String ? new Reply(200, (String) value) : json(value);
    }

    private static Reply json(Object value) {
        try {
            return new Reply(200, JSON.writeValueAsString(value));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonNode read(String json) {
        try {
            return JSON.readTree(json);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
