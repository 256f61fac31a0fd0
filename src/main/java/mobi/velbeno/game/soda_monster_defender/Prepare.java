/*
 * Builds the pre-game screen where the player may buy up to three boosts priced 1000, 2000 and
 * 3000 gold, then spends one clock to start a round. Each item toggle reruns updateButtons, which
 * drops all picks the gold can't cover and dims the unpicked items that the remaining gold can't
 * afford. Start animates the last clock, then charges the clock and the gold, hands the picks to
 * the play screen and switches to it after a half-second delay. The sound used on start is loaded
 * in show only when sound effects are on, and hide disposes it.
 */
package mobi.velbeno.game.soda_monster_defender;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class Prepare extends OtherPageBase {

	private MyButton item1, item2, item3;
	private Sound clockSound;

	public Prepare(final TheGame theGame) {
		super(theGame);
		// Dialog shown when no clocks are left; the block image covers the whole viewport, and OK
		// removes the group so a later tap can add it again.
		final Group noClockDialog = new Group();
		Image block = new Image(new TextureRegionDrawable(theGame
				.getTextureAtlas().createSprite("block")));
		block.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
		noClockDialog.addActor(block);
		Image noClock = new Image(new TextureRegionDrawable(theGame
				.getTextureAtlas().createSprite("no_clock")));
		noClock.setPosition((TheGame.VIEWPORT_WIDTH - noClock.getWidth()) / 2,
				(TheGame.VIEWPORT_HEIGHT - noClock.getHeight()) / 2);
		noClockDialog.addActor(noClock);
		MyButton okButton = new MyButton(new TextureRegionDrawable(theGame
				.getTextureAtlas().createSprite("ok_up")),
				new TextureRegionDrawable(theGame.getTextureAtlas()
						.createSprite("ok_down")));
		okButton.setPosition((TheGame.VIEWPORT_WIDTH - okButton.getWidth()) / 2, 375);
		okButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				noClockDialog.remove();
			}
		});
		noClockDialog.addActor(okButton);

		final MyButton backButton = new MyButton(new TextureRegionDrawable(
				theGame.getTextureAtlas().createSprite("back_up")),
				new TextureRegionDrawable(theGame.getTextureAtlas()
						.createSprite("back_down")));
		backButton.setPosition(572, 1010);
		backButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				backButton.addAction(Actions.sequence(Actions.delay(.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								theGame.setScreen(theGame.getEntry());
							}
						})));
			}
		});
		stage.addActor(backButton);

		// The three item buttons use the same sprites and differ only in position and price; every
		// toggle reruns updateButtons, so the price limits follow each pick.
		item1 = new MyButton(new TextureRegionDrawable(theGame
				.getTextureAtlas().createSprite("select_down")),
				new TextureRegionDrawable(theGame.getTextureAtlas()
						.createSprite("select_up")), new TextureRegionDrawable(
						theGame.getTextureAtlas().createSprite("select_up")));
		item1.setPosition(552, 590);
		item1.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				updateButtons();
			}
		});
		stage.addActor(item1);
		item2 = new MyButton(new TextureRegionDrawable(theGame
				.getTextureAtlas().createSprite("select_down")),
				new TextureRegionDrawable(theGame.getTextureAtlas()
						.createSprite("select_up")), new TextureRegionDrawable(
						theGame.getTextureAtlas().createSprite("select_up")));
		item2.setPosition(552, 447);
		item2.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				updateButtons();
			}
		});
		stage.addActor(item2);
		item3 = new MyButton(new TextureRegionDrawable(theGame
				.getTextureAtlas().createSprite("select_down")),
				new TextureRegionDrawable(theGame.getTextureAtlas()
						.createSprite("select_up")), new TextureRegionDrawable(
						theGame.getTextureAtlas().createSprite("select_up")));
		item3.setPosition(552, 304);
		item3.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				updateButtons();
			}
		});
		stage.addActor(item3);

		final MyButton startButton = new MyButton(new TextureRegionDrawable(
				theGame.getTextureAtlas().createSprite("start_up")),
				new TextureRegionDrawable(theGame.getTextureAtlas()
						.createSprite("start_down")));
		startButton.setPosition(202, 177);
		startButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The count read at tap time is what the deferred runnable decrements, so the
				// player's clock count ends at clockNum - 1.
				final int clockNum = theGame.getPlayer().getClock();
				if (clockNum > 0) {
					// For example, with item1 and item3 checked, cost is 1000 + 3000 = 4000.
					final int cost = (item1.isChecked() ? 1000 : 0)
							+ (item2.isChecked() ? 2000 : 0)
							+ (item3.isChecked() ? 3000 : 0);
					// This is called before the 0.75 s move of the clock. The button takes no
					// second tap until the screen switches.
					stopUpdating();
					startButton.setDisabled(true);
					final Actor clock = getLastClock();
					// The clock moves to (327, 376) over 0.75 s, and the charges run only after
					// that move finishes.
					clock.addAction(Actions.sequence(
							Actions.moveTo(330 - 3, 386 - 10, 0.75f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									// The timer is stamped only when the clock being spent comes
									// from a count of five; going from 5 to 4 sets it, and 4 to 3
									// leaves it as it was.
									if (clockNum == 5) {
										theGame.getPlayer().setClockTimer(
												System.currentTimeMillis());
									}
									theGame.getPlayer().setClock(clockNum - 1);
									theGame.getPlayer().changeGoldCoin(-cost);
									theGame.getMusic().stop();
									// The picks are read again here, after the move, rather than
									// taken from the cost computed at tap time; the fourth
									// argument is always false.
									theGame.getPlay().setParameters(
											item1.isChecked(),
											item2.isChecked(),
											item3.isChecked(), false);
									// clockSound is null when sound effects were off at the last
									// show.
									if (clockSound != null) {
										clockSound.play();
									}
									// After another 0.5 s the spent clock is hidden, and the
									// button is enabled again so it works when the player comes
									// back to this screen.
									startButton.addAction(Actions.sequence(
											Actions.delay(.5f),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													clock.setVisible(false);
													startButton.setDisabled(false);
													theGame.setScreen(theGame
															.getPlay());
												}
											})));
								}
							})));
				} else
					stage.addActor(noClockDialog);
			}
		});
		stage.addActor(startButton);

		// The shop and invite buttons come from the base class; only their positions are set here.
		MyButton shopButton = getShopButton();
		shopButton.setPosition(28, 177);
		stage.addActor(shopButton);
		MyButton inviteButton = getInviteButton();
		inviteButton.setPosition(540, 177);
		stage.addActor(inviteButton);

		MyButton brandConnectButton = new MyButton(new TextureRegionDrawable(
				theGame.getTextureAtlas().createSprite("brand_connect_down")),
				new TextureRegionDrawable(theGame.getTextureAtlas()
						.createSprite("brand_connect_up")));
		brandConnectButton.setPosition(13, 857);
		brandConnectButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				theGame.getExternalFunctions().brandConnect();
			}
		});
		stage.addActor(brandConnectButton);
		MyButton offerWallButton = new MyButton(new TextureRegionDrawable(
				theGame.getTextureAtlas().createSprite("offer_wall_down")),
				new TextureRegionDrawable(theGame.getTextureAtlas()
						.createSprite("offer_wall_up")));
		offerWallButton.setPosition(13, 719);
		offerWallButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				theGame.getExternalFunctions().showOfferWall();
			}
		});
		stage.addActor(offerWallButton);

		// updateButtons is passed to the base class through updateThisToo.
		updateThisToo(new Runnable() {
			@Override
			public void run() {
				updateButtons();
			}
		});
	}

	@Override
	protected Actor getBackground() {
		Image background = new Image(new TextureRegionDrawable(theGame
				.getTextureAtlas().createSprite("prepare_bg")));
		// Scales the sprite by 4/3; for example, a 480-wide region becomes 640 wide.
		background.setSize(background.getWidth() * 4 / 3,
				background.getHeight() * 4 / 3);
		return background;
	}

	@Override
	public void show() {
		super.show();

		// The sound is created on each show, which pairs with its disposal in hide.
		if (theGame.getPlayer().isSoundEffectOn()) {
			clockSound = Gdx.audio.newSound(Gdx.files
					.internal("data/clock.wav"));
		}

		// Picks are cleared each time the screen opens, so earlier selections don't carry over.
		item1.setChecked(false);
		item2.setChecked(false);
		item3.setChecked(false);
	}

	/**
	 * Example: with 2500 gold and item1 checked, cost is 1000 and 1500 remains, so item2 and item3
	 * are disabled and dimmed. With item1 and item2 checked, cost is 3000, which exceeds 2500, so
	 * all picks are cleared and cost is reset to 0; item1 and item2 are then enabled and item3 is
	 * disabled. Checked items are skipped, so they keep their state.
	 */
	private void updateButtons() {
		int cost = (item1.isChecked() ? 1000 : 0)
				+ (item2.isChecked() ? 2000 : 0)
				+ (item3.isChecked() ? 3000 : 0);
		int gc = theGame.getPlayer().getGoldCoin();
		if (cost > gc) {
			item1.setChecked(false);
			item2.setChecked(false);
			item3.setChecked(false);
			cost = 0;
		}
		if (!item1.isChecked()) {
			if ((gc - cost) >= 1000) {
				item1.setDisabled(false);
				item1.setColor(1, 1, 1, 1);
			} else {
				item1.setDisabled(true);
				item1.setColor(0.5f, 0.5f, 0.5f, 0.5f);
			}
		}
		if (!item2.isChecked()) {
			if ((gc - cost) >= 2000) {
				item2.setDisabled(false);
				item2.setColor(1, 1, 1, 1);
			} else {
				item2.setDisabled(true);
				item2.setColor(0.5f, 0.5f, 0.5f, 0.5f);
			}
		}
		if (!item3.isChecked()) {
			if ((gc - cost) >= 3000) {
				item3.setDisabled(false);
				item3.setColor(1, 1, 1, 1);
			} else {
				item3.setDisabled(true);
				item3.setColor(0.5f, 0.5f, 0.5f, 0.5f);
			}
		}
	}

	@Override
	public void hide() {
		super.hide();
		// The null guard covers a show with sound effects off; resetting the field to null lets
		// the next show load the sound again and lets the start handler's check skip playing it.
		if (clockSound != null) {
			clockSound.dispose();
			clockSound = null;
		}
	}

}
