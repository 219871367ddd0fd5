// Stand-in for the app's REST backend: the /rest paths of ConnectionService for users, devices,
// content, activities, registrations, sessions, evaluations, notices and the offline sync.
package backend;

import static backend.Store.arr;
import static backend.Store.empty;
import static backend.Store.obj;
import static backend.Store.s;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendStandIn.Req;
import backend.BackendStandIn.Res;

class Rest {

    final BackendStandIn app;
    final Store st;
    private final Sports sports;

    Rest(BackendStandIn app) {
        this.app = app;
        this.st = app.store;
        this.sports = new Sports(this);
    }

    Res handle(Req r) {
        if (is(r, "POST", "login")) return login(r);
        if (is(r, "POST", "mobile/devices/sync")) return deviceSync(r);
        if (is(r, "POST", "mobile/devices/follows/create")) return follow(r);
        if (is(r, "DELETE", "mobile/devices/follows/*")) return unfollow(r.args.get(0));
        if (is(r, "GET", "sections")) return ok(st.table("sections"));
        if (is(r, "GET", "registrationConfigurations")) return ok(st.conf("registration_configuration"));
        if (is(r, "GET", "termsConfigurations")) return ok(st.conf("terms"));
        if (is(r, "PUT", "terms/user/store")) return acceptTerms(r);
        if (is(r, "POST", "passReset")) return passwordReset(r);
        if (is(r, "GET", "filters")) return filters(r);
        if (is(r, "GET", "customers")) return list(r, customers(st.all("customers")));
        if (is(r, "GET", "users_customers/clients") || is(r, "GET", "users_customers/clients/*")) return userClients(r);
        if (is(r, "GET", "news")) return list(r, st.all("news"));
        if (is(r, "GET", "videos") || is(r, "GET", "videos/*") || is(r, "GET", "videos/*/*")) return videos(r);
        if (is(r, "GET", "maps/locations/activities")) return maps(r);
        if (is(r, "POST", "users/find")) return findUser(r);
        if (is(r, "POST", "users/search")) return searchUsers(r);
        if (is(r, "PUT", "users/*")) return editProfile(r);
        if (is(r, "POST", "complexes/users")) return createRenter(r);
        if (is(r, "POST", "messages/store")) return postMessage(r);
        if (is(r, "POST", "messages")) return messages(r);
        if (is(r, "POST", "activityOfflineSync")) return sync(r);
        if (is(r, "GET", "activities/modules")) return list(r, scoped(r, st.all("activity_modules")));
        if (is(r, "GET", "activities") || is(r, "GET", "activities/modules/*")) return activities(r, false);
        if (is(r, "GET", "activitieslist") || is(r, "GET", "activitieslist/modules/*")) return activities(r, true);
        if (is(r, "GET", "activities/*")) return activity(r.args.get(0));
        if (is(r, "GET", "activities/*/registration")) return verifyRut(r, false);
        if (is(r, "POST", "activities/*/registrations/create")) return verifyRut(r, true);
        if (is(r, "POST", "activities/*/registrations")) return createRegistration(r);
        if (is(r, "GET", "activities/*/registrations")) return participants(r);
        if (is(r, "GET", "activities/*/registrations/*/edit")) return editRegistration(r);
        if (is(r, "PUT", "activities/*/registrations/*")) return updateRegistration(r);
        if (is(r, "POST", "activities/*/tickets/*/validate")) return ticket(r, false);
        if (is(r, "POST", "activities/*/tickets/*/registration")) return ticket(r, true);
        if (is(r, "GET", "activities/*/sessions")) return sessions(r);
        if (is(r, "PUT", "activities/*/sessions/*")) return startSession(r);
        if (is(r, "GET", "activities/*/sessions/*/attendances")) return attendances(r);
        if (is(r, "POST", "activities/*/sessions/*/attendances/bulk_update")) return saveAttendances(r);
        if (is(r, "POST", "activities/*/photos")) return activityPhoto(r);
        if (r.seg.size() > 3 && r.seg.get(1).equals("albums")) return albums(r);
        if (r.seg.size() > 3 && r.seg.get(1).equals("evaluations")) return evaluations(r);
        Res res = sports.handle(r);
        return res != null ? res : Res.json(404, obj("error", "true", "data", obj("message", "No existe " + r.method + " " + r.path)));
    }

    // ---- routing and answers ----

    boolean is(Req r, String method, String pattern) {
        String[] p = pattern.split("/");
        if (!r.method.equals(method) || p.length != r.seg.size()) return false;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) args.add(r.seg.get(i));
            else if (!p[i].equals(r.seg.get(i))) return false;
        }
        r.args.clear();
        r.args.addAll(args);
        return true;
    }

    static Res ok(JsonElement data) {
        return Res.json(200, obj("action", "", "error", "false", "data", data));
    }

    static Res refused(JsonElement data) {
        return Res.json(200, obj("action", "", "error", "true", "data", data));
    }

    static Res unauthorized() {
        return Res.json(401, obj("error", "true", "data", obj("message", "Unauthorized")));
    }

    static Res notFound(String what) {
        return Res.json(404, obj("error", "true", "data", obj("message", what + " no existe", "code", "404")));
    }

    Res list(Req r, List<JsonObject> views) {
        return Res.json(200, st.page(r, st.query(r, views)));
    }

    static void err(JsonObject messages, String field, String message) {
        if (!messages.has(field)) messages.add(field, new JsonArray());
        messages.getAsJsonArray(field).add(Store.json(message));
    }

    JsonObject auth(Req r) {
        return st.user(r.header("X-Auth-Token"));
    }

    // ---- users, devices, terms ----

    JsonObject userView(JsonObject u) {
        return u == null ? null : userView(u, st.find("customers", s(u, "customer_id")));
    }

    /** The user as the app reads it, seen from customer c: no password, the customer's address added. */
    JsonObject userView(JsonObject u, JsonObject c) {
        JsonObject v = Store.copy(u);
        v.remove("password");
        v.remove("customer_ids");
        if (c != null) {
            v.addProperty("customer_id", s(c, "id"));
            v.addProperty("customer_subdomain", s(c, "subdomain"));
            v.addProperty("customer_url", ("1".equals(s(c, "ssl")) ? "https://" : "http://") + s(c, "url"));
        }
        return v;
    }

    JsonObject userByRut(String rut) {
        for (JsonObject u : st.all("users")) if (!empty(rut) && Store.rutNorm(rut).equals(Store.rutNorm(s(u, "rut")))) return u;
        return null;
    }

    private Res login(Req r) {
        JsonObject body = r.json();
        String name = s(body, "username"), password = s(body, "password");
        String subdomain = s(body, "subdomain", s(body, "customer_subdomain", s(body, "customer")));
        if (empty(name) || empty(password)) return refused(obj("message", "Ingrese usuario y contraseña", "errors", obj("username", BackendStandIn.list("El usuario y la contraseña son obligatorios"))));
        for (JsonObject u : st.all("users")) {
            boolean named = name.equalsIgnoreCase(s(u, "username", "")) || name.equalsIgnoreCase(s(u, "email", "")) || Store.rutNorm(name).equals(Store.rutNorm(s(u, "rut")));
            if (!named || !password.equals(s(u, "password"))) continue;
            JsonObject c = empty(subdomain) ? st.find("customers", s(u, "customer_id")) : customerBySubdomain(subdomain);
            if (c == null || !Store.strings(u, "customer_ids").contains(s(c, "id"))) return refused(obj("message", "El usuario no pertenece a " + subdomain));
            String token = UUID.randomUUID().toString().replace("-", "");
            st.tokens.put(token, s(u, "id"));
            u.addProperty("last_login", Store.now());
            JsonObject v = userView(u, c);
            v.addProperty("api_token", token);
            return ok(v);
        }
        return refused(obj("message", "Usuario o contraseña incorrectos", "errors", obj("password", BackendStandIn.list("Usuario o contraseña incorrectos"))));
    }

    JsonObject customerBySubdomain(String subdomain) {
        for (JsonObject c : st.all("customers")) if (subdomain.equalsIgnoreCase(s(c, "subdomain"))) return c;
        return null;
    }

    /** The customer a proxied request names by its host ("renca.customers.example"), or null. */
    String hostCustomer(Req r) {
        String host = r.host == null ? "" : r.host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        for (JsonObject c : st.all("customers")) {
            if (host.equals(s(c, "url").replaceAll("/$", "")) || host.startsWith(s(c, "subdomain") + ".")) return s(c, "id");
        }
        return null;
    }

    List<JsonObject> scoped(Req r, List<JsonObject> items) {
        String customer = hostCustomer(r);
        if (customer == null) return items;
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject o : items) if (customer.equals(s(o, "customer_id"))) kept.add(o);
        return kept;
    }

    private List<JsonObject> customers(List<JsonObject> rows) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject c : rows) views.add(obj("id", s(c, "id"), "name", s(c, "name"), "logo", s(c, "logo"), "subdomain", s(c, "subdomain")));
        return views;
    }

    private Res userClients(Req r) {
        String name = r.args.isEmpty() ? r.param("username") : r.args.get(0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : st.all("users")) {
            if (empty(name) || !(name.equalsIgnoreCase(s(u, "username", "")) || name.equalsIgnoreCase(s(u, "email", "")) || name.equals(s(u, "id")))) continue;
            for (String id : Store.strings(u, "customer_ids")) if (st.find("customers", id) != null) rows.add(st.find("customers", id));
        }
        return list(r, customers(rows));
    }

    /** Registers the device and answers its configuration: module statuses, update policy, globals. */
    private Res deviceSync(Req r) {
        JsonObject body = r.json();
        String deviceId = s(body, "device_id"), version = s(body, "app_version", ""), customer = s(body, "customer_id", "");
        if (empty(deviceId) || empty(s(body, "device_os"))) return Res.json(422, obj("error", "true", "data", obj("message", obj("device_id", BackendStandIn.list("device_id y device_os son obligatorios")))));
        List<JsonObject> known = st.where("devices", "device_id", deviceId);
        JsonObject device = known.isEmpty() ? st.add("devices", new JsonObject()) : known.get(0);
        device.addProperty("device_id", deviceId);
        device.addProperty("device_os", s(body, "device_os"));
        device.addProperty("app_version", version);
        device.addProperty("customer_id", customer);
        device.addProperty("updated_at", Store.now());

        JsonObject conf = st.conf("device_configuration");
        JsonObject over = conf.getAsJsonObject("customers").has(customer) ? conf.getAsJsonObject("customers").getAsJsonObject(customer) : new JsonObject();
        Map<String, String> statuses = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : conf.getAsJsonObject("modules").entrySet()) statuses.put(e.getKey(), e.getValue().getAsString());
        if (over.has("modules")) for (Map.Entry<String, JsonElement> e : over.getAsJsonObject("modules").entrySet()) statuses.put(e.getKey(), e.getValue().getAsString());
        Map<String, JsonArray> modules = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : statuses.entrySet()) {
            int dot = e.getKey().lastIndexOf('.');
            String module = e.getKey().substring(0, dot), type = e.getKey().substring(dot + 1);
            if (!modules.containsKey(module)) modules.put(module, new JsonArray());
            JsonObject status = Store.copy(conf.getAsJsonObject("statuses").getAsJsonObject(e.getValue()));
            status.addProperty("id", e.getValue());
            modules.get(module).add(obj("type", type, "status", status));
        }
        JsonArray moduleList = new JsonArray();
        for (Map.Entry<String, JsonArray> e : modules.entrySet()) moduleList.add(obj("name", e.getKey(), "configurations", e.getValue()));
        JsonArray global = new JsonArray();
        global.add(obj("key", "base.url", "value", hostCustomer(r) == null ? app.baseUrl() : "http://" + r.host + "/"));
        global.add(obj("key", "sessions.time", "value", s(conf, "sessions_time")));
        global.add(obj("key", "aws.key", "value", s(conf, "aws_key")));
        global.add(obj("key", "aws.secret", "value", s(conf, "aws_secret")));
        global.add(obj("key", "app_disabled", "value", s(over, "app_disabled", "")));
        String update = "";
        if (newer(s(over, "minimum_version", s(conf, "minimum_version")), version)) update = "forced_update";
        else if (newer(s(over, "latest_version", s(conf, "latest_version")), version)) update = "recommended_update";
        return ok(obj("configuration", over.has("configuration") ? over.get("configuration") : new JsonArray(), "modules", moduleList, "global_configuration", global, "update", update));
    }

    /** True when version a is above b, compared number by number ("7.10" above "7.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Res follow(Req r) {
        JsonObject body = r.json();
        String type = s(body, "entity_type"), id = s(body, "entity_id");
        if (!"Activity".equals(type) || st.find("activities", id) == null) return Res.json(422, obj("error", "true", "data", obj("message", obj("entity_id", BackendStandIn.list("La entidad a seguir no existe")))));
        JsonObject f = follower(type, id);
        if (f == null) {
            f = st.add("followers", obj("entity_type", type, "entity_id", id, "device_id", s(body, "device_id", ""), "customer_id", s(body, "customer_id", ""), "created_at", Store.now()));
        }
        return ok(f);
    }

    JsonObject follower(String type, String id) {
        for (JsonObject f : st.where("followers", "entity_id", id)) if (type.equals(s(f, "entity_type"))) return f;
        return null;
    }

    private Res unfollow(String id) {
        JsonObject f = st.find("followers", id);
        if (f == null) return Res.json(404, obj("code", "404", "message", "El seguimiento " + id + " no existe"));
        st.remove("followers", f);
        return Res.json(200, obj("code", "200", "message", "Se dejó de seguir la actividad"));
    }

    private Res acceptTerms(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        String at = Store.now();
        user.addProperty("terms_accepted_at", at);
        user.addProperty("terms_id", s(st.conf("terms"), "id"));
        return ok(obj("code", "200", "message", "Términos y condiciones aceptados", "accepted_at", at));
    }

    /**
     * Nothing is mailed in this stub: a match only adds a `password_resets` row and returns the
     * "instructions sent" message.
     */
    private Res passwordReset(Req r) {
        JsonObject body = r.json();
        String email = s(body, "email", s(body, "username"));
        for (JsonObject u : st.all("users")) {
            if (!empty(email) && (email.equalsIgnoreCase(s(u, "email", "")) || email.equalsIgnoreCase(s(u, "username", "")))) {
                st.add("password_resets", obj("user_id", s(u, "id"), "created_at", Store.now()));
                return ok(obj("code", "200", "message", "Enviamos las instrucciones para recuperar la contraseña a " + s(u, "email")));
            }
        }
        return refused(obj("code", "404", "message", empty(email) ? "Ingrese su correo" : "No existe un usuario con el correo " + email));
    }

    private Res findUser(Req r) {
        if (auth(r) == null) return unauthorized();
        String rut = s(r.json(), "rut");
        if (!Store.rutOk(rut)) return refused(obj("code", "422", "message", BackendStandIn.list("El RUT " + rut + " no es válido")));
        JsonObject u = userByRut(rut);
        if (u == null) return refused(obj("code", "404", "message", BackendStandIn.list("No existe un participante con RUT " + rut)));
        JsonObject v = userView(u);
        v.addProperty("code", "200");
        v.add("message", new JsonArray());
        return ok(v);
    }

    private Res searchUsers(Req r) {
        if (auth(r) == null) return unauthorized();
        JsonObject body = r.json();
        String text = Store.fold(s(body, "name", s(body, "search", "")));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : st.all("users")) {
            String full = Store.fold(s(u, "name", "") + " " + s(u, "f_lastname", "") + " " + s(u, "m_lastname", ""));
            if (!text.isEmpty() && full.contains(text)) found.add(userView(u));
        }
        return list(r, found);
    }

    /** Shared checks of the person fields in a profile, renter or participant body. */
    void personErrors(JsonObject body, JsonObject m, boolean requireAll) {
        String type = s(body, "identity_document_type_id"), rut = s(body, "rut");
        JsonObject conf = st.conf("registration_configuration");
        if (empty(rut)) err(m, "rut", "El documento de identidad es obligatorio");
        else if (conf.getAsJsonObject("home_identity_document_type").has(s(body, "identity_document_type_id", "")) && !Store.rutOk(rut)) err(m, "rut", "El RUT " + rut + " no es válido");
        if (empty(type) || !conf.getAsJsonObject("identity_document_types").has(type)) err(m, "identity_document_type_id", "Seleccione un tipo de documento válido");
        if (empty(s(body, "country_id")) || !conf.getAsJsonObject("countries").has(s(body, "country_id"))) err(m, "country_id", "Seleccione un país válido");
        if (!requireAll) return;
        if (empty(s(body, "name"))) err(m, "name", "El nombre es obligatorio");
        if (empty(s(body, "f_lastname"))) err(m, "f_lastname", "El apellido paterno es obligatorio");
        if (Store.date(s(body, "birthdate")) == null) err(m, "birthdate", "La fecha de nacimiento no es válida");
        if (!"M".equals(s(body, "gender")) && !"F".equals(s(body, "gender"))) err(m, "gender", "Seleccione el género");
        if (!empty(s(body, "email")) && !s(body, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) err(m, "email", "El correo no es válido");
    }

    /** Copies the person fields of a body onto a user, the birthdate stored as yyyy-MM-dd. */
    JsonObject applyPerson(JsonObject u, JsonObject body) {
        for (String k : new String[]{"rut", "name", "f_lastname", "m_lastname", "email", "gender", "identity_document_type_id", "country_id", "phone", "photo"}) {
            if (!empty(s(body, k))) u.addProperty(k, s(body, k));
        }
        if (!empty(s(body, "rut"))) u.addProperty("rut", Store.rutNorm(s(body, "rut")));
        Date birth = Store.date(s(body, "birthdate"));
        if (birth != null) u.addProperty("birthdate", Store.format(birth, "yyyy-MM-dd"));
        return u;
    }

    private Res editProfile(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        JsonObject m = new JsonObject();
        if (!r.args.get(0).equals(s(user, "id"))) err(m, "user", "Solo puede editar su propio perfil");
        JsonObject body = r.json();
        personErrors(body, m, true);
        JsonObject other = userByRut(s(body, "rut"));
        if (other != null && other != user) err(m, "rut", "El RUT " + s(body, "rut") + " pertenece a otro usuario");
        if (m.entrySet().size() > 0) return refused(obj("message", m));
        applyPerson(user, body);
        JsonObject v = userView(user);
        v.add("message", new JsonObject());
        return ok(v);
    }

    private Res createRenter(Req r) {
        JsonObject body = r.json(), m = new JsonObject();
        personErrors(body, m, true);
        if (userByRut(s(body, "rut")) != null) err(m, "rut", "Ya existe un usuario con el RUT " + s(body, "rut"));
        if (m.entrySet().size() > 0) return refused(obj("errors", m, "message", "Datos inválidos"));
        JsonObject u = applyPerson(st.add("users", new JsonObject()), body);
        u.addProperty("customer_id", st.conf("config").get("customer_id").getAsString());
        u.add("customer_ids", Store.json(BackendStandIn.list(s(u, "customer_id"))));
        return ok(userView(u));
    }

    // ---- content ----

    private Res filters(Req r) {
        String location = r.param("location");
        List<JsonObject> publicActivities = new ArrayList<>();
        for (JsonObject a : st.all("activities")) if ("1".equals(s(a, "publics"))) publicActivities.add(a);
        JsonArray data = new JsonArray();
        for (JsonObject p : st.all("filters")) {
            if (!empty(location) && !location.equals(s(p.getAsJsonObject("placement"), "location"))) continue;
            JsonObject v = Store.copy(p), f = v.getAsJsonObject("filter");
            for (JsonElement o : arr(f, "options")) {
                JsonObject option = o.getAsJsonObject();
                int count = Store.filter(publicActivities, s(f, "field").split("\\|"), s(f, "operator", "="), s(option, "option_value", "")).size();
                option.addProperty("counter", String.valueOf(count));
            }
            data.add(v);
        }
        return ok(data);
    }

    private Res videos(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject v : st.all("videos")) {
            if (r.args.size() > 0 && !r.args.get(0).equals(s(v, "entity_type"))) continue;
            if (r.args.size() > 1 && !r.args.get(1).equals(s(v, "entity_id"))) continue;
            rows.add(v);
        }
        return list(r, rows);
    }

    /** Activities with a position within "distance" km of the point, as map items. */
    private Res maps(Req r) {
        double lat, lng, km;
        try {
            lat = Double.parseDouble(r.param("latitude"));
            lng = Double.parseDouble(r.param("longitude"));
            km = Double.parseDouble(r.param("distance"));
        } catch (RuntimeException e) {
            return Res.json(422, obj("error", "true", "data", obj("message", "latitude, longitude y distance son obligatorios")));
        }
        JsonArray items = new JsonArray();
        for (JsonObject a : scoped(r, st.all("activities"))) {
            if (!"1".equals(s(a, "publics")) || empty(s(a, "latitude"))) continue;
            double la = Double.parseDouble(s(a, "latitude")), lo = Double.parseDouble(s(a, "longitude"));
            double dLat = Math.toRadians(la - lat), dLng = Math.toRadians(lo - lng);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la)) * Math.pow(Math.sin(dLng / 2), 2);
            if (2 * 6371 * Math.asin(Math.sqrt(h)) > km) continue;
            JsonObject cat = st.find("categories", s(a, "activity_category_id"));
            items.add(obj("id", s(a, "id"), "name", s(a, "name"), "type", "activity", "latitude", s(a, "latitude"), "longitude", s(a, "longitude"),
                    "map_icon", s(cat, "map_icon", ""), "activitytimes", arr(a, "activity_times")));
        }
        return ok(items);
    }

    private Res messages(Req r) {
        JsonObject body = r.json();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : st.where("messages", "entity_id", s(body, "entity_id"))) if (s(m, "entity_type", "").equals(s(body, "entity_type"))) rows.add(m);
        return list(r, rows);
    }

    private Res postMessage(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        JsonObject body = r.json(), m = new JsonObject();
        String activity = s(body, "entity_id"), content = s(body, "content", s(body, "message"));
        if (!"Activity".equals(s(body, "entity_type")) || st.find("activities", activity) == null) err(m, "entity_id", "La actividad no existe");
        else if (!can(user, activity, "activities.posts", "create")) err(m, "permission", "No tiene permiso para publicar avisos en esta actividad");
        if (empty(content)) err(m, "content", "El aviso no puede estar vacío");
        if (m.entrySet().size() > 0) return Res.json(200, obj("action", "store", "error", "true", "messages", m));
        JsonObject saved = st.add("messages", obj("entity_type", "Activity", "entity_id", activity, "content", content.trim(), "user_id", s(user, "id"), "created_at", Store.now()));
        return Res.json(200, obj("action", "store", "error", "false", "data", saved));
    }

    String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The page a shared news link opens. */
    Res newsPage(String id) {
        JsonObject n = st.find("news", id);
        if (n == null) return new Res(404, "text/html; charset=utf-8", "<html><body><h1>Noticia no encontrada</h1></body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return Res.html("<html><head><meta charset=\"utf-8\"><title>" + html(s(n, "header")) + "</title></head><body><h1>" + html(s(n, "header"))
                + "</h1><p>" + html(s(n, "published_date")) + "</p>" + s(n, "body", "") + "</body></html>");
    }

    // ---- payment orders: a page that always answers unpaid ----

    JsonObject paymentOrder(String concept, long amount, String source, String sourceId) {
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase(Locale.ROOT);
        return st.add("payment_orders", obj("code", code, "concept", concept, "amount", amount, "status", "unpaid", "source", source, "source_id", sourceId, "created_at", Store.now(), "attempts", new JsonArray()));
    }

    Res paymentPage(Req r, String code) {
        List<JsonObject> found = st.where("payment_orders", "code", code);
        if (found.isEmpty()) return new Res(404, "text/html; charset=utf-8", ("<html><body><h1>Orden " + html(code) + " no encontrada</h1></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        JsonObject order = found.get(0);
        String notice = "";
        if (r.method.equals("POST")) {
            order.getAsJsonArray("attempts").add(obj("at", Store.now(), "form", r.text()));
            notice = "<p><b>El pago no pudo procesarse.</b> La orden sigue sin pagar.</p>";
        }
        java.text.NumberFormat money = java.text.NumberFormat.getIntegerInstance(new Locale("es", "CL"));
        return Res.html("<html><head><meta charset=\"utf-8\"><title>Pago " + html(code) + "</title></head><body><h1>Orden de pago " + html(code) + "</h1>"
                + "<p>" + html(s(order, "concept")) + "</p><p>Monto: $" + money.format(Long.parseLong(s(order, "amount"))) + "</p>"
                + "<p>Estado: No pagado (unpaid)</p>" + notice + "<p>Intentos: " + order.getAsJsonArray("attempts").size() + "</p>"
                + "<form method=\"post\" action=\"/payment/" + html(code) + "\"><input type=\"hidden\" name=\"code\" value=\"" + html(code) + "\"><button type=\"submit\">Pagar</button></form></body></html>");
    }

    // ---- activities ----

    JsonObject permission(JsonObject user, String activity, String controller) {
        if (user == null) return null;
        for (JsonObject staff : st.where("staff", "user_id", s(user, "id"))) {
            if (!activity.equals(s(staff, "activity_id"))) continue;
            for (JsonElement p : arr(st.conf("roles"), s(staff, "role"))) if (controller.equals(s(p.getAsJsonObject(), "controller"))) return p.getAsJsonObject();
        }
        return null;
    }

    boolean can(JsonObject user, String activity, String controller, String action) {
        return "true".equals(s(permission(user, activity, controller), action));
    }

    List<JsonObject> registrations(String activity) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : st.where("registrations", "activity_id", activity)) if (!"cancelled".equals(s(g, "status"))) list.add(g);
        return list;
    }

    JsonObject registrationOf(String activity, String userId) {
        for (JsonObject g : registrations(activity)) if (userId != null && userId.equals(s(g, "user_id"))) return g;
        return null;
    }

    JsonObject activityView(JsonObject a, JsonObject user) {
        JsonObject v = Store.copy(a);
        v.remove("questions");
        String id = s(a, "id");
        v.addProperty("registrations_count", String.valueOf(registrations(id).size()));
        JsonObject f = follower("Activity", id);
        v.addProperty("favorite", f != null ? "true" : "false");
        v.addProperty("favoriteId", f != null ? s(f, "id") : "");
        JsonObject complex = st.find("complexes", s(a, "complex_id"));
        if (complex != null) {
            v.add("complex", obj("id", s(complex, "id"), "name", s(complex, "name"), "address", s(complex, "address"), "photo", s(complex, "photo")));
            for (JsonElement fa : arr(complex, "facilities")) if (s(fa.getAsJsonObject(), "id").equals(s(a, "field_id"))) v.add("facility", obj("id", s(a, "field_id"), "name", s(fa.getAsJsonObject(), "name")));
        }
        JsonObject category = st.find("categories", s(a, "activity_category_id"));
        if (category != null) v.add("category", obj("photo", s(category, "photo")));
        JsonObject c = st.find("customers", s(a, "customer_id"));
        if (c != null) {
            v.addProperty("customer_name", s(c, "name"));
            v.addProperty("customer_logo", s(c, "logo"));
            v.addProperty("customer_subdomain", s(c, "subdomain"));
            v.addProperty("customer_url", s(c, "url"));
            v.addProperty("customer_ssl", s(c, "ssl"));
        }
        JsonArray sessions = new JsonArray();
        for (JsonObject session : st.where("sessions", "activity_id", id)) sessions.add(sessionView(session));
        v.add("sessions", sessions);
        JsonArray responsibles = new JsonArray(), permissions = new JsonArray();
        for (JsonObject staff : st.where("staff", "activity_id", id)) {
            if ("teacher".equals(s(staff, "role"))) responsibles.add(obj("user", userView(st.find("users", s(staff, "user_id")))));
            if (user != null && s(user, "id").equals(s(staff, "user_id"))) for (JsonElement p : arr(st.conf("roles"), s(staff, "role"))) permissions.add(p);
        }
        v.add("responsibles", responsibles);
        v.add("permissions", permissions);
        return v;
    }

    /** Public activities, or with "mine" the ones the user works in or is registered in. */
    private Res activities(Req r, boolean mine) {
        String token = r.header("X-Auth-Token");
        JsonObject user = auth(r);
        if ((mine || !empty(token)) && user == null) return unauthorized();
        String module = r.seg.size() == 3 ? r.seg.get(2) : null;
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject a : scoped(r, st.all("activities"))) {
            if (module != null && !module.equals(s(a, "module_id"))) continue;
            String id = s(a, "id");
            boolean listed = mine ? hasStaff(user, id) || registrationOf(id, s(user, "id")) != null : "1".equals(s(a, "publics"));
            if (listed) views.add(activityView(a, user));
        }
        return list(r, views);
    }

    private boolean hasStaff(JsonObject user, String activity) {
        for (JsonObject staff : st.where("staff", "user_id", s(user, "id"))) if (activity.equals(s(staff, "activity_id"))) return true;
        return false;
    }

    private Res activity(String id) {
        JsonObject a = st.find("activities", id);
        return a == null ? notFound("La actividad " + id) : ok(activityView(a, null));
    }

    private Res activityPhoto(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        String activity = r.args.get(0), file = s(r.json(), "file");
        JsonObject m = new JsonObject();
        if (st.find("activities", activity) == null) return notFound("La actividad " + activity);
        if (!can(user, activity, "activities.photos", "create")) err(m, "permission", "No tiene permiso para subir fotos a esta actividad");
        if (empty(file) || !st.objects.containsKey(key(file))) err(m, "file", "El archivo no fue subido");
        if (m.entrySet().size() > 0) return refused(obj("code", "422", "message", m));
        JsonObject album = null;
        for (JsonObject al : st.where("albums", "entity_id", activity)) if ("Activity".equals(s(al, "entity_type"))) album = al;
        if (album == null) album = st.add("albums", obj("world", "activities", "world_id", "1", "entity_type", "Activity", "entity_id", activity, "name", "Fotos de la actividad", "created_at", Store.now()));
        st.add("photos", obj("album_id", s(album, "id"), "file", file, "user_id", s(user, "id"), "created_at", Store.now()));
        return ok(obj("code", "200", "message", new JsonObject()));
    }

    static String key(String file) {
        return file.replaceAll("/{2,}", "/").replaceAll("^/", "");
    }

    // ---- registrations ----

    /** The registration questions of an activity; with a registration, its answers filled in. */
    JsonArray questionViews(JsonObject activity, JsonObject registration, boolean displayValues) {
        JsonArray list = new JsonArray();
        JsonObject answers = registration != null && registration.has("answers") ? registration.getAsJsonObject("answers") : new JsonObject();
        for (JsonElement e : arr(activity, "questions")) {
            JsonObject q = Store.copy(e.getAsJsonObject());
            String value = s(answers, s(q, "code"));
            if (value != null) {
                boolean options = "options".equals(s(q, "type")) || "link".equals(s(q, "type"));
                q.addProperty("value", displayValues ? display(q, value) : value);
                q.add("answer", options ? obj("id", "0", "options", BackendStandIn.list()) : obj("id", "0", "value", value));
                if (options) q.getAsJsonObject("answer").getAsJsonArray("options").add(obj("id", value, "name", display(q, value)));
            }
            list.add(q);
        }
        return list;
    }

    private static String display(JsonObject question, String value) {
        for (JsonElement o : arr(question, "options")) if (value.equals(s(o.getAsJsonObject(), "id"))) return s(o.getAsJsonObject(), "text");
        return value;
    }

    /** A registration as the participants list reads it: additionaldata holds the answers, the app adds the person's own data. */
    JsonObject participantView(JsonObject g) {
        JsonObject user = st.find("users", s(g, "user_id")), activity = st.find("activities", s(g, "activity_id"));
        JsonArray extra = new JsonArray();
        for (JsonElement q : questionViews(activity, g, true)) {
            if (q.getAsJsonObject().has("value")) extra.add(obj("name", s(q.getAsJsonObject(), "name"), "value", s(q.getAsJsonObject(), "value")));
        }
        return obj("id", s(g, "id"), "id_registro", s(g, "id"), "activity_id", s(g, "activity_id"), "status", s(g, "status"),
                "payment_status", s(g, "payment_status", ""), "offline", "0", "user", userView(user), "additionaldata", extra);
    }

    /** Everything wrong with a registration body; an empty object when it can be stored. */
    JsonObject registrationErrors(JsonObject activity, JsonObject ticket, JsonObject body, boolean staff) {
        JsonObject m = new JsonObject();
        JsonObject existing = userByRut(s(body, "rut"));
        personErrors(body, m, existing == null);
        for (JsonElement e : arr(activity, "questions")) {
            JsonObject q = e.getAsJsonObject();
            String value = s(body, s(q, "code"));
            if ("1".equals(s(q, "required")) && empty(value)) err(m, s(q, "code"), "La pregunta \"" + s(q, "name") + "\" es obligatoria");
            if (!empty(value) && "options".equals(s(q, "type")) && display(q, value).equals(value) && arr(q, "options").size() > 0) {
                err(m, s(q, "code"), "La opción elegida en \"" + s(q, "name") + "\" no existe");
            }
        }
        String id = s(activity, "id");
        if (existing != null && registrationOf(id, s(existing, "id")) != null) err(m, "rut", "El participante con RUT " + s(body, "rut") + " ya está inscrito en esta actividad");
        int limit = empty(s(activity, "limit")) ? 0 : Integer.parseInt(s(activity, "limit"));
        if (limit > 0 && registrations(id).size() >= limit) err(m, "limit", "No quedan cupos en esta actividad");
        if (!staff && !"open".equals(s(activity, "inscription"))) err(m, "inscription", "Las inscripciones de esta actividad están cerradas");
        if (ticket != null) {
            Date birth = Store.date(s(body, "birthdate", s(existing, "birthdate")));
            JsonObject limits = ticket.getAsJsonObject("limitation");
            if (birth != null && limits != null) {
                int age = age(birth);
                if ((!empty(s(limits, "age_start")) && age < Integer.parseInt(s(limits, "age_start"))) || (!empty(s(limits, "age_end")) && age > Integer.parseInt(s(limits, "age_end")))) {
                    err(m, "birthdate", "La entrada \"" + s(ticket, "name") + "\" es para edades entre " + s(limits, "age_start") + " y " + s(limits, "age_end") + " años");
                }
            }
            String now = Store.now();
            String opens = s(ticket.getAsJsonObject("registrationStartTime"), "date"), closes = s(ticket.getAsJsonObject("registrationExpirationTime"), "date");
            if ((opens != null && now.compareTo(opens) < 0) || (closes != null && now.compareTo(closes) > 0)) err(m, "ticket", "La venta de \"" + s(ticket, "name") + "\" no está abierta");
        }
        return m;
    }

    static int age(Date birth) {
        Calendar b = Calendar.getInstance(), n = Calendar.getInstance();
        b.setTime(birth);
        int age = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) age--;
        return age;
    }

    /** Creates or updates the person and adds the registration. */
    JsonObject register(JsonObject activity, JsonObject ticket, JsonObject body, String status, String by) {
        JsonObject user = userByRut(s(body, "rut"));
        if (user == null) {
            user = st.add("users", new JsonObject());
            user.addProperty("customer_id", s(activity, "customer_id"));
            user.add("customer_ids", Store.json(BackendStandIn.list(s(activity, "customer_id"))));
        }
        applyPerson(user, body);
        JsonObject answers = new JsonObject();
        for (JsonElement e : arr(activity, "questions")) {
            String code = s(e.getAsJsonObject(), "code");
            if (!empty(s(body, code))) answers.addProperty(code, s(body, code));
        }
        return st.add("registrations", obj("activity_id", s(activity, "id"), "user_id", s(user, "id"), "ticket_id", ticket == null ? null : s(ticket, "id"),
                "status", status, "payment_status", ticket != null && price(ticket) > 0 ? "unpaid" : "", "answers", answers,
                "activation_date", Store.date(s(body, "activation_date")) == null ? Store.now() : Store.format(Store.date(s(body, "activation_date")), Store.DATE_TIME),
                "created_by", by));
    }

    static long price(JsonObject ticket) {
        return (long) (Double.parseDouble(s(ticket, "price", "0")) + Double.parseDouble(s(ticket, "annual_fee", "0")));
    }

    private Res verifyRut(Req r, boolean staff) {
        JsonObject user = auth(r);
        if (staff && user == null) return unauthorized();
        JsonObject activity = st.find("activities", r.args.get(0));
        if (activity == null) return notFound("La actividad " + r.args.get(0));
        JsonObject q = staff ? r.json() : new JsonObject();
        if (!staff) for (String[] p : r.query) q.addProperty(p[0], p[1]);
        List<String> messages = new ArrayList<>();
        JsonObject m = new JsonObject();
        personErrors(q, m, false);
        for (Map.Entry<String, JsonElement> e : m.entrySet()) for (JsonElement x : e.getValue().getAsJsonArray()) messages.add(x.getAsString());
        if (staff && !can(user, s(activity, "id"), "activities.registrations", "create")) messages.add("No tiene permiso para inscribir participantes en esta actividad");
        if (!staff && !"open".equals(s(activity, "inscription"))) messages.add("Las inscripciones de esta actividad están cerradas");
        JsonObject found = userByRut(s(q, "rut"));
        if (found != null && registrationOf(s(activity, "id"), s(found, "id")) != null) messages.add("El participante con RUT " + s(q, "rut") + " ya está inscrito en esta actividad");
        if (found != null && !staff && !empty(s(q, "birthdate")) && Store.date(s(q, "birthdate")) != null && !Store.format(Store.date(s(q, "birthdate")), "yyyy-MM-dd").equals(s(found, "birthdate"))) {
            messages.add("La fecha de nacimiento no corresponde al RUT " + s(q, "rut"));
        }
        if (!messages.isEmpty()) return Res.json(200, obj("error", "true", "data", obj("message", messages)));
        return Res.json(200, obj("error", "false", "data", obj("user", userView(found), "questions", questionViews(activity, null, false), "message", new JsonArray())));
    }

    private Res createRegistration(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        JsonObject activity = st.find("activities", r.args.get(0));
        if (activity == null) return notFound("La actividad " + r.args.get(0));
        if (!r.jsonOk()) return refused(obj("code", "400", "message", obj("body", BackendStandIn.list("El cuerpo de la solicitud no es JSON válido"))));
        JsonObject body = r.json(), m = registrationErrors(activity, null, body, true);
        if (!can(user, s(activity, "id"), "activities.registrations", "create")) err(m, "permission", "No tiene permiso para inscribir participantes en esta actividad");
        if (m.entrySet().size() > 0) return refused(obj("code", "422", "message", m));
        JsonObject g = register(activity, null, body, "active", s(user, "id"));
        return ok(obj("code", "200", "message", new JsonObject(), "id", s(g, "id")));
    }

    private Res participants(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        String activity = r.args.get(0);
        if (st.find("activities", activity) == null) return notFound("La actividad " + activity);
        if (!can(user, activity, "activities.registrations", "show") && !can(user, activity, "activities.registrations.evaluations", "show")) {
            return Res.json(403, obj("error", "true", "data", obj("message", "No tiene permiso para ver los participantes")));
        }
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject g : registrations(activity)) views.add(participantView(g));
        Collections.sort(views, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Store.fold(s(a.getAsJsonObject("user"), "name")).compareTo(Store.fold(s(b.getAsJsonObject("user"), "name")));
            }
        });
        return list(r, views);
    }

    private Res editRegistration(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        JsonObject activity = st.find("activities", r.args.get(0));
        JsonObject g = activity == null ? null : registrationOf(r.args.get(0), r.args.get(1));
        if (g == null) return Res.json(200, obj("error", "true", "data", obj("message", BackendStandIn.list("El participante no está inscrito en esta actividad"))));
        if (!can(user, r.args.get(0), "activities.registrations", "edit")) return Res.json(200, obj("error", "true", "data", obj("message", BackendStandIn.list("No tiene permiso para editar participantes"))));
        return Res.json(200, obj("error", "false", "data", obj("user", userView(st.find("users", r.args.get(1))), "questions", questionViews(activity, g, false), "message", new JsonArray())));
    }

    private Res updateRegistration(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        JsonObject activity = st.find("activities", r.args.get(0));
        JsonObject g = activity == null ? null : registrationOf(r.args.get(0), r.args.get(1));
        JsonObject m = new JsonObject(), body = r.json();
        if (g == null) err(m, "registration", "El participante no está inscrito en esta actividad");
        else {
            if (!can(user, r.args.get(0), "activities.registrations", "edit")) err(m, "permission", "No tiene permiso para editar participantes");
            personErrors(body, m, true);
            JsonObject other = userByRut(s(body, "rut"));
            if (other != null && !s(other, "id").equals(s(g, "user_id"))) err(m, "rut", "El RUT " + s(body, "rut") + " pertenece a otra persona");
            for (JsonElement e : arr(activity, "questions")) {
                JsonObject q = e.getAsJsonObject();
                if ("1".equals(s(q, "required")) && empty(s(body, s(q, "code"))) && empty(s(g.getAsJsonObject("answers"), s(q, "code")))) err(m, s(q, "code"), "La pregunta \"" + s(q, "name") + "\" es obligatoria");
            }
        }
        if (m.entrySet().size() > 0) return Res.json(200, obj("error", "true", "data", obj("errors", m)));
        JsonObject person = applyPerson(st.find("users", s(g, "user_id")), body);
        for (JsonElement e : arr(activity, "questions")) {
            String code = s(e.getAsJsonObject(), "code");
            if (!empty(s(body, code))) g.getAsJsonObject("answers").addProperty(code, s(body, code));
        }
        return Res.json(200, obj("error", "false", "data", obj("user", userView(person), "questions", questionViews(activity, g, true), "errors", new JsonObject())));
    }

    /** Public ticket registration: "validate" checks the form, "registration" stores it and orders the payment. */
    private Res ticket(Req r, boolean store) {
        JsonObject activity = st.find("activities", r.args.get(0)), ticket = null;
        for (JsonElement t : arr(activity, "tickets")) if (r.args.get(1).equals(s(t.getAsJsonObject(), "id"))) ticket = t.getAsJsonObject();
        if (activity == null || ticket == null) {
            JsonObject m = obj("ticket", BackendStandIn.list("La entrada no existe"));
            return Res.json(200, obj("error", "true", "data", obj("code", "404", "message", m, "error", m)));
        }
        JsonObject body = r.json(), m = registrationErrors(activity, ticket, body, false);
        String feePaid = empty(s(ticket, "annual_fee")) || Double.parseDouble(s(ticket, "annual_fee")) == 0 ? "true" : "false";
        if (!store) {
            return Res.json(200, obj("error", m.entrySet().size() > 0 ? "true" : "false", "data", obj("message", m, "ticket", ticket, "isAnnualFeePaid", feePaid)));
        }
        if (m.entrySet().size() > 0) return Res.json(200, obj("error", "false", "data", obj("code", "422", "error", m)));
        long amount = price(ticket);
        JsonObject g = register(activity, ticket, body, amount > 0 ? "pending" : "active", null);
        String code = "";
        if (amount > 0) code = s(paymentOrder(s(activity, "name") + " - " + s(ticket, "name"), amount, "registration", s(g, "id")), "code");
        g.addProperty("payment_order", code);
        return Res.json(200, obj("error", "false", "data", obj("code", "200", "paymentOrderCode", code, "error", new JsonObject())));
    }

    // ---- sessions and attendances ----

    JsonObject sessionView(JsonObject session) {
        JsonObject v = Store.copy(session);
        JsonObject activity = st.find("activities", s(session, "activity_id"));
        for (JsonElement t : arr(activity, "activity_times")) if (s(t.getAsJsonObject(), "id").equals(s(session, "activity_time_id"))) v.add("activitytime", t);
        int present = 0;
        List<JsonObject> regs = registrations(s(session, "activity_id"));
        for (JsonObject a : st.where("attendances", "activity_session_id", s(session, "id"))) if ("1".equals(s(a, "attendance"))) present++;
        v.add("attendances_numbers", obj("attendances", present, "total", regs.size()));
        v.addProperty("offline", "0");
        if (!v.has("start_time")) v.addProperty("start_time", "");
        return v;
    }

    private JsonObject sessionOf(Req r) {
        JsonObject session = st.find("sessions", r.args.get(1));
        return session != null && r.args.get(0).equals(s(session, "activity_id")) ? session : null;
    }

    private Res sessions(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        String activity = r.args.get(0);
        if (!can(user, activity, "activities.sessions", "show")) return Res.json(403, obj("error", "true", "data", obj("message", "No tiene permiso para ver las sesiones")));
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject session : st.where("sessions", "activity_id", activity)) views.add(sessionView(session));
        Collections.sort(views, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return s(b, "date").compareTo(s(a, "date"));
            }
        });
        return list(r, views);
    }

    /** The start window: 15 minutes before the session until 5 minutes after its end (one hour long if none). */
    static Date[] window(JsonObject session) {
        Date begin = Store.date(s(session, "date")), end = Store.date(s(session, "date_end"));
        if (end == null) end = new Date(begin.getTime() + 3600000L);
        return new Date[]{new Date(begin.getTime() - 15 * 60000L), new Date(end.getTime() + 5 * 60000L)};
    }

    private Res startSession(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        JsonObject session = sessionOf(r), body = r.json(), m = new JsonObject();
        String code = "032";
        if (session == null) return notFound("La sesión " + r.args.get(1));
        Date[] window = window(session);
        Date now = new Date();
        if (!can(user, r.args.get(0), "activities.sessions", "edit")) err(m, "permission", "No tiene permiso para iniciar sesiones");
        else if (!empty(s(session, "start_time"))) {
            code = "033";
            err(m, "start_time", "La sesión ya fue iniciada a las " + s(session, "start_time"));
        } else if (now.before(window[0]) || now.after(window[1])) {
            err(m, "start_time", "La sesión solo puede iniciarse entre " + Store.format(window[0], "dd/MM/yyyy HH:mm") + " y " + Store.format(window[1], "HH:mm"));
        }
        if (empty(s(body, "latitude")) || empty(s(body, "longitude"))) err(m, "latitude", "La ubicación es obligatoria");
        if (s(body, "start_time") == null || !s(body, "start_time").matches("\\d{2}:\\d{2}:\\d{2}")) err(m, "start_time", "La hora de inicio no es válida");
        if (m.entrySet().size() > 0) return refused(obj("code", code, "message", m));
        session.addProperty("start_time", s(body, "start_time"));
        session.addProperty("latitude", s(body, "latitude"));
        session.addProperty("longitude", s(body, "longitude"));
        session.addProperty("status", "started");
        session.addProperty("started_by", s(user, "id"));
        return ok(obj("code", "031", "message", new JsonObject()));
    }

    /** The attendance rows of a session, one per registration, made when first asked for. */
    List<JsonObject> attendanceRows(JsonObject session) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : registrations(s(session, "activity_id"))) {
            JsonObject row = null;
            for (JsonObject a : st.where("attendances", "activity_session_id", s(session, "id"))) if (s(g, "id").equals(s(a, "activity_registration_id"))) row = a;
            if (row == null) {
                row = st.add("attendances", obj("activity_session_id", s(session, "id"), "activity_registration_id", s(g, "id"), "attendance", "0",
                        "note", "", "access_count", "0", "created_at", Store.now()));
            }
            rows.add(row);
        }
        return rows;
    }

    private JsonObject attendanceView(JsonObject a) {
        JsonObject g = st.find("registrations", s(a, "activity_registration_id"));
        JsonObject user = userView(st.find("users", s(g, "user_id")));
        JsonObject v = Store.copy(a);
        v.addProperty("rut", s(user, "rut"));
        v.add("registration", obj("status", s(g, "status"), "user", user));
        return v;
    }

    private Res attendances(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        JsonObject session = sessionOf(r);
        if (session == null) return notFound("La sesión " + r.args.get(1));
        if (!can(user, r.args.get(0), "activities.sessions", "show")) return Res.json(403, obj("error", "true", "data", obj("message", "No tiene permiso para ver la asistencia")));
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject a : attendanceRows(session)) views.add(attendanceView(a));
        return list(r, views);
    }

    private Res saveAttendances(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        JsonObject session = sessionOf(r), m = new JsonObject();
        if (session == null) return notFound("La sesión " + r.args.get(1));
        if (!can(user, r.args.get(0), "activities.sessions", "edit")) err(m, "permission", "No tiene permiso para tomar asistencia");
        JsonObject body = r.json();
        if (!body.has("attendances") || !body.get("attendances").isJsonObject()) err(m, "attendances", "Falta la lista de asistencias");
        if (m.entrySet().size() > 0) return refused(obj("code", "053", "message", m));
        List<JsonObject> rows = attendanceRows(session);
        Map<JsonObject, String> changes = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("attendances").entrySet()) {
            JsonObject row = null;
            for (JsonObject a : rows) if (e.getKey().equals(s(a, "id"))) row = a;
            if (row == null) err(m, "attendances", "La asistencia " + e.getKey() + " no pertenece a esta sesión");
            else changes.put(row, truthy(e.getValue().getAsString()) ? "1" : "0");
        }
        for (Map.Entry<String, String> e : withRut(body).entrySet()) {
            JsonObject row = null, person = userByRut(e.getKey());
            for (JsonObject a : rows) if (person != null && s(person, "id").equals(s(st.find("registrations", s(a, "activity_registration_id")), "user_id"))) row = a;
            if (row == null) err(m, "attendancesWithRut", "El RUT " + e.getKey() + " no está inscrito en esta actividad");
            else changes.put(row, truthy(e.getValue()) ? "1" : "0");
        }
        if (m.entrySet().size() > 0) return refused(obj("code", "053", "message", m));
        for (Map.Entry<JsonObject, String> c : changes.entrySet()) {
            c.getKey().addProperty("attendance", c.getValue());
            c.getKey().addProperty("updated_at", Store.now());
        }
        return ok(obj("code", "052", "message", new JsonObject()));
    }

    static boolean truthy(String v) {
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    /** attendancesWithRut as sent: an array of {rut, status} or a map rut to status. */
    static Map<String, String> withRut(JsonObject o) {
        Map<String, String> map = new LinkedHashMap<>();
        JsonElement e = o.get("attendancesWithRut");
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) map.put(Store.rutNorm(s(x.getAsJsonObject(), "rut")), s(x.getAsJsonObject(), "status", "false"));
        if (e != null && e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) map.put(Store.rutNorm(x.getKey()), x.getValue().getAsString());
        return map;
    }

    // ---- the offline sync ----

    /**
     * Stores the participants and sessions recorded offline. A participant that fails its checks
     * comes back as an editable message (rut and field messages) together with the session marks
     * that name its RUT; what cannot be mended comes back as a plain message.
     */
    private Res sync(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        JsonObject body = r.json();
        JsonArray editable = new JsonArray(), plain = new JsonArray(), refusedParticipants = new JsonArray();
        Set<String> refusedRuts = new HashSet<>();
        JsonObject conf = st.conf("registration_configuration");
        for (JsonElement e : arr(body, "participants")) {
            JsonObject p = e.getAsJsonObject();
            // one sent again from the sync errors names no document type or country: the home ones apply
            if (empty(s(p, "identity_document_type_id"))) p.addProperty("identity_document_type_id", conf.getAsJsonObject("home_identity_document_type").entrySet().iterator().next().getKey());
            if (empty(s(p, "country_id"))) p.addProperty("country_id", conf.getAsJsonObject("home_country").entrySet().iterator().next().getKey());
            JsonObject activity = st.find("activities", s(p, "activity_id"));
            if (activity == null) {
                plain.add(Store.json("La actividad " + s(p, "activity_id") + " no existe (participante " + s(p, "rut") + ")"));
                continue;
            }
            if (!can(user, s(activity, "id"), "activities.registrations", "create")) {
                plain.add(Store.json("Sin permiso para inscribir en " + s(activity, "name") + " (participante " + s(p, "rut") + ")"));
                continue;
            }
            JsonObject existing = userByRut(s(p, "rut"));
            if (existing != null && registrationOf(s(activity, "id"), s(existing, "id")) != null) continue;
            JsonObject m = registrationErrors(activity, null, p, true);
            if (m.entrySet().size() > 0) {
                editable.add(obj("rut", s(p, "rut", ""), "message", m));
                refusedParticipants.add(p);
                refusedRuts.add(Store.rutNorm(s(p, "rut")));
            } else {
                register(activity, null, p, "active", s(user, "id"));
            }
        }
        JsonArray keptWithId = new JsonArray(), keptWithoutId = new JsonArray();
        for (String kind : new String[]{"sessionsWithId", "sessionsWithoutId"}) {
            for (JsonElement e : arr(body, kind)) {
                JsonObject s = e.getAsJsonObject();
                String activity = s(s, "activity_id");
                if (st.find("activities", activity) == null || !can(user, activity, "activities.sessions", "edit")) {
                    plain.add(Store.json("Sin permiso para registrar sesiones en la actividad " + activity));
                    continue;
                }
                JsonObject session;
                if (kind.equals("sessionsWithId")) {
                    session = st.find("sessions", s(s, "activity_session_id"));
                    if (session == null || !activity.equals(s(session, "activity_id"))) {
                        plain.add(Store.json("La sesión " + s(s, "activity_session_id") + " no existe en la actividad " + activity));
                        continue;
                    }
                } else {
                    Date date = Store.date(s(s, "date"));
                    if (date == null) {
                        plain.add(Store.json("La sesión sin fecha de la actividad " + activity + " no se pudo crear"));
                        continue;
                    }
                    session = st.add("sessions", obj("activity_id", activity, "date", Store.format(date, Store.DATE_TIME),
                            "date_end", Store.format(new Date(date.getTime() + 3600000L), Store.DATE_TIME), "status", "finished", "created_by", s(user, "id")));
                }
                JsonObject started = s.has("session") && s.get("session").isJsonObject() ? s.getAsJsonObject("session") : null;
                if (started != null && !empty(s(started, "start_time")) && empty(s(session, "start_time"))) {
                    for (String k : new String[]{"start_time", "latitude", "longitude"}) session.addProperty(k, s(started, k));
                }
                List<JsonObject> rows = attendanceRows(session);
                if (s.has("attendances") && s.get("attendances").isJsonObject()) {
                    for (Map.Entry<String, JsonElement> a : s.getAsJsonObject("attendances").entrySet()) {
                        for (JsonObject row : rows) if (a.getKey().equals(s(row, "id"))) row.addProperty("attendance", truthy(a.getValue().getAsString()) ? "1" : "0");
                    }
                }
                Map<String, String> held = new LinkedHashMap<>();
                for (Map.Entry<String, String> a : withRut(s).entrySet()) {
                    JsonObject person = userByRut(a.getKey());
                    JsonObject row = null;
                    for (JsonObject x : rows) if (person != null && s(person, "id").equals(s(st.find("registrations", s(x, "activity_registration_id")), "user_id"))) row = x;
                    if (row != null) row.addProperty("attendance", truthy(a.getValue()) ? "1" : "0");
                    else if (refusedRuts.contains(a.getKey())) held.put(a.getKey(), a.getValue());
                    else plain.add(Store.json("El RUT " + a.getKey() + " no está inscrito en la actividad " + activity + "; su asistencia no se guardó"));
                }
                if (!held.isEmpty()) {
                    JsonObject kept = obj("activity_id", activity, "attendancesWithRut", held);
                    if (kind.equals("sessionsWithId")) keptWithId.add(with(kept, "activity_session_id", s(session, "id")));
                    else keptWithoutId.add(with(kept, "date", s(session, "date")));
                }
            }
        }
        boolean failed = editable.size() > 0 || plain.size() > 0;
        return Res.json(200, obj("error", failed ? "true" : "false", "messages", obj("editable", editable, "noEditable", plain),
                "data", obj("participants", refusedParticipants, "sessionsWithId", keptWithId, "sessionsWithoutId", keptWithoutId)));
    }

    private static JsonObject with(JsonObject o, String key, String value) {
        o.addProperty(key, value);
        return o;
    }

    // ---- albums and photos ----

    /** {world}/albums/{worldId}/... : list, photos of an album, create an album, add a photo. */
    private Res albums(Req r) {
        List<String> g = r.seg;
        String world = g.get(0), worldId = g.get(2);
        if (r.method.equals("POST") && g.size() == 6 && g.get(3).equals("store")) {
            JsonObject m = new JsonObject();
            String name = s(r.json(), "name");
            if (empty(name)) err(m, "name", "El nombre del álbum es obligatorio");
            if (!entityExists(g.get(4), g.get(5))) err(m, "entity_id", "La entidad " + g.get(4) + " " + g.get(5) + " no existe");
            if (m.entrySet().size() > 0) return refused(obj("code", "422", "message", m));
            JsonObject album = st.add("albums", obj("world", world, "world_id", worldId, "entity_type", g.get(4), "entity_id", g.get(5), "name", name.trim(), "created_at", Store.now()));
            return ok(obj("code", "200", "message", new JsonObject(), "id", s(album, "id")));
        }
        if (r.method.equals("POST") && g.size() == 8 && g.get(4).equals("photos") && g.get(5).equals("store")) {
            JsonObject user = auth(r);
            if (user == null) return unauthorized();
            JsonObject album = st.find("albums", g.get(3)), m = new JsonObject();
            String file = s(r.json(), "file");
            if (album == null || !g.get(6).equals(s(album, "entity_type")) || !g.get(7).equals(s(album, "entity_id"))) err(m, "album", "El álbum no pertenece a " + g.get(6) + " " + g.get(7));
            else if ("Activity".equals(s(album, "entity_type")) && !can(user, s(album, "entity_id"), "activities.photos", "create")) err(m, "permission", "No tiene permiso para subir fotos a esta actividad");
            if (empty(file) || !st.objects.containsKey(key(file))) err(m, "file", "El archivo " + file + " no fue subido");
            if (m.entrySet().size() > 0) return refused(obj("code", "422", "message", m));
            st.add("photos", obj("album_id", s(album, "id"), "file", file, "user_id", s(user, "id"), "created_at", Store.now()));
            return ok(obj("code", "200", "message", new JsonObject()));
        }
        if (!r.method.equals("GET")) return notFound(r.path);
        if (g.size() >= 6 && g.get(4).equals("photos")) {
            List<JsonObject> photos = new ArrayList<>();
            for (JsonObject p : st.where("photos", "album_id", g.get(3))) photos.add(obj("id", s(p, "id"), "file", s(p, "file"), "created_at", s(p, "created_at")));
            return list(r, photos);
        }
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject a : st.where("albums", "world", world)) {
            if (!g.get(3).equals(s(a, "entity_type")) || (g.size() > 4 && !g.get(4).equals(s(a, "entity_id")))) continue;
            JsonObject v = obj("id", s(a, "id"), "name", s(a, "name"), "created_at", s(a, "created_at"));
            List<String> covers = new ArrayList<>();
            for (JsonObject p : st.where("photos", "album_id", s(a, "id"))) covers.add(s(p, "file"));
            v.addProperty("photos_count", String.valueOf(covers.size()));
            v.addProperty("cover", covers.isEmpty() ? "" : covers.get(0));
            v.add("covers", Store.json(covers.subList(0, Math.min(4, covers.size()))));
            views.add(v);
        }
        return list(r, views);
    }

    private boolean entityExists(String type, String id) {
        switch (type) {
            case "Activity": return st.find("activities", id) != null;
            case "ChampionshipStage": return st.find("stages", id) != null;
            case "ActivityModule": return st.find("activity_modules", id) != null;
            default: return false;
        }
    }

    // ---- supervisions (activitySupervisions / Activity) and evaluations (activityEvaluations / ActivityRegistration) ----

    /** The activity an evaluated entity belongs to: the activity itself or the registration's. */
    private String activityOf(String type, String id) {
        if ("Activity".equals(type)) return st.find("activities", id) == null ? null : id;
        JsonObject g = st.find("registrations", id);
        return "ActivityRegistration".equals(type) && g != null ? s(g, "activity_id") : null;
    }

    private static String controller(String entityName) {
        return "activityEvaluations".equals(entityName) ? "activities.registrations.evaluations" : "activities.supervisions";
    }

    private JsonObject form(String entityName, String id) {
        JsonObject f = st.find("forms", id);
        return f != null && entityName.equals(s(f, "entity_name")) ? f : null;
    }

    private Res evaluations(Req r) {
        JsonObject user = auth(r);
        if (user == null) return unauthorized();
        List<String> g = r.seg;
        String name = g.get(0);
        if (r.method.equals("GET") && g.size() == 5 && g.get(2).equals("templates")) {
            JsonArray forms = new JsonArray();
            for (JsonObject f : st.where("forms", "entity_name", name)) {
                if (g.get(3).equals(s(f, "entity_type")) && g.get(4).equals(s(f, "entity_key"))) forms.add(obj("id", s(f, "id"), "name", s(f, "name"), "metaform", f.get("metaform")));
            }
            return ok(obj("evaluationForms", forms));
        }
        if (r.method.equals("GET") && g.size() == 6 && g.get(2).equals("forms")) {
            String activity = activityOf(g.get(3), g.get(4));
            if (activity == null) return notFound(g.get(3) + " " + g.get(4));
            if (!can(user, activity, controller(name), "create")) return Res.json(403, obj("error", "true", "data", obj("message", "No tiene permiso")));
            JsonArray forms = new JsonArray();
            for (JsonObject f : st.where("forms", "entity_name", name)) {
                if (g.get(3).equals(s(f, "entity_type")) && g.get(5).equals(s(f, "entity_key"))) forms.add(obj("id", s(f, "id"), "name", s(f, "name"), "location", s(f, "location", "0")));
            }
            return ok(forms);
        }
        if (r.method.equals("GET") && g.size() == 5 && g.get(2).equals("edit")) {
            JsonObject e = st.find("evaluations", g.get(4));
            if (e == null || !name.equals(s(e, "entity_name"))) return notFound("La evaluación " + g.get(4));
            if (!s(user, "id").equals(s(e, "user_id")) && !can(user, s(e, "activity_id"), controller(name), "show")) return Res.json(403, obj("error", "true", "data", obj("message", "No tiene permiso")));
            return ok(filled(form(name, s(e, "form_id")), e));
        }
        if (r.method.equals("GET") && g.size() == 5) {
            String activity = activityOf(g.get(2), g.get(3));
            if (activity == null) return notFound(g.get(2) + " " + g.get(3));
            if (!can(user, activity, controller(name), "show")) return Res.json(403, obj("error", "true", "data", obj("message", "No tiene permiso")));
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject e : st.where("evaluations", "entity_id", g.get(3))) {
                if (!name.equals(s(e, "entity_name")) || !g.get(2).equals(s(e, "entity_type"))) continue;
                JsonObject author = st.find("users", s(e, "user_id"));
                views.add(obj("id", s(e, "id"), "published", s(e, "published"), "created_at", s(e, "created_at"), "name", s(form(name, s(e, "form_id")), "name"),
                        "user", obj("id", s(author, "id"), "name", s(author, "name"), "f_lastname", s(author, "f_lastname"), "m_lastname", s(author, "m_lastname"),
                                "email", s(author, "email"), "photo", s(author, "photo"))));
            }
            return list(r, views);
        }
        if (r.method.equals("POST") && g.size() == 4) {
            JsonObject body = r.json(), m = new JsonObject();
            String activity = activityOf(g.get(2), g.get(3));
            JsonObject f = form(name, s(body, "evaluationForm"));
            if (activity == null) err(m, "entity_id", g.get(2) + " " + g.get(3) + " no existe");
            else if (!can(user, activity, controller(name), "create")) err(m, "permission", "No tiene permiso para crear evaluaciones aquí");
            if (f == null || !g.get(2).equals(s(f, "entity_type"))) err(m, "evaluationForm", "El formulario " + s(body, "evaluationForm") + " no existe");
            if (m.entrySet().size() > 0) return Res.json(200, obj("error", "true", "data", obj("code", "422", "message", m)));
            String created = s(body, "created_at", Store.now());
            JsonObject e = st.add("evaluations", obj("entity_name", name, "entity_type", g.get(2), "entity_id", g.get(3), "activity_id", activity, "form_id", s(f, "id"),
                    "user_id", s(user, "id"), "created_at", created, "published", "0", "latitude", s(body, "latitude"), "longitude", s(body, "longitude"), "answers", new JsonObject()));
            if (body.has("questions") && body.get("questions").isJsonObject()) e.add("answers", body.get("questions"));
            return ok(obj("code", "200", "entity_evaluation_id", s(e, "id")));
        }
        if (r.method.equals("PUT") && g.size() == 4) return answer(r, user, name);
        return notFound(r.path);
    }

    /** Stores answers; publishing checks the required ones and closes the evaluation. */
    private Res answer(Req r, JsonObject user, String name) {
        JsonObject e = st.find("evaluations", r.seg.get(3)), body = r.json(), m = new JsonObject();
        if (e == null || !name.equals(s(e, "entity_name")) || !r.seg.get(2).equals(s(e, "entity_type"))) return notFound("La evaluación " + r.seg.get(3));
        Map<String, JsonObject> questions = new LinkedHashMap<>();
        for (JsonElement p : arr(form(name, s(e, "form_id")).getAsJsonObject("metaform"), "pages")) {
            for (JsonElement q : arr(p.getAsJsonObject(), "questions")) questions.put(s(q.getAsJsonObject(), "id"), q.getAsJsonObject());
        }
        if (!s(user, "id").equals(s(e, "user_id"))) err(m, "user", "Solo quien creó la evaluación puede modificarla");
        if ("1".equals(s(e, "published"))) err(m, "published", "La evaluación ya fue publicada y no se puede modificar");
        JsonObject sent = body.has("questions") && body.get("questions").isJsonObject() ? body.getAsJsonObject("questions") : new JsonObject();
        for (Map.Entry<String, JsonElement> a : sent.entrySet()) {
            JsonObject q = questions.get(a.getKey());
            if (q == null) err(m, a.getKey(), "La pregunta " + a.getKey() + " no es de este formulario");
            else if (a.getValue().isJsonArray()) {
                for (JsonElement o : a.getValue().getAsJsonArray()) {
                    boolean known = arr(q, "options").size() == 0;
                    for (JsonElement opt : arr(q, "options")) known |= o.getAsString().equals(s(opt.getAsJsonObject(), "id"));
                    if (!known) err(m, a.getKey(), "La opción " + o.getAsString() + " no existe en \"" + s(q, "title") + "\"");
                }
            }
        }
        JsonObject answers = Store.copy(e.getAsJsonObject("answers"));
        for (Map.Entry<String, JsonElement> a : sent.entrySet()) answers.add(a.getKey(), a.getValue());
        boolean publish = "1".equals(s(body, "published")) || "true".equals(s(body, "published"));
        if (publish) {
            for (JsonObject q : questions.values()) {
                JsonElement a = answers.get(s(q, "id"));
                boolean missing = a == null || a.isJsonNull() || (a.isJsonArray() ? a.getAsJsonArray().size() == 0 : a.getAsString().trim().isEmpty());
                if ("1".equals(s(q, "required")) && missing) err(m, s(q, "id"), "La pregunta \"" + s(q, "title") + "\" es obligatoria para publicar");
            }
        }
        if (m.entrySet().size() > 0) return refused(obj("code", "422", "message", m));
        e.add("answers", answers);
        e.addProperty("published", publish ? "1" : "0");
        e.addProperty("updated_at", Store.now());
        return ok(obj("code", "200", "message", new JsonObject()));
    }

    /** The form with each stored answer set on its question. */
    private JsonObject filled(JsonObject form, JsonObject evaluation) {
        JsonObject v = obj("id", s(evaluation, "id"), "name", s(form, "name"), "metaform", Store.copy(form.getAsJsonObject("metaform")));
        JsonObject answers = evaluation.getAsJsonObject("answers");
        for (JsonElement p : arr(v.getAsJsonObject("metaform"), "pages")) {
            for (JsonElement qe : arr(p.getAsJsonObject(), "questions")) {
                JsonObject q = qe.getAsJsonObject();
                JsonElement a = answers.get(s(q, "id"));
                if (a == null || a.isJsonNull()) continue;
                if (a.isJsonArray()) {
                    JsonArray options = new JsonArray();
                    for (JsonElement o : a.getAsJsonArray()) options.add(obj("id", o.getAsString(), "evaluation_question_id", s(q, "id")));
                    q.add("answer", obj("id", "0", "options", options));
                } else {
                    q.add("answer", obj("id", "0", "value", a.getAsString(), "options", new JsonArray()));
                }
            }
        }
        return v;
    }
}
