package com.obrabex.libs.talkClient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/*
 * Chat socket client. Protocol: a plain TCP connection to host:port; each message is one JSON
 * object on one line (UTF-8, ended by "\n"), with its kind in "type".
 *
 * Client to server:
 *   {"type":"logon","uid":U,"auth":A,"device":D}          first line after connecting
 *   {"type":"talk","msgId":C,"fromUid":U,"toUid":T,"msgType":N,"msg":S}
 *                                                           private message to user T
 *   {"type":"group_talk","msgId":C,"fromUid":U,"toUid":G,"msgType":N,"msg":S}
 *                                                           message to group G
 *   msgId is the client's own id of the message (a UUID); msgType is the app's message kind
 *   (0 text, 1 picture, 2 audio, 4 share, 8 group broadcast, 9 gif...); msg is its body.
 *   Messages asked for before the logon result are held and sent after it.
 *
 * Server to client:
 *   {"type":"logon_result","ret":R}      R = 0: logged on; otherwise refused (bad uid/auth) and
 *                                        the server closes the connection
 *   {"type":"talk_ack","msgId":C,"serverMsgId":M}        private message C was taken, as M
 *   {"type":"group_talk_ack","msgId":C,"serverMsgId":M}  group message C was taken, as M
 *   {"type":"msg","msgId":C,"fromUid":F,"toUid":T,"msgType":N,"msg":S,"timestamp":MS}
 *                                        a private message for this user (also the ones queued
 *                                        while offline, pushed after logon)
 *   {"type":"group_msg", same fields}    a message in group T (toUid is the group id)
 *   {"type":"kicked"}                    the same uid logged on elsewhere; the server closes
 *                                        this connection
 *   timestamp is the server's time of the message in ms since 1970. Unknown types are ignored.
 *
 * Callbacks come on the main thread. onError reasons: 1 connection failed or lost, 2 logged on
 * elsewhere (followed by onLogout), 3 logon refused. A lost connection is not retried by
 * itself: restart() connects again.
 */
public class TalkClient {

    private static final String TAG = TalkClient.class.getSimpleName();
    private static final int CONNECT_TIMEOUT = 10000;

    private static final int REASON_CONNECTION = 1;
    private static final int REASON_KICKED = 2;
    private static final int REASON_LOGON_REFUSED = 3;

    public interface Callback {
        void onLogon();
        void onLogout();
        void onStopped();
        void onError(int reason);
        void onTalkSucc(String msgId);
        void onGroupTalkSucc(String msgId);
        void onRecvMsg(RecvMsg recvMsg);
        void onGroupRecvMsg(RecvMsg recvMsg);
    }

    /** A message to send. */
    public static class TalkMsg {
        public String msgId;
        public String fromUid;
        public String toUid;
        public int msgType;
        public String msg;

        public TalkMsg(String msgId, String fromUid, String toUid, int msgType, String msg) {
            this.msgId = msgId;
            this.fromUid = fromUid;
            this.toUid = toUid;
            this.msgType = msgType;
            this.msg = msg;
        }
    }

    /** A message pushed by the server. */
    public static class RecvMsg {
        public String msgId;
        public String fromUid;
        public String toUid;
        public int msgType;
        public String msg;
        public long timestamp;
    }

    private String _host;
    private int _port;
    private String _uid;
    private String _auth;
    private String _device;
    private Callback _callback;
    /**
     * Every callback goes through this main-thread handler.
     */
    private Handler _handler = new Handler(Looper.getMainLooper());

    /** The live connection, or null when stopped. */
    private Connection _conn;
    /** Lines waiting for a logged-on connection. */
    private List<String> _pending = new ArrayList<String>();

    public TalkClient(Context context, String host, int port, String uid, String auth, String device, Callback callback) {
        _host = host;
        _port = port;
        _uid = uid;
        _auth = auth;
        _device = device;
        _callback = callback;
    }

    public String getUid() {
        return _uid;
    }

    public synchronized boolean isLogon() {
        return _conn != null && _conn.logon;
    }

    public synchronized void start() {
        // A start while running or connecting does nothing. restart() is the way to reconnect.
        if (_conn != null) {
            return;
        }
        _conn = new Connection();
        _conn.start();
    }

    public synchronized void stop() {
        if (_conn == null) {
            return;
        }
        // Once _conn no longer points at it, callbacks the old connection already posted are
        // dropped by post. onStopped is then the last thing the caller hears from it.
        _conn.close();
        _conn = null;
        // Posted without a connection, so it runs even though _conn is now null.
        post(null, new Runnable() {
            @Override
            public void run() {
                _callback.onStopped();
            }
        });
    }

    public synchronized void restart() {
        // Both run under one lock, so no send can slip in between and reach the old connection.
        stop();
        start();
    }

    public void talk(TalkMsg talkMsg) {
        send(toJson("talk", talkMsg));
    }

    public void talkGroupMsg(TalkMsg talkMsg) {
        send(toJson("group_talk", talkMsg));
    }

    private synchronized void send(String line) {
        // toJson gives null when building the JSON fails, and such a message is dropped.
        if (line == null) {
            return;
        }
        // Until a logon result arrives, including while stopped, lines wait in _pending. logonDone
        // then writes them first, in order.
        if (_conn != null && _conn.logon) {
            _conn.write(line);
        } else {
            _pending.add(line);
        }
    }

    private static String toJson(String type, TalkMsg talkMsg) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("msgId", talkMsg.msgId);
            json.put("fromUid", talkMsg.fromUid);
            json.put("toUid", talkMsg.toUid);
            json.put("msgType", talkMsg.msgType);
            json.put("msg", talkMsg.msg);
            return json.toString();
        } catch (JSONException e) {
            SwitchLogger.e(e);
            return null;
        }
    }

    /**
     * Runs r on the main thread; with conn given, only while conn is still the live connection,
     * so nothing of a stopped connection reaches the caller.
     */
    private void post(final Connection conn, final Runnable r) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when it runs, not when posted, so a stop or restart
                // in between drops it.
                if (conn != null) {
                    synchronized (TalkClient.this) {
                        if (conn != _conn) {
                            return;
                        }
                    }
                }
                r.run();
            }
        });
    }

    /** Called by a connection that ended by itself: it stops being the live one. */
    private void ended(Connection conn, final int reason, final boolean logout) {
        synchronized (this) {
            // A connection already stopped or replaced reports nothing.
            if (conn != _conn) {
                return;
            }
            _conn = null;
        }
        post(null, new Runnable() {
            @Override
            public void run() {
                // The caller sees onError, then onLogout if kicked, then onStopped.
                _callback.onError(reason);
                if (logout) {
                    _callback.onLogout();
                }
                _callback.onStopped();
            }
        });
    }

    private void logonDone(Connection conn) {
        synchronized (this) {
            if (conn != _conn) {
                return;
            }
            // logon is set and the held lines are written under the same lock as send. That way no
            // new line can go out ahead of them.
            conn.logon = true;
            for (String line : _pending) {
                conn.write(line);
            }
            _pending.clear();
        }
        post(conn, new Runnable() {
            @Override
            public void run() {
                _callback.onLogon();
            }
        });
    }

    /** One socket, read on its own thread. */
    private class Connection extends Thread {
        volatile boolean logon = false;
        /**
         * Set by close. The reader then knows an IOException came from our own close, not from a
         * failure.
         */
        private volatile boolean closed = false;
        private Socket socket = new Socket();
        /**
         * Set on the connection thread once connected. volatile so the writer thread sees it.
         */
        private volatile OutputStream out;
        /** Writes happen here, in order, off the caller's (often the main) thread. */
        private ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "TalkClient-writer");
                thread.setDaemon(true);
                return thread;
            }
        });

        Connection() {
            super("TalkClient");
            // Daemon, so an open connection does not keep the process alive.
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                // Waits up to 10 s to connect. A timeout or refusal lands in the IOException
                // branch as reason 1.
                socket.connect(new InetSocketAddress(_host, _port), CONNECT_TIMEOUT);
                out = socket.getOutputStream();
                JSONObject logonJson = new JSONObject();
                logonJson.put("type", "logon");
                logonJson.put("uid", _uid);
                logonJson.put("auth", _auth);
                logonJson.put("device", _device);
                // The logon line is the first one sent. send holds every other line until
                // logonDone.
                write(logonJson.toString());

                // Read as UTF-8, matching what write sends.
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    // Blank lines are skipped, since an empty string is not a JSON object and
                    // would end the connection.
                    if (line.trim().length() == 0) {
                        continue;
                    }
                    // handle returns false only after it has closed and ended the connection
                    // itself.
                    if (!handle(new JSONObject(line))) {
                        return;
                    }
                }
                // readLine gives null when the server closes the stream.
                SwitchLogger.d(TAG, "connection closed by server");
                close();
                ended(this, REASON_CONNECTION, false);
            } catch (IOException e) {
                // After close() (from stop, a kick or a refusal), the closed socket's IOException
                // is expected and not reported again.
                if (!closed) {
                    SwitchLogger.e(TAG, "connection to " + _host + ":" + _port + " failed: " + e);
                    close();
                    ended(this, REASON_CONNECTION, false);
                }
            } catch (JSONException e) {
                // A line that is not JSON, or lacks a required field, ends the connection as
                // reason 1.
                SwitchLogger.e(TAG, "bad line from server: " + e);
                close();
                ended(this, REASON_CONNECTION, false);
            }
        }

        /** Handles one server line; false when the connection is to end. */
        private boolean handle(JSONObject json) throws JSONException {
            String type = json.optString("type");
            if ("logon_result".equals(type)) {
                // getInt throws when ret is missing, which ends the connection as a bad line.
                int ret = json.getInt("ret");
                if (ret != 0) {
                    SwitchLogger.e(TAG, "logon refused, ret=" + ret);
                    close();
                    ended(this, REASON_LOGON_REFUSED, false);
                    return false;
                }
                logonDone(this);
            } else if ("talk_ack".equals(type) || "group_talk_ack".equals(type)) {
                final String msgId = json.getString("msgId");
                final boolean group = "group_talk_ack".equals(type);
                SwitchLogger.d(TAG, type + " msgId=" + msgId + ",serverMsgId=" + json.optString("serverMsgId"));
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        if (group) {
                            _callback.onGroupTalkSucc(msgId);
                        } else {
                            _callback.onTalkSucc(msgId);
                        }
                    }
                });
            } else if ("msg".equals(type) || "group_msg".equals(type)) {
                final RecvMsg recvMsg = new RecvMsg();
                recvMsg.msgId = json.getString("msgId");
                recvMsg.fromUid = json.getString("fromUid");
                recvMsg.toUid = json.getString("toUid");
                recvMsg.msgType = json.getInt("msgType");
                recvMsg.msg = json.getString("msg");
                // A missing timestamp falls back to the phone's current time.
                recvMsg.timestamp = json.optLong("timestamp", System.currentTimeMillis());
                final boolean group = "group_msg".equals(type);
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        if (group) {
                            _callback.onGroupRecvMsg(recvMsg);
                        } else {
                            _callback.onRecvMsg(recvMsg);
                        }
                    }
                });
            } else if ("kicked".equals(type)) {
                SwitchLogger.e(TAG, "logged on elsewhere");
                close();
                // Reported as reason 2, followed by onLogout.
                ended(this, REASON_KICKED, true);
                return false;
            }
            // Any other type is ignored and reading goes on.
            return true;
        }

        synchronized void write(final String line) {
            // After close nothing is queued, since the shut-down executor would throw on a new
            // task.
            if (closed) {
                return;
            }
            // A single thread keeps the lines in the order write was called.
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each message is its line plus "\n", in UTF-8.
                        out.write((line + "\n").getBytes("UTF-8"));
                        out.flush();
                    } catch (IOException e) {
                        // the reading thread sees the broken connection and ends it
                        SwitchLogger.e(TAG, "write failed: " + e);
                    }
                }
            });
        }

        synchronized void close() {
            // closed is set first, so the reading thread, woken by the socket close, knows the
            // failure was asked for.
            closed = true;
            // shutdownNow drops writes that have not begun yet.
            writer.shutdownNow();
            try {
                // Closing the socket unblocks readLine on the connection thread with an
                // IOException.
                socket.close();
            } catch (IOException e) {
                SwitchLogger.e(TAG, "close: " + e);
            }
        }
    }
}
