/*
 * A test that LogoActivity starts CheckVersionIntentService, that a server version of 99 brings
 * the update dialog, and that the dialog's positive button downloads the package and opens it with
 * ACTION_VIEW. Robolectric records started services without running them, so the test takes the
 * check's intent from the started services and runs the service itself. An installer activity is
 * registered for the install intent so that, with checkActivities(true), the click's final
 * startActivity can resolve.
 */
package com.dalrito.api;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.dalrito.host.CompanyServer;
import com.dalrito.im.CheckVersionIntentService;
import com.dalrito.library.Config;
import com.dalrito.library.Variable;
import com.dalrito.sodahome.LogoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check at start; a newer version brings the update dialog and its download. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private Application app;

    @Before
    public void setUp() {
        app = ServerTestState.setUp();
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndDownloadsThePackage() throws Exception {
        // The version is raised before LogoActivity starts so its check already sees the newer
        // version.
        CompanyServer.setAppVersion(99);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();

        Intent check = shadowOf(app).getNextStartedService();
        // Started services come back in start order, and the loop skips the others LogoActivity
        // started until it reaches the version check.
        while (!CheckVersionIntentService.class.getName().equals(check.getComponent().getClassName())) {
            check = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(CheckVersionIntentService.class, check).create().startCommand(0, 1);
        assertTrue(ServerTestState.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // When a newer version is found, the last-check date is not set to today's GatDate.
        assertNotEquals(Variable.GatDate(), Config.getInstance(app).getLastCheckVersion());

        // No store app here, so the positive button downloads the package from the server.
        shadowOf(app).checkActivities(true);
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "soda-health.apk");
        // The authority must match the FileProvider the app declares, or getUriForFile throws; the
        // Uri has to equal the one the app builds for the same file.
        Uri apkUri = FileProvider.getUriForFile(app, "com.soda.health.fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(apkUri, "application/vnd.android.package-archive");
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.android.packageinstaller";
        installer.activityInfo.name = "InstallStart";
        // With checkActivities(true), startActivity throws when no activity matches the intent, so
        // this entry lets the install intent through.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(install, installer);

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(ServerTestState.await(() -> {
            // peek leaves the intent queued, so the assertion below can still take it with
            // getNextStartedActivity.
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction());
        }));
        assertEquals(apkUri, shadowOf(app).getNextStartedActivity().getData());
        // The file must hold exactly the body the server returns for version 99, showing the
        // download finished before the install step.
        assertEquals("update package, version 99\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        assertNotNull(logo);
    }
}
