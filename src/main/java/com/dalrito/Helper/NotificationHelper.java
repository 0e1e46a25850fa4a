/*
 * Posts a single notification with the app name as its title and the given message as its text. It
 * also uses the app logo, default sound, vibration and lights, auto-cancel and local-only. On
 * Android O and later it uses the platform builder, which takes a channel id; below O it uses the
 * compat builder. Both paths then post through NotificationManager with the same id and tag.
 */
package com.dalrito.Helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.soda.health.R;

public class NotificationHelper {

    public static void show(Context context, String message, String channelID ) {
        // The fixed id is combined with channelID as the tag, so a later call with the same
        // channelID replaces the shown notification instead of adding a second one.
        int notificationId = 567890;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id given to the builder is the package name; channelID is used only as
            // the tag in notify.
            Notification notification = new Notification.Builder(context, context.getPackageName())
                    .setSmallIcon(R.mipmap.main_logo)
                    .setContentTitle( context.getString(R.string.app_name) )
                    .setContentText( message )
                    .setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setLocalOnly(true)
                    .build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
            // getSystemService can return null, in which case nothing is shown.
            if ( notificationManager != null ){
                notificationManager.notify( channelID, notificationId, notification );
            }

        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder( context, context.getPackageName() )
                    .setSmallIcon(R.mipmap.main_logo)
                    .setContentTitle( context.getString(R.string.app_name) )
                    .setContentText( message )
                    .setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setLocalOnly(true)
                    ;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
            if ( notificationManager != null ){
                notificationManager.notify( channelID, notificationId, builder.build() );
            }
        }
    }

}
