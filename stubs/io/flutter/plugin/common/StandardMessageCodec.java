// Stand-in for the Flutter engine's StandardMessageCodec. Creation params reach a factory already decoded
// here, so the codec only names how they travel.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
