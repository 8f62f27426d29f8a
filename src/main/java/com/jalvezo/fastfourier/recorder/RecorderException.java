package com.jalvezo.fastfourier.recorder;

/**
 * @brief A recorder exception which indicates the failure of recorder during recording.
 */
public class RecorderException extends Exception
{
    /**
     * @brief Constructor
     * @param msg The error message
     */
    RecorderException(String msg)
    {
        // The constructor is package-private, so only the recorder package creates this exception.
        super(msg);
    }
}
