/*
 * Drives login, the ranking, clock sends, gifts, invites, score posting, friends' photo rows and
 * push rewards against FacebookService. The base test resets that service before each test. Its
 * account field chooses which id logs in next, and its online field decides whether calls succeed.
 * Rows are found by button art, and MyButton's note holds the id of the account each row belongs
 * to. Most checks poll with Host.waitFor, because the service answers after a delay.
 */
package mobi.velbeno.game.soda_monster_defender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import plain.FacebookService;

import org.junit.Test;

public class SocialTest extends GameTestBase {

	private List<String> notes(String art) {
		List<String> notes = new ArrayList<String>();
		// Casts each button to MyButton; a button of another class would throw here.
		for (Button button : buttons(art)) notes.add(((OtherPageBase.MyButton) button).getNote());
		return notes;
	}

	private void loginFromTheCoverPage() {
		tap("fb_login_up");
		waitForScreen(Entry.class);
		// The ranking counts as shown once any send_clock_up button is visible.
		Host.waitFor("the ranking", () -> !buttons("send_clock_up").isEmpty());
	}

	@Test
	public void loginFromTheCoverPageShowsTheRankingBestFirstAndAReloadFreesItsFonts() {
		loginFromTheCoverPage();
		assertEquals("100001", player().getPlayerId());
		// The two friends come best first, as their notes show.
		assertEquals(List.of("100002", "100003"), notes("send_clock_up"));

		// a reload of the ranking on resume frees the fonts of the rows it clears
		Host.frames(10);
		// The texture count is taken after ten settled frames. Resume reloads the ranking, and
		// after ten more frames the count must be the same, so the cleared rows' fonts were freed.
		int textures = gl(() -> Texture.getNumManagedTextures());
		gl(() -> {
			game.resume();
			return null;
		});
		Host.waitFor("the ranking", () -> !buttons("send_clock_up").isEmpty());
		Host.frames(10);
		assertEquals(textures, (int) gl(() -> Texture.getNumManagedTextures()));
	}

	@Test
	public void theSettingsSwitchLogsInAndOutAndEachAccountKeepsItsOwnData() {
		toMenu();
		tap("setting_up");
		// The same login button logs in when no one is logged in and logs out otherwise.
		tap("login");
		Host.waitFor("login", () -> "100001".equals(player().getPlayerId()));
		gl(() -> {
			game.getPlayer().changeGoldCoin(700);
			game.getPlayer().sent("100002", System.currentTimeMillis());
			return null;
		});
		tap("login");
		Host.waitFor("logout", () -> player().getPlayerId().equals(""));
		// Changing the account while logged out makes the next login use that id.
		FacebookService.get().account = "100003";
		tap("login");
		Host.waitFor("login", () -> "100003".equals(player().getPlayerId()));
		// The new account starts with no coins and no send record. When 100001 logs in again, its
		// 700 coins and its send time come back.
		assertEquals(0, player().getGoldCoin());
		assertEquals(0, player().lastSent("100002"));
		tap("login");
		Host.waitFor("logout", () -> player().getPlayerId().equals(""));
		FacebookService.get().account = "100001";
		tap("login");
		Host.waitFor("login", () -> "100001".equals(player().getPlayerId()));
		assertEquals(700, player().getGoldCoin());
		assertTrue(player().lastSent("100002") > 0);
	}

	@Test
	public void aClockSentToAFriendLocksItsRowForFiveMinutesAndTheOwnRowStaysLocked() {
		gl(() -> {
			game.getPlayer().setBestScore(100);
			return null;
		});
		// Logging in and setting the score 100 ahead of time puts the player's own row in the
		// ranking. That gives three send buttons, and the third, the player's own, stays disabled.
		FacebookService.get().login(id -> { });
		FacebookService.get().setScore(100, ok -> { });
		loginFromTheCoverPage();
		Host.waitFor("the own row", () -> buttons("send_clock_up").size() == 3);
		List<Button> sends = buttons("send_clock_up");
		assertTrue(sends.get(2).isDisabled());
		tap(sends.get(0));
		Host.waitFor("the sent dialog", () -> !buttons("ok_up").isEmpty());
		tap("ok_up");
		assertTrue(sends.get(0).isDisabled());
		assertFalse(sends.get(1).isDisabled());
		gl(() -> {
			// as when five minutes have passed since the clock was sent
			game.getPlayer().sent("100002", game.getPlayer().lastSent("100002") - 300000);
			return null;
		});
		pass(2);
		assertFalse(sends.get(0).isDisabled());
		assertTrue(sends.get(2).isDisabled());
	}

	@Test
	public void giftsInTheMailPayCoinsOrAClockWithAcceptAndAcceptAll() {
		FacebookService friend = FacebookService.get();
		// Account 100002 sends a gift to 100001, then the account switches back, so the login that
		// follows finds the gift waiting.
		friend.account = "100002";
		friend.login(id -> { });
		friend.sendGift("100001", id -> { });
		friend.account = "100001";
		loginFromTheCoverPage();
		gl(() -> {
			// The mail is stored in preferences named by the account id, here 100001. It adds an
			// m0 coin entry beside the gift.
			Preferences prefs = Gdx.app.getPreferences("100001");
			prefs.putInteger("m0", 300);
			prefs.flush();
			return null;
		});
		int clocks = player().getClock();
		tap("mail_up");
		// Three rows are expected: the clock gift uses accept_up_a, and the coin rows use
		// accept_up_b.
		Host.waitFor("the gifts", () -> buttons("accept_up_a").size() + buttons("accept_up_b").size() == 3);
		tap("accept_up_a");
		Host.waitFor("the clock gift", () -> buttons("accept_up_a").isEmpty());
		assertEquals(clocks + 1, player().getClock());
		tap("accept_all_up");
		Host.waitFor("the coin gifts", () -> buttons("accept_up_b").isEmpty());
		// The coin rows together pay 800.
		assertEquals(800, player().getGoldCoin());
		tap("back_up");
		tap("mail_up");
		Host.frames(10);
		// Opening the mail again shows no coin rows, so accepted entries do not come back.
		assertTrue(buttons("accept_up_b").isEmpty());
	}

	@Test
	public void sentInvitesPayRemoveTheRowMoveTheBarAndRaiseTheCharacterLevel() {
		loginFromTheCoverPage();
		gl(() -> {
			// Sending one invite from 9 makes 10, pays 1000 coins, raises the character level to 2
			// and removes one row. Sending from 29 makes 30 and level 3, with another row gone.
			game.getPlayer().setInvites(9);
			return null;
		});
		tap(buttons("invite_up").get(0));
		Host.waitFor("the friends", () -> buttons("invite_row_bt_up").size() == 5);
		tap(buttons("invite_row_bt_up").get(0));
		Host.waitFor("the invite", () -> buttons("invite_row_bt_up").size() == 4);
		assertEquals(1000, player().getGoldCoin());
		assertEquals(10, player().getInvites());
		assertEquals(2, player().getCharLevel());
		gl(() -> {
			game.getPlayer().setInvites(29);
			return null;
		});
		tap(buttons("invite_row_bt_up").get(0));
		Host.waitFor("the invite", () -> buttons("invite_row_bt_up").size() == 3);
		assertEquals(30, player().getInvites());
		assertEquals(3, player().getCharLevel());
	}

	/** Ends a round with this score, as Play does. */
	private void showResult(final int score) {
		gl(() -> {
			// Coins 0 and monster 1 keep the result's other pay-outs out of the way.
			game.getResult().setResult(0, score, 1);
			game.setScreen(game.getResult());
			return null;
		});
	}

	@Test
	public void aNewBestScoreIsSetAndPostedAndAFailedSetIsFlaggedForResending() {
		loginFromTheCoverPage();
		showResult(5000);
		tap("share_up");
		Host.waitFor("the score", () -> !gl(() -> game.getPlayer().isResendingBestScore()) );
		// With the service offline, setting 9000 fails and the player is flagged to resend. Once
		// back online, the next result, even with a score of 10, clears the flag.
		FacebookService.get().online = false;
		showResult(9000);
		Host.waitFor("the failed set", () -> gl(() -> game.getPlayer().isResendingBestScore()));
		FacebookService.get().online = true;
		showResult(10);
		Host.waitFor("the resent score", () -> !gl(() -> game.getPlayer().isResendingBestScore()));
	}

	@Test
	public void aFriendsRowShowsItsPhotoAndAchievementsAndAReloadFreesThePhotos() {
		loginFromTheCoverPage();
		final String[] icons = {"char2", "char3"};
		final List<Texture> photos = new ArrayList<Texture>();
		// The check is repeated until it holds. A FbUserPhotoRow counts when it holds an image
		// whose texture is 128 wide and is not the atlas texture, together with an image at the x
		// of the next expected icon: char2 for the first row, char3 for the second. Each try
		// clears photos, so only the last try's textures stay.
		Host.waitFor("photos and icons", () -> gl(() -> {
			int found = 0;
			photos.clear();
			for (Actor actor : all(stage().getRoot())) {
				if (!(actor instanceof OtherPageBase.FbUserPhotoRow)) continue;
				boolean photo = false, icon = false;
				for (Actor child : ((Group) actor).getChildren()) {
					if (!(child instanceof Image) || !(((Image) child).getDrawable() instanceof TextureRegionDrawable)) continue;
					TextureRegionDrawable drawable = (TextureRegionDrawable) ((Image) child).getDrawable();
					if (drawable.getRegion().getTexture() != game.getTextureAtlas().findRegion("frame").getTexture()
							&& drawable.getRegion().getTexture().getWidth() == 128) {
						photo = true;
						photos.add(drawable.getRegion().getTexture());
					}
					icon |= drawable.getRegion().getRegionX() == game.getTextureAtlas().findRegion(icons[found]).getRegionX();
				}
				if (photo && icon) found++;
				if (found == 2) return true;
			}
			return false;
		}));
		gl(() -> {
			game.resume();
			return null;
		});
		// After resume reloads the rows, each stored photo texture has handle 0.
		for (Texture photo : photos) assertEquals(0, photo.getTextureObjectHandle());
	}

	/**
	 * Lists every descendant in pre-order, visible or not.
	 */
	private static List<Actor> all(Group group) {
		List<Actor> all = new ArrayList<Actor>();
		for (Actor actor : group.getChildren()) {
			all.add(actor);
			if (actor instanceof Group) all.addAll(all((Group) actor));
		}
		return all;
	}

	@Test
	public void offerWallAndBrandConnectRewardsArriveByPush() {
		toPrepare();
		String pkg = activity.get().getPackageName();
		// The push is sent to the app's own package with the category set to it, and its Message
		// extra holds a URL. After it arrives, each offer button pays when tapped: 100 coins, then
		// 50 more, for 150.
		activity.get().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
				.putExtra("Message", "http://news.example/1"));
		Host.frames(2);
		tap("offer_wall_down");
		Host.waitFor("the offer wall's coins", () -> player().getGoldCoin() == 100);
		tap("brand_connect_down");
		Host.waitFor("brand connect's coins", () -> player().getGoldCoin() == 150);
	}
}
