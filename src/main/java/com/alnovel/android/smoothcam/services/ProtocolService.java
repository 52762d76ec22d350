package com.alnovel.android.smoothcam.services;

import android.util.Log;

import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The protocol engine (one per process). A reader thread polls the registered device port for raw
 * bytes, cuts them into CommProtocol frames and dispatches them: an acknowledgement (cmd_type 1)
 * completes the request waiting for it; a command or push (cmd_type 0) goes, in order on one
 * dispatch thread, to every cmdHandler registered for its cmd_id, and a gimbal status push is also
 * posted on EventBus as a CommProtocolCmd.appPush.
 */
public class ProtocolService {
    private static final String TAG = "ProtocolService";
    /** Pause of the reader thread when the port had nothing; reads also flush the port's writes. */
    private static final long POLL_INTERVAL_MS = 5;

    private static volatile ProtocolService m_protocol_service = null;

    /**
     * The link below the protocol. read() returns the bytes received since the last call (null or
     * empty when none), write() queues bytes to send, tx_fifo_clear() drops bytes not yet sent.
     */
    public interface devicePort {
        byte[] read();

        void write(byte[] data);

        void tx_fifo_clear();
    }

    /**
     * Receives the frames with cmd_type 0 and this cmd_id. With a timeout above 0 (ms) the handler
     * removes itself when that long passes without such a frame; 0 keeps it until removeCmdHandler.
     */
    public static abstract class cmdHandler {
        private final int cmd_id;
        private final int timeout;
        private volatile long last_active;

        public cmdHandler(int cmd_id, int timeout) {
            this.cmd_id = cmd_id;
            this.timeout = timeout;
        }

        /**
         * Called on the dispatch thread. Returns 0 when the frame was handled.
         */
        public abstract int handler(CommProtocol.cmdFrame frame);
    }

    /**
     * Result of requestCmd: result 1 with the acknowledgement, or 0 with a null response when no
     * acknowledgement came after every try.
     */
    public interface cmdRequestHandler {
        int handle(CommProtocol.cmdFrame response, int result);
    }

    private static class Request {
        final CommProtocol.cmdFrame cmd;
        final CountDownLatch latch = new CountDownLatch(1);
        volatile CommProtocol.cmdFrame response;

        Request(CommProtocol.cmdFrame cmd) {
            this.cmd = cmd;
        }

        boolean matches(CommProtocol.cmdFrame ack) {
            return ack.cmd_id == cmd.cmd_id && ack.id_sender == cmd.id_receiver;
        }
    }

    private volatile devicePort port;
    private final CommProtocol decoder = new CommProtocol();
    private final List<Request> pending = new ArrayList<>();
    private final CopyOnWriteArrayList<cmdHandler> handlers = new CopyOnWriteArrayList<>();
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> named(r, "protocol-dispatch"));
    private final ExecutorService requesters = Executors.newCachedThreadPool(r -> named(r, "protocol-request"));
    private Thread reader;

    private static Thread named(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public ProtocolService() {
        m_protocol_service = this;
    }

    /**
     * The last ProtocolService created, or null before the first.
     */
    public static ProtocolService getService() {
        return m_protocol_service;
    }

    /**
     * Connects the engine to a link (replacing any earlier one) and starts the reader thread.
     */
    public synchronized void registerDevicePort(devicePort port) {
        this.port = port;
        port.tx_fifo_clear();
        if (reader == null) {
            reader = named(this::readLoop, "protocol-reader");
            reader.start();
        }
    }

    private void readLoop() {
        while (true) {
            try {
                devicePort p = port;
                byte[] data = p == null ? null : p.read();
                if (data != null && data.length > 0) {
                    decoder.append(data);
                    CommProtocol.cmdFrame frame;
                    while ((frame = decoder.decode()) != null) {
                        dispatch(frame);
                    }
                } else {
                    expireHandlers();
                    Thread.sleep(POLL_INTERVAL_MS);
                }
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                Log.e(TAG, "read loop", e);
                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private void dispatch(final CommProtocol.cmdFrame frame) {
        if (frame.cmd_type == 1) {
            synchronized (pending) {
                for (Request r : pending) {
                    if (r.response == null && r.matches(frame)) {
                        r.response = frame;
                        r.latch.countDown();
                        return;
                    }
                }
            }
            Log.d(TAG, "ack nobody waits for: cmd " + frame.cmd_id);
            return;
        }
        dispatcher.execute(() -> {
            if (frame.cmd_id == CommProtocolCmd.CMD_APP_PUSH) {
                try {
                    EventBus.getDefault().post(new CommProtocolCmd.appPush(frame.body));
                } catch (RuntimeException e) {
                    Log.e(TAG, "appPush subscriber", e);
                }
            }
            for (cmdHandler h : handlers) {
                if (h.cmd_id == frame.cmd_id) {
                    h.last_active = System.currentTimeMillis();
                    try {
                        h.handler(frame);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "handler of cmd " + frame.cmd_id, e);
                    }
                }
            }
        });
    }

    private void expireHandlers() {
        long now = System.currentTimeMillis();
        for (cmdHandler h : handlers) {
            if (h.timeout > 0 && now - h.last_active > h.timeout) {
                handlers.remove(h);
            }
        }
    }

    /**
     * Registers a handler; adding one already registered only restarts its timeout.
     */
    public void addCmdHandler(cmdHandler handler) {
        if (handler == null) return;
        handler.last_active = System.currentTimeMillis();
        handlers.addIfAbsent(handler);
    }

    public void removeCmdHandler(cmdHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Sends a frame without waiting for anything. Dropped when no port is registered.
     */
    public void sendCmd(CommProtocol.cmdFrame cmd) {
        devicePort p = port;
        if (p != null) {
            p.write(CommProtocol.encode_data(cmd));
        }
    }

    /**
     * Sends cmd and waits for its acknowledgement (same cmd_id, from cmd's receiver), sending it
     * again after each timeout ms, retry times in all. Returns the acknowledgement, or null.
     * Blocks the calling thread.
     */
    public CommProtocol.cmdFrame requestCmd(CommProtocol.cmdFrame cmd, int retry, int timeout) {
        Request request = new Request(cmd);
        synchronized (pending) {
            pending.add(request);
        }
        try {
            for (int i = 0; i < Math.max(1, retry); i++) {
                sendCmd(cmd);
                if (request.latch.await(timeout, TimeUnit.MILLISECONDS)) {
                    return request.response;
                }
            }
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            synchronized (pending) {
                pending.remove(request);
            }
        }
    }

    /**
     * As requestCmd(cmd, retry, timeout), without blocking: the result goes to handler, on a
     * request thread.
     */
    public void requestCmd(final CommProtocol.cmdFrame cmd, final cmdRequestHandler handler, final int retry, final int timeout) {
        requesters.execute(() -> {
            CommProtocol.cmdFrame response = requestCmd(cmd, retry, timeout);
            if (handler != null) {
                handler.handle(response, response != null ? 1 : 0);
            }
        });
    }
}
