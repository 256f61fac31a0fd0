package plain;

import android.content.Context;
import android.content.Intent;

/**
 * Plain stand-in for the offer wall and brand connect, which are not rebuilt here: it opens
 * nothing. The reward of a completed offer reaches the app as the offer service sends it, a push
 * message saying "... the N coin ...".
 */
public final class OfferWall {
	private OfferWall() {
	}

	public static void show(Context context, String placement, int coins) {
		String pkg = context.getPackageName();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg);
		push.putExtra("Title", placement);
		push.putExtra("Message", "Offer completed: the " + coins + " coin reward is yours!");
		push.putExtra("Text", coins + " coins were added to your purse.");
		push.putExtra("Subscript", "0");
		context.sendBroadcast(push);
	}
}
