/*
 * Boots app-wide services when the process starts, exposes them through static accessors, and
 * posts local notifications for incoming pushes. onCreate stores the instance in a static field
 * and runs init, which sets up the network manager, registers the protocol, installs the error
 * dialog generator, loads Settings and creates notification channels. getApp and getSettings read
 * that static field, so they only work after onCreate has run. The sendNotification methods build
 * an intent to MainActivity, wrap it in a PendingIntent and post it through the cached
 * NotificationManager.
 */
package com.elvezo.hi.gngcare;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import androidx.fragment.app.FragmentManager;

import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.common.Const;
import com.elvezo.hi.gngcare.common.NotificationHelper;
import com.elvezo.hi.gngcare.common.Settings;
import com.elvezo.hi.gngcare.network.handler.GngHandler;
import com.elvezo.hi.gngcare.network.protocol.GngProtocol;
import com.elvezo.hi.gngcare.ui.MainActivity;
import com.elvezo.hi.gngcare.ui.common.CommonUI;
import com.elvezo.hi.gngcare.ui.popup.BaseDialogFragment;
import com.core.network.NetworkManager;
import com.core.network.NetworkProtocolHandlerReceiver;
import com.core.network.error.ErrorManager;

public class GngApplication extends Application {
    private static final String TAG = "APP";

    private static final boolean mDebug = false;
    private static final boolean mShowLog = false;

    static GngApplication mApp;
    Settings mSettings = null;
    private static NotificationManager mNotificationManager;


    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before init so that anything init reaches can already call getApp.
        mApp = this;
        init();
    }

    private void init() {
        NetworkManager.getInstance().initialize(getApplicationContext());
        // The id returned for the registered protocol is kept in a static field of GngHandler for
        // use outside this class.
        GngHandler.mProtocolId = NetworkManager.getInstance().addProtocol(new GngProtocol());
        ErrorManager.setErrorDialogGenerator(m_genErrorDialog);

        // mSettings stays null until this runs, and getSettings returns it through mApp.
        mSettings = Settings.init();

        // Cached statically, and every sendNotification method relies on it being set here.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationHelper.createNotificationChannels(getApplicationContext());
    }

    /**
     * Clears both the stored settings and the shared CommonInfo state.
     */
    public void reset() {
        mSettings.reset();
        CommonInfo.reset();
    }

    public static GngApplication getApp() {
        return mApp;
    }

    /**
     * Throws NullPointerException if called before onCreate has set mApp.
     */
    public static Settings getSettings() {
        return mApp.mSettings;
    }

    /**
     * Replaces the server's message with a localized one for known internal error codes, while any
     * other code keeps errMessage. The title is always the notice string, whatever errTitle holds.
     */
    private ErrorManager.ErrorDialogGenerator m_genErrorDialog = new ErrorManager.ErrorDialogGenerator() {
        @Override
        public BaseDialogFragment popupDialog(
                Context c, FragmentManager fm, boolean[] confirmed, String className, String errCode, String errTitle, String errMessage, String funcName) {
            String strConfirm = c.getString(R.string.confirm);
            String strCancel = c.getString(R.string.cancel);

            String msg = errMessage;
            String title = c.getString(R.string.notice);

            // IE1, IE4, IE5 and IE6 all map to the unknown-error text, IE2 and IE3 to the time-out
            // text, and IE7 to the network-error text.
            if ("IE1".equals(errCode)) {
                msg = c.getString(R.string.excepton_str_unknown);
            } else if ("IE2".equals(errCode) || "IE3".equals(errCode)) {
                msg = c.getString(R.string.excepton_str_time_out_error);
            } else if ("IE4".equals(errCode) || "IE5".equals(errCode) || "IE6".equals(errCode)) {
                msg = c.getString(R.string.excepton_str_unknown);
            } else if ("IE7".equals(errCode)) {
                msg = c.getString(R.string.excepton_str_network_error);
            }

            // The dialog is shown here under the tag "derr" and then returned, so callers receive
            // one that has already been shown. A null result from createOkDialog is returned
            // without showing anything.
            BaseDialogFragment dialog = CommonUI.createOkDialog(title, msg, null);
            if (dialog != null) {
                dialog.show(fm, "derr");
            }
            return dialog;
        }

        @Override
        public BaseDialogFragment retryDialog(
                Context context, FragmentManager fm, NetworkProtocolHandlerReceiver receiver, String className, String funcName, String errTitle,
                String errMessage, String errCode) {
            // Keeps the library's default retry dialog.
            return super.retryDialog(context, fm, receiver, className, funcName, errTitle, errMessage, errCode);
        }
    };

    MainActivity mMainActivity;
    public MainActivity getMainActivity() { return mMainActivity; }
    public void setMainActivity(MainActivity activity) { mMainActivity = activity; }

    /**
     * MessageNotifId is post-incremented, so each call uses a new id and earlier notifications
     * stay in the tray.
     */
    public void sendNotification(String title, String message){
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification noti = NotificationHelper.createMessageNotification(this, contentIntent, title, message);
        mNotificationManager.notify(NotificationHelper.MessageNotifId++, noti);
    }

    /**
     * Uses request code 0 and notification id 0, so each call replaces the previous notification
     * posted by this method.
     */
    public void sendNotification2(String infoSn, String title, String message){
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The current ringer mode is passed to the helper along with the content. A null
        // notification is skipped.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Notification noti = NotificationHelper.createMessageNotification2(this, am.getRingerMode(), contentIntent, message, title);
        if(noti != null) {
            mNotificationManager.notify(0, noti);
        }
    }


    /**
     * pushType serves as both the PendingIntent request code and the notification id, so each type
     * has at most one notification and a newer push of the same type replaces it. For example,
     * pushType 22 with infoSn "105" gives an intent with the goto-URL action, type extra 22 and
     * serial extra "105", request code 22 and notification id 22.
     */
    public void sendNotification2(int pushType, String infoSn, String title, String message){
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Only the 20, 21, 22 and 24 group carries infoSn. A type not listed here leaves the
        // intent with no action or extras, but a notification is still posted.
        switch(pushType) {
            case 13:
            case 14:
            case 15:
            case 16:
                intent.putExtra(Const.EXTRA_PUSH_TYPE, pushType);
                break;

            case 20:
            case 21:
            case 22:
            case 24:
                intent.setAction(Const.ACTION_GOTO_URL);
                intent.putExtra(Const.EXTRA_PUSH_TYPE, pushType);
                intent.putExtra(Const.EXTRA_INFO_SN, infoSn);
                break;

            case 1:
            case 30:
            case 31:
                intent.setAction(Const.ACTION_GOTO_URL);
                intent.putExtra(Const.EXTRA_PUSH_TYPE, pushType);
                break;

            case 0:
            case 2:
            case 3:
            case 6:
            case 7:
                intent.putExtra(Const.EXTRA_PUSH_TYPE, pushType);
                break;
        }

        // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the same
        // request code, FLAG_ONE_SHOT lets it fire only once, and FLAG_IMMUTABLE is required for
        // PendingIntents on recent Android versions.
        PendingIntent contentIntent = PendingIntent.getActivity(this, pushType, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Notification noti = NotificationHelper.createMessageNotification2(this, am.getRingerMode(), contentIntent, message, title);
        if(noti != null) {
            mNotificationManager.notify(pushType, noti);
        }
    }

    /**
     * Prints only when both mDebug and mShowLog are true.
     */
    private static final void printLog(String message) {
        if (mDebug && mShowLog) {
            System.out.println(TAG + " " + message);
        }
    }
}
