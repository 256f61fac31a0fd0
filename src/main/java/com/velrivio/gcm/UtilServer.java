/*
 * Registers this device's push registration ID with a remote HTTP server and fetches server pages,
 * caching their text. register stores the context and ID in static state, then sends a REG
 * request. When that request is a Subscribe and returns content, a CHK request follows, and if the
 * CHK succeeds the GCM registrar is told the device is registered on the server. unregister sends
 * the same REG request with the UnSubscribe action, and getHostContent fetches any URL. All
 * network methods block and share the class lock, and each response body lands in pageContent and
 * urlContent.
 */
package com.velrivio.gcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.velrivio.dev.AppInfo;
import com.velrivio.dev.UtilUniqueId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final public class UtilServer {
	public static final String SERVER_LOCATION = "http://push.example:8080";
	/**
	 * Every REG and CHK URL is built on this base, with the /REG or /CHK path appended.
	 */
	static final String SERVER_URL = SERVER_LOCATION+"/PushAlert";
	private static final String TAG = "VelrivioGCM";
	/**
	 * Total tries per request, including the first; at 1, the first IOException ends the loop
	 * before any sleep.
	 */
	private static final int MAX_ATTEMPTS = 1;
	/**
	 * Base retry delay in milliseconds; each request adds a random 0 to 999 ms, so a first wait
	 * would fall between 2000 and 2999 ms.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();
	/**
	 * Body of the most recent successful request of any kind, overwritten by the next one.
	 */
	static String pageContent;
	/**
	 * Maps each requested URL to its last body; a repeated URL replaces its earlier entry, and
	 * nothing here removes entries.
	 */
	static Map<String, String> urlContent = new HashMap<String, String>();
	/**
	 * Set by register before its REG request, which is the only path here that reaches the
	 * follow-up CHK that reads it.
	 */
	private static Context context;
	/*
	 * Register REG and CHK to server; blocks on network access
	 */
	static boolean register(Context context, final String registrationId) {
        // A flag held elsewhere short-circuits with success, sending no request and leaving the
        // context and registration ID untouched.
        if (AppInfo.isGcmSuccess) {
            Log.d(TAG, "Already register: Register GCM Success return");
            return true;
        } else {
            boolean registered = true;
            // Must precede the REG request, because the CHK sent inside accessRegNetwork reads
            // this context.
            UtilServer.context = context;
            Log.d(TAG, "Register:accessHostREG");
            // Stored before REG because getCHKUrl reads this static ID and returns null, failing
            // the CHK, while it is empty.
            RegisterGCM.GCM_REGISTER_ID = registrationId;
            registered = accessHostREG(context, registrationId, "Subscribe");
            if (!registered) {
                Log.d(TAG, "Error register:accessHostREG");
                return false;
            }
            return true;

        }

    }

    /*
     * Send the REG request, then for a Subscribe the CHK request; succeeds once REG returned content
     */
    private synchronized static boolean accessRegNetwork(String urlString) {
        // Declared outside the loop so the finally block can close whatever the current attempt
        // opened.
        HttpURLConnection urlConnection = null;
        BufferedReader in = null;
        // Doubled after each failed attempt; with MAX_ATTEMPTS at 3 and a start of 2400 ms, the
        // waits would be 2400 then 4800 ms.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        boolean res = false;
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connect timeout 5000 ms and read timeout 10000 ms; a timeout raises an
                // IOException, which is handled below as a failed attempt.
                urlConnection.setConnectTimeout(5 * 1 * 1000);
                urlConnection.setReadTimeout(5 * 2 * 1000);
                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Every line, including the last, is followed by the platform separator, so the
                // stored body always ends with one unless it is empty.
                String NL = System.getProperty(("line.separator"));
                while ((line = in.readLine()) != null) {
                    sb.append(line).append(NL);
                }
                pageContent = sb.toString();
                // Cached before the CHK so the REG reply is kept even if the CHK then fails.
                urlContent.put(urlString, pageContent);
                Log.d(TAG, "Return: " + pageContent);
                res = true;

                // Next register: Check; an UnSubscribe is not checked, which would mark the device registered again
                if (!urlString.endsWith("&Action=Subscribe")) return res;
                Log.d(TAG, "Next register:accessHostCHK");
                // accessHostCHK calls accessNetwork, which takes the same class lock; Java
                // monitors are reentrant, so this nested call proceeds while the lock is held.
                boolean registered = accessHostCHK(context);
                if (!registered) {
                    Log.d(TAG, "Error register:accessHostCHK");
                }
                // Returns true even when the CHK failed; only the registrar flag set in
                // accessHostCHK records whether the CHK went through.
                return res;

            } catch (MalformedURLException e) {
                // No break here, so the loop simply moves on; with MAX_ATTEMPTS at 1 the method
                // then returns false.
                Log.e(TAG, "MalformedURLException: " + e.getMessage());

            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e.getMessage());
                // The last attempt stops here without sleeping.
                if (i == MAX_ATTEMPTS) {
                    res = false;
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt status that sleep cleared, so callers further up can
                    // still see it.
                    Thread.currentThread().interrupt();
                    res = false;
                    break;
                }
                // increase backoff exponentially
                backoff *= 2;
            } finally {
                // Runs after every attempt, including the early return after the CHK, releasing
                // the stream and the connection.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.d(TAG, "IOException2: " + e.getMessage());
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        return res;
    }

    /*
     * Fetch the URL content and store it in pageContent and urlContent
     */
    private synchronized static boolean accessNetwork(String urlString) {
        // Same request, timeout and retry handling as accessRegNetwork, but with no follow-up
        // request; returns true once a body has been read.
        HttpURLConnection urlConnection = null;
        BufferedReader in = null;
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        boolean res = false;
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5 * 1 * 1000);
                urlConnection.setReadTimeout(5 * 2 * 1000);

                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                String NL = System.getProperty(("line.separator"));
                while ((line = in.readLine()) != null) {
                    sb.append(line).append(NL);
                }
                // A reply with no lines still counts as success and stores an empty body.
                pageContent = sb.toString();
                urlContent.put(urlString, pageContent);
                Log.d(TAG, "Return: " + pageContent);
                res = true;
            } catch (MalformedURLException e) {
                Log.e(TAG, "MalformedURLException: " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e.getMessage());
                if (i == MAX_ATTEMPTS) {
                    res = false;
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    Thread.currentThread().interrupt();
                    res = false;
                    break;
                }
                // increase backoff exponentially
                backoff *= 2;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.d(TAG, "IOException2: " + e.getMessage());
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return res;
    }

    /*
	 * Send CHK to server and mark the device as registered on success
	 */
    static boolean accessHostCHK(Context context) {
		// A null URL, meaning no registration ID yet, fails at once without any request.
		String urlString = getCHKUrl(context);
		if (urlString != null && accessNetwork(urlString)) {
			// Recorded only after the CHK request returned content; a failed CHK leaves the
			// registrar flag as it was.
			GCMRegistrar.setRegisteredOnServer(context, true);
		} else {
			return false;
		}
		return true;
	}
	
	static void accessHostSub(Context context) {
		// Sends the same CHK request as accessHostCHK, but ignores the outcome and never changes
		// the registrar flag.
		String urlString = getCHKUrl(context);
		if (urlString != null) {
			accessNetwork(urlString);
		}
	}
	
	/*
	 * Build the CHK URL; null when no GCM Registration ID is known
	 */
	private static String getCHKUrl(Context context) {
        String registerUrl;
        // TextUtils.isEmpty treats null and an empty ID alike, so both yield a null URL.
        if (TextUtils.isEmpty(RegisterGCM.GCM_REGISTER_ID)) {
            Log.d(TAG, "Error CHK URL: RegisterGCM.GCM_REGISTER_ID Empty");
            registerUrl = null;
        } else {
            String language = "en";
            // Only a Chinese default locale sends zh; every other language falls back to en.
            if ("zh".equals(Locale.getDefault().getLanguage())) language = "zh";
            final String DEVICE_ID = UtilUniqueId.getId(context);
            registerUrl = String.format(SERVER_URL +
                            "/CHK?ServiceType=%s&DeviceId=%s&RegistrationId=%s&SenderName=%s&Language=%s",
                    RegisterGCM.SERVICE_TYPE, DEVICE_ID, RegisterGCM.GCM_REGISTER_ID,
                    RegisterGCM.SENDER_NAME, language);
            Log.d(TAG, "CHK URL: " + registerUrl);
        }
        return registerUrl;
    }
	
	/*
	 * Send REG to server after getting the GCM Registration ID
	 */
	private static boolean accessHostREG(Context context, String registerId, String action) {
        // Takes the last dot-separated segment of the package name, so com.example.puzzle gives
        // Game_puzzle; a name without dots is used whole.
        String[] split_str = context.getPackageName().split("\\.");
        String app_name = split_str[split_str.length - 1];
        String SMSTrigger = "Game_" + app_name;
        final String DEVICE_ID = UtilUniqueId.getId(context);
        // Action stays the last parameter, which accessRegNetwork relies on: a URL ending in
        // &Action=Subscribe triggers the CHK, while &Action=UnSubscribe does not match because Un
        // comes before Subscribe.
        String registerUrl = String.format(SERVER_URL +
                        "/REG?SMSTrigger=%s&DeviceId=%s&RegistrationId=%s&Platform=%s&SenderName=%s&Action=%s",
                SMSTrigger, DEVICE_ID, registerId, "Android", RegisterGCM.SENDER_NAME, action);
        Log.d(TAG, "REG URL: " + registerUrl);
        return accessRegNetwork(registerUrl);

    }
	
	/*
	 * Send Host URL to server for accessing its content, eg: CHK, input URL
	 */
	private static boolean accessServer(String urlString) {
		// A null or empty URL returns false without touching the network or the cached content.
		if (!TextUtils.isEmpty(urlString) && accessNetwork(urlString)) return true;
		else return false;
	}
	
	/*
	 * Access Host and store its return message
	 */
	static boolean getHostContent(String urlString) {
		Log.d(TAG, "getHostContent URL: " + urlString);
		// On success the body is in pageContent and is stored under this URL in urlContent.
		boolean result = accessServer(urlString);
		return result;
	}

	/*
	 * Un-Register from server
	 */
	static void unregister(Context context, String registrationId) {
		// The REG result is dropped, and the UnSubscribe suffix keeps accessRegNetwork from
		// sending a CHK; nothing here clears the registered-on-server flag or
		// AppInfo.isGcmSuccess.
		accessHostREG(context, registrationId, "UnSubscribe");
	}
}
