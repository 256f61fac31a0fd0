package mobi.velbeno.game.soda_monster_defender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GcmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Matcher m = Pattern.compile(".+the (\\d+) coin.+").matcher(intent.getExtras().getString("Message"));
        m.find();
        int coins = Integer.parseInt(m.group(1));
        MainActivity.theGame.goldCoinFromAd(coins);
    }
}
