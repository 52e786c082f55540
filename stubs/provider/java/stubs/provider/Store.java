// Stand-in for the service provider's servers (CommPortal, PPS, CDAP, password reset, analytics),
// written for this project's tests and start command. Not the provider's code.
// Store: the state the stand-in keeps - the accounts it was given, sessions and remember-me
// tokens, each account's service data and messages, recorded call actions, queued events,
// uploaded cover notes, password-reset requests and posted analytics batches.
package stubs.provider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    /** One logged-in session; events queue up here until the app polls them. */
    public static final class Session {
        public final String id;
        public final String number;
        public final List<Map<String, Object>> events = new ArrayList<>();

        Session(String id, String number) {
            this.id = id;
            this.number = number;
        }
    }

    public final Path dataDir;
    /** Accounts by directory number, as read from accounts.json (password kept up to date). */
    public final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
    public final Map<String, Object> ppsDefaults;
    public final Map<String, Session> sessions = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Remember-me token to directory number. */
    public final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<>());
    /** Service data by directory number, then by service-indication name. */
    public final Map<String, Map<String, Object>> serviceData = new HashMap<>();
    /** Messages (voicemail, fax, video) by directory number. */
    public final Map<String, List<Map<String, Object>>> messages = new HashMap<>();
    /** Uploaded cover notes by directory number, then file name. */
    public final Map<String, Map<String, byte[]>> uploads = new HashMap<>();
    /** Update errors from the last forward, reported once with the next voicemail list. */
    public final Map<String, List<Object>> pendingForwardErrors = new HashMap<>();
    /** Every line/action.js request, in order, with its outcome. */
    public final List<Map<String, Object>> callActions = Collections.synchronizedList(new ArrayList<>());
    /** Calls made through MakeCall and not yet ended, by call id. */
    public final Map<String, Map<String, Object>> calls = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Object> analyticsBatches = Collections.synchronizedList(new ArrayList<>());
    public final List<String> passwordResets = Collections.synchronizedList(new ArrayList<>());
    /** Client error reports: the number, a space, then the decoded ContextInfo. */
    public final List<String> clientLogs = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, Object>> cdapProviders = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private long nextEventId = 1;
    private long nextCallId = 1;

    public Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        Map<String, Object> file = Json.obj(Json.parse(read("accounts.json")));
        ppsDefaults = Json.obj(file.get("ppsDefaults"));
        for (Object o : Json.arr(file.get("accounts"))) {
            Map<String, Object> a = Json.obj(o);
            String number = (String) a.get("number");
            accounts.put(number, a);
            Path sd = dataDir.resolve("servicedata").resolve(number + ".json");
            Map<String, Object> data = Files.exists(sd)
                    ? Json.obj(Json.parse(Files.readString(sd, StandardCharsets.UTF_8))) : new LinkedHashMap<>();
            data.remove("_comment");
            serviceData.put(number, data);
            Path md = dataDir.resolve("messages").resolve(number + ".json");
            List<Map<String, Object>> list = new ArrayList<>();
            if (Files.exists(md)) {
                for (Object m : Json.arr(Json.obj(Json.parse(Files.readString(md, StandardCharsets.UTF_8))).get("messages"))) {
                    list.add(Json.obj(m));
                }
            }
            messages.put(number, list);
            uploads.put(number, new HashMap<>());
        }
        for (Object o : Json.arr(Json.obj(Json.parse(read("cdap/providers.json"))).get("providers"))) {
            cdapProviders.add(Json.obj(o));
        }
    }

    String read(String name) throws IOException {
        return Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8);
    }

    /** Finds an account by directory number or e-mail address (case-insensitive). */
    public synchronized Map<String, Object> findAccount(String user) {
        if (user == null) {
            return null;
        }
        Map<String, Object> a = accounts.get(user.trim());
        if (a != null) {
            return a;
        }
        for (Map<String, Object> acc : accounts.values()) {
            if (user.trim().equalsIgnoreCase((String) acc.get("email"))) {
                return acc;
            }
        }
        return null;
    }

    /** The account for user if password matches, else null. */
    public synchronized Map<String, Object> checkPassword(String user, String password) {
        Map<String, Object> a = findAccount(user);
        return a != null && password != null && password.equals(a.get("password")) ? a : null;
    }

    public String randomId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }

    public Session newSession(String number) {
        Session s = new Session(randomId(12), number);
        sessions.put(s.id, s);
        return s;
    }

    public String newToken(String number) {
        String t = randomId(24);
        tokens.put(t, number);
        return t;
    }

    public synchronized String newCallId() {
        return "call" + nextCallId++;
    }

    /**
     * A phone of a click-to-dial call answers (the tests play the phones): the first phone rung
     * answering makes the provider ring the called one, which answering connects the call. Returns
     * false when no call rings that phone.
     */
    public boolean answer(String device) {
        synchronized (calls) {
            Map<String, Object> call = ringing(device);
            if (call == null) {
                return false;
            }
            boolean first = call.get("state").equals("originated");
            call.put("state", first ? "delivered" : "established");
            String owner = String.valueOf(call.get("owner"));
            addEvent(owner, eventOf("EstablishedEvent", call, "answeringDevice", device));
            if (first) {
                addEvent(owner, eventOf("DeliveredEvent", call, "alertingDevice", call.get("calledDevice")));
            }
            return true;
        }
    }

    /** A rung phone of a click-to-dial call is busy or not answered ("busy", "noAnswer"): the call fails and ends. */
    public boolean fail(String device, String cause) {
        synchronized (calls) {
            Map<String, Object> call = ringing(device);
            if (call == null) {
                return false;
            }
            calls.remove(String.valueOf(call.get("callID")));
            addEvent(String.valueOf(call.get("owner")), eventOf("FailedEvent", call, "failingDevice", device, "cause", cause));
            return true;
        }
    }

    /**
     * A call the account's app holds through the provider's SIP service, connected (there is no
     * SIP service here, so a test plays it, as it plays the phones): the provider knows the call by
     * its SIP call ID, so the account's call control, a single-step transfer, can move it.
     */
    public void sipCall(String owner, String sipCallId, String callingDevice, String calledDevice) {
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("callID", sipCallId);
        call.put("owner", owner);
        call.put("callingDevice", callingDevice);
        call.put("calledDevice", calledDevice);
        call.put("deviceID", owner);
        call.put("state", "established");
        synchronized (calls) {
            calls.put(sipCallId, call);
        }
    }

    /** The call ringing the phone: the calling phone first ("originated"), then the called one ("delivered"); null for none. */
    private Map<String, Object> ringing(String device) {
        for (Map<String, Object> call : calls.values()) {
            Object state = call.get("state");
            if ((state.equals("originated") && device.equals(call.get("callingDevice")))
                    || (state.equals("delivered") && device.equals(call.get("calledDevice")))) {
                return call;
            }
        }
        return null;
    }

    private static Map<String, Object> eventOf(String type, Map<String, Object> call, Object... fields) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("objectType", type);
        event.put("callID", call.get("callID"));
        for (int i = 0; i < fields.length; i += 2) {
            event.put((String) fields[i], fields[i + 1]);
        }
        return event;
    }

    /** Queues an event for every session of the account and wakes pollers. */
    public void addEvent(String number, Map<String, Object> event) {
        synchronized (sessions) {
            for (Session s : sessions.values()) {
                if (s.number.equals(number)) {
                    synchronized (s) {
                        Map<String, Object> e = new LinkedHashMap<>();
                        e.put("eventId", nextEventId++);
                        e.putAll(event);
                        s.events.add(e);
                        s.notifyAll();
                    }
                }
            }
        }
    }

    public Map<String, Object> findMessage(String number, String id) {
        for (Map<String, Object> m : messages.get(number)) {
            if (id.equals(String.valueOf(m.get("Id")))) {
                return m;
            }
        }
        return null;
    }
}
