package io.flutter.view;

/**
 * Stand-in for the embedding engine's view, which no registry serves: it only hands out the Dart
 * executor object that the platform views controller is attached with.
 */
public class FlutterView {
    /**
     * A bare Object, unlike the DartExecutor that Flutter's view returns.
     */
    private final Object dartExecutor = new Object();

    public Object getDartExecutor() {
        return dartExecutor;
    }
}
