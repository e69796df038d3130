/*
 * Connects the AbstractWebSocketClient hooks to an OkHttp WebSocket. createWebSocket opens the
 * socket through the app's shared client with the app's user agent. The listener turns OkHttp
 * events into onWebSocketOpen, processMessage, onWebSocketClose and onWebSocketError calls. The ws
 * field holds the connection: sendData and isOpen read it, and closeWebSocket clears it.
 */
package com.velvolor.game.network;

import com.velvolor.game.GU;
import com.velvolor.game.JavaExApp;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.util.StringUtil;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClient extends AbstractWebSocketClient {
    private WebSocket ws;

    public WebSocketClient(String url, final ArgCallback<AbstractWebSocketClient> callback) throws Exception {
        super(url, callback);
    }

    @Override
    public void createWebSocket(String url, final ArgCallback<AbstractWebSocketClient> callback) {
        final Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", GU.getApp().getUserAgent())
                .build();
        JavaExApp app = (JavaExApp) GU.getApp();
        ws = app.client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                onWebSocketOpen(callback);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Text frames are decoded from base64, so both frame types reach processMessage as
                // raw bytes.
                processMessage(StringUtil.base64StringToByteArray(text));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                processMessage(bytes.toByteArray());
            }

            // Both the closing and the closed events call onWebSocketClose, so it can run twice
            // for one connection.
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                onWebSocketClose();
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                onWebSocketClose();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                t.printStackTrace();
                onWebSocketError();
            }
        });
    }

    /**
     * Returns true as soon as newWebSocket has returned, before onOpen fires, and stays true until
     * closeWebSocket clears the field.
     */
    @Override
    public boolean isOpen() {
        return ws != null;
    }

    @Override
    public void closeWebSocket(Runnable afterEndRun) {
        // The field is cleared before close, so a concurrent sendData sees null and returns false;
        // afterEndRun runs only when a socket existed.
        final WebSocket oldWs = ws;
        ws = null;
        if (oldWs != null) {
            oldWs.close(1000, "");
            if (afterEndRun != null) {
                afterEndRun.run();
            }
        }
    }

    @Override
    public boolean sendData(byte[] data) {
        // Reads the field once, so a concurrent close cannot null it between the check and the
        // send.
        final WebSocket currentWs = ws;
        if (currentWs == null) {
            return false;
        }

        currentWs.send(ByteString.of(data, 0, data.length));
        return true;
    }
}
