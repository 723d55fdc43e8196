// Stand-in for the app's back-end server: the state it keeps in memory and the answer to each call.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Every reply is computed from earlier requests; callers hold the lock on this object. */
class Store {

    static class User {
        String username, password, name = "", phone = "", email = "", area = "", ppic = "null", rating = "null";
        String signupId, resetPin;
        boolean loggedIn;
    }

    /** A property, customer, closed deal, appointment or broadcast; sharedWith also holds who shortlisted a broadcast. */
    static class Item {
        String id, owner;
        JsonObject data;
        boolean active = true;
        final List<String> pics = new ArrayList<>();
        final Set<String> sharedWith = new LinkedHashSet<>();
    }

    private static final String[][] CUSTOMER_KEYS = {{"customerName", "Customer_Name"},
            {"contactNum", "Customer_Number"}, {"address", "Address"}, {"deposit", "Deposit"}, {"rent", "Rent"},
            {"propertyFor", "Property_For"}, {"houseSize", "BHK"}, {"houseType", "House_Type"},
            {"roommates", "Roomys_Count"}, {"lat", "Lat"}, {"lng", "Long1"}, {"appointmentcount", "appointmentcount"},
            {"appointmenttime", "appointmenttime"}, {"appointmentdate", "appointmentdate"}};
    private static final String[][] CLOSED_KEYS = {{"customer_name", "customerName"},
            {"customer_number", "customerPhone"}, {"address", "address"}, {"deposit", "deposit"}, {"rent", "rent"},
            {"propertyFor", "propertyFor"}, {"bhk", "bhk"}, {"houseType", "houseType"}, {"customer_id", "customerId"},
            {"timeOfClosing", "timeOfClosing"}, {"actualRent", "actualRent"}, {"actualDeposit", "actualDeposit"},
            {"tokenAmount", "tokenAmount"}};
    private static final String[][] APPOINTMENT_KEYS = {{"customer_id", "customer_id"},
            {"customer_name", "customer_name"}, {"customer_phone", "customer_phone"}, {"apt_date", "apt_date"},
            {"apt_time", "apt_time"}, {"rent", "rent"}, {"deposit", "deposit"}, {"bhk", "bhk"},
            {"property_for", "property_for"}, {"address", "address"}, {"apointment_type", "appointment_type"},
            {"message", "brokerMessage"}, {"customer_email", "customer_email"}};
    private static final String[][] DETAIL_KEYS = {{"area", "Area"}, {"bhk", "BHK"}, {"HouseType", "HouseType"},
            {"rent", "Rent"}, {"deposit", "Deposit"}, {"maintenance", "maintenance"}, {"Water_Supply", "Water_Supply"},
            {"Bathrooms", "Bathrooms"}, {"TenantType", "TenantType"}, {"BathroomsType", "BathroomsType"},
            {"floor", "floor"}, {"facing", "facing"}, {"Furnished", "Furnished"}, {"lift", "lift"},
            {"security", "security"}, {"two_wheeler_parking", "two_wheeler_parking"},
            {"fullammenities", "fullAmmenities"}, {"powerbackup", "powerBackup"}};

    private final File uploads;
    private final File newsFile;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Item> properties = new ArrayList<>(), customers = new ArrayList<>(),
            closed = new ArrayList<>(), appointments = new ArrayList<>(), feeds = new ArrayList<>();
    private final Set<String> requests = new LinkedHashSet<>(), connections = new LinkedHashSet<>();
    private long seq = 100;
    private List<JsonObject> news;

    Store(File uploads, File newsFile) {
        this.uploads = uploads;
        this.newsFile = newsFile;
    }

    static void log(String message) {
        System.out.println("[backend] " + message);
        System.out.flush();
    }

    // ---- users ----

    User userByToken(String token) {
        String name = token == null ? null : tokens.get(token);
        return name == null ? null : users.get(name);
    }

    /** status 1: the username is free. */
    Object checkUsername(BackendServer.Call c) {
        String name = str(data(c.body), "username");
        return rsvp("status", !empty(name) && !users.containsKey(name) ? "1" : "0");
    }

    /** Sign-up OTP; the text message goes to the log. status 0: the number is already registered. */
    Object signUpOtp(BackendServer.Call c) {
        JsonObject d = data(c.body);
        String phone = str(d, "phone");
        if (empty(phone) || userByPhone(phone) != null) return rsvp("status", "0");
        String pin = or(str(d, "pin"), String.valueOf(1000 + random.nextInt(9000)));
        log("SMS to " + phone + ": your verification code is " + pin);
        return rsvp("status", "1");
    }

    Object signUp(BackendServer.Call c) {
        JsonObject d = data(c.body);
        String name = str(d, "username"), pwd = or(str(d, "pwd"), str(d, "password"));
        if (empty(name) || empty(pwd) || users.containsKey(name)) return rsvp("status", "0");
        User u = new User();
        u.username = name;
        u.password = pwd;
        u.name = or(str(d, "name"), name);
        u.phone = or(str(d, "phone"), "");
        u.email = or(str(d, "email"), "");
        u.area = or(str(d, "area"), "");
        u.signupId = next();
        users.put(name, u);
        Item joined = new Item();
        joined.id = next();
        joined.owner = name;
        joined.data = new JsonObject();
        joined.data.addProperty("type", "joined");
        stamp(joined, u);
        feeds.add(joined);
        log("signed up " + name);
        JsonObject r = obj("status", "1");
        r.addProperty("signup_id", u.signupId);
        r.addProperty("username", name);
        return obj("RSVP", r);
    }

    /** status 1 with a new token (any earlier token of the user goes stale), 0 wrong username or password. */
    Object login(BackendServer.Call c) {
        JsonObject d = data(c.body);
        User u = users.get(or(str(d, "username"), ""));
        if (u == null || !u.password.equals(or(str(d, "pwd"), str(d, "password")))) return rsvp("status", "0");
        tokens.values().remove(u.username);
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.username);
        JsonObject r = obj("status", "1");
        r.addProperty("name", u.name);
        r.addProperty("email", u.email);
        r.addProperty("phone", u.phone);
        r.addProperty("ppic", u.ppic);
        r.addProperty("username", u.username);
        r.addProperty("token", token);
        r.addProperty("registrationRequired", String.valueOf(!u.loggedIn));
        u.loggedIn = true;
        JsonArray pending = new JsonArray();
        for (String req : requests) {
            String[] fromTo = req.split("\n");
            if (fromTo[1].equals(u.username)) pending.add(broker(users.get(fromTo[0]), "username"));
        }
        r.add("pendingReq", pending);
        return obj("RSVP", r);
    }

    /** The token is dropped; a stale one is already logged out, so the answer is the same. */
    Object logout(BackendServer.Call c) {
        if (c.token != null) tokens.remove(c.token);
        return rsvp("logout", "1");
    }

    Object forgotPasswordOtp(BackendServer.Call c) {
        JsonObject d = data(c.body);
        User u = userByPhone(str(d, "phone"));
        if (u == null) return rsvp("status", "0");
        u.resetPin = String.valueOf(1000 + random.nextInt(9000));
        log("SMS to " + u.phone + ": your verification code is " + u.resetPin);
        return rsvp("status", "1");
    }

    /** status 0: unknown number, or not the code last sent to it by SMS (a code serves once). */
    Object newPasswordSms(BackendServer.Call c) {
        JsonObject d = data(c.body);
        User u = userByPhone(str(d, "phone"));
        if (u == null || u.resetPin == null || !u.resetPin.equals(str(d, "pin"))) return rsvp("status", "0");
        u.resetPin = null;
        u.password = String.valueOf(100000 + random.nextInt(900000));
        log("SMS to " + u.phone + ": your new password for " + u.username + " is " + u.password);
        setChatPassword(u);
        return rsvp("status", "1");
    }

    Object changePassword(BackendServer.Call c) {
        JsonObject d = data(c.body);
        String newPwd = str(d, "new_pass");
        if (!c.user.password.equals(str(d, "old_pass")) || empty(newPwd)) return rsvp("status", "0");
        c.user.password = newPwd;
        setChatPassword(c.user);
        return rsvp("status", "1");
    }

    /**
     * The chat account (made by the app at the first login) has the app's password, so a new one
     * is set on the chat server too, with prosody's admin tool against its config; a user with no
     * chat account yet is left to the app's first login.
     */
    private static void setChatPassword(User u) {
        String jid = u.username + "@" + BackendServer.setting("backend.chat.host", "BACKEND_CHAT_HOST", "localhost");
        String config = BackendServer.setting("backend.chat.config", "BACKEND_CHAT_CONFIG", "chat-server/prosody.cfg.lua");
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", new File(config).getAbsolutePath(), "passwd", jid)
                    .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
            try (java.io.OutputStream in = p.getOutputStream()) {
                in.write((u.password + "\n" + u.password + "\n").getBytes(StandardCharsets.UTF_8));
            }
            int exit = p.waitFor();
            log("chat password of " + jid + (exit == 0 ? " set" : " not set: prosodyctl exit " + exit + " (1: no such chat account)"));
        } catch (IOException | InterruptedException e) {
            log("chat password of " + jid + " not set: " + e);
        }
    }

    Object updateProfile(BackendServer.Call c) {
        JsonObject d = data(c.body);
        c.user.name = or(str(d, "name"), c.user.name);
        c.user.phone = or(str(d, "phone"), c.user.phone);
        c.user.email = or(str(d, "email"), c.user.email);
        return rsvp("status", "1");
    }

    /** Multipart: part "json" {username, signup_id}, part "roomy" the picture. */
    Object profilePicture(BackendServer.Call c) throws IOException {
        User u = users.get(or(str(c.body, "username"), ""));
        String signupId = str(c.body, "signup_id");
        for (User each : users.values()) {
            if (u == null && signupId != null && signupId.equals(each.signupId)) u = each;
        }
        List<byte[]> pics = c.parts.get("roomy");
        if (u == null || pics == null) return rsvp("status", "0");
        u.ppic = c.base + BackendServer.FILES + save(pics.get(0), "user" + u.signupId + "_", ".png");
        return rsvp("status", "1");
    }

    Object versionCode(BackendServer.Call c) {
        JsonObject r = obj("appVersion", or(str(c.body, "appVersion"), ""));
        r.addProperty("latestVersionCode",
                BackendServer.setting("backend.latestVersionCode", "BACKEND_LATEST_VERSION_CODE", "1"));
        return r;
    }

    // ---- properties ----

    /** type "posting" adds, "updating" changes the property named by data.serverId. */
    Object addProperty(BackendServer.Call c) {
        JsonObject d = data(c.body);
        Item p = own(properties, str(d, "serverId"), c.user);
        if (p == null) {
            p = add(properties, c.user, new JsonObject());
        }
        merge(p, d);
        JsonObject r = obj("status", "1");
        r.addProperty("propertyId", p.id);
        return r;
    }

    /** The user's properties and those shared with the user, as stored, flags as "1"/"0". */
    Object fetchProperties(BackendServer.Call c) {
        JsonArray out = new JsonArray();
        for (Item p : properties) {
            if (!visible(p, c.user)) continue;
            JsonObject o = flat(p.data);
            o.addProperty("serverId", p.id);
            o.addProperty("User_id", p.owner);
            o.addProperty("active", p.active ? "1" : "0");
            o.add("pics", strings(p.pics));
            sharedBy(o, p, c.user);
            out.add(o);
        }
        return out;
    }

    Object propertyStatus(BackendServer.Call c) {
        Item p = own(properties, str(c.body, "serverId"), c.user);
        if (p == null) return obj("status", "0");
        p.active = "1".equals(str(c.body, "status"));
        return obj("status", "1");
    }

    /** Multipart: part "json" {user_id, property_id}, one "roomy" part per photo. */
    Object propertyPhoto(BackendServer.Call c) throws IOException {
        Item p = find(properties, str(c.body, "property_id"));
        List<byte[]> pics = c.parts.get("roomy");
        if (p == null || pics == null) return obj("upload_status", "failure");
        for (byte[] pic : pics) {
            p.pics.add(c.base + BackendServer.FILES + save(pic, "property" + p.id + "_", ".jpg"));
        }
        return obj("upload_status", "success");
    }

    // ---- customers and appointments ----

    /** type "posting" adds; "updating_customer" and "status" change the customer named by data.customerId. */
    Object addCustomer(BackendServer.Call c) {
        JsonObject d = data(c.body);
        Item cu;
        if ("posting".equals(str(c.body, "type"))) {
            cu = add(customers, c.user, new JsonObject());
        } else {
            cu = find(customers, str(d, "customerId"));
            if (cu == null || !visible(cu, c.user)) return obj("status", "0");
        }
        merge(cu, d);
        JsonObject r = obj("status", "1");
        r.addProperty("customerId", cu.id);
        return r;
    }

    Object fetchCustomers(BackendServer.Call c) {
        JsonArray out = new JsonArray();
        for (Item cu : customers) {
            if (!visible(cu, c.user)) continue;
            JsonObject o = rename(cu.data, CUSTOMER_KEYS);
            o.addProperty("id", cu.id);
            o.addProperty("status", cu.active ? "1" : "0");
            sharedBy(o, cu, c.user);
            out.add(o);
        }
        return out;
    }

    /** Records a closing (data: the ClosedCustomer) and makes the customer inactive. */
    Object closeCustomer(BackendServer.Call c) {
        Item deal = add(closed, c.user, data(c.body));
        Item cu = find(customers, str(deal.data, "customerId"));
        if (cu != null && visible(cu, c.user)) cu.active = false;
        return obj("status", "1");
    }

    Object fetchClosedCustomers(BackendServer.Call c) {
        JsonArray out = new JsonArray();
        for (Item deal : closed) {
            if (!deal.owner.equals(c.user.username)) continue;
            JsonObject o = rename(deal.data, CLOSED_KEYS);
            o.addProperty("closedByBroker", truthy(deal.data.get("closedByBroker")) ? "1" : "0");
            out.add(o);
        }
        return out;
    }

    /** status 1 shared, 0 already shared or not the user's customer / not a connection. */
    Object shareCustomer(BackendServer.Call c) {
        JsonObject d = data(c.body);
        return share(own(customers, str(d, "customer_id"), c.user), c.user, str(d, "user2"));
    }

    Object addAppointment(BackendServer.Call c) {
        Item apt = add(appointments, c.user, data(c.body));
        Item cu = find(customers, str(apt.data, "customer_id"));
        if (cu != null && visible(cu, c.user)) {
            String count = str(cu.data, "appointmentcount");
            cu.data.addProperty("appointmentcount", String.valueOf(parseInt(count, 0) + 1));
            cu.data.addProperty("appointmenttime", str(apt.data, "apt_time"));
            cu.data.addProperty("appointmentdate", str(apt.data, "apt_date"));
        }
        JsonObject r = obj("status", "1");
        r.addProperty("appointmentId", apt.id);
        r.addProperty("customerId", str(apt.data, "customer_id"));
        return r;
    }

    Object fetchAppointments(BackendServer.Call c) {
        JsonArray out = new JsonArray();
        for (Item apt : appointments) {
            if (!apt.owner.equals(c.user.username)) continue;
            JsonObject o = rename(apt.data, APPOINTMENT_KEYS);
            o.addProperty("id", apt.id);
            o.addProperty("broker_id", apt.owner);
            o.addProperty("broker_phone", c.user.phone);
            o.addProperty("status", apt.active ? "1" : "0");
            out.add(o);
        }
        return obj("RSVP", out);
    }

    Object appointmentStatus(BackendServer.Call c) {
        Item apt = own(appointments, str(c.body, "appointment_id"), c.user);
        if (apt == null) return obj("status", "0");
        apt.active = "1".equals(str(c.body, "status"));
        return obj("status", "1");
    }

    // ---- broker network ----

    Object searchBrokers(BackendServer.Call c) {
        String keyword = or(str(data(c.body), "search"), "").trim().toLowerCase();
        JsonArray out = new JsonArray();
        for (User u : users.values()) {
            if (u == c.user) continue;
            String text = (u.username + "\n" + u.name + "\n" + u.area + "\n" + u.phone).toLowerCase();
            if (text.contains(keyword)) out.add(broker(u, "user_name"));
        }
        return rsvp("data", out);
    }

    Object connectRequest(BackendServer.Call c) {
        return request(c, "Request sent");
    }

    Object resendRequest(BackendServer.Call c) {
        return request(c, "Request sent again");
    }

    private Object request(BackendServer.Call c, String comment) {
        User other = users.get(or(str(data(c.body), "profile_id"), ""));
        if (other == null || other == c.user) return rsvp("status", "0");
        JsonObject r = obj("status", "1");
        if (connected(c.user.username, other.username)) {
            r.addProperty("comments", "Already Connected");
        } else {
            requests.add(c.user.username + "\n" + other.username);
            log(c.user.username + " asks " + other.username + " to connect");
            r.addProperty("comments", comment);
        }
        return obj("RSVP", r);
    }

    /** status 1 accepts the request of profile_id ("1"), 0 rejects it ("2"); "0" when there is none. */
    Object connectStatus(BackendServer.Call c) {
        JsonObject d = data(c.body);
        String other = or(str(d, "profile_id"), "");
        boolean pending = requests.remove(other + "\n" + c.user.username);
        if (!"1".equals(str(d, "status"))) return rsvp("status", pending ? "2" : "0");
        if (!pending && !connected(other, c.user.username)) return rsvp("status", "0");
        requests.remove(c.user.username + "\n" + other);
        connections.add(pair(other, c.user.username));
        return rsvp("status", "1");
    }

    Object disconnect(BackendServer.Call c) {
        String other = or(str(data(c.body), "profile_id"), "");
        connections.remove(pair(other, c.user.username));
        requests.remove(other + "\n" + c.user.username);
        requests.remove(c.user.username + "\n" + other);
        return rsvp("status", "1");
    }

    Object connections(BackendServer.Call c) {
        JsonArray data = new JsonArray();
        for (User u : users.values()) {
            if (u != c.user && connected(u.username, c.user.username)) data.add(broker(u, "username"));
        }
        JsonObject r = obj("comments", data.size() == 0 ? "No Connections Found" : data.size() + " connections");
        r.addProperty("status", 1);
        r.add("data", data);
        return obj("RSVP", r);
    }

    /** The broker, the connection state, properties per BHK, and what the broker shared with the caller. */
    Object brokerProfile(BackendServer.Call c) {
        User other = users.get(or(str(data(c.body), "profile_id"), ""));
        if (other == null) return new JsonObject();
        String me = c.user.username;
        JsonObject profile = broker(other, "username");
        String parent = requests.contains(me + "\n" + other.username) ? me
                : requests.contains(other.username + "\n" + me) ? other.username : null;
        profile.addProperty("isConnected", connected(me, other.username) ? "1" : parent != null ? "0" : "2");
        if (parent != null) profile.addProperty("isConnectedParent", parent);
        int[] bhk = new int[5];
        int total = 0;
        JsonArray sharedProperties = new JsonArray();
        for (Item p : properties) {
            if (!p.owner.equals(other.username) || !p.active) continue;
            total++;
            int n = parseInt(or(str(p.data, "BHK"), "").replaceAll("^\\D*(\\d*).*$", "$1"), -1);
            if (n >= 0) bhk[Math.min(4, n)]++;
            if (!p.sharedWith.contains(me)) continue;
            JsonObject o = rename(p.data, new String[][]{{"HouseType", "HouseType"}, {"bhk", "BHK"},
                    {"deposit", "Deposit"}, {"rent", "Rent"}});
            o.addProperty("propert_id", p.id);
            o.addProperty("pic", p.pics.isEmpty() ? "" : p.pics.get(0));
            sharedProperties.add(o);
        }
        JsonObject stats = obj("totalProp", String.valueOf(total));
        for (int i = 0; i < bhk.length; i++) stats.addProperty("bhk" + i + "Prop", String.valueOf(bhk[i]));
        JsonArray sharedCustomers = new JsonArray();
        for (Item cu : customers) {
            if (cu.owner.equals(other.username) && cu.sharedWith.contains(me)) {
                sharedCustomers.add(rename(cu.data, new String[][]{{"customer_name", "Customer_Name"},
                        {"contact", "Customer_Number"}, {"rent", "Rent"}, {"BHK", "BHK"}}));
            }
        }
        JsonObject r = obj("profile", profile);
        r.add("stats", stats);
        r.add("shared_property", sharedProperties);
        r.add("shared_customer", sharedCustomers);
        return obj("RSVP", r);
    }

    Object sharedPropertyDetails(BackendServer.Call c) {
        Item p = find(properties, str(data(c.body), "property_id"));
        if (p == null || !visible(p, c.user)) return new JsonObject();
        JsonObject o = rename(p.data, DETAIL_KEYS);
        o.addProperty("propert_id", p.id);
        o.add("pic", strings(p.pics));
        return obj("RSVP", o);
    }

    Object shareProperty(BackendServer.Call c) {
        JsonObject d = data(c.body);
        return share(own(properties, str(d, "property_id"), c.user), c.user, str(d, "user2"));
    }

    private Object share(Item item, User from, String to) {
        if (item == null || to == null || !connected(from.username, to) || !item.sharedWith.add(to)) {
            return rsvp("status", "0");
        }
        return rsvp("status", "1");
    }

    // ---- market feed and news ----

    Object postBroadcast(BackendServer.Call c) {
        JsonObject d = flat(data(c.body));
        for (String k : new String[]{"id", "feedid", "visible", "isShortlisted", "type", "time", "postingDate"}) {
            d.remove(k);
        }
        if (d.has("servantRoom")) d.add("serventRoom", d.remove("servantRoom"));
        d.addProperty("type", "requirement");
        Item feed = add(feeds, c.user, d);
        stamp(feed, c.user);
        JsonObject r = rsvp("status", "1");
        r.addProperty("feedid", feed.id);
        return r;
    }

    /** Newest first; non-empty "filters" keep only posted broadcasts whose fields match each list. */
    Object feed(BackendServer.Call c) {
        JsonObject filters = c.body.has("filters") && c.body.get("filters").isJsonObject()
                ? c.body.getAsJsonObject("filters") : new JsonObject();
        boolean filtered = false;
        for (Map.Entry<String, JsonElement> e : filters.entrySet()) {
            filtered |= e.getValue().isJsonPrimitive() || e.getValue().isJsonArray() && e.getValue().getAsJsonArray().size() > 0;
        }
        List<JsonObject> out = new ArrayList<>();
        for (int i = feeds.size() - 1; i >= 0; i--) {
            Item f = feeds.get(i);
            if (!filtered || "requirement".equals(str(f.data, "type")) && matches(f.data, filters)) {
                out.add(feedJson(f, c.user));
            }
        }
        return page(out, c.body);
    }

    Object shortlistedFeed(BackendServer.Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = feeds.size() - 1; i >= 0; i--) {
            if (feeds.get(i).sharedWith.contains(c.user.username)) out.add(feedJson(feeds.get(i), c.user));
        }
        return page(out, c.body);
    }

    Object shortlist(BackendServer.Call c) {
        Item f = find(feeds, str(c.body, "feedId"));
        if (f == null) return rsvp("status", "0");
        if (truthy(c.body.get("isShortlisted"))) {
            f.sharedWith.add(c.user.username);
        } else {
            f.sharedWith.remove(c.user.username);
        }
        return rsvp("status", "1");
    }

    /** Items of the news file, newest first; "filters" keywords match the title or description. */
    Object news(BackendServer.Call c) throws IOException {
        if (news == null) {
            news = new ArrayList<>();
            String text = new String(Files.readAllBytes(newsFile.toPath()), StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) news.add(e.getAsJsonObject());
            Collections.sort(news, (a, b) -> or(str(b, "date"), "").compareTo(or(str(a, "date"), "")));
        }
        List<String> keywords = new ArrayList<>();
        if (c.body.has("filters") && c.body.get("filters").isJsonArray()) {
            for (JsonElement e : c.body.getAsJsonArray("filters")) {
                if (!e.getAsString().trim().isEmpty()) keywords.add(e.getAsString().trim().toLowerCase());
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : news) {
            String text = (str(item, "title") + " " + str(item, "description")).toLowerCase();
            boolean match = keywords.isEmpty();
            for (String k : keywords) match |= text.contains(k);
            if (match) out.add(item);
        }
        return page(out, c.body);
    }

    private JsonObject feedJson(Item f, User viewer) {
        JsonObject o = f.data.deepCopy();
        o.addProperty("feedid", f.id);
        o.addProperty("isShortlisted", String.valueOf(f.sharedWith.contains(viewer.username)));
        return o;
    }

    /** The poster's identity and the posting time. */
    private void stamp(Item feed, User u) {
        JsonObject b = broker(u, "username");
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (!e.getKey().equals("area") || !feed.data.has("area")) feed.data.add(e.getKey(), e.getValue());
        }
        Date now = new Date();
        feed.data.addProperty("time", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(now));
        feed.data.addProperty("postingDate", new SimpleDateFormat("dd/MM/yyyy").format(now));
    }

    private static boolean matches(JsonObject fields, JsonObject filters) {
        for (Map.Entry<String, JsonElement> e : filters.entrySet()) {
            String key = e.getKey().equals("areas") ? "area" : e.getKey().equals("propertyTypes") ? "propertyType" : e.getKey();
            String value = or(str(fields, key), "").toLowerCase();
            if (e.getValue().isJsonPrimitive()) {
                if (!value.equalsIgnoreCase(e.getValue().getAsString())) return false;
            } else if (e.getValue().isJsonArray() && e.getValue().getAsJsonArray().size() > 0) {
                boolean any = false;
                for (JsonElement want : e.getValue().getAsJsonArray()) {
                    String w = want.getAsString().toLowerCase();
                    any |= !value.isEmpty() && !w.isEmpty() && (value.contains(w) || w.contains(value));
                }
                if (!any) return false;
            }
        }
        return true;
    }

    /** One page (offset, limit); an empty page is status "2" with no data. */
    private static JsonObject page(List<JsonObject> items, JsonObject body) {
        int offset = Math.max(0, parseInt(str(body, "offset"), 0));
        int limit = Math.max(1, parseInt(str(body, "limit"), 10));
        if (offset >= items.size()) return rsvp("status", "2");
        JsonArray data = new JsonArray();
        for (JsonObject o : items.subList(offset, Math.min(items.size(), offset + limit))) data.add(o);
        JsonObject r = rsvp("status", "1");
        r.add("data", data);
        return r;
    }

    // ---- helpers ----

    byte[] file(String name) throws IOException {
        File f = new File(uploads, name);
        return name.matches("[A-Za-z0-9_]+\\.[a-z]+") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private String save(byte[] bytes, String prefix, String ext) throws IOException {
        String name = prefix + next() + ext;
        Files.write(new File(uploads, name).toPath(), bytes);
        return name;
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private Item add(List<Item> list, User owner, JsonObject data) {
        Item item = new Item();
        item.id = next();
        item.owner = owner.username;
        item.data = data;
        list.add(item);
        return item;
    }

    /** Copies the sent fields over the stored ones; ids stay the server's, "active" sets the state. */
    private static void merge(Item item, JsonObject d) {
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            String k = e.getKey();
            if (k.equals("active")) {
                item.active = truthy(e.getValue());
            } else if (!k.equals("id") && !k.equals("serverId") && !k.equals("customerId")
                    && !k.equals("picStringArrayList") && !e.getValue().isJsonNull()) {
                item.data.add(k, e.getValue());
            }
        }
    }

    private static Item find(List<Item> list, String id) {
        for (Item item : list) {
            if (item.id.equals(id)) return item;
        }
        return null;
    }

    private static Item own(List<Item> list, String id, User user) {
        Item item = find(list, id);
        return item != null && item.owner.equals(user.username) ? item : null;
    }

    private static boolean visible(Item item, User user) {
        return item.owner.equals(user.username) || item.sharedWith.contains(user.username);
    }

    /** Names the owner of an item that is shared with the user. */
    private void sharedBy(JsonObject o, Item item, User user) {
        if (item.owner.equals(user.username)) return;
        o.addProperty("sharedBy", item.owner);
        o.addProperty("sharedByName", users.get(item.owner).name);
    }

    private boolean connected(String a, String b) {
        return connections.contains(pair(a, b));
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "\n" + b : b + "\n" + a;
    }

    private User userByPhone(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        if (digits.length() > 10) digits = digits.substring(digits.length() - 10);
        for (User u : users.values()) {
            if (!digits.isEmpty() && u.phone.replaceAll("\\D", "").endsWith(digits)) return u;
        }
        return null;
    }

    private static JsonObject broker(User u, String usernameKey) {
        JsonObject o = obj(usernameKey, u.username);
        o.addProperty("name", u.name);
        o.addProperty("phone", u.phone);
        o.addProperty("area", u.area);
        o.addProperty("ppic", u.ppic);
        o.addProperty("rating", u.rating);
        return o;
    }

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else {
            o.addProperty(key, (String) value);
        }
        return o;
    }

    static JsonObject rsvp(String key, Object value) {
        return obj("RSVP", obj(key, value));
    }

    private static JsonObject data(JsonObject body) {
        return body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : body;
    }

    /** Stored fields with true/false written as "1"/"0", as the app's replies read them. */
    private static JsonObject flat(JsonObject data) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) {
                o.addProperty(e.getKey(), v.getAsBoolean() ? "1" : "0");
            } else if (v.isJsonPrimitive()) {
                o.addProperty(e.getKey(), v.getAsString());
            } else if (!v.isJsonNull()) {
                o.add(e.getKey(), v);
            }
        }
        return o;
    }

    /** Picks stored fields under the reply's names: {replyKey, storedKey}. */
    private static JsonObject rename(JsonObject data, String[][] keys) {
        JsonObject flat = flat(data), o = new JsonObject();
        for (String[] k : keys) {
            if (flat.has(k[1]) && flat.get(k[1]).isJsonPrimitive()) o.add(k[0], flat.get(k[1]));
        }
        return o;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) a.add(new JsonPrimitive(s));
        return a;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static boolean truthy(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return false;
        String s = e.getAsString();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String or(String a, String b) {
        return a != null ? a : b;
    }
}
