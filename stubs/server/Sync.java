package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The synced records of each user. sync/push brings them in the push shape; they are kept as
 * the entries sync/pull hands out (action, for, and the pull's key names), by section and guid.
 * Uploaded pictures are kept as "add"/"file" entries. A pull answers the entries changed since
 * its date that another session wrote.
 */
class Sync {
    private static class Item {
        final JSONObject entry;
        final String changed = StandInServer.now();
        final String token, url;

        Item(JSONObject entry, String token, String url) {
            this.entry = entry;
            this.token = token;
            this.url = url;
        }
    }

    private final StandInServer server;
    private final Map<Accounts.User, LinkedHashMap<String, Item>> items = new HashMap<>();

    Sync(StandInServer server) {
        this.server = server;
    }

    private LinkedHashMap<String, Item> of(Accounts.User u) {
        return items.computeIfAbsent(u, k -> new LinkedHashMap<>());
    }

    /** Stores the entry as the newest of the user, and drops the picture it replaces. */
    private void put(Accounts.User u, String key, JSONObject entry, String token, String url) {
        Item old = of(u).remove(key);
        if (old != null && old.url != null && !old.url.equals(url)) server.drop(old.url);
        of(u).put(key, new Item(entry, token, url));
    }

    /** Every record of the user, in the pull shape. */
    List<JSONObject> records(Accounts.User u) {
        List<JSONObject> list = new ArrayList<>();
        for (Item i : of(u).values()) list.add(i.entry);
        return list;
    }

    JSONObject pull(Accounts.User u, Request r, String only) throws JSONException {
        String token = r.opt("token"), date = r.get("date");
        JSONArray sync = new JSONArray();
        for (Item i : of(u).values()) {
            if (i.changed.compareTo(date) < 0 || i.token.equals(token)) continue;
            if (only == null || only.equals(i.entry.getString("for"))) sync.put(i.entry);
        }
        return new JSONObject().put("sync", sync).put("date", StandInServer.now());
    }

    JSONObject push(Accounts.User u, Request r) throws JSONException {
        JSONObject data = new JSONObject(r.get("json")).getJSONObject("data");
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String section = it.next();
            JSONObject part = data.getJSONObject(section);
            JSONArray saves = part.optJSONArray("save"), deletes = part.optJSONArray("delete");
            for (int i = 0; saves != null && i < saves.length(); i++) {
                try {
                    save(u, section, saves.getJSONObject(i), r.opt("token"));
                } catch (JSONException e) {
                    System.err.println("stand-in server: skipped a " + section + " record: " + e.getMessage());
                }
            }
            for (int i = 0; deletes != null && i < deletes.length(); i++) {
                of(u).remove(section + " " + deletes.getString(i));
            }
        }
        return new JSONObject();
    }

    private static Object get(JSONObject o, String key) {
        Object value = o.opt(key);
        return value == null ? JSONObject.NULL : value;
    }

    private static void copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String key : keys) to.put(key, get(from, key));
    }

    /** One pushed record, turned into the pull shape. */
    private void save(Accounts.User u, String section, JSONObject s, String token) throws JSONException {
        String guid = s.getString("guid");
        JSONObject e = new JSONObject().put("action", "save").put("for", section).put("guid", guid);
        switch (section) {
            case "blood-pressure":
            case "blood-sugar":
            case "body-stat":
                e.put("values", s.getJSONObject("values"));
                copy(s, e, "recorded_at");
                break;
            case "reminder":
                Object medicine = s.getJSONArray("medicine").get(0);
                if (medicine instanceof JSONObject) {
                    JSONObject m = new JSONObject().put("action", "save").put("for", "medicine");
                    copy((JSONObject) medicine, m, "guid", "name", "language");
                    put(u, "medicine " + m.getString("guid"), m, token, null);
                    medicine = m.getString("guid");
                }
                JSONObject times = new JSONObject();
                JSONArray time = s.getJSONArray("time");
                for (int i = 0; i < time.length(); i++) {
                    times.put(time.getJSONObject(i).getString("guid"), time.getJSONObject(i).getString("time"));
                }
                e.put("medicine", new JSONArray().put(medicine)).put("tp", get(s, "type")).put("time", times);
                copy(s, e, "comment", "active", "recorded_at");
                break;
            case "medicine-diary":
                e.put("tp", get(s, "type")).put("start", get(s, "started_at")).put("end", get(s, "ended_at"));
                copy(s, e, "medicine", "comment", "pill_count");
                break;
            case "recall":
                copy(s, e, "medicine", "time", "status", "recalled_at");
                break;
            case "lab-result":
                // pushed as {lab id: {unit id: value}}, pulled as {lab id: {"value", "unit"}}
                Item old = of(u).get(section + " " + guid);
                JSONObject values = old != null ? old.entry.getJSONObject("values") : new JSONObject();
                JSONObject pushed = s.getJSONObject("values");
                for (Iterator<String> labs = pushed.keys(); labs.hasNext(); ) {
                    String lab = labs.next();
                    JSONObject unitValue = pushed.getJSONObject(lab);
                    String unit = unitValue.keys().next();
                    values.put(lab, new JSONObject().put("value", unitValue.getDouble(unit))
                            .put("unit", Integer.parseInt(unit)));
                }
                e.put("values", values);
                copy(s, e, "recorded_at");
                break;
            case "visit":
                e.put("visit_type", get(s, "type"));
                copy(s, e, "appointment", "reminder_at", "comment", "recorded_at");
                break;
            default:
                return;
        }
        put(u, section + " " + guid, e, token, null);
    }

    /** {category}/picture/add: the picture is served back at the URL its pull entry names. */
    JSONObject addPicture(Accounts.User u, String category, Request r) throws JSONException {
        String guid = r.get("guid"), fileGuid = r.get("file_guid");
        String url = server.keep(r.file("file"));
        JSONObject e = new JSONObject().put("action", "add").put("type", "file").put("for", category);
        if (category.equals("reminder")) e.put("reminder", guid).put("guid", fileGuid).put("file", url);
        else e.put("guid", guid).put("file", new JSONObject().put(fileGuid, url));
        put(u, "file " + fileGuid, e, r.opt("token"), url);
        return new JSONObject().put("file", url);
    }

    JSONObject deletePicture(Accounts.User u, Request r) {
        Item old = of(u).remove("file " + r.get("file_guid"));
        if (old != null) server.drop(old.url);
        return new JSONObject();
    }
}
