/*
 * Stand-in for Twilio Video's Room (com.twilio.video): rooms are kept in-process, by name. Each
 * connect is one participant with its own Room; the others in the same room see it as a
 * RemoteParticipant with its published tracks, data tracks deliver between them, and leaving fires
 * the disconnect callbacks on both sides. Callbacks arrive on the main looper.
 */
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Room {
    static final Object LOCK = new Object();
    private static final Map<String, List<Room>> ROOMS = new HashMap<>();

    private final String name;
    private final String sid;
    private final Listener listener;
    private final LocalParticipant localParticipant;
    private final List<RemoteParticipant> remoteParticipants = new ArrayList<>();
    private boolean connected;

    private Room(String name, String sid, Listener listener, LocalParticipant localParticipant) {
        this.name = name;
        this.sid = sid;
        this.listener = listener;
        this.localParticipant = localParticipant;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static Room connect(ConnectOptions options, String identity, Listener listener) {
        String name = options.roomName != null ? options.roomName : UUID.randomUUID().toString();
        synchronized (LOCK) {
            // Only a null or empty identity fails here, with code 20101; Twilio Video checks the
            // token with its servers and rejects any it cannot verify, while this stub admits any
            // non-empty identity.
            if (identity == null || identity.isEmpty()) {
                Room room = new Room(name, "", listener, new LocalParticipant("", options.tracks));
                post(() -> listener.onConnectFailure(room, new TwilioException(20101, "Invalid Access Token")));
                return room;
            }
            List<Room> members = ROOMS.get(name);
            if (members == null) ROOMS.put(name, members = new ArrayList<>());
            String sid = members.isEmpty() ? "RM" + UUID.randomUUID().toString().replace("-", "") : members.get(0).sid;
            Room room = new Room(name, sid, listener, new LocalParticipant(identity, options.tracks));
            room.localParticipant.room = room;
            room.connected = true;
            for (Room member : members) {
                room.remoteParticipants.add(new RemoteParticipant(member.localParticipant));
                RemoteParticipant participant = new RemoteParticipant(room.localParticipant);
                member.remoteParticipants.add(participant);
                post(() -> member.listener.onParticipantConnected(member, participant));
            }
            members.add(room);
            post(() -> {
                if (room.isConnected()) listener.onConnected(room);
            });
            return room;
        }
    }

    /** The views of participant that the other participants of its room hold. */
    static List<RemoteParticipant> viewsOf(LocalParticipant participant) {
        List<RemoteParticipant> views = new ArrayList<>();
        Room room = participant.room;
        if (room == null || !room.connected) return views;
        for (Room member : ROOMS.get(room.name)) {
            for (RemoteParticipant remote : member.remoteParticipants) {
                if (remote.source == participant) views.add(remote);
            }
        }
        return views;
    }

    /** The participants, in any room, that publish track. */
    static List<LocalParticipant> publishersOf(Object track) {
        List<LocalParticipant> publishers = new ArrayList<>();
        for (List<Room> members : ROOMS.values()) {
            for (Room member : members) {
                if (member.localParticipant.tracks.contains(track)) publishers.add(member.localParticipant);
            }
        }
        return publishers;
    }

    private boolean isConnected() {
        synchronized (LOCK) {
            return connected;
        }
    }

    public String getName() {
        return name;
    }

    public String getSid() {
        return sid;
    }

    public LocalParticipant getLocalParticipant() {
        return isConnected() ? localParticipant : null;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        synchronized (LOCK) {
            return new ArrayList<>(remoteParticipants);
        }
    }

    /** Reports the local video tracks; no frames are produced here, so their frame rate is 0. */
    public void getStats(StatsListener statsListener) {
        List<LocalVideoTrackStats> stats = new ArrayList<>();
        synchronized (LOCK) {
            for (Object track : localParticipant.tracks) {
                if (track instanceof LocalVideoTrack) stats.add(new LocalVideoTrackStats(0));
            }
        }
        List<StatsReport> reports = Collections.singletonList(new StatsReport(stats));
        post(() -> statsListener.onStats(reports));
    }

    public void disconnect() {
        synchronized (LOCK) {
            if (!connected) return;
            List<Room> members = ROOMS.get(name);
            for (Room member : members) {
                for (RemoteParticipant remote : new ArrayList<>(member.remoteParticipants)) {
                    if (remote.source != localParticipant) continue;
                    remote.removeAll();
                    member.remoteParticipants.remove(remote);
                    post(() -> member.listener.onParticipantDisconnected(member, remote));
                }
            }
            connected = false;
            members.remove(this);
            if (members.isEmpty()) ROOMS.remove(name);
        }
        post(() -> listener.onDisconnected(this, null));
    }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        /**
         * Room never calls onReconnecting, onReconnected, onRecordingStarted or onRecordingStopped
         * here, whereas Twilio Video calls them when the connection drops and recovers or
         * recording starts and stops.
         */
        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }
}
