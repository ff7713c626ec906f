/*
 * A PDU carrying one text string, valid only once that string is non-null.
 */
package com.core.network;

public class NetworkTextPdu  extends NetworkPdu {
	String _TEXT;

	public String getText() { return _TEXT; }
	public void set_TEXT(String text) { this._TEXT = text; }

	@Override
	public boolean isValid() {
		return _TEXT != null;	
	}
}
