package unnamed;

import android.view.ViewGroup;

import com.massiveimpact.ads.MassiveImpact;
import com.massiveimpact.ads.MiInterstitial;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Parses slot ids, picks the one for this ad type, sets the size, and starts loading the
 * interstitial.
 */
final class SlotLoadTask implements Runnable {
	
	private String slotId;
	final AdType adType;
	final ResultCallback callback;
	final ViewGroup container;
	final AdInterstitialAdapter manager;

	SlotLoadTask(AdInterstitialAdapter outer, String key, AdType type, ResultCallback cb, ViewGroup container1) {
		this.manager = outer;
		this.slotId = key;
		this.adType = type;
		this.callback = cb;
		this.container = container1;
	}

	@Override
	public final void run() {		
		final String parseMessage = "parsing " + slotId;
		// slot ids come as "TYPE=id;TYPE=id"
		Map<String, String> keyMap = new HashMap<String, String>();
		// A part without "=" is skipped. A part like "A=" throws, because split drops the trailing
		// empty field and ary[1] does not exist.
		for (String temp : this.slotId.split(";")) {
			if (temp.contains("=")) {
				String[] ary = temp.split("=");
				String key = ary[0];
				String value = ary[1];
				// If a key appears twice, the later value wins.
				keyMap.put(key, value);
				final String keyMessage = "key = " + key;
				final String valueMessage = "value = " + value;
			}
		}
		
		String slotID = keyMap.get(adType.toString());
		// If no slot is set for this type, a failed load is reported and nothing is loaded.
		if (slotID == null) {
			final String nullMessage = "slotID was null for " + adType;
			callback.onResult(new LoadResult(false, false, null));
			final String slotMessage = "slotID = " + slotID;
			return;
		}
		
		// Only the first slot id seen is used for init; later calls reuse it.
		if (!manager.appInitialized) {
			manager.appInitialized = true;
			MassiveImpact.init(manager.getContext(), slotID);
		}
		
		Set<AdType> knownSlotSet = new HashSet<AdType>();
		knownSlotSet.add(AdType.STATIC_MED_RECT);
		knownSlotSet.add(AdType.STATIC_BANNER);
		knownSlotSet.add(AdType.RICH_MEDIA_GENERIC);
		knownSlotSet.add(AdType.RICH_MEDIA_BANNER);
		knownSlotSet.add(AdType.RICH_MEDIA_MED_RECT);
		
		knownSlotSet.add(AdType.STATIC_INTERSTITIAL);
		knownSlotSet.add(AdType.RICH_MEDIA_INTERSTITIAL);
		knownSlotSet.add(AdType.TABLET_STATIC_INTERSTITIAL_LANDSCAPE);
		knownSlotSet.add(AdType.TABLET_RICH_MEDIA_INTERSTITIAL_LANDSCAPE);
		knownSlotSet.add(AdType.STATIC_INTERSTITIAL_LANDSCAPE);
		knownSlotSet.add(AdType.RICH_MEDIA_INTERSTITIAL_LANDSCAPE);
		knownSlotSet.add(AdType.TABLET_STATIC_INTERSTITIAL);
		knownSlotSet.add(AdType.TABLET_RICH_MEDIA_INTERSTITIAL);
		
		// Any type that is not in this set is reported as a failed load below.
		knownSlotSet.add(AdType.VIDEO);
		final String typeMessage = "ad type " + adType.toString();
		
		// Sizes are in dp, for example a banner is 320x50 and a medium rectangle is 300x250.
		// Unknown types get 320x480.
		switch (adType) {
		case STATIC_INTERSTITIAL:
			this.manager.adWidth = 320;
			this.manager.adHeight = 480;
			break;
		case STATIC_INTERSTITIAL_LANDSCAPE:
			this.manager.adWidth = 480;
			this.manager.adHeight = 320;
			break;
		case TABLET_STATIC_INTERSTITIAL:
			this.manager.adWidth = 768;
			this.manager.adHeight = 1024;
			break;
		case TABLET_STATIC_INTERSTITIAL_LANDSCAPE:
			this.manager.adWidth = 1024;
			this.manager.adHeight = 768;
			break;
		case RICH_MEDIA_MED_RECT:
		case STATIC_MED_RECT:
			this.manager.adWidth = 300;
			this.manager.adHeight = 250;
			break;
		case RICH_MEDIA_INTERSTITIAL:
			this.manager.adWidth = 320;
			this.manager.adHeight = 480;
			break;
		case RICH_MEDIA_BANNER:
		case STATIC_BANNER:
			this.manager.adWidth = 320;
			this.manager.adHeight = 50;
			break;
		case RICH_MEDIA_INTERSTITIAL_LANDSCAPE:
			this.manager.adWidth = 480;
			this.manager.adHeight = 320;
			break;
		case TABLET_RICH_MEDIA_INTERSTITIAL:
			this.manager.adWidth = 768;
			this.manager.adHeight = 1024;
			break;
		case TABLET_RICH_MEDIA_INTERSTITIAL_LANDSCAPE:
			this.manager.adWidth = 1024;
			this.manager.adHeight = 768;
			break;
		case RICH_MEDIA_GENERIC:
		default:
			this.manager.adWidth = 320;
			this.manager.adHeight = 480;
			break;

		}

		if (knownSlotSet.contains(this.adType)) {
			MiInterstitial interstitial = new MiInterstitial(this.manager.getContext(),
					slotID);

			interstitial.setPostitial(true);

			interstitial.setKey(slotID);

			interstitial.setSize(this.manager.adWidth, this.manager.adHeight);
			interstitial.setInterstitialAdListener(new MoPubListener(this));
			interstitial.load();
		} else {
			callback.onResult(new LoadResult(false, false, null));
		}
	}
}
