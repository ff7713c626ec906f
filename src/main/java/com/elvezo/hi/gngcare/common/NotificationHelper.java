/*
 * Builds notifications on one high-importance message channel and returns them to the caller,
 * which posts them. Both builder methods first make sure the channel exists on Android 8 and
 * above. They then load a scaled large icon, which is cached in a static field and shared by all
 * calls, before they configure a NotificationCompat.Builder. createMessageNotification2 also
 * merges the caller's ringer mode with the stored sound and vibration preferences from Settings.
 * That choice decides whether vibration, sound and lights are added.
 */
package com.elvezo.hi.gngcare.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;

import com.elvezo.hi.gngcare.GngApplication;
import com.elvezo.hi.gngcare.R;

public class NotificationHelper {

    private static String TAG = NotificationHelper.class.getSimpleName();

    private static boolean mDebug;
    private static boolean mShowLog;

    /**
     * Concatenating with "" turns a null message into the text "null", so Log.i always receives a
     * non-null string.
     */
    private static void printLog(String msg) {
        Log.i(TAG, "" + msg);
    }

    //REQUEST CODE
    public static final int REQCODE_NOTI_MAIN                   =   0;
    /**
     * Request codes for pending intents; distinct codes keep PendingIntents created for different
     * notification types from matching one another.
     */
    public static final int REQCODE_NOTI_T01                    =   1;
    public static final int REQCODE_NOTI_T02                    =   2;
    public static final int REQCODE_NOTI_T03                    =   3;
    public static final int REQCODE_NOTI_T06                    =   6;
    public static final int REQCODE_NOTI_T07                    =   7;
    public static final int REQCODE_NOTI_T13                    =  13;
    public static final int REQCODE_NOTI_T14                    =  14;
    public static final int REQCODE_NOTI_T15                    =  15;
    public static final int REQCODE_NOTI_T16                    =  16;
    public static final int REQCODE_NOTI_T20                    =  20;
    public static final int REQCODE_NOTI_T21                    =  21;
    public static final int REQCODE_NOTI_T22                    =  22;
    public static final int REQCODE_NOTI_T24                    =  24;
    public static final int REQCODE_NOTI_T30                    =  30;
    public static final int REQCODE_NOTI_T31                    =  31;

    //CHANNEL IDS
    public static final String MESSAGE_CHANNEL_ID            = "CHID_message";
    public static final String MESSAGE_CHANNEL_Name          = "Message Service";
    /**
     * Notification ids start above this base; MessageNotifId is BASE_NOTIFICATION_ID+1, that is
     * 1001.
     */
    public static final int BASE_NOTIFICATION_ID             = 1000;

    //NOTIFICATION IDS
    public static int MessageNotifId = BASE_NOTIFICATION_ID+1;


    //Bitmap for the large icon
    private static Bitmap mNotificationLargeIcon = null;


    /**
     * Create all of your channels in this method
     * @param context
     */
    public static void createNotificationChannels(Context context) {
        createMessageChannel(context);
    }



    /**
     * Create a notification channel for notifications
     * @param context
     */
    public static void createMessageChannel(Context context) {
        // Notification channels exist only from API 26; on older versions nothing is created and
        // the channel id passed to the builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // (String id, CharSequence name, int importance)
            NotificationChannel channel = new NotificationChannel(
                    MESSAGE_CHANNEL_ID,
                    MESSAGE_CHANNEL_Name,
                    NotificationManager.IMPORTANCE_HIGH);

            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists keeps the user's settings for it, so this
            // runs before every notification without resetting them.
            if(manager != null) {
                manager.createNotificationChannel(channel);
            }

        }
    }



    /**
     * Create the large icon that will be presented on our notification
     * @param context
     */
    private static Bitmap createNotificationLargeIcon(Context context) {
        // The icon is decoded and scaled only on the first call; later calls return the cached
        // bitmap and use the context for nothing.
        if(mNotificationLargeIcon == null) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);

            // Converts 24 dp to pixels for the current screen; at a density of 2.0 this gives 48,
            // and the int cast drops any fraction.
            int dimenSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    24,
                    context.getResources().getDisplayMetrics());
            // filter=false scales without bilinear filtering; the scaled copy is what gets cached.
            mNotificationLargeIcon = Bitmap.createScaledBitmap(icon,
                    dimenSize, dimenSize, false);
        }

        return mNotificationLargeIcon;
    }



    /**
     * Builds a plain message notification: a null title falls back to the app_name string, and the
     * body is shown both as short text and in the expanded big-text style.
     */
    public static Notification createMessageNotification(Context context, PendingIntent intent, String title, String msg) {

        //CREATE THE CHANNEL
        createNotificationChannels(context);
        //LOAD THE BIG ICON
        createNotificationLargeIcon(context);

        //Build a notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MESSAGE_CHANNEL_ID);

        builder.setAutoCancel(true)
                .setContentTitle(title==null? context.getString(R.string.app_name) : title)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setSmallIcon(R.mipmap.noti_icon)
                .setLargeIcon(mNotificationLargeIcon)
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentIntent(intent);

        if(msg!=null && title!=null) {
            builder.setContentTitle(title);
        }

        return builder.build();
    }



    /**
     * post message notification
     * @param context - Context
     * @param mode - (0:silent,1:vibrate,2:sound&vibrate)
     * @param pendingIntent - pending intent
     * @param msgBody - notification body msg
     * @param msgTitle - noti msg title
     */
    public static Notification createMessageNotification2(Context context, int mode, PendingIntent pendingIntent, String msgBody, String msgTitle) {
        // Sound and vibration default to the Const values when no Settings instance is available,
        // and otherwise come from the stored preferences.
        boolean isSoundIn = Const.PUSH_MODE_DEFAULT_SOUND;
        boolean isVibIn = Const.PUSH_MODE_DEFAULT_VIBRATION;
        Settings settings = GngApplication.getSettings();
        if(settings != null) {
            isSoundIn = settings.getAppPushModeSound();
            isVibIn = settings.getAppPushModeVibration();
        }

        // Stays null if building throws IllegalStateException, so callers must handle a null
        // return.
        Notification notification = null;

        try {
            //CREATE THE CHANNEL
            createNotificationChannels(context);

            //LOAD THE BIG ICON
            createNotificationLargeIcon(context);

            //Build a notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MESSAGE_CHANNEL_ID);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(msgBody);
            // The expanded view's title falls back to the app_name_hh string when msgTitle is
            // null, the same fallback used for the content title below.
            bigTextStyle.setBigContentTitle(msgTitle==null? context.getString(R.string.app_name_hh) : msgTitle);
            bigTextStyle.bigText(msgBody);

            //RING TONE URI
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            //0:Silent,1:Vibrate,2:Sound,Vibrate
            switch(isSoundIn || isVibIn ? mode : AudioManager.RINGER_MODE_SILENT) {
                // The switch above uses mode only when sound or vibration is allowed; with both
                // preferences off, it forces RINGER_MODE_SILENT. For example, mode 2 with
                // vibration on and sound off reaches the normal case and its vibration-only
                // branch. A mode other than the three ringer constants matches no case, and the
                // builder is built with none of these fields set.
                case AudioManager.RINGER_MODE_SILENT:
                    builder.setContentTitle(msgTitle==null? context.getString(R.string.app_name_hh) : msgTitle)
                            .setContentText(msgBody)
                            .setSmallIcon(R.mipmap.noti_icon)
                            .setLargeIcon(mNotificationLargeIcon)
                            .setTicker(msgBody)
                            .setStyle(bigTextStyle)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);
                    break;
                // Vibrate mode adds DEFAULT_VIBRATE only when the vibration preference is on;
                // otherwise it builds the same notification as silent mode.
                case AudioManager.RINGER_MODE_VIBRATE:
                    if(isVibIn) {
                        builder.setContentTitle(msgTitle==null? context.getString(R.string.app_name_hh) : msgTitle)
                                .setContentText(msgBody)
                                .setSmallIcon(R.mipmap.noti_icon)
                                .setLargeIcon(mNotificationLargeIcon)
                                .setTicker(msgBody)
                                .setStyle(bigTextStyle)
                                .setAutoCancel(true)
                                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                                .setContentIntent(pendingIntent);
                    } else {
                        builder.setContentTitle(msgTitle==null? context.getString(R.string.app_name_hh) : msgTitle)
                                .setContentText(msgBody)
                                .setSmallIcon(R.mipmap.noti_icon)
                                .setLargeIcon(mNotificationLargeIcon)
                                .setTicker(msgBody)
                                .setStyle(bigTextStyle)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent);
                    }
                    break;
                // Normal mode: both preferences on gives vibration and the default notification
                // sound; vibration alone adds lights (500 ms on, 2000 ms off); sound alone adds
                // sound and lights. Both off cannot reach here because the switch turns that case
                // into silent. On Android 8 and above, the channel's own settings govern sound and
                // vibration.
                case AudioManager.RINGER_MODE_NORMAL:
                    if (isVibIn && isSoundIn) {
                        builder.setContentTitle(msgTitle==null? context.getString(R.string.app_name_hh) : msgTitle)
                                .setContentText(msgBody)
                                .setSmallIcon(R.mipmap.noti_icon)
                                .setLargeIcon(mNotificationLargeIcon)
                                .setTicker(msgBody)
                                .setStyle(bigTextStyle)
                                .setAutoCancel(true)
                                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                                .setSound(alarmSound)
                                .setContentIntent(pendingIntent);
                    } else if (isVibIn) {
                        builder.setContentTitle(msgTitle==null? context.getString(R.string.app_name_hh) : msgTitle)
                                .setContentText(msgBody)
                                .setSmallIcon(R.mipmap.noti_icon)
                                .setLargeIcon(mNotificationLargeIcon)
                                .setTicker(msgBody)
                                .setStyle(bigTextStyle)
                                .setAutoCancel(true)
                                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                                .setLights(0xAD, 500, 2000)
                                .setContentIntent(pendingIntent);
                    } else if(isSoundIn) {
                        builder.setContentTitle(msgTitle==null? context.getString(R.string.app_name_hh) : msgTitle)
                                .setContentText(msgBody)
                                .setSmallIcon(R.mipmap.noti_icon)
                                .setLargeIcon(mNotificationLargeIcon)
                                .setTicker(msgBody)
                                .setStyle(bigTextStyle)
                                .setAutoCancel(true)
                                .setSound(alarmSound)
                                .setLights(0xAD, 500, 2000)
                                .setContentIntent(pendingIntent);
                    }
                    break;
            }
            // Built only after a case has configured the builder; an IllegalStateException from
            // any step above skips this and leaves notification null.
            notification = builder.build();
        } catch(IllegalStateException e) {
            CommonInfo.printDebugInfo(e);
        }

        return notification;
    }

}
