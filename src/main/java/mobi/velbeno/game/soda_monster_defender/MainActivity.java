/*
 * Builds a RelativeLayout with the libGDX game view filling it and the in-game banner pinned to
 * the bottom over it, then registers itself as the game's four listeners. The game calls back from
 * its own thread, so every view change is posted to the UI thread. Page callbacks report to
 * AppInfo, and only play() shows the banner; exit() shows the interstitial and finishes.
 */
package mobi.velbeno.game.soda_monster_defender;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.velrivio.banner_system.MiInterstitialAdView;
import com.velrivio.banner_system.ingamebanner.MassiveImpactAdView;
import com.velrivio.dev.AppInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import plain.FacebookService;
import plain.OfferWall;

/**
 * The game's activity: runs TheGame on libGDX and is its host. It answers the game's Facebook and
 * offer-wall calls, shows the in-game banner while a round is played and the exit interstitial on
 * leaving, and keeps the banner SDK told of the app's start, end and pages.
 */
public class MainActivity extends AndroidApplication implements FacebookFunctions, ExternalFunctions, ScreenListener, ExitListener {
	/**
	 * Set by each onCreate; onPause and the page callbacks read its player, so they rely on
	 * onCreate having run.
	 */
	public static TheGame theGame;

	private final FacebookService facebook = FacebookService.get();
	private MassiveImpactAdView banner;
	private MiInterstitialAdView interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppInfo gets the activity before any of its set calls here or in the callbacks below.
		AppInfo.getInstance(this);

		theGame = new TheGame();
		View gameView = initializeForView(theGame, new AndroidApplicationConfiguration());
		theGame.setFacebookFunctions(this);
		theGame.setExternalFunctions(this);
		theGame.setScreenListener(this);
		theGame.setExitListener(this);
		theGame.setType(0);

		// The banner starts hidden and paused, and play() is the only place that resumes it.
		banner = new MassiveImpactAdView(this);
		banner.setVisibility(View.GONE);
		banner.pause();
		interstitial = new MiInterstitialAdView(this);

		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(gameView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Added after the game view, so the banner draws on top of it at the bottom edge.
		layout.addView(banner, params);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume counts as an app start, matched by setAppEnd in onPause.
		AppInfo.getInstance(this);
		AppInfo.setAppStart();
	}

	@Override
	protected void onPause() {
		// The end is reported with the player's id before the activity pauses.
		AppInfo.setAppEnd(theGame.getPlayer().getPlayerId());
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys get the default handling. Back is consumed, and the exit question runs
		// through postRunnable, so the game is touched only on its render thread.
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		Gdx.app.postRunnable(() -> theGame.confirmExit());
		return true;
	}

	// ScreenListener: the banner SDK's pages, and the banner shown only while a round is played.

	@Override
	public void about() {
		AppInfo.setGameAboutPage();
		showBanner(false);
	}

	@Override
	public void menu() {
		// Going to the menu ends the current level's stage with false, and result() ends it with
		// true; both read the level at call time.
		AppInfo.setGameStageEnd(stage(), false);
		AppInfo.setGameMenuPage();
		showBanner(false);
	}

	@Override
	public void play() {
		AppInfo.setGameStageStart(stage());
		showBanner(true);
	}

	@Override
	public void result() {
		AppInfo.setGameStageEnd(stage(), true);
		showBanner(false);
	}

	private int stage() {
		return theGame.getPlayer().getLevel();
	}

	private void showBanner(final boolean show) {
		// The callbacks may come from the game's thread, so the view change is posted to the UI
		// thread; a hidden banner is paused and a shown one resumed.
		runOnUiThread(() -> {
			banner.setVisibility(show ? View.VISIBLE : View.GONE);
			if (show) banner.resume();
			else banner.pause();
		});
	}

	// ExitListener

	@Override
	public void exit() {
		runOnUiThread(() -> {
			// The interstitial is shown and the activity finished in the same UI task.
			interstitial.showBanner();
			finish();
		});
	}

	// ExternalFunctions

	@Override
	public void brandConnect() {
		OfferWall.show(this, "Brand connect", 50);
	}

	@Override
	public void showOfferWall() {
		OfferWall.show(this, "Offer wall", 100);
	}

	// FacebookFunctions: each answer comes back to the game through its fb* callbacks.

	@Override
	public void login() {
		facebook.login(id -> theGame.fbLoggedIn(id));
	}

	@Override
	public void logout() {
		facebook.logout(() -> theGame.fbLoggedOut());
	}

	@Override
	public void clear() {
		facebook.clear();
	}

	@Override
	public void postBestScore(int bestScore) {
		facebook.postBestScore(bestScore);
	}

	@Override
	public String getPicture(String friendId) throws IOException {
		// Uses the app's cache folder, and an IOException from the lookup reaches the game.
		return facebook.getPicture(friendId, getCacheDir());
	}

	@Override
	public void getFriends() {
		facebook.getFriends(friends -> theGame.fbGotFriends(friends));
	}

	@Override
	public void getAchievements(final String achievementId) {
		facebook.getAchievements(achievementId, achievements -> theGame.fbGotAchievements(achievementId, achievements));
	}

	@Override
	public void sendInvite(String message) {
		facebook.sendInvite(message, id -> theGame.fbInviteSent(id));
	}

	@Override
	public void getGifts() {
		facebook.getGifts(gifts -> theGame.fbGotGifts(gifts));
	}

	@Override
	public void sendGift(String giftId) {
		facebook.sendGift(giftId, id -> theGame.fbGiftSent(id));
	}

	@Override
	public void setScore(int score) {
		// A non-null answer counts as success.
		facebook.setScore(score, success -> theGame.fbScoreSet(success != null));
	}

	@Override
	public void getScores() {
		facebook.getScores(scores -> theGame.fbGotScores(scores));
	}

	@Override
	public void acceptGifts(List<String[]> requests) {
		// A failed accept pays nothing and gives the buttons back.
		facebook.acceptGifts(requests, accepted -> theGame.fbGiftsAccepted(accepted != null ? accepted : new ArrayList<String[]>()));
	}
}
