/*
 * Supplies the dialog strings ErrorManager shows, looked up by code or arguments.
 */
package com.core.network.error;

import android.content.Context;

public interface ErrorInfo {
	public String[] getErrorInfo(Context context, int code);
	public String[] getErrorInfo(Context context, Object... args);
}
