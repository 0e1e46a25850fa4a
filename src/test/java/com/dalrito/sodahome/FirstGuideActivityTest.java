package com.dalrito.sodahome;

import android.view.View;
import android.widget.Button;

import com.dalrito.host.AppHost;
import com.dalrito.library.CoreTestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstGuideActivityTest {

    @Before
    public void setUp() {
        CoreTestState.reset();
        AppHost.reset();
        AppHost.allowAll();
    }

    /** The prompts are timed on real threads, so the app's clock follows the wall clock here. */
    private static boolean inRealTime(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.run(50);
            Thread.sleep(45);
        }
        return done.getAsBoolean();
    }

    @Test
    public void fourVoiceStepsThenBluetooth() throws InterruptedException {
        FirstGuideActivity guide = AppHost.launch(FirstGuideActivity.class, null);
        int[] next = {R.id.btnNext1, R.id.btnNext2, R.id.btnNext3, R.id.btnNext4};
        for (int id : next) {
            Button button = guide.findViewById(id);
            // Each Next button shows once its step's prompt has been played.
            assertTrue("step " + id, inRealTime(15000, () -> button.getVisibility() == View.VISIBLE));
            button.performClick();
        }
        AppHost.run(500);
        assertEquals(BluetoothActivity.class, AppHost.current().getClass());
    }
}
