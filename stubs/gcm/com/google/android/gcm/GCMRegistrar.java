/*
 * Stand-in for Google's GCM client library (com.google.android.gcm.GCMRegistrar), which no registry here
 * serves, with the members that MainActivity.fetchgcmId calls. It also stands in for Google's push service:
 * register issues the registration id itself and stores it in the app's preferences, where
 * getRegistrationId reads it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS = "com.google.android.gcm";
	private static final String REGISTRATION_ID = "regId";

	private GCMRegistrar() {}

	/** The stand-in service runs on every device: nothing to check. */
	public static void checkDevice(Context context) {}

	/** Fails when the app does not declare its own C2D_MESSAGE permission. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	/** The id stored for the app, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REGISTRATION_ID, "");
	}

	/** Issues a new id for this app and sender and stores it. */
	public static void register(Context context, String senderId) {
		String registrationId = senderId + ":" + UUID.randomUUID();
		prefs(context).edit().putString(REGISTRATION_ID, registrationId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
