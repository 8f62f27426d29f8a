package com.jalvezo.fastfourier.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * @brief A Recorder class can record the voice from a microphone.
 * After recording, the listener will get notified.
 */
public class Recorder
{
    public static final int SAMPLE_RATE = 44100; // 44100 Hz
    private static final int BUFFER_SIZE = SAMPLE_RATE * 2 * 2; // 2 seconds of 16-bit mono audio

    private AudioRecord mAudioRecord; ///< Audio Recorder for recording
    private int mFrameSize; ///< Frame size
    /**
     * Written from the position callback and read in release.
     */
    private volatile boolean mIsRecording = false; ///< Is it recording?
    private RecorderListener mListener; ///< Listeners to receive the notifications

    /**
     * @brief Constructor.
     * @param bufferSize Buffer size used to record. The real size might be adjusted to align with
     *                   the system.
     * @throws RecorderException The exception thrown when the recorder is not ready for recording.
     */
    public Recorder(int bufferSize) throws RecorderException
    {
        int minSupportedBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Never below the platform minimum for this format.
        bufferSize = Math.max(bufferSize, minSupportedBufSize);

        if (minSupportedBufSize == AudioRecord.ERROR_BAD_VALUE ||
            minSupportedBufSize == AudioRecord.ERROR)
        {
            throw new RecorderException(String.format("Cannot initialize Recorder: %d", minSupportedBufSize));
        }

        try
        {
            mAudioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, // Microphone
                    SAMPLE_RATE,                   // Sample Rate
                    AudioFormat.CHANNEL_IN_MONO,   // Mono
                    AudioFormat.ENCODING_PCM_16BIT,// Two bytes per sample
                    bufferSize);                   // Buffer size

            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED)
            {
                mAudioRecord.release();
                throw new RecorderException("Cannot initialize audio device.");
            }

            // bufferSize is in bytes; the default 176400 bytes gives 88200 samples.
            mFrameSize = bufferSize / 2; // Two bytes per sample
        }
        catch (IllegalArgumentException e)
        {
            throw new RecorderException(e.getMessage());
        }
    }

    /**
     * @brief Creates a Recorder with default buffer size. The buffer size can hold 2 seconds
     * of audio.
     * @throws RecorderException
     */
    public Recorder() throws RecorderException
    {
        // BUFFER_SIZE is in bytes, not samples.
        this(BUFFER_SIZE);
    }

    /**
     * @brief Set the listener which will receive the notification after recording.
     * @param listener The listener which receives the notification when recording is finished
     */
    public void setListener(RecorderListener listener)
    {
        mListener = listener;
    }

    /**
     * @brief Begin to record.
     * @param recordingLengthInSeconds How many seconds we need to record
     * @param buffer The buffer to hold the audio records.
     * @throws RecorderException
     */
    public void record(int recordingLengthInSeconds, final short[] buffer) throws RecorderException
    {
        int needSize = recordingLengthInSeconds * SAMPLE_RATE;
        // Only a minimum; recording continues until the whole buffer is filled, not just needSize
        // samples.
        if (buffer.length < needSize)
        {
            throw new RecorderException(String.format("Buffer size is too small. At least needs %d for %d seconds.",
                                        needSize, recordingLengthInSeconds));
        }

        // Notifies every 88200 - 22050 = 66150 samples (about 1.5 s) with the default size,
        // leaving half a second of room. Needs bufferSize above SAMPLE_RATE bytes to stay
        // positive.
        final int period = mFrameSize - (SAMPLE_RATE / 2);
        mAudioRecord.setPositionNotificationPeriod(period);
        mAudioRecord.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener()
        {
            // Write position in buffer, fresh for each record call.
            private int mOffset = 0;

            @Override
            public void onMarkerReached(AudioRecord recorder)
            {
                // No marker is set, so nothing to do here
            }

            @Override
            public void onPeriodicNotification(AudioRecord recorder)
            {
                // Caps the last read at the space left: for 220500 samples, three reads of 66150,
                // then 22050.
                int samples = Math.min(period, buffer.length - mOffset);
                int readSize = recorder.read(buffer, mOffset, samples);

                mOffset += readSize;
                // Without a Handler, AudioRecord delivers this callback on the looper of the
                // thread that created it, so the listener runs there.
                if (mOffset == buffer.length)
                {
                    recorder.stop();

                    // Cleared before the listener so a release() call inside it does not stop the
                    // recorder a second time.
                    mIsRecording = false;
                    if (mListener != null)
                    {
                        mListener.finishRecording();
                    }
                }
            }
        });

        mAudioRecord.startRecording();
        mIsRecording = true;
    }

    /**
     * @brief Stop the record and release the resources.
     */
    public void release()
    {
        // Stops only a running recording; the AudioRecord is always released and cannot be used
        // afterwards.
        if (mIsRecording)
        {
            mAudioRecord.stop();
            mIsRecording = false;
        }
        mAudioRecord.release();
    }
}
