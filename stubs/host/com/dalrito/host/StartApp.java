package com.dalrito.host;

// The start command (README): runs the app in its host, Robolectric. It launches LogoActivity as the
// launcher does, with the server stand-in (CompanyServer) and the board stand-in (BoardStandIn) in
// place, follows each activity and service that the app itself starts, and prints each screen and
// dialog until the app waits for the user. Where the user's part is a web page (the community login)
// or a tap on the board in the board list, it plays that part, as printed.
// Run on demand only: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false

import android.content.Intent;
import android.webkit.WebView;

import com.dalrito.sodahome.BluetoothActivity;
import com.dalrito.sodahome.LoginActivity;
import com.dalrito.sodahome.LogoActivity;
import com.soda.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Real time without a new screen after which the app is taken to wait for the user. */
    static final long QUIET_MS = 6000;

    @Test
    public void start() throws Exception {
        CompanyServer.start();
        AppHost.allowAll();
        AppHost.screenListener = System.out::println;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppHost.app(), LogoActivity.class.getName());
        AppHost.launch(LogoActivity.class, launcher);
        BoardStandIn.install(); // the user switches the board on; it advertises as this edition's board
        waitForUser();

        if (AppHost.current() instanceof LoginActivity) {
            System.out.println("(the user signs in on the community login page as sunny01)");
            WebView web = AppHost.current().findViewById(R.id.web);
            shadowOf(web).getWebViewClient().onPageFinished(web,
                    CompanyServer.loginResultAddress("1", "sunny01", "sunny-pass"));
            waitForUser();
        }
        if (AppHost.current() instanceof BluetoothActivity) {
            System.out.println("(the user taps the board in the list)");
            FancyCoverFlow gallery = AppHost.current().findViewById(R.id.BlueGallery);
            gallery.performItemClick(null, 0, 0);
            waitForUser();
        }
        System.out.println("(waiting for the user on " + AppHost.screen(AppHost.current()) + ")");
    }

    static void waitForUser() {
        Object shown = AppHost.current();
        while (true) {
            final Object before = shown;
            if (!BoardStandIn.runUntil(QUIET_MS, () -> AppHost.current() != before)) return;
            shown = AppHost.current();
        }
    }
}
