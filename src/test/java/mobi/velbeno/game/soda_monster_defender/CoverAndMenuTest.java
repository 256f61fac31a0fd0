/*
 * Drives the cover page, menu, settings, tutorial, about page and exit dialog with GameTestBase's
 * taps, and checks the player state that must outlast a restart. A restart destroys the activity
 * and builds a new one. Screen changes are awaited with waitForScreen, and player values are read
 * on the GL thread.
 */
package mobi.velbeno.game.soda_monster_defender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import host.Host;

import org.junit.Test;

public class CoverAndMenuTest extends GameTestBase {

	@Test
	public void skipLeadsToTheMenuAndAPlayerWithAnIdGoesOnByItself() {
		// This is read before any tap, so it is the value the game starts with.
		assertEquals(60, TheGame.gameTime);
		toMenu();
		gl(() -> {
			game.getPlayer().setPlayerId("100001");
			return null;
		});
		restart();
		// Once an id is set, the new start shows no skip button and reaches Entry with no tap.
		assertTrue(buttons("skip_up").isEmpty());
		waitForScreen(Entry.class);
	}

	@Test
	public void soundAndMusicSwitchesAreKeptAcrossARestart() {
		toMenu();
		tap("setting_up");
		tap(buttons("setting_on").get(0));
		tap(buttons("setting_on").get(1));
		assertFalse(player().isSoundEffectOn());
		assertFalse(player().isMusicOn());
		assertFalse(gl(() -> game.getMusic().isPlaying()));
		restart();
		assertFalse(player().isSoundEffectOn());
		assertFalse(player().isMusicOn());
		// the music setting starts no login
		toMenu();
		// Ten frames give a login time to begin; the id is still empty, so none did.
		Host.frames(10);
		assertEquals("", player().getPlayerId());
	}

	@Test
	public void tutorialShowsFourPagesThenTheMenuAndAboutGoesBack() {
		toMenu();
		tap("setting_up");
		tap("tutorial_up");
		waitForScreen(Tutorial.class);
		for (int page = 1; page <= 4; page++) {
			final int shown = page;
			// Page n is the stage actor at index n - 1. For example, page 1 is actor 0. Each
			// ok2_up tap moves on by one page.
			assertTrue(gl(() -> ((Tutorial) game.getScreen()).stage.getActors().get(shown - 1).isVisible()));
			tap("ok2_up");
		}
		waitForScreen(Entry.class);
		tap("setting_up");
		tap("about_up");
		waitForScreen(About.class);
		assertEquals(6, game.getPageId());
		tap("back_up");
		waitForScreen(Entry.class);
	}

	@Test
	public void backKeyOnTheMenuAsksToExitAndOkLeaves() {
		toMenu();
		// The key goes straight to the activity. Two frames later it must not be finishing,
		// because only the ok tap on the dialog closes it.
		activity.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.frames(2);
		assertFalse(activity.get().isFinishing());
		tap("ok_up");
		Host.waitFor("the app to finish", () -> activity.get().isFinishing());
	}
}
