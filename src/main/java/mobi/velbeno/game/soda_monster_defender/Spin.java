/*
 * A reward screen that shows the coins earned and a level bonus, lets the player spin a column of
 * lights that settles on one of eight multipliers, and pays out the multiplied sum on leaving.
 * setResult supplies the coin amount, and show resets the lights, buttons and labels and loads the
 * sounds. The spin button queues an action chain on the background image that calls roll step by
 * step and finally shows the result. The back button's disabled flag is the lock that keeps end
 * from paying out while a spin is running.
 */
package mobi.velbeno.game.soda_monster_defender;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Random;

public class Spin implements Screen {
    /**
     * Eight stops for five physical lights: the index runs down the column and back up, so entries
     * 5 to 7 repeat the values at 3 to 1.
     */
    private static final float[] multipliers = new float[] {0.5f, 1f, 2f, 3f, 4f, 3f, 2f, 1f};
    private Random random = new Random(System.currentTimeMillis());

    protected TheGame theGame;
    protected Stage stage;
    /**
     * Indexed like multipliers; slots 5 to 7 point to the same Button objects as slots 3 to 1, so
     * the lit light bounces down and up the column.
     */
    private Button[] light;
    private Button backButton;
    private Button spinButton;
    private Button okButton;
    private Label goldCoinLabel;
    private Label levelBonusLabel;
    private Label multiplier;
    private Label total;

    private int goldCoin;
    private int levelBonus;

    /**
     * Index into multipliers and light of the lit stop; show sets it to 1, so leaving before
     * spinning pays with multiplier 1f.
     */
    private int currentIndex;
    private int previousIndex;

    private Sound buttonHit;
    private Sound spinning;

    public Spin(final TheGame theGame) {
        this.theGame = theGame;

        stage = new Stage();
        stage.setViewport(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);

        Image block = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("block")));
        block.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
        stage.addActor(block);
        final Image spinBg = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("spin_bg")));
        spinBg.setPosition((TheGame.VIEWPORT_WIDTH-spinBg.getWidth())/2, (TheGame.VIEWPORT_HEIGHT-spinBg.getHeight())/2);
        stage.addActor(spinBg);

        light = new Button[multipliers.length];
        for (int i=0; i<5; i++) {
            // The third drawable is the checked image, so a light shows its "_up" sprite only
            // while checked, and both its normal and pressed states use "_down".
            Button button = new Button(
                    new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("light" + (i + 1) + "_down")),
                    new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("light" + (i + 1) + "_down")),
                    new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("light" + (i + 1) + "_up")));
            // Lights are stacked 53 units apart, from y=840 for the first down to y=628 for the
            // fifth.
            button.setPosition(188, 840-i*53);
            stage.addActor(button);
            light[i] = button;
        }
        light[5] = light[3];
        light[6] = light[2];
        light[7] = light[1];

        backButton = new Button(
                new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_up")),
                new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_down")));
        backButton.setPosition(610, 947);
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                if (buttonHit != null) buttonHit.play();
                end();
            }

        });
        stage.addActor(backButton);

        spinButton = new Button(
                new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("spin_up")),
                new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("spin_down")));
        spinButton.setPosition((TheGame.VIEWPORT_WIDTH - spinButton.getWidth()) / 2, 255);
        spinButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                if (buttonHit != null) buttonHit.play();
                // Disabling backButton also makes end() a no-op until the spin finishes, which
                // blocks a payout mid-spin.
                spinButton.setDisabled(true);
                backButton.setDisabled(true);
                if (spinning != null) spinning.loop();
                // Plays 20 to 29 quick steps 0.1s apart, then five more steps with delays growing
                // from 0.2s to 1s, for 25 to 34 steps in all. Starting from index 1, 25 steps land
                // on (1+25)%8 = 2, which is multiplier 2.
                spinBg.addAction(sequence(
                        repeat(random.nextInt(10)+20, sequence(delay(0.1f), run(new Runnable() {
                            @Override
                            public void run() {
                                roll();
                            }
                        }))),
                        sequence(delay(0.2f), run(new Runnable() {
                            @Override
                            public void run() {
                                roll();
                            }
                        })),
                        sequence(delay(0.4f), run(new Runnable() {
                            @Override
                            public void run() {
                                roll();
                            }
                        })),
                        sequence(delay(0.6f), run(new Runnable() {
                            @Override
                            public void run() {
                                roll();
                            }
                        })),
                        sequence(delay(0.8f), run(new Runnable() {
                            @Override
                            public void run() {
                                roll();
                            }
                        })),
                        sequence(delay(1f), run(new Runnable() {
                            @Override
                            public void run() {
                                roll();
                                if (spinning != null) spinning.stop();
                                // The shown total uses the same formula as end(), so the figure on
                                // screen matches the coins granted; e.g. (250+8)*0.5 gives 129.
                                multiplier.setText(String.valueOf(multipliers[currentIndex]));
                                total.setText(String.valueOf(Math.round((goldCoin + levelBonus) * multipliers[currentIndex])));
                                // Swaps the spin button for the OK button so only one spin is
                                // possible per visit; show swaps them back.
                                spinButton.remove();
                                stage.addActor(okButton);
                                // Re-enabling back lets both the back and OK buttons reach the
                                // payout in end().
                                backButton.setDisabled(false);
                            }
                        }))));
                    }
        });

        // Not added to the stage here; it only appears once a spin finishes.
        okButton = new Button(
                new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("ok_up")),
                new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("ok_down")));
        okButton.setPosition((TheGame.VIEWPORT_WIDTH - okButton.getWidth()) / 2, 265);
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                if (buttonHit != null) buttonHit.play();
                end();
            }

        });

        LabelStyle ls = new LabelStyle();
        // Both labels of this style share one font, which dispose() frees once through
        // goldCoinLabel.
        ls.font = new BitmapFont(Gdx.files.internal("data/font1.fnt"), Gdx.files.internal("data/font1.png"), false);
        // Linear filtering smooths the glyphs when the stage scales to the screen.
        ls.font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        goldCoinLabel = new Label("", ls);
        Table table1 = new Table();
        table1.setBounds(188, 438, 160, 40);
        table1.add(goldCoinLabel);
        stage.addActor(table1);
        levelBonusLabel = new Label("", ls);
        Table table2 = new Table();
        table2.setBounds(188, 376, 160, 40);
        table2.add(levelBonusLabel);
        stage.addActor(table2);

        ls = new LabelStyle();
        // The multiplier and total labels share this second font, freed once through multiplier in
        // dispose().
        ls.font = new BitmapFont(Gdx.files.internal("data/font2.fnt"), Gdx.files.internal("data/font2.png"), false);
        ls.font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        multiplier = new Label("", ls);
        Table table3 = new Table();
        table3.setBounds(416, 392, 70, 70);
        table3.add(multiplier);
        stage.addActor(table3);
        total = new Label("", ls);
        Table table4 = new Table();
        table4.setBounds(549, 392, 120, 70);
        table4.add(total);
        stage.addActor(table4);
    }

    /**
     * Grants round((goldCoin + levelBonus) * multipliers[currentIndex]) and returns to the entry
     * screen, but only while backButton is enabled, that is, before a spin starts or after it
     * ends.
     */
    public void end() {
        if (!backButton.isDisabled()) {
            theGame.getPlayer().changeGoldCoin(Math.round((goldCoin + levelBonus) * multipliers[currentIndex]));
            theGame.setScreen(theGame.getEntry());
        }
    }

    private void roll() {
        // previousIndex always trails currentIndex by one (mod 8) after show, so the two never
        // pick the same slot. Turning off the old light before lighting the new one keeps exactly
        // one lit, even where slots share a button.
        previousIndex = (previousIndex+1)%multipliers.length;
        currentIndex = (currentIndex+1)%multipliers.length;
        light[previousIndex].setChecked(false);
        light[currentIndex].setChecked(true);
    }

    @Override
    public void render(float delta) {
        // Clears the frame, then advances the spin actions before drawing.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {
        // Sounds are loaded on every show only if effects are enabled; otherwise they stay null
        // and each play call is skipped.
        Gdx.input.setInputProcessor(stage);
        if (theGame.getPlayer().isSoundEffectOn()) {
            buttonHit = Gdx.audio.newSound(Gdx.files.internal("data/button_hit.wav"));
            spinning = Gdx.audio.newSound(Gdx.files.internal("data/spinning.wav"));
        }

        // All lights start dark; the first roll lights index 2.
        for (Button button : light) button.setChecked(false);
        previousIndex = 0;
        currentIndex = 1;

        // Restores the pre-spin layout left changed by an earlier visit.
        okButton.remove();
        stage.addActor(spinButton);
        backButton.setDisabled(false);
        spinButton.setDisabled(false);
        okButton.setDisabled(false);
        multiplier.setText("?");
        total.setText("");
    }

    @Override
    public void hide() {
        // Frees the sounds that show loaded and nulls them, so a later show reloads them according
        // to the current setting.
        if (buttonHit != null) {
            buttonHit.dispose();
            buttonHit = null;
        }
        if (spinning != null) {
            spinning.dispose();
            spinning = null;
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
        // Each of the two fonts is disposed once, through one label from each pair that shares it.
        goldCoinLabel.getStyle().font.dispose();
        multiplier.getStyle().font.dispose();
    }

    /**
     * Should be called before the screen is shown, since show does not touch these labels.
     */
    public void setResult(int goldCoin) {
        this.goldCoin = goldCoin;
        goldCoinLabel.setText(String.valueOf(goldCoin));
        // The bonus is level percent of the coins, rounded; e.g. level 3 and 250 coins give
        // 750/100 = 7.5, which rounds to 8.
        levelBonus = Math.round(theGame.getPlayer().getLevel()*goldCoin/100f);
        levelBonusLabel.setText("+"+levelBonus);
    }
}
