/*
 * Turns a load request into an SDK interstitial request on the adapter's handler. run parses the
 * slot string into a type-to-id map, picks the id for the requested type and initializes the SDK
 * once per adapter. It stores the ad's dp size on the adapter, then, for supported types,
 * configures and loads an MiInterstitial whose MoPubListener reports back through callback.
 * Missing ids and unsupported types report a failed LoadResult instead.
 */
package unnamed;

import android.view.ViewGroup;

import com.massiveimpact.ads.MassiveImpact;
import com.massiveimpact.ads.MiInterstitial;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class SlotLoadTask implements Runnable {
	
	private String slotIds;
	final AdType adType;
	final ResultCallback callback;
	final ViewGroup container;
	final AdInterstitialAdapter manager;

	SlotLoadTask(AdInterstitialAdapter manager, String slotIds, AdType adType, ResultCallback callback, ViewGroup container) {
		this.manager = manager;
		this.slotIds = slotIds;
		this.adType = adType;
		this.callback = callback;
		this.container = container;
	}

	@Override
	public final void run() {		
		// slot ids come as "TYPE=id;TYPE=id"
		Map<String, String> keyMap = new HashMap<String, String>();
		// A part without "=" is skipped. A part like "A=" throws, because split drops the trailing
		// empty field and keyAndValue[1] does not exist.
		for (String part : this.slotIds.split(";")) {
			if (part.contains("=")) {
				// A part with several "=" keeps only the text between the first two, so "A=b=c"
				// maps A to b; a repeated key keeps its last value.
				String[] keyAndValue = part.split("=");
				String key = keyAndValue[0];
				String value = keyAndValue[1];
				keyMap.put(key, value);
			}
		}
		
		// Keys must equal adType.toString(); a type with no entry fails the load at once.
		String slotId = keyMap.get(adType.toString());
		if (slotId == null) {
			callback.onResult(new LoadResult(false, false, null));
			return;
		}
		
		// The first load that finds an id initializes the SDK with it; later loads on the same
		// adapter skip this even with a different id.
		if (!manager.appInitialized) {
			manager.appInitialized = true;
			MassiveImpact.init(manager.getContext(), slotId);
		}
		
		// Types this path will load; any other type still gets a size below but then fails.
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
		
		knownSlotSet.add(AdType.VIDEO);
		
		// Width and height in dp are written to the adapter before the support check. For example,
		// TABLET_STATIC_INTERSTITIAL_LANDSCAPE gives 1024 x 768, while RICH_MEDIA_GENERIC, VIDEO
		// and any unlisted type fall to 320 x 480.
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
					slotId);

			interstitial.setPostitial(true);

			interstitial.setKey(slotId);

			// The size chosen above is passed on, e.g. 320 x 50 for either banner type.
			interstitial.setSize(this.manager.adWidth, this.manager.adHeight);
			// The listener keeps this task, which gives the callbacks the adapter, container, ad
			// type and result callback.
			interstitial.setInterstitialAdListener(new MoPubListener(this));
			interstitial.load();
		} else {
			callback.onResult(new LoadResult(false, false, null));
		}
	}
}
