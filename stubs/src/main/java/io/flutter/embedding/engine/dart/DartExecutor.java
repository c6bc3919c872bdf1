/*
 * Stand-in for Flutter's DartExecutor (io.flutter.embedding.engine.dart): records the entrypoint
 * it is asked to run and is the engine's binary messenger. Messages the native side sends are
 * kept per channel (getSentMessages); the Dart side's messages are handed in with
 * dispatchFromDart, which passes them to the channel's handler.
 */
package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Map<String, List<ByteBuffer>> sent = new HashMap<>();
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public synchronized void send(String channel, ByteBuffer message, BinaryReply callback) {
        List<ByteBuffer> list = sent.get(channel);
        if (list == null) sent.put(channel, list = new ArrayList<>());
        list.add(message);
    }

    @Override
    public synchronized void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler != null) handlers.put(channel, handler);
        else handlers.remove(channel);
    }

    /** The messages the native side has sent on channel, oldest first. */
    public synchronized List<ByteBuffer> getSentMessages(String channel) {
        List<ByteBuffer> list = sent.get(channel);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    /** Delivers a message from the Dart side to channel's handler; with none, replies null. */
    public void dispatchFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler != null) handler.onMessage(message, reply);
        else if (reply != null) reply.reply(null);
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }
}
