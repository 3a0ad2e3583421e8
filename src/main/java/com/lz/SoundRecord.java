/*
 * Records from the microphone into memory and keeps the last finished recording as one byte array.
 * startRecord opens an AudioRecord and starts a Recording thread that reads until stopRecord sets
 * its stopped flag or a read fails. The thread then releases the recorder, publishes the bytes to
 * soundBuffer and, if stopRecord was given an adapter, calls stopMicCallBack on that thread. Only
 * one recording runs at a time, and the shared instance comes from getInstance.
 */
package com.lz;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/** Records the microphone (16 kHz, mono, 16-bit PCM) on a thread of its own. */
public class SoundRecord {
    private static final String TAG = "SoundRecord";
    private static final int SAMPLE_RATE = 16000;
    private static SoundRecord instance;

    private volatile Recording current;
    /**
     * Replaced whole when a recording ends, and volatile so that the recording thread's write is
     * seen by callers of getSoundBuffer. While a new recording runs, it still holds the previous
     * one.
     */
    private volatile byte[] soundBuffer = new byte[0];

    public static synchronized SoundRecord getInstance() {
        if (instance == null) {
            instance = new SoundRecord();
        }
        return instance;
    }

    /** Returns whether the microphone is recording. */
    public synchronized boolean startRecord() {
        // A second start during a recording reports success without opening another recorder.
        if (current != null && !current.stopped) return true;
        // This size is used both for the recorder's buffer and for each read.
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            // A recorder that didn't initialize is released at once, so it doesn't hold the
            // microphone.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return false;
            }
            record.startRecording();
            current = new Recording(record, size);
            current.start();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "startRecord", e);
            return false;
        }
    }

    /** Ends the recording; once it has ended, adapter (when given) gets stopMicCallBack. */
    public synchronized void stopRecord(SDKAdapter adapter) {
        // With no recording ever started, the adapter gets no callback.
        if (current == null) return;
        // The adapter is written before stopped, and both are volatile, so a thread that sees
        // stopped also sees the adapter. If the thread has already ended after a failed read, this
        // adapter is never called.
        current.adapter = adapter;
        current.stopped = true;
    }

    public byte[] getSoundBuffer() {
        return soundBuffer;
    }

    private class Recording extends Thread {
        private final AudioRecord record;
        private final int size;
        volatile boolean stopped;
        volatile SDKAdapter adapter;

        Recording(AudioRecord record, int size) {
            this.record = record;
            this.size = size;
        }

        @Override
        public void run() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[size];
            while (!stopped) {
                int read = record.read(buffer, 0, size);
                // A negative result is an error code, and it ends the recording as if it had been
                // stopped.
                if (read < 0) break;
                out.write(buffer, 0, read);
            }
            // Marks the recording stopped even after a failed read, so startRecord will open a new
            // recorder.
            stopped = true;
            record.stop();
            record.release();
            // The bytes are published before the callback runs, so the callback already sees this
            // recording.
            soundBuffer = out.toByteArray();
            if (adapter != null) adapter.stopMicCallBack();
        }
    }
}
