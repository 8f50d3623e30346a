package io.flutter.view;

/**
 * Stand-in for the embedding engine's native view and view-event type, which no registry serves:
 * a plain object that the bridge passes on.
 */
public class e_2 {
}
