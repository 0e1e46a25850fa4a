/*
 * Checks that the main menu follows connectivity broadcasts. With a network the daily-course entry
 * is enabled; without one it is disabled and relabelled with the BuyCourse text. The connection is
 * faked through Robolectric's ConnectivityManager shadow.
 */
package com.dalrito.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.dalrito.library.CoreTestState;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.sodahome.MainActivity;
import com.soda.health.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectChangedReceiverTest {

    private ConnectivityManager cm;

    @Before
    public void setUp() {
        CoreTestState.reset();
        Variable.IsNoLogin = true;
        // made by LogoActivity on the way to the main menu
        Variable.protocol_App = new Protocol_App();
        cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Makes a connected Wi-Fi network, or none, the active one, then sends the connectivity
     * broadcast.
     */
    private void network(boolean connected) {
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainMenuFollowsTheConnection() {
        // setup() drives the activity through create, start and resume before any broadcast is
        // sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView dailyCourse = main.findViewById(R.id.DailyCourseText);

        network(true);
        assertTrue(dailyCourse.isEnabled());

        network(false);
        // This is checked after the connected case, so the disabled state comes from losing the
        // connection and not from how the screen starts.
        assertFalse(dailyCourse.isEnabled());
        assertEquals(main.getString(R.string.BuyCourse), dailyCourse.getText().toString());
    }
}
