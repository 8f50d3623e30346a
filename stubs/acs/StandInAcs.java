package acs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an issuer's ACS (access control server), an outside server that cannot be had
 * here. It listens on this machine only. POST /authenticate registers a transaction's challenge
 * (what the 3-D Secure server's authentication step does) and answers its acsTransID. POST
 * /challenge takes the SDK's challenge requests: it answers the challenge screen, checks the
 * answer it receives, and answers completion (transStatus Y, or N once the attempts are used up),
 * the screen again with a warning, or an error with its code.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=acs.StandInAcs -Dexec.classpathScope=compile -Dexec.args=8090
 */
public class StandInAcs {
    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    private HttpServer server;

    private static class Transaction {
        String uiType;
        String answer;
        JSONArray options;
        String nextUrl;
        int attemptsLeft = 3;
    }

    public static void main(String[] args) throws IOException {
        StandInAcs acs = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stand-in ACS at http://127.0.0.1:" + acs.port() + "/challenge");
    }

    public static StandInAcs start(int port) throws IOException {
        StandInAcs acs = new StandInAcs();
        acs.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        acs.server.createContext("/authenticate", exchange -> acs.answer(exchange, true));
        acs.server.createContext("/challenge", exchange -> acs.answer(exchange, false));
        acs.server.start();
        return acs;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean authenticate) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = authenticate ? authenticate(request) : challenge(request);
        } catch (JSONException e) {
            answer = error(203, "Format of the message is invalid: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Registers a challenge: acsUiType (01 text, 02 single select, 03 multi select, 04 out of
     * band), the expected answer (the code, the option key, or the keys joined by commas), the
     * options as [{key: label}] and the nextUrl given on completion.
     */
    public JSONObject authenticate(JSONObject request) throws JSONException {
        Transaction transaction = new Transaction();
        transaction.uiType = request.getString("acsUiType");
        transaction.answer = request.optString("answer");
        transaction.options = request.optJSONArray("options");
        transaction.nextUrl = request.optString("nextUrl");
        String id = UUID.randomUUID().toString();
        transactions.put(id, transaction);
        return new JSONObject().put("acsTransID", id);
    }

    private JSONObject challenge(JSONObject request) throws JSONException {
        String id = request.optString("acsTransID");
        if (id.isEmpty()) {
            return error(201, "Required data element missing: acsTransID");
        }
        Transaction transaction = transactions.get(id);
        if (transaction == null) {
            return error(301, "Transaction ID not recognized: " + id);
        }
        boolean oob = transaction.uiType.equals("04");
        if (!request.has("challengeDataEntry") && !request.optBoolean("oobContinue")) {
            return screen(id, transaction, null);
        }
        boolean passed = oob ? request.optBoolean("oobContinue")
                : sorted(transaction.answer).equals(sorted(request.optString("challengeDataEntry")));
        if (!passed && --transaction.attemptsLeft > 0) {
            return screen(id, transaction, "The answer was not right: " + transaction.attemptsLeft + " attempts left.");
        }
        transactions.remove(id);
        return new JSONObject().put("acsTransID", id).put("challengeCompletionInd", "Y")
                .put("transStatus", passed ? "Y" : "N").put("nextUrl", transaction.nextUrl);
    }

    private static String sorted(String keys) {
        String[] parts = keys.split(",");
        Arrays.sort(parts);
        return String.join(",", parts);
    }

    private static JSONObject screen(String id, Transaction transaction, String warning) throws JSONException {
        String type = transaction.uiType;
        JSONObject screen = new JSONObject().put("acsTransID", id).put("acsUiType", type)
                .put("challengeCompletionInd", "N")
                .put("challengeInfoHeader", "Purchase authentication")
                .put("challengeInfoText", warning != null ? warning : type.equals("01")
                        ? "Enter the code that was sent to your phone." : type.equals("04")
                        ? "Confirm the purchase in your banking app." : "Choose how to confirm the purchase.")
                .put("challengeInfoTextIndicator", warning != null ? "Y" : "N")
                .put("submitAuthenticationLabel", "Submit")
                .put("whyInfoLabel", "Why this step?")
                .put("whyInfoText", "Your bank checks that it is you who pays.");
        if (type.equals("01")) {
            screen.put("challengeInfoLabel", "Code").put("resendInformationLabel", "Send a new code");
        } else if (type.equals("04")) {
            screen.put("oobContinueLabel", "Continue").put("challengeAddInfo", "Approved in the app? Then continue.");
        } else {
            screen.put("challengeSelectInfo", transaction.options);
        }
        return screen;
    }

    private static JSONObject error(int code, String description) {
        try {
            return new JSONObject().put("messageType", "Erro").put("errorCode", String.valueOf(code))
                    .put("errorDescription", description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
