/*
 * Stand-in for Flutter's MethodChannel (io.flutter.plugin.common): invokeMethod encodes the call
 * and sends it on the messenger to the Dart side; calls from the Dart side are decoded and passed
 * to the handler, whose result is encoded as the reply.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private final MethodCodec codec;

    public MethodChannel(BinaryMessenger messenger, String name, MethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, codec.encodeMethodCall(new MethodCall(method, arguments)), null);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Result result = new Result() {
                @Override
                public void success(Object value) {
                    if (reply != null) reply.reply(codec.encodeSuccessEnvelope(value));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    if (reply != null) reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                }

                @Override
                public void notImplemented() {
                    if (reply != null) reply.reply(null);
                }
            };
            try {
                handler.onMethodCall(codec.decodeMethodCall(message), result);
            } catch (RuntimeException e) {
                // A runtime exception from decoding or from the handler becomes an "error" reply
                // with null details. Flutter's channel also logs the failure and sends the stack
                // trace with the error envelope.
                result.error("error", e.getMessage(), null);
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
