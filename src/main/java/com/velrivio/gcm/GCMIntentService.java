/*
 * Handles GCM push callbacks. Registration and unregistration are passed to UtilServer. Each data
 * message records GCM success in the "config" preferences. Unless its Subscript is -1 or its
 * Message repeats the previous one, the message is then forwarded as a notify intent to
 * ServicePushAlert. The static lastMessage and lock let the duplicate check hold across calls and
 * threads.
 */
package com.velrivio.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.velrivio.dev.AppInfo;

public class GCMIntentService extends GCMBaseIntentService {
	  private static final String TAG = "VelrivioGCM";
	  /**
	   * Guards lastMessage, so comparing and storing it is one step.
	   */
	  private static final Object lock = new Object();
	  /**
	   * Message text of the last forwarded push; being static, it lasts across service instances
	   * in the same process.
	   */
	  private static String lastMessage;
	  public GCMIntentService() {
		  super("YOUR_GCM_SENDER_ID");
	  }

	  @Override
	  protected void onRegistered(Context context, String regId) {
	    Log.i(TAG, "Device registered - regId: " + regId);
	    UtilServer.register(context, regId);
	  }

	  @Override
	  protected void onUnregistered(Context context, String regId) {
	    Log.i(TAG, "Device unregistered");
	    // The server is told only when GCMRegistrar records a server-side registration.
	    if (GCMRegistrar.isRegisteredOnServer(context)) {
		    UtilServer.unregister(context, regId);
	    } else {
	      Log.i(TAG, "Ignoring unregister callback");
	    }
	  }
	  
	  @Override
	  protected void onMessage(Context context, Intent intent) {
		Log.d(TAG, "onMessage, getExtras=" + intent.getExtras().toString());
	    Bundle extras = intent.getExtras();
	    if (extras != null)
	    {
			// The flag is set in memory and also saved as "gcmSuccess", so it is still there after
			// the process restarts.
			AppInfo.isGcmSuccess = true;
			SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	 		SharedPreferences.Editor editor = settings.edit();
	 		editor.putBoolean("gcmSuccess", AppInfo.isGcmSuccess);
	 		editor.commit();

    		String subscript = intent.getExtras().getString("Subscript");
    		Log.d(TAG, "subscript: " + subscript);
    		// Subscript is parsed as an integer, and -1 forwards nothing. A missing or non-numeric
    		// Subscript throws NumberFormatException here.
    		if (Integer.valueOf(subscript) == -1) {
    			// uninstall GCM detected
    			Log.d(TAG, "uninstall GCM detected");
    		}
    		else {
	    		// skip a message identical to the previous one
	    		synchronized (lock) {
				    String gcmMessage = extras.getString("Message");
				    Log.d(TAG, "GCM message: " + gcmMessage);
				    if (gcmMessage.equals(lastMessage)) {
				    	Log.d(TAG, "skip same content");
				    	return;
				    }
				    else {
				    	AppInfo.setGcmMessageString(gcmMessage);
				    	lastMessage = gcmMessage;
				    }
	    		}
				// The incoming extras are copied under the RegisterGCM keys, with Message sent as
				// the link extra.
				Intent mServiceIntent = new Intent(getApplicationContext(), com.velrivio.gcm.ServicePushAlert.class);
				mServiceIntent.putExtra(RegisterGCM.EXTRA_LINK, intent.getExtras().getString("Message"));
				mServiceIntent.putExtra(RegisterGCM.EXTRA_TITLE, intent.getExtras().getString("Title"));
				mServiceIntent.putExtra(RegisterGCM.EXTRA_SUBSCRIPT, intent.getExtras().getString("Subscript"));
				mServiceIntent.putExtra(RegisterGCM.EXTRA_TEXT, intent.getExtras().getString("Text"));
				mServiceIntent.setAction(RegisterGCM.ACTION_NOTIFY);
				startService(mServiceIntent);
    		}
	    }
	  }

	  @Override
	  protected void onDeletedMessages(Context context, int total) {
	    Log.i(TAG, "Received deleted messages notification");
	  }

	  @Override
	  public void onError(Context context, String errorId) {
	    Log.i(TAG, "Received error: " + errorId);
	  }

	  @Override
	  protected boolean onRecoverableError(Context context, String errorId) {
	    // log message
	    Log.i(TAG, "Received recoverable error: " + errorId);
	    // The base class result decides whether the operation is retried.
	    return super.onRecoverableError(context, errorId);
	  }
}
