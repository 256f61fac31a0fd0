/*
 * Declares login, score, friend, invite and gift operations that an outside implementation
 * supplies; only getPicture returns a value, and it may throw IOException.
 */
package mobi.velbeno.game.soda_monster_defender;

import java.io.IOException;
import java.util.List;

public interface FacebookFunctions {
    void login();
    void logout();
    void clear();
    void postBestScore(int bestScore);

    String getPicture(String friendId) throws IOException;
    void getFriends();
    void getAchievements(String achievementId);
    void sendInvite(String message);

    void getGifts();
    void sendGift(String giftId);

    void setScore(int score);
    void getScores();
    void acceptGifts(List<String[]> requests);
}
