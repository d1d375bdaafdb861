// Stand-in for the app's backend (the real one can't be had): the REST API of net/ApiService on
// 127.0.0.1, answering in the envelope net/ZalreVoConvertFactory reads, plus /static images and
// the websocket (WsServer). State is in memory per instance, seeded from seed.json.
package com.zalrevo.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int HTTP_PORT = 18080;
    public static final int WS_PORT = 18081;

    final Store store;
    private final Calls calls;
    private final HttpServer http;
    private final ExecutorService pool;
    private final WsServer ws;
    private final Map<String, Route> routes = new HashMap<>();

    /** One call: returns the envelope's data (null for none) or throws Fail. */
    interface Route {
        JsonElement handle(Req r) throws Fail;
    }

    /** A failure answer: the body status and error text, and the HTTP code. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int http, status;
        final String error;

        Fail(int http, int status, String error) {
            super(error, null, false, false);
            this.http = http;
            this.status = status;
            this.error = error;
        }
    }

    static Fail fail(String error) {
        return new Fail(200, 400, error);
    }

    /** The parameters of a call: query string for GET, form fields for POST, and the headers. */
    final class Req {
        final String method;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                try (InputStream in = ex.getRequestBody()) {
                    parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        boolean has(String k) {
            return params.containsKey(k);
        }

        String str(String k) {
            List<String> v = params.get(k);
            return v == null ? "" : v.get(0);
        }

        int num(String k) {
            try {
                return Integer.parseInt(str(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        List<String> all(String k) {
            List<String> v = params.get(k);
            return v == null ? new ArrayList<>() : v;
        }

        String header(String k) {
            String v = ex.getRequestHeaders().getFirst(k);
            return v == null ? "" : v;
        }

        /**
         * The user whose token the call carries. Expired token: HTTP 401 with body status 401; unknown one:
         * INVALID_TOKEN; a banned user: status 403, except on v2/profile/self, which tells the app is_banned.
         */
        Store.User user() throws Fail {
            Store.Session s = store.sessions.get(str("token"));
            if (s == null) throw fail("INVALID_TOKEN");
            if (s.expires < Store.now()) throw new Fail(401, 401, "TOKEN_EXPIRED");
            Store.User u = store.users.get(s.userId);
            boolean self = ex.getRequestURI().getPath().equals("/v2/profile/self");
            if (u.is_banned == 1 && !self) throw new Fail(200, 403, "Your account has been suspended.");
            if (!header("X-APP-DEVICE").isEmpty()) store.devices.put(header("X-APP-DEVICE"), u.user_id);
            return u;
        }
    }

    private StubServer(int httpPort, int wsPort) throws IOException {
        InputStream seed = StubServer.class.getResourceAsStream("seed.json");
        if (seed == null) throw new IOException("seed.json not found next to " + StubServer.class.getName());
        try (seed) {
            store = new Store("http://127.0.0.1:" + httpPort + "/", seed);
        }
        calls = new Calls(store);
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        ws = new WsServer(wsPort, store, calls);
        store.push = ws;
    }

    /** Starts the REST server on 127.0.0.1:18080 and the websocket on 127.0.0.1:18081. */
    public static StubServer start() {
        return start(HTTP_PORT, WS_PORT);
    }

    public static StubServer start(int httpPort, int wsPort) {
        try {
            StubServer s = new StubServer(httpPort, wsPort);
            s.http.start();
            try {
                s.ws.begin();
            } catch (RuntimeException e) {
                s.http.stop(0);
                s.pool.shutdownNow();
                throw e;
            }
            s.store.log("started: http " + httpPort + ", websocket " + wsPort);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops both servers and frees their ports. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        calls.stop();
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        store.log("stopped");
    }

    /** Every line the server logged so far (codes sent, sign-ups, reports, ...). */
    public List<String> log() {
        return store.logCopy();
    }

    /** The last code sent to this e-mail address (any purpose), or null. */
    public String lastCode(String email) {
        synchronized (store.lastCodes) {
            return store.lastCodes.get(email.toLowerCase());
        }
    }

    /** Makes every token given so far expired, so the app's next call goes through v1/refresh_token. */
    public void expireTokens() {
        synchronized (store) {
            for (Store.Session s : store.sessions.values()) s.expires = Store.now() - 1;
        }
    }

    /** Bans the account with this e-mail, as the backend's staff would. */
    public void ban(String email) {
        synchronized (store) {
            store.byEmail(email).is_banned = 1;
        }
    }

    /** Forgets every token given so far (as when they are revoked), so the app's next call gets INVALID_TOKEN. */
    public void revokeTokens() {
        synchronized (store) {
            store.sessions.clear();
        }
    }

    /** Calls from an app whose X-APP-VERSION is below this get status 777 (upgrade required). 0 = off. */
    public void setMinAppVersion(int version) {
        synchronized (store) {
            store.minAppVersion = version;
        }
    }

    /** Charges the next minute of every answered call now, as the server's minute clock does. */
    public void chargeCalls() {
        synchronized (store) {
            for (Calls.Call c : new ArrayList<>(calls.calls.values())) if (c.started) calls.charge(c);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing --------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("static/")) {
                serveStatic(ex, path.substring(7));
                return;
            }
            if (path.equals("terms") || path.equals("privacy")) {
                servePage(ex, path.equals("terms") ? "Terms of Service" : "Privacy Policy");
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, envelope(404, error("NOT_FOUND")));
                return;
            }
            Req r = new Req(ex);
            int code = 200;
            JsonObject body;
            try {
                JsonElement data;
                synchronized (store) {
                    if (store.minAppVersion > 0 && parseInt(r.header("X-APP-VERSION")) < store.minAppVersion) {
                        throw new Fail(200, 777, "UPGRADE_REQUIRED");
                    }
                    data = route.handle(r);
                }
                body = envelope(200, data);
            } catch (Fail f) {
                code = f.http;
                body = envelope(f.status, error(f.error));
            }
            send(ex, code, body);
        } catch (Exception e) {
            store.log("error on " + ex.getRequestURI().getPath() + ": " + e);
            send(ex, 500, envelope(500, error("SERVER_ERROR")));
        } finally {
            ex.close();
        }
    }

    private static JsonObject envelope(int status, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", status == 200 ? "success" : "fail");
        o.addProperty("status", status);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return o;
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private void serveStatic(HttpExchange ex, String name) throws IOException {
        byte[] b;
        synchronized (store) {
            b = store.files.get(name);
        }
        if (b == null && name.endsWith(".png")) b = Images.png(name.substring(0, name.length() - 4));
        if (b == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String ext = Images.ext(b);
        ex.getResponseHeaders().set("Content-Type", ext.equals("jpg") ? "image/jpeg" : "image/" + ext);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** The plain page that R.string.terms_url or privacy_url opens in the app's web screen. */
    private static void servePage(HttpExchange ex, String title) throws IOException {
        byte[] b = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>This page holds the " + title.toLowerCase() + " of the ZalreVo app.</p></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** True if the list's `search` text is empty or part of the user's name. */
    private static boolean found(Store.User o, Req r) {
        return o.name.toLowerCase().contains(r.str("search").trim().toLowerCase());
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void on(String path, Route route) {
        routes.put(path, route);
    }

    // ---- routes ---------------------------------------------------------------------------

    private void routes() {
        // account
        on("v2/login", this::login);
        on("v3/u/email_signup", this::emailSignup);
        on("v2/u/oauth_signup", this::oauthSignup);
        on("v1/refresh_token", this::refreshToken);
        on("v1/u/reset_pass", this::resetPass);
        on("v1/u/email_verify", this::emailVerify);
        on("v2/u/confirm_email", this::confirmEmail);
        on("v1/profile/agree_tos", r -> {
            r.user().is_agreed = 1;
            return null;
        });
        on("v1/log", r -> {
            store.log("activity " + r.str("activity") + " by user " + r.user().user_id);
            return null;
        });
        // profile
        on("v2/profile/self", r -> store.self(r.user()));
        on("v2/u/update", this::updateBasic);
        on("v2/profile/update_profile", this::updateProfile);
        on("v3/profile/photos", this::setPhotos);
        on("v2/profile/photos", this::addOrDeletePhotos);
        on("v1/data/tag", r -> store.tagList(null));
        on("v1/data/default_profile_photos", this::defaultPhotos);
        on("v1/profile/update_gps", r -> {
            Store.User u = r.user();
            u.gps_lon = r.str("gps_lon");
            u.gps_lat = r.str("gps_lat");
            return null;
        });
        // location
        on("v1/loc/country", this::countries);
        on("v1/loc/state", r -> {
            JsonArray a = new JsonArray();
            Store.Country c = store.countries.get(r.str("country_id"));
            if (c != null) for (Store.State s : c.states) a.add(store.state(s.id));
            return a;
        });
        on("v1/loc/city", r -> {
            JsonArray a = new JsonArray();
            Store.State s = store.states.get(r.str("state_id"));
            if (s != null) for (Store.City c : s.cities) a.add(store.city(c.id));
            return a;
        });
        on("v1/loc/location_lookup", this::locationLookup);
        // main screen
        on("v1/u/list", this::featured);
        on("v2/user/search", this::search);
        on("v2/moment/explore", this::explore);
        on("v2/act/match_list", r -> {
            Store.User u = r.user();
            List<Store.User> list = new ArrayList<>();
            for (Store.User o : store.users.values()) if (store.visible(u, o) && store.matched(u, o) && found(o, r)) list.add(o);
            return store.users(Store.page(list, r.num("page"), r.num("per_page")), list.size(), u);
        });
        on("v1/act/like", this::like);
        on("v1/act/unlike", r -> {
            r.user().likes.remove(r.num("to_id"));
            return null;
        });
        on("v2/im/gen", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("sig", store.imSig(r.user()));
            return o;
        });
        on("v2/profile/can_chat", this::canChat);
        on("v2/profile/get_multi", r -> {
            Store.User u = r.user();
            JsonArray a = new JsonArray();
            for (String id : r.str("user_ids").split(",")) {
                Store.User o = store.users.get(parseInt(id));
                if (o != null && o.disabled == 0) a.add(store.user(o, u));
            }
            return a;
        });
        // moments and comments
        on("v2/moment/post", this::postMoment);
        on("v2/moment/like", r -> {
            Store.User u = r.user();
            moment(r, u).likes.add(u.user_id);
            return null;
        });
        on("v2/moment/unlike", r -> {
            Store.User u = r.user();
            moment(r, u).likes.remove(u.user_id);
            return null;
        });
        on("v2/moment/ignore", r -> {
            Store.User u = r.user();
            u.ignored.add(moment(r, u).id);
            return null;
        });
        on("v2/moment/delete", r -> {
            Store.User u = r.user();
            Store.Moment m = moment(r, u);
            if (m.user_id != u.user_id) throw fail("You can only delete your own posts.");
            store.moments.remove(m.id);
            store.comments.removeIf(c -> c.moment_id == m.id);
            return null;
        });
        on("v2/moment/report", r -> {
            Store.User u = r.user();
            store.log("report of moment " + moment(r, u).id + " by user " + u.user_id + ": " + r.str("reason"));
            return null;
        });
        on("v2/moment/comment/report", r -> {
            Store.User u = r.user();
            Store.Comment c = store.comments.stream().filter(x -> x.id == r.num("comment_id")).findFirst().orElse(null);
            if (c == null) throw fail("This comment is no longer available.");
            store.log("report of comment " + c.id + " by user " + u.user_id + ": " + r.str("reason"));
            return null;
        });
        on("v2/moment/comment/post", this::postComment);
        on("v2/moment/comments", this::comments);
        on("v2/moment/by_user", this::momentsByUser);
        // likes and blocks
        on("v1/act/like_list", r -> {
            Store.User u = r.user();
            List<Store.User> list = new ArrayList<>();
            for (int id : u.likes) if (store.visible(u, store.users.get(id)) && found(store.users.get(id), r)) list.add(0, store.users.get(id));
            return store.users(Store.page(list, r.num("page"), r.num("per_page")), list.size(), u);
        });
        on("v1/act/like_me_list", r -> {
            Store.User u = r.user();
            List<Store.User> list = new ArrayList<>();
            for (Store.User o : store.likedBy(u)) if (found(o, r)) list.add(0, o);
            return store.users(Store.page(list, r.num("page"), r.num("per_page")), list.size(), u);
        });
        on("v1/act/report", r -> {
            Store.User u = r.user();
            Store.User o = store.users.get(r.num("to_id"));
            if (o == null || o == u) throw fail("This user is not available.");
            store.log("report of user " + o.user_id + " by user " + u.user_id + ": " + r.str("content"));
            return null;
        });
        on("v1/act/block", r -> {
            Store.User u = r.user();
            Store.User o = store.users.get(r.num("to_id"));
            if (o == null || o == u) throw fail("This user is not available.");
            u.blocks.add(o.user_id);
            return null;
        });
        on("v1/act/unblock", r -> {
            r.user().blocks.remove(r.num("to_id"));
            return null;
        });
        on("v1/act/block_list", r -> {
            Store.User u = r.user();
            List<Store.User> list = new ArrayList<>();
            for (int id : u.blocks) if (store.users.get(id).disabled == 0) list.add(0, store.users.get(id));
            return store.users(Store.page(list, r.num("page"), r.num("per_page")), list.size(), u);
        });
        on("v1/user/notification", this::notifications);
        // coins, products, purchases
        on("v3/app/products", r -> {
            r.user();
            JsonObject o = new JsonObject();
            o.add("products", store.products(r.str("type")));
            o.addProperty("is_suspicious", 0);
            return o;
        });
        on("v3/app/google_in_app_phurcase", this::credit);
        on("v2/app/buy_package", buy("package"));
        on("v2/app/buy_lucky", buy("lucky"));
        on("v2/app/buy_superlike", buy("superlike"));
        on("v3/app/buy_boost", buy("boost"));
        on("v2/app/buy_image_gift", r -> {
            Store.User u = r.user();
            Store.User to = store.users.get(r.num("to_id"));
            Store.Product gift = store.gift(r.num("id"));
            if (gift == null || !store.visible(u, to)) throw fail("This gift can't be sent.");
            if (!store.sendGift(u, to, gift)) throw fail("NOT_ENOUGH_COINS");
            return null;
        });
        on("v2/chat/conv_id", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("conv_id", Store.convId(r.user(), chatPeer(r)));
            return d;
        });
        on("v2/chat/messages", r -> {
            Store.User u = r.user();
            Store.User o = chatPeer(r);
            List<Store.Message> list = new ArrayList<>();
            for (Store.Message m : store.messages) {
                if (m.conv_id == Store.convId(u, o) && m.id > r.num("min_id")) list.add(m);
            }
            JsonObject d = new JsonObject();
            d.addProperty("conv_id", Store.convId(u, o));
            d.add("with", store.user(o, u));
            d.addProperty("can_reply", store.canChat(u, o));
            d.add("list", new Gson().toJsonTree(Store.page(list, r.num("page"), r.num("per_page"))));
            return d;
        });
        on("v2/chat/mark_read", r -> {
            Store.User u = r.user();
            for (Store.Message m : store.messages) {
                if (m.conv_id == r.num("conv_id") && m.to_id == u.user_id) m.read = true;
            }
            return null;
        });
        on("v2/user/app_rate", r -> {
            Store.User u = r.user();
            JsonObject o = new JsonObject();
            store.log("rating " + r.num("star") + " by user " + u.user_id);
            if (u.app_rating_can_grade == 1) {
                u.app_rating_can_grade = 0;
                u.coins += store.rateReward;
                o.addProperty("msg", "Thank you! " + store.rateReward + " coins were added.");
            } else {
                o.addProperty("msg", "Thank you for your rating.");
            }
            return o;
        });
        // settings
        on("v2/set/push_switch", r -> {
            Store.User u = r.user();
            int v = r.num("value") == 1 ? 1 : 0;
            switch (r.str("type")) {
                case "push_match": u.push_match = v; break;
                case "push_like": u.push_like = v; break;
                case "push_view_you": u.push_view_you = v; break;
                case "push_comment": u.push_comment = v; break;
                case "email_system_reminder": u.email_system_reminder = v; break;
                default: throw fail("Unknown setting.");
            }
            return null;
        });
        on("v2/get/push_switch", r -> {
            Store.User u = r.user();
            JsonObject o = new JsonObject();
            o.addProperty("push_match", u.push_match);
            o.addProperty("push_like", u.push_like);
            o.addProperty("push_view_you", u.push_view_you);
            o.addProperty("push_comment", u.push_comment);
            o.addProperty("email_system_reminder", u.email_system_reminder);
            return o;
        });
        on("v1/feedback", r -> {
            Store.User u = r.user();
            StringBuilder photos = new StringBuilder();
            for (int i = 1; i <= 4; i++) if (!r.str("photo_" + i).isEmpty()) photos.append(' ').append(store.url(upload(r.str("photo_" + i))));
            store.log("feedback from user " + u.user_id + ": " + r.str("title") + " / " + r.str("content") + photos);
            return null;
        });
        on("v2/profile/contact_email", r -> {
            r.user();
            JsonObject o = new JsonObject();
            o.addProperty("contact_email", store.contactEmail);
            return o;
        });
        on("v1/profile/verify", r -> {
            Store.User u = r.user();
            u.verify_photo = store.url(upload(r.str("photo")));
            u.verified = 2;
            store.log("verification photo from user " + u.user_id + ": " + u.verify_photo);
            return null;
        });
        on("v1/profile/verify_status", r -> {
            Store.User u = r.user();
            JsonObject o = new JsonObject();
            o.addProperty("verified", u.verified);
            o.addProperty("verify_photo", u.verify_photo);
            return o;
        });
        on("v2/profile/disabled", r -> {
            Store.User u = r.user();
            u.disabled = 1;
            store.sessions.values().removeIf(x -> x.userId == u.user_id);
            store.log("account " + u.user_id + " deleted, reason " + r.str("reason"));
            return null;
        });
        // login methods
        on("v2/profile/connect_email", this::connectEmail);
        on("v2/profile/connect", r -> {
            Store.User u = r.user();
            Store.User other = store.byGoogle(r.str("uniq_id"));
            if (!"google".equals(r.str("provider")) || r.str("uniq_id").isEmpty()) throw fail("Sign-in failed.");
            if (other != null && other != u) throw fail("This Google account is linked to another account.");
            u.google = r.str("uniq_id");
            return null;
        });
        on("v2/profile/unconnect", this::unconnect);
        on("v2/profile/connects", r -> {
            Store.User u = r.user();
            JsonObject o = new JsonObject();
            o.addProperty("email", u.pass.isEmpty() ? "" : u.email);
            o.addProperty("google", u.google);
            return o;
        });
        // chat
        on("v2/profile/set_chat", r -> {
            Store.User u = r.user();
            Store.User o = store.users.get(r.num("user_id"));
            if (!store.visible(u, o)) throw fail("This user is not available.");
            u.chats.add(o.user_id);
            o.chats.add(u.user_id);
            return null;
        });
        on("v2/act/package_init", r -> {
            Store.User u = r.user();
            if (!store.visible(u, store.users.get(r.num("to_id")))) throw fail("This user is not available.");
            if (u.coins < store.callPrice) throw fail("insufficient_balance");
            JsonObject o = new JsonObject();
            o.addProperty("call_id", store.nextCall());
            o.addProperty("price", store.callPrice);
            store.log("call " + o.get("call_id") + " from user " + u.user_id + " to " + r.num("to_id") + (r.num("is_video") == 1 ? " (video)" : " (voice)"));
            return o;
        });
        // lucky match: a user waiting with a chat type is suggested to the connected users who fit
        on("v2/lucky/in", r -> {
            Store.User u = r.user();
            if (!List.of("text", "voice", "video").contains(r.str("type"))) throw fail("Unknown chat type.");
            u.lucky = r.str("type");
            for (Store.User o : store.users.values()) {
                if (store.online(o) && store.fits(o, u)) store.push.send(o.user_id, store.lucky("lucky_suggestion", "user", u, o, u.lucky));
            }
            return null;
        });
        on("v2/lucky/match", r -> {
            Store.User u = r.user();
            Store.User to = store.users.get(r.num("to_id"));
            if (to == null || to.lucky.isEmpty() || !store.visible(u, to)) throw fail("This user is no longer available.");
            u.luckies.add(to.user_id);
            to.luckies.add(u.user_id);
            u.chats.add(to.user_id);
            to.chats.add(u.user_id);
            store.log("lucky match of user " + u.user_id + " and " + to.user_id + " (" + to.lucky + ")");
            store.push.send(u.user_id, store.lucky("lucky_match", "by_user", to, u, to.lucky));
            store.push.send(to.user_id, store.lucky("lucky_match", "by_user", u, to, to.lucky));
            return null;
        });
        on("v2/im/upload", r -> {
            Store.User u = r.user();
            JsonObject o = new JsonObject();
            o.addProperty("url", store.url(upload(r.str("photo"))));
            return o;
        });
        // calls and live rooms (Calls): the viewers of a room, and the gifts of a call, a room or a chat told to the other side
        on("v2/studio/users", r -> calls.users(r.user(), r.str("id")));
        Route buyGift = routes.get("v2/app/buy_image_gift");
        on("v2/app/buy_image_gift", r -> {
            JsonElement d = buyGift.handle(r);
            calls.gift(r.user(), store.users.get(r.num("to_id")), store.gift(r.num("id")), r.str("from"), r.str("from_id"));
            return d;
        });
    }

    // ---- account ----------------------------------------------------------------------------

    /** UserInfo with access {token, secret, expires} for a new session; a banned user gets no session. */
    private JsonObject loggedIn(Store.User u, Req r) {
        JsonObject o = store.self(u);
        if (u.is_banned == 1) return o;
        if (!r.header("X-APP-DEVICE").isEmpty()) store.devices.put(r.header("X-APP-DEVICE"), u.user_id);
        Store.Session s = store.newSession(u);
        o.add("access", store.token(s));
        return o;
    }

    /** pass = md5hex(stored + nonce), where stored is the app's MarketUtils.encrypt(password). */
    private JsonElement login(Req r) throws Fail {
        Store.User u = store.byEmail(r.str("email"));
        if (u == null || u.disabled == 1 || u.pass.isEmpty()
                || !Store.md5(u.pass + r.str("nonce")).equals(r.str("pass"))) {
            throw fail("Incorrect e-mail or password.");
        }
        store.log("login user " + u.user_id);
        return loggedIn(u, r);
    }

    private JsonElement emailSignup(Req r) throws Fail {
        String email = r.str("email").trim().toLowerCase();
        if (email.isEmpty() || r.str("password").isEmpty()) throw fail("E-mail and password are required.");
        if (store.byEmail(email) != null) throw fail("This e-mail is already registered.");
        Store.User u = store.newUser();
        u.email = email;
        u.pass = r.str("password");
        u.is_vpn = r.num("is_vpn");
        store.log("signup " + email + " as user " + u.user_id);
        return loggedIn(u, r);
    }

    /** Google sign-in: the account linked to uniq_id, or a new one without name or e-mail. */
    private JsonElement oauthSignup(Req r) throws Fail {
        if (!"google".equals(r.str("provider")) || r.str("uniq_id").isEmpty() || r.str("access_token").isEmpty()) {
            throw fail("Sign-in failed.");
        }
        Store.User u = store.byGoogle(r.str("uniq_id"));
        if (u != null && u.disabled == 1) throw fail("This account has been deleted.");
        if (u == null) {
            u = store.newUser();
            u.google = r.str("uniq_id");
            u.is_vpn = r.num("is_vpn");
            store.log("oauth signup " + u.google + " as user " + u.user_id);
        }
        return loggedIn(u, r);
    }

    /**
     * A new token and secret for the pair the app holds; the old token stays known as expired (a screen
     * may still hold it), its secret no longer refreshes. Never status 401.
     */
    private JsonElement refreshToken(Req r) throws Fail {
        Store.Session old = store.sessions.get(r.str("token"));
        if (old == null || !old.secret.equals(r.str("secret"))) throw fail("REFRESH_FAILED");
        old.expires = 0;
        old.secret = store.random(16);
        return store.token(store.newSession(store.users.get(old.userId)));
    }

    private JsonElement resetPass(Req r) throws Fail {
        Store.User u = store.byEmail(r.str("email"));
        if (u == null || u.disabled == 1) throw fail("No account uses this e-mail.");
        if (r.has("sendcode")) {
            store.sendCode("reset_pass", u.email);
            return null;
        }
        if (!store.takeCode("reset_pass", u.email, r.str("code"))) throw fail("The code is wrong.");
        if (r.str("password").isEmpty()) throw fail("Please enter a new password.");
        u.pass = r.str("password");
        store.log("password reset for user " + u.user_id);
        return null;
    }

    private JsonElement emailVerify(Req r) throws Fail {
        Store.User u = store.byEmail(r.str("email"));
        if (u == null || u.disabled == 1) throw fail("No account uses this e-mail.");
        if (r.has("sendcode")) {
            store.sendCode("email_verify", u.email);
            return null;
        }
        if (!store.takeCode("email_verify", u.email, r.str("code"))) throw fail("The code is wrong.");
        u.email_verified = 1;
        return null;
    }

    /** GET sends a code to the address; POST checks it and stores the address with the basic profile. */
    private JsonElement confirmEmail(Req r) throws Fail {
        Store.User u = r.user();
        String email = r.str("email").trim().toLowerCase();
        Store.User other = store.byEmail(email);
        if (email.isEmpty()) throw fail("Please enter your e-mail.");
        if (other != null && other != u) throw fail("This e-mail is already registered.");
        if (r.has("sendcode")) {
            store.sendCode("confirm_email", email);
            return null;
        }
        if (!store.takeCode("confirm_email", email, r.str("code"))) throw fail("The code is wrong.");
        applyBasic(u, r);
        u.email = email;
        u.email_verified = 1;
        u.need_confirm = 0;
        return store.self(u);
    }

    // ---- profile ----------------------------------------------------------------------------

    /** name, gender, look_for, birth_male, birth_female and the home location, as far as given. */
    private void applyBasic(Store.User u, Req r) throws Fail {
        if (r.has("country_id") || r.has("state_id") || r.has("city_id")) {
            setHome(u, r.str("country_id"), r.str("state_id"), r.str("city_id"));
        }
        if (r.has("name")) u.name = r.str("name").trim();
        if (r.has("gender")) u.gender = r.num("gender");
        if (r.has("look_for")) u.look_for = r.num("look_for");
        if (r.has("birth_male")) u.birth_male = r.str("birth_male");
        if (r.has("birth_female")) u.birth_female = r.str("birth_female");
    }

    private void setHome(Store.User u, String countryId, String stateId, String cityId) throws Fail {
        if (!store.validPlace(countryId, stateId, cityId)) throw fail("Please choose your location.");
        if (!u.city_id.isEmpty() && !u.city_id.equals(cityId)) u.signup_location_modified_at = Store.now();
        u.country_id = countryId;
        u.state_id = stateId;
        u.city_id = cityId;
    }

    private JsonElement updateBasic(Req r) throws Fail {
        Store.User u = r.user();
        applyBasic(u, r);
        if (u.name.isEmpty()) throw fail("Please enter your nickname.");
        return store.self(u);
    }

    /**
     * Three forms share this path: bio + tags + home and travel location (empty home ids: unchanged,
     * empty travel ids: travel cleared), tags only, or home location only. Retrofit sends no tag_id[]
     * for no tags, so the first two forms without it clear the tags.
     */
    private JsonElement updateProfile(Req r) throws Fail {
        Store.User u = r.user();
        if (!r.str("city_id").isEmpty()) setHome(u, r.str("country_id"), r.str("state_id"), r.str("city_id"));
        if (r.has("travel_city_id")) {
            String c = r.str("travel_country_id"), s = r.str("travel_state_id"), ci = r.str("travel_city_id");
            if (!ci.isEmpty() && !store.validPlace(c, s, ci)) throw fail("Please choose a travel location.");
            u.travel_country_id = ci.isEmpty() ? "" : c;
            u.travel_state_id = ci.isEmpty() ? "" : s;
            u.travel_city_id = ci;
        }
        if (r.has("bio")) u.bio = r.str("bio");
        if (!r.has("city_id") || r.has("travel_city_id")) {
            List<Integer> tags = new ArrayList<>();
            for (String t : r.all("tag_id[]")) {
                for (Store.Tag tag : store.tags) if (String.valueOf(tag.id).equals(t) && !tags.contains(tag.id)) tags.add(tag.id);
            }
            u.tags = tags;
        }
        return null;
    }

    private Store.Photo upload(String base64) throws Fail {
        Store.Photo p = store.upload(base64);
        if (p == null) throw fail("The photo could not be read.");
        return p;
    }

    /** photo_1..6 in order, each the id of a photo the user has or a new base64 image: the new photo list. */
    private JsonElement setPhotos(Req r) throws Fail {
        Store.User u = r.user();
        List<Store.Photo> list = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            String v = r.str("photo_" + i);
            if (v.isEmpty()) continue;
            Store.Photo kept = null;
            for (Store.Photo p : u.photoList) if (String.valueOf(p.id).equals(v)) kept = p;
            list.add(kept != null ? kept : upload(v));
        }
        if (list.isEmpty()) throw fail("Please add a photo.");
        u.photoList = list;
        u.is_default_profile_photo = 0;
        return store.self(u);
    }

    /** delete_photo_ids (comma list), or photo_1 (a default avatar id or a base64 image) added, replacing all if delete_all_photos=1. */
    private JsonElement addOrDeletePhotos(Req r) throws Fail {
        Store.User u = r.user();
        if (r.has("delete_photo_ids")) {
            List<String> ids = List.of(r.str("delete_photo_ids").split(","));
            u.photoList.removeIf(p -> ids.contains(String.valueOf(p.id)));
            return store.self(u);
        }
        String v = r.str("photo_1");
        boolean avatar = false;
        for (List<String> names : store.avatars.values()) avatar |= names.contains(v);
        Store.Photo p = avatar ? store.seedPhoto(v) : upload(v);
        if (r.num("delete_all_photos") == 1) u.photoList.clear();
        u.photoList.add(p);
        u.is_default_profile_photo = avatar ? 1 : 0;
        return store.self(u);
    }

    private JsonElement defaultPhotos(Req r) throws Fail {
        r.user();
        List<String> names = store.avatars.getOrDefault(String.valueOf(r.num("gender")), store.avatars.get("1"));
        JsonArray a = new JsonArray();
        for (String n : names) {
            JsonObject o = new JsonObject();
            o.addProperty("id", n);
            o.addProperty("url", store.base + "static/" + n + ".png");
            a.add(o);
        }
        return a;
    }

    // ---- location ---------------------------------------------------------------------------

    /** All countries; the one named by `name`, if any, first. */
    private JsonElement countries(Req r) {
        JsonArray a = new JsonArray();
        String name = r.str("name");
        for (Store.Country c : store.countries.values()) if (c.name.equalsIgnoreCase(name)) a.add(store.country(c.id));
        for (Store.Country c : store.countries.values()) if (!c.name.equalsIgnoreCase(name)) a.add(store.country(c.id));
        return a;
    }

    /** LocationInfo {country, state, city} for the names a geocoder gave; the parts not found are left out. */
    private JsonElement locationLookup(Req r) throws Fail {
        r.user();
        JsonObject o = new JsonObject();
        for (Store.Country c : store.countries.values()) {
            if (!c.name.equalsIgnoreCase(r.str("country_name")) && !c.iso.equalsIgnoreCase(r.str("country_name"))) continue;
            o.add("country", store.country(c.id));
            for (Store.State s : c.states) {
                if (!s.name.equalsIgnoreCase(r.str("state_name"))) continue;
                o.add("state", store.state(s.id));
                for (Store.City ci : s.cities) if (ci.name.equalsIgnoreCase(r.str("city_name"))) o.add("city", store.city(ci.id));
            }
        }
        return o;
    }

    // ---- main screen ----------------------------------------------------------------------

    /** Featured users: complete profiles of the gender the viewer looks for; boosted, then online ones first. */
    private JsonElement featured(Req r) throws Fail {
        Store.User u = r.user();
        List<Store.User> list = new ArrayList<>();
        for (Store.User o : store.users.values()) {
            if (!store.visible(u, o) || o.name.isEmpty() || o.photoList.isEmpty() || o.is_agreed == 0) continue;
            if (u.look_for >= 1 && u.look_for <= 3 && o.gender != u.look_for) continue;
            list.add(o);
        }
        long now = Store.now();
        list.sort((a, b) -> {
            int c = Boolean.compare(b.boost_end_time > now, a.boost_end_time > now);
            return c != 0 ? c : Boolean.compare(store.online(b), store.online(a));
        });
        return store.users(Store.page(list, r.num("page"), r.num("per_page")), list.size(), u);
    }

    /** The match filter: complete profiles of that gender and age, in that country unless extend_area=1, verified, with any of the tags. */
    private JsonElement search(Req r) throws Fail {
        Store.User u = r.user();
        List<Integer> tags = new ArrayList<>();
        for (String t : r.all("tag_id[]")) tags.add(parseInt(t));
        List<Store.User> list = new ArrayList<>();
        for (Store.User o : store.users.values()) {
            String birth = o.birth_male.isEmpty() ? o.birth_female : o.birth_male;
            int age = birth.isEmpty() ? 0 : Period.between(LocalDate.parse(birth), LocalDate.now()).getYears();
            if (!store.visible(u, o) || o.name.isEmpty() || o.photoList.isEmpty() || o.is_agreed == 0
                    || o.gender != r.num("gender") || age < r.num("min_age") || age > r.num("max_age")
                    || r.num("extend_area") == 0 && !Store.current(o)[0].equals(r.str("country_id"))
                    || r.num("verified") == 1 && o.verified != 1 || !tags.isEmpty() && Collections.disjoint(tags, o.tags)) continue;
            list.add(o);
        }
        return store.users(Store.page(list, r.num("page"), r.num("per_page")), list.size(), u);
    }

    /**
     * tab "me": own moments; "photos": moments with photos; "discover": all; "like": by the users the
     * viewer likes (not anonymous ones). Newest first; ignored moments and blocked users left out.
     */
    private JsonElement explore(Req r) throws Fail {
        Store.User u = r.user();
        String tab = r.str("tab");
        List<Store.Moment> list = new ArrayList<>();
        for (Store.Moment m : store.moments.values()) {
            Store.User author = store.users.get(m.user_id);
            boolean mine = author == u;
            if (!mine && !store.visible(u, author) || u.ignored.contains(m.id)) continue;
            if (tab.equals("me") && !mine || tab.equals("photos") && m.photos.isEmpty()
                    || tab.equals("like") && (!u.likes.contains(m.user_id) || m.anonymous == 1)) continue;
            list.add(m);
        }
        list.sort((a, b) -> Long.compare(b.created_at, a.created_at));
        return store.moments(Store.page(list, r.num("page"), r.num("per_page")), list.size(), store.self(u), u);
    }

    /** DefaultModel {is_match}; more than the daily likes of a non-VIP user: LIKE_NUM_EXCEEDED. */
    private JsonElement like(Req r) throws Fail {
        Store.User u = r.user();
        Store.User to = store.users.get(r.num("to_id"));
        if (!store.visible(u, to)) throw fail("This user is not available.");
        if (!u.likes.contains(to.user_id)) {
            long since = Store.now() - 86400;
            if (!Store.isVip(u) && u.likeTimes.stream().filter(t -> t > since).count() >= store.likeLimit) {
                throw fail("LIKE_NUM_EXCEEDED");
            }
            store.like(u, to, Store.now());
        }
        JsonObject o = new JsonObject();
        o.addProperty("is_match", store.matched(u, to) ? 1 : 0);
        return o;
    }

    /** The other user of a chat call (user_id). */
    private Store.User chatPeer(Req r) throws Fail {
        Store.User o = store.users.get(r.num("user_id"));
        if (o == null || o.disabled == 1) throw fail("This user is not available.");
        return o;
    }

    private JsonElement canChat(Req r) throws Fail {
        Store.User u = r.user();
        Store.User o = store.users.get(parseInt(r.str("user_id")));
        if (o == null || o.disabled == 1) throw fail("This user is not available.");
        JsonObject d = new JsonObject();
        d.addProperty("can_chat", store.canChat(u, o));
        d.addProperty("is_block", u.blocks.contains(o.user_id) ? 1 : 0);
        d.addProperty("is_blocked", o.blocks.contains(u.user_id) ? 1 : 0);
        d.addProperty("is_chat_before", u.chats.contains(o.user_id) ? 1 : 0);
        return d;
    }

    // ---- moments and comments ---------------------------------------------------------------

    /** The moment named by moment_id, if the viewer may see it. */
    private Store.Moment moment(Req r, Store.User u) throws Fail {
        Store.Moment m = store.moments.get(r.num("moment_id"));
        if (m == null || m.user_id != u.user_id && !store.visible(u, store.users.get(m.user_id))) {
            throw fail("This post is no longer available.");
        }
        return m;
    }

    private JsonElement postMoment(Req r) throws Fail {
        Store.User u = r.user();
        List<Store.Photo> photos = new ArrayList<>();
        for (int i = 1; i <= 4; i++) if (!r.str("photo_" + i).isEmpty()) photos.add(upload(r.str("photo_" + i)));
        String text = r.str("moment").trim();
        if (text.isEmpty() && photos.isEmpty()) throw fail("Please write something or add a photo.");
        store.addMoment(u, text, r.num("anonymous"), r.num("display_location"), photos, Store.now());
        return null;
    }

    /** A comment on a moment, or with reply_to a reply to one of its comments (to_user_id: the user answered). */
    private JsonElement postComment(Req r) throws Fail {
        Store.User u = r.user();
        Store.Moment m = moment(r, u);
        String text = r.str("comment").trim();
        if (text.isEmpty()) throw fail("Please write a comment.");
        int replyTo = r.num("reply_to");
        if (replyTo != 0 && store.comments.stream().noneMatch(c -> c.id == replyTo && c.moment_id == m.id)) {
            throw fail("This comment is no longer available.");
        }
        store.addComment(u, m, replyTo, r.num("to_user_id"), text, Store.now());
        return null;
    }

    /** CommentInfo_1: the moment's comments (with reply_to: the replies to that comment), oldest first. */
    private JsonElement comments(Req r) throws Fail {
        Store.User u = r.user();
        Store.Moment m = moment(r, u);
        int replyTo = r.has("reply_to") ? r.num("reply_to") : 0;
        List<Store.Comment> list = new ArrayList<>();
        for (Store.Comment c : store.comments) {
            Store.User author = store.users.get(c.user_id);
            if (c.moment_id == m.id && c.reply_to == replyTo && (author == u || store.visible(u, author))) list.add(c);
        }
        JsonArray a = new JsonArray();
        for (Store.Comment c : Store.page(list, r.num("page"), r.num("per_page"))) a.add(store.comment(c, u));
        JsonObject o = new JsonObject();
        o.add("comments", a);
        o.addProperty("total", list.size());
        o.add("moment", store.moment(m, u));
        return o;
    }

    /** MomentInfo_1 of one user's page; set_view_you=1 tells that user who looked (once until read). */
    private JsonElement momentsByUser(Req r) throws Fail {
        Store.User u = r.user();
        Store.User target = store.users.get(r.num("user_id"));
        if (target != u && !store.visible(u, target)) throw fail("This user is not available.");
        if (r.num("set_view_you") == 1 && target != u && store.notes.stream()
                .noneMatch(n -> n.to_id == target.user_id && n.from_id == u.user_id && n.type.equals("view_you") && n.is_read == 0)) {
            store.addNote(target, u, "view_you", u.name + " viewed your profile", 0, 0, Store.now());
        }
        List<Store.Moment> list = new ArrayList<>();
        for (Store.Moment m : store.moments.values()) {
            if (m.user_id == target.user_id && (target == u || m.anonymous == 0 && !u.ignored.contains(m.id))) list.add(0, m);
        }
        list.sort((a, b) -> Long.compare(b.created_at, a.created_at));
        return store.moments(Store.page(list, r.num("page"), r.num("per_page")), list.size(), store.user(target, u), u);
    }

    /** NotificationInfo_1, newest first; the notifications returned count as read from then on. */
    private JsonElement notifications(Req r) throws Fail {
        Store.User u = r.user();
        List<Store.Note> list = new ArrayList<>();
        for (Store.Note n : store.notes) {
            Store.User from = store.users.get(n.from_id);
            if (n.to_id == u.user_id && from.disabled == 0 && !u.blocks.contains(from.user_id)) list.add(0, n);
        }
        list.sort((a, b) -> Long.compare(b.created_at, a.created_at));
        JsonArray a = new JsonArray();
        for (Store.Note n : Store.page(list, r.num("page"), r.num("per_page"))) {
            a.add(store.note(n, u));
            n.is_read = 1;
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", list.size());
        o.add("notifications", a);
        return o;
    }

    // ---- purchases with coins and login methods -------------------------------------------------

    /** Buys a product of this line (package_id = its item) with coins; a boost extends boost_end_time by its hours, a package adds its minutes. */
    private Route buy(String type) {
        return r -> {
            Store.User u = r.user();
            Store.Product p = null;
            for (Store.Product x : store.products.get(type)) if (x.item.equals(r.str("package_id"))) p = x;
            if (p == null) throw fail("Unknown product.");
            if (u.coins < (int) p.price) throw fail("NOT_ENOUGH_COINS");
            u.coins -= (int) p.price;
            if (type.equals("boost")) {
                u.boost_end_time = Math.max(u.boost_end_time, Store.now()) + parseInt(p.desc.split(" ")[0]) * 3600L;
            } else if (type.equals("package")) {
                u.package_mins_available += parseInt(p.desc.split(" ")[0]);
            }
            store.log("user " + u.user_id + " bought " + p.item + " for " + (int) p.price + " coins");
            return null;
        };
    }

    /** A purchase receipt (Play's purchase JSON) of a product sold here: a coins pack adds its coins, a VIP period extends VIP. */
    private JsonElement credit(Req r) throws Fail {
        Store.User u = r.user();
        String productId = "";
        try {
            productId = JsonParser.parseString(r.str("purchase_data")).getAsJsonObject().get("productId").getAsString();
        } catch (RuntimeException e) {
            // not a receipt: refused below
        }
        Store.Product coins = null, vip = null;
        for (Store.Product x : store.products.get("coins")) if (x.item.equals(productId)) coins = x;
        for (Store.Product x : store.products.get("vip")) if (x.item.equals(productId)) vip = x;
        if (coins == null && vip == null) {
            store.log("purchase from user " + u.user_id + " not verified: " + r.str("purchase_data"));
            throw fail("The purchase could not be verified.");
        }
        if (coins != null) {
            u.coins += coins.coins;
        } else {
            if (!Store.isVip(u)) u.vip_start = Store.now();
            u.vip_expire = Math.max(u.vip_expire, Store.now()) + vip.days * 86400L;
        }
        store.log("purchase of " + productId + " credited to user " + u.user_id);
        return null;
    }

    /**
     * Adds e-mail login. The call carries no token, so the account is the one last seen with this
     * X-APP-DEVICE header.
     */
    private JsonElement connectEmail(Req r) throws Fail {
        Integer id = store.devices.get(r.header("X-APP-DEVICE"));
        Store.User u = id == null ? null : store.users.get(id);
        if (u == null || u.disabled == 1) throw fail("Please log in again.");
        String email = r.str("email").trim().toLowerCase();
        Store.User other = store.byEmail(email);
        if (email.isEmpty()) throw fail("Please enter your e-mail.");
        if (other != null && other != u) throw fail("This e-mail is already registered.");
        if (r.has("sendcode")) {
            store.sendCode("connect_email", email);
            return null;
        }
        if (!store.takeCode("connect_email", email, r.str("code"))) throw fail("The code is wrong.");
        if (r.str("password").isEmpty()) throw fail("Please enter a password.");
        u.email = email;
        u.pass = r.str("password");
        u.email_verified = 1;
        return null;
    }

    /** Removes a login method, never the last one. */
    private JsonElement unconnect(Req r) throws Fail {
        Store.User u = r.user();
        boolean email = !u.pass.isEmpty(), google = !u.google.isEmpty();
        if (r.str("provider").equals("email") && email) {
            if (!google) throw fail("You can't remove your only way to log in.");
            u.email = "";
            u.pass = "";
            u.email_verified = 0;
        } else if (r.str("provider").equals("google") && google) {
            if (!email) throw fail("You can't remove your only way to log in.");
            u.google = "";
        } else {
            throw fail("This login method is not linked.");
        }
        return null;
    }
}
