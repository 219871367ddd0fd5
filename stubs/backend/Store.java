// Stand-in for the app's REST backend: the in-memory store it answers from, loaded from one data file.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Every top-level array of the data file is a table of objects with string ids; every top-level
 * object is a settings block. Date strings written "@now-30m", "@now+2h", "@d-7" or "@d+1 10:00:00"
 * are resolved against the clock when the file is loaded.
 */
class Store {

    private static final Pattern RELATIVE = Pattern.compile("@(now|d)([+-]\\d+)?([mhd])?( .+)?");
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    final JsonObject root;
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final int pageSize;

    private Store(JsonObject root) {
        this.root = root;
        this.pageSize = root.getAsJsonObject("config").get("page_size").getAsInt();
    }

    static Store load(String path) {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            return new Store(resolve(new JsonParser().parse(reader)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("backend data " + path, e);
        }
    }

    private static JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(resolve(entry.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE.matcher(e.getAsString());
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""));
                String unit = m.group(3) == null ? "d" : m.group(3);
                c.add(unit.equals("m") ? Calendar.MINUTE : unit.equals("h") ? Calendar.HOUR_OF_DAY : Calendar.DATE, n);
                boolean now = m.group(1).equals("now");
                String s = new SimpleDateFormat(now ? DATE_TIME : "yyyy-MM-dd", Locale.ROOT).format(c.getTime());
                return new JsonPrimitive(m.group(4) == null ? s : s + m.group(4));
            }
        }
        return e;
    }

    // ---- tables ----

    JsonArray table(String name) {
        if (!root.has(name)) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }

    JsonObject conf(String name) {
        return root.getAsJsonObject(name);
    }

    List<JsonObject> all(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table(table)) list.add(e.getAsJsonObject());
        return list;
    }

    List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all(table)) if (value != null && value.equals(s(o, key))) list.add(o);
        return list;
    }

    JsonObject find(String table, String id) {
        List<JsonObject> found = where(table, "id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds the object with the next free numeric id and returns it. */
    JsonObject add(String table, JsonObject o) {
        long max = 0;
        for (JsonObject e : all(table)) {
            try {
                max = Math.max(max, Long.parseLong(s(e, "id")));
            } catch (NumberFormatException ignored) {
                // non-numeric ids take no part in numbering
            }
        }
        o.addProperty("id", String.valueOf(max + 1));
        table(table).add(o);
        return o;
    }

    void remove(String table, JsonObject o) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : table(table)) if (e != o) kept.add(e);
        root.add(table, kept);
    }

    JsonObject user(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : find("users", id);
    }

    // ---- JSON helpers ----

    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String key, String fallback) {
        String v = s(o, key);
        return v == null ? fallback : v;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) a.add(json(x));
            return a;
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.add(String.valueOf(e.getKey()), json(e.getValue()));
            return o;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : arr(o, key)) list.add(e.getAsString());
        return list;
    }

    static String now() {
        return new SimpleDateFormat(DATE_TIME, Locale.ROOT).format(new Date());
    }

    /** Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or "dd/MM/yyyy"; null when none fits. */
    static Date date(String s) {
        if (s == null) return null;
        for (String f : new String[]{DATE_TIME, "yyyy-MM-dd", "dd/MM/yyyy"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(f, Locale.ROOT);
                format.setLenient(false);
                return format.parse(s.trim());
            } catch (Exception ignored) {
                // try the next form
            }
        }
        return null;
    }

    static String format(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(d);
    }

    // ---- Chilean RUT (modulo 11) ----

    static String rutNorm(String rut) {
        return rut == null ? "" : rut.replace(".", "").replace(" ", "").toUpperCase(Locale.ROOT);
    }

    static boolean rutOk(String rut) {
        String r = rutNorm(rut);
        if (!r.matches("\\d{1,8}-[0-9K]")) return false;
        int sum = 0, weight = 2;
        for (int i = r.indexOf('-') - 1; i >= 0; i--) {
            sum += (r.charAt(i) - '0') * weight;
            weight = weight == 7 ? 2 : weight + 1;
        }
        int dv = 11 - sum % 11;
        return r.charAt(r.length() - 1) == (dv == 11 ? '0' : dv == 10 ? 'K' : (char) ('0' + dv));
    }

    // ---- lists: filters[], filters[<id>], has[], sort[], page ----

    /** Applies the query's filters and sorts to the views, in place order kept for equal keys. */
    List<JsonObject> query(BackendStandIn.Req r, List<JsonObject> items) {
        List<JsonObject> list = new ArrayList<>(items);
        for (String[] p : r.query) {
            if (p[0].equals("filters[]")) {
                String[] f = p[1].split(",", 3);
                if (f.length == 3) list = filter(list, f[0].split("\\|"), f[1], f[2]);
            } else if (p[0].matches("filters\\[.+]")) {
                JsonObject def = filterDefinition(p[0].substring(8, p[0].length() - 1));
                if (def != null && !p[1].isEmpty()) list = filter(list, s(def, "field").split("\\|"), s(def, "operator", "="), p[1]);
            } else if (p[0].equals("has[]")) {
                list = has(list, p[1]);
            }
        }
        for (String[] p : r.query) {
            if (!p[0].equals("sort[]")) continue;
            final String[] f = p[1].split(",");
            final int dir = f.length > 1 && f[1].equalsIgnoreCase("desc") ? -1 : 1;
            Collections.sort(list, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    List<String> x = values(a, f[0]), y = values(b, f[0]);
                    return dir * compareValues(x.isEmpty() ? "" : x.get(0), y.isEmpty() ? "" : y.get(0));
                }
            });
        }
        return list;
    }

    private JsonObject filterDefinition(String id) {
        for (JsonObject placement : all("filters")) {
            JsonObject f = placement.getAsJsonObject("filter");
            if (id.equals(s(f, "id"))) return f;
        }
        return null;
    }

    static List<JsonObject> filter(List<JsonObject> items, String[] fields, String op, String value) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject o : items) {
            boolean match = false;
            for (String field : fields) for (String v : values(o, field.trim())) match |= matches(v, op, value);
            if (match) kept.add(o);
        }
        return kept;
    }

    /** has[]=tags[entity_type=Championship][entity_id=7]: some element of "tags" carries all the pairs. */
    private static List<JsonObject> has(List<JsonObject> items, String expr) {
        int open = expr.indexOf('[');
        String relation = open < 0 ? expr : expr.substring(0, open);
        Matcher m = Pattern.compile("\\[([^=\\]]+)=([^\\]]*)]").matcher(expr);
        Map<String, String> pairs = new HashMap<>();
        while (m.find()) pairs.put(m.group(1), m.group(2));
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject o : items) {
            for (JsonElement e : arr(o, relation)) {
                boolean all = e.isJsonObject();
                for (Map.Entry<String, String> p : pairs.entrySet()) all &= all && p.getValue().equals(s(e.getAsJsonObject(), p.getKey()));
                if (all) {
                    kept.add(o);
                    break;
                }
            }
        }
        return kept;
    }

    static boolean matches(String v, String op, String value) {
        switch (op) {
            case "like": return fold(v).contains(fold(value.replace("%", "")));
            case "!=": return !v.equalsIgnoreCase(value);
            case "gte": case ">=": return compareValues(v, value) >= 0;
            case "gt": case ">": return compareValues(v, value) > 0;
            case "lte": case "<=": return compareValues(v, value) <= 0;
            case "lt": case "<": return compareValues(v, value) < 0;
            default: return v.equalsIgnoreCase(value);
        }
    }

    static String fold(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static int compareValues(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /**
     * The leaf values at a dotted path. A segment missing from an object is tried in the singular
     * ("users" as "user"), and a leading segment that names no key is skipped ("news.id" is "id").
     */
    static List<String> values(JsonElement e, String path) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.addAll(values(x, path));
            return out;
        }
        if (path.isEmpty()) {
            if (e.isJsonPrimitive()) out.add(e.getAsString());
            return out;
        }
        if (!e.isJsonObject()) return out;
        JsonObject o = e.getAsJsonObject();
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot), rest = dot < 0 ? "" : path.substring(dot + 1);
        if (o.has(head)) return values(o.get(head), rest);
        if (head.endsWith("s") && o.has(head.substring(0, head.length() - 1))) return values(o.get(head.substring(0, head.length() - 1)), rest);
        return dot < 0 ? out : values(o, rest);
    }

    /** The list header the app reads: data plus total and to as strings; no "page" gives the whole list. */
    JsonObject page(BackendStandIn.Req r, List<JsonObject> items) {
        int total = items.size(), from = 0, to = total;
        String page = r.param("page");
        if (page != null) {
            int p;
            try {
                p = Math.max(1, Integer.parseInt(page.trim()));
            } catch (NumberFormatException e) {
                p = 1;
            }
            from = Math.min(total, (p - 1) * pageSize);
            to = Math.min(total, p * pageSize);
        }
        JsonObject header = obj("error", "false", "data", items.subList(from, to), "total", total, "to", to);
        header.addProperty("current_page", page == null ? "1" : page);
        header.addProperty("per_page", page == null ? String.valueOf(total) : String.valueOf(pageSize));
        return header;
    }

    // ---- a placeholder PNG: one solid square, its colour taken from the name ----

    static byte[] placeholderPng(String name) {
        int rgb = name.hashCode() & 0xFFFFFF | 0x404040, size = 64;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    raw.write(rgb >> 16 & 0xFF);
                    raw.write(rgb >> 8 & 0xFF);
                    raw.write(rgb & 0xFF);
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
                z.write(raw.toByteArray());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(png, "IDAT", zipped.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        png.write(intBytes(data.length));
        png.write(t);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        png.write(intBytes((int) crc.getValue()));
    }

    private static byte[] intBytes(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
