package mobi.velbeno.game.soda_monster_defender;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import host.Host;
import plain.FacebookService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as the launcher does and drives the game as a person would: by tapping the
 * buttons the screens show, found by their art's name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<MainActivity> activity;
	protected TheGame game;

	@Before
	public void startGame() {
		// The service is reset before every start, so accounts, scores and gifts never carry over
		// between tests.
		FacebookService.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		// The static game is read only after setup, once the activity has created it.
		game = MainActivity.theGame;
		waitForScreen(CoverPage.class);
	}

	@After
	public void closeGame() {
		// An activity that is already finishing (as after the exit dialog) is not paused and
		// stopped again. Destroy always runs.
		if (!activity.get().isFinishing()) activity.pause().stop();
		activity.destroy();
	}

	/** Closes the app and starts it again, as a person does. */
	protected void restart() {
		closeGame();
		startGame();
	}

	protected void waitForScreen(final Class<?> screen) {
		Host.waitFor(screen.getSimpleName(), () -> screen.isInstance(game.getScreen()));
	}

	protected static <T> T gl(Callable<T> call) {
		return Host.onGl(call);
	}

	protected Player player() {
		return gl(() -> game.getPlayer());
	}

	protected static Stage stage() {
		InputProcessor input = Gdx.input.getInputProcessor();
		// When input goes through a multiplexer, its first processor is taken to be the stage.
		// Otherwise the processor itself must be the Stage, or the cast fails.
		return (Stage) (input instanceof InputMultiplexer ? ((InputMultiplexer) input).getProcessors().get(0) : input);
	}

	/** The shown buttons whose up art is the named atlas region, in the order they were added. */
	protected List<Button> buttons(final String art) {
		return gl(() -> {
			List<Button> found = new ArrayList<Button>();
			collect(stage().getRoot(), game.getTextureAtlas().findRegion(art), found);
			return found;
		});
	}

	private static void collect(Group group, TextureRegion art, List<Button> found) {
		for (Actor actor : group.getChildren()) {
			// Hidden actors are skipped along with everything inside them, so a closed dialog's
			// buttons never count.
			if (!actor.isVisible()) continue;
			if (actor instanceof Button && ((Button) actor).getStyle().up instanceof TextureRegionDrawable) {
				TextureRegion up = ((TextureRegionDrawable) ((Button) actor).getStyle().up).getRegion();
				// Regions are compared by texture and top-left corner. A different TextureRegion
				// object cut from the same place still matches.
				if (up.getTexture() == art.getTexture() && up.getRegionX() == art.getRegionX() && up.getRegionY() == art.getRegionY())
					found.add((Button) actor);
			}
			// The search recurses depth first, children in order, so results follow the order they
			// were added. A Button is itself a Group and is searched too.
			if (actor instanceof Group) collect((Group) actor, art, found);
		}
	}

	protected static void tap(final Actor actor) {
		// The centre is worked out in stage coordinates on the game's side, then tapped there.
		Vector2 center = gl(() -> actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		Host.tap(center.x, center.y);
	}

	/** Taps the only shown button with that art. */
	protected void tap(String art) {
		List<Button> found = buttons(art);
		// Exactly one match is required. Zero or several fail with the count and the art's name.
		if (found.size() != 1) throw new AssertionError(found.size() + " buttons " + art);
		tap(found.get(0));
	}

	/** Lets the game's time pass, so its delayed actions run. */
	protected static void pass(float seconds) {
		Host.passTime(seconds);
	}

	/** Lets the game's time pass until the condition holds; fails after a minute of it. */
	protected static void passUntil(String what, BooleanSupplier condition) {
		// The condition is checked before each step, so one that already holds costs no time. 120
		// steps of 0.5 s make the minute.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 120) throw new AssertionError("waited in vain for " + what);
			pass(0.5f);
		}
	}

	protected void toMenu() {
		tap("skip_up");
		waitForScreen(Entry.class);
	}

	protected void toPrepare() {
		toMenu();
		tap("ready_up");
		// One second of game time lets the change of screen run before Prepare is awaited.
		pass(1);
		waitForScreen(Prepare.class);
	}
}
