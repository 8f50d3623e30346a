package tls2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import acs.StandInAcs;

import app.security.challenge.ChallengeMode;
import app.security.challenge.ChallengeParameters;
import app.security.challenge.ViewIds;

import com.nsoftware.ipworks3ds.sdk.core.SDKToolbarLayout;

import events.ProtocolErrorEvent;
import events.RuntimeErrorEvent;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeChallengeTest {
    /**
     * Callbacks may arrive off the test thread while await polls this list, so a copy-on-write
     * list keeps those reads consistent.
     */
    private final List<Object> outcomes = new CopyOnWriteArrayList<>();
    private final ClientChallengeListener listener = new ClientChallengeListener() {
        public void completed(CompletionResult result) { outcomes.add(result); }
        public void cancelled() { outcomes.add("cancelled"); }
        public void timedout() { outcomes.add("timedout"); }
        public void protocolError(ProtocolErrorEvent event) { outcomes.add(event); }
        public void runtimeError(RuntimeErrorEvent event) { outcomes.add(event); }
    };
    private StandInAcs acs;
    private AppCompatActivity app;

    @Before
    public void startTheAcs() throws Exception {
        // Port 0 takes any free port; port() reports the one chosen.
        acs = StandInAcs.start(0);
        app = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void stopTheAcs() {
        acs.stop();
    }

    private ChallengeParameters transaction(String uiType, String answer) throws Exception {
        JSONObject request = new JSONObject().put("acsUiType", uiType).put("answer", answer)
                .put("nextUrl", "https://merchant.test/done")
                .put("options", new JSONArray("[{\"sms\":\"Text message\"},{\"mail\":\"E-mail\"}]"));
        ChallengeParameters parameters = new ChallengeParameters();
        parameters.setAcsTransactionID(acs.authenticate(request).getString("acsTransID"));
        parameters.setAcsUrl("http://127.0.0.1:" + acs.port() + "/challenge");
        return parameters;
    }

    /**
     * Polls every 20 ms and idles the main looper each time so that posted UI work runs. The test
     * fails after 10 seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    /** Runs doChallenge and opens the screen that it starts for the app's request code. */
    private NativeChallengeActivity open(ChallengeParameters parameters) throws Exception {
        new NativeChallengeScreen(listener).doChallenge(app, ChallengeMode.NATIVE, parameters, 7);
        await(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
        // Robolectric only records the started activity, so the test builds it from the recorded
        // intent.
        Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(NativeChallengeActivity.class, intent).setup().get();
    }

    @Test
    public void eachChallengeTypeShowsItsScreenUntilTheHiddenLineSeparatorStopsIt() throws Exception {
        // The acsUiType codes with the type names expected for them.
        String[][] types = {{"01", "TEXT"}, {"02", "SINGLE_SELECT"}, {"03", "MULTI_SELECT"}, {"04", "OOB"}};
        for (String[] type : types) {
            outcomes.clear();
            NativeChallengeActivity screen = open(transaction(type[0], "sms"));
            assertEquals(type[1], ChallengeTypeResolver.resolveType().name());
            assertEquals("Purchase authentication", ((TextView) screen.findViewById(ViewIds.infoHeader)).getText().toString());
            // FLAG_SECURE keeps the challenge screen out of screenshots.
            assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
            // Opening any screen reports one runtime error, thrown in normalizeNewlines.
            assertEquals("#110/4/116", ((RuntimeErrorEvent) outcomes.get(0)).getErrorMessage());
            assertTrue(((RuntimeErrorEvent) outcomes.get(0)).getDetails().contains("normalizeNewlines"));
        }
    }

    @Test
    public void cancelFromTheToolbarOrBackStopsAtTheHiddenFieldAndClosesTheScreen() throws Exception {
        for (int i = 0; i < 2; i++) {
            NativeChallengeActivity screen = open(transaction("01", "1234"));
            // Cleared after opening, so the error from opening is not counted in the single
            // outcome expected below.
            outcomes.clear();
            if (i == 0) {
                SDKToolbarLayout.getCancelButton().performClick();
            } else {
                screen.onBackPressed();
            }
            await(screen::isFinishing);
            RuntimeErrorEvent error = (RuntimeErrorEvent) outcomes.get(0);
            assertEquals("No field #180/33/56 in the ACS answer", error.getErrorMessage());
            assertEquals(1, outcomes.size());
        }
    }

    @Test
    public void aScreenResumedAfterItsTimeoutCancelsAndCloses() throws Exception {
        ChallengeParameters parameters = transaction("01", "1234");
        // With a timeout of 0, the screen is already past its timeout when it resumes and takes
        // the cancel path.
        parameters.setTimeoutSeconds(0);
        NativeChallengeActivity screen = open(parameters);
        await(screen::isFinishing);
        // The last outcome is taken, since opening the screen adds its own error first.
        RuntimeErrorEvent cancelStop = (RuntimeErrorEvent) outcomes.get(outcomes.size() - 1);
        assertEquals("No field #180/33/56 in the ACS answer", cancelStop.getErrorMessage());
    }

    @Test
    public void theLoadingDialogKeepsItsBoxUnlessTransparentAndWaitsItsMinimumTimeOffTheUiThread() {
        for (boolean transparent : new boolean[] {false, true}) {
            LoadingDialog dialog = new LoadingDialog(app);
            dialog.brandedLayout = true;
            dialog.transparentBox = transparent;
            dialog.show();
            int color = ((ColorDrawable) dialog.findViewById(ViewIds.white_box).getBackground()).getColor();
            assertEquals(transparent ? Color.TRANSPARENT : Color.WHITE, color);
            dialog.dismiss();
        }

        LoadingDialog dialog = new LoadingDialog(app);
        dialog.minShowMillis = 3000;
        dialog.show();
        long start = System.nanoTime();
        dialog.dismiss();
        // dismiss returns well within 2 seconds although 3000 ms are asked for, so the wait does
        // not block the calling thread.
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
        assertTrue(dialog.isShowing());
        // Advancing the looper clock by a minute passes the 3-second minimum.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anAcsErrorIsAProtocolErrorAndAnUnreachableAcsARuntimeError() throws Exception {
        ChallengeParameters parameters = transaction("01", "1234");
        parameters.setAcsTransactionID("unknown");
        new NativeChallengeScreen(listener).doChallenge(app, ChallengeMode.NATIVE, parameters, 7);
        await(() -> !outcomes.isEmpty());
        ErrorDetails details = ((ProtocolErrorEvent) outcomes.get(0)).getErrorDetails();
        assertEquals("unknown", details.getTransactionId());
        assertEquals("1301", details.getErrorCode());
        assertTrue(details.getErrorDetails().contains("Transaction ID not recognized"));

        outcomes.clear();
        acs.stop();
        new NativeChallengeScreen(listener).doChallenge(app, ChallengeMode.NATIVE, transaction("01", "1234"), 7);
        await(() -> !outcomes.isEmpty());
        assertTrue(((RuntimeErrorEvent) outcomes.get(0)).getDetails().contains("ConnectException"));
        assertEquals(null, shadowOf(app).getNextStartedActivityForResult());
    }

    @Test
    public void theAcsChecksTheSubmittedAnswerThenCompletesWithTheTransactionAndNextUrl() throws Exception {
        ChallengeParameters parameters = transaction("03", "sms,mail");
        NativeChallengeActivity screen = open(parameters);
        outcomes.clear();

        screen.submitResponse("sms", screen);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        await(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(NativeChallengeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Y", ChallengeHost.instance.getState().request.data.warningFlag.getValue());
        assertTrue(outcomes.isEmpty());

        NativeChallengeActivity again = Robolectric.buildActivity(NativeChallengeActivity.class, next).setup().get();
        outcomes.clear();
        again.submitResponse("mail,sms", again);
        await(again::isFinishing);
        CompletionResult result = (CompletionResult) outcomes.get(0);
        assertEquals(parameters.getAcsTransactionID(), result.getTransactionId());
        assertEquals("https://merchant.test/done", result.getNextUrl());
    }
}
