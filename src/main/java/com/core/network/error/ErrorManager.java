/*
 * Shows error and retry dialogs for failed requests through one static ErrorDialogGenerator
 * supplied by the app, and tells the receiver when common error handling has finished. An
 * ErrorInfo turns a code or arguments into at least six strings, and the first five label the
 * dialog as title, message, ok, extra and cancel. Until setErrorDialogGenerator is called, every
 * popup returns null and onError reports completion at once.
 */
package com.core.network.error;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.elvezo.hi.gngcare.ui.popup.BaseDialogFragment;
import com.core.network.NetworkProtocol;
import com.core.network.NetworkProtocolHandlerReceiver;

public class ErrorManager {
	/**
	 * Subclasses must implement popupDialog; retryDialog shows nothing and returns null unless
	 * overridden.
	 */
	public static abstract class ErrorDialogGenerator {
		public abstract BaseDialogFragment popupDialog(Context context, FragmentManager fragmentManager, boolean[] bookResult, String title, String message, String okTitle, String extraTitle, String cancelTitle);
		public BaseDialogFragment retryDialog(Context context, FragmentManager fragmentManager, NetworkProtocolHandlerReceiver handlerReceiver, String title, String message, String okTitle, String extraTitle, String cancelTitle) { return null; }
	};
	
	/**
	 * Shared by all callers and null until setErrorDialogGenerator is called.
	 */
	private static ErrorDialogGenerator m_gen;
	
	private static final String TAG = ""; //$NON-NLS-1$
	private static final boolean s_IsDebug = false;
	
	private static final void printLog(Object obj) {
	}
	
	public static void setErrorDialogGenerator(ErrorDialogGenerator errorDialogGenerator) {
		m_gen = errorDialogGenerator;
	}
	
	public static BaseDialogFragment popupErrorDialog(Context context, FragmentManager fragmentManager, boolean[] bookResult, String title, String message, String okTitle, String extraTitle, String cancelTitle) {
		if (m_gen == null) return null;
		return m_gen.popupDialog(context, fragmentManager, bookResult,title, message, okTitle, extraTitle, cancelTitle);
	}
	
	public static BaseDialogFragment popupRetryDialog(Context context, FragmentManager fragmentManager, NetworkProtocolHandlerReceiver handlerReceiver, String title, String message, String okTitle, String extraTitle, String cancelTitle) {
		if (m_gen == null) return null;
		return m_gen.retryDialog(context, fragmentManager, handlerReceiver, title, message, okTitle, extraTitle, cancelTitle);
	}
	
	public static void onError(Context context, FragmentManager fragmentManager, final NetworkProtocolHandlerReceiver handlerReceiver, ErrorInfo errorInfo, int error) {
		final String[] errorInfos = errorInfo.getErrorInfo(context, error);
		onError(context, fragmentManager, handlerReceiver, errorInfos);
	}
	
	/**
	 * For a bare int argument Java picks the int overload, so this one gets everything else, which
	 * ErrorInfo receives as one array.
	 */
	public static void onError(Context context, FragmentManager fragmentManager, final NetworkProtocolHandlerReceiver handlerReceiver, ErrorInfo errorInfo, Object... args) {
		final String[] errorInfos = errorInfo.getErrorInfo(context, args);
		onError(context, fragmentManager, handlerReceiver, errorInfos);

	}
	
	/**
	 * When errorInfos is null or has fewer than six entries, nothing happens and the receiver is
	 * never told that handling finished.
	 */
	private static void onError(Context context, FragmentManager fragmentManager, final NetworkProtocolHandlerReceiver handlerReceiver, String[] errorInfos) {
		if(errorInfos != null && errorInfos.length >= 6) {
		 	final String title = errorInfos[0];
		 	final String message = errorInfos[1];
		 	final String okTitle = errorInfos[2];
		 	final String extraTitle = errorInfos[3];
		 	final String cancelTitle = errorInfos[4];
		 	final String dontTitle = errorInfos[5];
		 	
		 	// A one-element array lets the generator pass a flag back; it starts false.
		 	final boolean[] bookResult = new boolean[1];
		 	final BaseDialogFragment baseDialog = popupErrorDialog(context, fragmentManager, bookResult, title, message, okTitle, extraTitle, cancelTitle);
		 	if(baseDialog != null) {
		 		// The receiver is told on dismiss only when the generator left the flag false; if
		 		// it set the flag true, this code never calls onCompletedCommonErrorProcess.
		 		if (!bookResult[0]) {
		 			baseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		 				@Override
		 				public void onDismiss(DialogInterface dialog) {
		 					if (handlerReceiver != null) {
		 						handlerReceiver.onCompletedCommonErrorProcess();
		 					}
		 				}
		 			});
		 		}
		 	} else {
		 		// No dialog was shown, so completion is reported at once instead of on dismiss.
		 		if (handlerReceiver != null) {
		 			handlerReceiver.onCompletedCommonErrorProcess();
		 		}
		 	}
		 							
		}
	}
	
	/**
	 * Works like onError, but may show a retry dialog instead of the ordinary error dialog.
	 */
	public static void onRetry(Context context, FragmentManager fragmentManager, final NetworkProtocolHandlerReceiver handlerReceiver, ErrorInfo errorInfo, Object errorParam) {
		String[] errorInfos;
		// An Integer is unboxed for the code lookup. Anything else, null included, goes through
		// the varargs lookup as a single-element array.
		if (errorParam instanceof Integer) {
			errorInfos = errorInfo.getErrorInfo(context, (Integer)errorParam);							
		} else {
			errorInfos = errorInfo.getErrorInfo(context, errorParam);
		}
		if(errorInfos != null && errorInfos.length >= 6) {
		 	final String title = errorInfos[0];
		 	final String message = errorInfos[1];
		 	final String okTitle = errorInfos[2];
		 	final String extraTitle = errorInfos[3];
		 	final String cancelTitle = errorInfos[4];
		 	final String dontTitle = errorInfos[5];
		 	final boolean[] bookResult = new boolean[1];

		 	// Only an Integer equal to ACTION_ERROR_NETWORK (2) takes the retry branch, which
		 	// hands the receiver to the generator and makes no completion call here. For example,
		 	// 2 gives the retry dialog, while 3 or a String gives the ordinary error dialog.
		 	if (errorParam instanceof Integer && ((Integer)errorParam).equals(NetworkProtocol.ACTION_ERROR_NETWORK)) {
			 	popupRetryDialog(context, fragmentManager, handlerReceiver, title, message, okTitle, extraTitle, cancelTitle);
		 	} else {
			 	// This follows the same flag and dismiss rules as the private onError.
			 	final BaseDialogFragment baseDialog = popupErrorDialog(context, fragmentManager, bookResult, title, message, okTitle, extraTitle, cancelTitle);
			 	if(baseDialog != null) {
			 		if (!bookResult[0]) {
			 			baseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			 				@Override
			 				public void onDismiss(DialogInterface dialog) {
			 					if (handlerReceiver != null) {
			 						handlerReceiver.onCompletedCommonErrorProcess();
			 					}
			 				}
			 			});
			 		}
			 	} else {
			 		if (handlerReceiver != null) {
			 			handlerReceiver.onCompletedCommonErrorProcess();
			 		}
			 	}
		 	}
		}		
	}
}
