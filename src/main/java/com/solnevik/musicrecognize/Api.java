/*
 * Fetches a URL's body as text in one blocking call, with a fixed time limit on connecting and on
 * each read. The connection is opened, read to the end into memory and always disconnected, and
 * any exception along the way becomes a null result after its stack trace is printed.
 */
package com.solnevik.musicrecognize;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Api {

    /**
     * Applied to both the connect and the read wait, so a stalled server makes the call give up
     * after 15 s per wait instead of using the default of no limit.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * HTTP GET on the calling thread; the body as UTF-8 text, or null on any failure (an error
     * status included).
     */
    public static String getString(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies 4 KB chunks until read returns -1 at end of stream; n can be smaller than
                // the buffer, so only the first n bytes of each chunk are written.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure, after try-with-resources has already closed the
            // stream.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
