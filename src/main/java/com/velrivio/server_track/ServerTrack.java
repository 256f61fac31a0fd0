package com.velrivio.server_track;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velrivio.banner_system.BannerDirectUrl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues tracking requests and sends them, in order, when a network is present. The queue is kept
 * in preferences, so a request that failed stays queued, across a restart too, and goes out with
 * the next flush.
 */
public class ServerTrack {
	private static final String TAG = "VelrivioSDK";
	private static ServerTrack instance;
	private final Context context;
	private final SharedPreferences prefs;
	/**
	 * There is one sender thread, so flushes run one after another and requests leave in queue
	 * order.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	private ServerTrack(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences("velrivio-track-queue", Context.MODE_PRIVATE);
	}

	public static synchronized ServerTrack getInstance(Context context) {
		if (instance == null) instance = new ServerTrack(context);
		return instance;
	}

	/** Queues a tracking request and flushes the queue. */
	public void track(String url) {
		// prefs is the lock for every read-modify-write of the stored queue.
		synchronized (prefs) {
			List<String> queue = queue();
			queue.add(url);
			save(queue);
		}
		flushTrackQueue();
	}

	/** Sends the queued requests in the background; the first that fails stops the flush and stays queued. */
	public void flushTrackQueue() {
		// With no network nothing is sent; queued requests wait for the next track or flush call.
		if (!BannerDirectUrl.connectionPresent(context)) return;
		sender.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					String url;
					synchronized (prefs) {
						List<String> queue = queue();
						if (queue.isEmpty()) return;
						url = queue.get(0);
					}
					// The request is sent outside the lock, so track can queue new requests while
					// it runs.
					if (!send(url)) return;
					synchronized (prefs) {
						List<String> queue = queue();
						// remove takes only the first equal entry, so a URL queued twice is sent
						// twice.
						queue.remove(url);
						save(queue);
					}
				}
			}
		});
	}

	private static boolean send(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			int code = connection.getResponseCode();
			// Only a 2xx status counts as sent; any other status keeps the request queued.
			return code >= 200 && code < 300;
		} catch (IOException e) {
			Log.d(TAG, "track failed: " + e.getMessage());
			return false;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	private List<String> queue() {
		String stored = prefs.getString("queue", "");
		// Entries are separated by newlines, so a queued URL must not contain one.
		return stored.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(stored.split("\n")));
	}

	private void save(List<String> queue) {
		StringBuilder stored = new StringBuilder();
		for (String url : queue) stored.append(stored.length() > 0 ? "\n" : "").append(url);
		prefs.edit().putString("queue", stored.toString()).commit();
	}
}
