package com.velvolor.game.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.velvolor.game.GU;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The connection to the game server. It numbers each request, matches the reply to it and hands it
 * to the request's ResponseHandler, routes the server's own messages to the RequestHandler
 * registered for their command, and reports a lost connection to the app (onWebSocketClosed),
 * everything on the GL thread. The transport (a subclass) calls opened, received and closed.
 */
public abstract class AbstractWebSocketClient {
    public static final float DEFAULT_MAX_WAIT_SECONDS = 30;
    private static final long KEEP_ALIVE_MILLIS = 20000;

    private final Map<String, RequestHandler> handlers = new ConcurrentHashMap<>();
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
    private final AtomicInteger lastSeq = new AtomicInteger();
    private volatile boolean open, closed, closeReported, paused, active = true;
    private volatile long lastSendTime;

    /**
     * Sends one frame as it is.
     */
    public abstract void sendData(byte[] data);

    /**
     * Closes the connection. Unless paused, the app then hears of it through onWebSocketClosed.
     */
    public abstract void close();

    /**
     * Waits at most DEFAULT_MAX_WAIT_SECONDS. When the connection is already lost,
     * reconnectIfNeeded takes the app's lost-connection path (the Gate, where the player
     * reconnects) instead of failing the request.
     */
    public void send(OutboundMessage msg, ResponseHandler handler, boolean reconnectIfNeeded, boolean checkDuplication) {
        send(msg, handler, reconnectIfNeeded, checkDuplication, DEFAULT_MAX_WAIT_SECONDS);
    }

    public void send(OutboundMessage msg, ResponseHandler handler, boolean checkDuplication, float maxWaitSeconds) {
        send(msg, handler, false, checkDuplication, maxWaitSeconds);
    }

    /**
     * With checkDuplication, nothing is sent while a request of the same command waits for its
     * reply. With no reply after maxWaitSeconds the handler gets a failure.
     */
    private void send(OutboundMessage msg, ResponseHandler handler, boolean reconnectIfNeeded, boolean checkDuplication,
            float maxWaitSeconds) {
        if (paused) {
            return;
        }
        if (!open) {
            if (closed && reconnectIfNeeded) {
                reportClosed();
            } else {
                Gdx.app.postRunnable(() -> complete(handler, null, false, GU.getString("CONNECT_FAIL")));
            }
            return;
        }
        Pending p;
        synchronized (pending) {
            if (checkDuplication) {
                for (Pending other : pending.values()) {
                    if (other.command.equals(msg.getCommand())) {
                        return;
                    }
                }
            }
            msg.setSeq(lastSeq.incrementAndGet());
            p = new Pending(msg, handler);
            pending.put(msg.getSeq(), p);
        }
        try {
            sendData(msg.toByteArray(GU.getCommandTranslator()));
            lastSendTime = System.currentTimeMillis();
            Timer.schedule(p, maxWaitSeconds);
        } catch (Exception ex) {
            pending.remove(msg.getSeq());
            Gdx.app.error("WS", "send " + msg.getCommand(), ex);
            Gdx.app.postRunnable(() -> complete(handler, null, false, GU.getString("CONNECT_FAIL")));
        }
    }

    public void registerHandler(String command, RequestHandler handler) {
        handlers.put(command, handler);
    }

    public void unregisterHandler(String command) {
        handlers.remove(command);
    }

    /**
     * Sends PING (answered by a PONG push) when nothing was sent for a while; called on user
     * activity.
     */
    public void keepAlive() {
        if (open && active && !paused && System.currentTimeMillis() - lastSendTime >= KEEP_ALIVE_MILLIS) {
            try {
                sendData(new OutboundMessage("PING").toByteArray(GU.getCommandTranslator()));
                lastSendTime = System.currentTimeMillis();
            } catch (Exception ex) {
                Gdx.app.error("WS", "PING", ex);
            }
        }
    }

    /**
     * Silences this client before it is dropped: nothing more is sent, replies and pushes are
     * ignored and its closing is not reported.
     */
    public void pause() {
        paused = true;
        for (Pending p : pending.values()) {
            p.cancel();
        }
        pending.clear();
    }

    /**
     * The app went to the background: a loss of the connection is reported on reactivate.
     */
    public void inactivate() {
        active = false;
    }

    public void reactivate() {
        active = true;
        if (closed) {
            reportClosed();
        } else {
            keepAlive();
        }
    }

    protected void opened() {
        open = true;
        lastSendTime = System.currentTimeMillis();
    }

    /**
     * A frame from the server, handled on the GL thread.
     */
    protected void received(final byte[] frame) {
        Gdx.app.postRunnable(() -> {
            if (paused) {
                return;
            }
            try {
                InboundMessage msg = new InboundMessage(frame, GU.getCommandTranslator());
                if (msg.isReply()) {
                    Pending p = pending.remove(msg.getSeq());
                    if (p != null) {
                        p.cancel();
                        complete(p.handler, msg, msg.isSuccess(), msg.getError());
                    }
                } else {
                    RequestHandler handler = handlers.get(msg.getCommand());
                    if (handler != null) {
                        handler.handle(msg.getCommand(), msg);
                    }
                }
            } catch (Exception ex) {
                GU.handleException(ex);
            }
        });
    }

    /**
     * The connection is gone (or could not be made); requests still waiting get no reply.
     */
    protected void closed() {
        open = false;
        closed = true;
        for (Pending p : pending.values()) {
            p.cancel();
        }
        pending.clear();
        if (active) {
            reportClosed();
        }
    }

    private void reportClosed() {
        if (paused || closeReported) {
            return;
        }
        closeReported = true;
        Gdx.app.postRunnable(() -> {
            if (!paused && GU.getApp() != null) {
                GU.onWebSocketClosed();
            }
        });
    }

    private static void complete(ResponseHandler handler, InboundMessage msg, boolean success, String error) {
        try {
            if ((handler == null || !handler.handle(msg, success, error)) && !success) {
                new DefaultResponseHandler().handle(msg, false, error);
            }
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    /**
     * A request waiting for its reply; run when its wait is over.
     */
    private class Pending extends Timer.Task {
        final String command;
        final int seq;
        final ResponseHandler handler;

        Pending(OutboundMessage msg, ResponseHandler handler) {
            this.command = msg.getCommand();
            this.seq = msg.getSeq();
            this.handler = handler;
        }

        @Override
        public void run() {
            if (pending.remove(seq) != null) {
                complete(handler, null, false, GU.getString("CONNECT_FAIL"));
            }
        }
    }
}
