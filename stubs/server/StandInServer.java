package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's own REST backend, which can't be had here: a small working server on
 * 127.0.0.1 that answers every call CommChannel makes (form or multipart POSTs to base + path,
 * JSON replies {"status":"success","data":{...}} or {"status":"error","code":N,"error":"..."}).
 * State is kept in memory; the info box content comes from infobox.json beside this file (read
 * from the project folder); mails are written to the outbox folder. Requests are handled one at
 * a time on the server's thread.
 *
 * Shell: mvn -q compile exec:java -Dexec.mainClass=server.StandInServer, with the system
 * properties server.port (default 8480, 0 = any free port), server.outbox (default
 * target/outbox) and server.guestHash (default the app's hash_for_guest). Tests: start(port,
 * outbox). The app is pointed at it with -Ddorlevex.api=<base URL>.
 */
public class StandInServer {
    /** The value of the app's string resource hash_for_guest. */
    public static final String DEFAULT_GUEST_HASH = "7c3e91a05fd24b68e1a9c0d37b52f846";
    private static StandInServer running;

    final String base;
    final Mail mail;
    final Accounts accounts;
    final Sync sync = new Sync(this);
    final InfoBox infoBox;
    private final Map<String, byte[]> files = new HashMap<>();

    private StandInServer(String base, File outbox, String guestHash) throws IOException, JSONException {
        this.base = base;
        mail = new Mail(outbox);
        accounts = new Accounts(this, guestHash);
        infoBox = new InfoBox(base);
    }

    /**
     * Starts the server once per process (later calls answer the running one) and answers its
     * base URL, http://127.0.0.1:port/api/. Port 0 takes any free port.
     */
    public static synchronized String start(int port, File outbox) throws IOException {
        if (running == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            try {
                running = new StandInServer("http://127.0.0.1:" + http.getAddress().getPort() + "/api/", outbox,
                        System.getProperty("server.guestHash", DEFAULT_GUEST_HASH));
            } catch (JSONException e) {
                throw new IOException(InfoBox.DATA + ": " + e.getMessage());
            }
            http.createContext("/", running::handle);
            http.start();
        }
        return running.base;
    }

    public static void main(String[] args) throws Exception {
        String base = start(Integer.getInteger("server.port", 8480),
                new File(System.getProperty("server.outbox", "target/outbox")));
        System.out.println("Stand-in server listening on " + base);
        Thread.currentThread().join();
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(Mail.STAMP);
    }

    /** Keeps an uploaded picture and answers the URL that serves it. */
    String keep(byte[] picture) {
        String name = "files/" + (files.size() + 1) + "-" + Accounts.randomText(8) + ".jpg";
        files.put(name, picture);
        return base + name;
    }

    void drop(String url) {
        if (url != null && url.startsWith(base)) files.remove(url.substring(base.length()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            path = path.startsWith("/api/") ? path.substring(5) : null;
            if (exchange.getRequestMethod().equals("GET")) {
                serve(exchange, path);
                return;
            }
            JSONObject reply;
            try {
                reply = new JSONObject().put("status", "success").put("data", answer(path, Request.read(exchange)));
            } catch (ApiError e) {
                reply = new JSONObject().put("status", "error").put("code", e.code).put("error", e.getMessage());
            } catch (JSONException e) {
                reply = new JSONObject().put("status", "error").put("code", 2)
                        .put("error", "malformed JSON: " + e.getMessage());
            }
            send(exchange, "application/json; charset=UTF-8", reply.toString().getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, "application/json; charset=UTF-8",
                    "{\"status\":\"error\",\"code\":666,\"error\":\"server error\"}".getBytes(UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String path, Request r) throws Exception {
        if (path == null) throw new ApiError(4, "no such call");
        switch (path) {
            case "register-guest": return accounts.registerGuest(r);
            case "login": return accounts.login(r);
            case "register": return accounts.register(r);
            case "lost-password": return accounts.lostPassword(r);
            case "logout": return accounts.logout(r);
            case "me/save": return accounts.save(r);
            case "me/update-picture": return accounts.updatePicture(r);
            case "me/remove-picture": return accounts.removePicture(r);
            case "me/country": return accounts.country(r);
            case "sync/pull": return sync.pull(accounts.user(r.opt("token")), r, null);
            case "sync/medicine": return sync.pull(accounts.user(r.opt("token")), r, "medicine");
            case "sync/push": return sync.push(accounts.user(r.opt("token")), r);
            case "report/email":
            case "export":
                JSONObject json = new JSONObject(r.get("json"));
                Accounts.User u = accounts.user(json.optString("token"));
                return mail.report(path.equals("export") ? "export" : "report", u, json, sync.records(u));
            case "import":
            case "help-center": return mail.toSupport(path, accounts.user(r.opt("token")), r);
            case "infobox/online":
            case "infobox/offline": return infoBox.online(accounts.user(r.opt("token")), r.get("language"));
            case "infobox/readit": return infoBox.readIt(accounts.user(r.opt("token")), r);
        }
        if (path.endsWith("/picture/add")) {
            return sync.addPicture(accounts.user(r.opt("token")), path.substring(0, path.indexOf("/picture/")), r);
        }
        if (path.endsWith("/picture/delete")) return sync.deletePicture(accounts.user(r.opt("token")), r);
        throw new ApiError(4, "no such call: " + path);
    }

    /** GETs: uploaded pictures, info box pages and pictures, the password reset link. */
    private void serve(HttpExchange exchange, String path) throws Exception {
        byte[] body = null;
        String type = "text/plain; charset=UTF-8";
        if (path == null) {
            path = "";
        }
        if (files.containsKey(path)) {
            body = files.get(path);
            type = "image/jpeg";
        } else if (path.startsWith("infobox/art/")) {
            body = InfoBox.art(path.substring(12));
            type = "image/png";
        } else if (path.startsWith("infobox/page/")) {
            String page = infoBox.page(path.substring(13));
            body = page == null ? null : page.getBytes(UTF_8);
            type = "text/html; charset=UTF-8";
        } else if (path.startsWith("reset-password/")) {
            String text = accounts.resetPassword(path.substring(15));
            body = text == null ? null : text.getBytes(UTF_8);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            send(exchange, type, body);
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
