/*
 * Handles each intent on the IntentService worker thread: it checks the action, builds a
 * notification from the extras and posts it. When a link is sent, a tap opens it with a view
 * intent.
 */
package com.velrivio.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Shows a push message as a notification: its title and text; a tap opens its link.
 */
public class ServicePushAlert extends IntentService {
	private static final String CHANNEL = "push";

	public ServicePushAlert() {
		super("ServicePushAlert");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		// A null intent or any other action posts nothing.
		if (intent == null || !RegisterGCM.ACTION_NOTIFY.equals(intent.getAction())) return;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 on a notification needs a channel, so one is made before the builder that
		// names it.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(intent.getStringExtra(RegisterGCM.EXTRA_TITLE))
				.setContentText(intent.getStringExtra(RegisterGCM.EXTRA_TEXT))
				.setAutoCancel(true);
		String link = intent.getStringExtra(RegisterGCM.EXTRA_LINK);
		if (link != null) {
			Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			// FLAG_IMMUTABLE stops whoever fires the pending intent from changing the link intent.
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
		}
		// The id is the link's hash, so a second message with the same link replaces the first.
		// Messages without a link all share id 0 and replace each other.
		manager.notify(link == null ? 0 : link.hashCode(), builder.build());
	}
}
