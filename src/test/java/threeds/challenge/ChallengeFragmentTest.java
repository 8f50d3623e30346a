package threeds.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import errors.PaymentError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChallengeFragmentTest {
    private final List<PaymentError> results = new ArrayList<>();
    private AppCompatActivity activity;
    private ChallengeFragment fragment;

    @Before
    public void hostTheFragment() {
        // setup() drives the activity to resumed, so commitNow creates the fragment's view at
        // once.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Results arrive under "async_result" with the error under "payment_error"; when there is
        // no error, null is stored.
        activity.getSupportFragmentManager().setFragmentResultListener("async_result", activity,
                (key, bundle) -> results.add(bundle.getParcelable("payment_error")));
        Bundle args = new Bundle();
        args.putString("redirect_url", "https://acs.test/challenge");
        args.putString("threeds_method_redirect_url", "https://acs.test/method");
        fragment = new ChallengeFragment();
        fragment.setArguments(args);
        // commitNow adds the fragment synchronously, so the tests see its views straight away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void loadsTheMethodPageHiddenAndTheChallengePageFullSize() {
        RelativeLayout root = (RelativeLayout) fragment.requireView();
        // Exactly two children: the method view first, then the challenge view.
        assertEquals(2, root.getChildCount());
        assertEquals(fragment.methodWebView, root.getChildAt(0));
        assertEquals(fragment.challengeWebView, root.getChildAt(1));
        // Zero width keeps the method page out of sight while it loads.
        assertEquals(0, fragment.methodWebView.getLayoutParams().width);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, fragment.challengeWebView.getLayoutParams().height);
        // Each view loaded its own URL from the arguments.
        assertEquals("https://acs.test/method", shadowOf(fragment.methodWebView).getLastLoadedUrl());
        assertEquals("https://acs.test/challenge", shadowOf(fragment.challengeWebView).getLastLoadedUrl());
    }

    @Test
    public void aNonWebUrlEndsTheFlowWithoutAnError() {
        WebViewClient client = shadowOf(fragment.challengeWebView).getWebViewClient();
        // An https URL loads in the view itself and posts no result.
        assertFalse(client.shouldOverrideUrlLoading(fragment.challengeWebView, "https://acs.test/next"));
        assertTrue(results.isEmpty());
        // A URL with another scheme is taken over, and the flow ends.
        assertTrue(client.shouldOverrideUrlLoading(fragment.challengeWebView, "app://done"));
        assertEquals(1, results.size());
        // Ending through a URL posts a result with no error.
        assertNull(results.get(0));
    }

    @Test
    public void aChallengePageLoadErrorEndsTheFlowAndAMethodPageErrorDoesNot() {
        shadowOf(fragment.methodWebView).getWebViewClient()
                .onReceivedError(fragment.methodWebView, -2, "host lookup", "https://acs.test/method");
        assertTrue(results.isEmpty());
        shadowOf(fragment.challengeWebView).getWebViewClient()
                .onReceivedError(fragment.challengeWebView, -2, "host lookup", "https://acs.test/challenge");
        // A failure on the challenge page posts an error, and that error is not a cancellation.
        assertEquals("ThreeDS2 web flow page loading failed.", results.get(0).getMessage());
        assertFalse(results.get(0).isCancelled());
    }

    @Test
    public void backPressEndsTheFlowAsCancelledUntilTheViewIsGone() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        // A back press posts an error marked cancelled.
        assertTrue(results.get(0).isCancelled());
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Removing the fragment detaches the method view from its parent.
        assertEquals(null, fragment.methodWebView.getParent());
        // The back callback goes with the view, so later back presses no longer reach the
        // fragment.
        assertFalse(activity.getOnBackPressedDispatcher().hasEnabledCallbacks());
    }
}
