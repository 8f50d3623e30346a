/*
 * Routes Android activity callbacks to plugin listeners registered through the add methods:
 * permission results, activity results, new intents, user-leave hints and view events. Each kind
 * of listener is kept in its own list in registration order. Activity-result, new-intent and
 * permission callbacks stop at the first listener that returns true and report whether any
 * listener did. View events and user-leave hints reach every listener. The bridge also owns a
 * platform views controller built in the constructor, which gets the view and activity in
 * attachToView and is called again in onPostResume, detachFromEngine and destroy.
 */
package flutter.embedding.legacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import plugin.PluginRegistry;

import io.flutter.plugin.platform.o_2;
import io.flutter.view.FlutterView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class FlutterPluginBridge implements PluginRegistry,
        PluginRegistry.RequestPermissionsResultListener,
        PluginRegistry.ActivityResultListener,
        PluginRegistry.NewIntentListener,
        PluginRegistry.UserLeaveHintListener,
        PluginRegistry.ViewEventListener {
    /**
     * Created once per bridge and returned as is by getPlatformViewsController, so every caller
     * shares this one instance.
     */
    private final o_2 platformViewsController;
    private io.flutter.view.e_2 nativeView;
    /**
     * Set by attachToView and cleared by destroy, so it is null before attaching and after
     * destroying; the same holds for activity below.
     */
    private FlutterView flutterView;
    private Context context;
    private Activity activity;
    private final Map<String, Object> pluginValues = new LinkedHashMap<>(0);
    /**
     * The listener lists are appended to without removing duplicates, so a listener added twice is
     * consulted twice.
     */
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionsListeners = new ArrayList<>(0);
    private final List<PluginRegistry.ActivityResultListener> activityResultListeners = new ArrayList<>(0);
    private final List<PluginRegistry.NewIntentListener> newIntentListeners = new ArrayList<>(0);
    private final List<PluginRegistry.UserLeaveHintListener> userLeaveHintListeners = new ArrayList<>(0);
    private final List<PluginRegistry.ViewEventListener> viewEventListeners = new ArrayList<>(0);

    public FlutterPluginBridge(io.flutter.view.e_2 nativeView, Context context) {
        this.nativeView = nativeView;
        this.context = context;
        this.platformViewsController = new o_2();
    }

    @Override
    public boolean dispatchFlutterViewEvent(io.flutter.view.e_2 flutterViewEvent) {
        // Every listener sees the event even after one has handled it. The result is true if at
        // least one listener returned true, and false when the list is empty.
        boolean handled = false;

        for (PluginRegistry.ViewEventListener listener : this.viewEventListeners) {
            if (listener.dispatchFlutterViewEvent(flutterViewEvent)) {
                handled = true;
            }
        }

        return handled;
    }

    public void attachToView(FlutterView flutterView, Activity activity) {
        this.flutterView = flutterView;
        this.activity = activity;
        // Passes the view's Dart executor to the controller along with the activity and view.
        this.platformViewsController.z(activity, flutterView, flutterView.getDartExecutor());
    }

    public void detachFromEngine() {
        this.platformViewsController.V();
    }

    /**
     * Runs the same controller call as detachFromEngine after an extra one, then drops the view
     * and activity references.
     */
    public void destroy() {
        this.platformViewsController.H();
        this.platformViewsController.V();
        this.flutterView = null;
        this.activity = null;
    }

    public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        this.permissionsListeners.add(listener);
    }

    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        this.activityResultListeners.add(listener);
    }

    public void addNewIntentListener(PluginRegistry.NewIntentListener listener) {
        this.newIntentListeners.add(listener);
    }

    public void addUserLeaveHintListener(PluginRegistry.UserLeaveHintListener listener) {
        this.userLeaveHintListeners.add(listener);
    }

    public void addViewEventListener(PluginRegistry.ViewEventListener listener) {
        this.viewEventListeners.add(listener);
    }

    public o_2 getPlatformViewsController() {
        return this.platformViewsController;
    }

    public void onPostResume() {
        this.platformViewsController.Z();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stops at the first listener that returns true, so later listeners never see a result
        // already claimed. Returns false when the list is empty or no listener claims the result.
        for (PluginRegistry.ActivityResultListener listener : this.activityResultListeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Uses the same first-claim-wins loop as onActivityResult.
        for (PluginRegistry.NewIntentListener listener : this.newIntentListeners) {
            if (listener.onNewIntent(intent)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // First-claim-wins as well; the permission and grant arrays are passed unchanged to each
        // listener tried.
        for (PluginRegistry.RequestPermissionsResultListener listener : this.permissionsListeners) {
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResult)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onUserLeaveHint() {
        // There is no result to stop on, so every registered listener is called in order.
        for (PluginRegistry.UserLeaveHintListener listener : this.userLeaveHintListeners) {
            listener.onUserLeaveHint();
        }
    }
}
