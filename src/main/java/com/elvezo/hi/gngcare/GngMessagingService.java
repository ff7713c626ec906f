/*
 * Receives Firebase push messages and token changes, turning data payloads into local
 * notifications through GngApplication and sending new tokens to the server. onMessageReceived
 * splits the data field "message" on '|' into type, serial, title and body, then passes them to
 * one of the two sendNotification2 overloads. onNewToken stores the token and, once MainActivity
 * is initialized, calls requestPushTokenUpdate. That method allows one request in flight and, when
 * the server reports an expired token, hands off to a token refresh along with a callback that
 * names this method.
 */
package com.elvezo.hi.gngcare;

import androidx.fragment.app.FragmentManager;

import com.elvezo.hi.gngcare.common.Callback;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.network.handler.GngHandler;
import com.elvezo.hi.gngcare.network.handler.SetSettingHandler;
import com.elvezo.hi.gngcare.network.protocol.GngRes;
import com.elvezo.hi.gngcare.ui.MainActivity;
import com.core.network.NetworkProtocolHandler;
import com.core.network.NetworkProtocolHandlerReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.annotations.SerializedName;

public class GngMessagingService extends FirebaseMessagingService {
	private final boolean mDebug = false;
	private final boolean mShowLog = false;
	private final String TAG = GngMessagingService.class.getSimpleName();

	public GngMessagingService() {
	}

	@Override
	public void onNewToken(String token) {
		// The token is saved even when it cannot be sent yet.
		CommonInfo.setMessagingToken(getApplicationContext(), token);
		// requestPushTokenUpdate needs MainActivity's fragment manager, so it is only called after
		// MainActivity reports that it is initialized.
		if(MainActivity.mInitialized) {
			requestPushTokenUpdate(token);
		}

		super.onNewToken(token);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		RemoteMessage.Notification noti = remoteMessage.getNotification();//이값은 개발자가 보낸게 전송되는 값이 아니므로 다음배열에서 받아서 확인하자

		// Messages with an empty data map are ignored here.
		if(remoteMessage.getData().size() > 0) {
			// For example, "20|105|Title|Body" yields pushType "20", infoSn "105", title "Title"
			// and message "Body". Missing trailing fields fall back to "0", "0", "" and null.
			String[] array = remoteMessage.getData().get("message").split("\\|");
			String pushType = (array != null && array.length > 0) ? array[0] : "0";
			String infoSn = (array != null && array.length > 1) ? array[1] : "0";
			String title = (array != null && array.length > 2) ? array[2] : "";
			String message = (array != null && array.length > 3) ? array[3] : null;

			// A payload starting with '|' gives an empty first field, so it takes the else branch
			// and is shown only when app push is enabled in Settings. Numeric types outside the
			// listed cases are dropped.
			if(pushType != null && pushType.length() > 0) {
				switch(Integer.parseInt(pushType)) {
					// Push types that are shown as a notification
					case 0:
					case 1:
					case 2:
					case 3:
					case 6:
					case 7:
					case 13:
					case 14:
					case 15:
					case 16:
					case 20:
					case 21:
					case 22:
					case 24:
					case 30:
					case 31:
						GngApplication.getApp().sendNotification2(Integer.parseInt(pushType), infoSn, title, message);
						break;

					default:
						break;
				}
			} else {
				if(GngApplication.getSettings().enabledAppPush()) {
					GngApplication.getApp().sendNotification2(infoSn, title, message);
				}
			}
		}
		super.onMessageReceived(remoteMessage);
	}

	@Override
	public void onDeletedMessages() {
		super.onDeletedMessages();
	}

	private FragmentManager mManager;

	@SerializedName("requestPushTokenUpdate")
	public void requestPushTokenUpdate(String token) {
		// Only one token update runs at a time, and a call made while one is pending is dropped.
		// Both callbacks clear the field so the next call can proceed.
		if(mPushTokenUpdateHandler != null) return;

		// Assumes the application already holds a MainActivity. The fragment manager is cached
		// after the first call.
		if(mManager == null) mManager = GngApplication.getApp().getMainActivity().getSupportFragmentManager();
		mPushTokenUpdateHandler = new SetSettingHandler(getApplicationContext(), mManager, new NetworkProtocolHandlerReceiver() {
            @Override
            public void onResultOk(NetworkProtocolHandler handler) {
				mPushTokenUpdateHandler = null;
            }

			@Override
            public boolean onError(int errCode, NetworkProtocolHandler handler) {
				mPushTokenUpdateHandler = null;

				GngRes res = (GngRes) handler.m_res;

				// On an expired token, a token refresh is requested with mRequestPushTokenUpdateCb
				// and the same push token.
				if(res != null && res.isExpiredToken()) {
					GngHandler.requestRefreshToken(
							getApplicationContext(), mManager, mRequestPushTokenUpdateCb, token);
		        }
                return true;
            }
        });
		mPushTokenUpdateHandler.request(token);
	}
	private SetSettingHandler mPushTokenUpdateHandler;
	/**
	 * Built from this service, the method name "requestPushTokenUpdate" and its String parameter
	 * type.
	 */
	private Callback mRequestPushTokenUpdateCb = new Callback(this, "requestPushTokenUpdate", String.class);

	private void printLog(String msg) {
		if(mDebug && mShowLog) {
			System.out.println(TAG + " " + msg);
		}
	}
}
