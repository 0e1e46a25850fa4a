package com.dalrito.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrito.library.Variable;

/**
 * Registered by MainActivity for the Wi-Fi state, Wi-Fi network state and connectivity
 * broadcasts. Whether the phone is online (Variable.getWifiState) is handed to the screen in
 * front through MRAActivity.wifiStateChange. One change of connection raises several of these
 * broadcasts, so only a change of the online state is passed on; the first broadcast after
 * registering always is.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    private Boolean lastConnect = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnect = Variable.getWifiState(context);
        if (Variable.DEBUG_MODE)
            Log.d("NetworkReceiver", intent.getAction() + " connect=" + isConnect);
        if (lastConnect != null && lastConnect == isConnect)
            return;
        lastConnect = isConnect;

        if (Variable.NowActivity != null)
            Variable.NowActivity.wifiStateChange(isConnect);
    }
}
