/*
 * Exercises the menu dialogs: mail, gold and clock purchases, the shop, the daily bonus, Prepare's
 * options and the no-clock dialog. Each test first seeds the player or its preferences on the GL
 * thread through set. It then taps buttons found by their art and reads the player back to check
 * what was paid or spent.
 */
package mobi.velbeno.game.soda_monster_defender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.List;

import org.junit.Test;

public class MenuDialogsTest extends GameTestBase {

	/**
	 * Runs the change on the GL thread and discards the result, so seeding happens on the same
	 * thread the game's own updates use.
	 */
	private void set(final Runnable change) {
		gl(() -> {
			change.run();
			return null;
		});
	}

	@Test
	public void mailPaysLocalRewardsOnceWithAcceptAndAcceptAll() {
		set(() -> {
			// Three mail entries, m0 to m2, are written to the "player" preferences before the
			// menu opens. Their sum, 300 + 200 + 100 = 600, is the total that accept-all must
			// reach.
			Preferences prefs = Gdx.app.getPreferences("player");
			prefs.putInteger("m0", 300);
			prefs.putInteger("m1", 200);
			prefs.putInteger("m2", 100);
			prefs.flush();
		});
		toMenu();
		tap("mail_up");
		// opening the mail again frees the font of the rows it clears
		final Button row = buttons("accept_up_b").get(0);
		// Keeps the texture behind the font of the first row's label. After the mail is closed and
		// opened again, that texture's handle must be 0.
		Texture rowFont = gl(() -> {
			for (Actor actor : row.getParent().getChildren())
				if (actor instanceof Label) return ((Label) actor).getStyle().font.getRegion().getTexture();
			return null;
		});
		tap("back_up");
		tap("mail_up");
		assertEquals(0, rowFont.getTextureObjectHandle());
		List<Button> accepts = buttons("accept_up_b");
		assertEquals(3, accepts.size());
		tap(accepts.get(0));
		int afterOne = player().getGoldCoin();
		// The rows may come in any order, so the first accept pays any one of the three amounts.
		assertTrue(afterOne == 300 || afterOne == 200 || afterOne == 100);
		assertEquals(2, buttons("accept_up_b").size());
		tap("accept_all_up");
		assertEquals(600, player().getGoldCoin());
		assertTrue(buttons("accept_up_b").isEmpty());
		assertTrue(gl(() -> game.getPlayer().getMessages().isEmpty()));
	}

	@Test
	public void goldIsBoughtWithDiamondsOnlyWhenThereAreEnough() {
		set(() -> game.getPlayer().setDiamond(15));
		toMenu();
		tap("add_gold_coin_up");
		// With 15 diamonds the second offer is disabled, and a tap on it changes nothing. The
		// first offer costs 10, leaving 5, and gives 6000 coins.
		assertTrue(buttons("buy_gold_coin2_up").get(0).isDisabled());
		tap("buy_gold_coin2_up");
		assertEquals(15, player().getDiamond());
		tap("buy_gold_coin1_up");
		assertEquals(5, player().getDiamond());
		assertEquals(6000, player().getGoldCoin());
	}

	@Test
	public void clocksAreBoughtWithADiamondAndRefillEveryTenMinutes() {
		set(() -> {
			game.getPlayer().setDiamond(1);
			game.getPlayer().setClock(2);
			// The timer is set 25 minutes back, so the clocks rise from 2 to 4 by the time the
			// menu shows. Spending the single diamond then brings them to 9.
			game.getPlayer().setClockTimer(System.currentTimeMillis() - 25 * 60000L);
		});
		toMenu();
		assertEquals(4, player().getClock());
		tap("add_clock_up");
		tap("buy_clock_up");
		assertEquals(0, player().getDiamond());
		assertEquals(9, player().getClock());
	}

	@Test
	public void shopUpgradesThePockyForCoins() {
		set(() -> game.getPlayer().changeGoldCoin(1500));
		toMenu();
		tap("shop_up");
		tap("upgrade_up");
		assertEquals(2, player().getPockyLevel());
		assertEquals(500, player().getGoldCoin());
		assertTrue(buttons("upgrade_up").get(0).isDisabled());
	}

	@Test
	public void seventhDailyRoundOpensTheBonusDialogWhichStartsTheDailyRound() {
		set(() -> {
			// With the daily count at 7 the bonus button shows. Its round raises the count to 8,
			// and back on the menu the button is gone.
			game.getPlayer().setDaily(1);
			game.getPlayer().setDaily(7);
		});
		toMenu();
		tap("bonus_up");
		pass(1);
		waitForScreen(Play.class);
		assertEquals(8, player().getDaily());
		tap("pause_up");
		tap("main_up");
		pass(1);
		waitForScreen(Entry.class);
		assertTrue(buttons("bonus_up").isEmpty());
	}

	@Test
	public void prepareSellsTheOptionsItCanPayAndStartSpendsAClock() {
		set(() -> game.getPlayer().changeGoldCoin(3500));
		toPrepare();
		List<Button> items = buttons("select_down");
		tap(items.get(1));
		assertTrue(items.get(0).isChecked() == false && items.get(1).isChecked());
		assertFalse(items.get(0).isDisabled());
		assertTrue(items.get(2).isDisabled());
		tap(items.get(0));
		tap("start_up");
		tap("start_up");
		pass(2);
		waitForScreen(Play.class);
		assertEquals(500, player().getGoldCoin());
		assertEquals(4, player().getClock());
	}

	@Test
	public void startWithoutAClockShowsTheNoClockDialog() {
		set(() -> {
			// No clocks and a timer set to now leave nothing to refill. Start therefore stays on
			// Prepare, and the dialog it shows closes with its ok button.
			game.getPlayer().setClock(0);
			game.getPlayer().setClockTimer(System.currentTimeMillis());
		});
		toPrepare();
		tap("start_up");
		pass(2);
		assertTrue(game.getScreen() instanceof Prepare);
		tap("ok_up");
		assertTrue(buttons("ok_up").isEmpty());
	}
}
