/*
 * onReceive stores up to four referrer values in private preferences, and retrieveReferralParams
 * reads them back; the two share only the preference file.
 */
package com.velrivio.dev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the install referrer's values ("Promotion=...&CampaignId=...&PackageName=...&PageId=...")
 * for the tracking requests.
 */
public class ReferralReceiver extends BroadcastReceiver {
	private static final String PREFERENCES = "velrivio-referral";
	private static final String[] KEYS = {"Promotion", "CampaignId", "PackageName", "PageId"};

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null) return;
		// The referrer arrives URL-encoded; decoded and prefixed with "?", it parses as a query,
		// e.g. Promotion%3DX%26PageId%3D3 becomes ?Promotion=X&PageId=3, where PageId reads 3.
		Uri uri = Uri.parse("?" + Uri.decode(referrer));
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		for (String key : KEYS) {
			String value = uri.getQueryParameter(key);
			// Keys missing from this referrer keep any value stored earlier.
			if (value != null) editor.putString(key, value);
		}
		editor.commit();
	}

	public static Map<String, String> retrieveReferralParams(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		Map<String, String> params = new HashMap<String, String>();
		// All four keys are always in the map; never-stored ones map to null.
		for (String key : KEYS) params.put(key, prefs.getString(key, null));
		return params;
	}
}
