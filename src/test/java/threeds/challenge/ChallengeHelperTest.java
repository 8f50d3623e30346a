package threeds.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.oppwa.mobile.connect.provider.Challenge;
import com.oppwa.mobile.connect.threeds.ThreeDsService;

import errors.PaymentError;
import events.ProtocolErrorEvent;
import events.RuntimeErrorEvent;
import events.UiConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChallengeHelperTest {
    private final List<Object> seen = new ArrayList<>();

    /**
     * Records each call's name and argument in order, so one list checks both the routing and the
     * payload.
     */
    private final ChallengeListener listener = new ChallengeListener() {
        public void onLoadError(UiConfig error) { seen.add("load"); seen.add(error); }
        public void onSuccess(PaymentError result) { seen.add("success"); seen.add(result); }
        public void onProtocolError(ProtocolErrorEvent error) { seen.add("protocol"); seen.add(error); }
        public void onCancel(PaymentError result) { seen.add("cancel"); seen.add(result); }
        public void onTimeout() { seen.add("timeout"); }
        public void onRuntimeError(RuntimeErrorEvent error) { seen.add("runtime"); seen.add(error); }
        public void onResult(Challenge challenge, PaymentError result) { seen.add("result"); }
        public void onChallengeStarted(Challenge challenge) { seen.add("started"); }
    };

    @Test
    public void eachNotificationReachesItsListenerMethodAndANullListenerIsSkipped() {
        PaymentError error = PaymentError.withMessage("declined");
        UiConfig config = new UiConfig();
        RuntimeErrorEvent runtime = new RuntimeErrorEvent("failed", "trace");
        ProtocolErrorEvent protocol = new ProtocolErrorEvent("tx", null);

        // The routing crosses names: notifyFailure reaches onLoadError, notifyStarted reaches
        // onRuntimeError, and notifyError reaches onProtocolError.
        ChallengeHelper.notifyResult(listener, error);
        ChallengeHelper.notifyFailure(listener, config);
        ChallengeHelper.notifyStarted(listener, runtime);
        ChallengeHelper.notifyError(listener, protocol);
        // onTimeout takes no argument, so the error is not passed on.
        ChallengeHelper.notifyTimeout(listener, error);
        ChallengeHelper.notifyCancelled(listener);
        assertEquals(List.of("success", error, "load", config, "runtime", runtime, "protocol", protocol, "timeout", "cancel"),
                seen.subList(0, 10));
        // notifyCancelled makes its own error, marked cancelled, which becomes entry 11.
        assertTrue(((PaymentError) seen.get(10)).isCancelled());

        // With a null listener each call does nothing and does not throw, so the list keeps its 11
        // entries.
        ChallengeHelper.notifyResult(null, error);
        ChallengeHelper.notifyCancelled(null);
        ChallengeHelper.notifyTimeout(null, error);
        assertEquals(11, seen.size());
    }

    @Test
    public void theFactoryGivesTheHostsServiceAsTheBridge() {
        ThreeDsService service = new ThreeDsService();
        // The factory returns the host's service itself, and null when the host has none.
        assertSame(service, ChallengeUiFactory.createThreeDsBridge(host(service)));
        assertNull(ChallengeUiFactory.createThreeDsBridge(host(null)));
    }

    private static ChallengeHost host(ThreeDsService service) {
        return new ChallengeHost() {
            public Activity getActivity() { return null; }
            public ThreeDsService getThreeDsService() { return service; }
        };
    }
}
