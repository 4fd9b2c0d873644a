// Stand-in for the licence server's REST API (not to be had here), for the admin client: users,
// login tokens, configuration, instance state, host ids, reservations, model rules, checkout
// script and partitions are kept in memory and change as calls change them. It grants no licence:
// activation requests, uploaded capability responses and access keys are refused with a 4xx
// JSON error, so features and clients stay empty.
package standin;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AdminApi {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern INSTANCE = Pattern.compile("instances/[^/]+/?(.*)");

    private final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> configuration = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> groups = new LinkedHashMap<>();
    private final List<Map<String, Object>> hostIds = new ArrayList<>();
    private Map<String, Object> selectedHostId;
    private boolean suspended;
    private String rules = "";
    private String script = "";
    private long nextId = 1;
    private final String hostname;

    AdminApi(String hostname) {
        this.hostname = hostname;
        addUser("admin", "admin", List.of("ROLE_ADMIN"));
        addUser("operator", "operator", List.of("ROLE_OPERATOR"));
        // id, description, instance-editable, global-editable, default value
        config("server.name", "Name of the licence server", true, false, "licence-server");
        config("licensing.borrowInterval", "Longest borrow interval, in seconds", true, false, "604800");
        config("logging.level", "Logging level", false, true, "INFO");
        config("lfs.syncTo.url", "Server that usage is synchronized to", true, false, "");
        config("security.enabled", "Whether calls need a login", false, false, "true");
        hostIds.add(hostId("ETHERNET", "0A0B0C0D0E0F"));
        hostIds.add(hostId("STRING", "licence-server-1"));
        selectedHostId = hostIds.get(0);
    }

    private Map<String, Object> hostId(String type, String value) {
        Map<String, Object> id = new LinkedHashMap<>();
        id.put("hostidType", type);
        id.put("hostidValue", value);
        return id;
    }

    private void addUser(String name, String password, Object roles) {
        Map<String, Object> user = new LinkedHashMap<>();
        long id = nextId++;
        user.put("id", id);
        user.put("name", name);
        user.put("password", password);
        user.put("roles", roles);
        users.put(id, user);
    }

    private void config(String id, String description, boolean instance, boolean global, String value) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("description", description);
        item.put("instance", instance);
        item.put("global", global);
        item.put("value", value);
        item.put("default", value);
        configuration.put(id, item);
    }

    private static final class Reply extends RuntimeException {
        final int status;

        Reply(int status, String key, String message) {
            super(key + "\n" + message);
            this.status = status;
        }
    }

    synchronized void handle(HttpExchange exchange, String path) throws IOException {
        int status = 200;
        Object body;
        Map<String, String> headers = new LinkedHashMap<>();
        try {
            Matcher instance = INSTANCE.matcher(path);
            boolean global = !instance.matches();
            String resource = global ? path : instance.group(1);
            String method = exchange.getRequestMethod();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] request = exchange.getRequestBody().readAllBytes();
            if (!resource.equals("health") && !resource.equals("authorize")) {
                String token = exchange.getRequestHeaders().getFirst("Authorization");
                if (token == null || !tokens.containsKey(token.replaceFirst("^Bearer ", ""))) {
                    throw new Reply(401, "glsErr.userAuthFailed", "A login is needed.");
                }
            }
            body = route(method, global, resource, query, request, headers);
            if (body instanceof Integer) {
                status = (Integer) body;
                body = null;
            }
        } catch (Reply r) {
            status = r.status;
            String[] parts = r.getMessage().split("\n", 2);
            body = Map.of("key", parts[0], "message", parts[1]);
        } catch (RuntimeException | JsonProcessingException e) {
            status = 400;
            body = Map.of("key", "glsErr.badRequest", "message", String.valueOf(e.getMessage()));
        }
        byte[] out = body == null ? new byte[0]
                : body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8)
                : JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", body instanceof String ? "text/plain; charset=UTF-8" : "application/json");
        headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || out.length == 0 ? -1 : out.length);
        try (OutputStream o = exchange.getResponseBody()) {
            if (!head) {
                o.write(out);
            }
        }
    }

    private Object route(String method, boolean global, String resource, Map<String, String> query, byte[] request,
                         Map<String, String> headers) throws IOException {
        String key = method + " " + resource.replaceAll("/\\d+", "/{id}").replaceAll("/$", "");
        switch (key) {
        case "GET health":
            return Map.of(global ? "GLS" : "LLS", Map.of("security", "Enabled"));
        case "POST authorize": {
            Map<String, String> login = JSON.readValue(request, new TypeReference<Map<String, String>>() {});
            Map<String, Object> user = users.values().stream()
                    .filter(u -> u.get("name").equals(login.get("user")) && u.get("password").equals(login.get("password")))
                    .findFirst().orElseThrow(() -> new Reply(401, "glsErr.userAuthFailed", "Wrong user name or password."));
            String token = UUID.randomUUID().toString();
            tokens.put(token, (String) user.get("name"));
            return Map.of("token", token, "roles", user.get("roles"));
        }
        case "GET users": {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> user : users.values()) {
                if (query.get("name") == null || query.get("name").equals(user.get("name"))) {
                    found.add(withoutPassword(user));
                }
            }
            return query.get("name") != null && found.isEmpty() ? (Object) 404 : page(found, query);
        }
        case "POST users": {
            Map<String, Object> user = JSON.readValue(request, new TypeReference<Map<String, Object>>() {});
            if (users.values().stream().anyMatch(u -> u.get("name").equals(user.get("name")))) {
                throw new Reply(409, "glsErr.userExists", "A user named " + user.get("name") + " exists.");
            }
            addUser((String) user.get("name"), (String) user.get("password"), user.get("roles"));
            return withoutPassword(users.get(nextId - 1));
        }
        case "PUT users/{id}": {
            Map<String, Object> user = existing(users, resource);
            Map<String, Object> change = JSON.readValue(request, new TypeReference<Map<String, Object>>() {});
            user.put("password", change.get("password"));
            user.put("roles", change.get("roles"));
            return withoutPassword(user);
        }
        case "DELETE users/{id}":
            users.remove(id(existing(users, resource)));
            return null;
        case "GET configuration": {
            List<Object> items = new ArrayList<>();
            String match = query.get("match");
            for (Map<String, Object> item : configuration.values()) {
                String id = (String) item.get("id");
                if (match == null || id.matches(match.replace(".", "\\.").replace("*", ".*"))) {
                    items.add(Map.of("id", id, "values", List.of(item.get("value"))));
                }
            }
            return items;
        }
        case "GET configuration/metadata": {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> item : configuration.values()) {
                items.add(Map.of("id", item.get("id"), "description", item.get("description"),
                        "editable", item.get(global ? "global" : "instance"), "hidden", false));
            }
            return List.of(Map.of("name", global ? "global" : "instance", "items", items));
        }
        case "PUT configuration": {
            Map<String, Object> values = JSON.readValue(request, new TypeReference<Map<String, Object>>() {});
            for (Map.Entry<String, Object> value : values.entrySet()) {
                Map<String, Object> item = configuration.get(value.getKey());
                if (item == null || !(Boolean) item.get(global ? "global" : "instance")) {
                    throw new Reply(400, "glsErr.notEditable", value.getKey() + " can't be changed here.");
                }
                item.put("value", value.getValue() == null ? item.get("default") : String.valueOf(value.getValue()));
            }
            return route("GET", global, "configuration", Map.of(), request, headers);
        }
        case "GET ":
            return Map.of("id", "~", "suspended", suspended);
        case "PUT suspended":
            suspended = "1".equals(new String(request, StandardCharsets.UTF_8).trim());
            return Map.of("id", "~", "suspended", suspended);
        case "GET features.stream":
        case "GET clients.stream":
            return "";
        case "HEAD features":
        case "HEAD clients":
            headers.put("Total-Elements", "0");
            return 200;
        case "GET features":
        case "GET clients":
        case "GET clients/features":
            return List.of();
        case "GET reports/client-unexpired-count":
            return Map.of("count", 0);
        case "GET reports/client-sync-count":
            return Map.of();
        case "POST activation_request":
        case "POST activation_request/offline":
        case "POST capability_response":
        case "POST import_access_key":
            throw new Reply(403, "glsErr.notLicensed", "This licence server stand-in grants no licences.");
        case "GET reservationgroups": {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> group : groups.values()) {
                if (query.get("name") == null || query.get("name").equals(group.get("name"))) {
                    found.add(Map.of("id", group.get("id"), "name", group.get("name")));
                }
            }
            return page(found, query);
        }
        case "POST reservationgroups": {
            List<Map<String, Object>> loaded = JSON.readValue(request, new TypeReference<List<Map<String, Object>>>() {});
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> group : loaded) {
                long id = nextId++;
                group.put("id", id);
                List<Map<String, Object>> reservations = reservations(group);
                for (Map<String, Object> reservation : reservations) {
                    reservation.put("id", nextId++);
                    for (Map<String, Object> entry : entries(reservation)) {
                        entry.put("id", nextId++);
                        entry.put("state", "ACTIVE");
                    }
                }
                groups.put(id, group);
                ids.add(id);
            }
            return Map.of("reservationGroupIds", ids);
        }
        case "GET reservationgroups/{id}":
            return existing(groups, resource);
        case "GET reservationgroups/{id}/reservations":
            return page(new ArrayList<>(reservations(existing(groups, resource))), query);
        case "DELETE reservationgroups/{id}":
            groups.remove(id(existing(groups, resource)));
            return null;
        case "DELETE reservationgroups/{id}/reservations/{id}": {
            List<Map<String, Object>> reservations = reservations(existing(groups, resource));
            long reservationId = Long.parseLong(resource.replaceAll(".*/", ""));
            if (!reservations.removeIf(r -> id(r) == reservationId)) {
                throw new Reply(404, "glsErr.notFound", "No reservation " + reservationId + ".");
            }
            return null;
        }
        case "GET binding":
            return Map.of("hostname", hostname, "selectedHostId", selectedHostId.get("hostidValue"));
        case "GET partitions":
            return page(List.of(Map.of("id", 1, "name", "default")), query);
        case "GET hostids":
            return Map.of("hostids", hostIds, "selected", selectedHostId);
        case "GET hostids/selected":
            return selectedHostId;
        case "PUT hostids/selected": {
            Map<String, Object> wanted = JSON.readValue(request, new TypeReference<Map<String, Object>>() {});
            selectedHostId = hostIds.stream()
                    .filter(h -> h.get("hostidValue").equals(wanted.get("hostidValue"))
                            && h.get("hostidType").toString().equalsIgnoreCase(String.valueOf(wanted.get("hostidType"))))
                    .findFirst().orElseThrow(() -> new Reply(404, "glsErr.notFound", "No such host id on this server."));
            return Map.of("hostids", hostIds, "selected", selectedHostId);
        }
        case "GET rules":
            return rules;
        case "POST rules":
            rules = new String(request, StandardCharsets.UTF_8);
            return null;
        case "DELETE rules":
            rules = "";
            return null;
        case "GET scripts/checkout":
            return script;
        case "PUT scripts/checkout":
            script = new String(request, StandardCharsets.UTF_8);
            return null;
        case "DELETE scripts/checkout":
            script = "";
            return null;
        default:
            throw new Reply(404, "glsErr.notFound", "No endpoint " + method + " " + resource + ".");
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> reservations(Map<String, Object> group) {
        return (List<Map<String, Object>>) group.computeIfAbsent("reservations", k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> entries(Map<String, Object> reservation) {
        return (List<Map<String, Object>>) reservation.computeIfAbsent("reservationEntries", k -> new ArrayList<>());
    }

    private static long id(Map<String, Object> item) {
        return ((Number) item.get("id")).longValue();
    }

    /** The item named by the first number of the path. */
    private static Map<String, Object> existing(Map<Long, Map<String, Object>> items, String resource) {
        Matcher number = Pattern.compile("/(\\d+)").matcher(resource);
        number.find();
        Map<String, Object> item = items.get(Long.parseLong(number.group(1)));
        if (item == null) {
            throw new Reply(404, "glsErr.notFound", "No item " + number.group(1) + ".");
        }
        return item;
    }

    private static Map<String, Object> withoutPassword(Map<String, Object> user) {
        Map<String, Object> copy = new LinkedHashMap<>(user);
        copy.remove("password");
        return copy;
    }

    private static List<Object> page(List<Object> items, Map<String, String> query) {
        if (query.get("page") == null) {
            return items;
        }
        int size = Integer.parseInt(query.getOrDefault("size", "100"));
        int from = Math.min(items.size(), Integer.parseInt(query.get("page")) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
