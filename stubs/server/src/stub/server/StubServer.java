/*
 * Stand-in for the app's backend, which cannot be had here: the config service at Config.CONFIG_URL
 * (get_app_url) and the API at Config.BASE_URL, plus the SMS gateway behind SecretKeyRequest and the
 * sending side of Firebase Cloud Messaging. A small working replacement: a plain HTTP/1.1 server on
 * 127.0.0.1 and Gson. Its state lives in memory, seeded from the JSON files in stubs/server/data;
 * every answer is computed from that state and the request. SMS codes are "sent" by printing
 * "SMS to <phone>: <code>"; pushes are kept per user for the run or test to hand to the app's
 * FCMPushReceiverService.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every request is routed while holding this instance's lock, and the public test accessors are
 * synchronized on it too. So users, codecs, smsCodes, files, cardOwners and nextId are only
 * touched under that lock. Parsing a request runs outside it.
 */
public class StubServer {

    /** The sender id FCMPushReceiverService accepts. */
    public static final String SENDER_ID = "YOUR_FCM_SENDER_ID";
    /** The server's own user id in the messenger (MessengerViewModel sends to it). */
    public static final String SERVER_USER = "380500000000";

    // JSON keys of the app's pojos (repository.data, model).
    static final String K_LANG = "LANG", K_LANG_VERSION = "VERSION", K_NAME = "NAME", K_EMAIL = "EMAIL",
            K_PUBLIC_KEY = "PUBLIC_KEY", K_CHECK = "SIGNATURE", K_ADVERT_ID = "ADVERT_ID",
            K_CODE = "CODE", K_MSG_ID = "ID", K_ERROR = "ERROR", K_MESSAGE_ID = "MESSAGE_ID", K_STATUS = "STATUS",
            K_SUCCESS = "SUCCESS", K_MESSAGES = "MESSAGES", K_BAR_CODE = "BAR_CODE", K_BARCODE = "barcode", K_USERNAME = "USERNAME",
            K_PHOTO = "PHOTO", K_TASK = "TASK", K_TASK_ID = "TASK_ID", K_IS_DONE = "IS_DONE", K_ANSWER = "ANSWER",
            K_ANSWER2 = "ANSWER2", K_COMMENT = "COMMENT", K_TP = "TP";
    /** ChatEntry.SDF, the form of DATE_TIME, START and FINISH. */
    static final String MSG_DATE = "yyyy-MM-dd HH:mm:ss";

    /** A push as Firebase hands it over: sender, notification title and data. */
    public static class Push {
        /**
         * Every push carries SENDER_ID as its sender, whichever user it goes to.
         */
        public final String from = SENDER_ID;
        /**
         * This is null when the seeded message has no "title" key, because s gives null for a
         * missing key.
         */
        public final String title;
        public final Map<String, String> data;

        Push(String title, Map<String, String> data) {
            this.title = title;
            this.data = data;
        }
    }

    /**
     * Users are kept in users under their phone and created at registration. Later endpoints fill
     * the other fields: bcrypt at login, token by messenger_reg, tp by check_in_secure, photo by
     * reg_profile.
     */
    static class User {
        String phone, name, email, bcrypt, token, tp;
        /**
         * The first, second and third name, split from the registered name. A phone top-up payment
         * replaces all three.
         */
        String[] names = new String[3];
        PublicKey key;
        byte[] photo;
        /**
         * The balance is in hundredths: payment subtracts AMOUNT times 100, and payTask prints it
         * as units and two decimals.
         */
        int balance;
        /**
         * Maps a partner id to the user's barcodes. Issued certificates go in at index 0, so the
         * newest comes first, and claimed pool cards are appended.
         */
        Map<String, List<JsonObject>> cards = new HashMap<>();
        /**
         * The per-partner sum of converted payment amounts, shown as that partner's BALANCE.
         */
        Map<String, Integer> partnerBalance = new HashMap<>();
        /**
         * This stays null until entries(u) seeds it, so code that appends to it calls entries(u)
         * first.
         */
        List<Entry> entries;
        /**
         * Rows are appended as they happen; transactions walks them backwards to list the newest
         * first.
         */
        List<Row> rows = new ArrayList<>();
        /**
         * Each entry is the confirmed message id, followed by a space and the error when one was
         * sent.
         */
        List<String> delivered = new ArrayList<>();
        /**
         * Pushes queue here until takePushes drains them.
         */
        List<Push> pushes = new ArrayList<>();
    }

    /** A message in a user's history; for a task, its current codec (the id in BUTTON_URL). */
    static class Entry {
        /**
         * The owner; answer accepts a task answer only from this user.
         */
        User user;
        JsonObject msg, rules;
        /**
         * The time in milliseconds; history filters on it by START and FINISH.
         */
        long time;
        /**
         * The key of this entry in codecs. It changes after each accepted answer while the task
         * can still be repeated.
         */
        String codec;
        /**
         * The count of accepted answers, compared with the rule "repeat".
         */
        int answers;
    }

    /** A line of the user's transactions: a payment or a task answer. */
    static class Row {
        /**
         * For a payment, codec is a fresh id and taskId stays null. For a task answer, it is the
         * codec that was answered, and taskId and tp come from the task.
         */
        String codec, retail, text, answer1, answer2, status, comment, taskId, tp;
        /**
         * This is null for payments, and an EDIT answer only matches rows that have an entry.
         */
        Entry entry;
        /**
         * In hundredths: negative for a payment, 0 for a submitted answer until payTask sets the
         * reward.
         */
        int amount;
        long time;
    }

    /**
     * Used for SMS codes, login tokens, certificate numbers and certificate PINs.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * A new 1024-bit RSA pair for each instance, used only by sign.
     */
    private final java.security.KeyPair serverKey = newKeyPair();

    /**
     * Checked exceptions are wrapped so the field initializer above can call this.
     */
    private static java.security.KeyPair newKeyPair() {
        try {
            java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * The four seed documents are read once. Handlers read them, and they copy with deepCopy
     * anything they hand to a user before changing it.
     */
    private final JsonObject dict, partners, messages, backend;
    private final Map<String, User> users = new HashMap<>();
    /**
     * The latest code for each phone. A new SecretKeyRequest overwrites it, and registration
     * leaves it in place.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    /**
     * Old codecs stay mapped after a task moves on, so answer compares the sent codec with the
     * entry's current one to reject an earlier round.
     */
    private final Map<String, Entry> codecs = new HashMap<>();
    /**
     * Maps an upload name to its bytes, served back under file/.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Maps a pool card's barcode to the phone that claimed it; closeCert frees it.
     */
    private final Map<String, String> cardOwners = new HashMap<>();
    /**
     * Seeded message times count back from this moment, so within one run every user sees the same
     * times.
     */
    private final long started = System.currentTimeMillis();
    /**
     * One counter for message ids, codecs, upload names and payment codecs, so the ids never clash
     * within a run; the first one is "1000".
     */
    private int nextId = 1000;
    /**
     * Besides the JSON files, this folder holds the placeholder PNGs that download serves.
     */
    private final Path data;
    private ServerSocket socket;
    /**
     * A concurrent set, because the accept thread adds to it and worker threads remove from it
     * without the instance lock.
     */
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    /**
     * Set by listen. It is put into every absolute URL the server hands out and replaces
     * {BASE_URL} in seeded text.
     */
    private String baseUrl;

    public StubServer() throws IOException {
        // The property's default is a path relative to the working directory.
        this(Paths.get(System.getProperty("stub.server.data", "stubs/server/data")));
    }

    public StubServer(Path data) throws IOException {
        this.data = data;
        // All four files are read here, so a missing or unreadable one makes construction fail
        // with IOException, and a file that is not a JSON object fails through Gson.
        dict = read(data.resolve("dictionary.json"));
        partners = read(data.resolve("partners.json"));
        messages = read(data.resolve("messages.json"));
        backend = read(data.resolve("backend.json"));
    }

    private static JsonObject read(Path p) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free one). */
    public static StubServer start(int port) throws IOException {
        // This goes through the no-argument constructor, so the data folder comes from the
        // stub.server.data property.
        StubServer s = new StubServer();
        s.listen(port);
        return s;
    }

    public void listen(int port) throws IOException {
        // The socket is bound to the loopback address only, with a backlog of 50. Port 0 lets the
        // system choose, and the real port is read back below.
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        // A cached pool gives each open connection its own thread. They are daemons, so they do
        // not keep the JVM alive once the accept thread has ended.
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        // Accepting runs on a thread of its own that is no daemon, so main() keeps serving until stop().
        new Thread(() -> {
            try {
                while (true) {
                    // accept blocks until a client connects. Once stop closes the socket it
                    // throws, which ends this loop.
                    Socket c = socket.accept();
                    connections.add(c);
                    pool.execute(() -> serve(c));
                }
            } catch (IOException closed) {
                // Handlers already running are allowed to finish; no new ones are taken.
                pool.shutdown();
            }
        }, "stub-server").start();
        // The URL is built from the bound port, so with port 0 it holds the port the system chose.
        baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** The URL the app uses as config URL and as base URL, ending in "/". */
    public String baseUrl() {
        return baseUrl;
    }

    /**
     * Closing the server socket ends the accept loop. Closing each connection makes the blocked
     * read in serve throw, so its worker returns.
     */
    public void stop() {
        try {
            socket.close();
            for (Socket c : connections) c.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /**
     * Gives a test the code that was "sent", or null when none was asked for this phone.
     */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The pushes sent to a user and not yet taken. */
    public synchronized List<Push> takePushes(String phone) {
        User u = users.get(phone);
        // An unknown phone gets an empty list rather than null.
        if (u == null) return new ArrayList<>();
        // The list is copied before it is cleared, so each push is handed out exactly once.
        List<Push> out = new ArrayList<>(u.pushes);
        u.pushes.clear();
        return out;
    }

    /** The push confirmations (messenger_status) the user's app sent: message id, then the error if any. */
    public synchronized List<String> deliveries(String phone) {
        return new ArrayList<>(users.get(phone).delivered);
    }

    /** The push token the user's app registered (messenger_reg). */
    public synchronized String token(String phone) {
        return users.get(phone).token;
    }

    public synchronized int balance(String phone) {
        // In hundredths, as everywhere on the account.
        return users.get(phone).balance;
    }

    public static void main(String[] args) throws Exception {
        // The port is taken from the first argument, 0 when there is none. The method returns
        // after printing, and the non-daemon accept thread keeps the process serving.
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub server at " + s.baseUrl());
    }

    // ---- HTTP ----

    /** A request's fields (JSON body, form or multipart text parts, query) and uploaded files. */
    static class Req {
        /**
         * One path segment for API calls, such as "Login_coin", or "kind/name" for downloads.
         */
        String path;
        /**
         * All the request's fields as JSON. A JSON object body replaces the query fields rather
         * than merging with them.
         */
        JsonObject f = new JsonObject();
        /**
         * The bytes of every file part, in order.
         */
        List<byte[]> uploads = new ArrayList<>();
    }

    static class Reply {
        int code;
        String type;
        byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** A connection's requests in turn (keep-alive): request line, headers, a body by Content-Length or chunked. */
    private void serve(Socket c) {
        // Try-with-resources on the accepted socket closes it however the loop ends.
        try (c) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            // Requests on one connection are handled one after another. The loop ends at end of
            // stream or at an empty request line.
            for (String line; (line = line(in)) != null && !line.isEmpty(); ) {
                Map<String, String> head = new HashMap<>();
                // Header names are lowercased so the lookups below ignore case. A repeated header
                // keeps its last value.
                for (String h; (h = line(in)) != null && !h.isEmpty(); )
                    head.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
                byte[] body;
                try {
                    // Chunked encoding takes precedence over Content-Length; with neither header
                    // the body is empty.
                    body = "chunked".equalsIgnoreCase(head.get("transfer-encoding")) ? chunked(in)
                            : in.readNBytes(Integer.parseInt(head.getOrDefault("content-length", "0")));
                } catch (RuntimeException unreadable) {
                    // A body that breaks off (what follows is no chunk) gets 400 and the connection closes, as web servers do.
                    respond(out, text(400, "Bad Request"));
                    // Leaving the loop closes the connection through the try-with-resources.
                    break;
                }
                // The target is the second word of the request line and the method is ignored, so
                // GET and POST reach the same handlers. With no Content-Type header the type is
                // the text "null", so a non-empty body is read as JSON.
                respond(out, handle(line.split(" ")[1], String.valueOf(head.get("content-type")), body));
            }
        } catch (IOException closed) {
            // the client or stop() closed the connection
        } finally {
            connections.remove(c);
        }
    }

    private static void respond(OutputStream out, Reply r) throws IOException {
        // The reason phrase is left empty. Content-Length is always sent, so a keep-alive client
        // knows where the body ends.
        out.write(("HTTP/1.1 " + r.code + " \r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length
                + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }

    /** A line up to LF, without its CR; null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // This reads byte by byte from the buffered stream. A final line without LF counts as the
        // end of the stream and gives null.
        for (int ch; (ch = in.read()) != '\n'; ) {
            if (ch < 0) return null;
            b.write(ch);
        }
        // The bytes are decoded as UTF-8 and one trailing CR is stripped, so "POST /x
        // HTTP/1.1\r\n" gives "POST /x HTTP/1.1".
        return b.toString(StandardCharsets.UTF_8).replaceAll("\r$", "");
    }

    private static byte[] chunked(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Each size line is hex with any ";" extension dropped; "1a" reads 26 bytes, and the
        // update step consumes the CRLF after the data. Size 0 ends the loop, and a size that is
        // not hex throws NumberFormatException, which serve answers with 400.
        for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) b.write(in.readNBytes(n));
        while (!line(in).isEmpty()) ; // trailers
        return b.toByteArray();
    }

    private Reply handle(String target, String type, byte[] body) {
        try {
            // Parsing runs outside the lock; only routing and the state it touches are serialized.
            Req q = parse(target, type, body);
            synchronized (this) {
                return route(q);
            }
        } catch (Exception e) {
            // Any exception from parsing or routing, such as malformed JSON, becomes a 500 with a
            // fixed text, and the stack trace is printed.
            e.printStackTrace();
            return text(500, "DB Exception");
        }
    }

    private Req parse(String target, String type, byte[] body) {
        Req q = new Req();
        int query = target.indexOf('?');
        // Repeated slashes count as one, as web servers take them (the base URL ends with "/", "//terms" follows).
        String path = (query < 0 ? target : target.substring(0, query)).replaceAll("/+", "/");
        // The search for "/" starts before the last character, so a trailing slash is ignored:
        // "/api/Login_coin/" gives "Login_coin/" and then "Login_coin".
        q.path = path.substring(path.lastIndexOf('/', path.length() - 2) + 1).replaceAll("/$", "");
        // For a download the whole path minus its leading slash is kept, so "/photo/U1" becomes
        // "photo/U1", and route sends it to download because of the "/".
        if (path.matches("/(file|photo|banner|logo|img)/.*")) q.path = path.substring(1);
        // Query fields are read first. A form or multipart body then adds to them, and a later
        // equal key overwrites an earlier one.
        form(query < 0 ? null : target.substring(query + 1), q.f);
        if (type.startsWith("multipart/")) {
            // The boundary is everything after "boundary=", with quotes removed.
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), q);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), q.f);
        } else if (body.length > 0) {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            // Only a JSON object replaces the fields; an array or a bare value is ignored and the
            // query fields stay.
            if (e.isJsonObject()) q.f = e.getAsJsonObject();
        }
        return q;
    }

    private static void form(String s, JsonObject f) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            // Pairs without "=" or with an empty name are skipped. URLDecoder turns "+" into a
            // space, and a repeated key keeps its last value.
            if (i > 0) f.addProperty(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /**
     * The name must open the header or follow a space or semicolon, so filename="..." never
     * matches as the field name.
     */
    private static final Pattern NAME = Pattern.compile("(?:^|[ ;])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private static void multipart(byte[] body, String boundary, Req q) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            // A part's headers start after the delimiter and its CRLF, end at the first blank
            // line, and its data stops two bytes before the next delimiter, before that
            // delimiter's leading CRLF.
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            // The closing "--boundary--" has no delimiter after it, so next is -1 there and the
            // loop ends.
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher m = NAME.matcher(head);
            if (m.find()) {
                // Parts that carry a filename keep their raw bytes as uploads; other parts become
                // text fields, and a part without a name is dropped.
                if (head.toLowerCase().contains("filename=")) q.uploads.add(data);
                else q.f.addProperty(m.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    /**
     * A plain search that gives -1 when b is not found or is longer than a; a negative start
     * counts as 0.
     */
    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(int code, JsonElement e) {
        return new Reply(code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(JsonElement e) {
        return json(200, e);
    }

    /**
     * Routing has two stages. The first switch serves endpoints that check their own signature or
     * need none. Everything else falls through and must be signed by a registered user over
     * signedBody, unless signedBody gives null.
     */
    private Reply route(Req q) throws Exception {
        JsonObject f = q.f;
        switch (q.path) {
            case "get_app_url":
                // The config service answers with this server's own URL, so the app's API base is
                // this server too.
                return text(200, baseUrl);
            case "request_lang":
                return json(lang(f));
            case "SecretKeyRequest":
                return text(200, sms(s(f, "USER_ID")));
            case "UserRegistration":
                return json(register(f));
            case "Login_coin":
                return json(login(f));
            case "reg_profile":
                return profileEdit(f, q.uploads);
            case "messenger_reg":
            case "messenger_status":
            case "messenger":
            case "messenger_image":
                return messenger(q);
            case "task_messenger_inst":
            case "task_messenger_img_inst":
                return json(answer(f, q.uploads));
            case "terms":
            case "privacy_policy":
                // The HTML is the entry in backend.json "pages" named by the path.
                return new Reply(200, "text/html; charset=utf-8", s(backend.getAsJsonObject("pages"), q.path).getBytes(StandardCharsets.UTF_8));
            default:
                // Only the download paths kept by parse contain "/". Any other unknown path goes
                // on to the signature check, so it gets 401 unless a registered user signed it,
                // and only then 404.
                if (q.path.contains("/")) return download(q.path);
        }
        User u = users.get(s(f, "USER_ID"));
        String body = signedBody(q.path, f);
        if (body != null && !verify(u, body, s(f, "SIGNATURE"))) {
            // close_cert's verification failure is plain text; every other path gets a JSON object
            // whose USER_ID says ERROR VERIFICATION.
            if (q.path.equals("close_cert")) return text(401, "ERROR VERIFICATION");
            JsonObject o = new JsonObject();
            o.addProperty("USER_ID", "ERROR VERIFICATION");
            return json(401, o);
        }
        switch (q.path) {
            case "view_profile":
                return json(profile(u));
            case "request_partners":
                return json(partnerList(u));
            case "request_map":
                return json(map(u));
            case "request_adv":
                return advert(u, f);
            case "request_payment":
            case "request_payment_inst":
                return payment(u, f);
            case "payments_coin":
                return json(transactions(u, f));
            case "messenger_coin_main":
                return json(history(u, f));
            case "messenger_history_detail":
                return json(details(u, f));
            case "check_in_secure":
                return json(checkIn(u, f));
            case "check_task_pricelist":
                return json(checkTask(u, f));
            case "request_task_orders":
                return json(orders(f));
            case "set_card":
                return json(setCard(u, f));
            case "close_cert":
                return text(200, closeCert(u, f));
            default:
                return text(404, "Not found: " + q.path);
        }
    }

    /** The text a request's SIGNATURE signs (the pojo's getBody()); null where nothing is signed. */
    private String signedBody(String path, JsonObject f) {
        // A missing field joins as the text "null". With TYPE "T", USER_ID "U1" and DB_VERSION
        // "5", request_map signs "TU15".
        String base = s(f, "TYPE") + s(f, "USER_ID");
        switch (path) {
            case "request_map":
                return base + s(f, "DB_VERSION");
            case "request_adv":
                return base + s(f, K_ADVERT_ID);
            case "request_payment":
            case "request_payment_inst":
                return base + s(f, "PARTNER_ID") + s(f, "AMOUNT") + s(f, "PHONE_TOPUP");
            case "payments_coin":
                // Both dates are signed as dd/MM/yyyy whichever accepted form was sent, and an
                // absent or unreadable date as "null".
                return base + ddMMyyyy(s(f, "dateFrom")) + ddMMyyyy(s(f, "dateTill"));
            case "messenger_coin_main":
                return base + ddMMyyyy(s(f, "START")) + ddMMyyyy(s(f, "FINISH")) + s(f, "LIMIT");
            case "messenger_history_detail":
                return base + s(f, K_TASK_ID) + s(f, K_TP);
            case "check_in_secure":
                return base + s(f, "TP_ID");
            case "check_task_pricelist":
                return base + s(f, K_CODE);
            case "request_task_orders":
                // RequestTaskOrdersItems carries no user: nothing to verify it with.
                return f.has("USER_ID") ? base + s(f, K_TASK_ID) : null;
            case "set_card":
                return base + s(f, "fishkaCard");
            case "close_cert":
                return null;
            default:
                return base;
        }
    }

    // ---- crypto ----

    /** SHA1withRSA over the body with the key sent at registration; the signature is Base64 with line breaks. */
    static boolean verify(User u, String body, String signature) {
        // A missing user, key or signature fails, and so does any exception, such as bad Base64;
        // none of these becomes an error reply.
        if (u == null || u.key == null || signature == null) return false;
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(u.key);
            s.update(body.getBytes(StandardCharsets.UTF_8));
            // Whitespace is stripped first because the Base64 arrives broken into lines.
            return s.verify(Base64.getDecoder().decode(signature.replaceAll("\\s", "")));
        } catch (Exception e) {
            return false;
        }
    }

    /** The server's own SHA1withRSA signature of a reply, with a key pair made at start (the app does not verify it). */
    private String sign(String body) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(serverKey.getPrivate());
            s.update(body.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static PublicKey publicKey(String base64) throws Exception {
        // The text is Base64 of an X.509 DER public key, whitespace allowed. A bad key throws, and
        // register reports it as ERROR.
        byte[] der = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /**
     * The registration check value: AES/CBC over the upper-hex MD5 of the body, keyed by the MD5 of
     * the SMS code, IV "softlinemo"+code (16 bytes only for a 6-character code), Base64 on one line.
     */
    static String checkValue(String body, String code) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02X", b));
            // A 16-byte MD5 key makes this AES-128.
            byte[] key = MessageDigest.getInstance("MD5").digest(code.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(("softlinemo" + code).getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(c.doFinal(hex.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // With a code that is not six characters the IV is the wrong size and the cipher
            // throws. The null returned then never equals the sent value, so registration fails.
            return null;
        }
    }

    // ---- start, registration, login, profile ----

    private JsonObject lang(JsonObject f) {
        String version = dict.get("VERSION").getAsString();
        String lang = f.has(K_LANG) ? s(f, K_LANG) : setting("defaultLanguage");
        JsonObject d = new JsonObject();
        // A client whose VERSION matches gets an empty DICTIONARY.
        if (!version.equals(s(f, K_LANG_VERSION))) {
            // An unknown language, or the key "VERSION" itself, falls back to the default
            // language's words, which are still sent under the requested name: LANG "xx" gets the
            // default words as "xx".
            JsonObject words = dict.has(lang) && !"VERSION".equals(lang) ? dict.getAsJsonObject(lang)
                    : dict.getAsJsonObject(setting("defaultLanguage"));
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> w : words.entrySet())
                out.addProperty(w.getKey(), withBase(w.getValue().getAsString()));
            d.add(lang, out);
        }
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "res_lang");
        o.addProperty("USER_ID", s(f, "USER_ID"));
        o.addProperty("VERSION", version);
        o.add("DICTIONARY", d);
        return o;
    }

    private String sms(String phone) {
        // The whole phone must match smsPhoneRegex, since String.matches needs a full match.
        if (phone == null || !phone.matches(setting("smsPhoneRegex"))) return "Cant send SMS";
        // Six digits padded with zeros: a draw of 4271 gives "004271".
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return "OK";
    }

    private JsonElement register(JsonObject f) {
        String phone = s(f, "USER_ID"), key = s(f, K_PUBLIC_KEY), code = smsCodes.get(phone);
        // The check is the value of checkValue over TYPE, phone and key, encrypted under the last
        // code sent to that phone. Any mismatch answers the bare JSON string "Authentification".
        if (code == null || key == null || s(f, K_CHECK) == null
                || !s(f, K_CHECK).equals(checkValue(s(f, "TYPE") + phone + key, code)))
            return new JsonPrimitive("Authentification");
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "res_req_2");
        try {
            // The key is parsed before the user is created, so a bad key leaves no new user.
            PublicKey pk = publicKey(key);
            // Registering again keeps the user's balance, cards and history, and replaces only the
            // key, name and email.
            User u = users.computeIfAbsent(phone, p -> newUser(p));
            u.key = pk;
            u.name = s(f, K_NAME);
            u.email = s(f, K_EMAIL);
            // "Ann Lee" gives "Ann", "Lee", "" and words beyond the third are dropped. A missing
            // name becomes the text "null".
            String[] parts = String.valueOf(u.name).trim().split("\\s+");
            for (int i = 0; i < 3; i++) u.names[i] = i < parts.length ? parts[i] : "";
            o.addProperty(K_STATUS, "OK");
        } catch (Exception e) {
            o.addProperty(K_STATUS, "ERROR");
            o.addProperty(K_ERROR, "Bad public key");
        }
        // The reply is signed even when the key was rejected.
        o.addProperty(K_CHECK, sign("res_req_2" + phone));
        return o;
    }

    private User newUser(String phone) {
        User u = new User();
        u.phone = phone;
        // startBalance is in hundredths, like the balance itself.
        u.balance = backend.getAsJsonObject("settings").get("startBalance").getAsInt();
        return u;
    }

    private JsonObject login(JsonObject f) {
        User u = users.get(s(f, "USER_ID"));
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "res_balance");
        // A failed check still answers 200, with USER_ID set to ERROR VERIFICATION.
        if (!verify(u, s(f, "TYPE") + s(f, "USER_ID"), s(f, "SIGNATURE"))) {
            o.addProperty("USER_ID", "ERROR VERIFICATION");
            return o;
        }
        // Each login issues a new token: 24 random bytes as 32 characters of unpadded URL-safe
        // Base64.
        byte[] t = new byte[24];
        random.nextBytes(t);
        u.bcrypt = Base64.getUrlEncoder().withoutPadding().encodeToString(t);
        JsonArray adverts = partners.getAsJsonArray("adverts");
        o.addProperty("USER_ID", u.phone);
        o.addProperty("BALANCE", u.balance);
        // The last advert in partners.json, or 0 when there are none.
        o.addProperty("ADVERT_ID", adverts.size() == 0 ? 0
                : adverts.get(adverts.size() - 1).getAsJsonObject().get("ADVERT_ID").getAsInt());
        o.addProperty("BCRYPT", u.bcrypt);
        o.addProperty("SIGNATURE", sign("res_balance" + u.phone));
        return o;
    }

    private Reply profileEdit(JsonObject f, List<byte[]> uploads) {
        // This endpoint has no signature check. Only the fields sent change, and the first
        // uploaded file becomes the photo.
        User u = users.get(s(f, "USER_ID"));
        if (u == null) return text(404, "No such user");
        if (f.has(K_NAME)) u.name = s(f, K_NAME);
        if (f.has(K_EMAIL)) u.email = s(f, K_EMAIL);
        if (!uploads.isEmpty()) u.photo = uploads.get(0);
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "res_profile");
        o.addProperty("USER_ID", u.phone);
        o.addProperty(K_STATUS, "OK");
        return json(o);
    }

    private JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "res_user_profile");
        o.addProperty("USER_ID", u.phone);
        o.addProperty(K_USERNAME, u.name);
        o.addProperty(K_EMAIL, u.email);
        // PHOTO appears only after a photo has been uploaded, and its URL leads back to download.
        if (u.photo != null) o.addProperty(K_PHOTO, baseUrl + "photo/" + u.phone);
        return o;
    }

    /** An upload (file/), a user's photo (photo/), or an image the data names: its kind's (banner, logo, img) placeholder PNG. */
    private Reply download(String path) throws IOException {
        String kind = path.substring(0, path.indexOf('/'));
        // Kinds other than file and photo serve the same placeholder whatever follows: "banner/7"
        // gives banner.png. A missing placeholder throws, which handle turns into 500.
        if (!kind.equals("file") && !kind.equals("photo")) return new Reply(200, "image/png", Files.readAllBytes(data.resolve(kind + ".png")));
        // "photo/" is six characters, so the rest is the phone; for "file/" the rest is the upload
        // name.
        byte[] b = path.startsWith("photo/") ? (users.containsKey(path.substring(6)) ? users.get(path.substring(6)).photo : null)
                : files.get(path.substring(5));
        return b == null ? text(404, "Not found") : new Reply(200, "image/jpeg", b);
    }

    // ---- partners, map, adverts, payments, cards ----

    private JsonObject partnerList(User u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : partners.getAsJsonArray("partners")) {
            JsonObject p = e.getAsJsonObject().deepCopy(), out = new JsonObject();
            for (Map.Entry<String, JsonElement> kv : p.entrySet()) {
                // These keys stay on the server: points go out through request_map, and pools and
                // certificate rules are used by set_card and payment.
                if (kv.getKey().equals("POINTS") || kv.getKey().equals("CARDS") || kv.getKey().equals("CERTIFICATE")) continue;
                JsonElement v = kv.getValue();
                // Only string values get {BASE_URL} replaced; numbers and nested values pass
                // through as they are.
                out.add(kv.getKey(), v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? new JsonPrimitive(withBase(v.getAsString())) : v);
            }
            String id = s(p, "PARTNER_ID");
            JsonArray codes = new JsonArray();
            // The default list is not stored, so asking does not create a card entry.
            List<JsonObject> own = u.cards.getOrDefault(id, new ArrayList<>());
            for (JsonObject b : own) codes.add(b);
            if (p.has("CARDS") && own.isEmpty()) {
                // No loyalty card yet: ACTIVE 2 shows the register form over the user's virtual card.
                out.addProperty("ACTIVE", 2);
                JsonObject v = new JsonObject();
                v.addProperty(K_BARCODE, u.phone);
                v.addProperty("barcodeType", "Code128");
                v.addProperty("balance", String.valueOf(u.partnerBalance.getOrDefault(id, 0)));
                codes.add(v);
            }
            out.add("PARTNER_BAR_CODES", codes);
            out.addProperty("BALANCE", String.valueOf(u.partnerBalance.getOrDefault(id, 0)));
            list.add(out);
        }
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "res_partner");
        o.addProperty("USER_ID", u.phone);
        o.addProperty("FIRST_NAME", u.names[0]);
        o.addProperty("SECOND_NAME", u.names[1]);
        o.addProperty("THIRD_NAME", u.names[2]);
        o.add("PARTNERS", list);
        return o;
    }

    /**
     * Ids are compared as text, so 12 and "12" in the JSON both match "12".
     */
    private JsonObject partner(String id) {
        for (JsonElement e : partners.getAsJsonArray("partners"))
            if (String.valueOf(id).equals(s(e.getAsJsonObject(), "PARTNER_ID"))) return e.getAsJsonObject();
        return null;
    }

    /** All map points as ADD rows: the app wipes its table before applying them. */
    private JsonObject map(User u) {
        JsonArray maps = new JsonArray();
        for (JsonElement e : partners.getAsJsonArray("partners")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.has("POINTS")) continue;
            for (JsonElement pt : p.getAsJsonArray("POINTS")) {
                JsonObject m = pt.getAsJsonObject().deepCopy();
                m.addProperty("action", "ADD");
                m.addProperty("partnerId", s(p, "PARTNER_ID"));
                maps.add(m);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "res_map");
        o.addProperty("USER_ID", u.phone);
        // The client's DB_VERSION is only part of the signed body; every point is sent on every
        // call.
        o.addProperty("DB_VERSION", partners.get("DB_VERSION").getAsInt());
        o.add("MAPS", maps);
        return o;
    }

    private Reply advert(User u, JsonObject f) {
        for (JsonElement e : partners.getAsJsonArray("adverts")) {
            JsonObject a = e.getAsJsonObject();
            // Advert ids are compared as text. An unknown id answers 404.
            if (s(a, "ADVERT_ID").equals(s(f, K_ADVERT_ID))) {
                JsonObject o = new JsonObject();
                o.addProperty("TYPE", "res_adv");
                o.addProperty("USER_ID", u.phone);
                for (Map.Entry<String, JsonElement> kv : a.entrySet())
                    o.add(kv.getKey(), kv.getValue().getAsJsonPrimitive().isString() ? new JsonPrimitive(withBase(kv.getValue().getAsString())) : kv.getValue());
                return json(o);
            }
        }
        return text(404, "No such advert");
    }

    /**
     * Moves balance (whole units in the request, hundredths on the account) and adds a transaction.
     * The partner's card gets the sum times its exchange rate, or the partner issues a certificate.
     */
    private Reply payment(User u, JsonObject f) {
        JsonObject p = partner(s(f, "PARTNER_ID"));
        // With AMOUNT 50, a balance of 10000 (100.00) and EXCHANGE_RATE "1.5": the partner gets
        // 75, the balance drops to 5000 and the row holds -5000.
        int amount = f.has("AMOUNT") ? f.get("AMOUNT").getAsInt() : 0;
        if (p == null || amount <= 0) return text(400, "Bad payment");
        // A phone top-up (FIRST_NAME sent) must match the partner's PHONE_REGEX when the partner
        // has one.
        if (f.has("FIRST_NAME") && p.has("PHONE_REGEX") && !String.valueOf(s(f, "PHONE_TOPUP")).matches(s(p, "PHONE_REGEX")))
            return text(400, "Not a number of " + s(p, "PARTNER_NAME"));
        if (amount * 100 > u.balance) return text(402, "Not enough money");
        String id = s(p, "PARTNER_ID");
        // A missing or unreadable rate leaves 1, so the partner gets the amount unchanged.
        double rate = 1;
        try {
            rate = Double.parseDouble(s(p, "EXCHANGE_RATE"));
        } catch (Exception ignored) {
        }
        int received = (int) Math.round(amount * rate);
        u.balance -= amount * 100;
        Row r = new Row();
        r.codec = newId();
        r.retail = s(p, "PARTNER_NAME");
        r.amount = -amount * 100;
        r.status = "PAID";
        r.time = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "res_payment");
        o.addProperty("USER_ID", u.phone);
        o.addProperty("PARTNER_ID", Integer.parseInt(id));
        o.addProperty("AMOUNT", received);
        if (f.has("EXTRA_DATA")) {
            String card = s(f.getAsJsonObject("EXTRA_DATA"), "card_number");
            // Only the last four digits are kept, as in "**** 5678"; a shorter number is kept
            // whole.
            r.comment = "**** " + (card == null || card.length() < 4 ? card : card.substring(card.length() - 4));
        } else if (f.has("FIRST_NAME")) {
            r.comment = "+" + s(f, "PHONE_TOPUP");
            u.names = new String[]{s(f, "FIRST_NAME"), s(f, "SECOND_NAME"), s(f, "THIRD_NAME")};
        }
        // A certificate partner issues a barcode of its prefix plus seven random digits and a
        // four-digit pass, worth the converted amount. A card payment (EXTRA_DATA) adds no partner
        // balance, and any other payment adds to it.
        if (p.has("CERTIFICATE") && !f.has("FIRST_NAME")) {
            JsonObject b = new JsonObject();
            b.addProperty(K_BARCODE, p.getAsJsonObject("CERTIFICATE").get("prefix").getAsString() + String.format("%07d", random.nextInt(10000000)));
            b.addProperty("barcodeType", p.getAsJsonObject("CERTIFICATE").get("barcodeType").getAsString());
            b.addProperty("balance", String.valueOf(received));
            b.addProperty("pass", String.format("%04d", random.nextInt(10000)));
            u.cards.computeIfAbsent(id, k -> new ArrayList<>()).add(0, b);
            r.comment = s(b, K_BARCODE);
            o.add(K_BAR_CODE, b);
        } else if (!f.has("EXTRA_DATA")) {
            u.partnerBalance.merge(id, received, Integer::sum);
        }
        u.rows.add(r);
        return json(o);
    }

    /** Adds a card of a partner's pool to the user: 0 added, 1 no such card, 2 taken by another user. */
    private JsonObject setCard(User u, JsonObject f) {
        String number = s(f, "fishkaCard");
        // 1 stays unless some pool holds the number.
        int status = 1;
        for (JsonElement e : partners.getAsJsonArray("partners")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.has("CARDS")) continue;
            for (JsonElement c : p.getAsJsonArray("CARDS")) {
                if (!s(c.getAsJsonObject(), K_BARCODE).equals(number)) continue;
                String owner = cardOwners.get(number);
                if (owner != null && !owner.equals(u.phone)) {
                    status = 2;
                } else {
                    status = 0;
                    // Claiming one's own card again gives 0 without adding a second copy.
                    if (owner == null) {
                        cardOwners.put(number, u.phone);
                        u.cards.computeIfAbsent(s(p, "PARTNER_ID"), k -> new ArrayList<>()).add(c.getAsJsonObject().deepCopy());
                    }
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "res_card");
        o.addProperty("USER_ID", u == null ? null : u.phone);
        o.addProperty(K_STATUS, status);
        return o;
    }

    /** Closes (removes) one of the user's certificates or cards. */
    private String closeCert(User u, JsonObject f) {
        String barcode = s(f, K_BAR_CODE);
        // There is no signature here, so USER_ID alone picks the user.
        if (u != null)
            for (List<JsonObject> list : u.cards.values())
                for (JsonObject b : list)
                    if (s(b, K_BARCODE).equals(barcode)) {
                        // Returning right after the removal keeps the loop from going on over the
                        // list it just changed. Freeing the owner lets another user claim a pool
                        // card.
                        list.remove(b);
                        cardOwners.remove(barcode);
                        return "OK";
                    }
        return "No such certificate";
    }

    private JsonObject transactions(User u, JsonObject f) {
        Date from = parseDate(s(f, "dateFrom")), till = parseDate(s(f, "dateTill"));
        JsonArray list = new JsonArray();
        // Going backwards lists the newest rows first.
        for (int i = u.rows.size() - 1; i >= 0; i--) {
            Row r = u.rows.get(i);
            // dateFrom counts from midnight, and dateTill takes in its whole day through the
            // 86400000 ms added; a missing date sets no bound.
            if (from != null && r.time < from.getTime() || till != null && r.time >= till.getTime() + 86400000L) continue;
            JsonObject h = new JsonObject();
            h.addProperty("codecID", r.codec);
            h.addProperty("retailName", r.retail);
            h.addProperty("payDate", format(r.time));
            h.addProperty("amount", r.amount);
            h.addProperty("taskStatus", r.status);
            h.addProperty("comment", r.comment);
            h.addProperty("messageText", r.text);
            h.addProperty("answer1", r.answer1);
            h.addProperty("answer2", r.answer2);
            list.add(h);
        }
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "res_payments");
        o.addProperty("USER_ID", u.phone);
        o.add("userPayments", list);
        return o;
    }

    // ---- messenger and tasks ----

    private Reply messenger(Req q) {
        JsonObject f = q.f;
        User u = users.get(s(f, "USER_ID"));
        boolean own = q.path.equals("messenger_reg");
        // messenger_reg signs TYPE, USER_ID and REGISTRATION_ID. The other three sign the fixed
        // text "reg_balance" plus USER_ID, whatever TYPE says: USER_ID "U1" signs "reg_balanceU1".
        if (!verify(u, own ? s(f, "TYPE") + s(f, "USER_ID") + s(f, "REGISTRATION_ID") : "reg_balance" + s(f, "USER_ID"), s(f, "SIGNATURE"))) {
            JsonObject o = new JsonObject();
            o.addProperty("USER_ID", "ERROR VERIFICATION");
            return json(401, o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("USER_ID", u.phone);
        if (own) {
            u.token = s(f, "REGISTRATION_ID");
            o.addProperty(K_STATUS, "OK");
        } else if (q.path.equals("messenger_status")) {
            u.delivered.add(s(f, K_MSG_ID) + (f.has(K_ERROR) ? " " + s(f, K_ERROR) : ""));
            o.addProperty(K_STATUS, "OK");
        } else {
            // The seeded history is made before the user's own message is appended, so it keeps
            // its place ahead of it.
            entries(u);
            Entry e = new Entry();
            e.user = u;
            e.time = System.currentTimeMillis();
            e.msg = new JsonObject();
            e.rules = new JsonObject();
            e.msg.addProperty("ID", newId());
            e.msg.addProperty("TEXT", s(f, "TEXT"));
            e.msg.addProperty("DATE_TIME", format(e.time));
            e.msg.addProperty("TO_USER_ID", SERVER_USER);
            e.msg.addProperty("FROM_USER_ID", u.phone);
            if (!q.uploads.isEmpty()) e.msg.addProperty("IMAGE", upload(q.uploads.get(0)));
            u.entries.add(e);
            // The reply echoes the client's own message ID; the stored message gets a new server
            // id.
            o.addProperty(K_MESSAGE_ID, s(f, K_MSG_ID));
        }
        return json(o);
    }

    private String upload(byte[] b) {
        // Names come from the shared counter, so an upload becomes, say, baseUrl +
        // "file/1004.jpg". download serves it as JPEG whatever the bytes are.
        String name = newId() + ".jpg";
        files.put(name, b);
        return baseUrl + "file/" + name;
    }

    /** The user's history: the seeded messages and tasks for everyone or for this phone, made once. */
    private List<Entry> entries(User u) {
        if (u.entries != null) return u.entries;
        u.entries = new ArrayList<>();
        for (JsonElement e : messages.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            String to = s(m, "to");
            // Messages for everyone ("*") or for this phone are seeded, and pushOnly ones are left
            // to pushTask. minutesAgo 90 dates a message 5,400,000 ms before start.
            if (!m.has("pushOnly") && ("*".equals(to) || u.phone.equals(to)))
                instantiate(u, m, started - m.get("minutesAgo").getAsLong() * 60000L);
        }
        return u.entries;
    }

    private Entry instantiate(User u, JsonObject m, long time) {
        Entry en = new Entry();
        en.user = u;
        en.time = time;
        // The rules object is the seed's own, since they are only read; the message is a deep
        // copy.
        en.rules = m.has("rules") ? m.getAsJsonObject("rules") : new JsonObject();
        en.msg = m.getAsJsonObject("message").deepCopy();
        en.msg.addProperty("ID", newId());
        en.msg.addProperty("DATE_TIME", format(time));
        en.msg.addProperty("TO_USER_ID", u.phone);
        en.msg.addProperty("FROM_USER_ID", SERVER_USER);
        if (en.msg.has(K_TASK)) {
            en.codec = newId();
            // The codec is registered so that answer can find this entry from the id in
            // BUTTON_URL.
            codecs.put(en.codec, en);
            en.msg.addProperty("BUTTON_URL", baseUrl + "task?id=" + en.codec);
        }
        u.entries.add(en);
        return en;
    }

    private JsonObject history(User u, JsonObject f) {
        Date start = parseDate(s(f, "START")), finish = parseDate(s(f, "FINISH"));
        int limit = f.has("LIMIT") ? f.get("LIMIT").getAsInt() : 1000;
        List<JsonObject> list = new ArrayList<>();
        for (Entry e : entries(u)) {
            // Entries up to one minute after FINISH still pass.
            if (start != null && e.time < start.getTime() || finish != null && e.time > finish.getTime() + 60000L) continue;
            // An entry with a "tp" rule shows only once the user has checked in at that trade
            // point.
            if (e.rules.has("tp") && !s(e.rules, "tp").equals(u.tp)) continue;
            // The live message objects are sent, so changes made by answer (ANSWER, IS_DONE,
            // BUTTON_URL, TEXT) show up in later history.
            list.add(e.msg);
        }
        JsonArray out = new JsonArray();
        // The last LIMIT entries in list order are kept: 10 matches with LIMIT 3 give the last
        // three. With no LIMIT up to 1000 are kept.
        for (JsonObject m : list.subList(Math.max(0, list.size() - limit), list.size())) out.add(m);
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "res_message_history");
        o.addProperty("USER_ID", u.phone);
        o.add(K_MESSAGES, out);
        return o;
    }

    private JsonObject details(User u, JsonObject f) {
        String task = s(f, K_TASK_ID), tp = s(f, K_TP);
        JsonArray out = new JsonArray();
        for (Row r : u.rows) {
            // An absent TP, or the text "null", returns the task's rows for every trade point.
            if (r.taskId == null || !r.taskId.equals(task) || tp != null && !tp.equals(r.tp) && !"null".equals(tp)) continue;
            JsonObject d = new JsonObject();
            d.addProperty("CODEC_ID", r.codec);
            d.addProperty("STATUS_DATE", format(r.time));
            d.addProperty("TO_USER_ID", u.phone);
            d.addProperty("ANSWER", r.answer1);
            d.addProperty("ANSWER2", r.answer2);
            d.addProperty("STATUS", r.status);
            d.addProperty("PAID", r.amount);
            d.addProperty(K_COMMENT, r.comment);
            out.add(d);
        }
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "res_message_history_detail");
        o.addProperty("USER_ID", u.phone);
        o.add(K_MESSAGES, out);
        return o;
    }

    /**
     * Records a task answer (the form of sendTaskRequest / sendPhotoTask) as its task's rules in
     * messages.json decide; action EDIT adds photos to an answer already given.
     */
    private JsonObject answer(JsonObject f, List<byte[]> uploads) {
        JsonObject o = new JsonObject();
        // Task answers use lowercase fields (id, user_id, value, tp_id, txt, action), unlike the
        // other endpoints. There is no signature; only the entry's owner may answer.
        String codec = s(f, "id");
        List<String> urls = new ArrayList<>();
        for (byte[] b : uploads) urls.add(upload(b));
        User u = users.get(s(f, "user_id"));
        if ("EDIT".equals(s(f, "action")) && u != null) {
            for (Row r : u.rows)
                if (r.entry != null && r.codec.equals(codec)) {
                    if (r.answer2 != null) urls.add(0, r.answer2);
                    // New photo URLs follow the ones already given: "A" plus B and C gives
                    // "A###B###C".
                    r.answer2 = String.join("###", urls);
                    o.addProperty(K_SUCCESS, true);
                    return o;
                }
            return fail(o, setting("noTask"));
        }
        Entry e = codecs.get(codec);
        if (e == null || u == null || e.user != u) return fail(o, setting("noTask"));
        JsonObject r = e.rules;
        JsonObject task = e.msg.getAsJsonObject(K_TASK);
        int repeat = r.has("repeat") ? r.get("repeat").getAsInt() : 1;
        // A codec from an earlier round still maps to the entry but no longer equals its current
        // codec, so it fails as already done.
        if (e.answers >= repeat || !codec.equals(e.codec)) return fail(o, setting("alreadyDone"));
        String value = s(f, "value"), tpId = s(f, "tp_id");
        // Each rule that is present must hold: location fields sent, value fully matching
        // answerRegex, value or tp_id listed in codes (as strings), and at least "photos" files. A
        // failure sends the rule's failComment.
        if (r.has("requireLocation") && (!f.has("tp_x") || !f.has("tp_y"))) return fail(o, s(r, "failComment"));
        if (r.has("answerRegex") && (value == null || !value.matches(s(r, "answerRegex")))) return fail(o, s(r, "failComment"));
        if (r.has("codes") && !r.getAsJsonArray("codes").contains(new JsonPrimitive(String.valueOf(value)))
                && !r.getAsJsonArray("codes").contains(new JsonPrimitive(String.valueOf(tpId))))
            return fail(o, s(r, "failComment"));
        if (r.has("photos") && urls.size() < r.get("photos").getAsInt()) return fail(o, s(r, "failComment"));
        Row row = new Row();
        row.codec = codec;
        row.entry = e;
        row.taskId = s(task, K_TASK_ID);
        row.tp = s(task, K_TP);
        row.retail = s(r, "retail");
        row.text = s(e.msg, "TEXT");
        // A photo answer keeps its text (a receipt's) with the value; without a file the text is answer2.
        String txt = urls.isEmpty() ? null : s(f, "txt");
        // With a file, value "12" and txt "abc" give "12###abc", and an empty value gives "abc".
        // Without a file txt is not used here and answer1 is the value.
        row.answer1 = txt == null || txt.isEmpty() ? value : value == null || value.isEmpty() ? txt : value + "###" + txt;
        // Without files this is txt when one was sent, otherwise tp_id; with files it is their
        // URLs joined by "###".
        row.answer2 = urls.isEmpty() ? (f.has("txt") ? s(f, "txt") : tpId) : String.join("###", urls);
        row.status = "SUBMITTED";
        row.time = System.currentTimeMillis();
        u.rows.add(row);
        e.answers++;
        task.addProperty(K_ANSWER, row.answer1);
        task.addProperty(K_ANSWER2, row.answer2);
        task.addProperty(K_IS_DONE, e.answers >= repeat ? 1 : 0);
        o.addProperty(K_SUCCESS, true);
        // With repeat 2, the first answer leaves answers at 1, issues a new codec and returns it
        // numerically for the app. The second answer, sent with the new codec, reaches 2, sets
        // IS_DONE to 1 and issues no codec.
        if (e.answers < repeat) {
            e.codec = newId();
            codecs.put(e.codec, e);
            e.msg.addProperty("BUTTON_URL", baseUrl + "task?id=" + e.codec);
            o.addProperty("REFRESH_CODEC_ID", Integer.parseInt(e.codec));
        }
        if (r.has("newMessageText")) {
            // The stored message text is replaced, so later history shows the new text.
            e.msg.addProperty("TEXT", s(r, "newMessageText"));
            o.addProperty("NEW_MESSAGE_TEXT", s(r, "newMessageText"));
        }
        if (r.has("forceRefresh")) o.addProperty("forceRefresh", r.get("forceRefresh").getAsBoolean());
        return o;
    }

    private static JsonObject fail(JsonObject o, String comment) {
        o.addProperty(K_SUCCESS, false);
        // A null comment, as from a rule without failComment, goes into the JSON as null.
        o.addProperty(K_COMMENT, comment);
        return o;
    }

    private JsonObject checkIn(User u, JsonObject f) {
        String tp = s(f, "TP_ID");
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "res_checkin");
        o.addProperty("USER_ID", u.phone);
        // TP_ID is compared as a JSON string, so tradePoints in backend.json must list strings; a
        // number there would not match. Check-in sets u.tp, which history uses for "tp" rules.
        if (backend.getAsJsonArray("tradePoints").contains(new JsonPrimitive(String.valueOf(tp)))) {
            u.tp = tp;
            o.addProperty(K_STATUS, "OK");
        } else {
            o.addProperty(K_STATUS, setting("noTradePoint"));
        }
        return o;
    }

    private JsonObject checkTask(User u, JsonObject f) {
        JsonObject o = new JsonObject();
        o.addProperty("TYPE", "check_task_pricelist");
        o.addProperty("USER_ID", u.phone);
        for (JsonElement e : backend.getAsJsonArray("priceList"))
            if (s(e.getAsJsonObject(), "CODE").equals(s(f, K_CODE))) o.add("TASK_PRICE", e);
        return o;
    }

    private JsonObject orders(JsonObject f) {
        JsonObject o = new JsonObject();
        JsonObject items = backend.getAsJsonObject("orderItems");
        // The items are turned back into text so {BASE_URL} can be replaced, then parsed again. An
        // unknown TASK_ID gives an empty array.
        o.add("TASK_ORDERS_ITEMS", items.has(s(f, K_TASK_ID)) ? JsonParser.parseString(withBase(items.get(s(f, K_TASK_ID)).toString())) : new JsonArray());
        return o;
    }

    // ---- pushes ----

    /** Gives the user the seeded task with this TASK_ID as a new message and returns its task push. */
    public synchronized Push pushTask(String phone, String taskId) {
        User u = users.get(phone);
        for (JsonElement el : messages.getAsJsonArray("messages")) {
            JsonObject m = el.getAsJsonObject();
            // pushOnly messages are searched too, since they are given only through here.
            if (!m.getAsJsonObject("message").has(K_TASK) || !taskId.equals(s(m.getAsJsonObject("message").getAsJsonObject(K_TASK), K_TASK_ID)))
                continue;
            entries(u);
            // Each push makes a fresh entry timed now, with its own ID and codec, placed after the
            // seeded history.
            Entry e = instantiate(u, m, System.currentTimeMillis());
            Map<String, String> data = new LinkedHashMap<>();
            data.put("PUSH_TYPE", "PUSH_TYPE_TASK");
            data.put("SHOW_TASK", "true");
            for (Map.Entry<String, JsonElement> kv : e.msg.entrySet())
                data.put(kv.getKey(), kv.getValue().isJsonPrimitive() ? kv.getValue().getAsString() : kv.getValue().toString());
            return push(u, s(m, "title"), data);
        }
        throw new IllegalArgumentException("No task " + taskId);
    }

    /** Pays the user's last answer under review to the task (its "reward" rule) and returns the pay push. */
    public synchronized Push payTask(String phone, String taskId) {
        User u = users.get(phone);
        for (int i = u.rows.size() - 1; i >= 0; i--) {
            Row r = u.rows.get(i);
            // Picks the newest answer of the task that is still SUBMITTED. Marking it PAID means
            // the next call finds an older one or throws.
            if (!taskId.equals(r.taskId) || !"SUBMITTED".equals(r.status)) continue;
            Entry e = r.entry;
            r.amount = e.rules.has("reward") ? e.rules.get("reward").getAsInt() : 0;
            r.status = "PAID";
            u.balance += r.amount;
            Map<String, String> data = new LinkedHashMap<>();
            data.put("PUSH_TYPE", "PUSH_TYPE_PAY");
            data.put("amount", String.valueOf(r.amount));
            data.put("balance", String.valueOf(u.balance));
            data.put("ID", newId());
            // The reward is in hundredths: 250 shows as "2.50" in place of {AMOUNT}.
            data.put("TEXT", setting("paidText").replace("{AMOUNT}", String.format("%d.%02d", r.amount / 100, r.amount % 100)));
            data.put("DATE_TIME", format(System.currentTimeMillis()));
            data.put("TO_USER_ID", u.phone);
            data.put("FROM_USER_ID", SERVER_USER);
            return push(u, setting("paidTitle"), data);
        }
        throw new IllegalArgumentException("No answer to pay for task " + taskId);
    }

    private Push push(User u, String title, Map<String, String> data) {
        Push p = new Push(title, data);
        // The push is queued for takePushes as well as returned to the caller.
        u.pushes.add(p);
        return p;
    }

    // ---- helpers ----

    private static String s(JsonObject f, String k) {
        JsonElement e = f.get(k);
        // A missing key or JSON null gives null; a number 5 gives "5", true gives "true", and
        // objects and arrays give their JSON text.
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private String setting(String k) {
        // Settings are read as text from backend.json "settings".
        return backend.getAsJsonObject("settings").get(k).getAsString();
    }

    private String withBase(String s) {
        return s.replace("{BASE_URL}", baseUrl);
    }

    private String newId() {
        // Every caller runs under the instance lock, so ids never repeat.
        return String.valueOf(nextId++);
    }

    /** Re-renders a date the way the pojos put it into the signed body (dd/MM/yyyy). */
    private static String ddMMyyyy(String date) {
        Date d = parseDate(date);
        // An absent or unreadable date gives the text "null".
        return d == null ? "null" : new SimpleDateFormat("dd/MM/yyyy").format(d);
    }

    /** Reads dd/MM/yyyy, dd.MM.yyyy or yyyy-MM-dd, with an optional time of day. */
    static Date parseDate(String s) {
        if (s == null) return null;
        // Only the runs of digits count, so "dd.MM.yyyy HH:mm" gives day, month, year, hour and
        // minute. A first run of four digits marks the year-first form.
        Matcher m = Pattern.compile("\\d+").matcher(s);
        List<Integer> n = new ArrayList<>();
        List<Integer> len = new ArrayList<>();
        while (m.find()) {
            n.add(Integer.parseInt(m.group()));
            len.add(m.group().length());
        }
        // Fewer than three numbers cannot form a date.
        if (n.size() < 3) return null;
        boolean yearFirst = len.get(0) == 4;
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the milliseconds and any unset fields, in the default time zone.
        c.clear();
        c.set(yearFirst ? n.get(0) : n.get(2), n.get(1) - 1, yearFirst ? n.get(2) : n.get(0),
                n.size() > 3 ? n.get(3) : 0, n.size() > 4 ? n.get(4) : 0, n.size() > 5 ? n.get(5) : 0);
        return c.getTime();
    }

    private static String format(long t) {
        // The default time zone, as in parseDate.
        return new SimpleDateFormat(MSG_DATE).format(new Date(t));
    }
}
