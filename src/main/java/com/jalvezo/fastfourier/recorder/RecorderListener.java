package com.jalvezo.fastfourier.recorder;

/**
 * @brief A listener to handle the Recorder notification.
 */

public interface RecorderListener
{
    /**
     * @brief The callback when recording is finished.
     */
    void finishRecording();
}
