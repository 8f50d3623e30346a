package plugin;

import android.content.Intent;

/**
 * What a plugin host offers its plugins: the listeners that receive the host's callbacks.
 */
public interface PluginRegistry {
    /**
     * The boolean results tell whether a listener handled a callback. UserLeaveHintListener
     * returns nothing.
     */
    interface RequestPermissionsResultListener {
        /** Returns true when this listener handled the result. */
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    interface ActivityResultListener {
        /** Returns true when this listener handled the result. */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface NewIntentListener {
        /** Returns true when this listener handled the intent. */
        boolean onNewIntent(Intent intent);
    }

    interface UserLeaveHintListener {
        void onUserLeaveHint();
    }

    interface ViewEventListener {
        /** Returns true when this listener handled the event. */
        boolean dispatchFlutterViewEvent(io.flutter.view.e_2 event);
    }
}
