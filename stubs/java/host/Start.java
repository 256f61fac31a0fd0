package host;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.velrivio.banner_system.StartBannerSystem;

import java.util.concurrent.TimeUnit;

import mobi.velbeno.game.soda_monster_defender.CoverPage;
import mobi.velbeno.game.soda_monster_defender.Entry;
import mobi.velbeno.game.soda_monster_defender.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app in Robolectric, the host here, as a phone would, and prints each
 * screen it reaches: the landing page, the cross-selling page, MainActivity, the game's cover page,
 * then the menu after Skip.
 */
public final class Start {
	private Start() {
	}

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Run.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void start() {
			ActivityController<StartBannerSystem> launcher = Robolectric.buildActivity(StartBannerSystem.class).setup();
			say("landing page", launcher.get());
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			say("cross-selling page", launcher.get());
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			Intent next = shadowOf(launcher.get()).getNextStartedActivity();
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
			say("MainActivity", main.get());
			Host.waitFor("the cover page", () -> MainActivity.theGame.getScreen() instanceof CoverPage);
			System.out.println("screen: the game's cover page");
			Host.tap(40, 160);
			Host.waitFor("the menu", () -> MainActivity.theGame.getScreen() instanceof Entry);
			System.out.println("screen: the menu (Entry), after Skip");
			main.pause().stop().destroy();
		}

		private static void say(String name, Activity activity) {
			ViewGroup content = activity.findViewById(android.R.id.content);
			System.out.println("screen: " + name + " (" + activity.getClass().getSimpleName() + ", showing "
					+ content.getChildAt(0).getClass().getSimpleName() + ")");
		}
	}
}
