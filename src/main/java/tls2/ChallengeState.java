package tls2;

import android.util.Log;

import app.security.challenge.ChallengeParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * One challenge transaction: its parameters, the ACS's last answer and the request that goes next.
 */
public class ChallengeState {
    /**
     * Starts with an empty answer, so before the first submit every field reads as empty and the
     * UI type resolves to HTML.
     */
    public Request request = new Request(new JSONObject());
    private final ChallengeParameters parameters;
    private final String sdkTransactionId;
    /**
     * The timeout counts from when this state was made, not from the first request.
     */
    private final long startMillis = System.currentTimeMillis();
    /**
     * Volatile, so a change made on one thread is seen by submit on another.
     */
    private volatile boolean running;

    public ChallengeState(ChallengeParameters parameters, String sdkTransactionId) {
        this.parameters = parameters;
        this.sdkTransactionId = sdkTransactionId;
    }

    /** A field of the ACS's last answer; a name that it does not hold throws. */
    public String getField(String name) throws ChallengeException {
        // has() is checked first because optString would return "" for a missing field and hide
        // the mistake.
        if (!request.answer.has(name)) {
            throw new ChallengeException(ChallengeException.UNKNOWN_FIELD, "No field " + name + " in the ACS answer");
        }
        // A non-string value comes back as text. For example, the number 5 gives "5".
        return request.answer.optString(name);
    }

    /**
     * A missing field reads as "" rather than throwing. The image and label getters rely on this.
     */
    private String text(String name) {
        return request.answer.optString(name, "");
    }

    public String getTransactionId() {
        // Taken from the parameters, not the answer, so it stays the same across requests.
        return parameters.getAcsTransactionID();
    }

    public String getPsImageUrl() {
        return text("psImage");
    }

    public String getIssuerImageUrl() {
        return text("issuerImage");
    }

    public String getOobText() {
        return text("challengeAddInfo");
    }

    public String getWhitelistLabel() {
        return text("whitelistingInfoText");
    }

    public String getWhyInfo() {
        return text("whyInfoLabel");
    }

    public String getExpandableInfo() {
        return text("expandInfoLabel");
    }

    /** Seconds left until the challenge times out. */
    public int getTimeoutSeconds() {
        // Goes negative once time is up: a 300-second limit after 310 seconds gives -10. Division
        // truncates, so 999 ms count as 0.
        return parameters.getTimeoutSeconds() - (int) ((System.currentTimeMillis() - startMillis) / 1000);
    }

    /** Set while an out-of-band step is being confirmed: the next request continues it. */
    public void setRunning(boolean running) {
        this.running = running;
    }

    public void log(int level, String message, String tag) {
        Log.i(tag, level + ": " + message);
    }

    /** A text field of the ACS answer. */
    public static class Field {
        private final String value;

        Field(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** What the ACS answer shows on the screen. */
    public static class Data {
        public final String uiType;
        public final boolean completeDirectly;
        public final Field infoHeader, infoText, warningFlag, infoLabel, submitLabel, continueLabel, resendLabel,
                whyInfo, expandableInfo, nextUrl;

        Data(JSONObject answer) {
            uiType = answer.optString("acsUiType");
            // Only an exact "Y" completes. A lowercase "y" or a missing field does not.
            completeDirectly = answer.optString("challengeCompletionInd").equals("Y");
            infoHeader = new Field(answer.optString("challengeInfoHeader"));
            infoText = new Field(answer.optString("challengeInfoText"));
            warningFlag = new Field(answer.optString("challengeInfoTextIndicator"));
            infoLabel = new Field(answer.optString("challengeInfoLabel"));
            submitLabel = new Field(answer.optString("submitAuthenticationLabel"));
            continueLabel = new Field(answer.optString("oobContinueLabel"));
            resendLabel = new Field(answer.optString("resendInformationLabel"));
            whyInfo = new Field(answer.optString("whyInfoText"));
            expandableInfo = new Field(answer.optString("expandInfoText"));
            nextUrl = new Field(answer.optString("nextUrl"));
        }
    }

    /** The next challenge request, built on the ACS's last answer. */
    public class Request {
        public final Data data;
        private final JSONObject answer;
        private String response;
        private Boolean whitelist;

        Request(JSONObject answer) {
            this.answer = answer;
            this.data = new Data(answer);
        }

        public void addResponse(String response) {
            this.response = response;
        }

        public void setWhitelist(boolean whitelist) throws ChallengeException {
            this.whitelist = whitelist;
        }

        /** The options of a select challenge, each as its key and its label. */
        public String[][] getSelection() {
            JSONArray options = answer.optJSONArray("challengeSelectInfo");
            if (options == null) {
                // Returns null, not an empty array, when there are no options. Callers must check
                // for it.
                return null;
            }
            String[][] selection = new String[options.length()][];
            for (int i = 0; i < selection.length; i++) {
                JSONObject option = options.optJSONObject(i);
                // Each option must be a non-empty object. The first key its iterator gives is the
                // option key, and that key's value is the label.
                Iterator<String> keys = option.keys();
                String key = keys.next();
                selection[i] = new String[] {key, option.optString(key)};
            }
            return selection;
        }

        /** Sends this request to the ACS and makes its answer the state's next request. */
        public void submit() throws ChallengeException {
            try {
                JSONObject message = new JSONObject()
                        .put("messageType", "CReq")
                        .put("acsTransID", getTransactionId())
                        .put("sdkTransID", sdkTransactionId);
                // An out-of-band continue takes the place of typed data. While running, response
                // is not sent.
                if (running) {
                    message.put("oobContinue", true);
                } else if (response != null) {
                    message.put("challengeDataEntry", response);
                }
                // Left out until setWhitelist has been called.
                if (whitelist != null) {
                    message.put("whitelistingDataEntry", whitelist ? "Y" : "N");
                }
                JSONObject answer = new JSONObject(post(message.toString()));
                if (answer.has("errorCode")) {
                    // A non-numeric errorCode makes getInt throw JSONException, which is reported
                    // as CONNECTION. An error is thrown before request is replaced, so the
                    // previous answer stays current.
                    throw new ChallengeException(1000 + answer.getInt("errorCode"), answer.optString("errorDescription"));
                }
                // The new Request drops the response and the whitelist choice, so each step starts
                // empty.
                request = new Request(answer);
            } catch (IOException | JSONException e) {
                // An empty body fails to parse and also ends here.
                throw new ChallengeException(ChallengeException.CONNECTION, e.toString(), e);
            }
        }

        private String post(String body) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(parameters.getAcsUrl()).openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // From status 400 on, getInputStream throws, so the error stream is read instead.
                // It can be null, which gives an empty body.
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                // Runs even when writing or reading fails, so the connection is always released.
                connection.disconnect();
            }
        }
    }
}
