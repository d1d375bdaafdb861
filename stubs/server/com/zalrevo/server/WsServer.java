// Stand-in for the app's backend (the real one can't be had): its websocket. Text frames of JSON;
// the app sends {"r": ...} requests (websocket/WsSendInfo) and reads {"t": ...} messages
// (websocket/WsManagerNew.onMessage).
package com.zalrevo.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class WsServer extends WebSocketServer implements Store.Push {
    private final Store store;
    private final ImRelay im;
    private final Calls calls;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    WsServer(int port, Store store, Calls calls) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
        im = new ImRelay(store);
        this.calls = calls;
        setReuseAddr(true);
    }

    /** Starts and waits until the port is bound. */
    void begin() {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("websocket server did not start");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure != null) throw new IllegalStateException("websocket server did not start", failure);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        im.closed(conn);
        Integer id = conn.getAttachment();
        if (id != null) store.log("ws closed for user " + id);
        synchronized (store) {
            if (id != null && !online(id)) calls.closed(store.users.get(id));
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        } else {
            store.log("ws error: " + ex);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject req;
        try {
            req = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String r = req.has("r") ? req.get("r").getAsString() : "";
        synchronized (store) {
            if (r.equals("login")) {
                String token = req.has("token") ? req.get("token").getAsString() : "";
                Store.Session s = store.sessions.get(token);
                Store.User u = s == null ? null : store.users.get(s.userId);
                if (s == null || s.expires < Store.now() || u.is_banned == 1) {
                    conn.close(CloseFrame.POLICY_VALIDATION, "INVALID_TOKEN");
                    return;
                }
                conn.setAttachment(u.user_id);
                store.log("ws login user " + u.user_id);
                conn.send(msg("connected").toString());
                return;
            }
            if (r.startsWith("im_")) {
                im.onMessage(conn, r, req);
                return;
            }
            Integer id = conn.getAttachment();
            if (id == null) return;
            if (!r.equals("ping")) store.log("ws " + r + " from user " + id);
            // "ping" needs no answer: the app only sends it to keep the socket alive.
            Store.User u = store.users.get(id);
            Store.User to = req.has("to_id") ? store.users.get(toInt(req.get("to_id").getAsString())) : null;
            calls.onMessage(u, r, req);
            if (r.equals("chat") && store.visible(u, to) && store.canChat(u, to) == 1) {
                JsonObject m = msg("chat");
                m.addProperty("from_id", u.user_id);
                m.addProperty("text", req.has("text") ? req.get("text").getAsString() : "");
                send(to.user_id, m);
                if (req.has("_id")) chatMessage(conn, u, to, req);
            } else if (r.equals("chat_gift") && store.visible(u, to)) {
                Store.Product gift = store.gift(req.has("image_id") ? req.get("image_id").getAsInt() : 0);
                if (gift == null) return;
                if (!store.sendGift(u, to, gift)) {
                    JsonObject m = msg("chat_error");
                    m.addProperty("message", "NOT_ENOUGH_COINS");
                    conn.send(m.toString());
                    return;
                }
                JsonObject m = msg("chat_gift");
                m.addProperty("from_id", u.user_id);
                m.addProperty("image_id", gift.id);
                m.addProperty("image", gift.image);
                send(to.user_id, m);
                JsonObject ok = msg("chat_gift_success");
                ok.addProperty("coins_left", u.coins);
                ok.addProperty("image_id", gift.id);
                ok.addProperty("image", gift.image);
                conn.send(ok.toString());
            }
        }
    }

    /**
     * The Kotlin chat's message: stored, acknowledged to the sender by its request id and given to
     * the receiver as "chat_message".
     */
    private void chatMessage(WebSocket conn, Store.User u, Store.User to, JsonObject req) {
        Store.Message sent = store.addMessage(u, to, req.has("text") ? req.get("text").getAsString() : "", req.get("_id").getAsLong());
        JsonObject ack = new Gson().toJsonTree(sent).getAsJsonObject();
        ack.addProperty("reqId", req.get("_id").getAsLong());
        ack.addProperty("state", 1);
        JsonObject a = msg("chatMessageStateModify");
        a.add("data", ack);
        conn.send(a.toString());
        JsonObject m = msg("chat_message");
        m.add("data", new Gson().toJsonTree(sent));
        send(to.user_id, m);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject msg(String t) {
        JsonObject o = new JsonObject();
        o.addProperty("t", t);
        return o;
    }

    @Override
    public void send(int userId, JsonObject msg) {
        String text = msg.toString();
        for (WebSocket c : getConnections()) {
            Integer id = c.getAttachment();
            if (id != null && id == userId && c.isOpen()) c.send(text);
        }
    }

    @Override
    public boolean online(int userId) {
        for (WebSocket c : getConnections()) {
            Integer id = c.getAttachment();
            if (id != null && id == userId && c.isOpen()) return true;
        }
        return false;
    }
}
