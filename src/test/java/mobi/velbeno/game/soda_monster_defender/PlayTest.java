/*
 * Plays real rounds by reading Play's private coins and coinCenters arrays through reflection. A
 * depth-first search finds the longest run of same-coloured neighbours, and Host swipes through
 * those cells' centres. The whole-round test repeats this until timeLeft reaches 0. It then checks
 * the score, the pause on back, the banner's visibility, AppInfo's page id and what Result pays.
 * The Result and Spin tests skip play and set those screens directly on the GL thread.
 */
package mobi.velbeno.game.soda_monster_defender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velrivio.dev.AppInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

import org.junit.Test;

public class PlayTest extends GameTestBase {

	/**
	 * Looks only at fields declared on the object's own class, not its superclasses, and lifts
	 * access checks to read private ones.
	 */
	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** The centres of a chain of same-coloured neighbours on the board, as long as can be found up to max. */
	private float[][] chain(final int max) {
		// Every cell is tried as a start, and only a strictly longer path replaces the best one.
		// Any coin gives at least a one-point chain. The chosen cells are then mapped to their
		// stored centres.
		return gl(() -> {
			Object play = game.getScreen();
			Object[][] coins = (Object[][]) field(play, "coins");
			float[][][] centers = (float[][][]) field(play, "coinCenters");
			List<int[]> best = new ArrayList<int[]>();
			for (int c = 0; c < coins.length; c++)
				for (int r = 0; r < coins[c].length; r++) {
					List<int[]> path = new ArrayList<int[]>();
					path.add(new int[] {c, r});
					List<int[]> found = extend(coins, path, max);
					if (found.size() > best.size()) best = found;
				}
			float[][] points = new float[best.size()][];
			for (int i = 0; i < points.length; i++) points[i] = centers[best.get(i)[0]][best.get(i)[1]];
			return points;
		});
	}

	private static int color(Object[][] coins, int[] p) throws Exception {
		// An empty cell gives -1, which matches no colour and stops a chain.
		return coins[p[0]][p[1]] == null ? -1 : (Integer) field(coins[p[0]][p[1]], "color");
	}

	/** Depth first, along Play's own neighbour rule (even columns sit half a cell lower). */
	private static List<int[]> extend(Object[][] coins, List<int[]> path, int max) throws Exception {
		int[] last = path.get(path.size() - 1);
		int color = color(coins, last);
		// A path ends at an empty cell, at a colour of 5 or more, or once it holds max cells.
		if (color < 0 || color >= 5 || path.size() >= max) return path;
		List<int[]> best = path;
		// The six neighbours are the cells above and below, the cells either side in the same row,
		// and the cells either side one row up or down. For example, even column 2 at row 3
		// reaches (1,4) and (3,4); odd column 3 at row 3 reaches (2,2) and (4,2).
		int up = last[0] % 2 == 0 ? 1 : -1;
		int[][] next = {{last[0], last[1] - 1}, {last[0], last[1] + 1}, {last[0] - 1, last[1]}, {last[0] + 1, last[1]},
				{last[0] - 1, last[1] + up}, {last[0] + 1, last[1] + up}};
		for (int[] n : next) {
			if (n[0] < 0 || n[0] >= coins.length || n[1] < 0 || n[1] >= coins[0].length || color(coins, n) != color) continue;
			boolean used = false;
			// A linear scan over the path keeps any cell from being used twice.
			for (int[] p : path) used |= Arrays.equals(p, n);
			if (used) continue;
			List<int[]> longer = new ArrayList<int[]>(path);
			longer.add(n);
			longer = extend(coins, longer, max);
			// Only a strictly longer result replaces the best, so among equal lengths the first
			// direction tried wins.
			if (longer.size() > best.size()) best = longer;
		}
		return best;
	}

	/** From the menu through Prepare to the play screen, which it returns. */
	private Object toPlay() {
		toPrepare();
		tap("start_up");
		pass(2);
		waitForScreen(Play.class);
		return game.getScreen();
	}

	/**
	 * The whole round, swiping the longest chain the board offers, up to six coins, about every half
	 * second of game time (15 frames and the swipe's own).
	 */
	@Test
	public void aWholeRoundOfLongChainsScoresPaysPausesOnBackAndEndsOnTheResultScreen() throws Exception {
		final Object play = toPlay();
		// The banner is taken as the second child of the first child of the content view.
		final View banner = ((ViewGroup) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		Host.waitFor("the in-game banner", () -> banner.getVisibility() == View.VISIBLE);
		assertEquals(4, AppInfo.appPageID);
		pass(3.5f);
		Host.swipe(chain(6));

		activity.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.frames(2);
		assertTrue(gl(() -> (Boolean) field(play, "paused")));
		tap("continue_up");
		assertFalse(gl(() -> (Boolean) field(play, "paused")));

		// Each loop step lets 15 frames run and then swipes the best chain of up to six, until
		// Play's timeLeft is no longer positive.
		while (gl(() -> (Float) field(play, "timeLeft")) > 0) {
			Host.frames(15);
			Host.swipe(chain(6));
		}
		assertTrue(gl(() -> (Integer) field(play, "score")) >= 100);
		passUntil("the result", () -> game.getScreen() instanceof Result);
		Host.waitFor("the banner to go", () -> banner.getVisibility() == View.GONE);
		assertEquals(5, AppInfo.appPageID);
		assertTrue(player().getGoldCoin() >= 1);
		assertTrue(player().getBestScore() >= 100);
		assertEquals(1, player().getDaily());
	}

	/** In combo mode, blue icons (a chain's fourth coin on) pay ten; a chain let go short keeps no icon. */
	@Test
	public void inComboModeBlueIconsPayTenAndAShortChainKeepsNoIcon() throws Exception {
		final Object play = toPlay();
		pass(3.5f);
		gl(() -> {
			// Combo mode is switched on directly through Play's private field, after 3.5 seconds
			// of game time have passed.
			Field comboMode = Play.class.getDeclaredField("comboMode");
			comboMode.setAccessible(true);
			comboMode.set(play, true);
			return null;
		});
		Host.swipe(chain(2));
		// After a two-coin chain, no coin may keep a linkReward.
		assertFalse(gl(() -> {
			for (Object[] column : (Object[][]) field(play, "coins"))
				for (Object coin : column) if (coin != null && field(coin, "linkReward") != null) return true;
			return false;
		}));

		int paid = 0;
		for (float[][] chain = chain(6); ; chain = chain(6)) {
			Host.swipe(chain);
			// the first coin has no icon; the second and third have gold ones
			if (chain.length >= 3) paid += 2 + 10 * (chain.length - 3);
			if (chain.length >= 4) break;
			pass(1);
		}
		pass(3);
		// After three more seconds, Play's goldCoin must equal the sum worked out above.
		assertEquals(paid, (int) gl(() -> (Integer) field(play, "goldCoin")));
	}

	@Test
	public void resultPaysCoinsExperienceALevelAndANewBestScore() {
		gl(() -> {
			game.getPlayer().setExp(90);
			game.getPlayer().setClock(1);
			// The round ends with 40 coins, a score of 20000 and 3 as the last monster, and starts
			// from 90 experience and one clock. The asserts that follow fix what the player holds
			// before and after the last close dialog.
			game.getResult().setResult(40, 20000, 3);
			game.setScreen(game.getResult());
			return null;
		});
		assertEquals(20200, player().getBestScore());
		assertEquals(40, player().getGoldCoin());
		assertEquals(3, player().getLastMonster());
		List<?> closes = buttons("close_up");
		// The last close button found is the one added latest, because buttons lists them in the
		// order they were added.
		tap((com.badlogic.gdx.scenes.scene2d.Actor) closes.get(closes.size() - 1));
		assertEquals(2, player().getLevel());
		assertEquals(10, player().getExp());
		assertEquals(2, player().getDiamond());
		assertEquals(5, player().getClock());
		tap("close2_up");
		assertTrue(buttons("close2_up").isEmpty());
	}

	@Test
	public void spinPaysTheCoinsTimesTheSlotItStopsOn() {
		gl(() -> {
			game.getSpin().setResult(100);
			game.setScreen(game.getSpin());
			return null;
		});
		tap("spin_up");
		// passUntil moves time on in half-second steps until an ok button shows, and fails after
		// 120 steps.
		passUntil("the spin to stop", () -> !buttons("ok_up").isEmpty());
		tap("ok_up");
		waitForScreen(Entry.class);
		int paid = player().getGoldCoin();
		// With a result of 100, the coins paid must be one of these five values.
		assertTrue("paid " + paid, Arrays.asList(51, 101, 202, 303, 404).contains(paid));
	}
}
