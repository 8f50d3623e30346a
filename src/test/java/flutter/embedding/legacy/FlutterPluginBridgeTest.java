package flutter.embedding.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.platform.o_2;
import io.flutter.view.FlutterView;
import io.flutter.view.e_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlutterPluginBridgeTest {
    /**
     * JUnit makes a new instance for each test, so listeners never carry over between tests.
     */
    private final FlutterPluginBridge bridge = new FlutterPluginBridge(new e_2(), RuntimeEnvironment.getApplication());
    private final List<String> seen = new ArrayList<>();

    @Test
    public void resultsIntentsAndPermissionsStopAtTheFirstListenerThatHandlesThem() {
        // seen.add always returns true, so only the request check decides: this listener handles
        // request 1 alone.
        bridge.addActivityResultListener((request, result, data) -> seen.add("result1") && request == 1);
        bridge.addActivityResultListener((request, result, data) -> seen.add("result2"));
        bridge.addNewIntentListener(intent -> seen.add("intent1"));
        bridge.addNewIntentListener(intent -> seen.add("intent2"));
        bridge.addRequestPermissionsResultListener((request, permissions, grants) -> seen.add("perm1") && false);

        // Request 1: the first listener handles it, so result2 never runs.
        assertTrue(bridge.onActivityResult(1, Activity.RESULT_OK, new Intent()));
        // Request 2: result1 declines and result2 handles it, even with null data.
        assertTrue(bridge.onActivityResult(2, Activity.RESULT_OK, null));
        // intent1 handles the intent, so intent2 is not called.
        assertTrue(bridge.onNewIntent(new Intent()));
        // The only permission listener declines, so the result is false.
        assertFalse(bridge.onRequestPermissionsResult(3, new String[] {"p"}, new int[] {0}));
        assertEquals(Arrays.asList("result1", "result1", "result2", "intent1", "perm1"), seen);
        // A new bridge has no listeners, so no intent counts as handled.
        assertFalse(new FlutterPluginBridge(new e_2(), null).onNewIntent(new Intent()));
    }

    @Test
    public void leaveHintsAndViewEventsReachEveryListener() {
        e_2 event = new e_2();
        bridge.addUserLeaveHintListener(() -> seen.add("leave1"));
        bridge.addUserLeaveHintListener(() -> seen.add("leave2"));
        // Every view listener runs on every event, even after one returns true.
        bridge.addViewEventListener(e -> seen.add("view1") && e == event);
        bridge.addViewEventListener(e -> seen.add("view2") && false);

        bridge.onUserLeaveHint();
        // True because view1 matches this event.
        assertTrue(bridge.dispatchFlutterViewEvent(event));
        // For a different event, view1's identity check fails and view2 always declines.
        assertFalse(bridge.dispatchFlutterViewEvent(new e_2()));
        assertEquals(Arrays.asList("leave1", "leave2", "view1", "view2", "view1", "view2"), seen);
    }

    @Test
    public void lifecycleCallsPassOnToThePlatformViewsController() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        FlutterView view = new FlutterView();
        o_2 controller = bridge.getPlatformViewsController();

        bridge.attachToView(view, activity);
        // attachToView hands the activity and the view's Dart executor to the controller.
        assertSame(activity, controller.activity);
        assertSame(view.getDartExecutor(), controller.dartExecutor);
        bridge.onPostResume();
        bridge.detachFromEngine();
        // detachFromEngine clears the controller's activity.
        assertNull(controller.activity);
        bridge.destroy();
        // Five calls in this exact order, recorded across attach, resume, detach and destroy.
        assertEquals(Arrays.asList("z", "Z", "V", "H", "V"), controller.calls);
    }
}
