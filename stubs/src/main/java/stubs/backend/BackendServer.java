// Stand-in for the app's backend at SERVER_ADDRESS: a small loopback HTTP server with /auth/sign-in and
// /auth/new-key answered from an accounts JSON file, and GET of the files that the sample data names.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * Accounts file: {"accounts": [{"email", "password", "uid", "key", "iv", "devices": [..] (optional)}]}.
 * It is read again on every request, so a changed key is what /auth/new-key hands out next.
 * Port: system property backend.port (default 8765, 0 for a free port).
 * Statuses: wrong credentials 400 (not 401/403, which Volley sends a second time, counting one wrong
 * password twice), unknown device 403 {"e":1}, locked 429 {"e":3,"time"}, unknown token 401.
 */
public class BackendServer {
    public static final int MAX_WRONG_PASSWORDS = 5;
    public static final long LOCK_MILLIS = 15 * 60 * 1000L;

    private final HttpServer server;
    private final File accountsFile;
    private final File filesDir;
    private final Map<String, String> tokens = new HashMap<>();          // token -> uid
    private final Map<String, Integer> wrongPasswords = new HashMap<>(); // uid -> wrong passwords in a row
    private final Map<String, Long> lockedUntil = new HashMap<>();       // uid -> end of the lock (ms)
    private final SecureRandom random = new SecureRandom();

    /** Starts on the loopback address with the port that backend.port names. */
    public static BackendServer start(File accountsFile, File filesDir) throws IOException {
        return new BackendServer(accountsFile, filesDir, Integer.getInteger("backend.port", 8765));
    }

    private BackendServer(File accountsFile, File filesDir, int port) throws IOException {
        this.accountsFile = accountsFile;
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** "http://127.0.0.1:<port>", the value for SERVER_ADDRESS. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST") && path.startsWith("/auth/")) {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (path.equals("/auth/sign-in")) {
                    signIn(exchange, body);
                } else if (path.equals("/auth/new-key")) {
                    newKey(exchange, body);
                } else {
                    reply(exchange, 404, new JSONObject());
                }
            } else if (exchange.getRequestMethod().equals("GET")) {
                serveFile(exchange, path);
            } else {
                reply(exchange, 405, new JSONObject());
            }
        } catch (JSONException e) {
            reply(exchange, 400, new JSONObject());
        } finally {
            exchange.close();
        }
    }

    private void signIn(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        JSONObject account = findAccount("email", body.optString("email").trim());
        if (account == null) {
            reply(exchange, 400, new JSONObject().put("message", "wrong e-mail or password"));
            return;
        }
        String uid = account.getString("uid");
        long now = System.currentTimeMillis();
        Long lockEnd = lockedUntil.get(uid);
        if (lockEnd != null && lockEnd > now) {
            reply(exchange, 429, new JSONObject().put("e", 3).put("time", Instant.ofEpochMilli(lockEnd).toString()));
            return;
        }
        if (!account.getString("password").equals(body.optString("password"))) {
            int wrong = wrongPasswords.getOrDefault(uid, 0) + 1;
            wrongPasswords.put(uid, wrong);
            if (wrong >= MAX_WRONG_PASSWORDS) {
                wrongPasswords.remove(uid);
                lockedUntil.put(uid, now + LOCK_MILLIS);
                reply(exchange, 429, new JSONObject().put("e", 3).put("time", Instant.ofEpochMilli(now + LOCK_MILLIS).toString()));
            } else {
                reply(exchange, 400, new JSONObject().put("message", "wrong e-mail or password"));
            }
            return;
        }
        wrongPasswords.remove(uid);
        lockedUntil.remove(uid);
        if (!deviceAllowed(account, body.optString("device"))) {
            reply(exchange, 403, new JSONObject().put("e", 1));
            return;
        }
        byte[] secret = new byte[24];
        random.nextBytes(secret);
        String token = uid + "." + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(secret);
        tokens.put(token, uid);
        reply(exchange, 200, new JSONObject().put("token", token)
                .put("key", account.getString("key")).put("iv", account.getString("iv")));
    }

    private void newKey(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        String uid = tokens.get(body.optString("token"));
        JSONObject account = uid == null ? null : findAccount("uid", uid);
        if (account == null) {
            reply(exchange, 401, new JSONObject().put("message", "unknown token"));
        } else if (!deviceAllowed(account, body.optString("device"))) {
            reply(exchange, 403, new JSONObject().put("e", 1));
        } else {
            reply(exchange, 200, new JSONObject().put("key", account.getString("key")).put("iv", account.getString("iv")));
        }
    }

    /** Accounts without a devices list accept every device. */
    private static boolean deviceAllowed(JSONObject account, String device) throws JSONException {
        JSONArray devices = account.optJSONArray("devices");
        if (devices == null) return true;
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getString(i).equals(device)) return true;
        }
        return false;
    }

    private JSONObject findAccount(String field, String value) throws IOException, JSONException {
        JSONArray accounts = new JSONObject(new String(Files.readAllBytes(accountsFile.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            String found = account.getString(field);
            if (field.equals("email") ? found.equalsIgnoreCase(value) : found.equals(value)) return account;
        }
        return null;
    }

    /** GET /files/<name> serves filesDir/<name>; GET /windytv serves filesDir/windytv.html. */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = path.equals("/windytv") ? "windytv.html" : path.startsWith("/files/") ? path.substring(7) : null;
        File file = name == null || name.contains("..") || name.contains("/") ? null : new File(filesDir, name);
        if (file == null || !file.isFile()) {
            byte[] notFound = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, notFound.length);
            exchange.getResponseBody().write(notFound);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length);
        exchange.getResponseBody().write(data);
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        exchange.getResponseBody().write(data);
    }
}
