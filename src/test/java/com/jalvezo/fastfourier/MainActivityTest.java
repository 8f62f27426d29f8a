/*
 * Exercises MainActivity under Robolectric: each test builds the screen, presses Start or a menu
 * item and checks views, the recorder's AudioRecord and the static last result, reaching private
 * fields through reflection. Recording is driven by recordTone, which feeds samples through
 * ShadowAudioRecord and posts the notifications the device would send, so the activity's own
 * finishing path runs on the main looper. The static sLastResult and sLastMaxDb outlive any single
 * activity, which recreatedScreenShowsLastSpectrum depends on, so they are cleared before every
 * test. One test calls Recorder directly to check its buffer size guard.
 */
package com.jalvezo.fastfourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvezo.fastfourier.help.HelpActivity;
import com.jalvezo.fastfourier.recorder.Recorder;
import com.jalvezo.fastfourier.recorder.RecorderException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The bin the test tone sits on in a 1024-sample window;
     * recordingDrawsSpectrumPeakingAtTheTone expects the spectrum's peak there.
     */
    private static final int TONE_BIN = 23;

    @Before
    public void resetLastResult()
    {
        // Cleared so a spectrum left by an earlier test cannot show up on a freshly started
        // screen; the max dB then falls back to 0.0, which startShowsMaxDbAndEnabledButton checks.
        ReflectionHelpers.setStaticField(MainActivity.class, "sLastResult", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "sLastMaxDb", 0.0);
    }

    private static String maxDbText(MainActivity activity)
    {
        return ((TextView) activity.findViewById(R.id.max_db)).getText().toString();
    }

    private static MainActivity startWithMicrophone()
    {
        // Granting before setup lets Start record at once instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static AudioRecord audioRecordOf(MainActivity activity)
    {
        Object recorder = ReflectionHelpers.getField(activity, "mRecorder");
        // Returns null once the recorder is gone, which the tests use to tell that a recording
        // finished or was released.
        return recorder == null ? null : ReflectionHelpers.<AudioRecord>getField(recorder, "mAudioRecord");
    }

    /**
     * Feeds a tone on TONE_BIN with some noise, loud enough that its folded sums pass the range of
     * a sample, presses Start and does the device's part: the periodic notifications that
     * Robolectric never delivers, until finishRecording has run.
     */
    private static void recordTone(MainActivity activity)
    {
        // Seeded so the noise, and thus the spectrum, is the same on every run.
        final Random random = new Random(1);
        final ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource()
        {
            private int mPosition = 0;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking)
            {
                // mPosition carries across reads, so the sine stays continuous however the reads
                // split the samples.
                for (int i = 0; i < size; i++, mPosition++)
                {
                    // Amplitude 1000 with noise from -3 to 3; the sample at mPosition 0 is 0 plus
                    // noise.
                    double tone = 1000 * Math.sin(2 * Math.PI * TONE_BIN * mPosition / 1024.0);
                    data[offset + i] = (short) Math.round(tone + random.nextInt(7) - 3);
                }
                // Every read is reported as full, so the recorder always gets as many samples as
                // it asked for.
                return size;
            }
        };
        ShadowAudioRecord.setSourceProvider(record -> source);

        activity.findViewById(R.id.start_record).performClick();
        // Kept before the loop because the field turns null once recording ends, while each
        // notification still needs this instance.
        AudioRecord record = audioRecordOf(activity);
        // At most ten notifications are posted; the loop stops as soon as the recorder is gone,
        // and the test then asserts that it is.
        for (int i = 0; i < 10 && audioRecordOf(activity) != null; i++)
        {
            // postEventFromNative takes the AudioRecord through a weak reference and posts the
            // event to the main looper, which idle then runs.
            ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(record)),
                    ClassParameter.from(int.class, 3),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(Object.class, null));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startShowsMaxDbAndEnabledButton()
    {
        // No permission is granted here, so Start stays enabled and nothing records.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(activity.getString(R.string.max_db, 0.0), maxDbText(activity));
        assertTrue(activity.findViewById(R.id.start_record).isEnabled());
        assertNotNull(activity.findViewById(R.id.adView));
    }

    @Test
    public void recordingDrawsSpectrumPeakingAtTheTone()
    {
        MainActivity activity = startWithMicrophone();

        recordTone(activity);

        assertNull(audioRecordOf(activity));
        assertTrue(activity.findViewById(R.id.start_record).isEnabled());
        double[] spectrum = ReflectionHelpers.getStaticField(MainActivity.class, "sLastResult");
        assertEquals(1024, spectrum.length);
        int peak = 0;
        // Only the first half is searched because a real input's spectrum is mirrored; with strict
        // > a tie keeps the lower bin.
        for (int i = 0; i < spectrum.length / 2; i++)
        {
            peak = spectrum[i] > spectrum[peak] ? i : peak;
        }
        assertEquals(TONE_BIN, peak);
        // The max dB text shows the peak bin's value.
        assertEquals(activity.getString(R.string.max_db, spectrum[peak]), maxDbText(activity));
    }

    @Test
    public void recreatedScreenShowsLastSpectrum()
    {
        MainActivity first = startWithMicrophone();
        recordTone(first);
        String maxDb = maxDbText(first);
        double[] spectrum = ReflectionHelpers.getStaticField(MainActivity.class, "sLastResult");
        double max = ReflectionHelpers.getStaticField(MainActivity.class, "sLastMaxDb");

        // A new activity with no recording of its own still reads the static last result and max.
        MainActivity second = Robolectric.setupActivity(MainActivity.class);

        assertEquals(maxDb, maxDbText(second));
        double[] drawn = ReflectionHelpers.getField(second.findViewById(R.id.histogram), "mAmplitude");
        for (int i = 0; i < spectrum.length; i++)
        {
            // The histogram stores each value inverted against the max: a bin equal to the max
            // gives 0 and a zero bin gives 1, so with max 4 a bin of 2 gives 0.5.
            assertEquals(1 - spectrum[i] / max, drawn[i], 1e-12);
        }
    }

    @Test
    public void startAsksForMicrophoneAndFollowsTheAnswer()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.start_record).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is what onRequestPermissionsResult is called back with below.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertNull(audioRecordOf(activity));

        // A denial shows a toast and leaves the recorder unset; a later grant through the same
        // callback starts recording and disables Start.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(audioRecordOf(activity));

        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, audioRecordOf(activity).getRecordingState());
        assertFalse(activity.findViewById(R.id.start_record).isEnabled());
    }

    @Test
    public void destroyingMidRecordingReleasesTheRecorder()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.start_record).performClick();
        AudioRecord record = audioRecordOf(activity);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, record.getRecordingState());

        // Destroying mid-recording must release the AudioRecord, seen as STATE_UNINITIALIZED, and
        // clear the field.
        controller.destroy();

        assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
        assertNull(audioRecordOf(activity));
    }

    @Test
    public void recorderRefusesTooSmallBuffer() throws RecorderException
    {
        Recorder recorder = new Recorder();
        try
        {
            // The buffer holds one second of samples while five seconds are asked for, so record
            // must throw before recording.
            recorder.record(5, new short[Recorder.SAMPLE_RATE]);
            // AssertionError is not a RecorderException, so it passes the catch and fails the
            // test; finally still releases the recorder.
            throw new AssertionError("record accepted a one-second buffer for five seconds");
        }
        catch (RecorderException e)
        {
            // The message is matched word for word, including the required count of 220500.
            assertEquals("Buffer size is too small. At least needs 220500 for 5 seconds.", e.getMessage());
        }
        finally
        {
            recorder.release();
        }
    }

    @Test
    public void aboutShowsManifestVersionName()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        shadowOf(activity).clickMenuItem(R.id.action_about);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // 1.0 is expected as the version name read from the manifest.
        assertEquals(activity.getString(R.string.app_version, "1.0"), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void helpOpensHelpText()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        shadowOf(activity).clickMenuItem(R.id.action_help);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent is used to start HelpActivity itself, since getNextStartedActivity
        // only records the launch.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        ViewGroup content = help.findViewById(android.R.id.content);
        // The content frame's first child is the layout root and its first child the help text
        // view.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
    }
}
