// Stand-in for the app's backend (the real one can't be had): its paid calls and live rooms. The
// call and live screens (kt VideoChatActivity, VoiceCallActivity, LiveActivity) send {"r": ...}
// requests on the websocket; the answers and relays are {"t": action, "data": ...} with the field
// names of the Kotlin models the screens' EventBus handlers cast to.
package com.zalrevo.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class Calls {

    /** A call between two users: the caller pays its price per minute. room is set for a live room's 1v1. */
    static final class Call {
        int id, price;
        Store.User from, to;
        boolean video, started;
        String channel, token, room;
        ScheduledFuture<?> clock;

        Store.User other(Store.User u) {
            return u == from ? to : from;
        }
    }

    /** A live room a host opened (ping_studio), with the users watching it. */
    static final class Room {
        String id;
        Store.User host;
        final Set<Store.User> viewers = new LinkedHashSet<>();

        List<Store.User> members() {
            List<Store.User> all = new ArrayList<>(viewers);
            all.add(0, host);
            return all;
        }
    }

    private final Store store;
    final Map<Integer, Call> calls = new HashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    private final ScheduledExecutorService minutes = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-server-calls");
        t.setDaemon(true);
        return t;
    });

    Calls(Store store) {
        this.store = store;
    }

    void stop() {
        minutes.shutdownNow();
    }

    /** One websocket request of a logged-in user; the ones that are not about calls or rooms are left alone. */
    void onMessage(Store.User u, String r, JsonObject req) {
        Call call = calls.get(num(req, r.startsWith("studio_video") ? "studio_id" : "video_chat_id"));
        Room room = rooms.get(str(req, "studio_id"));
        switch (r) {
            case "begin_video":
                begin(u, store.users.get(num(req, "to_id")), num(req, "is_video") == 1);
                break;
            case "ag_pick_up":
                if (call != null && call.to == u && !call.started) start(call);
                break;
            case "ag_hang_up":
                if (call != null && (call.from == u || call.to == u)) {
                    end(call, (call.started ? "ended" : call.to == u ? "rejected" : "cancelled") + " by user " + u.user_id);
                    for (Store.User s : new Store.User[]{call.from, call.to}) send(s, "ag_leave_room", call.id);
                }
                break;
            case "video_txt":
                Store.User to = store.users.get(num(req, "to_id"));
                if (between(u, to) != null) {
                    JsonObject t = new JsonObject();
                    t.addProperty("fromId", u.user_id);
                    t.addProperty("text", str(req, "text"));
                    send(to, "video_txt", t);
                }
                break;
            case "ping_studio":
                if (room == null && !str(req, "studio_id").isEmpty()) {
                    room = new Room();
                    room.id = str(req, "studio_id");
                    room.host = u;
                    rooms.put(room.id, room);
                    store.log("room " + room.id + " opened by user " + u.user_id);
                }
                break;
            case "studio_hang_up":
                if (room != null && room.host == u) {
                    rooms.remove(room.id);
                    store.log("room " + room.id + " ended");
                    for (Call c : new ArrayList<>(calls.values())) if (room.id.equals(c.room)) end(c, "ended with the room");
                    for (Store.User v : room.viewers) send(v, "studio_leave_room", room.id);
                } else if (room != null && room.viewers.remove(u)) {
                    store.log("user " + u.user_id + " left room " + room.id);
                    for (Call c : new ArrayList<>(calls.values())) {
                        if (room.id.equals(c.room) && c.from == u) {
                            end(c, "ended: user " + u.user_id + " left the room");
                            send(room.host, "studio_video_end", String.valueOf(c.id));
                        }
                    }
                    for (Store.User m : room.members()) send(m, "studio_user_exit", studioUser(room, u, m));
                }
                break;
            case "studio_txt":
                if (room != null && room.members().contains(u)) {
                    for (Store.User m : room.members()) {
                        JsonObject t = studioUser(room, u, m);
                        t.addProperty("content", str(req, "text"));
                        send(m, "studio_txt", t);
                    }
                }
                break;
            case "studio_video_accept":
                if (call != null && call.room != null && call.to == u && !call.started) {
                    JsonObject ivi = new JsonObject();
                    ivi.addProperty("videoId", String.valueOf(call.id));
                    ivi.addProperty("videoPrice", call.price);
                    send(call.from, "studio_1v1", ivi);
                    start(call);
                    if (!calls.containsKey(call.id)) break; // the viewer's coins did not cover the first minute
                    for (Store.User s : new Store.User[]{call.from, call.to}) send(s, "studio_video_start", String.valueOf(call.id));
                }
                break;
            case "studio_video_reject":
            case "studio_video_hang":
                if (call != null && call.room != null && (call.from == u || call.to == u)) {
                    end(call, (r.endsWith("reject") ? "rejected" : "ended") + " by user " + u.user_id);
                    send(call.other(u), "studio_video_end", String.valueOf(call.id));
                }
                break;
            case "studio_video_join_succ":
                if (call != null && call.from == u) send(u, "studio_1v1_success_callback", String.valueOf(call.id));
                break;
        }
    }

    /** A user whose app is no longer connected: out of calls and rooms, as if they had hung up. */
    void closed(Store.User u) {
        for (Call c : new ArrayList<>(calls.values())) {
            if (c.from == u || c.to == u) {
                end(c, "ended: user " + u.user_id + " went offline");
                if (c.room == null) send(c.other(u), "ag_leave_room", c.id);
                else send(c.other(u), "studio_video_end", String.valueOf(c.id));
            }
        }
        for (Room room : new ArrayList<>(rooms.values())) {
            if (room.host == u || room.viewers.contains(u)) {
                JsonObject hangUp = new JsonObject();
                hangUp.addProperty("studio_id", room.id);
                onMessage(u, "studio_hang_up", hangUp);
            }
        }
    }

    /** begin_video: a 1v1 request when the callee hosts a room the caller watches, else a call that rings on both sides. */
    private void begin(Store.User u, Store.User to, boolean video) {
        for (Room room : rooms.values()) {
            if (room.host == to && room.viewers.contains(u)) {
                Call call = newCall(u, to, true);
                call.room = room.id;
                JsonObject d = new JsonObject();
                d.addProperty("id", room.id);
                d.addProperty("videoChatId", String.valueOf(call.id));
                d.add("userInfo", store.user(u, to));
                send(to, "studio_video_request", d);
                return;
            }
        }
        if (!store.visible(u, to) || !store.online(to) || between(u, null) != null || between(to, null) != null) {
            store.log("call from user " + u.user_id + " to " + (to == null ? "nobody" : to.user_id) + " not placed");
            return;
        }
        if (u.coins < store.callPrice) {
            store.log("call from user " + u.user_id + " not placed: not enough coins");
            return;
        }
        Call call = newCall(u, to, video);
        for (Store.User s : new Store.User[]{u, to}) {
            Store.User o = call.other(s);
            JsonObject d = new JsonObject();
            d.addProperty("id", String.valueOf(call.id));
            d.addProperty("user_id", o.user_id);
            d.addProperty("side", s == u ? "from" : "to");
            d.addProperty("nickname", o.name);
            d.addProperty("photo_url", store.user(o, s).get("photo_url").getAsString());
            d.addProperty("chat_token", call.token);
            d.addProperty("chat_name", call.channel);
            d.addProperty("video_price", call.price);
            d.addProperty("is_video", video ? 1 : 0);
            d.addProperty("is_ag_connect", 0);
            send(s, "ag_join_room", d);
        }
    }

    private Call newCall(Store.User from, Store.User to, boolean video) {
        Call call = new Call();
        call.id = store.nextCall();
        call.from = from;
        call.to = to;
        call.video = video;
        call.price = store.callPrice;
        call.channel = "call_" + call.id;
        call.token = store.random(16);
        calls.put(call.id, call);
        store.log("call " + call.id + " from user " + from.user_id + " to " + to.user_id + (video ? " (video)" : " (voice)"));
        return call;
    }

    /** The call answered: the caller is told (ag_start_video) and pays the first minute, then one a minute. */
    private void start(Call call) {
        call.started = true;
        store.log("call " + call.id + " answered");
        if (call.room == null) send(call.from, "ag_start_video", String.valueOf(call.id));
        charge(call);
        if (calls.containsKey(call.id)) {
            call.clock = minutes.scheduleAtFixedRate(() -> {
                synchronized (store) {
                    if (calls.containsKey(call.id)) charge(call);
                }
            }, 60, 60, TimeUnit.SECONDS);
        }
    }

    /** The next minute from the caller's coins, with the minutes left (ag_coin_left); too few coins end the call. */
    void charge(Call call) {
        if (call.from.coins < call.price) {
            end(call, "ended: user " + call.from.user_id + " is out of coins");
            for (Store.User s : new Store.User[]{call.from, call.to}) {
                if (call.room == null) send(s, "ag_close_by_coin", call.id);
                else send(s, "studio_video_end", String.valueOf(call.id));
            }
            return;
        }
        call.from.coins -= call.price;
        JsonObject left = new JsonObject();
        left.addProperty("cnt", call.from.coins / call.price);
        left.addProperty("alert", call.from.coins / call.price < 2 ? 1 : 0);
        send(call.from, "ag_coin_left", left);
    }

    private void end(Call call, String how) {
        calls.remove(call.id);
        if (call.clock != null) call.clock.cancel(false);
        store.log("call " + call.id + " " + how);
    }

    /** The running or ringing call of a user (with the other user, or anyone when other is null). */
    private Call between(Store.User u, Store.User other) {
        for (Call c : calls.values()) {
            if ((c.from == u || c.to == u) && (other == null || c.other(u) == other)) return c;
        }
        return null;
    }

    /** v2/studio/users: the room's viewers (none before it opens or after it ends); the user who asks and is not its host is one from now on (a viewer's screen asks as it opens). */
    JsonElement users(Store.User u, String roomId) {
        Room room = rooms.get(roomId);
        JsonArray a = new JsonArray();
        if (room == null) return a;
        if (room.host != u && room.viewers.add(u)) {
            store.log("user " + u.user_id + " joined room " + room.id);
            for (Store.User m : room.members()) send(m, "studio_user_join", studioUser(room, u, m));
        }
        for (Store.User v : room.viewers) a.add(store.user(v, u));
        return a;
    }

    /** A paid gift (v2/app/buy_image_gift): "from" 1 is in a call, 2 in a live room (from_id), 3 in the chat (a chat message to both). */
    void gift(Store.User u, Store.User to, Store.Product gift, String from, String roomId) {
        Room room = rooms.get(roomId);
        if (from.equals("1") && between(u, to) != null) {
            JsonObject g = new JsonObject();
            g.addProperty("image", gift.image);
            g.addProperty("fromId", u.user_id);
            g.addProperty("fromName", u.name);
            send(to, "video_gift", g);
        } else if (from.equals("2") && room != null && room.members().contains(u)) {
            for (Store.User m : room.members()) {
                JsonObject g = studioUser(room, u, m);
                g.addProperty("liveId", room.id);
                g.addProperty("image", gift.image);
                send(m, "studio_gift", g);
            }
        } else if (from.equals("3")) {
            Store.Message m = store.addMessage(u, to, "data:gift;" + gift.image, 0);
            for (Store.User s : new Store.User[]{u, to}) send(s, "chat_message", new Gson().toJsonTree(m));
        }
    }

    /** StudioUserInfo: the room and a user as the receiver sees them. */
    private JsonObject studioUser(Room room, Store.User u, Store.User receiver) {
        JsonObject o = new JsonObject();
        o.addProperty("id", room.id);
        o.addProperty("app", "");
        o.add("userInfo", store.user(u, receiver));
        return o;
    }

    private void send(Store.User to, String t, Object data) {
        JsonObject m = WsServer.msg(t);
        if (data instanceof JsonElement) m.add("data", (JsonElement) data);
        else if (data instanceof Number) m.addProperty("data", (Number) data);
        else m.addProperty("data", (String) data);
        store.push.send(to.user_id, m);
    }

    private static String str(JsonObject req, String k) {
        return req.has(k) && !req.get(k).isJsonNull() ? req.get(k).getAsString() : "";
    }

    private static int num(JsonObject req, String k) {
        try {
            return Integer.parseInt(str(req, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
