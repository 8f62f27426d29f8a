package com.jalvezo.fastfourier.model;

import java.util.Arrays;

/**
 * @brief A complex signal contains both real and imaginary parts.
 */
public class ComplexSignal
{
    private double[] mRealPart; ///< Real part of a signal
    private double[] mImagPart; ///< Imaginary part of a signal

    /**
     * @brief Constructor a complex signal.
     *
     * The imaginary part is created as zeros.
     * @param realPart The real part
     */
    public ComplexSignal(double[] realPart)
    {
        // Keeps the caller's array, not a copy; later changes to it show in this signal.
        mRealPart = realPart;
        mImagPart = new double[realPart.length];
    }

    /**
     * @brief Constructor a complex signal.
     *
     * The shorter part is zero-padded to the length of the longer one if needed.
     * @param realPart The real part
     * @param imagPart The imaginary part
     */
    public ComplexSignal(double[] realPart, double[] imagPart)
    {
        // Equal lengths keep both arrays as given; otherwise the shorter part is copied and
        // zero-padded.
        if (realPart.length == imagPart.length)
        {
            mRealPart = realPart;
            mImagPart = imagPart;
        }
        else if (realPart.length > imagPart.length)
        {
            mRealPart = realPart;
            mImagPart = Arrays.copyOf(imagPart, realPart.length);
        }
        else
        {
            mImagPart = imagPart;
            mRealPart = Arrays.copyOf(realPart, imagPart.length);
        }
    }

    /**
     * @brief Length of signal.
     *
     * @return length of signal
     */
    public int length()
    {
        return mRealPart.length;
    }

    /**
     * @brief Get the real part of the signal.
     * @return real part
     */
    public double[] getRealPart()
    {
        return mRealPart;
    }

    /**
     * @brief Get the imaginary part of the signal.
     *
     * @return the imaginary part
     */
    public double[] getImagPart()
    {
        return mImagPart;
    }

    /**
     * @brief Get the amplitude from this signal.
     *
     * if A = a + bi then |A| = sqrt(a*a + b*b)
     *
     * @return amplitude
     */
    public double[] getAmplitude()
    {
        final double[] amp = new double[mRealPart.length];
        for (int i = 0; i < amp.length; i++)
        {
            // hypot avoids overflow in the intermediate a*a + b*b.
            amp[i] = Math.hypot(mRealPart[i], mImagPart[i]);
        }
        return amp;
    }

    /**
     * @brief Get the power from this signal.
     *
     * if A = a + bi then P = a*a + b*b
     *
     * @return The power
     */
    public double[] getPower()
    {
        final double[] power = new double[mRealPart.length];

        for (int i = 0; i < power.length; i++)
        {
            power[i] = mRealPart[i] * mRealPart[i] + mImagPart[i] * mImagPart[i];
        }

        return power;
    }

    //////////////////////////////////////////////////////////////////////////////

    /**
     * @brief Convert the signal value to be a logarithmic value.
     *
     * @param signal The signal to be converted
     */
    private void toLog(double[] signal)
    {
        // Starting max at 0 assumes non-negative input, as amplitude and power are.
        double max = 0;
        double min = Double.MAX_VALUE;

        for (int i = 0; i < signal.length; i++)
        {
            max = max > signal[i] ? max : signal[i];
            // Zero has no logarithm, so the smallest value above zero is the one mapped to 0.
            min = min < signal[i] || signal[i] == 0 ? min : signal[i];
        }

        // Silence: every value is zero, which already is the result.
        if (max == 0)
        {
            return;
        }

        // Result is log10(x / min): the smallest value maps to 0. Example: [1, 10, 100] gives
        // coeff = -2 and output [0, 1, 2].
        double coeff = Math.log10(min / max);

        // Overwrites the array in place.
        for (int i = 0; i < signal.length; i++)
        {
            // A zero maps to 0, level with the smallest value.
            signal[i] = signal[i] == 0 ? 0 : Math.log10(signal[i] / max) - coeff;
        }
    }

    /**
     * @brief Get the amplitude represented in logarithm.
     *
     * @return The amplitude in logarithm
     */
    public double[] getAmplitudeInLog()
    {
        // getAmplitude returns a fresh array, so the in-place conversion leaves this signal
        // untouched.
        double[] amp = getAmplitude();
        toLog(amp);
        return amp;
    }

    /**
     * @brief Get the power represented in logarithm.
     *
     * @return The power in logarithm
     */
    public double[] getPowerInLog()
    {
        // getPower returns a fresh array, so the in-place conversion leaves this signal untouched.
        double[] power = getPower();
        toLog(power);
        return power;
    }
}
