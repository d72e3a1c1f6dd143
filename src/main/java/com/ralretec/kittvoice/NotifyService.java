/*
 * Keeps a background listener on the Realtime Database node under GlobalDetails.server, then
 * users, the stored email and inv_notific, and turns each value written there into a notification.
 * On each start, the service reads the email from preferences. If an email is stored and
 * GlobalDetails.inapp is false, a worker thread attaches the listener, then idles until
 * interrupted and detaches the listener on its way out. Each value that arrives is split into
 * message text and a kitt id, shown through createNotification with an Intent to MainActivity, and
 * then deleted from the database.
 */
package com.ralretec.kittvoice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class NotifyService extends Service {
    /**
     * One fixed channel id is reused for every notification. On later calls,
     * createNotificationChannel finds the channel already present and does not reset its
     * importance, lights or vibration.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    /**
     * Holds the worker thread from the latest start. Interrupting it ends that thread's wait and
     * makes it detach its listener.
     */
    Thread th;

    public NotifyService() {
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        // Interrupting here lets the worker leave its loop and remove its listener once the
        // service is destroyed.
        if (th != null) th.interrupt();
    }


    public void createNotification(String txt, String txt_line, Intent intent) {

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so a tap delivers the kitt_id from the newest invitation.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.kitt_icn);
        Uri sound = Uri.parse("android.resource://" + this.getPackageName() + "/2131755186");
        mBuilder.setContentTitle(txt)
                .setContentText(txt_line).setAutoCancel(false).setSound(sound)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8.0. On older versions, the builder's own
        // settings, including the sound, take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            // From Android 8.0, a notification is posted only if it names a channel, so the id is
            // set on the builder as well as on the channel.
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // Notification id 0 is fixed, so each new invitation replaces the one still showing rather
        // than adding another.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Every start runs a new thread that attaches the listener; a newer start or onDestroy ends the
     * previous thread, which then removes its listener, so one listener posts each invitation.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (th != null) th.interrupt();
        th = new Thread(new Runnable() {
            @Override
            public void run() {
                ValueEventListener inv = null;
                // The email is reread from preferences on every start and written to
                // GlobalDetails.email. em keeps this value, so the listener is later removed from
                // the same path it was added to, even if GlobalDetails.email changes in the
                // meantime.
                GlobalDetails.email = LocalSt.getSP(NotifyService.this).getString("email", null);
                final String em = GlobalDetails.email;
                if (GlobalDetails.email != null) {
                    // When GlobalDetails.inapp is true, no listener is attached, but the thread
                    // still waits below.
                    if (!GlobalDetails.inapp) {
                        //Real KITT invitation notification
                        inv = ServerSide.fdb.child(GlobalDetails.server).child("users").child(GlobalDetails.email)
                                .child("inv_notific").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    // The value's text has the form "message@@@@kittId"; for
                                    // example, "Hello@@@@k42" posts "Hello" with the extra kitt_id
                                    // "k42". A value without "@@@@" has no sub[1] and throws.
                                    String[] sub = dataSnapshot.getValue().toString().split("@@@@");
                                    createNotification("Invitation(Real Kitt)", sub[0], new Intent(NotifyService.this, MainActivity.class).putExtra("kitt_id", sub[1]));
                                    // Deleting the value lets the next invitation written there
                                    // fire again. The deletion itself also triggers onDataChange
                                    // with an absent snapshot, which the exists() check skips.
                                    ServerSide.fdb.child(GlobalDetails.server).child("users").child(GlobalDetails.email)
                                            .child("inv_notific").removeValue();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }
                }
                // This loop runs until a newer start or onDestroy interrupts the thread.
                while (true) {
                    try {
                        // An interrupt during the sleep, or one already set before it, throws
                        // InterruptedException and leaves the loop.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // inv is null when no email was stored or inapp was set, so there is nothing to
                // detach.
                if (inv != null) ServerSide.fdb.child(GlobalDetails.server).child("users").child(em).child("inv_notific").removeEventListener(inv);
            }
        });
        th.start();

        // START_STICKY asks the system to recreate the service after it is killed and call this
        // method again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }
}
