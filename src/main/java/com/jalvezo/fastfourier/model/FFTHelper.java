package com.jalvezo.fastfourier.model;

import java.util.Arrays;

/**
 * @brief FFT helper class provides two utility functions:
 * 1. Convert an array of short numbers to an array of double numbers.
 * 2. Resize an array of series of data to another size using Overlap-Add algorithm.
 */
public class FFTHelper
{
    /**
     * @brief Convert the array of short numbers to double numbers.
     *
     * @param signal The signal in short numbers.
     * @return The converted short to double
     */
    public static double[] convertToDouble(short[] signal)
    {
        double[] chunk = new double[signal.length];

        for (int i = 0; i < signal.length; i++)
        {
            // Values stay unscaled, in -32768..32767.
            chunk[i] = signal[i];
        }
        return chunk;
    }

    /**
     * @brief Resize the window.
     *
     * @details If the new length is bigger than the origin length:
     * then 0 is padded at the end of origin signal.
     *
     * else if the new length is smaller than the origin length:
     * the input signal will be rewound to that length.
     * @code
     *     newLength = 3
     *     signal = [1 2 3 4 5 6 7 8 9 10]
     *     N = length(signal) / newLength = 3
     *     rest = length(signal) % newLength = 1
     *     result = [1 2 3] + [4 5 6] + [7 8 9] + [10 0 0] = [22 15 18]
     * @endcode
     *
     * @param signal Signal to be resized
     * @param newLength New length of signal
     * @return The resized signal is returned
     */
    public static double[] adjustWindow(double[] signal, int newLength)
    {
        // Equal length returns the same array, not a copy.
        if (newLength != signal.length)
        {
            if (newLength > signal.length)
            {
                // Pad zeros at the end of signal array to
                // satisfy the new length
                signal = Arrays.copyOf(signal, newLength);
            }
            else
            {
                // newLength must be positive; 0 makes this division throw ArithmeticException.
                int N = signal.length / newLength;
                int rest = signal.length % newLength;
                double[] chunk = new double[newLength];
                int i, j;

                for (i = 0; i < N; i++)
                {
                    for (j = 0; j < newLength; j++)
                    {
                        chunk[j] += signal[i * newLength + j];
                    }
                }
                // Leftover samples after the N full blocks go into the first rest slots only.
                for (i = 0; i < rest; i++)
                {
                    chunk[i] += signal[i + N * newLength];
                }

                signal = chunk;
            }
        }

        return signal;
    }
}
