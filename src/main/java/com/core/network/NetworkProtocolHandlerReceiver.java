/*
 * Callbacks for a request's outcome: subclasses must handle success and errors, while the retry
 * hooks default to no retry.
 */
package com.core.network;

public abstract class NetworkProtocolHandlerReceiver {
	
	public boolean isRetryable(Object retryData) {
		return false;
	}
	
	public void onRetryResult(int ret) {
		
	}
	
	public abstract void onResultOk(NetworkProtocolHandler handler);
	public abstract boolean onError(int action, NetworkProtocolHandler handler);
	public void onCompletedCommonErrorProcess() { }
}
