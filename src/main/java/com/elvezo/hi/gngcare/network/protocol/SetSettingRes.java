/*
 * Response for the SetSetting command with no Result of its own; only the inherited state code and
 * message are parsed.
 */
package com.elvezo.hi.gngcare.network.protocol;

public class SetSettingRes extends GngRes {
}
