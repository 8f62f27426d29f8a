package com.jalvezo.fastfourier.model;

/**
 * @brief Radix-2 fast Fourier transform of a fixed length.
 */
public class FFT
{
    private final int mLength; ///< Transform length, a power of two
    private final int[] mReversed; ///< Bit-reversed index of each position
    private final double[] mCos; ///< cos(2*pi*k/N) for k < N/2
    private final double[] mSin; ///< sin(2*pi*k/N) for k < N/2

    /**
     * @brief Constructor.
     *
     * Prepares the bit-reversed order and twiddle factors that every transform reuses.
     * @param length The transform length, a power of two
     */
    public FFT(int length)
    {
        mLength = length;
        mReversed = new int[length];
        int bits = Integer.numberOfTrailingZeros(length);

        for (int i = 0; i < length; i++)
        {
            mReversed[i] = Integer.reverse(i) >>> (32 - bits);
        }

        mCos = new double[length / 2];
        mSin = new double[length / 2];

        for (int k = 0; k < length / 2; k++)
        {
            mCos[k] = Math.cos(2 * Math.PI * k / length);
            mSin[k] = Math.sin(2 * Math.PI * k / length);
        }
    }

    /**
     * @brief Forward transform: X[k] = sum over n of x[n] * e^(-2*pi*i*k*n/N), unscaled.
     *
     * @param signal The signal of the transform length; it is left unchanged
     * @return A new signal holding the transform
     */
    public ComplexSignal fft(ComplexSignal signal)
    {
        double[] real = new double[mLength];
        double[] imag = new double[mLength];

        for (int i = 0; i < mLength; i++)
        {
            real[mReversed[i]] = signal.getRealPart()[i];
            imag[mReversed[i]] = signal.getImagPart()[i];
        }

        // Butterflies over blocks of size 2, 4, ..., N.
        for (int size = 2; size <= mLength; size *= 2)
        {
            int half = size / 2;
            int step = mLength / size;

            for (int start = 0; start < mLength; start += size)
            {
                for (int j = 0; j < half; j++)
                {
                    int a = start + j;
                    int b = a + half;
                    // Multiplies the odd term by e^(-2*pi*i*j/size).
                    double tr = mCos[j * step] * real[b] + mSin[j * step] * imag[b];
                    double ti = mCos[j * step] * imag[b] - mSin[j * step] * real[b];

                    real[b] = real[a] - tr;
                    imag[b] = imag[a] - ti;
                    real[a] += tr;
                    imag[a] += ti;
                }
            }
        }

        return new ComplexSignal(real, imag);
    }
}
