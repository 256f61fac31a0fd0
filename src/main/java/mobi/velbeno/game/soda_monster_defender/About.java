/*
 * Builds a scrollable about screen once, in the constructor: a centred background, a scroll pane
 * showing two stacked images, and a back button that plays a click and returns to the game's entry
 * screen. render clears the frame, then advances and draws the stage, and show hands the stage all
 * input. The click sound exists only between show and hide, and only when sound effects are on.
 */
package mobi.velbeno.game.soda_monster_defender;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class About implements Screen {
    protected TheGame theGame;
    protected Stage stage;
    private Sound buttonHit;

    public About(TheGame theGame) {
        this.theGame = theGame;
        stage = new Stage();
        stage.setViewport(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);

        final Image bg = new Image(new NinePatchDrawable(theGame.getTextureAtlas().createPatch("about_bg")));
        // Only the height is forced, to 1062; the width stays the nine-patch's own width, which
        // the centring on the next line then uses.
        bg.setSize(bg.getWidth(), 1062);
        bg.setPosition((TheGame.VIEWPORT_WIDTH - bg.getWidth()) / 2, (TheGame.VIEWPORT_HEIGHT - bg.getHeight()) / 2);
        stage.addActor(bg);

        Table table = new Table();
        // Each row holds one image, so the two pictures stack vertically and the scroll pane
        // scrolls through them as a single column.
        table.row();
        table.add(new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("about_p1"))));
        table.row();
        table.add(new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("about_p2"))));

        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        style.vScrollKnob = new NinePatchDrawable(theGame.getTextureAtlas().createPatch("list_knob"));
        ScrollPane scrollPane = new ScrollPane(table, style);
        scrollPane.setSize(686, 947);
        scrollPane.setPosition(12, 123);
        // Keeps the vertical knob visible at all times instead of letting it fade out when
        // scrolling stops.
        scrollPane.setFadeScrollBars(false);
        stage.addActor(scrollPane);

        Button backButton = new Button(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_up")),
                new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_down")));
        backButton.setPosition(610, 1083);
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // buttonHit is null whenever sound effects were off at show time or hide has
                // already run.
                if (buttonHit != null)
                    buttonHit.play();
                About.this.theGame.setScreen(About.this.theGame.getEntry());
            }
        });
        stage.addActor(backButton);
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

        // The setting is checked on every show, so a change to sound effects takes effect the next
        // time this screen opens.
        if (theGame.getPlayer().isSoundEffectOn()) {
            buttonHit = Gdx.audio.newSound(Gdx.files.internal("data/button_hit.wav"));
        }
    }

    @Override
    public void hide() {
        if (buttonHit != null) {
            buttonHit.dispose();
            // Nulling after dispose keeps the back listener from playing a released sound and lets
            // the next show load a fresh one.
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
        // Only the stage is released here; the sound is handled by hide.
        stage.dispose();
    }
}
