/*
 * Holds one player's progress and settings and persists them in libGDX Preferences. The audio
 * toggles and the name of the last player's store live in a shared "general" store. All other
 * values live in a per-player store named by it; read loads that store into the fields and save
 * writes all of them back. Most setters update their field and key and flush at once, so no
 * separate save call is needed. setPlayerId can switch the object to another store and reload from
 * it. The last-sent map is kept as one "id:time;id:time" string, and message entries m0, m1, ...
 * are scanned from a stored start index.
 */
package mobi.velbeno.game.soda_monster_defender;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Player {
    /**
     * An empty string marks a player without an id; setPlayerId and read both rely on "" for that
     * case.
     */
    private String playerId;
    private int charLevel;
    private int pockyLevel;
    private int diamond;
    private int goldCoin;
    private int level;
    private int exp;
    private int bestScore;
    private int lastMonster;
    private int clock;
    private long clockTimer;
    /**
     * Counter tied to the day in dailyTimer; getDaily resets it to 0 once the stored day is no
     * longer today.
     */
    private int daily;
    private String dailyTimer;
    private int invites;
    private boolean musicOn = true;
    private boolean soundEffectOn = true;
    /**
     * Maps a user id to a long time value; its keys also make up the set getFriends returns.
     */
    private Map<String, Long> lastSent = new HashMap<String, Long>();
    private boolean resendingBestScore;
    /**
     * -1 means not yet set; setType writes a value only while it is -1.
     */
    private int type = -1;

    /**
     * Field initializers run before the constructor body, so Gdx.app must already exist when a
     * Player is created.
     */
    private Preferences general = Gdx.app.getPreferences("general");
    private Preferences preferences;

    public Player() {
        musicOn = general.getBoolean("musicOn", true);
        soundEffectOn = general.getBoolean("soundEffectOn", true);

        // The per-player store is named by the last player id remembered in "general", or "player"
        // if there is none.
        preferences = Gdx.app.getPreferences(general.getString("lastPlayer", "player"));
        read();
        // Saving straight after reading writes the defaults for any missing keys, so the store
        // then holds every key.
        save();
    }

    private void read() {
        playerId = preferences.getString("playerId", "");
        charLevel = preferences.getInteger("charLevel", 1);
        pockyLevel = preferences.getInteger("pockyLevel", 1);
        diamond = preferences.getInteger("diamond", 0);
        goldCoin = preferences.getInteger("goldCoin", 0);
        level = preferences.getInteger("level", 1);
        exp = preferences.getInteger("exp", 0);
        bestScore = preferences.getInteger("bestScore", 0);
        lastMonster = preferences.getInteger("lastMonster", 1);
        clock = preferences.getInteger("clock", 5);
        clockTimer = preferences.getLong("clockTimer", 0);
        daily = preferences.getInteger("daily", 0);
        dailyTimer = preferences.getString("dailyTimer", "");
        invites = preferences.getInteger("invites", 0);
        String ls = preferences.getString("lastSent", "");
        lastSent.clear();
        // The empty check matters: splitting "" would yield one empty item with no ':' and
        // substring would fail. Example: "a:100;b:200" gives {a=100, b=200}.
        if (!ls.equals("")) {
            final String[] items = ls.split(";");
            for (String item : items) {
                int p = item.indexOf(':');
                lastSent.put(item.substring(0, p), Long.valueOf(item.substring(p + 1)));
            }
        }
        // The fallback is the field's current value: false on the first read, but after a store
        // switch it is whatever the previous store held.
        resendingBestScore = preferences.getBoolean("resendingBestScore", resendingBestScore);
        type = preferences.getInteger("type", -1);
    }

    public void save() {
        preferences.putString("playerId", playerId);
        preferences.putInteger("charLevel", charLevel);
        preferences.putInteger("pockyLevel", pockyLevel);
        preferences.putInteger("diamond", diamond);
        preferences.putInteger("goldCoin", goldCoin);
        preferences.putInteger("level", level);
        preferences.putInteger("exp", exp);
        preferences.putInteger("bestScore", bestScore);
        preferences.putInteger("lastMonster", lastMonster);
        preferences.putInteger("clock", clock);
        preferences.putLong("clockTimer", clockTimer);
        preferences.putInteger("daily", daily);
        preferences.putString("dailyTimer", dailyTimer);
        preferences.putInteger("invites", invites);
        StringBuilder ls = new StringBuilder();
        for (String userId : lastSent.keySet()) {
            ls.append(userId).append(":").append(lastSent.get(userId)).append(";");
        }
        // Drops the trailing ';' so the string matches what read splits; an empty map writes "".
        if (ls.length() > 0)
            ls.deleteCharAt(ls.length() - 1);
        preferences.putString("lastSent", ls.toString());
        preferences.putBoolean("resendingBestScore", resendingBestScore);
        preferences.putInteger("type", type);
        preferences.flush();
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getCharLevel() {
        return charLevel;
    }

    public int getPockyLevel() {
        return pockyLevel;
    }

    public int getDiamond() {
        return diamond;
    }

    public int getGoldCoin() {
        return goldCoin;
    }

    public int getLevel() {
        return level;
    }

    public int getExp() {
        return exp;
    }

    public int getBestScore() {
        return bestScore;
    }

    public int getLastMonster() {
        return lastMonster;
    }

    public int getClock() {
        return clock;
    }

    public long getClockTimer() {
        return clockTimer;
    }

    public int getDaily() {
        // Compares today's local date as yyyy-MM-dd with dailyTimer; on a new day this getter also
        // writes 0 to the store.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        if (!today.equals(dailyTimer))
            setDaily(0);
        return daily;
    }

    public String getDailyTimer() {
        return dailyTimer;
    }

    public int getInvites() {
        return invites;
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    public boolean isSoundEffectOn() {
        return soundEffectOn;
    }

    public int getType() {
        return type;
    }

    public void setPlayerId(String playerId) {
        // Cases: the same id does nothing. The reserved name "player", or a store that already
        // holds an id, is adopted and read. A fresh store is read if the current player already
        // has an id, which resets the fields to defaults. If the current id is empty, the
        // in-memory progress is saved into the fresh store under the new id.
        if (!this.playerId.equals(playerId)) {
            Preferences p = Gdx.app.getPreferences(playerId);
            if (playerId.equals("player") || !p.getString("playerId", "").equals("")) {
                preferences = p;
                read();
            } else {
                preferences = p;
                if (!this.playerId.equals("")) {
                    // Reading a store that has no id yields defaults, including an empty playerId.
                    read();
                } else {
                    // The progress of a player without an id carries over to the new id.
                    this.playerId = playerId;
                    save();
                }
            }
            // Remembered so the next constructor opens this player's store.
            general.putString("lastPlayer", playerId);
            general.flush();
        }
    }

    public void setCharLevel(int charLevel) {
        this.charLevel = charLevel;
        preferences.putInteger("charLevel", charLevel);
        preferences.flush();
    }

    public void setPockyLevel(int pockyLevel) {
        this.pockyLevel = pockyLevel;
        preferences.putInteger("pockyLevel", pockyLevel);
        preferences.flush();
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
        preferences.putInteger("diamond", diamond);
        preferences.flush();
    }

    public void changeGoldCoin(int goldCoin) {
        // Adds a delta rather than setting a value: a negative argument subtracts, and no lower
        // bound is applied.
        this.goldCoin += goldCoin;
        preferences.putInteger("goldCoin", this.goldCoin);
        preferences.flush();
    }

    public void setLevel(int level) {
        this.level = level;
        preferences.putInteger("level", level);
        preferences.flush();
    }

    public void setExp(int exp) {
        this.exp = exp;
        preferences.putInteger("exp", exp);
        preferences.flush();
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
        preferences.putInteger("bestScore", bestScore);
        preferences.flush();
    }

    public void setLastMonster(int lastMonster) {
        this.lastMonster = lastMonster;
        preferences.putInteger("lastMonster", lastMonster);
        preferences.flush();
    }

    public void setClock(int clock) {
        this.clock = clock;
        preferences.putInteger("clock", clock);
        preferences.flush();
    }

    public void setClockTimer(long clockTimer) {
        this.clockTimer = clockTimer;
        preferences.putLong("clockTimer", clockTimer);
        preferences.flush();
    }

    public void setDaily(int daily) {
        this.daily = daily;
        preferences.putInteger("daily", daily);
        preferences.flush();
        // Only the value 1 stamps today's date, so the day is recorded when the counter first
        // reaches 1.
        if (this.daily == 1) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdf.format(new Date());
            setDailyTimer(today);
        }
    }

    public void setDailyTimer(String dailyTimer) {
        this.dailyTimer = dailyTimer;
        preferences.putString("dailyTimer", dailyTimer);
        preferences.flush();
    }

    public void setInvites(int invites) {
        this.invites = invites;
        // Thresholds set charLevel rather than raise it: 35 invites gives 3, 12 gives 2 even if it
        // was higher, and below 10 charLevel is left as it is.
        if (invites >= 50) {
            charLevel = 4;
            preferences.putInteger("charLevel", charLevel);
        } else if (invites >= 30) {
            charLevel = 3;
            preferences.putInteger("charLevel", charLevel);
        } else if (invites >= 10) {
            charLevel = 2;
            preferences.putInteger("charLevel", charLevel);
        }
        preferences.putInteger("invites", invites);
        preferences.flush();
    }

    public void sent(String userId, long time) {
        lastSent.put(userId, time);
        // Rebuilds the same "id:time;..." string as save but writes only the lastSent key.
        StringBuilder ls = new StringBuilder();
        for (String key : lastSent.keySet()) {
            ls.append(key).append(":").append(lastSent.get(key)).append(";");
        }
        if (ls.length() > 0)
            ls.deleteCharAt(ls.length() - 1);
        preferences.putString("lastSent", ls.toString());
        preferences.flush();
    }

    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
        // Kept in the shared store, so audio settings apply to every player on the device.
        general.putBoolean("musicOn", musicOn);
        general.flush();
    }

    public void setSoundEffectOn(boolean soundEffectOn) {
        this.soundEffectOn = soundEffectOn;
        general.putBoolean("soundEffectOn", soundEffectOn);
        general.flush();
    }

    public void setType(int type) {
        // The first call wins; later calls only log the stored type.
        if (this.type == -1) {
            Gdx.app.log("SodaMonster", "App Type = " + type);
            this.type = type;
            preferences.putInteger("type", type);
            preferences.flush();
        } else {
            Gdx.app.log("SodaMonster", "Installed Type = " + this.type);
        }
    }

    public Set<String> getFriends() {
        // Returns a copy, so callers cannot change lastSent through it.
        Set<String> set = new HashSet<String>();
        set.addAll(lastSent.keySet());
        return set;
    }

    public long lastSent(String userId) {
        Long time = lastSent.get(userId);
        // 0 stands for a user with no recorded time.
        return time == null ? 0 : time;
    }

    public void setResendingBestScore(boolean resendingBestScore) {
        this.resendingBestScore = resendingBestScore;
        preferences.putBoolean("resendingBestScore", resendingBestScore);
        preferences.flush();
    }

    public boolean isResendingBestScore() {
        return resendingBestScore;
    }

    public Map<String, Integer> getMessages() {
        Map<String, Integer> messages = new HashMap<String, Integer>();
        int mcode = preferences.getInteger("mcode", 0);
        // Scans upward from mcode until a key is missing (read as -1); 0 marks a deleted entry and
        // is skipped. Example: mcode 2, m2=0, m3=5, m4 absent gives {m3=5}.
        while (true) {
            int v = preferences.getInteger("m"+mcode, -1);
            if (v == -1)
                break;
            else if (v > 0) {
                messages.put("m"+mcode, v);
            }
            ++mcode;
        }
        return messages;
    }

    public void deleteMessage(String mcode) {
        // The key is set to 0 rather than removed, so the scan in getMessages can still step past
        // it to later entries.
        preferences.putInteger(mcode, 0);
        preferences.flush();
        regularizeMcode();
    }

    // Drops leading deleted messages so that "mcode" points at the first live one.
    private void regularizeMcode() {
        int mcode = preferences.getInteger("mcode", 0);
        while (true) {
            int v = preferences.getInteger("m"+mcode, -1);
            // Example: mcode 0 with m0=0, m1=0, m2=7 removes m0 and m1 and stores mcode 2; a 0
            // after a live entry stays until everything before it is deleted.
            if (v == 0) {
                preferences.remove("m"+mcode);
                mcode++;
            } else {
                break;
            }
        }
        preferences.putInteger("mcode", mcode);
        preferences.flush();
    }
}
