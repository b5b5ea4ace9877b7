// Part of the backend stand-in: the in-memory store (JSON tables), seeded from a data file.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Store {
    /** The socket side, which sends a room event (a protocol name and its JSON) to everyone in a room. */
    public interface Rooms {
        void send(String roomKey, String protocolName, String json);
    }

    private final JSONObject db = new JSONObject();
    public volatile Rooms rooms;

    /** Loads every seed*.json file of the folder; each holds some of the tables. */
    public Store(File seedDir) throws Exception {
        File[] files = seedDir.listFiles((d, n) -> n.startsWith("seed") && n.endsWith(".json"));
        for (File f : files) {
            JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> it = part.keys(); it.hasNext(); ) {
                String name = it.next();
                put(db, name, part.get(name));
            }
        }
    }

    public void roomEvent(String roomKey, String protocolName, String json) {
        if (rooms != null) rooms.send(roomKey, protocolName, json);
    }

    /** The table (a JSON array of rows), made empty on first use. */
    public synchronized JSONArray table(String name) {
        if (db.optJSONArray(name) == null) put(db, name, new JSONArray());
        return db.optJSONArray(name);
    }

    /** A single value or object kept under a name (e.g. "app_data"). */
    public synchronized JSONObject object(String name) {
        if (db.optJSONObject(name) == null) put(db, name, new JSONObject());
        return db.optJSONObject(name);
    }

    /** JSONObject.put without Android's checked JSONException (it can't happen for a named value). */
    public static JSONObject put(JSONObject o, String name, Object value) {
        try {
            return o.put(name, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            JSONObject row = t.optJSONObject(i);
            if (value == null || String.valueOf(value).equals(String.valueOf(row.opt(field)))) rows.add(row);
        }
        return rows;
    }

    public synchronized JSONObject find(String table, String field, Object value) {
        List<JSONObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row; a row without "key" gets the next free number. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        if (!row.has("key")) {
            int max = 0;
            for (JSONObject r : where(table, "key", null)) max = Math.max(max, r.optInt("key"));
            put(row, "key", max + 1);
        }
        table(table).put(row);
        return row;
    }

    public synchronized void remove(String table, JSONObject row) {
        JSONArray t = table(table);
        for (int i = t.length() - 1; i >= 0; i--) {
            if (t.optJSONObject(i) == row) t.remove(i);
        }
    }
}
