// Stand-in for OpenTok's Session (com.opentok.android, Vonage Video SDK). The Vonage video service
// cannot be reached from here, so a session is a room on this device: the sessions built with one
// session id and connected are its members (another member stands for another client, e.g. the
// study doctor). A stream published by one member reaches the others (onStreamReceived) and leaves
// them when it is unpublished or its member disconnects (onStreamDropped); a member connecting gets
// the streams already there; signals go to every member, the sender too, as the service echoes
// them. Callbacks come on the main thread.
package com.opentok.android;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.vonage.webrtc.ContextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Stand-in: a video session on this device only, with its listeners and the local publisher. */
public class Session {
    /** The callbacks for the session and the streams in it. */
    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    /** The callback for signals sent in the session. */
    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    /** The connected sessions of each session id. */
    private static final Map<String, List<Session>> ROOMS = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private SessionListener sessionListener;
    private SignalListener signalListener;
    private Connection connection;
    private PublisherKit publisher;
    private boolean paused;

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        this.signalListener = listener;
    }

    /** Joins the room with this token's connection data. */
    public void connect(String token) {
        connection = new Connection(UUID.randomUUID().toString(), connectionDataOf(token));
        List<Session> room = room();
        room.add(this);
        mainHandler.post(() -> {
            if (sessionListener != null) {
                sessionListener.onConnected(this);
            }
        });
        for (Session other : room) {
            if (other != this && other.publisher != null && other.publisher.stream != null) {
                streamReceived(other.publisher.stream);
            }
        }
    }

    /** Leaves the room, taking the local stream out first. */
    public void disconnect() {
        if (connection == null) {
            return;
        }
        if (publisher != null) {
            unpublish(publisher);
        }
        room().remove(this);
        connection = null;
        mainHandler.post(() -> {
            if (sessionListener != null) {
                sessionListener.onDisconnected(this);
            }
        });
    }

    public void publish(PublisherKit publisherKit) {
        if (!requireConnected()) {
            return;
        }
        publisher = publisherKit;
        final Stream stream = new Stream(UUID.randomUUID().toString(), Stream.StreamVideoType.StreamVideoTypeCamera, connection);
        publisherKit.stream = stream;
        mainHandler.post(() -> {
            if (publisherKit.getPublisherListener() != null) {
                publisherKit.getPublisherListener().onStreamCreated(publisherKit, stream);
            }
        });
        for (Session other : room()) {
            if (other != this) {
                other.streamReceived(stream);
            }
        }
    }

    public void unpublish(PublisherKit publisherKit) {
        final Stream stream = publisherKit.stream;
        publisherKit.stream = null;
        if (publisher == publisherKit) {
            publisher = null;
        }
        if (stream != null) {
            mainHandler.post(() -> {
                if (publisherKit.getPublisherListener() != null) {
                    publisherKit.getPublisherListener().onStreamDestroyed(publisherKit, stream);
                }
            });
            for (Session other : room()) {
                if (other != this) {
                    other.mainHandler.post(() -> {
                        if (other.sessionListener != null) {
                            other.sessionListener.onStreamDropped(other, stream);
                        }
                    });
                }
            }
        }
    }

    public void subscribe(SubscriberKit subscriber) {
        if (!requireConnected()) {
            return;
        }
        mainHandler.post(() -> {
            if (subscriber.getSubscriberListener() != null) {
                subscriber.getSubscriberListener().onConnected(subscriber);
            }
        });
    }

    public void unsubscribe(SubscriberKit subscriber) {
        mainHandler.post(() -> {
            if (subscriber.getSubscriberListener() != null) {
                subscriber.getSubscriberListener().onDisconnected(subscriber);
            }
        });
    }

    /** Sends a signal to every connection in the room, this one too. */
    public void sendSignal(String type, String data) {
        if (!requireConnected()) {
            return;
        }
        final Connection from = connection;
        for (Session member : room()) {
            member.mainHandler.post(() -> {
                if (member.signalListener != null) {
                    member.signalListener.onSignalReceived(member, type, data, from);
                }
            });
        }
    }

    private List<Session> room() {
        List<Session> room = ROOMS.get(sessionId);
        if (room == null) {
            room = new ArrayList<>();
            ROOMS.put(sessionId, room);
        }
        return room;
    }

    private void streamReceived(Stream stream) {
        mainHandler.post(() -> {
            if (sessionListener != null) {
                sessionListener.onStreamReceived(this, stream);
            }
        });
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    /**
     * Publishing, subscribing or signalling needs a connected session; otherwise the session
     * listener gets a SessionStateFailed error.
     */
    private boolean requireConnected() {
        if (connection != null) {
            return true;
        }
        mainHandler.post(() -> {
            if (sessionListener != null) {
                sessionListener.onError(this, new OpentokError(OpentokError.Domain.SessionErrorDomain,
                        OpentokError.ErrorCode.SessionStateFailed, "The session is not connected"));
            }
        });
        return false;
    }

    /**
     * An OpenTok token is "T1==" and base64 of "partner_id=...&sig=...:session_id=...&...", whose
     * connection_data parameter is the connection's data. Null when the token holds none.
     */
    private static String connectionDataOf(String token) {
        if (token == null || !token.startsWith("T1==")) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.decode(token.substring(4), Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        Uri parameters = Uri.parse("?" + decoded.substring(colon + 1));
        return parameters.getQueryParameter("connection_data");
    }

    /** Builds a session for an API key and session id. */
    public static class Builder {
        private final Context context;
        private final String apiKey;
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.apiKey = apiKey;
            this.sessionId = sessionId;
        }

        public Session build() {
            ContextUtils.initialize(context.getApplicationContext());
            return new Session(sessionId);
        }
    }
}
