/*
 * Records five seconds of microphone audio on a button press and shows its spectrum as a histogram
 * with the peak level. A press checks the runtime microphone permission and asks for it when
 * missing, then starts a Recorder that fills mBuffer. When the buffer is full, the listener folds
 * the samples to 1024 points, runs the FFT, converts the power to a log scale and redraws. The
 * last result is kept in static fields, so a recreated activity redraws it without recording
 * again.
 */
package com.jalvezo.fastfourier;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalvezo.fastfourier.help.HelpActivity;
import com.jalvezo.fastfourier.model.ComplexSignal;
import com.jalvezo.fastfourier.model.FFT;
import com.jalvezo.fastfourier.model.FFTHelper;
import com.jalvezo.fastfourier.recorder.Recorder;
import com.jalvezo.fastfourier.recorder.RecorderException;
import com.jalvezo.fastfourier.recorder.RecorderListener;
import com.jalvezo.fastfourier.util.AppUtil;
import com.jalvezo.fastfourier.view.FrequencyHistogram;

public class MainActivity extends Activity
{

    private Recorder mRecorder;
    private FFT mFFT;

    private Button mStartRecordButton;
    private TextView mMaxDb;
    private FrequencyHistogram mHistogram;

    /**
     * Static so the last spectrum and peak outlive this activity instance, for example when it is
     * recreated in the same process; onCreate redraws from them.
     */
    private static double[] sLastResult;
    private static double sLastMaxDb = 0.0;
    private static final int FFT_LENGTH = 1024;

    private RecorderListener mListener;
    /**
     * Holds 44100 * 5 = 220500 samples, which startRecord turns into a 5-second request;
     * Recorder.record rejects a buffer shorter than seconds * SAMPLE_RATE.
     */
    private short[] mBuffer = new short[Recorder.SAMPLE_RATE * 5];

    // Microphone permission request
    private static final int REQUEST_CODE = 1;

    private static final String MIC_PERMISSION = "android.permission.RECORD_AUDIO";

    private static final String[] PERMISSIONS =
    {
        MIC_PERMISSION
    };

    /**
     * Needs mMaxDb from onCreate; shows sLastMaxDb, which stays 0 until a first recording
     * finishes.
     */
    private void updateMaxDb()
    {
        String format = getString(R.string.max_db);
        mMaxDb.setText(String.format(format, sLastMaxDb));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Stored early so the About dialog can read the version name through AppUtil.
        AppUtil.setApplicationContext(this);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mStartRecordButton = findViewById(R.id.start_record);
        mMaxDb = findViewById(R.id.max_db);
        mHistogram = findViewById(R.id.histogram);

        if (sLastResult != null)
        {
            mHistogram.draw(sLastResult);
        }
        updateMaxDb();

        mFFT = new FFT(FFT_LENGTH);

        // Called by the Recorder once mBuffer is full; it releases mRecorder and sets it to null,
        // so onDestroy does not release it a second time.
        mListener = new RecorderListener()
        {
            @Override
            public void finishRecording()
            {
                mRecorder.release();
                mRecorder = null;

                // Folds the 220500 samples into FFT_LENGTH bins by summing successive 1024-sample
                // blocks: 215 full blocks, plus the 340 remaining samples added to the first 340
                // bins.
                double[] reals = FFTHelper.adjustWindow(FFTHelper.convertToDouble(mBuffer), FFT_LENGTH);
                ComplexSignal complexSignal  = new ComplexSignal(reals);

                ComplexSignal result = mFFT.fft(complexSignal);
                sLastResult = result.getPowerInLog();
                // Starting from 0 is enough because the log power values are never negative: each
                // nonzero value becomes log10(value / smallest nonzero value), and zeros stay 0.
                sLastMaxDb = 0;

                for (int i = 0; i < sLastResult.length; i++)
                {
                    sLastMaxDb = sLastMaxDb > sLastResult[i] ? sLastMaxDb : sLastResult[i];
                }

                mHistogram.draw(sLastResult);
                updateMaxDb();

                // Re-enabled only here, so no second recording starts while one is running.
                mStartRecordButton.setEnabled(true);
            }
        };
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (mRecorder != null)
        {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void startRecord()
    {
        try
        {
            // A new Recorder is made for each press because finishRecording releases the previous
            // one; if the constructor or record throws, the button stays enabled and the message
            // is shown.
            mRecorder = new Recorder();
            mRecorder.setListener(mListener);
            mRecorder.record(mBuffer.length / Recorder.SAMPLE_RATE, mBuffer);
            mStartRecordButton.setEnabled(false);
        }
        catch (RecorderException e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onStartRecordingClicked(View v)
    {
        // Make sure now we have microphone permission
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && checkSelfPermission(MIC_PERMISSION) != PackageManager.PERMISSION_GRANTED)
        {
            // On Android 6.0 and later the permission is granted at run time; the answer arrives
            // in onRequestPermissionsResult, which starts recording when it is granted.
            requestPermissions(PERMISSIONS, REQUEST_CODE);
        }
        else
        {
            startRecord();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean processed;

        int id = item.getItemId();
        switch (id) {
            case R.id.action_help:
                Intent intent =  new Intent(this, HelpActivity.class);
                startActivity(intent);
                processed = true;
                break;
            case R.id.action_about:
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.action_about)
                        .setMessage(String.format(getString(R.string.app_version), AppUtil.getVersionName()))
                        .setNeutralButton(R.string.ok, null)
                        .create();
                dialog.show();
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        if (requestCode == REQUEST_CODE)
        {
            // An empty result array, as when the request is interrupted, is treated like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startRecord();
            }
            else
            {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
