/*
 * Drives SpeechDemoActivity, opened from the first screen. It moves through seven instruction
 * pages to a try-out page where a spoken answer is recorded and submitted. ShadowSpeechRecognizer
 * fires the recognizer callbacks that a real microphone would produce. NATIVE graphics mode makes
 * drawing into a Bitmap produce real pixels, so whether the wave view paints can be measured.
 */
package mkcl.os.ema.clicker.tools;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import mkcl.os.ema.clicker.R;
import mkcl.os.ema.clicker.adapters.QuestionPagerAdapter;
import mkcl.os.ema.clicker.ui.activities.SpeechDemoActivity;
import mkcl.os.ema.clicker.ui.activities.TakeInputActivity;
import mkcl.os.ema.clicker.ui.widgets.CustomViewPager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeechDemoTest {
    /**
     * String ids of the seven instruction texts in page order; page n uses STEPS[n - 1].
     */
    private static final int[] STEPS = {R.string.speech_step1, R.string.speech_step2, R.string.speech_step3,
            R.string.speech_step4, R.string.speech_step5, R.string.speech_step6, R.string.speech_step7};

    private static SpeechDemoActivity openDemo() {
        TakeInputActivity input = Robolectric.buildActivity(TakeInputActivity.class).setup().get();
        // Tapping the offline speech wizard icon starts the demo, whose intent is then used to
        // build SpeechDemoActivity.
        input.findViewById(R.id.ivOfflineSpeechWizard).performClick();
        Intent next = shadowOf(input).getNextStartedActivity();
        SpeechDemoActivity demo = Robolectric.buildActivity(SpeechDemoActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        return demo;
    }

    /** Counts the pixels the wave view paints. */
    private static int wavePixels(View wave) {
        // The wave view is drawn into an ARGB_8888 bitmap of its own size, and every pixel that is
        // not fully zero is counted. A result of 0 means nothing was painted.
        Bitmap bitmap = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return (int) Arrays.stream(pixels).filter(p -> p != 0).count();
    }

    @Test
    public void demoRunsFromTheFirstStepToSubmit() {
        // With RECORD_AUDIO already granted, the mic button can start a recognizer without asking
        // for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechDemoActivity demo = openDemo();
        CustomViewPager pager = demo.findViewById(R.id.viewPagerSpeechDemo);
        Button next = demo.findViewById(R.id.btNextDemo);
        // On page n the pager index is n - 1, the title is "Step n" and the text is STEPS[n - 1].
        // The button reads "Next", except on page 7 where it reads "Try Demo". After seven clicks
        // the pager is on index 7, the try-out page.
        for (int step = 1; step <= 7; step++) {
            assertEquals(step - 1, pager.getCurrentItem());
            View page = ((QuestionPagerAdapter) pager.getAdapter()).getItem(step - 1).getView();
            assertEquals("Step " + step, ((TextView) page.findViewById(R.id.tvStepTitle)).getText().toString());
            assertEquals(demo.getString(STEPS[step - 1]), ((TextView) page.findViewById(R.id.tvStepText)).getText().toString());
            assertEquals(step == 7 ? "Try Demo" : "Next", next.getText().toString());
            next.performClick();
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(7, pager.getCurrentItem());
        // The Next button is hidden on the try-out page.
        assertEquals(View.INVISIBLE, next.getVisibility());

        // the try-out page: an empty answer is refused with its toast
        EditText answer = demo.findViewById(R.id.etVoiceAnswer);
        // Submitting with an empty answer shows a toast with a custom view and leaves the activity
        // open.
        demo.findViewById(R.id.btSubmitAnswer).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToasterText);
        assertEquals("Tell me something about yourself.", toast.getText().toString());
        assertFalse(demo.isFinishing());

        // speaking: the recognizer reports ready, the wave draws, the recognized text fills the answer
        View wave = demo.findViewById(R.id.waveview);
        // Before any recording, the wave view paints nothing.
        assertEquals(0, wavePixels(wave));
        demo.findViewById(R.id.fabStartSpeechInput).performClick();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // Once the recognizer is ready, the speak panel is hidden and the wave view starts
        // painting.
        recognizer.triggerOnReadyForSpeech(new Bundle());
        assertEquals(View.INVISIBLE, demo.findViewById(R.id.rlMainSpeak).getVisibility());
        assertNotEquals(0, wavePixels(wave));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("my name is asha", "my name is usha")));
        // The first of the recognition results fills the answer. The speak panel returns and the
        // wave is cleared.
        recognizer.triggerOnResults(results);
        assertEquals("my name is asha", answer.getText().toString());
        assertEquals(View.VISIBLE, demo.findViewById(R.id.rlMainSpeak).getVisibility());
        assertEquals(0, wavePixels(wave));

        // Now that the answer is not empty, submitting finishes the activity.
        demo.findViewById(R.id.btSubmitAnswer).performClick();
        assertTrue(demo.isFinishing());
    }

    @Test
    public void aSecondStartReleasesTheFirstRecognizer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View start = openDemo().findViewById(R.id.fabStartSpeechInput);
        // Each tap on the mic creates a recognizer. The second tap must destroy the one made by
        // the first.
        start.performClick();
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        start.performClick();
        assertTrue(shadowOf(first).isDestroyed());
    }

    @Test
    public void skipClosesTheDemo() {
        SpeechDemoActivity demo = openDemo();
        // No permission is granted here, so skipping closes the demo without any recognizer being
        // involved.
        demo.findViewById(R.id.btSkipDemo).performClick();
        assertTrue(demo.isFinishing());
    }
}
