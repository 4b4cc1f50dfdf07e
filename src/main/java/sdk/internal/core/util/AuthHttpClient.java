/*
 * Sends JSON bodies by POST to paths under a base address read from a system property, and returns
 * the reply body as text. requestAuthData returns that text as it is, while registerDevice parses
 * it as JSON and checks its code field. Both go through post, which builds, sends, checks and
 * reads one connection.
 */
package sdk.internal.core.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's HTTP client. The server's base URL comes from the system property qn.server.url; there
 * is no default address, so without it every request fails.
 */
public class AuthHttpClient {
    public static final String SERVER_URL_PROPERTY = "qn.server.url";
    /**
     * The code a server answers a request it accepted with.
     */
    public static final String CODE_OK = "20000";
    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 10_000;

    /**
     * The packed licence file for the app id, as the server sends it.
     */
    public static String requestAuthData(String appId) throws IOException, JSONException {
        return post("/sdk/auth", new JSONObject().put("app_id", appId));
    }

    /**
     * True when the server accepted the registration of the device.
     */
    public static boolean registerDevice(String appId, String mac, String modelId) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("app_id", appId).put("mac", mac).put("model_id", modelId);
        // optString gives an empty string when there is no code, so a reply without one counts as
        // not accepted. A body that is not JSON throws JSONException instead.
        return CODE_OK.equals(new JSONObject(post("/device/register", body)).optString("code"));
    }

    private static String post(String path, JSONObject body) throws IOException {
        // The property is read on every call, so setting it later takes effect on the next
        // request.
        String base = System.getProperty(SERVER_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            throw new IOException("no server: " + SERVER_URL_PROPERTY + " is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The body is written as UTF-8, and try-with-resources closes the output stream before
            // the status is asked for.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any 4xx or 5xx status becomes an IOException, so callers see it the same way as a
            // network failure.
            if (status >= 400) {
                throw new IOException("the server answered HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                // Copies the reply 1024 bytes at a time until the stream ends. It is decoded as
                // UTF-8 only once, at the end, so a character split across two chunks stays whole.
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            // This runs even when a step throws, so the connection is released on every path.
            connection.disconnect();
        }
    }
}
