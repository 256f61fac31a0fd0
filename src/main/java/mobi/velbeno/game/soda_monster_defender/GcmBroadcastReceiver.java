package mobi.velbeno.game.soda_monster_defender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Credits gold coins named in an incoming push message to the running game.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a message naming "the N coin" reward pays; other push messages are not for this receiver.
        String message = intent.getStringExtra("Message");
        if (message == null) return;
        // Needs text both before "the" and after "coin"; e.g. "You got the 50 coin bonus!" yields
        // 50.
        Matcher m = Pattern.compile(".+the (\\d+) coin.+").matcher(message);
        if (!m.find()) return;
        int coins = Integer.parseInt(m.group(1));
        // Relies on MainActivity.theGame being set before any message arrives.
        MainActivity.theGame.goldCoinFromAd(coins);
    }
}
