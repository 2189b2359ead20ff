/*
 * Turns push payloads, given as string maps, into system notifications and registers the channels
 * those notifications post to. On API 26 and later, createNotificationChannel should run before a
 * push naming a channel is shown. showNotificationWithExtras copies the payload into click and
 * dismiss broadcasts, builds the notification with createNotification and posts it through
 * showNotification. The only state kept is the application context taken at construction.
 */
package com.syvafen.android.controller;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.syvafen.android.R;
import com.syvafen.android.fcm.NotificationClickReceiver;
import com.syvafen.android.system.fcm.NotificationDismissedReceiver;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.ObjectUtils;
import com.facebook.FacebookSdk;

import java.util.Map;
import java.util.Random;

public class NotificationController {

    private static final String TAG = LogUtil.makeLogTag(NotificationController.class);

    private final Context mContext;

    /**
     * Keeps the application context rather than the one passed in, so the controller does not hold
     * on to an Activity or Service.
     */
    public NotificationController(Context context) {
        mContext = context.getApplicationContext();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return;
        }

        notificationManager.createNotificationChannel(buildDefaultChannel());
        notificationManager.createNotificationChannel(buildBackgroundChannel());
        notificationManager.createNotificationChannel(buildCampaignChannel());
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel buildDefaultChannel() {
        return buildChannel(R.string.notification_channel_name_default, "default",
                NotificationManager.IMPORTANCE_HIGH, true);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel buildBackgroundChannel() {
        return buildChannel(R.string.notification_channel_name_background, "background",
                NotificationManager.IMPORTANCE_LOW, false);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel buildCampaignChannel() {
        return buildChannel(R.string.notification_channel_name_campaign, "campaign",
                NotificationManager.IMPORTANCE_LOW, false);
    }

    /**
     * channelName is a string resource id resolved through the context, so the shown name follows
     * the locale while channelId stays fixed. All three channels share one light color, but only
     * the default channel turns its light on.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel buildChannel(final int channelName, final String channelId, final int importance,
                                             final boolean showLightInNotification) {
        final NotificationChannel channel = new NotificationChannel(channelId, mContext.getString(channelName), importance);
        channel.setLightColor(ContextCompat.getColor(mContext, R.color.blue_border));
        channel.enableLights(showLightInNotification);
        return channel;
    }

    /**
     * Example: extras {title=Hi, body=Car ready} with no channel key post to the default channel.
     * A missing title falls back to the default channel's display name, while a missing body stays
     * null. A channel value should match one of the ids registered in createNotificationChannel.
     */
    public void showNotificationWithExtras(Map<String, String> extras) {
        Intent intent = setIntentExtra(extras, new Intent(mContext, NotificationClickReceiver.class));
        // A random int code keeps PendingIntents for different pushes apart, since
        // intents that differ only in extras would match the same PendingIntent. The code also
        // becomes the notification tag.
        final int requestCode = new Random().nextInt();
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, 0);

        // Uses the same extras and request code as the click intent but a different receiver
        // class, so the two PendingIntents stay separate and the dismiss receiver sees the same
        // payload.
        Intent dismissedIntent = setIntentExtra(extras, new Intent(mContext, NotificationDismissedReceiver.class));
        PendingIntent deleteIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), requestCode, dismissedIntent, 0);

        String body = extras.get("body");
        String title = ObjectUtils.defaultIfNull(extras.get("title"),
                mContext.getString(R.string.notification_channel_name_default));
        final String channel = ObjectUtils.defaultIfNull(extras.get("channel"), "default");
        
        Notification notification = createNotification(title, body, channel, contentIntent, deleteIntent);
        showNotification(requestCode, notification);
    }

    /**
     * Writes every entry into the given intent as a String extra and returns that same intent, so
     * a new Intent can be wrapped inline.
     */
    private Intent setIntentExtra(final Map<String, String> extras, final Intent intent) {
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }

    /**
     * The 300 ms on and 1000 ms off light timing and PRIORITY_HIGH matter only before API 26. From
     * API 26, the channel named by loggedInChannelId governs importance and lights. The wearable
     * background bitmap is decoded from resources on each call.
     */
    private Notification createNotification(final String title, final String body, final String loggedInChannelId,
                                            final PendingIntent contentIntent, final PendingIntent deleteIntent) {
        final int lightningColor = ContextCompat.getColor(mContext, R.color.blue_border);
        final Bitmap background = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notif_wallpaper);
        final NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setBackground(background);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, loggedInChannelId)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_notif_syvafen_logo)
                .setLights(lightningColor, 300, 1000)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setColor(lightningColor)
                .extend(wearableExtender)
                .setContentText(body)
                .setContentTitle(title)
                .setAutoCancel(true);

        // The ringer mode at build time picks the alert. Vibrate mode gives DEFAULT_VIBRATE, and
        // any other mode, normal or silent, takes the DEFAULT_SOUND branch.
        AudioManager audioManager = (AudioManager) FacebookSdk.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        boolean vibrateOnly = audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
        builder.setDefaults(vibrateOnly ? Notification.DEFAULT_VIBRATE
                : Notification.DEFAULT_SOUND);

        return builder.build();
    }

    /**
     * The request code is the tag and the id is always 1. Tag and id together identify a
     * notification, so each push with a new code adds its own entry instead of replacing the
     * previous one.
     */
    private void showNotification(final int id, final Notification notification) {
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(String.valueOf(id), 1, notification);
    }

}
