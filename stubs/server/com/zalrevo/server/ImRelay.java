// Stand-in for the IM service the chat kit uses (the real one can't be had), on this server's
// websocket: the IM stand-in (stubs/tuikit) logs in with the user's IM signature ({"r": "im_login"})
// and sends one-to-one messages ({"r": "im_send"}), which go to the receiver's IM connections as
// {"t": "im_message"}, or wait until the receiver logs in to IM.
package com.zalrevo.server;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ImRelay {
    private final Store store;
    // The IM connections and their users
    private final Map<WebSocket, Integer> users = new HashMap<>();
    // Messages for users not logged in to IM, by user
    private final Map<Integer, List<JsonObject>> waiting = new HashMap<>();

    ImRelay(Store store) {
        this.store = store;
    }

    /** An IM request; called holding the store's lock. */
    void onMessage(WebSocket conn, String r, JsonObject req) {
        if (r.equals("im_login")) {
            Store.User u = store.users.get(toInt(str(req, "user_id")));
            if (u == null || u.disabled == 1 || u.is_banned == 1 || !store.imSig(u).equals(str(req, "sig"))) {
                conn.close(CloseFrame.POLICY_VALIDATION, "INVALID_USER_SIG");
                return;
            }
            users.put(conn, u.user_id);
            store.log("im login user " + u.user_id);
            conn.send(WsServer.msg("im_login_ok").toString());
            List<JsonObject> list = waiting.remove(u.user_id);
            if (list != null) for (JsonObject m : list) conn.send(m.toString());
        } else if (r.equals("im_send") && users.containsKey(conn)) {
            Store.User u = store.users.get(users.get(conn));
            Store.User to = store.users.get(toInt(str(req, "to_id")));
            if (!store.visible(u, to)) return;
            JsonObject m = WsServer.msg("im_message");
            m.addProperty("from_id", String.valueOf(u.user_id));
            m.addProperty(req.has("text") ? "text" : "data", str(req, req.has("text") ? "text" : "data"));
            boolean sent = false;
            for (Map.Entry<WebSocket, Integer> e : users.entrySet()) {
                if (e.getValue() == to.user_id && e.getKey().isOpen()) {
                    e.getKey().send(m.toString());
                    sent = true;
                }
            }
            if (!sent) waiting.computeIfAbsent(to.user_id, k -> new ArrayList<>()).add(m);
            store.log("im message from user " + u.user_id + " to " + to.user_id + (sent ? "" : " (kept until login)"));
        }
    }

    void closed(WebSocket conn) {
        synchronized (store) {
            users.remove(conn);
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
