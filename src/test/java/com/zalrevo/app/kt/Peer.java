package com.zalrevo.app.kt;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrevo.app.R;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.utils.MD5;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

/** Another user's device: logged in through the API and on the server's websocket, as its app would be. */
final class Peer extends WebSocketClient {
    final List<JsonObject> received = new CopyOnWriteArrayList<>();
    final String token;

    Peer(String email, String password) throws Exception {
        super(new URI(ZalreVoApplication.getGlobalContext().getString(R.string.websocket_url)));
        String pass = MD5.getMD5(MD5.getMD5(MD5.encryptToSHA(password)) + "1");
        token = ApiClient.getApiService().LoginUser(email, pass, "1").execute().body().data.access.token;
        assertTrue(connectBlocking());
        send("{\"r\":\"login\",\"api_version\":1,\"token\":\"" + token + "\"}");
        for (int i = 0; i < 500 && received.isEmpty(); i++) LockSupport.parkNanos(10_000_000);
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
