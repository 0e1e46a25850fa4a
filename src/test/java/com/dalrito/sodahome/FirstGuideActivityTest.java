package com.dalrito.sodahome;

import android.view.View;
import android.widget.Button;

import com.dalrito.host.AppHost;
import com.dalrito.library.CoreTestState;
import com.dalrito.library.SoundPoolPlay2;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.service.SoundPlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstGuideActivityTest {

    @Before
    public void setUp() {
        CoreTestState.reset();
        AppHost.reset();
        AppHost.allowAll();
        // the sound service an earlier test's app started is gone with that app
        SoundPlayService.mLocalBroadcastManager = null;
        SoundPlayService.myIntentService = null;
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

    /** Each step's prompt plays, the one for this edition's SODA board. */
    @Test
    public void fourVoiceStepsThenBluetooth() throws InterruptedException {
        Global.MachineType = Global.MachineSODA;             // as LogoActivity sets it for this edition
        FirstGuideActivity guide = AppHost.launch(FirstGuideActivity.class, null);
        int[] next = {R.id.btnNext1, R.id.btnNext2, R.id.btnNext3, R.id.btnNext4};
        for (int id : next) {
            Button button = guide.findViewById(id);
            // Each Next button shows once its step's prompt has been played.
            assertTrue("step " + id, inRealTime(15000, () -> button.getVisibility() == View.VISIBLE));
            if (id == R.id.btnNext4) {
                SoundPoolPlay2 prompts = ReflectionHelpers.getField(SoundPlayService.myIntentService, "soundPoolPlayer_illustrate1");
                ShadowSoundPool pool = shadowOf(prompts.getSoundPool());
                assertTrue(pool.wasResourcePlayed(Variable.sound.guide_S02_SODA.getPlayVoice()));
                assertTrue(pool.wasResourcePlayed(Variable.sound.guide_S03_SODA.getPlayVoice()));
            }
            button.performClick();
        }
        AppHost.run(500);
        assertEquals(BluetoothActivity.class, AppHost.current().getClass());
    }
}
