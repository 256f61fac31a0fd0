/*
 * Builds the common shell for the game's pages outside play: a top bar with diamond, gold coin,
 * experience and clock counters, plus modal dialogs for buying gold coins and clocks, upgrading
 * the pocky, inviting friends, a daily bonus and exit confirmation. Each dialog is a Group built
 * once in the constructor, added to the stage when its opening button fires and removed by its
 * back button. show starts a one-second repeating action on the timer label that calls
 * updateStatus, which refills clocks from the stored clock timer and redraws the counters; hide
 * stops that action and frees the click sound. The shop and invite buttons are built but not added
 * to the stage here; getShopButton and getInviteButton hand them out. The public callbacks
 * loggedIn, gotFriends and inviteSent fill and update the friend invite list.
 */
package mobi.velbeno.game.soda_monster_defender;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * Abstract libGDX Screen whose actors all live on one Stage, which also becomes the input
 * processor while the screen is shown; player data is always read and written through
 * theGame.getPlayer().
 */
public abstract class OtherPageBase implements Screen {
    protected TheGame theGame;
    protected Stage stage;

    /**
     * The labels below share the font1 style made in the constructor; updateStatus rewrites the
     * top-bar ones on every tick, updateShop the pocky ones.
     */
    private Label diamond;
    private Label goldCoin;
    private Label nextPockyLevel;
    private Label nextPockyPower;
    private Label currentPockyLevel;
    private Label currentPockyPower;
    /**
     * Nine-patch bar whose width updateStatus sets between 29 and 169 to show the experience
     * percent.
     */
    private Image expBar;
    private Label exp;
    private Label inviteBarText;
    /**
     * Five images, one per refillable clock slot; updateStatus positions and shows the first
     * min(count, 5) of them.
     */
    private Image[] clocks;
    /**
     * Extra clock image that getLastClock lays over the fifth slot when the player holds more than
     * five clocks; updateStatus hides it again each tick.
     */
    private Image clock6;
    /**
     * Shows the refill countdown and also carries the repeating update action started in show, so
     * clearing its actions stops the ticker.
     */
    private Label timer;
    /**
     * Price of the next pocky level; it sits over upgradeButton and is made untouchable so presses
     * reach the button.
     */
    private Label price;
    private MyButton upgradeButton;
    private Image nextPocky;
    private Image currentPocky;
    private MyButton shopButton;
    /**
     * Invite dialog; whether it has a parent tells resume, loggedIn and other callers if the
     * dialog is open.
     */
    private Group invite;
    private Group fbLogin;
    private MyButton fbLoginButton;
    private ScrollPane friends;
    /**
     * Maps a friend id (friend[0]) to its row so inviteSent can remove that row; a duplicate id
     * overwrites the earlier entry.
     */
    private Map<String,Group> inviteRows = new HashMap<String, Group>();
    /**
     * Invite buttons of all current rows, disabled together while one invite is pending and
     * re-enabled by inviteSent.
     */
    private List<MyButton> inviteButtons = new ArrayList<MyButton>();
    // The fonts made for the friend rows, freed when those rows are cleared.
    private List<BitmapFont> friendFonts = new ArrayList<BitmapFont>();
    /**
     * Its width shows progress toward the current invite goal, set by setInviteInfo.
     */
    private Image inviteBar;
    private MyButton inviteButton;

    private Group bonusDialog;
    private Group confirmExitDialog;

    /**
     * Created in show and disposed and nulled in hide; every MyButton plays it on change unless
     * muted.
     */
    protected Sound buttonHit;

    /**
     * Builds every actor once. The order of stage.addActor calls sets draw order, so later actors
     * draw over earlier ones; dialogs are added at run time and so always land on top of the page.
     */
    protected OtherPageBase(final TheGame theGame) {
        this.theGame = theGame;
        stage = new Stage();
        // Fixed virtual size from TheGame, so every position below is in that coordinate space.
        stage.setViewport(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        // One font1 BitmapFont shared by all labels using labelStyle; dispose frees it once
        // through diamond's style. Linear filtering smooths the glyph texture when the stage
        // scales it.
        labelStyle.font = new BitmapFont(Gdx.files.internal("data/font1.fnt"), Gdx.files.internal("data/font1.png"), false);
        labelStyle.font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Image diamondBarBg = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("diamond_bar_bg")));
        diamondBarBg.setPosition(60, 1222);
        stage.addActor(diamondBarBg);

        Image diamondIcon = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("diamond_icon")));
        diamondIcon.setPosition(19, 1209);
        stage.addActor(diamondIcon);

        diamond = new Label("", labelStyle);
        // The Table takes the bar background's bounds and centers the label in them, so the count
        // stays centered as its text width changes.
        Table table = new Table();
        table.setBounds(diamondBarBg.getX(), diamondBarBg.getY(), diamondBarBg.getWidth(), diamondBarBg.getHeight());
        table.add(diamond);
        stage.addActor(table);

        Image goldCoinBarBg = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("gold_coin_bar_bg")));
        goldCoinBarBg.setPosition(275, 1222);
        stage.addActor(goldCoinBarBg);

        Image goldCoinIcon = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("gold_coin_icon")));
        goldCoinIcon.setPosition(247, 1205);
        stage.addActor(goldCoinIcon);

        goldCoin = new Label("", labelStyle);
        Table table1 = new Table();
        // The count is centered in a box starting 10 units right of the bar's left edge and ending
        // 30 units short of its right edge.
        table1.setBounds(goldCoinBarBg.getX() + 10, goldCoinBarBg.getY(), goldCoinBarBg.getWidth() - 40, goldCoinBarBg.getHeight());
        table1.add(goldCoin);
        stage.addActor(table1);

        // The four shop labels are placed absolutely, added to the shop group further down and
        // filled by updateShop.
        nextPockyLevel = new Label("", labelStyle);
        nextPockyLevel.setPosition(90, 435);

        nextPockyPower = new Label("", labelStyle);
        nextPockyPower.setPosition(150, 400);

        currentPockyLevel = new Label("", labelStyle);
        currentPockyLevel.setPosition(495, 614);

        currentPockyPower = new Label("", labelStyle);
        currentPockyPower.setPosition(555, 579);

        // Gold coin purchase dialog. The full-screen block image is the first child, so any touch
        // outside the dialog's buttons hits it and nothing on the page beneath receives input
        // while the dialog is open.
        final Group buyGoldCoin = new Group();

        Image block = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("block")));
        block.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
        buyGoldCoin.addActor(block);

        Image buyGoldCoinBg = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("buy_gold_coin_bg")));
        // Centered in the viewport: for example a 600-wide image on a 720-wide viewport gets x =
        // 60.
        buyGoldCoinBg.setPosition((TheGame.VIEWPORT_WIDTH - buyGoldCoinBg.getWidth()) / 2, (TheGame.VIEWPORT_HEIGHT - buyGoldCoinBg.getHeight()) / 2);
        buyGoldCoin.addActor(buyGoldCoinBg);

        MyButton backButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_down")));
        backButton.setPosition(610, 947);
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                buyGoldCoin.remove();
            }
        });
        buyGoldCoin.addActor(backButton);

        // Four offers, 10, 20, 30 and 40 diamonds for 6000, 12000, 18000 and 24000 gold coins,
        // which is 600 coins per diamond each time. Each listener closes the dialog, then charges
        // diamonds and adds coins; affordability is decided only when the dialog opens, in
        // addGoldCoinButton's listener.
        final MyButton bgc1 = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("buy_gold_coin1_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("buy_gold_coin1_down")));
        bgc1.setPosition(500, 805);
        bgc1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                buyGoldCoin.remove();
                theGame.getPlayer().setDiamond(theGame.getPlayer().getDiamond() - 10);
                theGame.getPlayer().changeGoldCoin(6000);
            }
        });
        buyGoldCoin.addActor(bgc1);

        final MyButton bgc2 = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("buy_gold_coin2_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("buy_gold_coin2_down")));
        bgc2.setPosition(500, 638);
        bgc2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                buyGoldCoin.remove();
                theGame.getPlayer().setDiamond(theGame.getPlayer().getDiamond() - 20);
                theGame.getPlayer().changeGoldCoin(12000);
            }
        });
        buyGoldCoin.addActor(bgc2);

        final MyButton bgc3 = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("buy_gold_coin3_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("buy_gold_coin3_down")));
        bgc3.setPosition(500, 470);
        bgc3.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                buyGoldCoin.remove();
                theGame.getPlayer().setDiamond(theGame.getPlayer().getDiamond() - 30);
                theGame.getPlayer().changeGoldCoin(18000);
            }
        });
        buyGoldCoin.addActor(bgc3);

        final MyButton bgc4 = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("buy_gold_coin4_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("buy_gold_coin4_down")));
        bgc4.setPosition(500, 300);
        bgc4.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                buyGoldCoin.remove();
                theGame.getPlayer().setDiamond(theGame.getPlayer().getDiamond() - 40);
                theGame.getPlayer().changeGoldCoin(24000);
            }
        });
        buyGoldCoin.addActor(bgc4);

        MyButton addGoldCoinButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("add_gold_coin_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("add_gold_coin_down")));
        addGoldCoinButton.setPosition(424, 1223);
        addGoldCoinButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Opens the dialog, then enables each offer only if the current diamonds cover its
                // cost, tinting disabled ones grey at half alpha. Example: with 25 diamonds the 10
                // and 20 offers are enabled and the 30 and 40 offers are disabled.
                stage.addActor(buyGoldCoin);

                if (theGame.getPlayer().getDiamond() >= 10) {
                    bgc1.setDisabled(false);
                    bgc1.setColor(1, 1, 1, 1);
                } else {
                    bgc1.setDisabled(true);
                    bgc1.setColor(0.5f, 0.5f, 0.5f, 0.5f);
                }

                if (theGame.getPlayer().getDiamond() >= 20) {
                    bgc2.setDisabled(false);
                    bgc2.setColor(1, 1, 1, 1);
                } else {
                    bgc2.setDisabled(true);
                    bgc2.setColor(0.5f, 0.5f, 0.5f, 0.5f);
                }

                if (theGame.getPlayer().getDiamond() >= 30) {
                    bgc3.setDisabled(false);
                    bgc3.setColor(1, 1, 1, 1);
                } else {
                    bgc3.setDisabled(true);
                    bgc3.setColor(0.5f, 0.5f, 0.5f, 0.5f);
                }

                if (theGame.getPlayer().getDiamond() >= 40) {
                    bgc4.setDisabled(false);
                    bgc4.setColor(1, 1, 1, 1);
                } else {
                    bgc4.setDisabled(true);
                    bgc4.setColor(0.5f, 0.5f, 0.5f, 0.5f);
                }
            }
        });
        stage.addActor(addGoldCoinButton);

        Image expBarBg = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("exp_bar_bg")));
        expBarBg.setPosition(504, 1222);
        stage.addActor(expBarBg);

        // A nine patch stretches in width without distorting its ends; 169 is the full width, the
        // same value updateStatus sets at 100 percent.
        expBar = new Image(new NinePatchDrawable(theGame.getTextureAtlas().createPatch("exp_bar")));
        expBar.setPosition(509, 1225);
        expBar.setWidth(169);
        stage.addActor(expBar);

        Image expIcon = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("exp_icon")));
        expIcon.setPosition(475, 1210);
        stage.addActor(expIcon);

        exp = new Label("", labelStyle);
        Table table2 = new Table();
        table2.setBounds(expBarBg.getX() + 25, expBarBg.getY(), expBarBg.getWidth() - 25, expBarBg.getHeight());
        table2.add(exp);
        stage.addActor(table2);

        inviteBarText = new Label("", labelStyle);
        Table table3 = new Table();
        // Same origin and width as the invite bar at its full 574 (10 + 564), so the text centers
        // over the whole bar rather than the filled part.
        table3.setBounds(48, 128, 574, 37);
        table3.add(inviteBarText);

        // getBackground runs inside this constructor, before the subclass constructor body and
        // field initializers, so the subclass must build its background without relying on its own
        // fields. It is centered horizontally with its top edge at y = 1190, just under the top
        // bar.
        Actor background = getBackground();
        background.setPosition((TheGame.VIEWPORT_WIDTH - background.getWidth()) / 2, 1190 - background.getHeight());
        stage.addActor(background);

        // Clock images start at position 0,0; show calls updateStatus before the first render,
        // which places and hides them.
        clocks = new Image[5];
        for (int i = 0; i < clocks.length; i++) {
            Image clock = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("clock")));
            clocks[i] = clock;
            stage.addActor(clock);
        }

        clock6 = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("clock")));
        stage.addActor(clock6);

        Label.LabelStyle labelStyle1 = new Label.LabelStyle();
        // Second font for the timer and price labels, freed through timer's style in dispose.
        labelStyle1.font = new BitmapFont(Gdx.files.internal("data/font2.fnt"), Gdx.files.internal("data/font2.png"), false);
        labelStyle1.font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        timer = new Label("", labelStyle1);
        Table table4 = new Table();
        table4.setBounds(450, 1120, 172, 58);
        table4.add(timer);
        stage.addActor(table4);

        price = new Label("", labelStyle1);
        price.setTouchable(Touchable.disabled);
        Table table21 = new Table();
        table21.setBounds(510, 415, 172, 58);
        table21.add(price);

        // Clock purchase dialog, built like the gold coin one.
        final Group buyClock = new Group();

        Image block1 = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("block")));
        block1.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
        buyClock.addActor(block1);

        Image buyClockBg = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("buy_clock_bg")));
        buyClockBg.setPosition((TheGame.VIEWPORT_WIDTH - buyClockBg.getWidth()) / 2, (TheGame.VIEWPORT_HEIGHT - buyClockBg.getHeight()) / 2);
        buyClock.addActor(buyClockBg);

        MyButton backButton1 = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_down")));
        backButton1.setPosition(610, 947);
        backButton1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                buyClock.remove();
            }
        });
        buyClock.addActor(backButton1);

        final MyButton requestButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("request_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("request_down")));
        requestButton.setPosition((TheGame.VIEWPORT_WIDTH - requestButton.getWidth()) / 2, 260);
        // From any screen other than the entry screen, the dialog closes and the entry screen is
        // set after a 0.5 second delay run as an action on the button, so it only fires while this
        // stage keeps acting; on the entry screen the dialog simply closes.
        requestButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                if (theGame.getScreen() != theGame.getEntry()) {
                    requestButton.addAction(sequence(delay(0.5f), run(new Runnable() {
                        public void run () {
                            buyClock.remove();
                            theGame.setScreen(theGame.getEntry());
                        }})));
                } else {
                    buyClock.remove();
                }

            }
        });
        buyClock.addActor(requestButton);

        final MyButton bc = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("buy_clock_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("buy_clock_down")));
        bc.setPosition(500, 413);
        // One diamond buys five clocks; the total may go past five, which updateStatus then shows
        // as "+n".
        bc.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                buyClock.remove();
                theGame.getPlayer().setDiamond(theGame.getPlayer().getDiamond() - 1);
                theGame.getPlayer().setClock(theGame.getPlayer().getClock() + 5);
            }
        });
        buyClock.addActor(bc);

        MyButton addClockButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("add_clock_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("add_clock_down")));
        addClockButton.setPosition(612, 1104);
        addClockButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Only the buy button depends on the diamond count; the request button is always
                // enabled.
                stage.addActor(buyClock);

                if (theGame.getPlayer().getDiamond() >= 1) {
                    bc.setDisabled(false);
                    bc.setColor(1, 1, 1, 1);
                } else {
                    bc.setDisabled(true);
                    bc.setColor(0.5f, 0.5f, 0.5f, 0.5f);
                }
            }
        });

        stage.addActor(addClockButton);

        // Shop dialog for upgrading the pocky, refreshed by updateShop each time it opens and
        // after each upgrade.
        final Group shop = new Group();

        Image block2 = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("block")));
        block2.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
        shop.addActor(block2);

        Image shopBg = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("shop_bg")));
        shopBg.setPosition((TheGame.VIEWPORT_WIDTH - shopBg.getWidth()) / 2, (TheGame.VIEWPORT_HEIGHT - shopBg.getHeight()) / 2);
        shop.addActor(shopBg);

        MyButton backButton2 = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_down")));
        backButton2.setPosition(610, 824);
        backButton2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                shop.remove();
            }
        });
        shop.addActor(backButton2);

        upgradeButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("upgrade_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("upgrade_down")));
        upgradeButton.setPosition(425, 380);
        upgradeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Levels start at 1 and the arrays at 0, so POCKY_PRICE[level] is the price of the
                // next level: at level 3 index 3 holds the price of level 4. The button is
                // disabled when gold is short, so the click charges, raises the level, then calls
                // updateShop to recompute the next price and the button state.
                int p = TheGame.POCKY_PRICE[theGame.getPlayer().getPockyLevel() - 1 + 1];
                theGame.getPlayer().changeGoldCoin(-p);
                theGame.getPlayer().setPockyLevel(theGame.getPlayer().getPockyLevel() + 1);
                updateShop();
            }
        });
        // touchDown returns true so this listener also receives touchUp; the untouchable price
        // label is dimmed while the button is pressed to match its pressed look, but only when
        // enabled, since a disabled button's price is already grey.
        upgradeButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!upgradeButton.isDisabled()) {
                    price.setColor(0.5f, 0.5f, 0.5f, 1.0f);
                }
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!upgradeButton.isDisabled()) {
                    price.setColor(1, 1, 1, 1);
                }
            }
        });
        shop.addActor(upgradeButton);

        shop.addActor(table21);

        // nextPocky gets its drawable and size in updateShop; both pocky images are drawn rotated
        // by -45 degrees, and the current one is scaled to 0.43.
        nextPocky = new Image();
        nextPocky.setPosition(60, 505);
        nextPocky.setRotation(-45);
        shop.addActor(nextPocky);

        currentPocky = new Image();
        currentPocky.setScale(0.43f);
        currentPocky.setPosition(495, 655);
        currentPocky.setRotation(-45);
        shop.addActor(currentPocky);

        shop.addActor(nextPockyLevel);
        shop.addActor(nextPockyPower);
        shop.addActor(currentPockyLevel);
        shop.addActor(currentPockyPower);

        // Neither positioned nor added to the stage here; getShopButton exposes it.
        shopButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("shop_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("shop_down")));
        shopButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // The shop is added first and then refreshed, both in the same handler, so its
                // contents match the current level and gold when it is drawn.
                stage.addActor(shop);

                updateShop();
            }
        });

        // Invite dialog, holding either the login panel or the friend list, plus the invite
        // progress bar.
        invite = new Group();

        Image block3 = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("block")));
        block3.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
        invite.addActor(block3);

        Image inviteBg = new Image(new NinePatchDrawable(theGame.getTextureAtlas().createPatch("invite_bg")));
        // The nine patch keeps its width and is stretched to 1054 tall, then centered.
        inviteBg.setSize(inviteBg.getWidth(), 1054);
        inviteBg.setPosition((TheGame.VIEWPORT_WIDTH - inviteBg.getWidth()) / 2, (TheGame.VIEWPORT_HEIGHT - inviteBg.getHeight()) / 2);
        invite.addActor(inviteBg);

        MyButton backButton3 = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_down")));
        backButton3.setPosition(610, 1076);
        backButton3.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                invite.remove();
            }
        });
        invite.addActor(backButton3);

        // Login panel, hidden until the invite dialog opens without a player id.
        fbLogin = new Group();
        fbLogin.addActor(new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("fb_login2_bg"))));

        fbLoginButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("fb_login2_up")), new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("fb_login2_down")));
        fbLoginButton.setPosition(18, 20);

        fbLoginButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Disabled immediately so repeat taps cannot start a second login; loggedIn(false)
                // enables it again.
                fbLoginButton.setDisabled(true);
                theGame.fbLogIn();
            }
        });
        fbLogin.addActor(fbLoginButton);

        fbLogin.setPosition(20, 570);
        invite.addActor(fbLogin);
        fbLogin.setVisible(false);

        // The scroll pane wraps a Table that showFriends clears and gotFriends fills with rows.
        friends = new ScrollPane(new Table());
        friends.setSize(720, 492);
        friends.setPosition(0, 402);
        invite.addActor(friends);
        friends.setVisible(false);

        inviteBar = new Image(new NinePatchDrawable(theGame.getTextureAtlas().createPatch("invite_bar")));
        inviteBar.setPosition(48, 128);
        invite.addActor(inviteBar);

        invite.addActor(table3);

        inviteButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("invite_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("invite_down")));
        inviteButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // An empty player id is taken as not logged in and shows the login panel;
                // otherwise the friend list is shown and reloaded. setInviteInfo updates the
                // progress bar in both cases.
                stage.addActor(invite);

                if (theGame.getPlayer().getPlayerId().equals("")) {
                    fbLogin.setVisible(true);
                    fbLoginButton.setDisabled(false);
                    friends.setVisible(false);
                } else {
                    fbLogin.setVisible(false);
                    friends.setVisible(true);
                    showFriends();
                }

                setInviteInfo();
            }
        });

        // Daily bonus dialog, added by show when the daily counter equals TheGame.DAILY_PLAY.
        bonusDialog = new Group();

        Image block4 = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("block")));
        block4.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
        bonusDialog.addActor(block4);

        Image bonusBg = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("bonus_bg")));
        bonusBg.setPosition((TheGame.VIEWPORT_WIDTH - bonusBg.getWidth()) / 2, (TheGame.VIEWPORT_HEIGHT - bonusBg.getHeight()) / 2);
        bonusDialog.addActor(bonusBg);

        MyButton backButton4 = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_down")));
        backButton4.setPosition(610, 947);
        backButton4.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                bonusDialog.remove();
            }
        });
        bonusDialog.addActor(backButton4);

        final MyButton bonusButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("bonus_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("bonus_down")));
        bonusButton.setPosition((TheGame.VIEWPORT_WIDTH - bonusButton.getWidth()) / 2, 275);
        bonusButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Music is stopped and the play screen's parameters are set at once; the dialog
                // removal and the screen switch wait 0.5 seconds in an action on the button.
                theGame.getMusic().stop();
                theGame.getPlay().setParameters(false, false, false, true);

                bonusButton.addAction(sequence(delay(0.5f), run(new Runnable() {
                    public void run () {
                        bonusDialog.remove();
                        theGame.setScreen(theGame.getPlay());
                    }})));
            }
        });
        bonusDialog.addActor(bonusButton);

        // Exit confirmation dialog, opened by confirmExit; OK hands off to the game's exit
        // listener.
        confirmExitDialog = new Group();

        Image block5 = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("block")));
        block5.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
        confirmExitDialog.addActor(block5);

        Image exitBg = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("exit_bg")));
        exitBg.setPosition((TheGame.VIEWPORT_WIDTH - exitBg.getWidth()) / 2, (TheGame.VIEWPORT_HEIGHT - exitBg.getHeight()) / 2);
        confirmExitDialog.addActor(exitBg);

        MyButton backButton5 = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("back_down")));
        backButton5.setPosition(610, 824);
        backButton5.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                confirmExitDialog.remove();
            }
        });
        confirmExitDialog.addActor(backButton5);

        MyButton okButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("ok_up")),new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("ok_down")));
        okButton.setPosition((TheGame.VIEWPORT_WIDTH - okButton.getWidth()) / 2, 375);
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                theGame.getExitListener().exit();
            }
        });
        confirmExitDialog.addActor(okButton);
    }

    /**
     * Resets the friend list: removing the rows detaches each FbUserPhotoRow, whose setParent
     * frees its picture; then fonts made for the old rows are disposed, after no row uses them;
     * then the id map and button list are emptied and theGame is asked for friends. Rows come back
     * only through gotFriends.
     */
    private void showFriends() {
        ((Table)friends.getWidget()).clearChildren();
        for (BitmapFont font : friendFonts) font.dispose();
        friendFonts.clear();
        inviteRows.clear();
        inviteButtons.clear();
        theGame.fbGetFriends();
    }

    /**
     * Redraws the shop for pocky level L, which runs from 1 to 30: the current sprite "pocky"+L
     * and power POCKY_POWER[L-1]. Below 30 it shows level L+1 with its power and price at index L
     * and enables upgrading only when gold covers that price; at 30 the next-level actors are
     * hidden and the price reads "N/A". Example: at L = 5 with 900 gold, if POCKY_PRICE[5] were
     * 1000 the button and price would turn grey.
     */
    private void updateShop() {
        currentPocky.setDrawable(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("pocky" + theGame.getPlayer().getPockyLevel())));
        // setDrawable leaves the Image size unchanged, so the size is reset to the new sprite's
        // minimum size.
        currentPocky.setSize(currentPocky.getDrawable().getMinWidth(), currentPocky.getDrawable().getMinHeight());
        currentPockyLevel.setText(String.valueOf(theGame.getPlayer().getPockyLevel()));
        currentPockyPower.setText(String.valueOf(TheGame.POCKY_POWER[theGame.getPlayer().getPockyLevel() - 1]));
        if (theGame.getPlayer().getPockyLevel() < 30) {
            nextPocky.setVisible(true);
            nextPocky.setDrawable(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("pocky" + (theGame.getPlayer().getPockyLevel() + 1))));
            nextPocky.setSize(nextPocky.getDrawable().getMinWidth(), nextPocky.getDrawable().getMinHeight());
            nextPockyLevel.setVisible(true);
            nextPockyLevel.setText(String.valueOf(theGame.getPlayer().getPockyLevel() + 1));
            nextPockyPower.setVisible(true);
            nextPockyPower.setText(String.valueOf(TheGame.POCKY_POWER[theGame.getPlayer().getPockyLevel() - 1 + 1]));

            int p = TheGame.POCKY_PRICE[theGame.getPlayer().getPockyLevel() - 1 + 1];
            price.setText(String.valueOf(p));

            if (theGame.getPlayer().getGoldCoin() >= p) {
                upgradeButton.setDisabled(false);
                upgradeButton.setColor(1, 1, 1, 1);
                price.setColor(1, 1, 1, 1);
            } else {
                upgradeButton.setDisabled(true);
                upgradeButton.setColor(0.5f, 0.5f, 0.5f, 0.5f);
                price.setColor(0.5f, 0.5f, 0.5f, 0.5f);
            }
        } else {
            nextPocky.setVisible(false);
            nextPockyLevel.setVisible(false);
            nextPockyPower.setVisible(false);
            price.setText("N/A");
            upgradeButton.setDisabled(true);
            upgradeButton.setColor(0.5f, 0.5f, 0.5f, 0.5f);
            price.setColor(0.5f, 0.5f, 0.5f, 0.5f);
        }
    }

    /**
     * Returns the image of the player's highest clock, brought to the front, or null when the
     * count is 0 or below. Up to five it is clocks[count-1]; above five clock6 is laid over the
     * fifth slot at the position updateStatus gave it, and the timer reads "0:00" for exactly six
     * or "+" and the count minus six otherwise, so eight clocks give "+2".
     */
    protected Actor getLastClock() {
        Image clock = null;
        int i = theGame.getPlayer().getClock();
        if (i > 0) {
            if (i > 5) {
                clock6.setPosition(clocks[5 - 1].getX(), clocks[5 - 1].getY());
                clock6.setVisible(true);
                clock6.toFront();
                if (i == 6) {
                    timer.setText("0:00");
                } else {
                    timer.setText("+" + (i - 1 - 5));
                }
                clock = clock6;
            } else {
                clocks[i - 1].toFront();
                clock = clocks[i - 1];
            }
        }
        return clock;
    }

    protected MyButton getShopButton() {
        return shopButton;
    }

    protected MyButton getInviteButton() {
        return inviteButton;
    }

    /**
     * Called once from the constructor; the returned actor's size decides its centered position.
     */
    protected abstract Actor getBackground();

    /**
     * Clears the color buffer, then advances actions, including the one-second status ticker, and
     * draws the stage.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int w, int h) {

    }

    /**
     * The click sound is loaded first because MyButton plays it on every change. Input goes to the
     * stage, and music restarts only if enabled and not already playing. updateStatus runs once at
     * once so the first frame shows correct counters, then every second. A daily counter equal to
     * DAILY_PLAY is increased so the bonus dialog opens once for that value.
     */
    @Override
    public void show() {
        buttonHit = Gdx.audio.newSound(Gdx.files.internal("data/button_hit.wav"));

        Gdx.input.setInputProcessor(stage);

        if (theGame.getPlayer().isMusicOn()) {
            if (!theGame.getMusic().isPlaying()) {
                theGame.getMusic().play();
            }
        }

        updateStatus();

        // Runs forever on the timer label until hide or stopUpdating clears its actions.
        timer.addAction(repeat(RepeatAction.FOREVER, sequence(delay(1), run(new Runnable() {
            public void run () {
                updateStatus();
            }
        }))));

        if (theGame.getPlayer().getDaily() == TheGame.DAILY_PLAY) {
            theGame.getPlayer().setDaily(theGame.getPlayer().getDaily() + 1);
            stage.addActor(bonusDialog);
        }
    }

    /**
     * Refreshes the top bar from the player: diamonds, gold, experience percent, clock refills,
     * clock slots and the timer, then runs the subclass hook.
     */
    private void updateStatus() {
        diamond.setText(String.valueOf(theGame.getPlayer().getDiamond()));
        goldCoin.setText(String.valueOf(theGame.getPlayer().getGoldCoin()));

        // Integer percent, truncated: 45 exp of 200 required gives 4500 / 200 = 22, shown as
        // "22%", and a bar width of 29 + 140 × 0.22 = 59.8. At 0 percent the bar is hidden; at 100
        // it reaches 169.
        int e = theGame.getPlayer().getExp() * 100 / TheGame.getRequiredExp(theGame.getPlayer().getLevel());
        exp.setText(e + "%");

        if (e > 0) {
            expBar.setVisible(true);
            expBar.setWidth(29 + 140 * (e / 100.000f));
        } else {
            expBar.setVisible(false);
        }

        // one clock is refilled every ten minutes, up to five
        int clock = theGame.getPlayer().getClock();
        if (clock < 5) {
            // s is when the current refill period started, in milliseconds. Each full 600000 ms
            // elapsed adds a clock and moves s forward by the same amount, keeping the remainder.
            // Example: 2 clocks and 25 minutes elapsed loop twice to 4 clocks with 5 minutes
            // carried, and the timer then shows "5:00". The loop stops at five, and the player is
            // saved only if a clock was added.
            long s = theGame.getPlayer().getClockTimer();
            long t = System.currentTimeMillis() - s;

            boolean changed = false;
            while (clock < 5 && t - 600000L >= 0) {
                clock++;
                t -= 600000L;
                s += 600000L;

                changed = true;
            }

            if (changed) {
                theGame.getPlayer().setClock(clock);
                theGame.getPlayer().setClockTimer(s);
                theGame.getPlayer().save();
            }
        }

        // Everything is hidden first so slots left over from a higher count disappear; clock6 is
        // shown only by getLastClock.
        for (Image image : clocks) {
            image.setVisible(false);
        }
        clock6.setVisible(false);

        for (int i = 0; i < Math.min(clock, 5); i++) {
            // Slots sit 87 units apart at y = 1108: x = 24, 111, 198, 285 and 372.
            clocks[i].setPosition(24 + i * (63 + 24), 1108);
            clocks[i].setVisible(true);
        }

        if (clock < 5) {
            // t is the milliseconds left in the current period, split into minutes and zero-padded
            // seconds: t = 65432 gives m = 1 and s = 5, shown as "1:05". A full five shows "0:00";
            // above five shows the surplus, so 7 clocks give "+2".
            long t = 600000L - (System.currentTimeMillis() - theGame.getPlayer().getClockTimer());
            int m = (int)(t / 60000);
            int s = (int)((t - 60000 * m) / 1000);
            timer.setText(m + ":" + (s < 10 ? "0" : "") + s);
        } else if (clock == 5) {
            timer.setText("0:00");
        } else {
            timer.setText("+" + (clock - 5));
        }

        // Hook from updateThisToo, run once per tick after the top bar is refreshed.
        if (additionalCheck != null) {
            additionalCheck.run();
        }
    }

    /**
     * Single slot: each call to updateThisToo replaces the previous runnable, and passing null
     * turns the hook off.
     */
    private Runnable additionalCheck;
    protected void updateThisToo(Runnable r) {
        additionalCheck = r;
    }

    /**
     * Stops the per-second ticker until the next show starts a new one.
     */
    protected void stopUpdating() {
        timer.clearActions();
    }

    /**
     * The goal is 10 below 10 invites, 30 from 10 to 29 and 50 from 30 on. The bar width is 10 +
     * 564 × min(i, goal) / goal, so 15 invites give goal 30, width 10 + 282 = 292 and text "15 /
     * 30"; 60 invites fill the bar to 574 and read "60 / 50".
     */
    private void setInviteInfo() {
        int i = theGame.getPlayer().getInvites();
        int s = i >= 30 ? 50: (i >= 10 ? 30 : 10);
        inviteBar.setSize(10 + 564 * (Math.min(i, s) / (s * 1.0f)), 33);
        inviteBarText.setText(i + " / " + s);
    }

    /**
     * Opens the exit confirmation dialog over the page.
     */
    public void confirmExit() {
        stage.addActor(confirmExitDialog);
    }

    /**
     * Stops the ticker and frees the click sound; show creates both again.
     */
    @Override
    public void hide()
    {
        timer.clearActions();

        buttonHit.dispose();
        buttonHit = null;
    }

    @Override
    public void pause()
    {

    }

    /**
     * After the app resumes, reloads the friend list if the player has an id and the invite dialog
     * is open.
     */
    @Override
    public void resume()
    {
        if (!theGame.getPlayer().getPlayerId().equals("") && invite.hasParent()) {
            showFriends();
        }
    }

    /**
     * Frees the stage and the two fonts made in the constructor; every constructor-built label
     * uses one of them through the diamond or timer style.
     */
    @Override
    public void dispose()
    {
        stage.dispose();
        diamond.getStyle().font.dispose();
        timer.getStyle().font.dispose();
    }

    /**
     * Acts only while the invite dialog is on the stage and returns whether it did. Success swaps
     * the login panel for the friend list and loads it; failure re-enables the login button that
     * its click disabled.
     */
    public boolean loggedIn(boolean success) {
        boolean processed = false;
        if (invite.hasParent()) {
            if (success) {
                fbLogin.setVisible(false);
                friends.setVisible(true);
                showFriends();
            } else {
                fbLoginButton.setDisabled(false);
            }
            processed = true;
        }
        return processed;
    }

    public void loggedOut() {

    }

    /**
     * Each entry holds an id at [0] and a name at [1]. Entries whose id is already in the player's
     * friends set are removed from the caller's list itself. Rows are appended to the table
     * without clearing it, so clearing is left to showFriends.
     */
    public void gotFriends(List<String[]> friends) {
        Set<String> alreadyInvited = theGame.getPlayer().getFriends();
        for (Iterator<String[]> iterator = friends.iterator(); iterator.hasNext();) {
            if (alreadyInvited.contains(iterator.next()[0])) {
                iterator.remove();
            }
        }

        // the font only holds the characters used in the names
        Set<Character> set = new HashSet<Character>();
        for (Iterator iterator = friends.iterator(); iterator.hasNext();) {
            String[] friend = (String[])iterator.next();
            for (int i = 0; i < friend[1].length(); i++) {
                set.add(friend[1].charAt(i));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator iterator = set.iterator(); iterator.hasNext();) {
            Character character = (Character)iterator.next();
            sb.append(character);
        }

        // A 32-size font holding only the collected characters; the generator is disposed at once,
        // and the font is recorded so showFriends frees it on the next reload.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/name.ttf"));
        BitmapFont bitmapFont = generator.generateFont(32, sb.toString(), false);
        generator.dispose();
        friendFonts.add(bitmapFont);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = bitmapFont;
        labelStyle.font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Table table = (Table)this.friends.getWidget();

        // Sorted by name with String.compareTo, which orders by UTF-16 code units, so every
        // uppercase Latin letter comes before any lowercase one.
        Collections.sort(friends, new Comparator<String[]>() {
            @Override
            public int compare(String[] o1, String[] o2) {
                return o1[1].compareTo(o2[1]);
            }
        });

        for (Iterator<String[]> iterator = friends.iterator(); iterator.hasNext();) {
            final String[] friend = iterator.next();
            // top() keeps rows aligned to the top of the scroll area, and row() starts a new line,
            // so each friend gets a line of its own.
            table.top().row();
            Group row = newInviteRow(friend, labelStyle);
            table.add(row);
            inviteRows.put(friend[0], row);
        }
    }

    /**
     * Builds one friend row: a photo frame at (40, 34) with no achievement icon, the row
     * background, the name in an orange tint and an invite button. Because FbUserPhotoRow
     * overrides addActor, the frame stays drawn above the background and the later photo.
     */
    private Group newInviteRow(final String[] friend, Label.LabelStyle labelStyle) {
        Group row = new FbUserPhotoRow(friend[0], 40, 34, false);

        Image rowBg = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("invite_row_bg")));
        row.addActor(rowBg);

        Label name = new Label(friend[1], labelStyle);
        name.setPosition(170, 100);
        name.setColor(1, 0.8f, 0.4f, 1);
        row.addActor(name);

        MyButton inviteButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("invite_row_bt_up")), new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("invite_row_bt_down")));
        inviteButton.setPosition(455, 22);
        inviteButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Every invite button is disabled so only one invite is pending at a time;
                // inviteSent enables them all again.
                for (Iterator iterator = inviteButtons.iterator(); iterator.hasNext();) {
                    MyButton button = (MyButton)iterator.next();
                    button.setDisabled(true);
                }

                theGame.fbSendInvite(friend[0]);
            }
        });
        row.addActor(inviteButton);
        inviteButtons.add(inviteButton);

        // The row takes the background's size so the Table lays it out at that size.
        row.setSize(rowBg.getWidth(), rowBg.getHeight());

        return row;
    }

    /**
     * A null userId only re-enables the invite buttons; any other id must belong to a listed row,
     * which is removed. Both paths refresh the progress bar from the player's invite count.
     */
    public void inviteSent(String userId) {
        if (userId != null) {
            inviteRows.get(userId).remove();
        }
        for (Iterator iterator = inviteButtons.iterator(); iterator.hasNext();) {
            Button button = (Button)iterator.next();
            button.setDisabled(false);
        }
        setInviteInfo();
    }

    /**
     * The callbacks below take no action on this page.
     */
    public void gotScores(List<String[]> scores) {

    }

    public void giftSent(String userId) {

    }

    public void gotGifts(List<String[]> gifts) {

    }

    public void giftsAccepted(List<String[]> gifts) {

    }

    /**
     * Rescales pixmaps whose sides are not in the pow2 table, used before friend photos become
     * textures.
     */
    private static class ImagePow2 {
        // Helper class to scale pixmaps to power of 2 sizes
        private static int[] pow2 = { 2, 4, 8, 16, 32, 64, 128, 256, 512,
                1024, 2048, 4096, 8192 };

        /**
         * True only when both width and height are table entries; 1 is not in the table, so a side
         * of 1 gives false.
         */
        public static boolean isPow2(Pixmap pixmap) {
            boolean isWidthPow2 = false;
            boolean isHeightPow2 = false;

            // detect if width is a power of two
            for (int aPow2 : pow2) {
                if (aPow2 == pixmap.getWidth()) {
                    isWidthPow2 = true;
                }
            }

            // detect if height is a power of two
            for (int aPow2 : pow2) {
                if (aPow2 == pixmap.getHeight()) {
                    isHeightPow2 = true;
                }
            }
            return isWidthPow2 && isHeightPow2;
        }

        /**
         * Returns the table entry nearest to value by absolute difference. tmp starts at value, so
         * an entry must be strictly closer than value itself, and ties keep the smaller entry.
         * Examples: 100 gives 128, 96 gives 64 because 64 and 128 are both 32 away, 1 stays 1, and
         * 20000 gives 8192.
         */
        private static int getPow2(int value) {
            int tmp = value;
            int minVal = value;
            for (int aPow2 : pow2) {
                int diff = Math.abs(value - aPow2);
                if (tmp > diff) {
                    tmp = diff;
                    minVal = aPow2;
                }
            }
            return minVal;
        }

        /**
         * Stretches the whole source over the new size; the caller owns both pixmaps and must
         * dispose each.
         */
        public static Pixmap getPow2Pixmap(Pixmap pixmap) {
            int width = getPow2(pixmap.getWidth());
            int height = getPow2(pixmap.getHeight());
            Pixmap updatedPixmap = new Pixmap(width, height,
                    pixmap.getFormat());
            updatedPixmap.drawPixmap(pixmap, 0, 0, pixmap.getWidth(),
                    pixmap.getHeight(), 0, 0, width, height);
            return updatedPixmap;
        }
    }

    /**
     * Row showing a user's photo, 100 by 100 at (x, y) inside a frame, with an optional
     * achievement icon delivered through the WantAchievements callback.
     */
    protected class FbUserPhotoRow extends Group implements TheGame.WantAchievements {
        private String userId;
        private float x;
        private float y;
        private boolean withIcon;

        private Thread downloadingThread;
        private Texture pictureTexture;

        private Image frame;

        public FbUserPhotoRow(String userId, float x, float y, boolean withIcon) {
            super();
            this.userId = userId;
            this.x = x;
            this.y = y;

            // frame is assigned before the first addActor call because the overridden addActor
            // calls frame.toFront.
            frame = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("frame")));
            frame.setPosition(x - 5.5f, y - 5.5f);
            addActor(frame);

            this.withIcon = withIcon;

            // A null id gets the app icon and never starts a download, since draw checks userId.
            if (userId == null) {
                Image picture = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("app_icon")));
                picture.setPosition(x, y);
                picture.setSize(100, 100);
                addActor(picture);
            }
        }

        @Override
        public void draw(SpriteBatch spriteBatch, float v) {
            super.draw(spriteBatch, v);

            // the picture is loaded in the background on first draw
            if (userId != null && downloadingThread == null) {
                // Started at most once. The file is read and decoded into a Pixmap on this worker
                // thread, while the Texture is created in a runnable posted to the render thread,
                // because GL calls must run there; the pixmap is freed right after upload.
                downloadingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String filePath = theGame.fbGetPicture(userId);
                            if (filePath != null) {
                                Pixmap pixmap = new Pixmap(Gdx.files.absolute(filePath));
                                if (!ImagePow2.isPow2(pixmap)) {
                                    Pixmap source = pixmap;
                                    pixmap = ImagePow2.getPow2Pixmap(source);
                                    source.dispose();
                                }
                                final Pixmap finalPixmap = pixmap;
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Kept in a field so setParent can dispose the texture
                                        // when the row leaves its list.
                                        pictureTexture = new Texture(finalPixmap);
                                        finalPixmap.dispose();
                                        Image picture = new Image(new TextureRegionDrawable(new Sprite(pictureTexture)));
                                        picture.setPosition(x, y);
                                        picture.setSize(100, 100);
                                        addActor(picture);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                downloadingThread.start();
            }
            // Achievements are requested once, on the first draw, and the flag is then cleared.
            if (withIcon) {
                theGame.fbGetAchievements(userId, this);
                withIcon = false;
            }
        }

        @Override
        protected void setParent(Group parent) {
            super.setParent(parent);
            // A row dropped from its list frees its picture.
            if (parent == null && pictureTexture != null) pictureTexture.dispose();
        }

        @Override
        public void addActor(Actor actor) {
            // Keeps the frame drawn over every child added later, such as the photo or the
            // achievement icon.
            super.addActor(actor);
            frame.toFront();
        }

        @Override
        public void gotAchievements(List<String> achievements){
            // The icon sprite is "char" plus the achievement count plus one, so zero achievements
            // give "char1" and two give "char3". It is centered on x = 110 and vertically in the
            // row's height.
            Image icon = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("char" + (achievements.size() + 1))));
            icon.setPosition(110 - icon.getWidth() / 2, (getHeight() - icon.getHeight()) / 2);
            addActor(icon);
        }
    }

    /**
     * Button that plays the click sound on each change, added as its first listener in the
     * constructor.
     */
    protected class MyButton extends Button {
        private String note;

        protected MyButton(Drawable up, Drawable down) {
            super(up, down);

            addListener(new ChangeListener() {
                @Override
                public void changed (ChangeEvent changeEvent, Actor actor) {
                    // Plays only when sound effects are on and silent has not been set; buttonHit
                    // exists between show and hide.
                    if (theGame.getPlayer().isSoundEffectOn()) {
                        if (!silent) {
                            buttonHit.play();
                        }
                    }
                }
            });
        }

        public MyButton(Drawable up, Drawable down, Drawable checked) {
            super(up, down, checked);

            // Same sound listener as the two-drawable constructor, for buttons that also have a
            // checked drawable.
            addListener(new ChangeListener() {
                @Override
                public void changed (ChangeEvent changeEvent, Actor actor) {
                    if (theGame.getPlayer().isSoundEffectOn()) {
                        if (!silent) {
                            buttonHit.play();
                        }
                    }
                }
            });
        }

        /**
         * Set once by silent(); nothing here turns the sound back on.
         */
        private boolean silent;

        public void silent() {
            this.silent = true;
        }

        /**
         * Free-form string that callers can attach to a button; nothing here reads it.
         */
        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
