/*
 * Stand-in for the school's API server (the hosts of AppConfigHandler.resolveKey), which can't be
 * had here. A small JDK HTTP server on 127.0.0.1 that answers from its own data folder:
 *   users/<login>.properties  password and the user's details (login and whoami answers)
 *   <login>/<path>.json       that user's answer for a path (e.g. alice/planning.json)
 *   common/<path>.json        the answer for every user (e.g. common/twitter.json); "$NOW" in a
 *                             data file is answered as the current timestamp, "$HOST" as the
 *                             address the request reached (for absolute picture URLs), "$DAY+n"
 *                             as the date n days from today (yyyy-MM-dd), "$URL" as the
 *                             request's url parameter (webview/google hands back the page asked for),
 *                             or without one the public page named like the file (public/google.html)
 *   people.jsonl              one directory person a line, for search/{query} and get/{uid}
 *   pictures/, public/        the pictures (served to a valid token; the login answers the user's
 *                             own as an address signed with it) and the public images and
 *                             pages (.html, e.g. the course pages that webview/google opens)
 * Files are read at each request, so editing one changes the next answer. Posted receipts and
 * subscriptions are appended to <run dir>/posted.log.
 *
 * Run: java stubs/api/ApiStub.java [port] [data dir] [run dir]
 */
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiStub {

    /** Path prefixes of the three API bases, longest first. */
    private static final String[] BASES = {"/campus/directory/", "/api/campus/", "/campus/"};

    /** What the public sections (logged out) read: served without a token. */
    private static final Set<String> PUBLIC = Set.of("youtube", "twitter", "twitter/1", "twitter/2", "locations");

    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z");

    private final Path data;
    private final Path run;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> idTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public ApiStub(Path data, Path run) {
        this.data = data;
        this.run = run;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/api/data");
        start(port, data, Paths.get(args.length > 2 ? args[2] : "target/api-stub"));
        System.out.println("API stand-in on http://127.0.0.1:" + port + " with " + data);
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port). */
    public static HttpServer start(int port, Path data, Path run) throws IOException {
        Files.createDirectories(run);
        ApiStub stub = new ApiStub(data, run);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "{\"state\":\"error\",\"response\":\"" + e + "\"}");
            }
        });
        server.start();
        return server;
    }

    void handle(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        String path = rawPath;
        for (String base : BASES) {
            if (rawPath.startsWith(base)) {
                path = rawPath.substring(base.length());
                break;
            }
        }
        path = URLDecoder.decode(path.replaceAll("/+$", "").replaceAll("^/+", ""), StandardCharsets.UTF_8.name());
        String id = header(exchange, "X-Melvonor-Id");
        String token = header(exchange, "X-Melvonor-Token");
        String idToken = header(exchange, "X-Melvonor-IdToken");
        if (token == null && path.startsWith("pictures/")) {
            token = query(exchange, "token"); // the user's own picture: the signed address of the login answer
        }

        if (path.equals("login")) {
            login(exchange, id, token);
            return;
        }
        if (path.startsWith("public/")) {
            picture(exchange, path, "public");
            return;
        }
        if (PUBLIC.contains(path)) {
            answer(exchange, data.resolve("common").resolve(path + ".json"));
            return;
        }
        String user = idToken != null ? idTokens.get(idToken) : token != null ? tokens.get(token) : null;
        if (user == null || (id != null && idToken == null && !id.equals(user))) {
            send(exchange, 401, envelope("error", "\"invalid token\""));
            return;
        }
        if (path.equals("grades") && (header(exchange, "X-Melvonor-Timestamp") == null
                || header(exchange, "X-Melvonor-Url") == null)) {
            send(exchange, 400, envelope("error", "\"missing headers\""));
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Files.write(run.resolve("posted.log"),
                    (user + " " + path + " " + body.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            send(exchange, 200, envelope("success", "\"recorded\""));
        } else if (path.equals("whoami")) {
            whoami(exchange, user);
        } else if (path.startsWith("search/")) {
            String query = path.substring("search/".length()).toLowerCase(Locale.ROOT);
            List<String> found = new ArrayList<>();
            for (String person : people()) {
                if (field(person, "name").toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(person);
                }
            }
            send(exchange, 200, envelope("success", "[" + String.join(",", found) + "]"));
        } else if (path.startsWith("get/")) {
            String uid = path.substring("get/".length());
            for (String person : people()) {
                if (field(person, "uid").equals(uid)) {
                    send(exchange, 200, envelope("success", person));
                    return;
                }
            }
            send(exchange, 404, envelope("error", "\"unknown\""));
        } else if (path.startsWith("pictures/")) {
            picture(exchange, path, "pictures");
        } else {
            Path file = data.resolve(user).resolve(path + ".json").normalize();
            answer(exchange, Files.isRegularFile(file) ? file : data.resolve("common").resolve(path + ".json"));
        }
    }

    /**
     * Answers a data file; "$NOW" in it becomes the current timestamp, "$HOST" this server's
     * address, "$URL" the url parameter (else the public page named like the file) and "$DAY+n" / "$DAY-n" the date (yyyy-MM-dd) n days from today.
     */
    private void answer(HttpExchange exchange, Path file) throws IOException {
        file = file.normalize();
        if (file.startsWith(data) && Files.isRegularFile(file)) {
            String host = "http://" + header(exchange, "Host");
            String url = query(exchange, "url").isEmpty()
                    ? host + "/campus/public/" + file.getFileName().toString().replace(".json", ".html") : query(exchange, "url");
            Matcher day = Pattern.compile("\\$DAY([+-]\\d+)").matcher(Files.readString(file)
                    .replace("$NOW", now()).replace("$HOST", host)
                    .replace("$URL", url.replace("\\", "\\\\").replace("\"", "\\\"")));
            StringBuffer body = new StringBuffer();
            while (day.find()) {
                day.appendReplacement(body, LocalDate.now().plusDays(Integer.parseInt(day.group(1))).toString());
            }
            send(exchange, 200, day.appendTail(body).toString());
        } else {
            send(exchange, 404, envelope("error", "\"not found\""));
        }
    }

    /** A picture of the folder pictures (to a valid token), or a picture or page of public (to anyone). */
    private void picture(HttpExchange exchange, String path, String folder) throws IOException {
        Path file = data.resolve(path).normalize();
        if (file.startsWith(data.resolve(folder)) && Files.isRegularFile(file)) {
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "image/png");
            sendBytes(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, envelope("error", "\"no picture\""));
        }
    }

    private void login(HttpExchange exchange, String login, String password) throws IOException {
        Properties user = user(login);
        if (user == null || !user.getProperty("password", "").equals(password)) {
            send(exchange, 401, envelope("error", "\"wrong login or password\""));
            return;
        }
        String token = newToken();
        String idToken = newToken();
        tokens.put(token, login);
        idTokens.put(idToken, login);
        send(exchange, 200, envelope("success", "{\"token\":" + quote(token)
                + ",\"firstname\":" + quote(user.getProperty("firstname"))
                + ",\"lastname\":" + quote(user.getProperty("lastname"))
                + ",\"program\":" + quote(user.getProperty("program"))
                + ",\"picture\":" + quote("http://" + header(exchange, "Host") + "/campus/" + user.getProperty("picture") + "?token=" + token)
                + ",\"promotion\":" + quote(user.getProperty("promotion"))
                + ",\"id_token\":" + quote(idToken) + "}"));
    }

    private void whoami(HttpExchange exchange, String login) throws IOException {
        Properties user = user(login);
        String idToken = newToken();
        idTokens.put(idToken, login);
        send(exchange, 200, envelope("success", "{\"campus\":" + quote(user.getProperty("campus"))
                + ",\"school\":" + quote(user.getProperty("school"))
                + ",\"groups\":" + list(user.getProperty("groups"))
                + ",\"server_id\":" + quote(user.getProperty("server_id"))
                + ",\"profiles\":" + list(user.getProperty("profiles"))
                + ",\"id_token\":" + quote(idToken) + "}"));
    }

    private Properties user(String login) throws IOException {
        if (login == null || !login.matches("[A-Za-z0-9._-]+")) {
            return null;
        }
        Path file = data.resolve("users").resolve(login + ".properties");
        if (!Files.isRegularFile(file)) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return properties;
    }

    private List<String> people() throws IOException {
        List<String> people = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve("people.jsonl"), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                people.add(line.trim());
            }
        }
        return people;
    }

    /** The string value of a top-level field in a one-line JSON object. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : "";
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String envelope(String state, String response) {
        return "{\"state\":\"" + state + "\",\"timestamp\":\"" + now() + "\",\"response\":" + response + "}";
    }

    private static String now() {
        return ZonedDateTime.now().format(TIMESTAMP);
    }

    private static String list(String commaSeparated) {
        List<String> items = new ArrayList<>();
        if (commaSeparated != null) {
            for (String item : commaSeparated.split(",")) {
                if (!item.isBlank()) {
                    items.add(quote(item.trim()));
                }
            }
        }
        return "[" + String.join(",", items) + "]";
    }

    private static String quote(String value) {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A query parameter of the request ("" when absent). */
    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
