package com.dorrifen.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static com.dorrifen.backend.Catalog.arr;
import static com.dorrifen.backend.Catalog.bool;
import static com.dorrifen.backend.Catalog.byId;
import static com.dorrifen.backend.Catalog.contains;
import static com.dorrifen.backend.Catalog.dbl;
import static com.dorrifen.backend.Catalog.iso;
import static com.dorrifen.backend.Catalog.num;
import static com.dorrifen.backend.Catalog.o;
import static com.dorrifen.backend.Catalog.obj;
import static com.dorrifen.backend.Catalog.str;

/**
 * A stand-in for the brand's backend server (not the real one): a small HTTP server on 127.0.0.1
 * answering the app's paths (NetworkConstants) with JSON in the shape of its response classes. Its
 * state (customers, sessions, orders, offers used, messages...) lives in memory for the server's
 * life and is seeded from one data file, stubs/backend/data.json. Answers are
 * {"code", "infoMessage", "data"}; failures are 4xx with {"code", "infoMessage", "data": {"infoMessage"}}.
 * Codes sent to customers (passwordless, verification, password reset) are printed to stdout and
 * kept for tests in getLastCode().
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 18080;
    private static final int TOKEN_TTL_MINUTES = 60;
    private static final long CODE_TTL_MS = 15 * 60 * 1000L;
    private static final long CANCEL_WINDOW_MS = 5 * 60 * 1000L;
    private static final int RECEIPTS_PAGE_SIZE = 10;
    private static final int TERMS_UPDATE_CODE = 1016;
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    /** Where a hosted card page sends the browser back into the app. */
    private static final String APP_RETURN_URL = "shop.example://payment-method";
    /** The last digits of the card whose issuer asks for a 3-D Secure check on each payment. */
    private static final String CHALLENGE_CARD = "3220";
    /**
     * The last digits of the cards whose issuer checks each payment through the card-authentication
     * SDK, by the issuer's answer: Y authenticated, N not.
     */
    private static final Map<String, String> SDK_CHALLENGE_CARDS = new HashMap<>(Map.of("2701", "Y", "2925", "N"));
    /** The last digits of the card whose CVV the app asks for again on each payment. */
    private static final String CVV_CARD = "1111";

    private final int requestedPort;
    private final Path dataFile;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();

    private HttpServer http;
    private ExecutorService executor;
    private String base;
    private JsonObject data;
    private Catalog catalog;

    private final Map<Long, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    /** Passwordless codes by email: code and expiry. */
    private final Map<String, String[]> passwordlessCodes = new HashMap<>();
    /** Cards tokenized by a payment processor, by token. */
    private final Map<String, JsonObject> cardTokens = new HashMap<>();
    private final Map<Long, Customer.Order> orders = new LinkedHashMap<>();
    /** The seeded past orders, left out of getOrderCount. */
    private final java.util.Set<Long> pastOrderIds = new java.util.HashSet<>();
    private final Map<String, Customer.Payment> payments = new LinkedHashMap<>();
    private final Map<String, Long> usedReceiptCodes = new HashMap<>();
    private final Map<String, String> devices = new LinkedHashMap<>();
    private long nextCustomerId = 1001;
    private long nextOrderId = 5001;
    private long nextId = 20001;
    private volatile String lastCode;

    public BackendServer() {
        this(DEFAULT_PORT);
    }

    /**
     * @param port the port to listen on; 0 takes any free port (see getBaseUrl)
     */
    public BackendServer(int port) {
        this(port, null);
    }

    public BackendServer(int port, Path dataFile) {
        this.requestedPort = port;
        this.dataFile = dataFile != null ? dataFile : defaultDataFile();
        registerRoutes();
    }

    private static Path defaultDataFile() {
        String configured = System.getProperty("backend.data");
        if (configured != null) {
            return Paths.get(configured);
        }
        for (Path candidate : new Path[]{Paths.get("stubs/backend/data.json"), Paths.get("data.json")}) {
            if (Files.exists(candidate)) {
                return candidate;
            }
        }
        return Paths.get("stubs/backend/data.json");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = new BackendServer(port, args.length > 1 ? Paths.get(args[1]) : null);
        server.start();
        System.out.println("Backend stand-in listening on " + server.getBaseUrl());
        System.out.println("Seeded customer: demo@example.com / demo1234");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        load();
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public synchronized String getBaseUrl() {
        return base;
    }

    /**
     * The last code the stand-in sent to a customer (passwordless, verification or password reset).
     */
    public String getLastCode() {
        return lastCode;
    }

    public synchronized Long getCustomerId(String email) {
        Customer customer = byEmail(email);
        return customer != null ? customer.id : null;
    }

    /**
     * The id of the customer whose referral code this customer signed up with, or null.
     */
    public synchronized Long getReferrerId(String email) {
        Customer customer = byEmail(email);
        return customer != null && customer.referredBy != 0 ? customer.referredBy : null;
    }

    public synchronized int getPoints(String email) {
        Customer customer = byEmail(email);
        return customer != null ? customer.points : 0;
    }

    /**
     * The description of the customer's saved vehicle, or null when there is none.
     */
    public synchronized String getVehicleInfo(String email) {
        Customer customer = byEmail(email);
        return customer == null || customer.vehicle == null ? null : customer.vehicle.get("info").getAsString();
    }

    public synchronized java.util.Set<Long> getPromotionIds(String email) {
        Customer customer = byEmail(email);
        return customer == null ? Collections.emptySet() : new java.util.HashSet<>(customer.promotionIds);
    }

    public synchronized int getOrderCount(String email) {
        Customer customer = byEmail(email);
        return customer == null ? 0 : (int) ordersOf(customer).stream().filter(order -> !pastOrderIds.contains(order.id)).count();
    }

    /**
     * The receipt of the customer's last order, or null when there is none.
     */
    public synchronized JsonObject getLastOrderReceipt(String email) {
        Customer customer = byEmail(email);
        return customer == null ? null : ordersOf(customer).stream().reduce((first, second) -> second).map(order -> order.receipt).orElse(null);
    }

    /**
     * The account as GET customers/{id} answers it, or null when there is none.
     */
    public synchronized JsonObject getAccount(long id) {
        Customer customer = customers.get(id);
        return customer != null ? customer.accountJson() : null;
    }

    public synchronized int getTermsVersion(String email) {
        Customer customer = byEmail(email);
        return customer != null ? customer.termsVersion : 0;
    }

    /** The general feedback comments the customer sent, oldest first. */
    public synchronized List<String> getFeedback(String email) {
        Customer customer = byEmail(email);
        return customer != null ? new ArrayList<>(customer.feedback) : new ArrayList<>();
    }

    public synchronized List<String> getIdentificationCodes(String email) {
        Customer customer = byEmail(email);
        return customer != null ? new ArrayList<>(customer.identificationCodes) : new ArrayList<>();
    }

    /** The customer's inbox as the server holds it (ids and is_read flags). */
    public synchronized List<JsonObject> getRichMessages(String email) {
        Customer customer = byEmail(email);
        List<JsonObject> messages = new ArrayList<>();
        if (customer != null) for (JsonObject message : customer.richMessages) messages.add(message.deepCopy());
        return messages;
    }

    public synchronized boolean checkPassword(String email, String password) {
        Customer customer = byEmail(email);
        return customer != null && password.equals(customer.password);
    }

    public synchronized boolean isSessionActive(String accessToken) {
        return accessTokens.containsKey(accessToken);
    }

    private void load() throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8).replace("{base}", base);
        data = JsonParser.parseString(text).getAsJsonObject();
        catalog = new Catalog(data, base);
        for (JsonElement element : arr(data, "customers")) {
            JsonObject seed = element.getAsJsonObject();
            Customer customer = new Customer(num(seed, "id", nextCustomerId));
            nextCustomerId = Math.max(nextCustomerId, customer.id + 1);
            customer.email = str(seed, "email");
            customer.password = str(seed, "password");
            customer.firstName = str(seed, "first_name");
            customer.lastName = str(seed, "last_name");
            customer.phoneNumber = str(seed, "phone_number");
            customer.optinEmail = str(seed, "optin_status_email");
            customer.optinPush = str(seed, "optin_status_push_notifications");
            customer.points = (int) num(seed, "points", 0);
            customer.termsVersion = (int) num(seed, "terms_version", 0);
            arr(seed, "demographics").forEach(customer.demographics::add);
            setUpNewCustomer(customer);
            for (JsonElement method : arr(seed, "payment_methods")) {
                JsonObject m = method.getAsJsonObject();
                addStoredMethod(customer, str(m, "payment_method_type"), str(m, "last_four_digits"), str(m, "expiration_date"));
            }
            for (JsonElement past : arr(seed, "past_orders")) {
                seedPastOrder(customer, past.getAsJsonObject().deepCopy());
            }
        }
    }

    /**
     * Places a seeded past order through the orders path as the customer, then dates it days back;
     * it leaves the points as seeded.
     */
    private void seedPastOrder(Customer customer, JsonObject request) throws IOException {
        long placedAt = System.currentTimeMillis() - num(request, "days_ago", 1) * 24 * 60 * 60_000L;
        obj(request, "order_type").addProperty("pickup_at", iso(placedAt));
        String token = "seed-" + customer.id;
        accessTokens.put(token, customer.id);
        int points = customer.points;
        Route route = routes.stream().filter(r -> r.method().equals("POST") && r.pattern().pattern().equals("orders")).findFirst().orElseThrow();
        long id = obj((JsonObject) route.handler().handle(new Req(route.pattern().matcher("orders"), Map.of(), request, token)), "order").get("id").getAsLong();
        accessTokens.remove(token);
        customer.points = points;
        Customer.Order placed = orders.get(id);
        placed.receipt.addProperty("created_at", iso(placedAt));
        placed.receipt.addProperty("cancel_until", iso(placedAt));
        orders.put(id, new Customer.Order(id, placed.uuid, placed.customerId, placed.venueId, placedAt, placed.orderType, placed.receipt, placed.request));
        pastOrderIds.add(id);
    }

    private void setUpNewCustomer(Customer customer) {
        customer.referralCode = "CK" + customer.id;
        for (JsonElement message : arr(data, "rich_messages")) {
            customer.richMessages.add(message.getAsJsonObject().deepCopy());
        }
        customers.put(customer.id, customer);
    }

    // HTTP plumbing

    /** A failure answered with a 4xx status and an ErrorResponse body. */
    static final class ApiError extends RuntimeException {
        final int status;
        final int code;
        final String title;
        final String body;

        ApiError(int status, int code, String title, String body) {
            super(title + ": " + body);
            this.status = status;
            this.code = code;
            this.title = title;
            this.body = body;
        }
    }

    /** Refuses the request with an ErrorResponse when the condition holds. */
    static void failIf(boolean condition, int status, int code, String title, String body) {
        if (condition) {
            throw new ApiError(status, code, title, body);
        }
    }

    /** A success answer with an info message, or with a body of its own. */
    private record Answer(JsonObject data, String title, String body, JsonObject raw) {
    }

    private interface Handler {
        Object handle(Req req) throws IOException;
    }

    private record Route(String method, Pattern pattern, Handler handler) {
    }

    private final class Req {
        final Matcher match;
        final Map<String, String> query;
        final JsonObject body;
        final String token;

        Req(Matcher match, Map<String, String> query, JsonObject body, String token) {
            this.match = match;
            this.query = query;
            this.body = body;
            this.token = token;
        }

        long id(int group) {
            return Long.parseLong(match.group(group));
        }

        String segment(int group) {
            return match.group(group);
        }

        String query(String name) {
            return query.get(name);
        }

        int orderType() {
            String value = query("order_type_id");
            return value == null ? -1 : Integer.parseInt(value);
        }

        /** The signed-in customer, or null. */
        Customer customer() {
            Long id = token != null ? accessTokens.get(token) : null;
            return id != null ? customers.get(id) : null;
        }

        Customer auth() {
            Customer customer = customer();
            failIf(customer == null, 401, 401, "Signed out", "Please sign in again.");
            customer.lastActivity = System.currentTimeMillis();
            return customer;
        }

        /** The signed-in customer, who must be the one the path names. */
        Customer self(int group) {
            Customer customer = auth();
            failIf(customer.id != id(group), 403, 403, "Not allowed", "This account belongs to someone else.");
            return customer;
        }
    }

    private void on(String method, String path, Handler handler) {
        String regex = path.replace("{id}", "(\\d+)").replace("{s}", "([^/]+)");
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
        int status;
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        try {
            if (method.equals("GET") && path.startsWith("images/")) {
                bytes = picture(path.substring("images/".length()));
                type = "image/png";
                status = 200;
            } else if (method.equals("GET") && path.startsWith("pages/")) {
                String name = path.substring("pages/".length()).replace('-', ' ').replace('/', ' ');
                // The order feedback form ends with a link whose last segment the app acts on.
                String links = path.equals("pages/feedback") ? "<p><a href=\"/pages/feedback/rate-app\">Rate the app</a></p>"
                        + "<p><a href=\"/pages/feedback/close\">Close</a></p>" : "";
                bytes = ("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + name
                        + "</title></head><body><h1>" + name + "</h1><p>This page is served by the backend stand-in.</p>" + links + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
                status = 200;
            } else if (path.startsWith("pay/")) {
                // A processor's hosted card page; its form sends the browser back into the app with
                // the card's token, or without one when cancelled.
                type = "text/html; charset=utf-8";
                status = 200;
                bytes = ("<!DOCTYPE html><html><body><form method=\"post\"><input name=\"card_number\"><input name=\"expiration_date\">"
                        + "<input name=\"cvv\"><button>Save card</button><button name=\"cancel\" value=\"1\">Cancel</button></form></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                if (method.equals("POST")) {
                    Map<String, String> form = parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                    String token = form.containsKey("cancel") ? null : hostedCardToken(form);
                    status = form.containsKey("cancel") || token != null ? 302 : 400;
                    exchange.getResponseHeaders().set("Location", APP_RETURN_URL + (token != null ? "?token=" + token : ""));
                }
            } else if (path.startsWith("challenge/")) {
                // The card issuer's 3-D Secure page: completing or failing the check sends the
                // browser back into the app.
                type = "text/html; charset=utf-8";
                status = 200;
                bytes = ("<!DOCTYPE html><html><body><h1>Confirm your payment</h1><form method=\"post\">"
                        + "<button name=\"action\" value=\"complete\">Complete</button><button name=\"action\" value=\"fail\">Fail</button>"
                        + "</form></body></html>").getBytes(StandardCharsets.UTF_8);
                if (method.equals("POST")) {
                    Map<String, String> form = parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                    status = challenge(path.substring("challenge/".length()), "complete".equals(form.get("action"))) ? 302 : 404;
                    exchange.getResponseHeaders().set("Location", APP_RETURN_URL);
                }
            } else {
                byte[] requestBody = readAll(exchange.getRequestBody());
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
                String appVersion = exchange.getRequestHeaders().getFirst("X-App-Version");
                JsonObject answer;
                synchronized (this) {
                    catalog.language = exchange.getRequestHeaders().getFirst("Accept-Language");
                    answer = isBelowMinimumVersion(appVersion) ? updateRequired()
                            : dispatch(method, path, parseQuery(exchange.getRequestURI().getRawQuery()), requestBody, token);
                }
                status = answer.remove("__status").getAsInt();
                bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            bytes = gson.toJson(errorBody(500, "Server error", String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[backend] " + method + " /" + path + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject dispatch(String method, String path, Map<String, String> query, byte[] requestBody, String token)
            throws IOException {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern().matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method().equals(method)) {
                continue;
            }
            try {
                Object result = route.handler().handle(new Req(matcher, query, parseBody(requestBody), token));
                JsonObject envelope;
                if (result instanceof Answer && ((Answer) result).raw() != null) {
                    envelope = ((Answer) result).raw();
                } else {
                    Answer answer = result instanceof Answer ? (Answer) result : new Answer((JsonObject) result, null, null, null);
                    envelope = o("code", 200, "infoMessage", answer.title() == null ? null : o("title", answer.title(), "body", answer.body()),
                            "data", answer.data() != null ? answer.data() : new JsonObject());
                }
                envelope.addProperty("__status", 200);
                return envelope;
            } catch (ApiError e) {
                JsonObject error = errorBody(e.code, e.title, e.body);
                error.addProperty("__status", e.status);
                return error;
            } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException | java.time.DateTimeException e) {
                JsonObject error = errorBody(1000, "Bad request", "A value of the request is not valid: " + e.getMessage());
                error.addProperty("__status", 400);
                return error;
            }
        }
        JsonObject error = pathKnown ? errorBody(405, "Method not allowed", method + " is not answered on /" + path)
                : errorBody(404, "Not found", "/" + path + " is not a path of this server");
        error.addProperty("__status", pathKnown ? 405 : 404);
        return error;
    }

    /**
     * An app that names its version and is older than minimum_app_version is answered nothing but
     * 426 Upgrade Required.
     */
    private boolean isBelowMinimumVersion(String appVersion) {
        if (appVersion == null || !data.has("minimum_app_version")) {
            return false;
        }
        String[] have = appVersion.split("\\.");
        String[] need = str(data, "minimum_app_version").split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? Integer.parseInt(have[i].replaceAll("\\D", "")) : 0;
            int b = i < need.length ? Integer.parseInt(need[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    private static JsonObject updateRequired() {
        JsonObject error = errorBody(426, "Update required", "Please update the app to keep using it.");
        error.addProperty("__status", 426);
        return error;
    }

    /** Raises the oldest app version the server answers. */
    public synchronized void setMinimumAppVersion(String version) {
        data.addProperty("minimum_app_version", version);
    }

    private static JsonObject errorBody(int code, String title, String body) {
        return o("code", code, "infoMessage", o("title", title, "body", body),
                "data", o("infoMessage", o("title", title, "message", body)));
    }

    private static JsonObject parseBody(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            failIf(!element.isJsonObject(), 400, 1000, "Bad request", "The request body must be a JSON object.");
            return element.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new ApiError(400, 1000, "Bad request", "The request body is not JSON.");
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    private final Map<String, byte[]> pictures = new HashMap<>();

    /**
     * A plain picture for an image name: one colour drawn from the name, with a lighter band.
     */
    private synchronized byte[] picture(String name) throws IOException {
        byte[] cached = pictures.get(name);
        if (cached != null) {
            return cached;
        }
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.75f);
        g.setColor(color);
        g.fillRect(0, 0, 320, 200);
        g.setColor(color.brighter());
        g.fillRect(0, 140, 320, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        pictures.put(name, out.toByteArray());
        return out.toByteArray();
    }

    // Helpers

    private String randomToken(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder text = new StringBuilder();
        for (byte b : buffer) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private String newCode(String purpose, String to) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        lastCode = code;
        System.out.println("[backend] " + purpose + " code for " + to + ": " + code);
        return code;
    }

    private Customer byEmail(String email) {
        return email == null ? null : customers.values().stream()
                .filter(customer -> email.trim().equalsIgnoreCase(customer.email)).findFirst().orElse(null);
    }

    private static String required(JsonObject body, String key, String label) {
        String value = str(body, key);
        failIf(value == null || value.trim().isEmpty(), 400, 1000, "Missing " + label, "Please enter your " + label + ".");
        return value.trim();
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonArray list(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        objects.forEach(object -> array.add(object.deepCopy()));
        return array;
    }

    private JsonObject session(Customer customer) {
        String access = randomToken(24);
        String refresh = randomToken(24);
        accessTokens.put(access, customer.id);
        refreshTokens.put(refresh, customer.id);
        return o("customer_account", customer.accountJson(), "token",
                o("value", access, "ttl", TOKEN_TTL_MINUTES, "refresh_token", refresh));
    }

    private void endSessions(long customerId) {
        accessTokens.values().removeIf(id -> id == customerId);
        refreshTokens.values().removeIf(id -> id == customerId);
    }

    private List<Customer.Order> ordersOf(Customer customer) {
        return orders.values().stream().filter(order -> order.customerId == customer.id).collect(Collectors.toList());
    }

    private JsonArray directory(double latitude, double longitude, JsonArray orderTypes, JsonObject discount) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : catalog.venueDefs()) {
            JsonObject venue = element.getAsJsonObject();
            boolean typeMatches = orderTypes.size() == 0;
            for (JsonElement type : orderTypes) {
                typeMatches |= catalog.offersOrderType(venue, type.getAsInt());
            }
            if (!typeMatches || discount != null && !offeredAt(discount, num(venue, "id", 0))) {
                continue;
            }
            double distance = Catalog.distanceMeters(latitude, longitude, dbl(venue, "latitude", 0), dbl(venue, "longitude", 0));
            found.add(o("venue", catalog.venueJson(venue), "distance", Math.round(distance)));
        }
        found.sort(Comparator.comparingDouble(v -> v.get("distance").getAsDouble()));
        return list(found);
    }

    private static boolean offeredAt(JsonObject discount, long venueId) {
        for (JsonElement element : arr(discount, "discount_conditions")) {
            JsonObject condition = element.getAsJsonObject();
            if (num(condition, "type_id", 0) == 4 && !contains(arr(obj(condition, "properties"), "venue_ids"), venueId)) {
                return false;
            }
        }
        return true;
    }

    private static double lat(JsonObject body) {
        failIf(!body.has("latitude") || body.get("latitude").isJsonNull(), 400, 1000, "Location needed",
                "A latitude and longitude are needed.");
        return dbl(body, "latitude", 0);
    }

    private JsonObject timeSlots(String key, JsonObject venue, String inAdvanceDate, int leadMinutes, int stepMinutes) {
        long now = System.currentTimeMillis();
        long day = now;
        if (inAdvanceDate != null && !inAdvanceDate.isEmpty()) {
            LocalDate date = LocalDate.parse(inAdvanceDate);
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            failIf(date.isBefore(today) || date.isAfter(today.plusDays(num(venue, "days_in_advance", 3))), 400, 1006, "Day not available",
                    "Orders can not be placed for " + inAdvanceDate + ".");
            day = date.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        }
        long[] opening = catalog.openingOn(venue, day);
        long step = stepMinutes * 60_000L;
        long first = Math.max(opening[0], now + leadMinutes * 60_000L);
        first = (first + step - 1) / step * step;
        JsonArray slots = new JsonArray();
        for (long slot = first; slot <= opening[1]; slot += step) {
            slots.add(iso(slot));
        }
        if (slots.isEmpty() && day == now) {
            // Late in the day the earliest slots are the next day's.
            long[] next = catalog.openingOn(venue, now + 86_400_000L);
            for (long slot = (next[0] + step - 1) / step * step; slot <= next[1]; slot += step) {
                slots.add(iso(slot));
            }
        }
        return one(key, slots);
    }

    // Routes

    private void registerRoutes() {
        registerApplicationRoutes();
        registerAuthRoutes();
        registerCustomerRoutes();
        registerLoyaltyRoutes();
        registerVenueRoutes();
        registerOrderRoutes();
        registerDiscountRoutes();
    }

    private void registerApplicationRoutes() {
        on("GET", "", req -> o("status", "ok", "base_url", base));
        on("GET", "application/init", req -> o("brand", obj(data, "brand").deepCopy(), "country", obj(data, "country").deepCopy(),
                "order_types", arr(data, "order_types").deepCopy(), "payment_processors", arr(data, "payment_processors").deepCopy(),
                "allowed_payment_methods", arr(data, "allowed_payment_methods").deepCopy()));
        on("POST", "application/onboard", req -> {
            devices.put(required(req.body, "device_uuid", "device id"), str(req.body, "device_token"));
            return null;
        });
        on("GET", "brands/{id}/dlc-integration", req -> one("dlc_integration", brandPart(req, "dlc_integration")));
        on("GET", "brands/{id}/gift-card-config", req -> one("gift_card_configuration", brandPart(req, "gift_card_configuration")));
        on("GET", "brands/{id}/referral-program", req -> one("referral_program", brandPart(req, "referral_program")));
        on("GET", "brands/{id}/loyalties/{id}", req -> {
            JsonObject loyalty = brandPart(req, "loyalty").getAsJsonObject();
            failIf(num(loyalty, "id", 0) != req.id(2), 404, 404, "Not found", "The brand has no loyalty program " + req.id(2) + ".");
            return one("loyalty", loyalty);
        });
        on("GET", "brands/{id}/loyalty", req -> one("loyalty", brandPart(req, "loyalty")));
        on("GET", "discount-card-types", req -> one("discount_card_types", arr(data, "discount_card_types").deepCopy()));
        on("GET", "customization-sets/{s}/string-resources", req -> {
            customizationSet(req);
            JsonArray resources = new JsonArray();
            JsonObject languages = obj(data, "string_resources");
            for (String language : languages.keySet()) {
                JsonObject texts = languages.getAsJsonObject(language);
                for (String key : texts.keySet()) {
                    resources.add(o("key", key, "language", language, "value", texts.get(key).getAsString()));
                }
            }
            return one("string_resources", resources);
        });
        on("GET", "customization-sets/{s}/home-config", req -> one("home_config", arr(customizationSet(req), "home_config").deepCopy()));
        on("GET", "customization-sets/{s}/brand-config", req -> obj(customizationSet(req), "brand_config").deepCopy());
        on("GET", "manual-locations", req -> one("manual_locations", arr(data, "manual_locations").deepCopy()));
        on("GET", "routes/eta", req -> {
            double metersPerSecond;
            switch (String.valueOf(req.query("mode"))) {
                case "walking":
                    metersPerSecond = 1.4;
                    break;
                case "cycling":
                    metersPerSecond = 4.5;
                    break;
                case "driving":
                    metersPerSecond = 9.0;
                    break;
                default:
                    throw new ApiError(400, 1000, "Unknown travel mode", "Travel mode " + req.query("mode") + " is not known.");
            }
            double meters = Catalog.distanceMeters(Double.parseDouble(req.query("src_lat")), Double.parseDouble(req.query("src_lng")),
                    Double.parseDouble(req.query("dest_lat")), Double.parseDouble(req.query("dest_lng")));
            // Roads are about a third longer than the straight line.
            return o("duration", Math.round(meters * 1.3 / metersPerSecond));
        });
        on("POST", "addresses/autocomplete", req -> {
            String input = required(req.body, "input", "address").toLowerCase(Locale.US);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : arr(data, "addresses")) {
                JsonObject address = element.getAsJsonObject();
                boolean all = true;
                for (String word : input.split("\\s+")) {
                    all &= str(address, "formatted_address").toLowerCase(Locale.US).contains(word);
                }
                if (all) {
                    found.add(address);
                }
            }
            if (req.body.has("latitude") && !req.body.get("latitude").isJsonNull()) {
                double latitude = dbl(req.body, "latitude", 0);
                double longitude = dbl(req.body, "longitude", 0);
                found.sort(Comparator.comparingDouble(a -> Catalog.distanceMeters(latitude, longitude, dbl(a, "latitude", 0), dbl(a, "longitude", 0))));
            }
            return one("addresses", list(found));
        });
        on("POST", "addresses/details", req -> {
            JsonObject address = byId(arr(data, "addresses"), Long.parseLong(required(req.body, "address_id", "address")));
            failIf(address == null, 404, 1000, "Address not found", "This address is not known.");
            return one("delivery_address", address.deepCopy());
        });
        on("POST", "addresses/reverse-geocode", req -> {
            double latitude = lat(req.body);
            double longitude = dbl(req.body, "longitude", 0);
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement element : arr(data, "addresses")) {
                JsonObject address = element.getAsJsonObject();
                double distance = Catalog.distanceMeters(latitude, longitude, dbl(address, "latitude", 0), dbl(address, "longitude", 0));
                if (distance < best) {
                    best = distance;
                    nearest = address;
                }
            }
            JsonObject address = nearest != null && best < 1000 ? nearest.deepCopy()
                    : o("id", 0, "formatted_address", String.format(Locale.US, "%.5f, %.5f", latitude, longitude), "place", "Dropped pin",
                    "latitude", latitude, "longitude", longitude);
            return one("delivery_address", address);
        });
        on("POST", "payment-processors/{id}/status", req -> {
            JsonObject processor = byId(arr(data, "payment_processors"), req.id(1));
            failIf(processor == null, 404, 404, "Not found", "There is no payment processor " + req.id(1) + ".");
            return one("payment_processor", processor.deepCopy());
        });
        on("GET", "recaptcha-key", req -> new Answer(null, null, null, o("code", 200, "status", "success",
                "serverDate", iso(System.currentTimeMillis()), "data", o("recaptcha_key", str(data, "recaptcha_key")))));
    }

    private JsonElement brandPart(Req req, String key) {
        failIf(req.id(1) != num(obj(data, "brand"), "id", 0), 404, 404, "Not found", "There is no brand " + req.id(1) + ".");
        return data.get(key).deepCopy();
    }

    private JsonObject customizationSet(Req req) {
        JsonObject set = obj(data, "customization_set");
        failIf(!req.segment(1).equals(str(set, "id")), 404, 404, "Not found", "There is no customization set " + req.segment(1) + ".");
        return set;
    }

    // Authentication

    private void registerAuthRoutes() {
        on("POST", "customer/login", req -> {
            if (str(req.body, "passwordless_code") != null) {
                String id = passwordlessId(req.body);
                Customer customer = byEmail(id) != null ? byEmail(id) : byPhone(id);
                failIf(customer == null, 401, 401, "No account", "There is no account for " + id + ". Please sign up.");
                checkPasswordlessCode(id, str(req.body, "passwordless_code"), true);
                return session(customer);
            }
            Customer customer = byEmail(required(req.body, "email", "email"));
            boolean wrong = customer == null || customer.password == null || !customer.password.equals(str(req.body, "password"));
            failIf(wrong, 401, 1000, "Wrong email or password", "Please check your email and password and try again.");
            return session(customer);
        });
        on("POST", "customer/logout", req -> {
            req.auth();
            accessTokens.remove(req.token);
            return null;
        });
        on("POST", "customer/register", req -> session(register(req.body, null, null)));
        on("POST", "customer/token/refresh", req -> {
            Long id = refreshTokens.remove(required(req.body, "refresh_token", "refresh token"));
            failIf(id == null || !customers.containsKey(id), 401, 401, "Signed out", "Please sign in again.");
            accessTokens.values().removeIf(customerId -> customerId.equals(id));
            return session(customers.get(id));
        });
        on("POST", "customer/passwordless/code", req -> {
            String id = passwordlessId(req.body);
            String code = newCode(byEmail(id) != null || byPhone(id) != null ? "Passwordless sign-in" : "Passwordless sign-up", id);
            passwordlessCodes.put(id, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL_MS)});
            return null;
        });
        on("POST", "customer/passwordless/authorize", req -> {
            checkPasswordlessCode(passwordlessId(req.body), str(req.body, "passwordless_code"), false);
            return null;
        });
        on("POST", "customer/password/reset", req -> {
            String email = required(req.body, "email", "email");
            failIf(byEmail(email) == null, 404, 1000, "No account", "There is no account for " + email + ".");
            newCode("Password reset", email);
            return new Answer(null, "Check your inbox", "We sent instructions to reset your password to " + email + ".", null);
        });
        on("POST", "customer/social/check", req -> {
            JsonObject provider = obj(req.body, "provider");
            for (Customer customer : customers.values()) {
                if (customer.socialId != null && customer.socialId.equals(str(provider, "social_id"))
                        && customer.socialType.equals(str(provider, "type"))) {
                    deviceToken(customer, req.body);
                    return session(customer);
                }
            }
            throw new ApiError(401, 401, "Not registered", "This social account is not registered yet.");
        });
        on("POST", "customer/social/register", req -> {
            JsonObject provider = obj(req.body, "provider");
            failIf(provider == null || str(provider, "social_id") == null || str(provider, "type") == null, 400, 1000, "Missing account",
                    "The social account is missing.");
            return session(register(req.body, str(provider, "type"), str(provider, "social_id")));
        });
        on("POST", "customer/check-email", req -> o("is_registered", byEmail(required(req.body, "email", "email")) != null));
        on("POST", "customer/check-phone-number", req -> {
            String phone = required(req.body, "phone_number", "phone number");
            return o("is_registered", byPhone(phone) != null);
        });
    }

    /**
     * Who a passwordless request is for: its email, else its phone number.
     */
    private static String passwordlessId(JsonObject body) {
        String email = str(body, "passwordless_email");
        String id = email != null ? email : str(body, "phone_number");
        failIf(id == null || id.trim().isEmpty(), 400, 1000, "Missing email", "Please enter your email address.");
        failIf(email != null && !email.trim().matches(EMAIL), 400, 1000, "Invalid email", "Please enter a valid email address.");
        return id.trim().toLowerCase(Locale.US);
    }

    private Customer byPhone(String phone) {
        return customers.values().stream().filter(c -> phone.equals(c.phoneNumber)).findFirst().orElse(null);
    }

    /**
     * Checks a passwordless code; a code used to sign in or up is used up.
     */
    private void checkPasswordlessCode(String email, String code, boolean consume) {
        String[] stored = passwordlessCodes.get(email.trim().toLowerCase(Locale.US));
        failIf(stored == null || Long.parseLong(stored[1]) < System.currentTimeMillis(), 400, 1000, "Code expired",
                "Please ask for a new code.");
        failIf(!stored[0].equals(code), 400, 1000, "Wrong code", "The code you entered is not correct.");
        if (consume) {
            passwordlessCodes.remove(email.trim().toLowerCase(Locale.US));
        }
    }

    private Customer register(JsonObject body, String socialType, String socialId) {
        String passwordlessEmail = str(body, "passwordless_email");
        String email = str(body, "email") != null ? str(body, "email") : passwordlessEmail;
        failIf(email == null || !email.trim().matches(EMAIL), 400, 1000, "Invalid email",
                "Please enter a valid email address.");
        failIf(byEmail(email) != null, 409, 1000, "Email already registered",
                "An account with " + email.trim() + " already exists. Please sign in.");
        String password = str(body, "password");
        if (socialId == null) {
            if (str(body, "passwordless_code") != null) {
                String codeFor = passwordlessEmail != null ? passwordlessEmail : str(body, "phone_number") != null ? str(body, "phone_number") : email;
                checkPasswordlessCode(codeFor, str(body, "passwordless_code"), true);
            } else if (password == null || password.length() < 6) {
                throw new ApiError(400, 1000, "Password too short", "Please choose a password of at least 6 characters.");
            }
        }
        String phone = str(body, "phone_number");
        if (phone != null && bool(obj(data, "brand"), "phone_number_unique", false)
                && byPhone(phone) != null) {
            throw new ApiError(409, 1000, "Phone number in use", "Another account already uses " + phone + ".");
        }
        failIf(phone == null && bool(obj(data, "brand"), "phone_number_required", false), 400, 1000, "Missing phone number",
                "Please enter your phone number.");
        String referralCode = str(body, "referral_code");
        Customer referrer = referralCode == null || referralCode.isEmpty() ? null : byReferralCode(referralCode);
        failIf(referralCode != null && !referralCode.isEmpty() && referrer == null, 400, 1000, "Unknown referral code",
                "The referral code " + referralCode + " is not valid.");
        Customer customer = new Customer(nextCustomerId++);
        customer.email = email.trim();
        customer.password = password;
        customer.firstName = str(body, "first_name");
        customer.lastName = str(body, "last_name");
        customer.phoneNumber = phone;
        customer.optinEmail = str(body, "optin_status_email") != null ? str(body, "optin_status_email") : "pending";
        customer.optinPush = str(body, "optin_status_push_notifications") != null ? str(body, "optin_status_push_notifications") : "pending";
        customer.socialType = socialType;
        customer.socialId = socialId;
        customer.termsVersion = (int) num(data, "terms_version", 1);
        if (socialId == null && passwordlessEmail == null) {
            customer.emailCode = newCode("Email verification", customer.email);
        }
        if (phone != null) {
            customer.phoneCode = newCode("Phone verification", phone);
        }
        deviceToken(customer, body);
        setUpNewCustomer(customer);
        if (referrer != null) {
            customer.referredBy = referrer.id;
            customer.referralStatus = "pending";
        }
        return customer;
    }

    /**
     * Stores the customer's answer to one of the brand's demographic fields, replacing an earlier one.
     */
    private void storeDemographic(Customer customer, JsonObject answer) {
        long demographicId = num(answer, "demographic_id", 0);
        JsonObject field = null;
        for (JsonElement element : arr(obj(data, "brand"), "demographics")) {
            field = num(element.getAsJsonObject(), "id", 0) == demographicId ? element.getAsJsonObject() : field;
        }
        failIf(field == null || !bool(field, "is_enabled", false), 400, 1000, "Unknown field", "The brand does not ask for field " + demographicId + ".");
        String value = str(answer, "demographic_value");
        failIf(bool(field, "is_required", false) && (value == null || value.trim().isEmpty()), 400, 1000, "Missing value",
                "Please fill in all required fields.");
        for (int i = customer.demographics.size() - 1; i >= 0; i--) {
            if (num(customer.demographics.get(i).getAsJsonObject(), "demographic_id", 0) == demographicId) {
                customer.demographics.remove(i);
            }
        }
        customer.demographics.add(o("id", demographicId, "demographic_id", demographicId, "type_id", num(field, "type_id", 0),
                "demographic_value", value));
    }

    private static void deviceToken(Customer customer, JsonObject body) {
        JsonObject device = obj(body, "device_info");
        if (device != null && str(device, "device_token") != null) {
            customer.deviceToken = str(device, "device_token");
        }
    }

    private Customer byReferralCode(String code) {
        return customers.values().stream().filter(customer -> customer.referralCode.equalsIgnoreCase(code.trim())).findFirst().orElse(null);
    }

    // Customer account

    private void registerCustomerRoutes() {
        on("GET", "customers/{id}", req -> one("customer_account", req.self(1).accountJson()));
        on("PUT", "customers/{id}", req -> {
            Customer customer = req.self(1);
            customer.firstName = req.body.has("first_name") ? required(req.body, "first_name", "first name") : customer.firstName;
            customer.lastName = req.body.has("last_name") ? required(req.body, "last_name", "last name") : customer.lastName;
            customer.optinEmail = req.body.has("optin_status_email") ? str(req.body, "optin_status_email") : customer.optinEmail;
            customer.optinPush = req.body.has("optin_status_push_notifications") ? str(req.body, "optin_status_push_notifications") : customer.optinPush;
            for (JsonElement element : arr(req.body, "demographics")) {
                storeDemographic(customer, element.getAsJsonObject());
            }
            if (str(req.body, "password") != null) {
                failIf(customer.password == null || !customer.password.equals(str(req.body, "current_password")), 400, 1000,
                        "Wrong password", "Your current password is not correct.");
                failIf(str(req.body, "password").length() < 6, 400, 1000, "Password too short",
                        "Please choose a password of at least 6 characters.");
                customer.password = str(req.body, "password");
            }
            String email = str(req.body, "email");
            if (email != null && !email.trim().equalsIgnoreCase(customer.email)) {
                failIf(!email.trim().matches(EMAIL), 400, 1000, "Invalid email", "Please enter a valid email address.");
                failIf(byEmail(email) != null, 409, 1000, "Email already registered", "Another account already uses " + email.trim() + ".");
                customer.pendingEmail = email.trim();
                customer.emailCode = newCode("Email verification", customer.pendingEmail);
            }
            String phone = str(req.body, "phone_number");
            if (phone != null && !phone.equals(customer.phoneNumber)) {
                failIf(bool(obj(data, "brand"), "phone_number_unique", false) && byPhone(phone) != null, 409, 1000,
                        "Phone number in use", "Another account already uses " + phone + ".");
                customer.pendingPhone = phone;
                customer.phoneCode = newCode("Phone verification", phone);
            }
            return one("customer_account", customer.accountJson());
        });
        on("DELETE", "customers/{id}", req -> {
            Customer customer = req.self(1);
            customers.remove(customer.id);
            endSessions(customer.id);
            return null;
        });
        for (boolean email : new boolean[]{true, false}) {
            on("POST", email ? "customers/{id}/email/verify" : "customers/{id}/phone-number/verify", req -> {
                Customer customer = req.self(1);
                String code = email ? customer.emailCode : customer.phoneCode;
                failIf(code == null || !code.equals(str(req.body, "code")), 400, 1000, "Wrong code", "The code you entered is not correct.");
                customer.emailCode = email ? null : customer.emailCode;
                customer.phoneCode = email ? customer.phoneCode : null;
                if (email && customer.pendingEmail != null) {
                    customer.email = customer.pendingEmail;
                    customer.pendingEmail = null;
                } else if (!email && customer.pendingPhone != null) {
                    customer.phoneNumber = customer.pendingPhone;
                    customer.pendingPhone = null;
                }
                return one("customer_account", customer.accountJson());
            });
        }
        on("POST", "customer/device-info", req -> {
            deviceToken(req.auth(), one("device_info", req.body));
            return null;
        });
        on("GET", "customers/{id}/payment-methods", req -> one("payment_methods", list(req.self(1).paymentMethods)));
        on("POST", "customers/{id}/payment-methods", req -> {
            Customer customer = req.self(1);
            JsonObject card = null;
            for (JsonElement token : arr(req.body, "tokens")) {
                card = cardTokens.getOrDefault(str(token.getAsJsonObject(), "token"), card);
            }
            failIf(card == null && !arr(req.body, "tokens").isEmpty(), 400, -1001, "Card not accepted",
                    "The payment processor does not know this card.");
            // A card entered on a hosted page is known by its token alone.
            JsonObject known = card != null && str(req.body, "payment_method_type") == null ? card : req.body;
            String type = required(known, "payment_method_type", "payment method");
            String lastFour = str(known, "last_four_digits");
            String expiration = str(known, "expiration_date");
            for (JsonObject method : customer.paymentMethods) {
                JsonObject properties = obj(method, "properties");
                if (type.equals(str(method, "payment_method_type")) && lastFour != null && lastFour.equals(str(properties, "last_four_digits"))
                        && (expiration == null || expiration.equals(str(method, "expiration_date")))) {
                    throw new ApiError(409, 1014, "Already added", "This payment method is already saved.");
                }
            }
            JsonObject method = addStoredMethod(customer, type, lastFour, expiration);
            if ("gift_card".equals(type)) {
                linkGiftCard(customer, card, num(method, "id", 0));
            }
            return one("payment_methods", list(customer.paymentMethods));
        });
        on("DELETE", "customers/{id}/payment-methods/{id}", req -> {
            Customer customer = req.self(1);
            failIf(!customer.paymentMethods.removeIf(method -> num(method, "id", 0) == req.id(2)), 404, 404, "Not found",
                    "This payment method is not saved.");
            customer.giftCards.removeIf(card -> num(card, "stored_payment_method_id", 0) == req.id(2));
            return null;
        });
        on("POST", "customers/{id}/payment-methods/tokenize", req -> {
            req.self(1);
            String number = required(req.body, "card_number", "card number").replaceAll("\\D", "");
            failIf(!luhn(number) && !isGiftCardNumber(number), 400, -1001, "Card not accepted", "Please check the card number.");
            String token = "tok_" + randomToken(12);
            cardTokens.put(token, o("card_number", number, "cvv", str(req.body, "cvv"),
                    "payment_processor_id", num(req.body, "payment_processor_id", 0)));
            return o("token", token);
        });
        on("GET", "customers/{id}/payment-tokens", req -> {
            req.self(1);
            JsonArray tokens = new JsonArray();
            for (JsonElement processor : arr(data, "payment_processors")) {
                JsonArray binRanges = new JsonArray();
                binRanges.add(o("range", o("start_of_range", "600000", "end_of_range", "600099"), "is_pin_required", true));
                String pageToken = "pt_" + randomToken(12);
                JsonArray actions = new JsonArray();
                actions.add(o("type", "redirect", "url", base + "pay/" + str(processor.getAsJsonObject(), "type") + "?token=" + pageToken));
                tokens.add(o("payment_processor_type", str(processor.getAsJsonObject(), "type"), "token", pageToken,
                        "actions", actions, "bin_ranges", binRanges));
            }
            return one("tokens", tokens);
        });
        on("GET", "customers/{id}/delivery-addresses", req -> one("delivery_addresses", list(req.self(1).addresses)));
        on("POST", "customers/{id}/delivery-addresses", req -> {
            Customer customer = req.self(1);
            JsonObject address = addressFrom(req.body, nextId++);
            customer.addresses.add(address);
            return one("delivery_address", address.deepCopy());
        });
        on("PUT", "customers/{id}/delivery-addresses/{id}", req -> {
            Customer customer = req.self(1);
            for (int i = 0; i < customer.addresses.size(); i++) {
                if (num(customer.addresses.get(i), "id", 0) == req.id(2)) {
                    customer.addresses.set(i, addressFrom(req.body, req.id(2)));
                    return one("delivery_address", customer.addresses.get(i).deepCopy());
                }
            }
            throw new ApiError(404, 404, "Not found", "This address is not saved.");
        });
        on("DELETE", "customers/{id}/delivery-addresses/{id}", req -> {
            Customer customer = req.self(1);
            for (JsonObject address : customer.addresses) {
                if (num(address, "id", 0) == req.id(2)) {
                    customer.addresses.remove(address);
                    return one("delivery_address", address);
                }
            }
            throw new ApiError(404, 404, "Not found", "This address is not saved.");
        });
        on("GET", "customers/{id}/vehicles", req -> {
            Customer customer = req.self(1);
            return customer.vehicle == null ? new JsonObject() : one("customer_account_vehicle", customer.vehicle.deepCopy());
        });
        on("POST", "customers/{id}/vehicles", req -> {
            Customer customer = req.self(1);
            customer.vehicle = o("id", nextId++, "info", required(req.body, "info", "vehicle description"));
            return one("customer_account_vehicle", customer.vehicle.deepCopy());
        });
        on("PUT", "customers/{id}/vehicles/{id}", req -> {
            Customer customer = req.self(1);
            failIf(customer.vehicle == null || num(customer.vehicle, "id", 0) != req.id(2), 404, 404, "Not found",
                    "This vehicle is not saved.");
            customer.vehicle.addProperty("info", required(req.body, "info", "vehicle description"));
            return one("customer_account_vehicle", customer.vehicle.deepCopy());
        });
        on("GET", "customers/{id}/referral-code", req -> one("referral_code", o("code", req.self(1).referralCode)));
        on("GET", "customers/{id}/foodspots", req -> {
            Customer customer = req.self(1);
            JsonArray foodspots = new JsonArray();
            for (JsonElement foodspot : arr(data, "foodspots")) {
                if (customer.foodspotIds.contains(num(foodspot.getAsJsonObject(), "id", 0))) {
                    foodspots.add(foodspotJson(foodspot.getAsJsonObject()));
                }
            }
            return one("foodspots", foodspots);
        });
        on("GET", "customers/{id}/gift-cards", req -> one("gift_cards", list(req.self(1).giftCards)));
        on("GET", "customers/{id}/gift-cards/{id}", req -> {
            for (JsonObject card : req.self(1).giftCards) {
                if (num(card, "stored_payment_method_id", 0) == req.id(2)) {
                    return one("gift_card", card.deepCopy());
                }
            }
            throw new ApiError(404, 404, "Not found", "This gift card is not saved.");
        });
        on("POST", "customers/{id}/identification-codes", req -> {
            Customer customer = req.self(1);
            String code = String.format(Locale.US, "%d%08d", customer.id, random.nextInt(100_000_000));
            customer.identificationCodes.add(code);
            return o("identification_code", code);
        });
        on("POST", "customer/feedback", req -> {
            req.auth().feedback.add(required(req.body, "comment", "feedback"));
            return null;
        });
        on("GET", "customer/feedback-url", req -> {
            req.auth();
            return o("url", str(data, "feedback_url"));
        });
        on("GET", "customer/terms", req -> {
            failIf(req.auth().termsVersion < num(data, "terms_version", 1), 403, TERMS_UPDATE_CODE, "New terms",
                    "Please read and accept our updated terms of service.");
            return null;
        });
        on("POST", "customer/terms/accept", req -> {
            // A guest accepts the terms on the first run's opt-in screen too; only an account keeps it.
            Customer customer = req.customer();
            if (customer != null) customer.termsVersion = (int) num(data, "terms_version", 1);
            return null;
        });
        on("GET", "customer/rich-messages", req -> one("rich_messages", list(req.auth().richMessages)));
        on("DELETE", "customer/rich-messages/{id}", req -> {
            failIf(!req.auth().richMessages.removeIf(message -> num(message, "id", 0) == req.id(1)), 404, 404, "Not found",
                    "This message does not exist.");
            return null;
        });
        on("POST", "customer/rich-messages/read", req -> {
            Customer customer = req.auth();
            JsonArray ids = arr(req.body, "ids");
            for (JsonObject message : customer.richMessages) {
                if (contains(ids, num(message, "id", 0))) {
                    message.addProperty("is_read", true);
                }
            }
            return null;
        });
        on("GET", "customer/challenges", req -> {
            Customer customer = req.auth();
            JsonArray challenges = new JsonArray();
            for (JsonElement element : arr(data, "challenges")) {
                challenges.add(challengeJson(element.getAsJsonObject(), customer));
            }
            return one("challenges", challenges);
        });
    }

    /** Ends the issuer's check of a waiting payment; false when there is none. */
    private synchronized boolean challenge(String hash, boolean complete) {
        Customer.Payment payment = payments.get(hash);
        if (payment == null || !"pending".equals(payment.status)) {
            return false;
        }
        payment.status = complete ? "paid" : "failed";
        orders.get(payment.orderId).paymentStatus = payment.status;
        return true;
    }

    private boolean hasProcessor(String type) {
        for (JsonElement processor : arr(data, "payment_processors")) {
            if (type.equals(str(processor.getAsJsonObject(), "type"))) {
                return true;
            }
        }
        return false;
    }

    /** The CyberSource payer check an authorization carries: its reference id and the CVV; else null. */
    private static JsonObject payerCheck(JsonObject body) {
        String result = authResult(body);
        if (result == null) {
            return null;
        }
        try {
            JsonObject check = JsonParser.parseString(result).getAsJsonObject();
            return check.has("reference_id") ? check : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The decoded result an authorization carries (a payer check, a transaction id, a token); else null. */
    private static String authResult(JsonObject body) {
        String result = str(obj(obj(body, "properties"), "auth_info"), "three_ds_result");
        try {
            return result == null ? null : new String(java.util.Base64.getMimeDecoder().decode(result), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private JsonObject addStoredMethod(Customer customer, String type, String lastFour, String expiration) {
        int month = 0;
        int year = 0;
        if (expiration != null && expiration.matches("\\d{1,2}/\\d{2,4}")) {
            month = Integer.parseInt(expiration.split("/")[0]);
            year = Integer.parseInt(expiration.split("/")[1]);
            year = year < 100 ? 2000 + year : year;
        }
        JsonObject method = o("id", nextId++, "payment_method_type", type, "expiration_date", expiration,
                "properties", o("last_four_digits", lastFour, "expiration_month", month, "expiration_year", year),
                "is_preselected", customer.paymentMethods.isEmpty());
        customer.paymentMethods.add(method);
        return method;
    }

    private void linkGiftCard(Customer customer, JsonObject card, long storedMethodId) {
        String number = card != null ? str(card, "card_number") : null;
        for (JsonElement element : arr(data, "gift_cards")) {
            JsonObject pool = element.getAsJsonObject();
            if (str(pool, "card_number").equals(number)) {
                if (str(pool, "pin") != null && !str(pool, "pin").equals(str(card, "cvv"))) {
                    customer.paymentMethods.removeIf(method -> num(method, "id", 0) == storedMethodId);
                    throw new ApiError(400, -1001, "Wrong PIN", "The PIN of this gift card is not correct.");
                }
                customer.giftCards.add(o("stored_payment_method_id", storedMethodId, "card_number", number,
                        "masked_number", "**** **** **** " + number.substring(number.length() - 4), "balance", dbl(pool, "balance", 0),
                        "expiration_date", str(pool, "expiration_date"), "last_four_digits", number.substring(number.length() - 4)));
                return;
            }
        }
        customer.paymentMethods.removeIf(method -> num(method, "id", 0) == storedMethodId);
        throw new ApiError(400, -1001, "Unknown gift card", "This gift card number is not known.");
    }

    private boolean isGiftCardNumber(String number) {
        for (JsonElement card : arr(data, "gift_cards")) {
            if (number.equals(str(card.getAsJsonObject(), "card_number"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tokenizes the card entered on a hosted page; the token tells its brand, last digits and expiry.
     */
    private synchronized String hostedCardToken(Map<String, String> form) {
        String number = form.getOrDefault("card_number", "").replaceAll("\\D", "");
        if (!luhn(number) && !isGiftCardNumber(number)) {
            return null;
        }
        String type = isGiftCardNumber(number) ? "gift_card" : number.startsWith("4") ? "visa"
                : number.startsWith("34") || number.startsWith("37") ? "amex" : "master_card";
        String token = "tok_" + randomToken(12);
        cardTokens.put(token, o("card_number", number, "cvv", form.get("cvv"), "payment_method_type", type,
                "last_four_digits", number.substring(number.length() - 4), "expiration_date", form.get("expiration_date")));
        return token;
    }

    private static boolean luhn(String number) {
        if (number.length() < 12 || number.length() > 19) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static JsonObject addressFrom(JsonObject body, long id) {
        JsonObject address = obj(body, "delivery_address");
        failIf(address == null || str(address, "formatted_address") == null, 400, 1000, "Missing address", "Please choose an address.");
        address = address.deepCopy();
        address.addProperty("id", id);
        return address;
    }

    private JsonObject challengeJson(JsonObject def, Customer customer) {
        int total = (int) num(def, "total_steps", 1);
        int done = 0;
        for (Customer.Order order : ordersOf(customer)) {
            if ("canceled".equals(order.status)) {
                continue;
            }
            if (!def.has("item_ids")) {
                done++;
                continue;
            }
            for (JsonElement line : arr(order.receipt, "menu_items")) {
                if (contains(arr(def, "item_ids"), num(line.getAsJsonObject(), "id", 0))) {
                    done++;
                    break;
                }
            }
        }
        boolean multiple = "multiple".equals(str(def, "occurrence"));
        int past = multiple ? done / total : 0;
        int current = multiple ? done % total : Math.min(done, total);
        JsonObject challenge = def.deepCopy();
        challenge.remove("total_steps");
        challenge.remove("item_ids");
        JsonArray progress = new JsonArray();
        progress.add(o("completed_steps", current, "total_steps", total, "icon_url", str(def, "icon_url"),
                "icon_completed_url", str(def, "icon_completed_url")));
        challenge.add("challenge_progress", progress);
        challenge.addProperty("challenge_status", !multiple && done >= total ? "completed" : "active");
        challenge.addProperty("past_completions", past);
        return challenge;
    }

    // Loyalty, promotions and referrals

    private void registerLoyaltyRoutes() {
        on("GET", "customers/{id}/loyalty", req -> {
            Customer customer = req.self(1);
            JsonObject loyalty = obj(data, "loyalty");
            long threshold = Math.max(1, num(loyalty, "points_conversion_threshold", 100));
            double banked = customer.points / threshold * dbl(loyalty, "currency_earned", 0);
            return one("customer_account_loyalty", o("banked_currency", banked, "points", customer.points,
                    "points_expiration_date", LocalDate.ofEpochDay(customer.lastActivity / 86_400_000L).plusYears(1).toString()));
        });
        on("GET", "customer/loyalty/reward-tiers", req -> one("reward_tiers", arr(obj(data, "loyalty"), "reward_tiers").deepCopy()));
        on("POST", "customer/loyalty/redemptions", req -> {
            Customer customer = req.auth();
            if (req.body.has("discount_id") && !req.body.get("discount_id").isJsonNull()) {
                return redeem(customer, catalog.discountDef(num(req.body, "discount_id", 0)));
            }
            double currency = dbl(req.body, "banked_currency", 0);
            long points = creditPoints(currency);
            failIf(currency <= 0 || points > customer.points, 422, 422, "Not enough points", "You do not have enough points for this.");
            customer.points -= points;
            return redemptionCode();
        });
        on("POST", "customer/loyalty/check-ins", req -> {
            Customer customer = req.auth();
            String code = required(req.body, "code", "receipt code").toUpperCase(Locale.US);
            JsonObject receiptCode = null;
            for (JsonElement element : arr(data, "receipt_codes")) {
                if (str(element.getAsJsonObject(), "code").equalsIgnoreCase(code)) {
                    receiptCode = element.getAsJsonObject();
                }
            }
            failIf(receiptCode == null, 422, 422, "Receipt code not found",
                    "We could not find this receipt code. Please check it and try again.");
            failIf(usedReceiptCodes.containsKey(code), 422, 422, "Receipt code already used",
                    "The points of this receipt were already collected.");
            int earned = (int) Math.min(num(receiptCode, "points", 0), Math.max(0, num(obj(data, "loyalty"), "points_limit", 100000) - customer.points));
            usedReceiptCodes.put(code, customer.id);
            customer.points += earned;
            return one("check_in", o("points_earned", earned));
        });
        on("POST", "customer/promotions", req -> {
            Customer customer = req.auth();
            String code = required(req.body, "promo_code", "promo code");
            JsonObject promotion = catalog.promotionByCode(code);
            failIf(promotion == null, 422, 422, "Unknown promo code", "The promo code " + code + " is not valid.");
            long id = num(promotion, "id", 0);
            failIf(customer.promotionIds.contains(id), 422, 422, "Promo code already added",
                    "You already added the promo code " + code + ".");
            String problem = str(promotion, "date_to") != null && Catalog.parseIso(str(promotion, "date_to")) < System.currentTimeMillis()
                    ? "This promotion has ended." : null;
            failIf(problem != null, 422, 422, "Promo code expired", problem);
            customer.promotionIds.add(id);
            return one("discount", catalog.discountJson(promotion, customer));
        });
        on("GET", "customer/referrals/history", req -> {
            Customer customer = req.auth();
            JsonArray referrals = new JsonArray();
            for (Customer other : customers.values()) {
                if (other.referredBy == customer.id) {
                    referrals.add(o("status", other.referralStatus));
                }
            }
            return one("referrals", referrals);
        });
        on("GET", "customer/referrals/status", req -> {
            Customer customer = req.auth();
            JsonArray referrals = new JsonArray();
            if (customer.referredBy != 0) {
                referrals.add(o("status", customer.referralStatus));
            }
            // Without a referral the list is left out (null), as the app reads it.
            return one("referrals", referrals.isEmpty() ? null : referrals);
        });
        on("POST", "customer/referrals", req -> {
            Customer customer = req.auth();
            String code = required(req.body, "referral_code", "referral code");
            Customer referrer = byReferralCode(code);
            failIf(referrer == null, 422, 422, "Unknown referral code", "The referral code " + code + " is not valid.");
            failIf(referrer.id == customer.id, 422, 422, "Your own code", "You can not use your own referral code.");
            failIf(customer.referredBy != 0, 422, 422, "Already referred", "You already used a referral code.");
            failIf(!ordersOf(customer).isEmpty(), 422, 422, "Too late", "Referral codes are for guests who have not ordered yet.");
            customer.referredBy = referrer.id;
            customer.referralStatus = "pending";
            return one("referral", o("status", customer.referralStatus));
        });
    }

    private JsonObject redeem(Customer customer, JsonObject def) {
        String problem = catalog.availabilityProblem(def, customer);
        failIf(problem != null, 422, 422, "Offer not available", problem);
        long id = num(def, "id", 0);
        customer.discountUses.merge(id, 1, Integer::sum);
        customer.points -= (int) num(def, "point_cost", 0);
        return redemptionCode();
    }

    private JsonObject redemptionCode() {
        String code = Long.toString(Math.abs(random.nextLong()) % 2_176_782_336L, 36).toUpperCase(Locale.US);
        return o("redemption_code", ("000000" + code).substring(code.length()), "expiring_at", iso(System.currentTimeMillis() + 10 * 60_000L));
    }

    /**
     * A referral turns successful with the referred customer's first order; both get their benefit.
     */
    private void completeReferral(Customer customer) {
        if (customer.referredBy == 0 || !"pending".equals(customer.referralStatus)) {
            return;
        }
        customer.referralStatus = "success";
        for (JsonElement element : arr(obj(data, "referral_program"), "referral_program_benefits")) {
            JsonObject benefit = element.getAsJsonObject();
            int amount = (int) num(obj(benefit, "properties"), "benefit_amount", 0);
            Customer receiver = num(benefit, "type_id", 0) == 1 ? customers.get(customer.referredBy) : customer;
            if (receiver != null) {
                receiver.points += amount;
            }
        }
    }

    // Venues

    private void registerVenueRoutes() {
        on("POST", "venues/search", req -> one("venues", directory(lat(req.body), dbl(req.body, "longitude", 0), arr(req.body, "order_types"), null)));
        on("POST", "venues/delivery", req -> {
            double latitude = lat(req.body);
            double longitude = dbl(req.body, "longitude", 0);
            List<JsonObject> found = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (JsonElement element : catalog.venueDefs()) {
                JsonObject venue = element.getAsJsonObject();
                JsonObject delivery = obj(venue, "delivery");
                double distance = Catalog.distanceMeters(latitude, longitude, dbl(venue, "latitude", 0), dbl(venue, "longitude", 0));
                if (delivery == null || distance > dbl(delivery, "radius_km", 0) * 1000) {
                    continue;
                }
                int minutes = (int) (num(delivery, "delivery_time", 30) + Math.round(distance / 1000 * 3));
                found.add(o("venue", catalog.venueJson(venue), "deliver_now", catalog.isOpen(venue, now), "relative_time", minutes,
                        "absolute_time", iso(now + minutes * 60_000L), "delivery_fee", num(delivery, "fee", 0),
                        "minimal_order_amount", num(delivery, "minimal_order_amount", 0), "deliver_later", true,
                        "pickup_time", iso(now + num(venue, "pickup_time", 15) * 60_000L), "delivery_time", minutes,
                        "duration_in_traffic", minutes - num(venue, "pickup_time", 15), "distance", distance));
            }
            found.sort(Comparator.comparingDouble(v -> v.remove("distance").getAsDouble()));
            return one("delivery_venues", list(found));
        });
        on("POST", "delivery-promises", req -> {
            double latitude = lat(req.body);
            double longitude = dbl(req.body, "longitude", 0);
            JsonArray promises = new JsonArray();
            for (JsonElement storeId : arr(req.body, "store_ids")) {
                JsonObject venue = catalog.venueDef(storeId.getAsLong());
                JsonObject delivery = obj(venue, "delivery");
                if (delivery == null) {
                    continue;
                }
                double km = Catalog.distanceMeters(latitude, longitude, dbl(venue, "latitude", 0), dbl(venue, "longitude", 0)) / 1000;
                long minutes = num(delivery, "delivery_time", 30) + Math.round(km * 3);
                // A courier can't come sooner than the lead time, nor is it sent before the time asked for.
                String expected = str(req.body, "expected_delivery_time");
                long earliest = System.currentTimeMillis() + minutes * 60_000L;
                promises.add(o("token", "dp_" + randomToken(8), "store_id", storeId.getAsLong(),
                        "estimated_delivery_time", iso(expected != null ? Math.max(earliest, Catalog.parseIso(expected)) : earliest)));
            }
            return one("delivery_promises", promises);
        });
        on("GET", "venues/{id}", req -> one("venue", catalog.venueJson(catalog.venueDef(req.id(1)))));
        on("GET", "v2/venues/{id}", req -> one("venue", catalog.venueJson(catalog.venueDef(req.id(1)))));
        for (String prefix : new String[]{"", "v2/"}) {
            on("GET", prefix + "venues/{id}/menus/{id}/categories", req -> {
                JsonObject venue = menuVenue(req);
                return one("categories", catalog.categoriesJson(venue, catalog.menuOf(venue), req.orderType()));
            });
        }
        on("GET", "venues/{id}/menus/{id}/categories/{id}/subcategories/{id}", req -> {
            JsonObject venue = menuVenue(req);
            JsonObject menu = catalog.menuOf(venue);
            return one("subcategory", catalog.subcategoryJson(venue, menu, req.id(3), catalog.subcategoryDef(menu, req.id(3), req.id(4)), req.orderType()));
        });
        on("GET", "venues/{id}/menus/{id}/categories/{id}/subcategories/{id}/items/{id}", req -> {
            JsonObject venue = menuVenue(req);
            JsonObject menu = catalog.menuOf(venue);
            requireListed(catalog.subcategoryDef(menu, req.id(3), req.id(4)), "item_ids", req.id(5));
            return one("menu_item", catalog.itemJson(venue, menu, catalog.itemDef(menu, req.id(5)), req.orderType()));
        });
        on("GET", "venues/{id}/menus/{id}/categories/{id}/subcategories/{id}/items/{id}/combo-meals/{id}", req -> {
            JsonObject venue = menuVenue(req);
            JsonObject menu = catalog.menuOf(venue);
            JsonObject combo = catalog.comboOfMain(menu, req.id(6));
            JsonObject main = combo == null ? null : byId(arr(combo, "main_combo_items"), req.id(6));
            failIf(main == null || num(main, "menu_item_id", 0) != req.id(5), 404, 1000, "Combo meal not found",
                    "This combo meal is not on the menu.");
            return one("combo_meal", catalog.mainComboItemJson(venue, menu, combo, main, req.orderType()));
        });
        on("GET", "venues/{id}/categories/{id}/subcategories/{id}/items/{id}/combo-meals", req -> {
            JsonObject venue = catalog.venueDef(req.id(1));
            JsonObject menu = catalog.menuOf(venue);
            JsonArray mains = new JsonArray();
            for (JsonElement combo : arr(menu, "combo_meals")) {
                for (JsonElement main : arr(combo.getAsJsonObject(), "main_combo_items")) {
                    if (num(main.getAsJsonObject(), "menu_item_id", 0) == req.id(4)) {
                        mains.add(catalog.mainComboItemJson(venue, menu, combo.getAsJsonObject(), main.getAsJsonObject(), req.orderType()));
                    }
                }
            }
            return one("main_combo_items", mains);
        });
        on("POST", "venues/{id}/order-types/{id}/working-days", req -> {
            JsonObject venue = catalog.venueDef(req.id(1));
            failIf(!catalog.offersOrderType(venue, (int) req.id(2)), 400, 2005, "Order type not available",
                    "This venue does not offer this order type.");
            JsonArray days = new JsonArray();
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            for (int i = 0; i <= num(venue, "days_in_advance", 3); i++) {
                days.add(o("date", iso(today.plusDays(i).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()), "working", true));
            }
            return one("working_days", days);
        });
        on("POST", "venues/{id}/pickup-times", req -> {
            JsonObject venue = catalog.venueDef(req.id(1));
            return timeSlots("pickup_times", venue, str(req.body, "in_advance_date"), (int) num(venue, "pickup_time", 15), 15);
        });
        on("POST", "venues/{id}/delivery-times", req -> {
            JsonObject venue = catalog.venueDef(req.id(1));
            JsonObject delivery = obj(venue, "delivery");
            failIf(delivery == null, 400, 2005, "No delivery", "This venue does not deliver.");
            return timeSlots("delivery_times", venue, str(req.body, "in_advance_date"), (int) num(delivery, "delivery_time", 30), 15);
        });
        on("POST", "venues/{id}/menus/{id}/cross-selling", req -> {
            JsonObject venue = menuVenue(req);
            JsonObject menu = catalog.menuOf(venue);
            int orderType = Catalog.orderTypeOf(obj(req.body, "order_type"));
            JsonArray inCart = arr(req.body, "item_ids");
            JsonArray items = new JsonArray();
            for (JsonElement element : arr(menu, "items")) {
                JsonObject item = element.getAsJsonObject();
                long id = num(item, "id", 0);
                if (bool(item, "cross_sell", false) && !contains(inCart, id) && catalog.isAvailable(venue, id)) {
                    items.add(catalog.itemJson(venue, menu, item, orderType));
                }
            }
            return o("recommendation_from", "menu", "cross_selling_items", items);
        });
        on("POST", "foodspots/times", req -> {
            JsonObject foodspot = foodspot(num(req.body, "foodspot_id", 0));
            String date = str(req.body, "in_advance_date");
            LocalDate day = date == null || date.isEmpty() ? LocalDate.now(ZoneOffset.UTC) : LocalDate.parse(date);
            JsonArray times = foodspotTimes(foodspot, day);
            if (times.isEmpty() && (date == null || date.isEmpty())) {
                // Late in the day the earliest times are the next day's.
                times = foodspotTimes(foodspot, day.plusDays(1));
            }
            return one("foodspot_times", times);
        });
        on("POST", "foodspots/code", req -> {
            String code = required(req.body, "code", "foodspot code");
            for (JsonElement element : arr(data, "foodspots")) {
                if (code.equalsIgnoreCase(str(element.getAsJsonObject(), "code"))) {
                    Customer customer = req.customer();
                    if (customer != null) {
                        customer.foodspotIds.add(num(element.getAsJsonObject(), "id", 0));
                    }
                    return one("foodspot", foodspotJson(element.getAsJsonObject()));
                }
            }
            throw new ApiError(404, 1000, "Foodspot not found", "There is no foodspot with the code " + code + ".");
        });
    }

    private JsonObject menuVenue(Req req) {
        return menuVenue(req.id(1), req.id(2));
    }

    private JsonObject menuVenue(long venueId, long menuId) {
        JsonObject venue = catalog.venueDef(venueId);
        failIf(num(venue, "menu_id", 0) != menuId, 404, 1000, "Menu not found", "This venue does not serve menu " + menuId + ".");
        return venue;
    }

    private static JsonObject storedMethod(Customer customer, long id) {
        return customer.paymentMethods.stream().filter(method -> num(method, "id", 0) == id).findFirst().orElse(null);
    }

    private static void requireListed(JsonObject subcategory, String key, long id) {
        failIf(!contains(arr(subcategory, key), id), 404, 1000, "Not found", "This item is not in this part of the menu.");
    }

    private JsonObject foodspot(long id) {
        JsonObject foodspot = byId(arr(data, "foodspots"), id);
        failIf(foodspot == null, 404, 1000, "Foodspot not found", "There is no foodspot " + id + ".");
        return foodspot;
    }

    private JsonArray foodspotTimes(JsonObject foodspot, LocalDate localDay) {
        JsonArray times = new JsonArray();
        for (JsonElement element : arr(foodspot, "serving_times")) {
            JsonObject servingTime = element.getAsJsonObject();
            long from = localDay.atTime(java.time.OffsetDateTime.parse(str(servingTime, "time_from")).toLocalTime()).toInstant(ZoneOffset.UTC).toEpochMilli();
            long to = localDay.atTime(java.time.OffsetDateTime.parse(str(servingTime, "time_to")).toLocalTime()).toInstant(ZoneOffset.UTC).toEpochMilli();
            for (long slot = from; slot <= to; slot += 30 * 60_000L) {
                long finish = slot - 30 * 60_000L;
                if (finish > System.currentTimeMillis()) {
                    times.add(o("id", slot / 60_000L, "delivery_at", iso(slot), "finish_at", iso(finish)));
                }
            }
        }
        return times;
    }

    private JsonObject foodspotJson(JsonObject def) {
        JsonObject foodspot = def.deepCopy();
        foodspot.add("country", obj(data, "country").deepCopy());
        boolean open = false;
        long now = System.currentTimeMillis();
        for (JsonElement element : arr(def, "serving_times")) {
            java.time.LocalTime time = java.time.LocalTime.ofSecondOfDay(now / 1000 % 86_400);
            open |= !time.isBefore(java.time.OffsetDateTime.parse(str(element.getAsJsonObject(), "time_from")).toLocalTime())
                    && time.isBefore(java.time.OffsetDateTime.parse(str(element.getAsJsonObject(), "time_to")).toLocalTime());
        }
        // Serving times go out dated today: the app moves them from their own date onto the chosen day.
        for (JsonElement element : arr(foodspot, "serving_times")) {
            for (String key : new String[]{"time_from", "time_to"}) {
                java.time.LocalTime time = java.time.OffsetDateTime.parse(str(element.getAsJsonObject(), key)).toLocalTime();
                element.getAsJsonObject().addProperty(key, iso(LocalDate.now(ZoneOffset.UTC).atTime(time).toInstant(ZoneOffset.UTC).toEpochMilli()));
            }
        }
        foodspot.addProperty("isOpen", open);
        return foodspot;
    }

    // Orders and payments

    /** A priced cart. */
    private static final class Calc {
        long subtotal;
        long discount;
        long credit;
        long deliveryFee;
        long minimumSurcharge;
        long tip;
        double tipRate;
        long subsidy;
        long tax;
        long total;
        long amountForPayment;
        int pointsSpent;
        int pointsAccrued;
        int preparationTime;
        final JsonArray menuItems = new JsonArray();
        final JsonArray comboMeals = new JsonArray();
        final JsonArray discounts = new JsonArray();
        final Map<Long, Integer> discountUses = new HashMap<>();

        JsonObject json(int taxRate) {
            JsonObject taxRates = new JsonObject();
            taxRates.addProperty(String.valueOf(taxRate), tax);
            return o("tax_exemption", 0, "calculation_method", "tax_included", "total", total, "subtotal", subtotal,
                    "discount", discount, "tip", tip, "tip_rate", tipRate, "delivery_fee", deliveryFee, "tip_tax_rate", 0,
                    "tax", tax, "tax_rates", taxRates, "loyalty_info", o("points_spent", pointsSpent, "points_accrued", pointsAccrued),
                    "minimum_surcharge", minimumSurcharge, "subsidy", subsidy, "amount_for_payment", amountForPayment,
                    "preparation_time", preparationTime);
        }
    }

    /** The points that buy this much credit (in cents), whole conversion steps. */
    private long creditPoints(double currency) {
        JsonObject loyalty = obj(data, "loyalty");
        return Math.round(Math.ceil(currency / Math.max(0.01, dbl(loyalty, "currency_earned", 1))) * num(loyalty, "points_conversion_threshold", 100));
    }

    private Calc calculate(JsonObject request, Customer customer) {
        JsonObject venue = catalog.venueDef(num(request, "venue_id", 0));
        failIf(num(venue, "menu_id", 0) != num(request, "menu_id", 0), 400, 2001, "Menu not available",
                "This venue does not serve this menu.");
        failIf(bool(venue, "ordering_disabled", false), 400, 1008, "Temporarily unavailable", "This venue does not take orders right now.");
        JsonObject menu = catalog.menuOf(venue);
        JsonObject orderTypeJson = obj(request, "order_type");
        int orderType = Catalog.orderTypeOf(orderTypeJson);
        failIf(!catalog.offersOrderType(venue, orderType), 400, 2005, "Order type not available",
                "This venue does not offer this order type.");
        Calc calc = new Calc();
        List<JsonObject> entries = new ArrayList<>();
        arr(request, "items").forEach(e -> entries.add(e.getAsJsonObject()));
        arr(request, "pos_items").forEach(e -> entries.add(e.getAsJsonObject()));
        for (JsonObject entry : entries) {
            Catalog.Line line = catalog.priceItem(venue, menu, entry, orderType);
            calc.subtotal += line.unitPrice * line.quantity;
            calc.menuItems.add(line.receiptLine);
        }
        for (JsonElement entry : arr(request, "combo_meals")) {
            Catalog.Line line = catalog.priceCombo(venue, menu, entry.getAsJsonObject(), orderType);
            calc.subtotal += line.unitPrice * line.quantity;
            calc.comboMeals.add(line.receiptLine);
        }
        failIf(calc.subtotal == 0 && arr(request, "discounts").isEmpty(), 400, 1000, "Empty cart", "Please add something to your order.");
        List<JsonObject> orderLevel = new ArrayList<>();
        for (JsonElement element : arr(request, "discounts")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject def = catalog.discountDef(num(entry, "id", 0));
            String problem = catalog.availabilityProblem(def, customer);
            failIf(problem != null, 400, 2002, "Offer not available", problem);
            int quantity = (int) num(entry, "quantity", 1);
            calc.discountUses.merge(num(def, "id", 0), quantity, Integer::sum);
            calc.pointsSpent += quantity * num(def, "point_cost", 0);
            if (num(def, "reduction_level_type", 1) == 1) {
                orderLevel.add(def);
                continue;
            }
            JsonArray items = new JsonArray();
            JsonArray combos = new JsonArray();
            long[] prices = catalog.priceDiscountObjects(def, venue, menu, arr(entry, "discount_objects"), orderType, items, combos);
            calc.subtotal += prices[0] * quantity;
            calc.discount += (prices[0] - prices[1]) * quantity;
            calc.discounts.add(o("id", num(def, "id", 0), "name", str(def, "name"), "quantity", quantity, "subtotal", prices[1] * quantity,
                    "image", catalog.images(str(def, "image")), "is_fully_refunded", false, "menu_items", items, "combo_meals", combos));
        }
        for (String code : stringList(arr(request, "promo_codes"))) {
            JsonObject def = catalog.promotionByCode(code);
            failIf(def == null || num(def, "reduction_level_type", 1) != 1, 400, 2002, "Offer not available",
                    "The promo code " + code + " can not be used for this order.");
            orderLevel.add(def);
            calc.discountUses.merge(num(def, "id", 0), 1, Integer::sum);
        }
        failIf(customer != null && calc.pointsSpent > customer.points, 400, 2002, "Not enough points",
                "Your rewards need " + calc.pointsSpent + " points; you have " + customer.points + ".");
        for (JsonElement element : arr(request, "discounts")) {
            catalog.checkConditions(catalog.discountDef(num(element.getAsJsonObject(), "id", 0)), calc.subtotal, orderType, num(venue, "id", 0));
        }
        for (JsonObject def : orderLevel) {
            catalog.checkConditions(def, calc.subtotal, orderType, num(venue, "id", 0));
            long remaining = calc.subtotal - calc.discount;
            long reduction;
            switch ((int) num(def, "reduction_type", 3)) {
                case 1:
                    reduction = remaining - num(def, "reduction_price", 0);
                    break;
                case 2:
                    reduction = num(def, "reduction_amount", 0);
                    break;
                default:
                    reduction = Math.round(remaining * dbl(def, "reduction_percentage", 0) / 100.0);
            }
            reduction = Math.max(0, Math.min(remaining, reduction));
            calc.discount += reduction;
            calc.discounts.add(o("id", num(def, "id", 0), "name", str(def, "name"), "quantity", 1, "subtotal", -reduction,
                    "image", catalog.images(str(def, "image")), "is_fully_refunded", false));
        }
        for (JsonElement element : arr(request, "discount_cards")) {
            JsonObject card = catalog.discountCardType(num(element.getAsJsonObject(), "id", 0));
            failIf(card == null, 400, 1000, "Unknown discount card", "This discount card is not accepted.");
            long reduction = Math.round((calc.subtotal - calc.discount) * dbl(card, "discount_value", 0) / 100.0);
            if (card.has("memc")) {
                reduction = Math.min(reduction, num(card, "memc", 0));
            }
            calc.discount += Math.max(0, reduction);
        }
        // Loyalty credit comes off last, at most what is left to pay for the food.
        calc.credit = Math.max(0, Math.min(Math.round(dbl(request, "banked_currency", 0)), calc.subtotal - calc.discount));
        calc.discount += calc.credit;
        long net = Math.max(0, calc.subtotal - calc.discount);
        if (orderType == Catalog.DELIVERY) {
            JsonObject delivery = obj(venue, "delivery");
            failIf(delivery == null, 400, 2005, "No delivery", "This venue does not deliver.");
            JsonObject address = obj(orderTypeJson, "delivery_info");
            if (address != null && Catalog.distanceMeters(dbl(address, "latitude", 0), dbl(address, "longitude", 0),
                    dbl(venue, "latitude", 0), dbl(venue, "longitude", 0)) > dbl(delivery, "radius_km", 0) * 1000) {
                throw new ApiError(400, 1000, "Too far away", "This venue does not deliver to your address.");
            }
            calc.deliveryFee = num(delivery, "fee", 0);
            calc.minimumSurcharge = Math.max(0, num(delivery, "minimal_order_amount", 0) - net);
        } else if (orderType == Catalog.FOODSPOT) {
            JsonObject foodspot = foodspot(num(orderTypeJson, "foodspot_id", 0));
            calc.minimumSurcharge = Math.max(0, num(foodspot, "min_order_amount", 0) - net);
            calc.subsidy = Math.min(num(foodspot, "subsidy", 0), net);
        }
        JsonObject areaOrderType = catalog.areaOrderType(venue, orderType);
        if (obj(areaOrderType, "tip") != null) {
            if (request.has("tips_amount") && !request.get("tips_amount").isJsonNull()) {
                calc.tip = Math.max(0, Math.round(dbl(request, "tips_amount", 0)));
                calc.tipRate = net == 0 ? 0 : calc.tip * 100.0 / net;
            } else {
                calc.tipRate = Math.max(0, Math.min(dbl(request, "tip_rate", 0), num(areaOrderType, "tip_max", 100)));
                calc.tip = Math.round(net * calc.tipRate / 100.0);
            }
        }
        long taxed = net + calc.deliveryFee + calc.minimumSurcharge;
        int taxRate = (int) num(data, "tax_rate", 0);
        calc.tax = Math.round(taxed - taxed / (1 + taxRate / 100.0));
        calc.total = taxed + calc.tip;
        calc.amountForPayment = Math.max(0, calc.total - calc.subsidy);
        calc.pointsAccrued = customer == null ? 0 : (int) (net / 100 * num(data, "points_per_currency_unit", 1));
        calc.preparationTime = (int) num(venue, "pickup_time", 15);
        return calc;
    }

    private static List<String> stringList(JsonArray array) {
        List<String> strings = new ArrayList<>();
        array.forEach(element -> strings.add(element.getAsString()));
        return strings;
    }

    private Customer.Order ownOrder(Req req, long id) {
        Customer customer = req.auth();
        Customer.Order order = orders.get(id);
        failIf(order == null || order.customerId != customer.id, 404, 404, "Order not found", "There is no order " + id + ".");
        return order;
    }

    private Customer.Order ownOrder(Req req, String uuid) {
        for (Customer.Order order : orders.values()) {
            if (order.uuid.equals(uuid)) {
                return ownOrder(req, order.id);
            }
        }
        throw new ApiError(404, 404, "Order not found", "There is no order " + uuid + ".");
    }

    private JsonObject orderJson(Customer.Order order) {
        JsonObject orderType = order.orderType.deepCopy();
        if (order.arrived) {
            orderType.addProperty("trigger_type", "manual");
        }
        return one("order", o("id", order.id, "uuid", order.uuid, "status", order.status, "order_type", orderType,
                "created_at", iso(order.createdAt)));
    }

    private JsonObject receiptJson(Customer.Order order) {
        JsonObject receipt = order.receipt.deepCopy();
        long now = System.currentTimeMillis();
        receipt.addProperty("status", order.status);
        receipt.addProperty("is_able_to_cancel", !"canceled".equals(order.status) && now < order.createdAt + CANCEL_WINDOW_MS);
        receipt.getAsJsonObject("payment_info").addProperty("status", order.paymentStatus);
        return receipt;
    }

    private void registerOrderRoutes() {
        on("POST", "orders/calculations", req -> {
            Calc calc = calculate(req.body, req.customer());
            return one("calculations", calc.json((int) num(data, "tax_rate", 0)));
        });
        on("POST", "orders", req -> {
            Customer customer = req.auth();
            String uuid = str(req.body, "uuid") != null ? str(req.body, "uuid") : UUID.randomUUID().toString();
            for (Customer.Order existing : orders.values()) {
                if (existing.uuid.equals(uuid) && existing.customerId == customer.id) {
                    return orderJson(existing);
                }
            }
            Calc calc = calculate(req.body, customer);
            long creditPoints = creditPoints(calc.credit);
            failIf(creditPoints > customer.points, 422, 422, "Not enough points", "You do not have enough points for this.");
            JsonObject venue = catalog.venueDef(num(req.body, "venue_id", 0));
            JsonObject orderType = obj(req.body, "order_type").deepCopy();
            int type = Catalog.orderTypeOf(orderType);
            long now = System.currentTimeMillis();
            failIf(!catalog.isOpen(venue, now) && orderType.get("pickup_at") == null && orderType.get("delivery_at") == null, 400, 1004, "Venue closed",
                    "This venue is closed now. Please choose a later time.");
            JsonObject method = null;
            if (req.body.has("payment_method_id") && !req.body.get("payment_method_id").isJsonNull()) {
                method = storedMethod(customer, num(req.body, "payment_method_id", 0));
                failIf(method == null, 400, 1001, "Payment method not found", "Please choose one of your saved payment methods.");
            }
            long id = nextOrderId++;
            orderType.addProperty("id", type);
            orderType.addProperty("state", 1);
            boolean delivery = type == Catalog.DELIVERY;
            JsonArray taxRates = new JsonArray();
            taxRates.add(String.valueOf(num(data, "tax_rate", 0)));
            String scheduled = str(orderType, delivery ? "delivery_at" : "pickup_at");
            long readyAt = scheduled != null ? Catalog.parseIso(scheduled) : now + calc.preparationTime * 60_000L;
            JsonObject receipt = o("id", id, "uuid", uuid, "venue_info", catalog.venueInfoJson(venue), "order_type", type,
                    "payment_info", o("payment_method_type", method != null ? str(method, "payment_method_type") : "cash_payment",
                            "last_four_digits", method != null ? str(obj(method, "properties"), "last_four_digits") : null),
                    "total", calc.total, "subtotal", calc.subtotal, "tax", calc.tax, "tax_exemption", 0,
                    "tax_rates", taxRates, "discount", calc.discount, "delivery_fee", calc.deliveryFee, "minimum_surcharge", calc.minimumSurcharge,
                    "minimal_order_amount", delivery ? num(obj(venue, "delivery"), "minimal_order_amount", 0) : 0, "tip", calc.tip,
                    "refunded", 0, "subsidy", calc.subsidy, "created_at", iso(now), delivery ? "delivery_at" : "pickup_at", iso(readyAt),
                    "cancel_until", iso(now + CANCEL_WINDOW_MS), "is_asap", scheduled == null, "is_scheduled", scheduled != null,
                    "is_externally_cancelled", false, "delivery_info", obj(orderType, "delivery_info"),
                    "foodspot", type == Catalog.FOODSPOT ? foodspotJson(foodspot(num(orderType, "foodspot_id", 0))) : null,
                    "menu_items", calc.menuItems, "combo_meals", calc.comboMeals, "discounts", calc.discounts,
                    "discount_cards", arr(req.body, "discount_cards").deepCopy(), "special_instructions", str(req.body, "special_instructions"));
            Customer.Order order = new Customer.Order(id, uuid, customer.id, num(venue, "id", 0), now, orderType, receipt, req.body.deepCopy());
            order.pointsSpent = calc.pointsSpent;
            order.pointsAccrued = calc.pointsAccrued;
            orders.put(id, order);
            customer.points += calc.pointsAccrued - calc.pointsSpent - creditPoints;
            calc.discountUses.forEach((discountId, uses) -> customer.discountUses.merge(discountId, uses, Integer::sum));
            completeReferral(customer);
            return orderJson(order);
        });
        on("GET", "orders/{id}", req -> orderJson(ownOrder(req, req.id(1))));
        on("GET", "orders/uuid/{s}", req -> orderJson(ownOrder(req, req.segment(1))));
        on("POST", "orders/uuid/{s}/cancel", req -> {
            Customer.Order order = ownOrder(req, req.segment(1));
            failIf("canceled".equals(order.status), 400, 1000, "Already canceled", "This order was already canceled.");
            failIf(System.currentTimeMillis() > order.createdAt + CANCEL_WINDOW_MS, 400, 1000, "Too late to cancel",
                    "The kitchen is already preparing this order.");
            order.status = "canceled";
            Customer customer = customers.get(order.customerId);
            customer.points += order.pointsSpent - order.pointsAccrued;
            if ("paid".equals(order.paymentStatus)) {
                order.paymentStatus = "refunded_fully";
                order.receipt.addProperty("refunded", num(order.receipt, "total", 0));
                refundGiftCard(customer, order);
            }
            return orderJson(order);
        });
        on("POST", "orders/{id}/arrived", req -> {
            Customer.Order order = ownOrder(req, req.id(1));
            order.arrived = true;
            return orderJson(order);
        });
        on("POST", "orders/{id}/eta", req -> {
            Customer.Order order = ownOrder(req, req.id(1));
            order.eta = dbl(req.body, "eta", 0);
            order.orderType.addProperty("eta", order.eta);
            return orderJson(order);
        });
        on("GET", "orders/{id}/reorder", req -> {
            Customer.Order order = ownOrder(req, req.id(1));
            JsonObject venue = catalog.venueDef(order.venueId);
            JsonObject menu = catalog.menuOf(venue);
            int orderType = req.orderType();
            JsonArray items = new JsonArray();
            for (JsonElement element : arr(order.request, "items")) {
                JsonObject entry = element.getAsJsonObject();
                JsonObject item = byId(arr(menu, "items"), num(entry, "id", 0));
                if (item != null && catalog.isAvailable(venue, num(entry, "id", 0))) {
                    items.add(reorderedItem(catalog.itemJson(venue, menu, item, orderType), entry));
                }
            }
            JsonArray combos = new JsonArray();
            for (JsonElement element : arr(order.request, "combo_meals")) {
                JsonObject entry = element.getAsJsonObject();
                JsonObject combo = catalog.comboOfMain(menu, num(entry, "id", 0));
                if (combo == null) {
                    continue;
                }
                JsonObject main = byId(arr(combo, "main_combo_items"), num(entry, "id", 0));
                if (!catalog.isAvailable(venue, num(main, "menu_item_id", 0))) {
                    continue;
                }
                JsonObject mainJson = catalog.mainComboItemJson(venue, menu, combo, main, orderType);
                mainJson.addProperty("quantity", num(entry, "quantity", 1));
                reorderedItem(mainJson.getAsJsonObject("menu_item"), entry);
                for (JsonElement group : arr(mainJson.getAsJsonObject("combo_meal"), "combo_groups")) {
                    for (JsonElement comboItem : arr(group.getAsJsonObject(), "combo_items")) {
                        JsonObject chosen = byId(arr(entry, "combo_items"), num(comboItem.getAsJsonObject(), "id", 0));
                        comboItem.getAsJsonObject().addProperty("is_preselected", chosen != null);
                        if (chosen != null) {
                            reorderedItem(comboItem.getAsJsonObject().getAsJsonObject("menu_item"), chosen);
                        }
                    }
                }
                combos.add(mainJson);
            }
            return o("items", items, "combo_meals", combos);
        });
        on("GET", "customer/receipts", req -> {
            Customer customer = req.auth();
            int page = Math.max(1, req.query("page") == null ? 1 : Integer.parseInt(req.query("page")));
            List<Customer.Order> list = ordersOf(customer);
            Collections.reverse(list);
            JsonArray receipts = new JsonArray();
            for (int i = (page - 1) * RECEIPTS_PAGE_SIZE; i < Math.min(list.size(), page * RECEIPTS_PAGE_SIZE); i++) {
                receipts.add(receiptJson(list.get(i)));
            }
            return one("receipts", receipts);
        });
        on("GET", "customers/{id}/receipts/{id}", req -> {
            req.self(1);
            return one("receipt", receiptJson(ownOrder(req, req.id(2))));
        });
        on("GET", "customer/orders/count", req -> o("order_count", ordersOf(req.auth()).size()));
        on("GET", "customer/orders/pending", req -> {
            JsonArray pending = new JsonArray();
            for (Customer.Order order : ordersOf(req.auth())) {
                String readyAt = str(order.receipt, "delivery_at") != null ? str(order.receipt, "delivery_at") : str(order.receipt, "pickup_at");
                if (!"canceled".equals(order.status) && Catalog.parseIso(readyAt) + 30 * 60_000L > System.currentTimeMillis()) {
                    pending.add(orderJson(order).get("order"));
                }
            }
            return one("orders", pending);
        });
        on("POST", "payments", req -> {
            Customer customer = req.auth();
            Customer.Order order = ownOrder(req, num(req.body, "order_id", 0));
            failIf("paid".equals(order.paymentStatus) || "canceled".equals(order.status), 400, 1002, "Payment not possible",
                    "This order is already paid or canceled.");
            long methodId = num(req.body, "payment_method_id", 0);
            String status = "reserved";
            String hash = randomToken(16);
            JsonObject info = new JsonObject();
            if (methodId != 0) {
                JsonObject giftCard = null;
                for (JsonObject card : customer.giftCards) {
                    if (num(card, "stored_payment_method_id", 0) == methodId) {
                        giftCard = card;
                    }
                }
                boolean known = customer.paymentMethods.stream().anyMatch(m -> num(m, "id", 0) == methodId);
                failIf(!known, 400, 1001, "Payment declined", "This payment method is not saved.");
                long amount = num(order.receipt, "total", 0) - num(order.receipt, "subsidy", 0);
                if (giftCard != null) {
                    failIf(dbl(giftCard, "balance", 0) < amount, 400, 1001, "Payment declined",
                            "GIFTCARD: the gift card balance is too low for this order.");
                    giftCard.addProperty("balance", dbl(giftCard, "balance", 0) - amount);
                    order.receipt.addProperty("gift_card_payment_method_id", methodId);
                }
                status = "paid";
                JsonObject method = storedMethod(customer, methodId);
                order.receipt.getAsJsonObject("payment_info").addProperty("payment_method_type", str(method, "payment_method_type"));
                order.receipt.getAsJsonObject("payment_info").addProperty("last_four_digits", str(obj(method, "properties"), "last_four_digits"));
                // A card payment waits for the issuer's page, the card-authentication SDK's check, the
                // CVV asked again in the app, or at a CyberSource brand for the device data and the CVV.
                String lastFour = str(obj(method, "properties"), "last_four_digits");
                if (giftCard == null && CHALLENGE_CARD.equals(lastFour)) {
                    status = "pending";
                    info = o("redirect_url", base + "challenge/" + hash);
                } else if (giftCard == null && SDK_CHALLENGE_CARDS.containsKey(lastFour)) {
                    status = "pending";
                    String payload = o("transaction_id", hash, "trans_status", SDK_CHALLENGE_CARDS.get(lastFour)).toString();
                    info = o("authentication_transaction_id", hash,
                            "approval_action", java.util.Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)));
                } else if (giftCard == null && CVV_CARD.equals(lastFour)) {
                    status = "pending";
                    info = o("cvv_recollection", true, "cvv_approval_url", base + "payments/" + hash + "/cvv");
                } else if (giftCard == null && hasProcessor("cybersource")) {
                    status = "pending";
                    info = o("device_data_collection_redirection", base + "pages/device-data-collection", "request_id", hash);
                }
            }
            Customer.Payment payment = new Customer.Payment(hash, order.id, customer.id, status);
            payments.put(payment.hash, payment);
            order.paymentStatus = status;
            return o("payment_id", payment.hash, "additional_info", info);
        });
        on("GET", "payments/{s}/status", req -> {
            Customer.Payment payment = payments.get(req.segment(1));
            failIf(payment == null || payment.customerId != req.auth().id, 404, 404, "Payment not found", "There is no such payment.");
            return o("payment_status", payment.status);
        });
        on("POST", "payments/authorize", req -> {
            Customer customer = req.auth();
            Customer.Payment last = null;
            JsonObject check = payerCheck(req.body);
            Customer.Payment checked = payments.get(authResult(req.body));
            String trans = checked == null ? null : SDK_CHALLENGE_CARDS.get(str(orders.get(checked.orderId).receipt.getAsJsonObject("payment_info"), "last_four_digits"));
            if (check != null) {
                Customer.Payment payment = payments.get(str(check, "reference_id"));
                last = payment != null && payment.customerId == customer.id && "pending".equals(payment.status) ? payment : null;
                failIf(last != null && !String.valueOf(str(check, "cvv")).matches("\\d{3,4}"), 400, 1001, "Payment declined", "The CVV is not valid.");
            } else if (trans != null && checked.customerId == customer.id && "pending".equals(checked.status)) {
                // The card-authentication SDK's transaction: it pays only when the issuer authenticated it.
                failIf(!"Y".equals(trans), 400, 1001, "Payment declined", "The card issuer did not authenticate this payment.");
                last = checked;
            } else {
                for (Customer.Payment payment : payments.values()) {
                    if (payment.customerId == customer.id && "reserved".equals(payment.status)) {
                        last = payment;
                    }
                }
            }
            failIf(last == null, 404, 404, "Payment not found", "There is no payment waiting for approval.");
            last.status = "paid";
            orders.get(last.orderId).paymentStatus = "paid";
            return o("payment_id", last.hash, "additional_info", new JsonObject());
        });
        on("POST", "payments/{s}/cvv", req -> {
            Customer.Payment payment = payments.get(req.segment(1));
            failIf(payment == null || payment.customerId != req.auth().id || !"pending".equals(payment.status), 404, 404,
                    "Payment not found", "There is no payment waiting for its CVV.");
            failIf(!String.valueOf(str(obj(obj(req.body, "properties"), "auth_info"), "three_ds_result")).matches("\\d{3,4}"), 400, 1001,
                    "Payment declined", "The CVV is not valid.");
            payment.status = "paid";
            orders.get(payment.orderId).paymentStatus = "paid";
            return o("payment_id", payment.hash, "additional_info", new JsonObject());
        });
        on("POST", "payment-methods/tokenization/authorize", req -> {
            req.auth();
            failIf(byId(arr(data, "payment_processors"), num(req.body, "payment_processor_id", 0)) == null, 400, -1001, "Card not accepted",
                    "This payment processor is not known.");
            String token = "tok_" + randomToken(12);
            cardTokens.put(token, o("payment_processor_id", num(req.body, "payment_processor_id", 0)));
            return o("token", token);
        });
    }

    private static JsonObject reorderedItem(JsonObject item, JsonObject entry) {
        item.addProperty("quantity", num(entry, "quantity", 1));
        if (str(entry, "comment") != null) {
            item.addProperty("comment", str(entry, "comment"));
        }
        for (JsonElement level : arr(item, "price_levels")) {
            level.getAsJsonObject().addProperty("selected", num(level.getAsJsonObject(), "id", 0) == num(entry, "price_level_id", -1));
        }
        for (JsonElement group : arr(item, "modifier_groups")) {
            for (JsonElement modifier : arr(group.getAsJsonObject(), "modifiers")) {
                modifier.getAsJsonObject().addProperty("selected", contains(arr(entry, "modifier_ids"), num(modifier.getAsJsonObject(), "id", 0)));
            }
        }
        return item;
    }

    private static void refundGiftCard(Customer customer, Customer.Order order) {
        long methodId = num(order.receipt, "gift_card_payment_method_id", 0);
        for (JsonObject card : customer.giftCards) {
            if (methodId != 0 && num(card, "stored_payment_method_id", 0) == methodId) {
                card.addProperty("balance", dbl(card, "balance", 0) + num(order.receipt, "total", 0) - num(order.receipt, "subsidy", 0));
            }
        }
    }

    // Offers and news

    private void registerDiscountRoutes() {
        on("POST", "discounts/coupons", req -> one("discounts", discountList("coupons", req.customer(), false)));
        on("POST", "discounts/promotions", req -> one("discounts", discountList("promotions", req.customer(), true)));
        on("POST", "discounts/rewards", req -> one("discounts", discountList("rewards", req.customer(), false)));
        on("POST", "discounts/{id}/status", req -> {
            Customer customer = req.auth();
            catalog.discountDef(req.id(1));
            return o("is_redeemed", customer.uses(req.id(1)) > 0);
        });
        on("POST", "discounts/{id}/redeem", req -> {
            Customer customer = req.auth();
            if (req.body.has("venue_id") && !req.body.get("venue_id").isJsonNull()) {
                catalog.venueDef(num(req.body, "venue_id", 0));
            }
            return redeem(customer, catalog.discountDef(req.id(1)));
        });
        on("POST", "discounts/{id}/venues", req -> one("venues",
                directory(lat(req.body), dbl(req.body, "longitude", 0), new JsonArray(), catalog.discountDef(req.id(1)))));
        on("GET", "discounts/{id}/venues/{id}/menus/{id}/objects", req -> {
            JsonObject def = catalog.discountDef(req.id(1));
            JsonObject venue = menuVenue(req.id(2), req.id(3));
            failIf(!offeredAt(def, num(venue, "id", 0)), 400, 2002, "Offer not available",
                    str(def, "name") + " is not offered at this venue.");
            return one("discount_objects", catalog.discountGroupsJson(def, venue, req.orderType()));
        });
        on("GET", "discount-tag-groups", req -> one("discount_tag_groups", arr(data, "discount_tag_groups").deepCopy()));
        on("GET", "news", req -> one("news", newsList(false)));
        on("GET", "announcements", req -> one("announcements", newsList(true)));
    }

    private JsonArray discountList(String key, Customer customer, boolean onlyVisible) {
        JsonArray discounts = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement element : arr(data, key)) {
            JsonObject def = element.getAsJsonObject();
            if (onlyVisible && !bool(def, "public", false) && (customer == null || !customer.promotionIds.contains(num(def, "id", 0)))) {
                continue;
            }
            if (str(def, "date_to") != null && Catalog.parseIso(str(def, "date_to")) < now) {
                continue;
            }
            discounts.add(catalog.discountJson(def, customer));
        }
        return discounts;
    }

    private JsonArray newsList(boolean announcements) {
        JsonArray news = new JsonArray();
        for (JsonElement element : arr(data, "news")) {
            JsonObject def = element.getAsJsonObject();
            if (announcements && !bool(def, "is_announcement", false)) {
                continue;
            }
            JsonObject item = def.deepCopy();
            item.remove("discount_ids");
            item.add("image", catalog.images(str(def, "image")));
            JsonArray discounts = new JsonArray();
            for (JsonElement id : arr(def, "discount_ids")) {
                discounts.add(catalog.discountJson(catalog.discountDef(id.getAsLong()), null));
            }
            item.add("discounts", discounts);
            news.add(item);
        }
        return news;
    }
}
