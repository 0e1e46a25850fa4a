package com.dalrito.host;

// The start command (README): runs the app in its host, Robolectric. It launches LogoActivity as the
// launcher does, with the server stand-in and the board stand-in in place, follows each activity and
// service that the app itself starts, and prints each screen and dialog until the app waits for the user.
// Run only on demand: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false

import android.content.Intent;

import com.dalrito.sodahome.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** App-clock time without a new screen after which the app is taken to wait for the user. */
    static final long QUIET_MS = 15000;

    @Test
    public void start() {
        AppHost.allowAll();
        AppHost.screenListener = System.out::println;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppHost.app(), LogoActivity.class.getName());
        AppHost.launch(LogoActivity.class, launcher);
        waitForUser();
    }

    static void waitForUser() {
        Object shown = AppHost.current();
        long quiet = 0;
        while (quiet < QUIET_MS) {
            AppHost.run(500);
            Object now = AppHost.current();
            quiet = now == shown ? quiet + 500 : 0;
            shown = now;
        }
        System.out.println("(waiting for the user on " + (shown == null ? "no screen" : AppHost.screen(AppHost.current())) + ")");
    }
}
