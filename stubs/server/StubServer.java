package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Stand-in for the SDK's servers and the game's web server, on this machine: it answers the form
 * posts of the SDK (API base URL /api, tracking base URL /track) with JSON worked out from the
 * request and from what it holds in memory, and serves the game's pages (/game). The manifest's
 * meta-data points the app at it.
 */
public class StubServer {
    public static final int PORT = 18731;
    public static final String HOST = "http://127.0.0.1:" + PORT;
    /** Where each answered request is printed; null prints nothing. */
    public static volatile Consumer<String> log;

    private static StubServer instance;

    public Track track;
    public Config config;
    public Accounts accounts;
    public Csc csc;
    public Payments payments;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final AtomicInteger answering = new AtomicInteger();

    /** One request as the server sees it. */
    public static class Request {
        public final String path;
        public final Map<String, String> form;
        public final String body;

        Request(String path, Map<String, String> form, String body) {
            this.path = path;
            this.form = form;
            this.body = body;
        }

        public String get(String key) {
            String value = form.get(key);
            return value == null ? "" : value;
        }
    }

    /** What a handler answers: a JSON object, a page, or a redirect. */
    public static class Answer {
        final int status;
        final String type;
        final byte[] body;
        final String location;

        private Answer(int status, String type, String body, String location) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8), location);
        }

        private Answer(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }

        public static Answer json(JSONObject json) {
            return new Answer(200, "application/json", json.toString(), null);
        }

        public static Answer page(String html) {
            return new Answer(200, "text/html", html, null);
        }

        public static Answer redirect(String url) {
            return new Answer(302, "text/plain", "", url);
        }

        public static Answer png(byte[] image) {
            return new Answer(200, "image/png", image, null);
        }

        @Override
        public String toString() {
            return location != null ? "redirect " + location : type.equals("application/json")
                    ? new String(body, StandardCharsets.UTF_8) : type.equals("text/html") ? "page" : type;
        }
    }

    public interface Handler {
        Answer handle(Request request) throws Exception;
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::serve);
        http.start();
        reset();
    }

    /** Forgets everything the server holds, as a freshly started server. */
    public synchronized void reset() {
        handlers.clear();
        config = new Config();
        config.register(this);
        accounts = new Accounts(this);
        accounts.register();
        csc = new Csc();
        csc.register(this);
        Pages.register(this);
        (track = new Track()).register(this);
        (payments = new Payments(this)).register();
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("Stand-in server cannot listen on port " + PORT, e);
            }
        }
        return instance;
    }

    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** A JSON answer with the given code and message. */
    public static JSONObject result(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** Whether a request is being answered. */
    public boolean busy() {
        return answering.get() > 0;
    }

    private void serve(HttpExchange exchange) throws IOException {
        answering.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            answering.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        Map<String, String> form = new TreeMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, form);
        }
        Request request = new Request(path, form, body);
        Handler handler = handlers.get(path);
        Answer answer;
        try {
            answer = handler == null ? new Answer(404, "application/json", result(404, "Not found").toString(), null)
                    : handler.handle(request);
        } catch (Exception e) {
            answer = new Answer(500, "application/json", result(500, String.valueOf(e)).toString(), null);
        }
        print("server " + path + " " + (form.isEmpty() ? body : form) + " -> " + answer);
        byte[] bytes = answer.body;
        exchange.getResponseHeaders().set("Content-Type", answer.type + "; charset=utf-8");
        if (answer.location != null) {
            exchange.getResponseHeaders().set("Location", answer.location);
        }
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Prints a line of what the server does to the log, if there is one. */
    void print(String line) {
        Consumer<String> out = log;
        if (out != null) {
            out.accept(line);
        }
    }

    private static void parseForm(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
