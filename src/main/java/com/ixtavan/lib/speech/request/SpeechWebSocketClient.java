/*
 * Keeps one speech WebSocket per app id and lets callers send SpeechRequests at any time. While no
 * socket is set, send queues each request, and when a connection opens the queue is flushed in
 * arrival order before the caller's listener hears onOpen. connect builds a fresh OkHttp client
 * and wraps the caller's listener in an inner one that tracks the socket, forwards open, text,
 * closed and final-failure events, and reconnects after earlier failures. connect, send, close and
 * the open callback all lock the client instance, so queueing, flushing and the closed flag change
 * only under that lock.
 */
package com.ixtavan.lib.speech.request;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.ixtavan.lib.log.Logger2;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class SpeechWebSocketClient {

  /**
   * Shared by every instance and read only in the constructor; useTestServer replaces it.
   */
  private static String baseUrl = "wss://speech-ws.example/speech-ws/ws";

  private WebSocketListener listener;
  private WebSocket socket;
  /**
   * FIFO queue filled by send while socket is null and drained in onOpen under the client lock.
   */
  private final Queue<SpeechRequest> pendingRequests = new LinkedList<>();
  /**
   * True from connect until the attempt opens or fails; a second connect in that window returns at
   * once.
   */
  private AtomicBoolean connecting = new AtomicBoolean(false);
  private String url;
  private long connectTimeoutMs = 3_000L;
  private long retryDeadlineMs = Long.MAX_VALUE;
  /**
   * Set by close and cleared by connect; an attempt that opens while it is set closes its new
   * socket at once.
   */
  private boolean closed;


  public SpeechWebSocketClient(String appId, WebSocketListener listener) {
    this.listener = listener;
    // The URL is fixed at this point, so useTestServer must run before construction to reach this
    // client. The setting maodou.speechUrl, where given, names the server instead.
    url = System.getProperty("maodou.speechUrl", baseUrl) + "?app_id=" + appId;
  }

  /**
   * Takes an absolute wall-clock time, not a duration: for about 30 s of retries pass
   * System.currentTimeMillis() + 30_000.
   */
  public void setRetryDeadline(long retryDeadlineMs) {
    this.retryDeadlineMs = retryDeadlineMs;
  }

  /**
   * ttl is in seconds, so 1.5 gives 1500 ms. Only the next connect uses it, because the OkHttp
   * client is built there.
   */
  public void setConnectTimeout(double ttl) {
    connectTimeoutMs = (long) (ttl * 1000);
  }

  private synchronized void setSocket(WebSocket socket) {
    this.socket = socket;
  }

  public static void useTestServer(boolean isTest) {
    if (isTest) {
      baseUrl = "ws://test-speech-ws.example/speech-ws/ws";
    } else {
      baseUrl = "wss://speech-ws.example/speech-ws/ws";
    }
  }

  public synchronized void connect() {
    Logger2.log("start connect, isConnecting = " + connecting.get());
    // Cleared even when an attempt is in flight, so close followed by connect before that attempt
    // opens lets it keep its socket.
    closed = false;
    if (connecting.get()) {
      return;
    }
    connecting.set(true);

    // A new client per attempt, so a changed connect timeout takes effect here; pinging every 10 s
    // lets OkHttp detect a dead link and report it through onFailure.
    OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
        .pingInterval(10, TimeUnit.SECONDS)
        .build();
    Request request = new Request.Builder()
        .url(url)
        .build();
    WebSocketListener webSocketListener = new WebSocketListener() {
      @Override
      public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        Logger2.log("onOpen: " + response);
        // Holding the client lock makes a concurrent send wait. The socket is set before the
        // flush, so any request sent after the lock is released goes straight out behind the
        // queued ones.
        synchronized (SpeechWebSocketClient.this) {
          if (closed) {
            connecting.set(false);
            webSocket.close(4000, "client close connect");
            return;
          }
          setSocket(webSocket);
          for (SpeechRequest message : pendingRequests) {
            message.send(webSocket);
          }
          pendingRequests.clear();
          connecting.set(false);

          // Read once so the null check and the call see the same value even if close clears the
          // field meanwhile.
          WebSocketListener callback = listener;
          if (callback != null) {
            callback.onOpen(webSocket, response);
          }
        }
      }

      // Only text frames are forwarded; binary messages fall to the base listener, whose default
      // does nothing.
      @Override
      public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Logger2.log("onMessage() text = [" + text + "]");
        WebSocketListener callback = listener;
        if (callback != null) {
          callback.onMessage(webSocket, text);
        }
      }

      // Only logged; the caller's listener hears nothing until onClosed.
      @Override
      public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        String str = "onClosing() called with:"
            + "code = [" + code + "], reason = [" + reason + "]";
        Logger2.log(str);
      }

      @Override
      public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        String str = "onClosed() called with: code = [" + code + "], reason = [" + reason + "]";
        Logger2.log(str);
        // With the socket cleared, later sends queue until connect is called again, because a
        // normal close does not reconnect by itself.
        setSocket(null);
        WebSocketListener callback = listener;
        if (callback != null) {
          callback.onClosed(webSocket, code, reason);
        }
      }

      @Override
      public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        Logger2.log("onFailure() called with: t = [" + t + "], response = [" + response + "]");
        setSocket(null);
        // Clearing connecting lets the retry below pass connect's guard.
        connecting.set(false);
        // Before the deadline, a failure is logged, the callback thread pauses for one second and
        // a new connect starts unless the client was closed. The listener hears of it only after
        // the deadline. With the default Long.MAX_VALUE deadline, the listener is never notified.
        if (System.currentTimeMillis() < retryDeadlineMs) {
          try {
            // Blocks the thread delivering this callback for the whole pause.
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          // The closed check is taken under the lock, so a close that ran during the pause stops
          // the retry.
          synchronized (SpeechWebSocketClient.this) {
            if (!closed) {
              connect();
            }
          }
        } else {
          WebSocketListener callback = listener;
          if (callback != null) {
            callback.onFailure(webSocket, t, response);
          }
        }
      }
    };
    // Returns at once; the outcome arrives later through onOpen or onFailure on another thread.
    client.newWebSocket(request, webSocketListener);
  }

  public final synchronized void send(SpeechRequest text) {
    // Under the lock, socket is either null, so the request joins the queue that onOpen flushes,
    // or was set just before that flush.
    if (this.socket != null) {
      text.send(this.socket);
      Logger2.logSend("send: message == " + text);
    } else {
      pendingRequests.add(text);
      Logger2.logSend("send after connect: " + text);
    }
  }

  /**
   * 4000 lies in the 4000–4999 close-code range that RFC 6455 leaves to applications. The listener
   * is cleared, which stops callbacks being forwarded; a socket still opening is closed on open.
   * With no socket, queued requests stay queued.
   */
  public final synchronized void close() {
    Logger2.log("close " + socket);
    closed = true;
    listener = null;
    if (socket != null) {
      try {
        socket.close(4000, "client close connect");
        listener = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
