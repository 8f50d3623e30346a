package io.flutter.plugin.platform;

import android.app.Activity;

import io.flutter.view.FlutterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the embedding engine's platform views controller, which no registry serves. It
 * keeps what it is attached to and logs each call by its name, in order.
 */
public class o_2 {
    public final List<String> calls = new ArrayList<>();
    public Activity activity;
    public FlutterView view;
    public Object dartExecutor;

    /** Attaches to an activity, its view and the view's Dart executor. */
    public void z(Activity activity, FlutterView view, Object dartExecutor) {
        calls.add("z");
        this.activity = activity;
        this.view = view;
        this.dartExecutor = dartExecutor;
    }

    /** Detaches from what z attached. */
    public void V() {
        calls.add("V");
        activity = null;
        view = null;
        dartExecutor = null;
    }

    public void H() {
        calls.add("H");
    }

    public void Z() {
        calls.add("Z");
    }
}
