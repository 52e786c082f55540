// Stand-in for the service provider's servers (CommPortal, PPS, CDAP, password reset, analytics),
// written for this project's tests and start command. Not the provider's code.
// ProviderServer: one HTTP server on 127.0.0.1 answering what the app's requesters call:
//   CommPortal  POST [/<cust>]/login, POST [/<cust>]/validatePat,
//               [/<cust>]/session<ID>/{token, data.js, data, line/action.js, voicemail.wav,
//               fax.pdf, videomessage.mp4, events.js, line/clientlog.gif, logout,
//               byod-prepare-for-call, uplift-prepare, uplift-execute}
//   PPS         GET /pps             CDAP  GET /cdap/list, GET /cdap/<id>
//   Reset       POST <loginUrl>/passwordreset       Analytics  POST /analytics
//   Web pages   GET /web/<file>
package stubs.provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProviderServer {
    /** CommPortal API version the stand-in reports at login. */
    public static final String SERVER_VERSION = "9.5.20";
    private static final String MARK_READ = "Meta_Subscriber_MetaSphere_AllMessagesToMarkAsRead";
    private static final String MARK_UNREAD = "Meta_Subscriber_MetaSphere_AllMessagesToMarkAsUnread";
    private static final String DELETE = "Meta_Subscriber_MetaSphere_AllMessagesToDelete";
    private static final String UNDELETE = "Meta_Subscriber_MetaSphere_AllMessagesToUndelete";
    private static final String TO_SEND = "Meta_Subscriber_MetaSphere_MessageToSend";
    private static final String SECURITY = "Meta_Subscriber_MetaSphere_MessageSecurity";
    private static final String COLLABORATION_SETTINGS = "Msph_Subscriber_CollaborationSettings";
    private static final String COLLABORATION_SESSION = "Msph_Subscriber_CollaborationSession";
    private static final String COLLABORATION_MEETING = "Msph_Subscriber_CollaborationMeeting";
    private static final String ALL_MESSAGES = "SubscriberAllMessages";
    private static final String VM_MESSAGES = "Meta_Subscriber_MetaSphere_VoicemailMessages";
    private static final Pattern LOGIN = Pattern.compile("^(?:/[^/]+)?/(login|validatePat)$");
    private static final Pattern SESSION = Pattern.compile("^(?:/[^/]+)?/session([^/]+)/(.+)$");
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{3,15}$");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private ProviderServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) with the data in dataDir. */
    public static ProviderServer start(int port, Path dataDir) throws IOException {
        Store store = new Store(dataDir);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool();
        ProviderServer server = new ProviderServer(http, pool, store);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/provider/data");
        ProviderServer s = start(port, dir);
        System.out.println("Provider stand-in listening on http://127.0.0.1:" + s.port() + " with data " + dir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Everything the stand-in holds, for tests. */
    public Store store() {
        return store;
    }

    public Map<String, Store.Session> sessions() {
        return store.sessions;
    }

    public List<Map<String, Object>> callActions() {
        return store.callActions;
    }

    public Map<String, Object> serviceData(String number) {
        return store.serviceData.get(number);
    }

    public List<Object> analytics() {
        return store.analyticsBatches;
    }

    // ---------------------------------------------------------------- plumbing

    private static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(int status, Object value) {
            Reply r = new Reply();
            r.status = status;
            r.body = Json.write(value).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply text(int status, String type, String text) {
            Reply r = new Reply();
            r.status = status;
            r.type = type;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (IllegalArgumentException e) {
            r = Reply.json(400, errors("invalidRequest", e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            r = Reply.json(500, errors("internalError", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        // No connection is kept for reuse: the JDK server drops idle ones after 30 s, which a
        // client's pool would then find closed under its next request.
        ex.getResponseHeaders().set("Connection", "close");
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.body);
            }
        }
        ex.close();
    }

    private static Map<String, Object> errors(String type, String detail) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("type", type);
        if (detail != null) {
            e.put("resultDetail", detail);
        }
        return map("errors", new ArrayList<>(List.of(e)));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        if (path.endsWith("/passwordreset") && method.equals("POST")) {
            return passwordReset(parseForm(new String(body(ex), StandardCharsets.UTF_8)));
        }
        if (path.equals("/pps") && method.equals("GET")) {
            return pps(q);
        }
        if (path.equals("/cdap/list") && method.equals("GET")) {
            return cdapList();
        }
        if (path.startsWith("/cdap/") && method.equals("GET")) {
            return cdapBranding(path.substring("/cdap/".length()));
        }
        if (path.equals("/analytics") && method.equals("POST")) {
            return analytics(new String(body(ex), StandardCharsets.UTF_8));
        }
        if (path.startsWith("/web/") && method.equals("GET")) {
            return webPage(path.substring("/web/".length()));
        }
        Matcher m = LOGIN.matcher(path);
        if (m.matches() && method.equals("POST")) {
            Map<String, String> form = parseForm(new String(body(ex), StandardCharsets.UTF_8));
            form.putAll(q);
            return m.group(1).equals("login") ? login(form) : validatePat(form);
        }
        m = SESSION.matcher(path);
        if (m.matches()) {
            return sessionRequest(ex, method, m.group(1), m.group(2), q);
        }
        return Reply.json(404, errors("notFound", path));
    }

    // ---------------------------------------------------------------- CommPortal: login

    /** Form login (DirectoryNumber or e-mail + Password) or token login (Encrypted). */
    private Reply login(Map<String, String> form) {
        Map<String, Object> account;
        if (form.containsKey("Encrypted")) {
            String number = store.tokens.get(form.get("Encrypted"));
            account = number == null ? null : store.accounts.get(number);
        } else {
            account = store.checkPassword(form.get("DirectoryNumber"), form.get("Password"));
        }
        if (account == null) {
            return Reply.json(403, errors("invalidCredentials", "Unknown account or wrong password"));
        }
        String number = (String) account.get("number");
        Store.Session s = store.newSession(number);
        Reply r = Reply.json(200, map("sessionId", s.id, "DirectoryNumber", number, "version", SERVER_VERSION));
        r.headers.put("Set-Cookie", "session=" + s.id + "; Path=/; HttpOnly");
        return r;
    }

    /** Checks that the remember-me token belongs to the directory number. */
    private Reply validatePat(Map<String, String> form) {
        String number = store.tokens.get(form.get("Encrypted"));
        Map<String, Object> account = store.findAccount(form.get("DirectoryNumber"));
        if (number == null || account == null || !number.equals(account.get("number"))) {
            return Reply.json(403, errors("invalidCredentials", "Token not valid for this number"));
        }
        return Reply.json(200, map());
    }

    // ---------------------------------------------------------------- CommPortal: session

    private Reply sessionRequest(HttpExchange ex, String method, String id, String sub, Map<String, String> q)
            throws IOException {
        Store.Session s = store.sessions.get(id);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (s == null || (cookie != null && cookie.contains("session=") && !cookie.contains("session=" + id))) {
            return Reply.json(401, errors("sessionExpired", "No such session"));
        }
        switch (sub) {
            case "token":
                if (!"RememberMe".equals(q.get("AllowCapTokenGeneration"))) {
                    return Reply.json(400, errors("invalidRequest", "AllowCapTokenGeneration=RememberMe needed"));
                }
                return Reply.text(200, "text/plain; charset=utf-8", store.newToken(s.number));
            case "data.js":
            case "data":
                if (method.equals("POST")) {
                    return postData(s, new String(body(ex), StandardCharsets.UTF_8), q);
                }
                return getData(s, q);
            case "line/action.js":
                return lineAction(s, q.get("request"));
            case "byod-prepare-for-call":
                return byodPrepare(s, new String(body(ex), StandardCharsets.UTF_8));
            case "uplift-prepare":
            case "uplift-execute":
                return uplift(s, sub, new String(body(ex), StandardCharsets.UTF_8));
            case "voicemail.wav":
                if (method.equals("POST")) {
                    return upload(ex, s, q);
                }
                return media(s, q, "File", "audio/wav");
            case "fax.pdf":
                return media(s, q, "File", "application/pdf");
            case "videomessage.mp4":
                return media(s, q, "VideoFile", "video/mp4");
            case "events.js":
                return events(s, q);
            case "line/clientlog.gif":
                store.clientLogs.add(s.number + " " + q.getOrDefault("ContextInfo", ""));
                return Reply.text(200, "image/gif", "");
            case "logout":
                store.sessions.remove(id);
                return Reply.json(200, map());
            default:
                return Reply.json(404, errors("notFound", sub));
        }
    }

    // ---------------------------------------------------------------- CommPortal: service data

    private Map<String, Object> identity(String number) {
        return map("line", number);
    }

    private Reply getData(Store.Session s, Map<String, String> q) {
        String names = q.get("data");
        if (names == null || names.isEmpty()) {
            return Reply.json(400, errors("invalidRequest", "No data requested"));
        }
        List<Object> items = new ArrayList<>();
        synchronized (store) {
            Map<String, Object> sd = store.serviceData.get(s.number);
            for (String name : names.split(",")) {
                name = name.trim();
                Map<String, Object> item = map("dataType", name, "objectIdentity", identity(s.number));
                if (name.equals(ALL_MESSAGES)) {
                    item.put("data", messageList(s.number, q.get("folder"), null));
                } else if (name.equals(VM_MESSAGES)) {
                    item.put("data", messageList(s.number, q.get("folder"), "Voicemail"));
                    List<Object> pending = store.pendingForwardErrors.remove(s.number);
                    item.put("updateErrors", pending == null ? new ArrayList<>() : pending);
                } else if (name.equals(SECURITY)) {
                    Map<String, Object> sec = Json.obj(Json.copy(sd.getOrDefault(SECURITY, map())));
                    item.put("data", sec);
                } else if (isAction(name)) {
                    item.put("data", map());
                } else if (name.equals(COLLABORATION_MEETING) && sd.containsKey(COLLABORATION_SETTINGS)) {
                    // Asking for the subscriber's meeting schedules a new one, with a new meeting ID.
                    sd.put(name, map("Id", String.valueOf(1000000000L + (long) (Math.random() * 8999999999L))));
                    item.put("data", Json.copy(sd.get(name)));
                } else if (sd.containsKey(name)) {
                    item.put("data", Json.copy(sd.get(name)));
                } else {
                    item.put("errors", new ArrayList<>(List.of(map("type", "noSuchObject"))));
                }
                items.add(item);
            }
        }
        return Reply.json(200, map("data", items));
    }

    private static boolean isAction(String name) {
        return Arrays.asList(MARK_READ, MARK_UNREAD, DELETE, UNDELETE, TO_SEND).contains(name);
    }

    /** The messages as the app sees them: no server file names, HasVideo from the video file. */
    private List<Object> messageList(String number, String folder, String type) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : store.messages.get(number)) {
            if ((folder == null || folder.equalsIgnoreCase((String) m.get("Folder")))
                    && (type == null || type.equals(m.get("Type")))) {
                Map<String, Object> v = Json.obj(Json.copy(m));
                v.remove("File");
                v.remove("VideoFile");
                v.put("HasVideo", m.containsKey("VideoFile"));
                out.add(v);
            }
        }
        return out;
    }

    private Reply postData(Store.Session s, String text, Map<String, String> q) {
        Map<String, Object> body = Json.obj(Json.parse(text));
        if (body != null && body.get("Contact") instanceof List) {
            synchronized (store) {
                return postContacts(s.number, body);
            }
        }
        List<Object> list = body == null ? null : Json.arr(body.get("data"));
        if (list == null) {
            return Reply.json(400, errors("invalidRequest", "Body must be {\"data\":[...]}"));
        }
        List<Object> items = new ArrayList<>();
        List<Object> failed = new ArrayList<>();
        for (Object o : list) {
            Map<String, Object> in = Json.obj(o);
            String name = in == null ? null : (String) in.get("dataType");
            List<Object> errs = new ArrayList<>();
            if (name == null) {
                errs.add(map("type", "invalidValue", "field", "dataType", "resultDetail", "No dataType"));
            } else {
                synchronized (store) {
                    update(s.number, name, in.get("data"), q, errs);
                }
            }
            items.add(map("dataType", name, "objectIdentity", identity(s.number), "updateErrors", errs));
            failed.addAll(errs);
        }
        // returnerrorsnow: a failed update is answered as an error at once, not only in the items.
        if ("true".equals(q.get("returnerrorsnow")) && !failed.isEmpty()) {
            return Reply.json(400, map("errors", failed));
        }
        return Reply.json(200, map("data", items));
    }

    /**
     * The app's contact upload: {"Contact":[{...}]} adds a contact (a new UID when it has none)
     * or replaces the one with its UID; with "_Action":"delete" the listed UIDs are removed.
     */
    private Reply postContacts(String number, Map<String, Object> body) {
        List<Object> stored = Json.arr(Json.obj(store.serviceData.get(number).get("Contacts")).get("Contact"));
        boolean delete = "delete".equals(body.get("_Action"));
        for (Object o : Json.arr(body.get("Contact"))) {
            Map<String, Object> contact = Json.obj(Json.copy(o));
            String uid = (String) contact.get("UID");
            stored.removeIf(c -> uid != null && uid.equals(Json.obj(c).get("UID")));
            if (!delete) {
                if (uid == null || uid.isEmpty()) {
                    contact.put("UID", "c" + System.nanoTime());
                }
                stored.add(contact);
            }
        }
        store.addEvent(number, map("objectType", "DataChangedEvent", "dataType", "Contacts"));
        return Reply.json(200, map("data", new ArrayList<>()));
    }

    private static Map<String, Object> updateError(String type, String field, String detail) {
        Map<String, Object> e = map("type", type, "field", field, "resultDetail", detail);
        if (field == null) {
            e.remove("field");
        }
        return e;
    }

    private void update(String number, String name, Object value, Map<String, String> q, List<Object> errs) {
        Map<String, Object> sd = store.serviceData.get(number);
        Map<String, Object> data = Json.obj(value);
        switch (name) {
            case MARK_READ:
            case MARK_UNREAD:
            case DELETE:
            case UNDELETE:
                messageAction(number, name, data, q, errs);
                return;
            case TO_SEND:
                forward(number, data, errs);
                return;
            case SECURITY:
                changeSecurity(number, data, errs);
                return;
            default:
        }
        if (!sd.containsKey(name)) {
            errs.add(updateError("noSuchObject", null, "No such object " + name));
            return;
        }
        Object stored = sd.get(name);
        if (stored instanceof List) {
            if (!(value instanceof List)) {
                errs.add(updateError("invalidValue", null, name + " takes a list"));
                return;
            }
            sd.put(name, Json.copy(value));
        } else {
            if (data == null) {
                errs.add(updateError("invalidValue", null, name + " takes an object"));
                return;
            }
            Map<String, Object> current = Json.obj(stored);
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String f = e.getKey();
                Object v = e.getValue();
                if (!current.containsKey(f)) {
                    errs.add(updateError("invalidValue", f, "Unknown field " + f));
                } else if (!sameKind(current.get(f), v)) {
                    errs.add(updateError("invalidValue", f, "Wrong type for " + f));
                } else if (f.endsWith("Number") && v instanceof String && !((String) v).isEmpty()
                        && !PHONE.matcher((String) v).matches()) {
                    errs.add(updateError("invalidValue", f, "Not a valid number: " + v));
                }
            }
            if (!errs.isEmpty()) {
                return;
            }
            for (Map.Entry<String, Object> e : data.entrySet()) {
                current.put(e.getKey(), Json.copy(e.getValue()));
            }
            // Meetings enabled: the subscriber's meeting account is made, with the session token
            // its meeting client logs in with.
            if (COLLABORATION_SETTINGS.equals(name) && Boolean.TRUE.equals(current.get("Enabled"))
                    && !sd.containsKey(COLLABORATION_SESSION)) {
                sd.put(COLLABORATION_SESSION, map("Token", store.randomId(16)));
            }
        }
        store.addEvent(number, map("objectType", "DataChangedEvent", "dataType", name));
    }

    private static boolean sameKind(Object a, Object b) {
        if (a == null || b == null) {
            return true;
        }
        if (a instanceof Number) {
            return b instanceof Number;
        }
        return a.getClass() == b.getClass() || (a instanceof Map && b instanceof Map)
                || (a instanceof List && b instanceof List);
    }

    /** Message ids from Id/Ids/MessageId/MessageIds/Message (a string, or a list of strings or {Id}). */
    private static List<String> messageIds(Map<String, Object> data) {
        List<String> ids = new ArrayList<>();
        if (data == null) {
            return ids;
        }
        for (String key : List.of("Id", "Ids", "MessageId", "MessageIds", "Message")) {
            Object v = data.get(key);
            List<Object> l = v instanceof List ? Json.arr(v) : v == null ? List.of() : List.of(v);
            for (Object o : l) {
                Map<String, Object> obj = Json.obj(o);
                ids.add(String.valueOf(obj != null ? obj.get("Id") : o));
            }
        }
        return ids;
    }

    private void messageAction(String number, String name, Map<String, Object> data,
                               Map<String, String> q, List<Object> errs) {
        String folder = q.get("folder");
        if (folder == null && data != null && data.get("Folder") instanceof String) {
            folder = (String) data.get("Folder");
        }
        if (folder == null) {
            folder = name.equals(UNDELETE) ? "Trash" : "Inbox";
        }
        List<Map<String, Object>> all = store.messages.get(number);
        List<Map<String, Object>> targets = new ArrayList<>();
        List<String> ids = messageIds(data);
        if (ids.isEmpty()) {
            for (Map<String, Object> m : all) {
                if (folder.equalsIgnoreCase((String) m.get("Folder"))) {
                    targets.add(m);
                }
            }
        }
        for (String id : ids) {
            Map<String, Object> m = store.findMessage(number, id);
            if (m == null || !folder.equalsIgnoreCase((String) m.get("Folder"))) {
                errs.add(updateError("noSuchObject", "Id", "No message " + id + " in " + folder));
            } else {
                targets.add(m);
            }
        }
        for (Map<String, Object> m : targets) {
            switch (name) {
                case MARK_READ: m.put("Read", true); break;
                case MARK_UNREAD: m.put("Read", false); break;
                case UNDELETE: m.put("Folder", "Inbox"); break;
                default:
                    if ("Trash".equalsIgnoreCase((String) m.get("Folder"))) {
                        all.remove(m);
                    } else {
                        m.put("Folder", "Trash");
                    }
            }
        }
        if (!targets.isEmpty()) {
            store.addEvent(number, map("objectType", "DataChangedEvent", "dataType", ALL_MESSAGES));
        }
    }

    /** MessageToSend: forwards a voicemail (with an uploaded cover note) to other accounts. */
    private void forward(String number, Map<String, Object> data, List<Object> errs) {
        if (data == null) {
            errs.add(updateError("invalidValue", null, "MessageToSend takes an object"));
            store.pendingForwardErrors.put(number, new ArrayList<>(errs));
            return;
        }
        String msgId = String.valueOf(data.get("MessageId"));
        Map<String, Object> original = store.findMessage(number, msgId);
        String note = (String) data.get("AudioFileName");
        List<Object> dests = Json.arr(data.get("DestinationNumbers"));
        if (original == null || !"Voicemail".equals(original.get("Type"))) {
            errs.add(updateError("invalidValue", "MessageId", "No voicemail " + msgId));
        }
        if (note != null && !store.uploads.get(number).containsKey(note)) {
            errs.add(updateError("invalidValue", "AudioFileName", "No uploaded file " + note));
        }
        if (dests == null || dests.isEmpty()) {
            errs.add(updateError("invalidValue", "DestinationNumbers", "No destination numbers"));
        }
        if (errs.isEmpty()) {
            // The sender gets a delivery report naming each destination and how it went.
            List<Object> report = new ArrayList<>();
            for (Object d : dests) {
                String dest = String.valueOf(d);
                Map<String, Object> to = store.findAccount(dest);
                report.add(map("Number", dest, "Status", to == null ? "Failed" : "Delivered"));
                if (to == null) {
                    errs.add(updateError("invalidValue", "DestinationNumbers", "Unknown destination number " + dest));
                    continue;
                }
                String toNumber = (String) to.get("number");
                Map<String, Object> copy = Json.obj(Json.copy(original));
                copy.put("Id", nextMessageId());
                copy.put("From", number);
                copy.put("CalledNumber", toNumber);
                copy.put("Received", Instant.now().toString());
                copy.put("Read", false);
                copy.put("Folder", "Inbox");
                copy.put("Urgent", Boolean.TRUE.equals(data.get("Urgent")));
                copy.put("Private", Boolean.TRUE.equals(data.get("Private")));
                if (note != null) {
                    copy.put("CoverNote", note);
                    store.uploads.get(toNumber).put(note, store.uploads.get(number).get(note));
                }
                store.messages.get(toNumber).add(copy);
                store.addEvent(toNumber, map("objectType", "DataChangedEvent", "dataType", ALL_MESSAGES));
            }
            store.messages.get(number).add(map("Id", nextMessageId(), "Type", "DeliveryReport", "Folder", "Inbox",
                    "Received", Instant.now().toString(), "Read", false, "Recipients", report));
            store.addEvent(number, map("objectType", "DataChangedEvent", "dataType", ALL_MESSAGES));
        }
        store.pendingForwardErrors.put(number, new ArrayList<>(errs));
    }

    private String nextMessageId() {
        long max = 0;
        for (List<Map<String, Object>> l : store.messages.values()) {
            for (Map<String, Object> m : l) {
                try {
                    max = Math.max(max, Long.parseLong(String.valueOf(m.get("Id"))));
                } catch (NumberFormatException ignored) {
                    // non-numeric ids do not take part
                }
            }
        }
        return String.valueOf(max + 1);
    }

    /**
     * MessageSecurity: change password (OldPassword + Password) or security address. At this
     * server's version (below 9.6.10) an address change comes without the password; one that
     * carries it is checked.
     */
    private void changeSecurity(String number, Map<String, Object> data, List<Object> errs) {
        Map<String, Object> account = store.accounts.get(number);
        if (data == null || ((data.get("Password") != null || data.containsKey("OldPassword"))
                && !account.get("password").equals(data.get("OldPassword")))) {
            errs.add(map("type", "invalidValue", "field", "OldPassword", "resultDetail", "Old password is wrong"));
            return;
        }
        Object pw = data.get("Password");
        if (pw != null) {
            String p = String.valueOf(pw);
            String subtype = p.length() < 6 ? "PasswordTooShort"
                    : !p.matches(".*[0-9].*") ? "PasswordMinDigits"
                    : !p.matches(".*[A-Za-z].*") ? "PasswordMinLetters"
                    : p.contains(number) ? "PasswordContainsTN" : null;
            if (subtype != null) {
                errs.add(map("type", "invalidValue", "subtype", subtype, "field", "Password",
                        "resultDetail", "Password rejected: " + subtype));
                return;
            }
            account.put("password", p);
            // A new password is no longer aged, and its age counts from now.
            Map<String, Object> info = Json.obj(store.serviceData.get(number).get("Msph_Subscriber_BaseInformation"));
            if (info != null) {
                info.put("IsPasswordAged", false);
                info.put("PasswordChangedDate", java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC)
                        .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx")));
            }
        }
        if (data.get("SecurityAddress") instanceof String) {
            store.serviceData.get(number).put(SECURITY, map("SecurityAddress", data.get("SecurityAddress")));
        }
        store.addEvent(number, map("objectType", "DataChangedEvent", "dataType", SECURITY));
    }

    // ---------------------------------------------------------------- CommPortal: calls

    private Reply lineAction(Store.Session s, String requestText) {
        Map<String, Object> req = requestText == null ? null : Json.obj(Json.parse(requestText));
        if (req == null) {
            return Reply.json(400, errors("invalidRequest", "request must be a JSON object"));
        }
        String type = String.valueOf(req.get("objectType"));
        Map<String, Object> result;
        synchronized (store.calls) {
            switch (type) {
                case "MakeCall": result = makeCall(s, req); break;
                case "EndCall": result = endCall(s, req); break;
                case "SingleStepTransferCall": result = transfer(s, req); break;
                default: result = map("objectType", "ErrorValue", "operation", "invalidObjectType");
            }
        }
        store.callActions.add(map("session", s.id, "number", s.number, "objectType", type,
                "request", req, "result", result));
        return Reply.json(200, result);
    }

    /**
     * Business-SIM call-through: the number about to be dialled on the phone is noted against the
     * account, and the reply names the account's access number (accounts.json) to call instead.
     * An account with none, or a number that is no phone number, is refused.
     */
    private Reply byodPrepare(Store.Session s, String body) {
        Map<String, Object> req = Json.obj(Json.parse(body.isEmpty() ? "{}" : body));
        String number = req == null ? "" : String.valueOf(req.get("number")).replaceAll("[-(). ]", "");
        Object accessNumber = store.accounts.get(s.number).get("accessNumber");
        Reply reply = accessNumber == null ? Reply.json(400, errors("notAllowed", "No call-through for this account"))
                : !PHONE.matcher(number).matches() ? Reply.json(400, errors("invalidNumber", "Cannot call " + number))
                : Reply.json(200, map("accessNumber", accessNumber));
        store.callActions.add(map("session", s.id, "number", s.number, "objectType", "ByodPrepareForCall",
                "request", req, "result", reply.status == 200 ? map("accessNumber", accessNumber) : null));
        if (reply.status == 200) {
            // The phone dials the access number, which the provider connects to the number: the
            // account's call rings there (the tests play the phones: Store.answer(number)).
            synchronized (store.calls) {
                String callId = store.newCallId();
                store.calls.put(callId, map("callID", callId, "owner", s.number, "callingDevice", s.number,
                        "calledDevice", number, "deviceID", s.number, "state", "delivered"));
                store.addEvent(s.number, map("objectType", "OriginatedEvent", "callID", callId,
                        "callingDevice", s.number, "calledDevice", number));
            }
        }
        return reply;
    }

    /**
     * Moving a call to a meeting: PREPARE names the account's meeting (correlator) and the call
     * (grCorrelator, its call ID, or else the account's connected call); EXECUTE, after a PREPARE
     * of the same meeting, moves the call to the meeting's dial-out. An unknown meeting, no
     * connected call, or an EXECUTE without PREPARE is refused.
     */
    private Reply uplift(Store.Session s, String sub, String body) {
        Map<String, Object> req = Json.obj(Json.parse(body.isEmpty() ? "{}" : body));
        Object meeting = req == null ? null : req.get("correlator");
        Object grCorrelator = req == null ? null : req.get("grCorrelator");
        Map<String, Object> current = Json.obj(store.serviceData.get(s.number).get(COLLABORATION_MEETING));
        String type = sub.equals("uplift-prepare") ? "UpliftPrepare" : "UpliftExecute";
        Map<String, Object> call = null;
        synchronized (store.calls) {
            for (Map<String, Object> c : store.calls.values()) {
                if (s.number.equals(c.get("owner")) && "established".equals(c.get("state"))
                        && (grCorrelator == null || grCorrelator.equals(c.get("callID")))) {
                    call = c;
                }
            }
        }
        boolean prepared = false;
        synchronized (store.callActions) {
            for (Map<String, Object> action : store.callActions) {
                prepared |= "UpliftPrepare".equals(action.get("objectType")) && action.get("result") != null
                        && meeting != null && meeting.equals(((Map<?, ?>) action.get("request")).get("correlator"));
            }
        }
        Reply reply = current == null || meeting == null || !meeting.equals(current.get("Id"))
                ? Reply.json(400, errors("unknownMeeting", "No such meeting: " + meeting))
                : call == null ? Reply.json(400, errors("noSuchCall", "No connected call to move"))
                : type.equals("UpliftExecute") && !prepared ? Reply.json(400, errors("notPrepared", "No PREPARE for " + meeting))
                : Reply.json(200, map());
        if (reply.status == 200 && type.equals("UpliftExecute")) {
            call.put("meeting", meeting);
        }
        store.callActions.add(map("session", s.id, "number", s.number, "objectType", type, "request", req,
                "result", reply.status == 200 ? map("callID", call.get("callID")) : null));
        return reply;
    }

    private Map<String, Object> makeCall(Store.Session s, Map<String, Object> req) {
        String from = String.valueOf(req.get("callingDevice"));
        String to = String.valueOf(req.get("calledDirectoryNumber"));
        if (!PHONE.matcher(from).matches()) {
            return map("objectType", "ErrorValue", "operation", "invalidCallingNumber");
        }
        if (!PHONE.matcher(to).matches()) {
            return map("objectType", "ErrorValue", "operation", "invalidCalledNumber");
        }
        // This stub places no real call: it only records the call in store.calls as originated and
        // queues an OriginatedEvent, unlike the provider, which sets the call up on the phone
        // network. Any later state change comes from the tests, not from a network.
        String callId = store.newCallId();
        store.calls.put(callId, map("callID", callId, "owner", s.number, "callingDevice", from,
                "calledDevice", to, "deviceID", from, "state", "originated"));
        store.addEvent(s.number, map("objectType", "OriginatedEvent", "callID", callId,
                "callingDevice", from, "calledDevice", to));
        return map("objectType", "MakeCallResponse", "callingDevice", map("callID", callId, "deviceID", from));
    }

    private Map<String, Object> endCall(Store.Session s, Map<String, Object> req) {
        Map<String, Object> conn = Json.obj(req.get("connectionToBeCleared"));
        String callId = conn == null ? null : String.valueOf(conn.get("callID"));
        Map<String, Object> call = callId == null ? null : store.calls.get(callId);
        if (call == null || !s.number.equals(call.get("owner"))) {
            return map("objectType", "ErrorValue", "operation", "invalidConnectionID");
        }
        store.calls.remove(callId);
        store.addEvent(s.number, map("objectType", "ConnectionClearedEvent", "callID", callId,
                "releasingDevice", conn.get("deviceID")));
        return map("objectType", "EndCallResponse");
    }

    private Map<String, Object> transfer(Store.Session s, Map<String, Object> req) {
        Map<String, Object> active = Json.obj(req.get("activeCall"));
        String callId = active == null ? null : String.valueOf(active.get("callID"));
        String target = String.valueOf(req.get("transferredTo"));
        Map<String, Object> call = callId == null ? null : store.calls.get(callId);
        if (call == null || !s.number.equals(call.get("owner"))) {
            return map("objectType", "ErrorValue", "operation", "invalidCallID");
        }
        if (!PHONE.matcher(target).matches()) {
            return map("objectType", "ErrorValue", "operation", "invalidDestination");
        }
        Map<String, Object> priv = Json.obj(req.get("extensions"));
        priv = priv == null ? null : Json.obj(priv.get("privateData"));
        priv = priv == null ? null : Json.obj(priv.get("private"));
        String newId = store.newCallId();
        store.calls.remove(callId);
        call.put("callID", newId);
        call.put("deviceID", target);
        store.calls.put(newId, call);
        store.addEvent(s.number, map("objectType", "TransferedEvent", "primaryOldCall", callId,
                "newCall", newId, "transferringDevice", active.get("deviceID"), "transferredToDevice", target,
                "targetAlertInfo", priv == null ? null : priv.get("targetAlertInfo")));
        return map("objectType", "SingleStepTransferCallResponse",
                "transferredCall", map("callID", newId, "deviceID", target));
    }

    /** Long poll: returns queued events at once, or waits up to timeout seconds (at most 60) for one. */
    private Reply events(Store.Session s, Map<String, String> q) {
        long timeoutMs = Math.min(60, Long.parseLong(q.getOrDefault("timeout", "0"))) * 1000L;
        List<Object> out = new ArrayList<>();
        synchronized (s) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (s.events.isEmpty() && System.currentTimeMillis() < end && store.sessions.containsKey(s.id)) {
                try {
                    s.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            out.addAll(s.events);
            s.events.clear();
        }
        return Reply.json(200, map("events", out));
    }

    // ---------------------------------------------------------------- CommPortal: message media

    private Reply media(Store.Session s, Map<String, String> q, String fileKey, String type) throws IOException {
        String folder = q.getOrDefault("folder", "Inbox");
        Map<String, Object> m;
        synchronized (store) {
            m = store.findMessage(s.number, String.valueOf(q.get("id")));
            if (m == null || !folder.equalsIgnoreCase((String) m.get("Folder")) || m.get(fileKey) == null) {
                return Reply.json(404, errors("noSuchObject", "No such message " + q.get("id")));
            }
            if ("true".equals(q.get("markAsRead")) && !Boolean.TRUE.equals(m.get("Read"))) {
                m.put("Read", true);
                store.addEvent(s.number, map("objectType", "DataChangedEvent", "dataType", ALL_MESSAGES));
            }
        }
        Reply r = new Reply();
        r.type = type;
        r.body = Files.readAllBytes(store.dataDir.resolve("media").resolve((String) m.get(fileKey)));
        return r;
    }

    /** Multipart cover-note upload; keeps the first part's bytes under the given filename. */
    private Reply upload(HttpExchange ex, Store.Session s, Map<String, String> q) throws IOException {
        String filename = q.get("filename");
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = ct.indexOf("boundary=");
        if (filename == null || filename.isEmpty() || b < 0) {
            return Reply.json(400, errors("invalidRequest", "filename and a multipart body are needed"));
        }
        String boundary = ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] data = firstPart(body(ex), ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
        if (data == null) {
            return Reply.json(400, errors("invalidRequest", "No file part"));
        }
        synchronized (store) {
            store.uploads.get(s.number).put(filename, data);
        }
        return Reply.json(200, map("filename", filename, "size", data.length));
    }

    private static byte[] firstPart(byte[] body, byte[] delim) {
        int start = indexOf(body, delim, 0);
        if (start < 0) {
            return null;
        }
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int head = indexOf(body, sep, start);
        if (head < 0) {
            return null;
        }
        int from = head + sep.length;
        int end = indexOf(body, delim, from);
        if (end < 0) {
            return null;
        }
        int to = end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n' ? end - 2 : end;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(body, from, to - from);
        return out.toByteArray();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- PPS, CDAP, reset, analytics, web

    /** Provisioning XML for the account named by DirectoryNumber, given its Password or token. */
    private Reply pps(Map<String, String> q) {
        Map<String, Object> a;
        if (q.containsKey("Encrypted")) {
            String number = store.tokens.get(q.get("Encrypted"));
            a = store.findAccount(q.get("DirectoryNumber"));
            if (a != null && !a.get("number").equals(number)) {
                a = null;
            }
        } else {
            a = store.checkPassword(q.get("DirectoryNumber"), q.get("Password"));
        }
        if (a == null) {
            return Reply.text(403, "text/plain; charset=utf-8", "Forbidden");
        }
        Map<String, Object> v = new LinkedHashMap<>(store.ppsDefaults);
        Map<String, Object> own = Json.obj(a.get("pps"));
        if (own != null) {
            v.putAll(own);
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<!-- Stand-in provisioning data from the project's provider stand-in -->\n<config>\n")
                .append(" <network>\n");
        el(x, "domain", a.get("sipDomain"));
        el(x, "outboundProxy", a.get("outboundProxy"));
        el(x, "username", a.get("sipUser"));
        el(x, "authUsername", a.get("authUser"));
        el(x, "sipPassword", a.get("sipPassword"));
        el(x, "registerTimeout", v.remove("registerTimeout"));
        x.append(" </network>\n <im>\n");
        el(x, "imDomain", a.get("imDomain"));
        el(x, "imDomainSslPins", v.remove("imDomainSslPins"));
        x.append(" </im>\n <settings>\n");
        for (Map.Entry<String, Object> e : v.entrySet()) {
            el(x, e.getKey(), e.getValue());
        }
        x.append(" </settings>\n</config>\n");
        return Reply.text(200, "text/xml; charset=utf-8", x.toString());
    }

    private static void el(StringBuilder x, String name, Object value) {
        String s = value == null ? "" : String.valueOf(value);
        x.append("  <").append(name).append('>')
                .append(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append(">\n");
    }

    private Reply cdapList() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : store.cdapProviders) {
            Map<String, Object> e = Json.obj(Json.copy(p));
            e.remove("branding");
            out.add(e);
        }
        return Reply.json(200, out);
    }

    private Reply cdapBranding(String id) {
        for (Map<String, Object> p : store.cdapProviders) {
            if (id.equals(p.get("id"))) {
                return Reply.json(200, p.get("branding"));
            }
        }
        return Reply.json(404, errors("noSuchObject", "No service provider " + id));
    }

    private Reply passwordReset(Map<String, String> form) {
        Map<String, Object> a = store.findAccount(form.get("sub"));
        if (a == null) {
            return Reply.text(404, "text/plain; charset=utf-8", "Unknown subscriber");
        }
        // This stub sends no e-mail: it only adds the subscriber's number to passwordResets for
        // tests to read, even though the reply says an e-mail was sent, unlike the provider's
        // reset service, which mails the subscriber.
        store.passwordResets.add((String) a.get("number"));
        return Reply.text(200, "text/plain; charset=utf-8", "Password reset e-mail sent");
    }

    private Reply analytics(String text) {
        Map<String, Object> batch;
        try {
            batch = Json.obj(Json.parse(text));
        } catch (IllegalArgumentException e) {
            batch = null;
        }
        if (batch == null || Json.arr(batch.get("events")) == null) {
            return Reply.text(400, "text/plain; charset=utf-8", "Expected {\"environment\":{},\"events\":[]}");
        }
        store.analyticsBatches.add(batch);
        return Reply.json(200, map("accepted", Json.arr(batch.get("events")).size()));
    }

    private Reply webPage(String name) throws IOException {
        Path p = store.dataDir.resolve("web").resolve(name);
        if (!name.matches("[A-Za-z0-9._-]+") || !Files.isRegularFile(p)) {
            return Reply.text(404, "text/plain; charset=utf-8", "Not found");
        }
        Reply r = new Reply();
        r.type = "text/html; charset=utf-8";
        r.body = Files.readAllBytes(p);
        return r;
    }
}
