/*
 * Stand-in for the recognition SDK's client, which no package registry serves. It records 16-bit
 * mono PCM at 8000 Hz from the microphone, reports each chunk's volume (peak / 32768), POSTs the
 * recording to http://<host>/v1/identify and hands the response body to the listener. Callbacks
 * arrive on the main thread; a cancelled recognition calls back no more.
 */
package com.acrcloud.rec.sdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ACRCloudClient {

    public static final int SAMPLE_RATE = 8000;
    /** How much is recorded before it is sent. */
    public static final int RECORD_SECONDS = 6;
    private static final int CHUNK_SAMPLES = SAMPLE_RATE / 10;
    private static final int TIMEOUT_MS = 15000;
    private static final String NETWORK_ERROR = "{\"status\":{\"code\":3000,\"msg\":\"http error\"}}";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ACRCloudConfig config;
    private Recognition current;

    public boolean initWithConfig(ACRCloudConfig config) {
        if (config == null || config.context == null || config.acrcloudListener == null
                || TextUtils.isEmpty(config.host)) {
            return false;
        }
        this.config = config;
        return true;
    }

    /** Starts recording and recognising; false before init or while a recognition runs. */
    public boolean startRecognize() {
        if (config == null || current != null) {
            return false;
        }
        current = new Recognition();
        new Thread(current, "ACRCloudClient").start();
        return true;
    }

    /** Stops the running recognition; its listener hears nothing more from it. */
    public void cancel() {
        if (current != null) {
            current.cancelled = true;
            current = null;
        }
    }

    private class Recognition implements Runnable {
        volatile boolean cancelled;

        @Override
        public void run() {
            byte[] pcm = record();
            if (pcm == null) {
                return;
            }
            final String result = identify(pcm);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        current = null;
                        config.acrcloudListener.onResult(result);
                    }
                }
            });
        }

        /** The recording as little-endian 16-bit samples, or null once cancelled. */
        private byte[] record() {
            int total = SAMPLE_RATE * RECORD_SECONDS;
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), CHUNK_SAMPLES * 2);
            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            ByteBuffer pcm = ByteBuffer.allocate(total * 2).order(ByteOrder.LITTLE_ENDIAN);
            short[] chunk = new short[CHUNK_SAMPLES];
            try {
                recorder.startRecording();
                while (!cancelled && pcm.hasRemaining()) {
                    int read = recorder.read(chunk, 0, Math.min(CHUNK_SAMPLES, pcm.remaining() / 2));
                    if (read <= 0) {
                        break;
                    }
                    int peak = 0;
                    for (int i = 0; i < read; i++) {
                        pcm.putShort(chunk[i]);
                        peak = Math.max(peak, Math.abs(chunk[i]));
                    }
                    final double volume = peak / 32768.0;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                config.acrcloudListener.onVolumeChanged(volume);
                            }
                        }
                    });
                }
                recorder.stop();
            } finally {
                recorder.release();
            }
            return cancelled ? null : Arrays.copyOf(pcm.array(), pcm.position());
        }

        private String identify(byte[] pcm) {
            HttpURLConnection connection = null;
            try {
                // Unlike the real SDK, which signs its identify requests with the access key and
                // secret, this request carries neither, and the config's key and secret are never
                // read.
                connection = (HttpURLConnection) new URL("http://" + config.host + "/v1/identify").openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "audio/L16;rate=" + SAMPLE_RATE + ";channels=1");
                connection.setFixedLengthStreamingMode(pcm.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(pcm);
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return NETWORK_ERROR;
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    return new String(body.toByteArray(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                return NETWORK_ERROR;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
