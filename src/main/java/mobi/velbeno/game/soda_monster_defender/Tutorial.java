/*
 * Runs a four-page picture tutorial. All page images sit stacked on one stage and only the current
 * one is visible. The OK button steps forward, and after the last page it hands control back to
 * the game's entry screen. The click sound is loaded in show only when the player has sound
 * effects on, and it is released in hide.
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
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class Tutorial implements Screen {
    protected TheGame theGame;
    protected Stage stage;

    private Image[] pages;
    private int index;

    private Sound buttonHit;

    public Tutorial(final TheGame theGame) {
        this.theGame = theGame;

        stage = new Stage();
        stage.setViewport(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);

        pages = new Image[4];

        for (int i = 0; i < 4; i++) {
            pages[i] = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("tutorial_p" + (i + 1))));
            // Float arithmetic scales each page by four thirds, so a 300 by 240 region becomes 400
            // by 320.
            pages[i].setSize(pages[i].getWidth() * 4 / 3,pages[i].getHeight() * 4 / 3);
            stage.addActor(pages[i]);
        }

        Button okButton = new Button(
                new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("ok2_up")),
                new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("ok2_down")));

        okButton.setPosition(180, 114);

        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // The sound is null when effects are off or after hide, so the click is skipped
                // then.
                if (buttonHit != null) {
                    buttonHit.play();
                }

                showNext();
            }
        });

        stage.addActor(okButton);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height){
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);

        if (theGame.getPlayer().isSoundEffectOn()) {
            buttonHit = Gdx.audio.newSound(Gdx.files.internal("data/button_hit.wav"));
        }

        // Every time the screen is shown, the tutorial restarts at the first page.
        showPage(0);
    }

    private void showPage(final int page) {
        for (Image image: pages) {
            image.setVisible(false);
        }

        pages[page].setVisible(true);

        index = page;
    }

    private void showNext() {
        index++;

        // After the fourth page, index goes from 3 to 4, which equals the length, so the entry
        // screen is set instead.
        if (index < pages.length) {
            showPage(index);
        } else {
            theGame.setScreen(theGame.getEntry());
        }
    }

    @Override
    public void hide() {
        if (buttonHit != null) {
            buttonHit.dispose();
            // Cleared so the listener stops playing it and the next show loads it afresh.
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
        // Only dispose frees the stage; hide keeps it for reuse.
        stage.dispose();
    }
}
