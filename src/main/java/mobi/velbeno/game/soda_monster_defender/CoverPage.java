/*
 * Shows a full-screen cover image and then moves to the game's entry screen, with the player id
 * choosing the path. With an empty id, the constructor adds a login button and a skip button. With
 * an id, show schedules the switch after three seconds. The login button disables itself and asks
 * the game to log in; go(boolean) is the callback that either switches screens after half a second
 * or re-enables the button so login can be tried again. The click sound is loaded in show when
 * sound effects are on and released in hide.
 */
package mobi.velbeno.game.soda_monster_defender;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class CoverPage implements Screen {
    protected TheGame theGame;
    protected Stage stage;
    private final Image coverPage;
    /**
     * Created only when the player id was empty at construction; otherwise it stays null.
     */
    private Button fbLogin;
    private Sound buttonHit;

    public CoverPage(TheGame theGame) {
        this.theGame = theGame;
        stage = new Stage();
        stage.setViewport(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);

        coverPage = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("cover_page")));
        coverPage.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
        stage.addActor(coverPage);

        String p = theGame.getPlayer().getPlayerId();
        // An empty id means the player has not logged in, so login and skip buttons are offered;
        // with an id, no buttons are added and show advances the screen on its own.
        if (p.equals("")) {
            fbLogin = new Button(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("fb_login_up")),
                    new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("fb_login_down")));
            fbLogin.setPosition((TheGame.VIEWPORT_WIDTH - fbLogin.getWidth()) / 2, (TheGame.VIEWPORT_HEIGHT - fbLogin.getHeight()) / 2);
            fbLogin.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    if (buttonHit != null)
                        buttonHit.play();
                    // Stays disabled until go reports back, so repeated taps cannot start a second
                    // login while one is pending.
                    fbLogin.setDisabled(true);
                    CoverPage.this.theGame.fbLogIn();
                }
            });
            stage.addActor(fbLogin);

            Button skip = new Button(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("skip_up")),
                    new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("skip_down")));
            skip.setPosition(30, 150);
            skip.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    if (buttonHit != null)
                        buttonHit.play();
                    // Skipping takes the same path as a successful login: a delayed switch to the
                    // entry screen.
                    go(true);
                }
            });
            stage.addActor(skip);
        }
    }

    public void go(boolean next) {
        if (next) {
            // Attached as an action on the cover image, so it runs through stage.act in render;
            // the screen changes 0.5 seconds after this call.
            coverPage.addAction(sequence(delay(0.5f), run(new Runnable() {
                @Override
                public void run() {
                    theGame.setScreen(theGame.getEntry());
                }
            })));
        } else {
            // Re-enables login after an attempt that did not succeed; this branch needs fbLogin,
            // which exists only when the id was empty at construction.
            fbLogin.setDisabled(false);
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int w, int h) {
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);

        if (theGame.getPlayer().isSoundEffectOn()) {
            buttonHit = Gdx.audio.newSound(Gdx.files.internal("data/button_hit.wav"));
        }

        String p = theGame.getPlayer().getPlayerId();
        if (!p.equals("")) {
            // With an id, the cover stays up for 3 seconds before the same action-based switch
            // that go(true) uses.
            coverPage.addAction(sequence(delay(3f), run(new Runnable() {
                @Override
                public void run() {
                    theGame.setScreen(theGame.getEntry());
                }
            })));
        }
    }

    @Override
    public void hide() {
        if (buttonHit != null) {
            // Nulling after dispose keeps the button listeners from playing a released sound and
            // lets the next show load it again.
            buttonHit.dispose();
            buttonHit = null;
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
