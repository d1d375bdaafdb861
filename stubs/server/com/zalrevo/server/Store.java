// Stand-in for the app's backend (the real one can't be had): its data, kept in memory per server
// instance and seeded from seed.json, and the JSON shapes the app's model classes read (Gson maps
// them by Java field name).
package com.zalrevo.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds all backend data in memory and builds the JSON replies the app reads. The constructor
 * links each state and city to its parent id in flat lookup maps and stores seed passwords only
 * through encrypt. It then clears every seed user's likes and replays them through like(), and
 * adds moments and comments through addMoment and addComment, so the seed produces the same
 * matches and notes as live use. `push` is still null during construction, so seeding sends
 * nothing; once set, like, addNote and addComment push updated counts to the affected user. The
 * JSON builders shape each record for a viewer: user() adds email, coins and flags only when
 * viewer == u, and moment() blanks an anonymous author for everyone but that author. Id counters,
 * maps and lists are plain unsynchronized fields; ImRelay synchronizes on the store before
 * touching them, and `imSig` depends on `imKey`, which is drawn fresh for each instance, so IM
 * signatures do not carry over to another instance.
 */
final class Store {

    static final class Country {
        String id, name, iso, phone;
        List<State> states = new ArrayList<>();
    }

    static final class State {
        String id, name, country_id;
        List<City> cities = new ArrayList<>();
    }

    static final class City {
        String id, name, state_id;
    }

    static final class Tag {
        int id;
        String name, intro;
    }

    static final class Product {
        int id, coins, days;
        String item, desc, image;
        double price;
    }

    static final class Photo {
        int id, w, h;
        String file;
    }

    static final class User {
        int user_id, gender, look_for;
        String email = "", password, pass = "", google = "";
        String name = "", bio = "", birth_male = "", birth_female = "";
        String country_id = "", state_id = "", city_id = "";
        String travel_country_id = "", travel_state_id = "", travel_city_id = "";
        long signup_location_modified_at, vip_start, vip_expire, boost_end_time;
        List<String> photos = new ArrayList<>();
        List<Photo> photoList = new ArrayList<>();
        List<Integer> tags = new ArrayList<>();
        int verified, is_vip, coins, is_agreed, need_confirm, email_verified, is_vpn, is_banned, disabled;
        int is_default_profile_photo, app_rating_can_grade = 1;
        int package_mins_available, package_mins_used;
        String verify_photo = "", gps_lon = "", gps_lat = "";
        int push_match = 1, push_like = 1, push_view_you = 1, push_comment = 1, email_system_reminder = 1;
        Set<Integer> likes = new LinkedHashSet<>(), blocks = new LinkedHashSet<>(), chats = new LinkedHashSet<>();
        Set<Integer> ignored = new LinkedHashSet<>();
        List<Long> likeTimes = new ArrayList<>();
        String lucky = ""; // the chat type ("text", "voice", "video") the user waits for a lucky match with
        Set<Integer> luckies = new LinkedHashSet<>(); // the users matched with by lucky match
    }

    static final class Moment {
        int id, user_id, anonymous, display_location;
        String moment = "", country_id = "", state_id = "", city_id = "";
        List<Photo> photos = new ArrayList<>();
        long created_at;
        Set<Integer> likes = new LinkedHashSet<>();
    }

    static final class Comment {
        int id, moment_id, user_id, reply_to, to_user_id;
        String comment;
        long created_at;
    }

    static final class Note {
        int id, to_id, from_id, moment_id, reply_to, is_read;
        String type, text;
        long created_at;
    }

    static final class Session {
        String token, secret;
        int userId;
        long expires;
    }

    /** What the websocket side offers the store: pushes to a user's open sockets. */
    interface Push {
        void send(int userId, JsonObject msg);

        boolean online(int userId);
    }

    private static final class Seed {
        int like_limit_per_day, call_price, rate_reward, token_hours;
        String contact_email;
        List<Country> countries;
        List<Tag> tags;
        Map<String, List<String>> avatars;
        Map<String, List<Product>> products;
        List<User> users;
        List<SeedMoment> moments;
    }

    private static final class SeedMoment {
        int user_id, anonymous, display_location, ago_min;
        String moment;
        List<String> photos = new ArrayList<>();
        List<Integer> likes = new ArrayList<>();
        List<SeedComment> comments = new ArrayList<>();
    }

    private static final class SeedComment {
        int user_id, to_user_id, ago_min;
        String comment;
        List<SeedComment> replies = new ArrayList<>();
    }

    final String base;
    final Map<String, Country> countries = new LinkedHashMap<>();
    final Map<String, State> states = new HashMap<>();
    final Map<String, City> cities = new HashMap<>();
    List<Tag> tags;
    Map<String, List<String>> avatars;
    Map<String, List<Product>> products;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Moment> moments = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Integer> devices = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    int likeLimit, callPrice, rateReward, tokenHours, minAppVersion;
    String contactEmail;
    Push push;
    private int nextUser, nextPhoto = 1, nextMoment = 1, nextComment = 1, nextNote = 1, nextCall = 1;
    private final SecureRandom rnd = new SecureRandom();
    final byte[] imKey = new byte[32];

    Store(String base, InputStream seedJson) {
        this.base = base;
        rnd.nextBytes(imKey);
        Seed seed = new Gson().fromJson(new InputStreamReader(seedJson, StandardCharsets.UTF_8), Seed.class);
        likeLimit = seed.like_limit_per_day;
        callPrice = seed.call_price;
        rateReward = seed.rate_reward;
        tokenHours = seed.token_hours;
        contactEmail = seed.contact_email;
        tags = seed.tags;
        avatars = seed.avatars;
        products = seed.products;
        for (Country c : seed.countries) {
            countries.put(c.id, c);
            for (State s : c.states) {
                s.country_id = c.id;
                states.put(s.id, s);
                for (City ci : s.cities) {
                    ci.state_id = s.id;
                    cities.put(ci.id, ci);
                }
            }
        }
        long now = now();
        for (User u : seed.users) {
            u.pass = encrypt(u.password);
            u.password = null;
            for (String p : u.photos) u.photoList.add(seedPhoto(p));
            if (u.is_vip == 1) {
                u.vip_start = now;
                u.vip_expire = now + 30 * 86400L;
            }
            users.put(u.user_id, u);
            nextUser = Math.max(nextUser, u.user_id);
        }
        // Likes go through like() so that the seed's matches and notifications come out as live ones would.
        Map<User, Set<Integer>> wanted = new LinkedHashMap<>();
        for (User u : seed.users) {
            wanted.put(u, u.likes);
            u.likes = new LinkedHashSet<>();
        }
        for (Map.Entry<User, Set<Integer>> e : wanted.entrySet()) {
            for (int to : e.getValue()) like(e.getKey(), users.get(to), now - 3600);
        }
        for (SeedMoment sm : seed.moments) {
            User author = users.get(sm.user_id);
            List<Photo> photos = new ArrayList<>();
            for (String p : sm.photos) photos.add(seedPhoto(p));
            Moment m = addMoment(author, sm.moment, sm.anonymous, sm.display_location, photos, now - sm.ago_min * 60L);
            m.likes.addAll(sm.likes);
            for (SeedComment c : sm.comments) {
                Comment root = addComment(users.get(c.user_id), m, 0, 0, c.comment, now - c.ago_min * 60L);
                for (SeedComment r : c.replies) {
                    addComment(users.get(r.user_id), m, root.id, r.to_user_id, r.comment, now - r.ago_min * 60L);
                }
            }
        }
    }

    // ---- helpers -------------------------------------------------------------------------

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String hex(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        return hex("MD5", text);
    }

    /** The app's MarketUtils.encrypt: md5hex(sha1hex(password)); this is what accounts store. */
    static String encrypt(String password) {
        return md5(hex("SHA-1", password));
    }

    String random(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    void log(String line) {
        System.out.println("[stub-server] " + line);
        synchronized (log) {
            log.add(line);
        }
    }

    List<String> logCopy() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Makes a code for one purpose and address, remembers it and writes it to the log. */
    void sendCode(String purpose, String email) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(purpose + "|" + email.toLowerCase(), code);
        synchronized (lastCodes) {
            lastCodes.put(email.toLowerCase(), code);
        }
        log("code " + code + " for " + email + " (" + purpose + ")");
    }

    /** True if the code is the one sent for this purpose and address; it is used up then. */
    boolean takeCode(String purpose, String email, String code) {
        String key = purpose + "|" + email.toLowerCase();
        if (code == null || code.isEmpty() || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    User byGoogle(String uniqId) {
        for (User u : users.values()) {
            if (!u.google.isEmpty() && u.google.equals(uniqId)) return u;
        }
        return null;
    }

    User newUser() {
        User u = new User();
        u.user_id = ++nextUser;
        users.put(u.user_id, u);
        return u;
    }

    Session newSession(User u) {
        Session s = new Session();
        s.token = random(16);
        s.secret = random(16);
        s.userId = u.user_id;
        s.expires = now() + tokenHours * 3600L;
        sessions.put(s.token, s);
        return s;
    }

    /** Another user the viewer may see: active and not blocked either way. */
    boolean visible(User viewer, User other) {
        return other != null && other != viewer && other.disabled == 0 && other.is_banned == 0
                && !viewer.blocks.contains(other.user_id) && !other.blocks.contains(viewer.user_id);
    }

    /** True if u is someone the viewer's app takes for a lucky user (WsManagerNew.CheckUser): same country, genders wanted both ways. */
    boolean fits(User viewer, User u) {
        return visible(viewer, u) && current(u)[0].equals(current(viewer)[0]) && u.gender == viewer.look_for && u.look_for == viewer.gender;
    }

    boolean matched(User a, User b) {
        return a.likes.contains(b.user_id) && b.likes.contains(a.user_id);
    }

    int canChat(User viewer, User u) {
        if (viewer == u || viewer.blocks.contains(u.user_id) || u.blocks.contains(viewer.user_id)) return 0;
        return matched(viewer, u) || isVip(viewer) || viewer.chats.contains(u.user_id) ? 1 : 0;
    }

    static boolean isVip(User u) {
        return u.vip_expire > now();
    }

    boolean online(User u) {
        return push != null && push.online(u.user_id);
    }

    /** Stores a like; a like back makes a match. Notifies the liked user (and both on a match). */
    boolean like(User from, User to, long time) {
        from.likes.add(to.user_id);
        from.likeTimes.add(time);
        boolean match = to.likes.contains(from.user_id);
        if (match) {
            addNote(to, from, "match", "You and " + from.name + " like each other", 0, 0, time);
            addNote(from, to, "match", "You and " + to.name + " like each other", 0, 0, time);
        } else {
            addNote(to, from, "like", from.name + " likes you", 0, 0, time);
        }
        if (push != null) {
            JsonObject m = new JsonObject();
            m.addProperty("t", "like_me_cnt");
            m.addProperty("cnt", likedBy(to).size());
            push.send(to.user_id, m);
        }
        return match;
    }

    List<User> likedBy(User u) {
        List<User> list = new ArrayList<>();
        for (User o : users.values()) if (o.likes.contains(u.user_id) && visible(u, o)) list.add(o);
        return list;
    }

    void addNote(User to, User from, String type, String text, int momentId, int replyTo, long time) {
        Note n = new Note();
        n.id = nextNote++;
        n.to_id = to.user_id;
        n.from_id = from.user_id;
        n.type = type;
        n.text = text;
        n.moment_id = momentId;
        n.reply_to = replyTo;
        n.created_at = time;
        notes.add(n);
        if (push != null) {
            int unread = 0;
            for (Note x : notes) if (x.to_id == to.user_id && x.is_read == 0) unread++;
            JsonObject m = new JsonObject();
            m.addProperty("t", "unread_notification");
            m.addProperty("cnt", unread);
            push.send(to.user_id, m);
        }
    }

    Photo seedPhoto(String name) {
        Photo p = new Photo();
        p.id = nextPhoto++;
        p.file = name + ".png";
        p.w = Images.W;
        p.h = Images.H;
        return p;
    }

    /** Stores an uploaded base64 image under /static; null if the text is not an image. */
    Photo upload(String base64) {
        String b64 = base64.substring(base64.indexOf(',') + 1);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int[] size = Images.size(bytes);
        if (size == null) return null;
        Photo p = new Photo();
        p.id = nextPhoto++;
        p.file = "up" + p.id + "." + Images.ext(bytes);
        p.w = size[0];
        p.h = size[1];
        files.put(p.file, bytes);
        return p;
    }

    String url(Photo p) {
        return base + "static/" + p.file;
    }

    Moment addMoment(User author, String text, int anonymous, int displayLocation, List<Photo> photos, long time) {
        Moment m = new Moment();
        m.id = nextMoment++;
        m.user_id = author.user_id;
        m.moment = text;
        m.anonymous = anonymous;
        m.display_location = displayLocation;
        m.photos = photos;
        m.country_id = current(author)[0];
        m.state_id = current(author)[1];
        m.city_id = current(author)[2];
        m.created_at = time;
        moments.put(m.id, m);
        return m;
    }

    /** Stores a comment and tells the moment's author, and the user replied to, about it. */
    Comment addComment(User u, Moment m, int replyTo, int toUserId, String text, long time) {
        Comment c = new Comment();
        c.id = nextComment++;
        c.moment_id = m.id;
        c.user_id = u.user_id;
        c.reply_to = replyTo;
        c.to_user_id = toUserId;
        c.comment = text;
        c.created_at = time;
        comments.add(c);
        User author = users.get(m.user_id);
        if (author != u) addNote(author, u, "comment", u.name + " commented on your post", m.id, replyTo, time);
        User to = users.get(toUserId);
        if (to != null && to != u && to != author) {
            addNote(to, u, "comment", u.name + " replied to your comment", m.id, replyTo, time);
        }
        return c;
    }

    /** The IM signature of a user: HMAC-SHA256 of the user id with this server's key, base64. */
    String imSig(User u) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(imKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(String.valueOf(u.user_id).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Product gift(int id) {
        for (Product p : products.get("image_gift")) if (p.id == id) return p;
        return null;
    }

    /** Pays a gift from the sender's coins and tells the receiver; false if the coins are not enough. */
    boolean sendGift(User from, User to, Product gift) {
        if (from.coins < gift.coins) return false;
        from.coins -= gift.coins;
        addNote(to, from, "image_gift_coins", from.name + " sent you a gift", 0, 0, now());
        log("gift " + gift.item + " from user " + from.user_id + " to " + to.user_id);
        return true;
    }

    /** A message of the Kotlin chat, by the names of the app's MessageInfoSub. */
    static final class Message {
        int id, conv_id, from_id, to_id;
        String message;
        long time;
        transient long reqId;
        transient boolean read;
    }

    final List<Message> messages = new ArrayList<>();

    /** The conversation of two users: one id whichever of them asks. */
    static int convId(User a, User b) {
        return Math.min(a.user_id, b.user_id) * 100000 + Math.max(a.user_id, b.user_id);
    }

    /** Stores a message once per sender's request id: a resent request finds the first one (0, none: always new). */
    Message addMessage(User from, User to, String text, long reqId) {
        for (Message m : messages) if (reqId != 0 && m.from_id == from.user_id && m.reqId == reqId) return m;
        Message m = new Message();
        m.id = messages.size() + 1;
        m.conv_id = convId(from, to);
        m.from_id = from.user_id;
        m.to_id = to.user_id;
        m.message = text;
        m.time = now();
        m.reqId = reqId;
        messages.add(m);
        return m;
    }

    int nextCall() {
        return nextCall++;
    }

    /** Where others see the user: the travel location when one is set, else the home one. */
    static String[] current(User u) {
        if (!u.travel_city_id.isEmpty()) return new String[]{u.travel_country_id, u.travel_state_id, u.travel_city_id};
        return new String[]{u.country_id, u.state_id, u.city_id};
    }

    /** True if the three ids name a city in a state in a country. */
    boolean validPlace(String countryId, String stateId, String cityId) {
        City c = cities.get(cityId);
        State s = states.get(stateId);
        return c != null && s != null && c.state_id.equals(stateId) && s.country_id.equals(countryId);
    }

    static <T> List<T> page(List<T> list, int page, int perPage) {
        if (perPage <= 0) return list;
        int from = Math.max(0, (Math.max(page, 1) - 1) * perPage);
        if (from >= list.size()) return new ArrayList<>();
        return list.subList(from, Math.min(list.size(), from + perPage));
    }

    // ---- JSON in the shape of the app's model classes ----------------------------------------

    JsonObject country(String id) {
        Country c = countries.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", c == null ? "" : c.id);
        o.addProperty("name", c == null ? "" : c.name);
        o.addProperty("iso", c == null ? "" : c.iso);
        o.addProperty("phone", c == null ? "" : c.phone);
        return o;
    }

    JsonObject state(String id) {
        State s = states.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", s == null ? "" : s.id);
        o.addProperty("name", s == null ? "" : s.name);
        o.addProperty("country_id", s == null ? "" : s.country_id);
        return o;
    }

    JsonObject city(String id) {
        City c = cities.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", c == null ? "" : c.id);
        o.addProperty("name", c == null ? "" : c.name);
        o.addProperty("state_id", c == null ? "" : c.state_id);
        return o;
    }

    JsonArray photos(List<Photo> list) {
        JsonArray a = new JsonArray();
        for (Photo p : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("url", url(p));
            o.addProperty("thumb", url(p));
            o.addProperty("type", 2);
            o.addProperty("w", p.w);
            o.addProperty("h", p.h);
            o.addProperty("status", 0);
            a.add(o);
        }
        return a;
    }

    JsonArray tagList(List<Integer> ids) {
        JsonArray a = new JsonArray();
        for (Tag t : tags) {
            if (ids != null && !ids.contains(t.id)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("name", t.name);
            o.addProperty("intro", t.intro);
            a.add(o);
        }
        return a;
    }

    /** A UserInfo as the viewer sees it. */
    JsonObject user(User u, User viewer) {
        long now = now();
        String[] at = current(u);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.user_id);
        o.addProperty("name", u.name);
        o.addProperty("type", "");
        o.addProperty("verified", u.verified == 1 ? 1 : 0);
        o.addProperty("gender", u.gender);
        o.addProperty("look_for", u.look_for);
        o.addProperty("birth_male", u.birth_male);
        o.addProperty("birth_female", u.birth_female);
        o.add("country", country(at[0]));
        o.add("state", state(at[1]));
        o.add("city", city(at[2]));
        o.add("signup_country", country(u.country_id));
        o.add("signup_state", state(u.state_id));
        o.add("signup_city", city(u.city_id));
        o.add("photos", photos(u.photoList));
        o.addProperty("photo_url", u.photoList.isEmpty() ? "" : url(u.photoList.get(0)));
        o.add("tags", tagList(u.tags));
        JsonObject plus = new JsonObject();
        plus.addProperty("bio", u.bio);
        plus.addProperty("is_vpn", viewer == u ? u.is_vpn : 0);
        o.add("plus", plus);
        o.addProperty("is_vip", isVip(u) ? 1 : 0);
        o.addProperty("vip_start", u.vip_start);
        o.addProperty("vip_expire", u.vip_expire);
        o.addProperty("is_boost", u.boost_end_time > now ? 1 : 0);
        o.addProperty("boost_end_time", u.boost_end_time);
        o.addProperty("is_online", online(u) ? 1 : 0);
        o.addProperty("is_banned", u.is_banned);
        o.addProperty("show_like", viewer == u ? 0 : 1);
        o.addProperty("is_like", viewer.likes.contains(u.user_id) ? 1 : 0);
        o.addProperty("is_match", matched(viewer, u) ? 1 : 0);
        o.addProperty("can_chat", canChat(viewer, u));
        o.addProperty("is_blocked", viewer.blocks.contains(u.user_id) ? 1 : 0);
        o.addProperty("is_show_lucky", viewer.luckies.contains(u.user_id) ? 1 : 0);
        o.addProperty("is_lucky", viewer.luckies.contains(u.user_id) ? 1 : 0);
        if (viewer == u) {
            o.addProperty("email", u.email);
            o.addProperty("email_verified", u.email_verified);
            o.addProperty("coins", u.coins);
            o.addProperty("package_mins_available", u.package_mins_available);
            o.addProperty("package_mins_used", u.package_mins_used);
            JsonObject f = new JsonObject();
            f.addProperty("can_send_gf", 1);
            f.addProperty("signup_location_modified_at", u.signup_location_modified_at);
            f.addProperty("lucky_max_show_count", 3);
            f.addProperty("app_rating_can_grade", u.app_rating_can_grade);
            f.addProperty("is_agreed", u.is_agreed);
            f.addProperty("is_location_risk", 0);
            f.addProperty("need_confirm", u.need_confirm);
            f.addProperty("is_default_profile_photo", u.is_default_profile_photo);
            o.add("flags", f);
        }
        return o;
    }

    /** A lucky_* websocket message: data {type, key: u as the viewer sees it, with that type}. */
    JsonObject lucky(String t, String key, User u, User viewer, String type) {
        JsonObject user = user(u, viewer);
        user.addProperty("type", type);
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.add(key, user);
        JsonObject m = new JsonObject();
        m.addProperty("t", t);
        m.add("data", data);
        return m;
    }

    JsonObject self(User u) {
        return user(u, u);
    }

    JsonObject users(List<User> list, int total, User viewer) {
        JsonArray a = new JsonArray();
        for (User u : list) a.add(user(u, viewer));
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.add("users", a);
        return o;
    }

    /** A MomentInfo; an anonymous moment shows its author only to the author. */
    JsonObject moment(Moment m, User viewer) {
        User author = users.get(m.user_id);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        if (m.anonymous == 1 && author != viewer) {
            JsonObject anon = new JsonObject();
            anon.addProperty("user_id", 0);
            anon.addProperty("name", "");
            anon.addProperty("photo_url", "");
            o.add("user", anon);
        } else {
            o.add("user", user(author, viewer));
        }
        o.addProperty("moment", m.moment);
        o.add("photos", photos(m.photos));
        boolean shown = m.display_location == 1;
        o.add("country", country(shown ? m.country_id : ""));
        o.add("state", state(shown ? m.state_id : ""));
        o.add("city", city(shown ? m.city_id : ""));
        o.addProperty("display_location", m.display_location);
        o.addProperty("anonymous", m.anonymous);
        o.addProperty("created_at", m.created_at);
        o.addProperty("is_liked", m.likes.contains(viewer.user_id) ? 1 : 0);
        o.addProperty("like_num", m.likes.size());
        int n = 0;
        for (Comment c : comments) if (c.moment_id == m.id) n++;
        o.addProperty("comment_num", n);
        o.addProperty("is_click", 0);
        return o;
    }

    JsonObject moments(List<Moment> list, int total, JsonObject user, User viewer) {
        JsonArray a = new JsonArray();
        for (Moment m : list) a.add(moment(m, viewer));
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.add("user", user);
        o.add("moments", a);
        return o;
    }

    List<Comment> replies(int commentId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (c.reply_to == commentId) list.add(c);
        return list;
    }

    /** A CommentInfo; a top-level one carries its first replies and their count. */
    JsonObject comment(Comment c, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("comment", c.comment);
        o.add("user", user(users.get(c.user_id), viewer));
        if (c.to_user_id != 0 && users.containsKey(c.to_user_id)) o.add("to_user", user(users.get(c.to_user_id), viewer));
        o.addProperty("created_at", c.created_at);
        if (c.reply_to == 0) {
            List<Comment> replies = replies(c.id);
            if (!replies.isEmpty()) {
                JsonArray a = new JsonArray();
                for (Comment r : page(replies, 1, 2)) a.add(comment(r, viewer));
                JsonObject r = new JsonObject();
                r.add("comments", a);
                r.addProperty("total", replies.size());
                o.add("replies", r);
            }
        }
        return o;
    }

    JsonObject note(Note n, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.add("from", user(users.get(n.from_id), viewer));
        o.addProperty("text", n.text);
        o.addProperty("type", n.type);
        o.addProperty("created_at", n.created_at);
        o.addProperty("is_read", n.is_read);
        JsonObject d = new JsonObject();
        d.addProperty("moment_id", n.moment_id);
        d.addProperty("reply_to", n.reply_to);
        o.add("data", d);
        return o;
    }

    JsonObject token(Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("token", s.token);
        o.addProperty("secret", s.secret);
        o.addProperty("expires", s.expires);
        return o;
    }

    JsonArray products(String type) {
        JsonArray a = new JsonArray();
        List<Product> list = products.get(type);
        if (list == null) return a;
        for (Product p : list) {
            JsonElement e = new Gson().toJsonTree(p);
            a.add(e);
        }
        return a;
    }
}
