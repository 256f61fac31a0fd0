/*
 * Runs one round of a hexagonal coin-linking game as a libGDX screen. show() resets the round and
 * installs touch input, render() advances tweens, timers and a small state machine each frame and
 * draws everything, and hide() releases the audio loaded for the round. The board is a 7-by-6 grid
 * of Coin objects in which odd columns sit half a row higher; dragging through three or more
 * same-coloured neighbours clears them, refillCoins() drops coins down and spawns new ones, and
 * forceNoDeath() recolours until some three-coin chain exists. Cleared coins score, fly reward
 * icons to the gold counter and, outside daily mode, launch pockies that damage the current
 * monster. Every animation is a tween on the shared TweenManager, and the tweens' callbacks change
 * the grid, score, state and animation list, so most state changes happen inside manager.update at
 * the start of a frame.
 */
package mobi.velbeno.game.soda_monster_defender;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Bounce;
import aurelienribon.tweenengine.equations.Circ;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.equations.Quint;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Play implements Screen {
    /**
     * Board size. Column index 0..6 runs left to right and row index 0..5 runs top to bottom,
     * because a larger row gives a smaller y.
     */
    static final int ROW_NUM = 6;
    static final int COLUMN_NUM = 7;

    /**
     * Horizontal distance between column centres and vertical distance between rows; even columns
     * are shifted down by half of the row interval, 55.5.
     */
    private static final float HONEYCOMB_W_INTERVAL = 96.5f;
    private static final float HONEYCOMB_H_INTERVAL = 111f;
    /**
     * Seconds between successive rings of a fire coin's blast; render() turns the elapsed time
     * into a ring number by integer division.
     */
    private static final float SPECIAL_EFFECT_INTERVAL = 0.2f;

    private Random random = new Random(System.currentTimeMillis());

    /**
     * The board sprite sits this high above the bottom edge, and the monster's feet rest at y =
     * 721.5 + 108 + 75 = 904.5, centred on x = 360; the HP bar and the pocky hit points are laid
     * out from that point.
     */
    private float adHeight = 108;
    private float monsterStandPointX = 360;
    private float monsterStandPointY = 721.5f + adHeight + 75;
    /**
     * previousState holds PLAYING or BONUS_TIME while a special coin resolves, so that the
     * effect's final callback can return to it.
     */
    private GameState previousState, currentState;
    /**
     * The fire, tornado or rainbow coin whose effect is running; the fire branch of render() reads
     * it every frame.
     */
    private Coin specialCoinTriggered;
    /**
     * Wall-clock milliseconds of the last clear. comboGained() compares against it, and the end of
     * each special effect also resets it.
     */
    private long last;
    /**
     * Indexed by coin colour: 0..4 are ordinary colours, and 5, 6 and 7 are the special coins
     * loaded from coin_fire, coin_tornado and coin_rainbow, so every test of color >= 5 means a
     * special coin.
     */
    private String[] coinImages = {"coin_a", "coin_b", "coin_c", "coin_d", "coin_e", "coin_fire", "coin_tornado", "coin_rainbow"};
    /**
     * Bottom-left corner of the coin sprite for each [column][row] cell, filled once in the
     * constructor.
     */
    private float[][][] coinPositions = new float[COLUMN_NUM][ROW_NUM][2];
    /**
     * Centre of each cell, 48 to the right of and 51 above the matching corner; hit testing, link
     * lines, reward icons and pockies all use it.
     */
    private float[][][] coinCenters = new float[COLUMN_NUM][ROW_NUM][2];
    private float maxTime;
    private float timeLeft;
    /**
     * The live board. A cell is null from the moment its coin starts disappearing until
     * refillCoins() drops or spawns a coin into it.
     */
    private Coin[][] coins = new Coin[COLUMN_NUM][ROW_NUM];
    /**
     * The chain being drawn, in touch order; its size gives each coin its order number when linked
     * and when cleared.
     */
    private List<Coin> crossedCoins = new ArrayList<Coin>();
    private List<Monster> monsters = new ArrayList<Monster>();
    /**
     * Extra things drawn above the board: VisualObjects and bare Sprites, since render() casts
     * every other entry to Sprite. Each item removes itself in its own tween callback, and CEASING
     * and BONUS_TIME wait for the list to empty.
     */
    private List<Object> animation = new ArrayList<Object>();
    /**
     * pockyNum counts pocky hits toward the next bonus rainbow coin; lastMonster is the zero-based
     * index of the newest monster and is passed to the result screen.
     */
    private int score, pockyNum, lastMonster;
    private int goldCoin;
    private int combo;
    /**
     * Seconds left before the combo lapses; render() counts it down only while PLAYING and
     * unpaused.
     */
    private float comboTimer;
    private boolean comboMode;
    private boolean paused;
    private boolean monsterDeadDirection;
    /**
     * Seconds of countdown left before play starts; init() sets it to 3.
     */
    private float preTimer;
    private int pockyLevel;
    private CountDownFigure countDownFigure;
    /**
     * Round options set by setParameters() before show(): [0] five extra seconds, [1] a starting
     * rainbow coin, [2] a starting tornado coin, [3] daily mode.
     */
    private boolean[] parameters = new boolean[4];
    private boolean daily;
    /**
     * Daily mode's shuffled colour order; new coins only ever take one of its first three entries.
     */
    private int[] mix = new int[5];

    private TheGame theGame;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    /**
     * Drives every tween in the round. render() updates it first in each frame, so tween callbacks
     * run before anything is drawn.
     */
    private final TweenManager manager;

    private Sprite bg1, bg2, comboBg, honeycomb, pockyHit, monsterHpBarBg;
    private NinePatch monsterHpBar;
    private Sprite statusBg1, statusBg2;
    private NinePatch timeBar;
    private Music music1;
    private Music music2;
    private BitmapFont font1, font2, font3, font4;
    private NinePatch bonusBar;
    private Sound coinDisappear, monsterHit, useColor6, useColor7, countDown, timeIsUp;
    private Sprite bubble1, bubble2, bubble3;
    private Sound[] connectSounds;
    private Music ticking;
    private Sound buttonHit;

    private Button pauseButton;
    private Group pauseDialog;
    private Stage stage;
    private Sprite block;

    private Sprite timeIsUpFigure;
    private Sprite ch1, ch2, ch3;

    public Play(TheGame theGame) {
        this.theGame = theGame;

        camera = new OrthographicCamera();
        camera.setToOrtho(false, TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);

        manager = new TweenManager();
        // Registering the accessors lets Tween.to drive Sprite and Damage properties by the
        // SpriteAccessor and DamageAccessor type codes.
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());
        Tween.registerAccessor(Damage.class, new DamageAccessor());

        for (int column = 0; column < COLUMN_NUM; column++) {
            for (int row = 0; row < ROW_NUM; row++) {
                // Worked example: column 0, row 0 gets x = 24 and y = 1280 - 0.5 × 111 - 545 =
                // 679.5, while column 1, row 0 gets x = 120.5 and y = 735, so odd columns sit half
                // a row higher.
                coinPositions[column][row][0] = 24 + column * HONEYCOMB_W_INTERVAL;
                coinPositions[column][row][1] = 1280 - ((column % 2 == 0 ? 0.5f : 0) + row) * HONEYCOMB_H_INTERVAL - 545;
            }
        }

        for (int column = 0; column < COLUMN_NUM; column++) {
            for (int row = 0; row < ROW_NUM; row++) {
                // Same layout as the corners shifted by (48, 51): cell (0, 0) is centred at (72,
                // 730.5).
                coinCenters[column][row][0] = 72 + column * HONEYCOMB_W_INTERVAL;
                coinCenters[column][row][1] = 1280 - ((column % 2 == 0 ? 0.5f : 0) + row) * HONEYCOMB_H_INTERVAL - 494;
            }
        }

        bg1 = theGame.getTextureAtlas().createSprite("play_bg1");
        bg1.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
        bg1.setPosition(0, 0);

        bg2 = theGame.getTextureAtlas().createSprite("play_bg2");
        bg2.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
        bg2.setPosition(0, 0);

        comboBg = theGame.getTextureAtlas().createSprite("play_combo_bg");
        comboBg.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
        comboBg.setPosition(0, 0);

        honeycomb = theGame.getTextureAtlas().createSprite("honeycomb");
        // Scaled to the full viewport width while keeping the art's aspect ratio.
        honeycomb.setSize(TheGame.VIEWPORT_WIDTH, honeycomb.getHeight() * TheGame.VIEWPORT_WIDTH / honeycomb.getWidth());
        honeycomb.setPosition(0, adHeight);

        pockyHit = theGame.getTextureAtlas().createSprite("pockyHit");

        monsterHpBarBg = theGame.getTextureAtlas().createSprite("monster_hp_bar_bg");
        // The HP bar background is centred on the monster's stand point, 45 units below it.
        monsterHpBarBg.setPosition(monsterStandPointX - monsterHpBarBg.getWidth() / 2, monsterStandPointY - 45);
        monsterHpBar = theGame.getTextureAtlas().createPatch("monster_hp_bar");

        statusBg1 = theGame.getTextureAtlas().createSprite("status_bg1");
        statusBg1.setPosition(0, TheGame.VIEWPORT_HEIGHT - statusBg1.getHeight());

        statusBg2 = theGame.getTextureAtlas().createSprite("status_bg2");
        statusBg2.setPosition((TheGame.VIEWPORT_WIDTH - statusBg2.getWidth()) / 2, TheGame.VIEWPORT_HEIGHT - statusBg2.getHeight());

        timeBar = theGame.getTextureAtlas().createPatch("time_bar");

        font1 = new BitmapFont(Gdx.files.internal("data/play_font1.fnt"), Gdx.files.internal("data/play_font1.png"), false);
        font1.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        font2 = new BitmapFont(Gdx.files.internal("data/play_font2.fnt"), Gdx.files.internal("data/play_font2.png"), false);
        font2.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        font3 = new BitmapFont(Gdx.files.internal("data/play_font3.fnt"), Gdx.files.internal("data/play_font3.png"), false);
        font3.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        font4 = new BitmapFont(Gdx.files.internal("data/play_font4.fnt"), Gdx.files.internal("data/play_font4.png"), false);
        font4.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bonusBar = theGame.getTextureAtlas().createPatch("bonus_bar");
        bubble1 = theGame.getTextureAtlas().createSprite("bubble");
        bubble1.setSize(bubble1.getWidth() * 4, bubble1.getHeight() * 4);
        bubble2 = theGame.getTextureAtlas().createSprite("bubble");
        bubble2.setSize(bubble2.getWidth() * 4, bubble2.getHeight() * 4);
        bubble3 = theGame.getTextureAtlas().createSprite("bubble");
        bubble3.setSize(bubble3.getWidth() * 4, bubble3.getHeight() * 4);

        pauseButton = new Button(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("pause_up")),
                new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("pause_down")));
        pauseButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Plays the click only when sound effects are on, then freezes the round through
                // pauseTheGame().
                if (Play.this.theGame.getPlayer().isSoundEffectOn())
                    buttonHit.play();

                pauseTheGame();
            }
        });

        Image dialogBg = new Image(new NinePatchDrawable(theGame.getTextureAtlas().createPatch("pause_bg")));
        // Only the height is forced, to 791; the nine-patch stretches to fit it.
        dialogBg.setSize(dialogBg.getWidth(), 791);

        Button continueButton = new Button(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("continue_up")),
                new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("continue_down")));
        continueButton.setPosition(138, 487);
        continueButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                if (Play.this.theGame.getPlayer().isSoundEffectOn())
                    buttonHit.play();

                // Resumes the round; the countdown sound that pauseTheGame() paused is resumed
                // only if the round was still counting down.
                paused = false;
                pauseDialog.setVisible(false);
                if (currentState == GameState.COUNT_DOWN)
                    countDown.resume();
            }
        });

        final Button retryButton = new Button(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("retry_up")),
                new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("retry_down")));
        retryButton.setPosition(138, 267);
        retryButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                if (Play.this.theGame.getPlayer().isSoundEffectOn())
                    buttonHit.play();

                // The screen switch waits half a second; the delay action advances through
                // stage.act() in render(), so the paused round keeps drawing until then.
                retryButton.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Play.this.theGame.setScreen(Play.this.theGame.getPrepare());
                    }
                })));
            }
        });

        final Button mainButton = new Button(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("main_up")),
                new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("main_down")));
        mainButton.setPosition(138, 47);
        mainButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                if (Play.this.theGame.getPlayer().isSoundEffectOn())
                    buttonHit.play();

                // Same delayed switch as the retry button, but to the entry screen.
                mainButton.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Play.this.theGame.setScreen(Play.this.theGame.getEntry());
                    }
                })));
            }
        });

        pauseDialog = new Group();
        pauseDialog.addActor(dialogBg);
        pauseDialog.addActor(continueButton);
        pauseDialog.addActor(retryButton);
        pauseDialog.addActor(mainButton);
        pauseDialog.setPosition(13, 250);

        // The stage holds only the pause button and pause dialog; render() draws it after the
        // sprite batch, so these controls appear on top, and show() puts it first in the input
        // multiplexer.
        stage = new Stage();
        stage.setViewport(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
        stage.addActor(pauseButton);
        stage.addActor(pauseDialog);

        // Full-screen overlay drawn over the board while the round is paused or while the time-up
        // figure shows.
        block = theGame.getTextureAtlas().createSprite("block");
        block.setBounds(0, 0, TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);

        // The three figures get their origin at the bottom centre so that the daily-mode swing
        // rotates each one about its base.
        ch1 = theGame.getTextureAtlas().createSprite("ch1");
        ch1.setPosition(45, 867);
        ch1.setOrigin(ch1.getWidth() / 2, 0);

        ch2 = theGame.getTextureAtlas().createSprite("ch2");
        ch2.setPosition(270, 1280 - 84 - 316);
        ch2.setOrigin(ch2.getWidth() / 2, 0);

        ch3 = theGame.getTextureAtlas().createSprite("ch3");
        ch3.setPosition(464, 857);
        ch3.setOrigin(ch3.getWidth() / 2, 0);
    }

    /**
     * Takes effect at the next init(), which show() calls; the flags stay as they are across
     * rounds until set again.
     */
    public void setParameters(boolean timeBonus, boolean bonus, boolean special, boolean daily) {
        parameters[0] = timeBonus;
        parameters[1] = bonus;
        parameters[2] = special;
        parameters[3] = daily;
    }

    private void init() {
        // maxTime starts from the game's base time; the time-bonus flag adds five seconds, and
        // daily mode afterwards replaces it with 30.
        maxTime = TheGame.gameTime;
        pockyLevel = theGame.getPlayer().getPockyLevel();
        score = 0;
        pockyNum = 0;
        goldCoin = 0;
        combo = 0;
        comboMode = false;
        crossedCoins.clear();
        monsters.clear();
        animation.clear();
        // Audio is loaded on every show() and disposed in hide(), so these fields hold usable
        // objects only between those two calls.
        music1 = Gdx.audio.newMusic(Gdx.files.internal("data/play1.mp3"));
        music2 = Gdx.audio.newMusic(Gdx.files.internal("data/play2.mp3"));
        coinDisappear = Gdx.audio.newSound(Gdx.files.internal("data/coin_disappear.wav"));
        monsterHit = Gdx.audio.newSound(Gdx.files.internal("data/monster_hit.wav"));
        useColor6 = Gdx.audio.newSound(Gdx.files.internal("data/use_tornado.wav"));
        useColor7 = Gdx.audio.newSound(Gdx.files.internal("data/use_rainbow.wav"));
        countDown = Gdx.audio.newSound(Gdx.files.internal("data/pre.wav"));
        timeIsUp = Gdx.audio.newSound(Gdx.files.internal("data/time_is_up.wav"));
        // Chain sounds cycle by position: order 1 plays connect_0, 2 plays connect_1, 3 plays
        // connect_2, 4 plays connect_1 again, and 5 wraps back to connect_0.
        connectSounds = new Sound[]{
                Gdx.audio.newSound(Gdx.files.internal("data/connect_0.wav")),
                Gdx.audio.newSound(Gdx.files.internal("data/connect_1.wav")),
                Gdx.audio.newSound(Gdx.files.internal("data/connect_2.wav")),
                Gdx.audio.newSound(Gdx.files.internal("data/connect_1.wav"))
        };
        ticking = Gdx.audio.newMusic(Gdx.files.internal("data/ticking.mp3"));
        buttonHit = Gdx.audio.newSound(Gdx.files.internal("data/button_hit.wav"));

        pauseButton.setColor(1, 1, 1, 1);
        pauseDialog.setVisible(false);

        timeIsUpFigure = null;
        paused = false;
        // Every round opens with a three-second countdown; the CountDownFigure stays empty until
        // render() first gives it a digit.
        currentState = GameState.COUNT_DOWN;
        preTimer = 3;
        countDownFigure = new CountDownFigure();
        animation.add(countDownFigure);
        if (theGame.getPlayer().isSoundEffectOn())
            countDown.play();

        if (parameters[0])
            maxTime += 5;
        // Daily mode is a 30-second round with no monster. The mix array holds 0..4 and is
        // shuffled by 100 swaps between random positions.
        if (parameters[3]) {
            maxTime = 30;
            daily = true;
            for (int i = 0; i < mix.length; i++) {
                mix[i] = i;
            }
            for (int i = 0; i < 100; i++) {
                int x = random.nextInt(5);
                int y = random.nextInt(5);
                int temp = mix[x];
                mix[x] = mix[y];
                mix[y] = temp;
            }
        } else {
            daily = false;
        }

        // In daily mode a coin's colour is mix[nextInt(5) % 3]: indices 0 and 1 each come up with
        // probability 2/5 and index 2 with 1/5, so only three colours appear.
        for (int column = 0; column < COLUMN_NUM; column++) {
            for (int row = 0; row < ROW_NUM; row++) {
                if (!daily) {
                    generateCoin(column, row, random.nextInt(5));
                } else {
                    generateCoin(column, row, mix[random.nextInt(5) % 3]);
                }
            }
        }

        while (!forceNoDeath());

        // The bonus and special coins are placed after the board is filled, and each placement is
        // followed by another forceNoDeath() pass, because replacing a coin can break the only
        // chain on the board.
        if (parameters[1])
            generateBonus();
        // The starting tornado (colour 6) goes on a random cell and may overwrite any coin there,
        // including a rainbow placed just before.
        if (parameters[2]) {
            int column = random.nextInt(COLUMN_NUM);
            int row = random.nextInt(ROW_NUM);
            coins[column][row].setColor(6);

            while (!forceNoDeath());
        }
        // Normal rounds start with monster 1; the first defeated monster slides left because
        // monsterDeadDirection starts false.
        if (!daily) {
            monsters.add(new Monster(1));
            monsterDeadDirection = false;
        } else {
            // Each figure starts at -10 degrees and yoyos by 20 degrees relative, so it swings
            // between -10 and +10 once per second, forever.
            ch1.setRotation(-10);
            Tween.to(ch1, SpriteAccessor.DEGREE, 1).targetRelative(20).ease(Linear.INOUT).repeatYoyo(-1, 0).start(manager);
            ch2.setRotation(-10);
            Tween.to(ch2, SpriteAccessor.DEGREE, 1).targetRelative(20).ease(Linear.INOUT).repeatYoyo(-1, 0).start(manager);
            ch3.setRotation(-10);
            Tween.to(ch3, SpriteAccessor.DEGREE, 1).targetRelative(20).ease(Linear.INOUT).repeatYoyo(-1, 0).start(manager);
        }

        if (!daily) {
            pauseButton.setPosition(660, 1212);
        } else {
            pauseButton.setPosition(447, 1280 - 49 - 46);
        }

        // Bubbles start just below the screen and rise to y = 1280 in 1.5 s, repeating forever
        // with a 0.5 s stagger; they are drawn only in combo mode.
        bubble1.setPosition(0, -bubble1.getHeight());
        bubble2.setPosition(0, -bubble2.getHeight());
        bubble3.setPosition(0, -bubble3.getHeight());
        Tween.to(bubble1, SpriteAccessor.Y, 1.5f).target(1280).ease(Linear.INOUT).repeat(-1, 0).start(manager);
        Tween.to(bubble2, SpriteAccessor.Y, 1.5f).target(1280).ease(Linear.INOUT).repeat(-1, 0).delay(0.5f).start(manager);
        Tween.to(bubble3, SpriteAccessor.Y, 1.5f).target(1280).ease(Linear.INOUT).repeat(-1, 0).delay(1).start(manager);

        // timeLeft is set last, after daily mode may have replaced maxTime.
        timeLeft = maxTime;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // Tweens advance first, so callbacks that clear coins, credit gold or remove animation
        // items take effect before this frame is drawn.
        manager.update(delta);

        batch.begin();

        // The combo lapses when its timer runs out, which is 2 s after an ordinary combo step or 7
        // s after combo mode began. Lapsing resets the count, leaves combo mode and switches back
        // to the normal music.
        if (combo > 0 && currentState == GameState.PLAYING && !paused) {
            comboTimer -= delta;
            if (comboTimer <= 0) {
                combo = 0;
                comboMode = false;
                music2.stop();
                music1.setVolume(theGame.getPlayer().isMusicOn() ? 1 : 0);
                music1.setLooping(true);
                music1.play();
            }
        }

        // Combo mode replaces the background with the combo background and its rising bubbles.
        if (comboMode) {
            comboBg.draw(batch);
            bubble1.draw(batch);
            bubble2.draw(batch);
            bubble3.draw(batch);
        } else {
            if (!daily) {
                bg1.draw(batch);
            } else {
                bg2.draw(batch);
            }
        }

        if (!daily) {
            statusBg1.draw(batch);
        } else {
            statusBg2.draw(batch);
        }

        // The round clock runs only while PLAYING and unpaused, so the countdown, a pause and any
        // special effect consume no time.
        if (timeLeft > 0 && currentState == GameState.PLAYING && !paused) {
            // Happens in the one frame that crosses the five-second mark, for example from 5.01
            // with a delta of 0.02: music drops to a third of full volume and the ticking starts.
            if (timeLeft > 5 && timeLeft - delta <= 5) {
                music1.setVolume(theGame.getPlayer().isMusicOn() ? 0.33f : 0);
                music2.setVolume(theGame.getPlayer().isMusicOn() ? 0.33f : 0);
                if (theGame.getPlayer().isSoundEffectOn())
                    ticking.play();
            }
            timeLeft -= delta;

            // Time up: the round enters CEASING, an unfinished chain is released without clearing,
            // and all music stops.
            if (timeLeft <= 0) {
                currentState = GameState.CEASING;

                timeLeft = 0;
                comboMode = false;
                music2.stop();
                music1.setVolume(theGame.getPlayer().isMusicOn() ? 1 : 0);
                music1.setLooping(true);
                music1.play();
                combo = 0;
                ticking.stop();
                music1.stop();
                music2.stop();

                for (Coin coin : crossedCoins) {
                    coin.waiting();
                }
                crossedCoins.clear();

                timeIsUpFigure = theGame.getTextureAtlas().createSprite("time_is_up");
                timeIsUpFigure.setPosition(360 - timeIsUpFigure.getWidth() / 2, 640 - timeIsUpFigure.getHeight() / 2);
                // Tweening alpha to 1 on a freshly created sprite only serves as a three-second
                // timer; the callback nulls the figure, which lets CEASING advance and lifts the
                // overlay.
                Tween.to(timeIsUpFigure, SpriteAccessor.ALPHA, 3).target(1).ease(Linear.INOUT).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        timeIsUpFigure = null;
                    }
                }).start(manager);
                if (theGame.getPlayer().isSoundEffectOn())
                    timeIsUp.play();
            }
        }

        // Bar width is 10 plus a share of 505 (507 in daily mode): full time gives 515, half gives
        // 262.5, and nothing is drawn at zero.
        if (timeLeft > 0) {
            if (!daily) {
                timeBar.draw(batch, 160, 1166, 10 + 505 * timeLeft / maxTime, 17);
            } else {
                timeBar.draw(batch, 157, 1248, 10 + 507 * timeLeft / maxTime, 20);
            }
        }


        BitmapFont.TextBounds bounds;

        if (!daily) {
            bounds = font1.getBounds(String.valueOf(score));
            font1.draw(batch, String.valueOf(score), 325 - bounds.width / 2, 1280 - 22);
        }

        // Remaining time is shown truncated, so 4.9 s reads 4.
        bounds = font2.getBounds(String.valueOf((int) timeLeft));

        if (!daily) {
            font2.draw(batch, String.valueOf((int) timeLeft), 91 - bounds.width / 2, 1280 - 92);
        } else {
            font2.draw(batch, String.valueOf((int) timeLeft), 91 - bounds.width / 2, 1280 - 9);
        }

        bounds = font3.getBounds(String.valueOf(goldCoin));

        if (!daily) {
            font3.draw(batch, String.valueOf(goldCoin), 120 - bounds.width / 2, 1280 - 32);
        } else {
            font3.draw(batch, String.valueOf(goldCoin), (TheGame.VIEWPORT_WIDTH - bounds.width) / 2, 1280 - 58);
        }

        // Bonus bar grows with pockyNum from a base width of 30; it is hidden while the count is
        // zero.
        if (!daily && pockyNum > 0) {
            bonusBar.draw(batch, 511, 1219, 30 + 120 * pockyNum / TheGame.POCKY_BONUS_NUM, 33);
        }

        honeycomb.draw(batch);

        // Null cells are skipped; coins already taken off the grid but still fading are drawn
        // later through the animation list.
        for (int column = 0; column < COLUMN_NUM; column++) {
            for (int row = 0; row < ROW_NUM; row++) {
                if (coins[column][row] != null)
                    coins[column][row].render(batch, delta);
            }
        }

        // Fire coin: the blast moves out one ring every 0.2 s. With the timer going from 0.39 to
        // 0.41, pre = 1 and now = 2, so the coins two steps away in each of the six directions
        // clear. A ring with no targets ends the blast, so the board refills and the saved state
        // resumes.
        if (currentState == GameState.HOLD_FOR_SPECIAL_EFFECT) {
            if (specialCoinTriggered.color == 5) {
                int pre = (int) (specialEffectTimer / SPECIAL_EFFECT_INTERVAL);
                specialEffectTimer += delta;
                int now = (int) (specialEffectTimer / SPECIAL_EFFECT_INTERVAL);
                if (now != pre) {
                    List<Coin> list = specialCoinTriggered.getSpecialEffectTarget(now);
                    if (!list.isEmpty()) {
                        for (Coin coin : list) {
                            specialEffectCounter++;
                            coin.disappearing(specialEffectCounter, null);
                        }
                        if (theGame.getPlayer().isSoundEffectOn())
                            coinDisappear.setPitch(coinDisappear.play(), combo == 0 ? 1 : (1.3f + combo * .1f));
                    } else {
                        refillCoins();

                        currentState = previousState;
                        last = System.currentTimeMillis();
                    }
                }
            }
        } else {
            // All link lines are drawn before any reward icon, so no icon is covered by a later
            // line.
            for (Coin coin : crossedCoins) {
                coin.renderLink();
            }
            for (Coin coin : crossedCoins) {
                coin.renderLinkReward();
            }
        }

        // Only the first monster in the list is being fought. Its HP bar is 16 plus 112 times the
        // share of health left, so a monster at half health shows a width of 72.
        if (!daily) {
            if (!monsters.isEmpty()) {
                for (Monster monster : monsters) {
                    monster.render(batch, delta);
                }

                monsterHpBarBg.draw(batch);
                monsterHpBar.draw(batch, monsterHpBarBg.getX() + 4, monsterHpBarBg.getY() + 4, 16 + 112f * monsters.get(0).hp / TheGame.MONSTER_HP[monsters.get(0).number - 1], 20);
            }
        } else {
            ch1.draw(batch);
            ch2.draw(batch);
            ch3.draw(batch);
        }

        // Any entry that is not a VisualObject is treated as a Sprite.
        for (Object obj : animation) {
            if (obj instanceof VisualObject)
                ((VisualObject) obj).render(batch, delta);
            else {
                Sprite sprite = (Sprite) obj;
                sprite.draw(batch);
            }
        }

        // While paused or while the time-up figure shows, the block overlay dims the board and the
        // pause button is greyed out.
        if (timeIsUpFigure == null && !paused) {
            pauseButton.setColor(1, 1, 1, 1);
        } else {
            block.draw(batch);
            pauseButton.setColor(0.25f, 0.25f, 0.25f, 1);
        }

        if (timeIsUpFigure != null) {
            timeIsUpFigure.draw(batch);
        }

        batch.end();

        // The stage runs after the batch has ended, so the pause UI is drawn over everything and
        // its delayed actions advance each frame even while paused.
        stage.act(delta);
        stage.draw();

        // Countdown example: at preTimer 3.0 with a delta of 0.02, now = 2.98 and the integer part
        // changes from 3 to 2, so digit 3 shows; crossing 2 shows 2 and crossing 1 shows 1. When
        // now reaches zero, digit 0 shows and play starts with the normal music.
        if (currentState == GameState.COUNT_DOWN) {
            if (!paused) {
                float now = preTimer - delta;
                if (now <= 0) {
                    countDownFigure.set(0);
                    currentState = GameState.PLAYING;
                    music1.setVolume(theGame.getPlayer().isMusicOn() ? 1 : 0);
                    music1.setLooping(true);
                    music1.play();
                } else {
                    int pre = (int) preTimer, n = (int) now + 1;
                    if (pre != (int) now)
                        countDownFigure.set(n);
                    preTimer = now;
                }
            }
        } else if (currentState == GameState.CEASING) {
            // CEASING waits until the time-up figure is gone and every flying pocky, reward icon
            // and fading coin has left the animation list.
            if (timeIsUpFigure == null && animation.isEmpty()) {
                currentState = GameState.BONUS_TIME;
            }
        } else if (currentState == GameState.BONUS_TIME) {
            // Bonus time fires one remaining special coin at a time. useSpecialCoin() switches to
            // HOLD_FOR_SPECIAL_EFFECT with BONUS_TIME saved, so the next coin fires only after the
            // previous effect refills the board. With none left and the animations done, gold and
            // score go to the result screen, or only gold to the spin screen in daily mode.
            Coin special = getSpecialCoin();
            if (special != null) {
                useSpecialCoin(special);
            } else {
                if (animation.isEmpty()) {
                    if (!daily) {
                        theGame.getResult().setResult(goldCoin, score, lastMonster);
                        theGame.setScreen(theGame.getResult());
                    } else {
                        theGame.getSpin().setResult(goldCoin);
                        theGame.setScreen(theGame.getSpin());
                    }
                }
            }
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        // init() runs before the input processor is installed, because the touch handlers read the
        // state it resets.
        init();

        // The stage sees touches first, so the pause controls take precedence; the board adapter
        // handles only the first pointer and consumes every event it accepts.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                if (pointer != 0)
                    return false;

                // A touch on a special coin fires it at once; a touch on an ordinary coin starts a
                // chain with that coin as order 1.
                if (currentState == GameState.PLAYING && !paused) {
                    Vector3 touchPos = new Vector3(screenX, screenY, 0);
                    camera.unproject(touchPos);

                    Coin coin = hitBy(touchPos.x, touchPos.y);
                    if (coin != null) {
                        if (coin.color >= 5) {
                            useSpecialCoin(coin);
                        } else {
                            crossedCoins.add(coin);
                            coin.linked();
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                if (pointer != 0)
                    return false;

                // A drag only extends or trims the chain at its tail, and only onto a
                // same-coloured neighbour of the tail coin.
                if (currentState == GameState.PLAYING) {
                    Vector3 touchPos = new Vector3(screenX, screenY, 0);
                    camera.unproject(touchPos);

                    Coin coin = hitBy(touchPos.x, touchPos.y);
                    if (coin != null && !crossedCoins.isEmpty()) {
                        Coin last = crossedCoins.get(crossedCoins.size() - 1);
                        if (coin != last && last.isNeighborOf(coin) && last.color == coin.color) {
                            // Finds the touched coin in the chain; index ends equal to the chain
                            // size when the coin is not in it yet.
                            int index = 0;
                            for (; index < crossedCoins.size(); index++) {
                                Coin temp = crossedCoins.get(index);
                                if (temp == coin)
                                    break;
                            }

                            // Dragging back onto a coin already in the chain trims everything
                            // after it. For a chain A, B, C, D, returning to B removes D and C,
                            // releases both to waiting and clears B's outgoing link line.
                            if (index != crossedCoins.size()) {
                                while (crossedCoins.size() > index + 1) {
                                    Coin e = crossedCoins.remove(crossedCoins.size() - 1);
                                    e.waiting();
                                }

                                crossedCoins.get(crossedCoins.size() - 1).linkLine = null;
                            } else {
                                crossedCoins.add(coin);
                                coin.linked();
                            }
                        }
                    }
                }

                return true;
            }


            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                if (pointer != 0)
                    return false;

                if (currentState == GameState.PLAYING) {
                    // Chains of three or more clear with orders 1..n. disappearing() calls its
                    // callback at its own end, not when the fade finishes, so the refill attached
                    // to the last coin runs after every earlier coin has left the grid.
                    if (crossedCoins.size() >= 3) {
                        for (int i = 0; i < crossedCoins.size(); i++) {
                            Coin coin = crossedCoins.get(i);
                            int currentIndex = i;
                            if (i == crossedCoins.size() - 1) {
                                coin.disappearing(currentIndex + 1, new TweenCallback() {
                                    @Override
                                    public void onEvent(int i, BaseTween<?> baseTween) {
                                        refillCoins();
                                    }
                                });
                            } else {
                                coin.disappearing(currentIndex + 1, null);
                            }
                        }

                        comboGained();

                        if (theGame.getPlayer().isSoundEffectOn())
                            coinDisappear.setPitch(coinDisappear.play(), combo == 0 ? 1 : (1.3f + combo * .1f));
                    } else {
                        // Shorter chains are released with no effect.
                        for (Coin coin : crossedCoins) {
                            coin.waiting();
                        }
                    }

                    crossedCoins.clear();
                }

                return true;
            }
        }));
    }

    @Override
    public void hide() {
        // Kills every tween first, so pending tween callbacks do not run after the round ends; the
        // audio fields are then disposed and nulled until the next show() reloads them.
        manager.killAll();
        music1.stop();
        music2.stop();
        ticking.stop();
        music1.dispose();
        music1 = null;
        music2.dispose();
        music2 = null;
        coinDisappear.dispose();
        coinDisappear = null;
        monsterHit.dispose();
        monsterHit = null;
        useColor6.dispose();
        useColor6 = null;
        useColor7.dispose();
        useColor7 = null;
        countDown.dispose();
        countDown = null;
        timeIsUp.dispose();
        timeIsUp = null;
        for (int i = 0; i < connectSounds.length; i++) {
            connectSounds[i].dispose();
            connectSounds[i] = null;
        }
        ticking.dispose();
        ticking = null;
        buttonHit.dispose();
        buttonHit = null;
    }

    @Override
    public void pause() {
        // Sound.pause pauses every playing instance of the countdown and time-up sounds while the
        // application is in the background.
        countDown.pause();
        timeIsUp.pause();
    }

    @Override
    public void resume() {
        countDown.resume();
        timeIsUp.resume();
    }

    @Override
    public void dispose() {
        // Releases the objects made in the constructor; the per-round audio is released by hide().
        batch.dispose();
        stage.dispose();
        font1.dispose();
        font2.dispose();
        font3.dispose();
        font4.dispose();
    }

    private Coin getSpecialCoin() {
        // Scans column by column, top row first, and returns the first coin of colour 5 or above,
        // or null when the board has none.
        for (int column = 0; column < COLUMN_NUM; column++) {
            for (int row = 0; row < ROW_NUM; row++) {
                if (coins[column][row] != null && coins[column][row].color >= 5) {
                    return coins[column][row];
                }
            }
        }
        return null;
    }

    /**
     * specialEffectCounter numbers the coins a special effect clears, starting at 1 for the
     * special coin itself, and is passed as the order to disappearing(); specialEffectTimer is the
     * fire blast's elapsed time.
     */
    private int specialEffectCounter;
    private float specialEffectTimer;

    private void useSpecialCoin(Coin specialCoin) {
        // Only an activation during PLAYING counts toward the combo; bonus-time activations do
        // not.
        if (currentState == GameState.PLAYING)
            comboGained();

        // The current state is saved and restored by the effect's last callback; while the effect
        // is held, touches are ignored and the clock stops.
        previousState = currentState;
        currentState = GameState.HOLD_FOR_SPECIAL_EFFECT;
        specialCoinTriggered = specialCoin;
        specialEffectCounter = 0;

        // Fire clears only itself here; render() then clears the rings outward every 0.2 s.
        if (specialCoinTriggered.color == 5) {
            specialEffectTimer = 0;
            specialEffectCounter++;
            specialCoinTriggered.disappearing(specialEffectCounter, null);
        } else if (specialCoinTriggered.color == 6) {
            // Tornado: every ordinary coin within three steps is pulled over 0.75 s to a point
            // halfway to the tornado horizontally and three quarters of the way vertically. When
            // the last coin's pull ends, the tornado clears as order 1 and the pulled coins as
            // orders 2 and up, and the final clear refills the board and restores the saved state.
            List<Coin> list = specialCoinTriggered.getSpecialEffectTarget(1);
            for (int i = 0; i < list.size(); i++) {
                final Coin coin = list.get(i);
                if (i == list.size() - 1) {
                    Tween.to(coin.image, SpriteAccessor.POSITION, 0.75f)
                            .target(coin.image.getX() * 0.5f + specialCoinTriggered.image.getX() * 0.5f, coin.image.getY() * 0.25f + specialCoinTriggered.image.getY() * 0.75f)
                            .ease(Back.INOUT).setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> baseTween) {
                            specialEffectCounter++;
                            specialCoinTriggered.disappearing(specialEffectCounter, null);
                            for (int j = 0; j < list.size(); j++) {
                                Coin c = list.get(j);
                                specialEffectCounter++;
                                if (j == list.size() - 1) {
                                    c.disappearing(specialEffectCounter, new TweenCallback() {
                                        @Override
                                        public void onEvent(int i, BaseTween<?> baseTween) {
                                            refillCoins();

                                            currentState = previousState;
                                            last = System.currentTimeMillis();
                                        }
                                    });
                                } else {
                                    c.disappearing(specialEffectCounter, null);
                                }
                            }
                            if (theGame.getPlayer().isSoundEffectOn())
                                coinDisappear.setPitch(coinDisappear.play(), combo == 0 ? 1 : (1.3f + combo * .1f));
                        }
                    }).start(manager);
                } else {
                    Tween.to(coin.image, SpriteAccessor.POSITION, 0.75f)
                            .target(coin.image.getX() * 0.5f + specialCoinTriggered.image.getX() * 0.5f, coin.image.getY() * 0.25f + specialCoinTriggered.image.getY() * 0.75f)
                            .ease(Back.INOUT).start(manager);
                }
            }

            if (theGame.getPlayer().isSoundEffectOn())
                useColor6.play();
        } else {
            // Rainbow: a lightning ball flies from the rainbow coin to each coin of the most
            // common ordinary colour in 0.25 s; when the last ball arrives, the rainbow and all
            // its targets clear and the board refills, as for the tornado.
            List<Coin> list = specialCoinTriggered.getSpecialEffectTarget(1);
            for (int i = 0; i < list.size(); i++) {
                final Coin coin = list.get(i);
                if (i == list.size() - 1) {
                    animation.add(
                            new LightningBall(specialCoinTriggered, coin, new TweenCallback() {
                                @Override
                                public void onEvent(int i, BaseTween<?> baseTween) {
                                    specialEffectCounter++;
                                    specialCoinTriggered.disappearing(specialEffectCounter, null);
                                    for (int j = 0; j < list.size(); j++) {
                                        Coin c = list.get(j);
                                        specialEffectCounter++;
                                        if (j == list.size() - 1) {
                                            c.disappearing(specialEffectCounter, new TweenCallback() {
                                                @Override
                                                public void onEvent(int i, BaseTween<?> baseTween) {
                                                    refillCoins();

                                                    currentState = previousState;
                                                    last = System.currentTimeMillis();
                                                }
                                            });
                                        } else {
                                            c.disappearing(specialEffectCounter, null);
                                        }
                                    }
                                    if (theGame.getPlayer().isSoundEffectOn())
                                        coinDisappear.setPitch(coinDisappear.play(), combo == 0 ? 1 : (1.3f + combo * .1f));
                                }
                            }));
                } else {
                    animation.add(
                            new LightningBall(specialCoinTriggered, coin, null));
                }
            }

            if (theGame.getPlayer().isSoundEffectOn())
                useColor7.play();
        }
    }

    private void refillCoins() {
        // Each column is scanned from the bottom row up. An empty cell takes the nearest coin
        // above it, and when nothing above remains a new coin is generated. For a column with rows
        // 4 and 5 empty, rows 3, 2, 1 and 0 each drop two rows in turn, then rows 1 and 0 get new
        // coins.
        for (int column = 0; column < COLUMN_NUM; column++) {
            for (int row = ROW_NUM - 1; row >= 0; row--) {
                if (coins[column][row] == null) {
                    // status counts the empty cells seen above; it can equal row only when the
                    // scan found no coin, which includes row 0, where the loop does not run.
                    int status = 0;
                    for (int preRow = row - 1; preRow >= 0; preRow--) {
                        if (coins[column][preRow] != null) {
                            coins[column][preRow].dropTo(row);
                            break;
                        } else {
                            status++;
                        }
                    }

                    // no coin above could drop into this cell
                    if (status == row) {
                        // New coins follow the same colour rules as init(), so daily mode keeps to
                        // its three colours.
                        if (!daily) {
                            generateCoin(column, row, random.nextInt(5));
                        } else {
                            generateCoin(column, row, mix[random.nextInt(5) % 3]);
                        }
                    }
                }
            }
        }

        while (!forceNoDeath());
    }

    private Coin hitBy(float x, float y) {
        // Among the coins that are waiting or linked and whose sprite rectangle contains the
        // point, the one with the nearest cell centre wins, so a touch where neighbouring
        // rectangles overlap picks the closer coin.
        Coin coin = null;
        double distance = 0;
        for (int column = 0; column < COLUMN_NUM; column++) {
            for (int row = 0; row < ROW_NUM; row++) {
                if (coins[column][row] != null && coins[column][row].hitBy(x, y)) {
                    float dx = coinCenters[column][row][0] - x, dy = coinCenters[column][row][1] - y;
                    double temp = Math.sqrt(dx * dx + dy * dy);
                    if (coin == null || temp < distance) {
                        coin = coins[column][row];
                        distance = temp;
                    }
                }
            }
        }
        return coin;
    }

    // Returns true if some coin already has two same-colored neighbours; otherwise recolors
    // a random vertical neighbour and returns false so the caller checks again.
    private boolean forceNoDeath() {
        // A coin with two same-coloured neighbours guarantees a three-coin chain through it, the
        // smallest chain that touchUp clears.
        for (int column = 0; column < COLUMN_NUM; column++) {
            for (int row = ROW_NUM - 1; row >= 0; row--) {
                if (coins[column][row] != null) {
                    if (coins[column][row].getSameColorNeighborCount() >= 2) {
                        return true;
                    }
                }
            }
        }

        // Picks a random ordinary coin in rows 1..4, so that both vertical neighbours exist, and
        // copies its colour onto the coin above it, or onto the one below when the upper one is
        // special or already matches. Each pass gives that coin one more matching neighbour, and
        // callers repeat until the first check succeeds.
        while (true) {
            int column = random.nextInt(COLUMN_NUM);
            int row = random.nextInt(ROW_NUM - 2) + 1;
            if (coins[column][row] != null && coins[column][row].color < 5) {
                Coin up = coins[column][row - 1];
                if (up != null && up.color < 5 && up.color != coins[column][row].color) {
                    coins[column][row - 1].setColor(coins[column][row].color);
                } else {
                    Coin down = coins[column][row + 1];
                    if (down != null && down.color < 5 && down.color != coins[column][row].color) {
                        coins[column][row + 1].setColor(coins[column][row].color);
                    } else {
                        continue;
                    }
                }
                break;
            }
        }

        return false;
    }

    private void generateCoin(int column, int row, int color) {
        // Puts a new coin in the cell, replacing whatever the grid held there; the new coin fades
        // in before it can be touched.
        Sprite coin = theGame.getTextureAtlas().createSprite(coinImages[color]);
        coin.setPosition(coinPositions[column][row][0], coinPositions[column][row][1]);

        Coin honeycomb = new Coin(column, row, color, coin);
        coins[column][row] = honeycomb;
    }

    private void generateBonus() {
        // Tries random cells until it finds an empty one, where it creates a rainbow coin, or an
        // ordinary one, which it recolours to rainbow; cells that already hold a special coin are
        // skipped.
        while (true) {
            int column = random.nextInt(COLUMN_NUM);
            int row = random.nextInt(ROW_NUM);
            if (coins[column][row] == null) {
                generateCoin(column, row, 7);
                break;
            } else if (coins[column][row].color < 5) {
                coins[column][row].setColor(7);
                break;
            }
        }

        while (!forceNoDeath());
    }

    private void comboGained() {
        // A clear within COMBO_TIMING ms of the previous one raises the combo and gives it 2 s to
        // continue; reaching COMBO_GOAL enters combo mode for 7 s with its own music. In combo
        // mode the count and timer stay fixed until the timer lapses, while last is updated on
        // every clear, timed or not.
        long time = System.currentTimeMillis();
        if (!comboMode && time - last < TheGame.COMBO_TIMING) {
            combo++;
            comboTimer = 2;
            if (combo >= TheGame.COMBO_GOAL) {
                comboMode = true;
                music1.stop();
                music2.setVolume(theGame.getPlayer().isMusicOn() ? 1 : 0);
                music2.setLooping(true);
                music2.play();

                comboTimer = 7;
            }
        }
        last = time;
    }

    public void pauseTheGame() {
        // Pausing stops the clock, the combo timer and the countdown in render() and blocks new
        // chains in touchDown; tweens keep running.
        paused = true;
        pauseDialog.setVisible(true);

        if (currentState == GameState.COUNT_DOWN) {
            countDown.pause();
        }
    }

    private static boolean valid(int[] p) {
        // True when the [column, row] pair lies on the board.
        int i = p[0], j = p[1];
        return i >= 0 && i < COLUMN_NUM && j >= 0 && j < ROW_NUM;
    }

    private static void jump(int[] p, int direction) {
        // Moves p one cell in a hex direction: 0 up, 1 up-right, 2 down-right, 3 down, 4
        // down-left, 5 up-left. Because even columns sit half a row lower, a sideways step from an
        // even column keeps the row going up and adds one going down, while from an odd column it
        // subtracts one going up and keeps the row going down. From (2, 3) direction 1 gives (3,
        // 3); from (3, 3) it gives (4, 2).
        switch (direction) {
            case 0:
                p[1] -= 1;
                break;
            case 1:
                if (p[0] % 2 == 0) {
                    p[0] += 1;
                } else {
                    p[0] += 1;
                    p[1] -= 1;
                }
                break;
            case 2:
                if (p[0] % 2 == 0) {
                    p[0] += 1;
                    p[1] += 1;
                } else {
                    p[0] += 1;
                }
                break;
            case 3:
                p[1] += 1;
                break;
            case 4:
                if (p[0] % 2 == 0) {
                    p[0] -= 1;
                    p[1] += 1;
                } else {
                    p[0] -= 1;
                }
                break;
            case 5:
                if (p[0] % 2 == 0) {
                    p[0] -= 1;
                } else {
                    p[0] -= 1;
                    p[1] -= 1;
                }
                break;
        }
    }

    /**
     * Only PLAYING accepts touches on the board and runs the round clock.
     */
    private enum GameState {
        COUNT_DOWN, PLAYING, CEASING, BONUS_TIME, HOLD_FOR_SPECIAL_EFFECT
    }

    /**
     * Only WAITING and LINKED coins can be hit; coins in the other states ignore touches.
     */
    private enum CoinState {
        WAITING, DISAPPEARING, DROPPING, APPEARING, LINKED
    }

    /**
     * One cell's coin. Its column and row are kept in step with the coins grid; linkLine (drawn
     * toward the next coin of the chain) and linkReward (the icon released when it clears) are set
     * only while it is part of a chain.
     */
    private class Coin extends VisualObject {
        private Sprite linkLine;
        private Sprite linkReward;
        private CoinState state;
        private int column, row, color;

        private Coin(int column, int row, int color, Sprite image) {
            this.column = column;
            this.row = row;
            this.color = color;
            this.image = image;
            this.image.setColor(1, 1, 1, 0);
            appearing();
        }

        /**
         * Counts ordinary neighbours of the same colour among the six hex cells; the diagonal
         * cells are at row + 1 in an even column and row - 1 in an odd one, matching jump().
         * Special coins report 0, so they never satisfy forceNoDeath().
         */
        private int getSameColorNeighborCount() {
            if (color >= 5)
                return 0;

            int count = 0;
            List<int[]> ps = new ArrayList<int[]>();
            ps.add(new int[]{column, row - 1});
            ps.add(new int[]{column, row + 1});
            ps.add(new int[]{column - 1, row});
            ps.add(new int[]{column + 1, row});
            ps.add(new int[]{column - 1, row + (column % 2 == 0 ? 1 : -1)});
            ps.add(new int[]{column + 1, row + (column % 2 == 0 ? 1 : -1)});
            for (int[] p : ps) {
                if (valid(p) && coins[p[0]][p[1]] != null && coins[p[0]][p[1]].color == color)
                    count++;
            }
            return count;
        }

        private boolean hitBy(float x, float y) {
            // Coins that are fading in, dropping or disappearing cannot be touched.
            return (state == CoinState.WAITING || state == CoinState.LINKED) && image.getX() <= x && x < image.getX() + image.getWidth() && image.getY() <= y && y < image.getY() + image.getHeight();
        }

        private boolean isNeighborOf(Coin coin) {
            // True for same-column cells one row apart, or for cells in adjacent columns whose
            // rows fit the column offset: from an even column, the other column's same row or the
            // row below.
            return (Math.abs(column - coin.column) == 1
                    && (column % 2 == 0 ? (row == coin.row || row == coin.row - 1) : (row == coin.row || row == coin.row + 1)))
                    || (column == coin.column && Math.abs(row - coin.row) == 1);
        }

        /**
         * Stopping the coin's tweens ends the endless spin that linked() started, and the coin is
         * turned upright again; the reward icon that linking gave it is dropped.
         */
        private void waiting() {
            state = CoinState.WAITING;
            manager.killTarget(image);
            image.setRotation(0);
            linkLine = null;
            linkReward = null;
        }

        private void appearing() {
            // The coin is not WAITING until its 0.25 s fade-in completes, so hitBy() passes over
            // it meanwhile.
            state = CoinState.DISAPPEARING;
            Tween.to(image, SpriteAccessor.ALPHA, 0.25f).target(1).ease(Quad.IN).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    state = CoinState.WAITING;
                }
            }).start(manager);
        }

        private void disappearing(final int order, final TweenCallback callback) {
            // The cell is emptied at once, so refills and special effects treat it as free, while
            // the coin stays visible through the animation list until its fade ends.
            coins[column][row] = null;
            animation.add(this);

            state = CoinState.DISAPPEARING;
            manager.killTarget(image);
            // The coin's sprite becomes a burst sprite that fades out in 0.25 s, while a second
            // burst sprite grows to four times its size as it fades over 0.75 s.
            image.set(theGame.getTextureAtlas().createSprite("coin_effect1"));
            image.setPosition(coinPositions[column][row][0], coinPositions[column][row][1]);
            Tween.to(image, SpriteAccessor.ALPHA, 0.25f).target(0).ease(Quad.IN).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    animation.remove(Coin.this);
                }
            }).start(manager);

            final Sprite effect = theGame.getTextureAtlas().createSprite("coin_effect2");
            animation.add(effect);
            effect.setPosition(coinPositions[column][row][0], coinPositions[column][row][1]);
            Tween.to(effect, SpriteAccessor.SCALE, 0.75f).target(4).ease(Quad.OUT).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    animation.remove(effect);
                }
            }).start(manager);
            Tween.to(effect, SpriteAccessor.ALPHA, 0.75f).target(0).ease(Quad.OUT).start(manager);

            // From order 3 on, each cleared coin launches a pocky at the monster, never in daily
            // mode. In a chain the order staggers the launches; during a special effect every
            // pocky gets order 1, and only the coin at order 3 plays the hit sound.
            if (!daily && order >= 3) {
                if (currentState == GameState.HOLD_FOR_SPECIAL_EFFECT) {
                    animation.add(new FlyingPocky(1, column, row, order == 3));
                } else {
                    animation.add(new FlyingPocky(order, column, row, true));
                }
            }

            // Score comes from COIN_SCORE at the coin's order, so later coins in a long chain or
            // blast earn later entries of the table.
            score += TheGame.COIN_SCORE[order - 1];

            // Chain coins got their reward icon in linked(); special-effect targets get one here
            // by the same thresholds: blue from order 7 (4 in combo mode), gold from order 4 (1 in
            // combo mode).
            if (currentState == GameState.HOLD_FOR_SPECIAL_EFFECT) {
                if (order >= (comboMode ? 4 : 7)) {
                    linkReward = theGame.getTextureAtlas().createSprite("blue_coin_icon");
                    linkReward.setPosition(coinCenters[column][row][0] - linkReward.getWidth() / 2, coinCenters[column][row][1] - linkReward.getHeight() / 2);
                } else if (order >= (comboMode ? 1 : 4)) {
                    linkReward = theGame.getTextureAtlas().createSprite("gold_coin_icon");
                    linkReward.setPosition(coinCenters[column][row][0] - linkReward.getWidth() / 2, coinCenters[column][row][1] - linkReward.getHeight() / 2);
                }
            }
            // The icon is moved into the animation list and flies to (1, 1204), or to (200, 1185)
            // in daily mode.
            if (linkReward != null) {
                final Sprite sprite = linkReward;
                linkReward = null;
                animation.add(sprite);

                float x1 = sprite.getX(), y1 = sprite.getY();
                float x2, y2;
                if (!daily) {
                    x2 = 360 * 3 - 1079;
                    y2 = 1280 - 76;
                } else {
                    x2 = 365 * 1 - 165;
                    y2 = 1185;
                }
                float dx = x2 - x1, dy = y2 - y1;
                double distance = Math.sqrt(dx * dx + dy * dy);
                // Flight time is proportional to distance at 1000 units per second. A 500-unit
                // flight, for example, takes 0.5 s. Gold is credited only when the icon lands: 10
                // for blue (order 4 or more in combo mode, 7 or more otherwise), otherwise 1.
                final boolean blue = order >= (comboMode ? 4 : 7);
                Tween.to(sprite, SpriteAccessor.POSITION, (float) distance / 1000).target(x2, y2).ease(Linear.INOUT).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        animation.remove(sprite);
                        if (blue) {
                            goldCoin += 10;
                        } else {
                            goldCoin++;
                        }
                    }
                }).start(manager);
            }

            // A chain clear leaves a special coin in the cell of certain orders: fire at 7,
            // tornado at 10 and rainbow at 14, or at 5, 8 and 11 in combo mode. The new coin fills
            // the cell that was just emptied, so the refill treats it as present.
            if (currentState != GameState.HOLD_FOR_SPECIAL_EFFECT) {
                if (order == (comboMode ? 5 : 7)) {
                    generateCoin(column, row, 5);
                } else if (order == (comboMode ? 8 : 10)) {
                    generateCoin(column, row, 6);
                } else if (order == (comboMode ? 11 : 14)) {
                    generateCoin(column, row, 7);
                }
            }

            // The callback runs here, at once, not when the fade ends.
            if (callback != null)
                callback.onEvent(0, null);
        }

        private void linked() {
            // The coin has already been appended to crossedCoins, so its order equals the chain
            // size.
            int order = crossedCoins.size();
            state = CoinState.LINKED;
            // Endless spin while linked; waiting() and disappearing() kill it.
            Tween.to(image, SpriteAccessor.DEGREE, 0.5f).targetRelative(360).ease(Linear.INOUT).repeat(-1, 0).start(manager);

            // From the second coin on, a link sprite is attached to the previous coin and this
            // coin may get a reward icon, so the first coin of a chain never shows one.
            if (crossedCoins.size() > 1) {
                Coin prev = crossedCoins.get(crossedCoins.size() - 2);
                final Sprite ll;
                // Vertical link: the sprite is scaled by 111 / (139 - 2 × 19), about 1.1, so that
                // its length without a 19-unit end on each side spans one row. It starts at the
                // previous centre when going up, and 111 lower when going down.
                if (prev.column == column) {
                    ll = theGame.getTextureAtlas().createSprite("line_v");
                    ll.setSize(38 * 111f / (139 - 2 * 19), 139 * 111f / (139 - 2 * 19));
                    if (prev.row < row) {
                        ll.setPosition(coinCenters[prev.column][prev.row][0] - 19 * 111f / (139 - 2 * 19), coinCenters[prev.column][prev.row][1] - 111 - 19 * 111f / (139 - 2 * 19));
                    } else {
                        ll.setPosition(coinCenters[prev.column][prev.row][0] - 19 * 111f / (139 - 2 * 19), coinCenters[prev.column][prev.row][1] - 19 * 111f / (139 - 2 * 19));
                    }
                } else if ((prev.image.getX() - image.getX()) * (prev.image.getY() - image.getY()) > 0) {
                    ll = theGame.getTextureAtlas().createSprite("line_s");
                    ll.setSize(123 * 96.5f / (123 - 2 * 19), 88 * 55.5f / (88 - 2 * 19));
                    if (prev.image.getX() < image.getX()) {
                        ll.setPosition(coinCenters[prev.column][prev.row][0] - 19 * 96.5f / (123 - 2 * 19), coinCenters[prev.column][prev.row][1] - 19 * 55.5f / (88 - 2 * 19));
                    } else {
                        ll.setPosition(coinCenters[prev.column][prev.row][0] - 96.5f - 19 * 96.5f / (123 - 2 * 19), coinCenters[prev.column][prev.row][1] - 55.5f - 19 * 55.5f / (88 - 2 * 19));
                    }
                } else {
                    ll = theGame.getTextureAtlas().createSprite("line_bs");
                    ll.setSize(123 * 96.5f / (123 - 2 * 19), 88 * 55.5f / (88 - 2 * 19));
                    if (prev.image.getX() < image.getX()) {
                        ll.setPosition(coinCenters[prev.column][prev.row][0] - 19 * 96.5f / (123 - 2 * 19), coinCenters[prev.column][prev.row][1] - 55.5f - 19 * 55.5f / (88 - 2 * 19));
                    } else {
                        ll.setPosition(coinCenters[prev.column][prev.row][0] - 96.5f - 19 * 96.5f / (123 - 2 * 19), coinCenters[prev.column][prev.row][1] - 19 * 55.5f / (88 - 2 * 19));
                    }
                }
                prev.linkLine = ll;

                // Thresholds go by chain position: in normal mode orders 4 to 6 show a gold icon
                // and 7 and up a blue one; in combo mode orders 2 and 3 show gold and 4 and up
                // blue.
                if (order >= (comboMode ? 4 : 7)) {
                    linkReward = theGame.getTextureAtlas().createSprite("blue_coin_icon");
                    linkReward.setPosition(coinCenters[column][row][0] - linkReward.getWidth() / 2, coinCenters[column][row][1] - linkReward.getHeight() / 2);
                } else if (order >= (comboMode ? 1 : 4)) {
                    linkReward = theGame.getTextureAtlas().createSprite("gold_coin_icon");
                    linkReward.setPosition(coinCenters[column][row][0] - linkReward.getWidth() / 2, coinCenters[column][row][1] - linkReward.getHeight() / 2);
                }
            }

            if (theGame.getPlayer().isSoundEffectOn())
                connectSounds[(order - 1) % connectSounds.length].play();
        }

        private void dropping(float y) {
            // The coin stays DROPPING, and so cannot be touched, for the 0.25 s bounce.
            state = CoinState.DROPPING;
            Tween.to(image, SpriteAccessor.Y, 0.25f).target(y).ease(Bounce.OUT).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    state = CoinState.WAITING;
                }
            }).start(manager);
        }

        public void dropTo(int row) {
            // The grid and the coin's own row change before the animation starts, so cells checked
            // later in the same refill pass already see the move.
            coins[column][row] = this;
            coins[column][this.row] = null;
            this.row = row;

            dropping(coinPositions[column][row][1]);
        }

        public void setColor(int newColor) {
            // Changes colour in place: the new sprite is first placed at the cell's corner, and
            // Sprite.set copies its region and placement onto the coin's image.
            this.color = newColor;
            Sprite coin = theGame.getTextureAtlas().createSprite(coinImages[newColor]);
            coin.setPosition(coinPositions[column][row][0], coinPositions[column][row][1]);
            image.set(coin);
        }

        private void renderLink() {
            if (linkLine != null) {
                linkLine.draw(batch);
            }
        }

        private void renderLinkReward() {
            if (linkReward != null) {
                linkReward.draw(batch);
            }
        }

        /**
         * Step 0 returns the coin itself. Fire returns the ordinary coins exactly step cells away
         * along each of the six directions. Tornado collects every ordinary coin reachable through
         * ordinary coins in three single-cell steps, leaving itself out, in HashSet order. Rainbow
         * returns every coin of whichever colour 0..4 is most common, the lower colour winning
         * ties.
         */
        private List<Coin> getSpecialEffectTarget(int step) {
            List<Coin> list = new ArrayList<Coin>();
            if (step == 0) {
                list.add(this);
            } else if (color == 5) {
                for (int direction = 0; direction < 6; direction++) {
                    int[] p = new int[]{column, row};
                    for (int i = 0; i < step; i++) {
                        jump(p, direction);
                    }

                    if (valid(p) && coins[p[0]][p[1]].color < 5) {
                        list.add(coins[p[0]][p[1]]);
                    }
                }
            } else if (color == 6) {
                Set<Coin> set = new HashSet<Coin>();
                set.add(this);
                for (int i = 0; i < 3; i++) {
                    Set<Coin> s = new HashSet<Coin>();
                    for (Coin coin : set) {
                        for (int direction = 0; direction < 6; direction++) {
                            int[] p = new int[]{coin.column, coin.row};
                            jump(p, direction);
                            if (valid(p) && coins[p[0]][p[1]].color < 5) {
                                s.add(coins[p[0]][p[1]]);
                            }
                        }
                    }
                    set.addAll(s);
                }
                set.remove(this);
                list.addAll(set);
            } else {
                for (int c = 0; c < 5; c++) {
                    List<Coin> l = new ArrayList<Coin>();
                    for (int column = 0; column < COLUMN_NUM; column++) {
                        for (int row = 0; row < ROW_NUM; row++) {
                            if (coins[column][row] != null && coins[column][row].color == c) {
                                l.add(coins[column][row]);
                            }
                        }
                    }

                    if (l.size() > list.size()) {
                        list.clear();
                        list.addAll(l);
                    }
                }
            }
            return list;
        }
    }

    /**
     * Base for everything drawn from the coins grid or the animation list; a null image draws
     * nothing, which lets a CountDownFigure sit in the list before its first digit.
     */
    private class VisualObject {
        protected Sprite image;

        protected void render(SpriteBatch batch, float delta) {
            if (image != null) {
                image.draw(batch);
            }
        }
    }

    private class CountDownFigure extends VisualObject {
        /**
         * Switches to the sprite for digit n, centred on the screen; digit 0 is kept for one
         * second and then removed from the animation list.
         */
        private void set(int n) {
            image = theGame.getTextureAtlas().createSprite("countdown" + n);
            image.setPosition(360 - image.getWidth() / 2, 640 - image.getHeight() / 2);
            if (n == 0) {
                Tween.to(image, SpriteAccessor.ALPHA, 1).target(1).ease(Linear.INOUT).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        animation.remove(CountDownFigure.this);
                    }
                }).start(manager);
            }
        }
    }

    private class Damage extends VisualObject {
        private float alpha = 1;
        private final String damage;
        private final float x, y;

        /**
         * Shows the damage as a negative number, so 12 becomes "-12", centred on the given point,
         * and fades it out over 3 s through DamageAccessor before removing itself.
         */
        private Damage(int damage, float cx, float cy) {
            this.damage = String.valueOf(-damage);
            BitmapFont.TextBounds bounds = font4.getBounds(this.damage);
            x = cx - bounds.width / 2;
            y = cy - bounds.height / 2;
            Tween.to(this, DamageAccessor.ALPHA, 3).target(0).ease(Quint.OUT).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    animation.remove(Damage.this);
                }
            }).start(manager);
        }

        @Override
        protected void render(SpriteBatch batch, float delta) {
            // font4 is shared, so its colour is set before every draw.
            font4.setColor(1, 1, 1, alpha);
            font4.draw(batch, String.valueOf(damage), x, y);
        }
    }

    private class FlyingPocky extends VisualObject {
        private FlyingPocky(int order, int column, int row, final boolean sound) {
            // The pocky starts at the coin's centre at 0.285 scale and aims at a random point up
            // to 100 left or right of the monster's centre and up to 200 above its feet.
            image = theGame.getTextureAtlas().createSprite("pocky" + pockyLevel);
            image.setScale(0.285f);
            image.setPosition(coinCenters[column][row][0] - image.getWidth() / 2, coinCenters[column][row][1] - image.getHeight() / 2);

            final float hitPointX = monsterStandPointX - 100 + random.nextInt(200), hitPointY = monsterStandPointY + random.nextInt(200);
            // After a delay of 0.15 s per order past 3 (0.3 s for order 5), the pocky spins three
            // turns while flying for 1 s. On arrival it becomes the hit sprite, damages the first
            // monster, shows the damage 100 units further from the screen's centre line and counts
            // toward the bonus coin. It then grows to twice its size and fades over 3 s, and the
            // callback set on the timeline removes it once the whole sequence is over.
            Timeline.createSequence()
                    .delay((order - 3) * 0.15f).beginParallel()
                    .push(Tween.to(image, SpriteAccessor.DEGREE, 1).targetRelative(1080).ease(Circ.IN))
                    .push(Tween.to(image, SpriteAccessor.POSITION, 1).target(hitPointX - image.getWidth() / 2, hitPointY - image.getHeight() / 2).ease(Back.IN).setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> baseTween) {
                            image.set(pockyHit);
                            image.setPosition(hitPointX - image.getWidth() / 2, hitPointY - image.getHeight() / 2);
                            image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
                            monsters.get(0).hit(sound);
                            animation.add(new Damage(TheGame.CHAR_POWER[theGame.getPlayer().getCharLevel() - 1] + TheGame.POCKY_POWER[pockyLevel - 1], hitPointX >= 360 ? hitPointX + 100 : hitPointX - 100, hitPointY + 18));

                            pockyNum++;
                            // Every POCKY_BONUS_NUM hits place one rainbow coin on the board and
                            // restart the count.
                            if (pockyNum >= TheGame.POCKY_BONUS_NUM) {
                                pockyNum = 0;
                                generateBonus();
                            }
                        }
                    }))
                    .end().beginParallel()
                    .push(Tween.to(image, SpriteAccessor.SCALE, 3).target(2).ease(Quint.OUT))
                    .setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> baseTween) {
                            animation.remove(FlyingPocky.this);
                        }
                    })
                    .push(Tween.to(image, SpriteAccessor.ALPHA, 3).target(0).ease(Quint.OUT)).end().start(manager);
        }
    }

    private class LightningBall extends VisualObject {
        /**
         * Travels from the start coin's centre to the end coin's centre in 0.25 s, leaves the
         * animation list, and then hands over to the optional callback.
         */
        private LightningBall(Coin start, Coin end, TweenCallback callback) {
            image = theGame.getTextureAtlas().createSprite("lightning_ball");
            image.setPosition(coinCenters[start.column][start.row][0] - image.getWidth() / 2, coinCenters[start.column][start.row][1] - image.getHeight() / 2);
            Tween.to(image, SpriteAccessor.POSITION, 0.25f).target(coinCenters[end.column][end.row][0] - image.getWidth() / 2, coinCenters[end.column][end.row][1] - image.getHeight() / 2).ease(Linear.INOUT).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int i, BaseTween<?> baseTween) {
                    animation.remove(LightningBall.this);
                    if (callback != null)
                        callback.onEvent(i, baseTween);
                }
            }).start(manager);
        }
    }

    private class Monster extends VisualObject {
        private int number;
        private int hp;

        private Monster(int number) {
            // number is 1-based and indexes MONSTER_HP and MONSTER_SCORE at number - 1; the sprite
            // stands centred on the stand point and sways between -10 and +10 degrees about its
            // base.
            this.number = number;
            lastMonster = number - 1;
            this.hp = TheGame.MONSTER_HP[number - 1];
            image = theGame.getTextureAtlas().createSprite("monster" + number);
            image.setPosition(monsterStandPointX - image.getWidth() / 2, monsterStandPointY);

            image.setRotation(-10);
            image.setOrigin(image.getWidth() / 2, 0);
            Tween.to(image, SpriteAccessor.DEGREE, 1).targetRelative(20).ease(Linear.INOUT).repeatYoyo(-1, 0).start(manager);
        }

        private void hit(boolean sound) {
            // Damage is character power plus pocky power at the current levels, the same value the
            // Damage label shows.
            hp -= (TheGame.CHAR_POWER[theGame.getPlayer().getCharLevel() - 1] + TheGame.POCKY_POWER[pockyLevel - 1]);

            // A defeated monster leaves the list of fighters, plays its exit from the animation
            // list, and is replaced at once by the next number, capped at 20.
            if (hp <= 0) {
                monsters.remove(this);
                dead();

                monsters.add(new Monster(Math.min(20, number + 1)));
            } else {
                // Any running hop is killed and the sprite put back on its stand point before a
                // new 50-unit hop, so rapid hits never leave it raised.
                manager.killTarget(image, SpriteAccessor.Y);
                image.setY(monsterStandPointY);
                Tween.to(image, SpriteAccessor.Y, 0.25f).target(monsterStandPointY + 50).ease(Linear.INOUT).repeatYoyo(1, 0).start(manager);
            }

            if (sound && theGame.getPlayer().isSoundEffectOn())
                monsterHit.play();
        }

        private void dead() {
            // Scores the monster, then, over one second, hops 50 up and back down while sliding
            // 360 sideways and turning once about its centre; the slide side alternates with each
            // death.
            score += TheGame.MONSTER_SCORE[number - 1];
            animation.add(this);
            final float x = image.getX(), y = image.getY();
            image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
            Timeline.createParallel()
                    .beginSequence()
                    .push(Tween.to(image, SpriteAccessor.Y, 0.5f).target(y + 50).ease(Quad.OUT))
                    .push(Tween.to(image, SpriteAccessor.Y, 0.5f).target(y).ease(Quad.IN))
                    .end()
                    .push(Tween.to(image, SpriteAccessor.X, 1).target(x + (monsterDeadDirection ? 360 : -360)).ease(Linear.INOUT))
                    .push(Tween.to(image, SpriteAccessor.DEGREE, 1).targetRelative(360).ease(Linear.INOUT))
                    .setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> baseTween) {
                            animation.remove(Monster.this);
                        }
                    }).start(manager);
            monsterDeadDirection = !monsterDeadDirection;
        }
    }

    /**
     * Lets tweens drive a Damage label's alpha; ALPHA is the only type, and getValues reports one
     * value for it.
     */
    private static class DamageAccessor implements TweenAccessor<Damage> {
        public static final int ALPHA = 0;

        @Override
        public int getValues(Damage target, int tweenType, float[] returnValues) {
            int returnValue;
            switch (tweenType) {
                case ALPHA:
                    returnValues[0] = target.alpha;
                    returnValue = 1;
                    break;
                default:
                    assert false;
                    returnValue = -1;
                    break;
            }

            return returnValue;
        }

        @Override
        public void setValues(Damage target, int tweenType, float[] newValues) {
            switch (tweenType) {
                case ALPHA:
                    target.alpha = newValues[0];
                    break;
                default:
                    assert false;
                    break;
            }
        }
    }

    /**
     * Maps tween type codes to Sprite properties; getValues returns how many floats each type
     * uses, two for POSITION and one for every other type.
     */
    static class SpriteAccessor implements TweenAccessor<Sprite> {
        public static final int POSITION = 0x00;
        public static final int X = 0x01;
        public static final int Y = 0x02;
        public static final int SCALE = 0x03;
        public static final int SCALE_X = 0x04;
        public static final int SCALE_Y = 0x05;
        public static final int ALPHA = 0x06;
        public static final int DEGREE = 0x07;

        @Override
        public int getValues(Sprite target, int tweenType, float[] returnValues) {
            int returnValue;
            switch (tweenType) {
                case POSITION:
                    returnValues[0] = target.getX();
                    returnValues[1] = target.getY();
                    returnValue = 2;
                    break;
                case X:
                    returnValues[0] = target.getX();
                    returnValue = 1;
                    break;
                case Y:
                    returnValues[0] = target.getY();
                    returnValue = 1;
                    break;
                // SCALE reads only the x scale but sets both axes, so it treats the sprite as
                // uniformly scaled.
                case SCALE:
                    returnValues[0] = target.getScaleX();
                    returnValue = 1;
                    break;
                case SCALE_X:
                    returnValues[0] = target.getScaleX();
                    returnValue = 1;
                    break;
                case SCALE_Y:
                    returnValues[0] = target.getScaleY();
                    returnValue = 1;
                    break;
                case ALPHA:
                    returnValues[0] = target.getColor().a;
                    returnValue = 1;
                    break;
                case DEGREE:
                    returnValues[0] = target.getRotation();
                    returnValue = 1;
                    break;
                default:
                    assert false;
                    returnValue = -1;
                    break;
            }

            return returnValue;
        }

        @Override
        public void setValues(Sprite target, int tweenType, float[] newValues) {
            switch (tweenType) {
                case POSITION:
                    target.setX(newValues[0]);
                    target.setY(newValues[1]);
                    break;
                case X:
                    target.setX(newValues[0]);
                    break;
                case Y:
                    target.setY(newValues[0]);
                    break;
                case SCALE:
                    target.setScale(newValues[0]);
                    break;
                case SCALE_X:
                    target.setScale(newValues[0], target.getScaleY());
                    break;
                case SCALE_Y:
                    target.setScale(target.getScaleX(), newValues[0]);
                    break;
                // ALPHA keeps the sprite's red, green and blue unchanged.
                case ALPHA:
                    Color color = target.getColor();
                    target.setColor(color.r, color.g, color.b, newValues[0]);
                    break;
                case DEGREE:
                    target.setRotation(newValues[0]);
                    break;
                default:
                    assert false;
                    break;
            }
        }
    }
}
