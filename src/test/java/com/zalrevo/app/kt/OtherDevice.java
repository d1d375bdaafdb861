package com.zalrevo.app.kt;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrevo.app.R;
import com.zalrevo.app.WithServer;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.utils.MD5;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Another user's app: logged in through the API and on the server's websocket, sending the JSON the app sends. */
final class OtherDevice extends WebSocketClient {
    final List<JsonObject> received = new CopyOnWriteArrayList<>();
    final String token;
    final UserInfo me;

    OtherDevice(String email, String password) throws Exception {
        super(new URI(ZalreVoApplication.getGlobalContext().getString(R.string.websocket_url)));
        String pass = MD5.getMD5(MD5.getMD5(MD5.encryptToSHA(password)) + "1");
        me = ApiClient.getApiService().LoginUser(email, pass, "1").execute().body().data;
        token = me.access.token;
        assertTrue(connectBlocking());
        send("{\"r\":\"login\",\"api_version\":1,\"token\":\"" + token + "\"}");
        waitFor("connected");
    }

    /** A request as WsSendInfo writes it: {"r": type, "_id": ..., fields}. */
    void request(String type, String fields) {
        send("{\"r\":\"" + type + "\",\"_id\":" + System.nanoTime() + (fields.isEmpty() ? "" : "," + fields) + "}");
    }

    /** The first message of this type received, waiting for it (the app runs meanwhile). */
    JsonObject waitFor(String t) {
        WithServer.waitFor(() -> got(t) != null);
        return got(t);
    }

    /** The texts of the chat_message events received so far. */
    String chatTexts() {
        StringBuilder b = new StringBuilder();
        for (JsonObject m : received) {
            if (m.get("t").getAsString().equals("chat_message")) b.append(m.getAsJsonObject("data").get("message").getAsString()).append('|');
        }
        return b.toString();
    }

    void chat(int toId, long reqId, String text) {
        send("{\"r\":\"chat\",\"_id\":" + reqId + ",\"to_id\":\"" + toId + "\",\"text\":\"" + text + "\"}");
    }

    JsonObject got(String t) {
        return received.stream().filter(m -> m.get("t").getAsString().equals(t)).findFirst().orElse(null);
    }

    @Override
    public void onMessage(String message) {
        received.add(JsonParser.parseString(message).getAsJsonObject());
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
