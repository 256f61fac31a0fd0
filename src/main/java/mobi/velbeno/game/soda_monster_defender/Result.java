/*
 * Shows the results screen after a run. setResult stores the run's gold, score and number of
 * monsters reached, and show turns these into a bonus, a final score and experience, writes them
 * to the player, then starts a chain of pop-ups. The chain runs checkNewBestScore, then
 * checkLevelUp (re-entered from each pop-up's buttons, once per level gained), then theRestSetup,
 * which animates the monster strip and starts the result music. Sounds exist only between show and
 * hide, which is why every use checks for null. The close and ready buttons switch screens, and a
 * list overlay shows twenty monster sprites.
 */
package mobi.velbeno.game.soda_monster_defender;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Random;

public class Result extends OtherPageBase {
	
	private Label reward;
	
	private Group monsterGroup;
	private Image[] monsters;
	/**
	 * Run values written by setResult: index 0 is gold coins, 1 is the raw score, 2 is the number
	 * of monsters reached. show reads them, so setResult must be called before the screen is
	 * shown.
	 */
	private int[] results = new int[3];
	
	/**
	 * Picks dot colours and positions and the start delays of the monsters' wobble.
	 */
	private Random random = new Random(System.currentTimeMillis());
	
	private Group newBestScore;
	private Label finalScore;
	private Label bestScore2;
	private Label bestScore;
	private Label score;
	private Label bonusScore;
	private Label exp;
	private Label goldCoin;
	
	private Group levelUp;
	private Label level;
	
	private Sound cheerSound;
	private Music resultSound;
	/**
	 * Progress bar whose width show derives from the player's daily count.
	 */
	private Image dailyBar;
	
	public Result(TheGame theGame) {
		super(theGame);
		
		// Bitmap fonts
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		// Shared by the final score, new-best score and level labels. Linear filtering smooths the
		// glyphs when they are scaled.
		labelStyle.font = new BitmapFont(Gdx.files.internal("data/result_font1.fnt"),
				Gdx.files.internal("data/result_font1.png"), false);
		labelStyle.font.getRegion().getTexture().setFilter(
				Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		
		// Final score (on title)
		finalScore = new Label("", labelStyle);
		Table table = new Table();
		table.setBounds(0, 975, 720, 80);
		table.add(finalScore);
		stage.addActor(table);
		
		
		// Best score (on new best score page)
		bestScore2 = new Label("", labelStyle);
		// This table is not added to the stage here; it becomes a child of the new-best-score
		// group further down.
		Table bestScore2Table = new Table();
		bestScore2Table.setBounds(0, 400, 720, 80);
		bestScore2Table.add(bestScore2);
		
		
		// Level (on level up page)
		level = new Label("", labelStyle);
		// This table goes into the level-up group below rather than onto the stage.
		Table levelTable = new Table();
		levelTable.setBounds(135, 665, 320, 80);
		levelTable.add(level);
		
		
		labelStyle = new Label.LabelStyle(); // Re-initialize
		labelStyle.font = new BitmapFont(Gdx.files.internal("data/result_font2.fnt"),
				Gdx.files.internal("data/result_font2.png"), false);
		labelStyle.font.getRegion().getTexture().setFilter(
				Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		
		// Best score (on result page)
		bestScore = new Label("", labelStyle);
		table = new Table();
		table.setBounds(360, 885, 360, 50);
		table.add(bestScore);
		stage.addActor(table);
		
		
		// Reward (on level up page)
		reward = new Label("1", labelStyle);
		Table rewardTable = new Table();
		rewardTable.setBounds(345, 395, 200, 50);
		rewardTable.add(reward);
		
		
		// Monster list
		final Group monsterList = new Group(); {
			Image block = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().
					createSprite("block")));
			block.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
			monsterList.addActor(block);
			
			Image listBg = new Image(new NinePatchDrawable(theGame.getTextureAtlas().
					createPatch("list_bg")));
			// As a nine-patch, the background stretches to a height of 791 while keeping its
			// edges, and is then centred in the viewport.
			listBg.setSize(listBg.getWidth(), 791);
			listBg.setPosition((TheGame.VIEWPORT_WIDTH - listBg.getWidth()) / 2, (TheGame.VIEWPORT_HEIGHT - listBg.getHeight()) / 2);
			monsterList.addActor(listBg);
			
			
			// Back button
			MyButton backButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().
					createSprite("back_up")), new TextureRegionDrawable(theGame.getTextureAtlas().
							createSprite("back_down")));
			backButton.setPosition(610, 947);
			backButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					monsterList.remove();
				}
			});
			monsterList.addActor(backButton);
			
			
			// Monster table
			ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
			style.vScrollKnob = new NinePatchDrawable(theGame.getTextureAtlas().createPatch(
					"list_knob"));
			// The inner table starts empty and is filled each time the list is opened.
			final ScrollPane scrollPane = new ScrollPane(new Table(), style);
			scrollPane.setSize(686, 678);
			scrollPane.setPosition(10, 255);
			scrollPane.setFadeScrollBars(false);
			
			monsterList.addActor(scrollPane);
		}

		
		// List button
		MyButton listButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().
				createSprite("list_up")), new TextureRegionDrawable(theGame.getTextureAtlas().
						createSprite("list_down")));
		listButton.setPosition(610, 690);
		listButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// The scroll pane is the fourth child of the monster list
				final ScrollPane scrollPane = (ScrollPane) monsterList.getChildren().get(3);
				Table t = (Table) scrollPane.getWidget();
				// Clearing first keeps repeated openings from stacking duplicate images.
				t.clearChildren();
				// Seven rows of three give 21 slots; the id check stops at 20, so the last row
				// holds only ids 18 and 19. Ids below the player's last monster use the plain
				// sprite name and the rest get an "s" suffix: with lastMonster 5, m1 to m5 are
				// plain and m6s to m20s follow.
				for (int i = 0; i < 7; i++) {
					t.row();
					for (int j = 0; j < 3; j++) {
						int id = i * 3 + j;
						if (id >= 20) break;
						
						t.add(new Image(new TextureRegionDrawable(theGame.getTextureAtlas().
								createSprite("m" + (id + 1) + (id < theGame.getPlayer().getLastMonster() ? "" : "s")))));
					}
				}
				stage.addActor(monsterList);
			}
		});
		stage.addActor(listButton);
		
		
		// Default bitmap font
		labelStyle = new Label.LabelStyle(); // Re-initialize
		labelStyle.font = new BitmapFont(Gdx.files.internal("data/result_font3.fnt"),
				Gdx.files.internal("data/result_font3.png"), false);
		labelStyle.font.getRegion().getTexture().setFilter(
				Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		
		// Score
		score = new Label("", labelStyle);
		table = new Table();
		table.setBounds(38, 590, 250, 40);
		table.add(score);
		stage.addActor(table);
		
		
		// Bonus score
		bonusScore = new Label("", labelStyle);
		table = new Table();
		table.setBounds(38, 508, 250, 40);
		table.add(bonusScore);
		stage.addActor(table);


		// Exp
		exp = new Label("", labelStyle);
		// Placed directly rather than in a centring table, so the text grows rightward from x 142.
		exp.setPosition(142, 416);
		stage.addActor(exp);
		
		// Gold coins
		goldCoin = new Label("", labelStyle);
		goldCoin.setPosition(142, 352);
		stage.addActor(goldCoin);
		
		
		// Close button
		final MyButton closeButton = new MyButton(new TextureRegionDrawable(theGame.
				getTextureAtlas().createSprite("close_up")), new TextureRegionDrawable(
						theGame.getTextureAtlas().createSprite("close_down")));
		closeButton.setPosition(42, 144);
		closeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// The music stops at once, but the screen change waits 0.5 s inside an action on
				// the button, so it fires only while the stage keeps acting.
				if (resultSound != null) resultSound.stop();
				closeButton.addAction(Actions.sequence(Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								theGame.setScreen(theGame.getEntry());					
							}
						})));
			}
		});
		stage.addActor(closeButton);
		
		
		// Ready button
		final MyButton readyButton = new MyButton(new TextureRegionDrawable(theGame.
				getTextureAtlas().createSprite("ready_up")), new TextureRegionDrawable(
						theGame.getTextureAtlas().createSprite("ready_down")));
		readyButton.setPosition(367, 144);
		readyButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// Same delayed switch as the close button, but it leads to the prepare screen.
				if (resultSound != null) resultSound.stop();
				readyButton.addAction(Actions.sequence(Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								theGame.setScreen(theGame.getPrepare());
							}
						})));
			}
		});
		stage.addActor(readyButton);
		
		
		// New best score page
		newBestScore = new Group(); {
			Image block = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().
					createSprite("block")));
			block.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
			newBestScore.addActor(block);
			
			Image bestScoreBg = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().
					createSprite("nbs_bg")));
			bestScoreBg.setPosition((TheGame.VIEWPORT_WIDTH - bestScoreBg.getWidth()) / 2, (TheGame.VIEWPORT_HEIGHT - bestScoreBg.getHeight()) / 2);
			newBestScore.addActor(bestScoreBg);
			newBestScore.addActor(bestScore2Table);
			
			
			// Close button
			final MyButton newBestScoreCloseButton = new MyButton(new TextureRegionDrawable(theGame.
					getTextureAtlas().createSprite("close_up")), new TextureRegionDrawable(
							theGame.getTextureAtlas().createSprite("close_down")));
			newBestScoreCloseButton.setPosition(42, 255);
			newBestScoreCloseButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					newBestScore.clearActions(); // Stop making dot
					if (cheerSound != null) cheerSound.stop();
					newBestScore.remove();
					// Closing the pop-up moves the chain on to the level-up check.
					checkLevelUp();
				}
			});
			newBestScore.addActor(newBestScoreCloseButton);
			
			
			// Share button
			final MyButton shareButton = new MyButton(new TextureRegionDrawable(theGame.
					getTextureAtlas().createSprite("share_up")), new TextureRegionDrawable(
							theGame.getTextureAtlas().createSprite("share_down")));
			shareButton.setPosition(367, 255);
			shareButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					newBestScore.clearActions();
					if (cheerSound != null) cheerSound.stop();
					newBestScore.remove();
					checkLevelUp();
					
					// checkNewBestScore has already raised the stored best score to this run's
					// final score, so that value is what gets posted.
					theGame.fbPostBestScore(theGame.getPlayer().getBestScore());
				}
			});
			newBestScore.addActor(shareButton);
		}
		
		
		// Level up page
		levelUp = new Group(); {
			Image levelUpBg = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().
					createSprite("level_up_bg")));
			// Scaled by 4/3 and pinned to the top edge of the viewport.
			levelUpBg.setSize(levelUpBg.getWidth() * 4 / 3, levelUpBg.getHeight() * 4 / 3);
			levelUpBg.setPosition(0, TheGame.VIEWPORT_HEIGHT - levelUpBg.getHeight());
			levelUp.addActor(levelUpBg);
			levelUp.addActor(levelTable);
			levelUp.addActor(rewardTable);
			
			
			// Close button
			final MyButton levelUpCloseButton = new MyButton(new TextureRegionDrawable(theGame.
					getTextureAtlas().createSprite("close2_up")), new TextureRegionDrawable(
							theGame.getTextureAtlas().createSprite("close2_down")));
			levelUpCloseButton.setPosition(253, 218);
			levelUpCloseButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					levelUp.clearActions(); // Stop making dot
					if (cheerSound != null) cheerSound.stop();
					levelUp.remove();
					// Running the check again lets several levels be granted, one pop-up at a
					// time, until the experience falls short; the chain then moves on to
					// theRestSetup.
					checkLevelUp();
				}
			});
			levelUp.addActor(levelUpCloseButton);
		}
		
		
		// A nine-patch, so show can stretch its width without distorting the ends.
		dailyBar = new Image(new NinePatchDrawable(theGame.getTextureAtlas().createPatch(
				"daily_bar")));
		dailyBar.setPosition(137, 256);
		stage.addActor(dailyBar);
	}

	@Override
	protected Actor getBackground() {
		Group bg = new Group();
		bg.setSize(720, 1053);
		
		Image monsterPool = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().
				createSprite("monster_bg")));
		monsterPool.setPosition(14, 543);
		bg.addActor(monsterPool);
		
		
		monsterGroup = new Group();
		// Holds the 20 monsters spaced 150 apart; theRestSetup slides the whole group left.
		monsterGroup.setSize(3200, 200);
		monsters = new Image[20];
		for (int i = 0; i < 20; i++) {
			Image monster = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().
					createSprite("monster" + (i + 1))));
			monster.setSize(monster.getWidth() * 0.75f, monster.getHeight() * 0.75f);
			
			// Each monster is centred at i * 150 + 60 (i = 2 gives 360). The origin sits 20 units
			// above its bottom centre, so rotations pivot there.
			float x = i * 150 + 60;
			monster.setPosition(x - monster.getWidth() / 2, 20);
			monster.setOrigin(monster.getWidth() / 2, 20);
			monsters[i] = monster;
			
			monsterGroup.addActor(monster);
		}
		monsterGroup.setPosition(40, 543);
		bg.addActor(monsterGroup);
		
		
		Image resultBg = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().
				createSprite("result_bg")));
		resultBg.setSize(resultBg.getWidth() * 4 / 3, resultBg.getHeight() * 4 / 3);
		bg.addActor(resultBg);
		
		return bg;
	}
	
	public void setResult(int goldCoin, int score, int lastMonster) {
		results[0] = goldCoin;
		results[1] = score;
		results[2] = lastMonster;
		
		// Each call adds one to the player's daily count, which show turns into the bar width.
		theGame.getPlayer().setDaily(theGame.getPlayer().getDaily() + 1);
	}

	@Override
	public void show() {
		super.show();
		
		if (theGame.getPlayer().isSoundEffectOn()) {
			cheerSound = Gdx.audio.newSound(Gdx.files.internal(
					"data/cheer.wav"));
			resultSound = Gdx.audio.newMusic(Gdx.files.internal(
					"data/result.mp3"));
		}
		
		if (theGame.getPlayer().getDaily() > 0) {
			dailyBar.setVisible(true);
			// Integer arithmetic with the count capped at 7. A count of 3 gives 3 * 535 / 7 = 229,
			// plus 10 = 239. Seven or more gives the full 545.
			dailyBar.setSize(Math.min(theGame.getPlayer().getDaily(), 7) * 535 / 7 + 10, 40);
		} else {
			dailyBar.setVisible(false);
		}
		
		// The bonus is 1% of the score per player level, rounded. A score of 12345 at level 3
		// gives 370.35, which rounds to 370, for a final score of 12715.
		int bonus = Math.round(results[1] * 0.01f * theGame.getPlayer().getLevel());
		int finalScoreValue = results[1] + bonus;
		finalScore.setText(String.valueOf(finalScoreValue));
		
		bestScore.setText(String.valueOf(theGame.getPlayer().getBestScore()));
		score.setText(String.valueOf(results[1]));
		bonusScore.setText(String.valueOf(bonus));
		
		// Integer division: one experience point per full 1000, so 12715 gives 12 and anything
		// under 1000 gives 0.
		int expValue = finalScoreValue / 1000;
		exp.setText(String.valueOf(expValue));
		
		goldCoin.setText(String.valueOf(results[0]));

		
		theGame.getPlayer().setExp(theGame.getPlayer().getExp() + expValue);
		theGame.getPlayer().changeGoldCoin(results[0]);
		
		int tempMonster = theGame.getPlayer().getLastMonster();
		// The player's last monster only ever rises; a shorter run leaves it unchanged.
		if (results[2] > tempMonster) {
			tempMonster = results[2];
			theGame.getPlayer().setLastMonster(tempMonster);
		}
		
		checkNewBestScore(finalScoreValue);
	}
	
	private void checkNewBestScore(int finalScoreValue) {
		// A tie with the stored best does not count. It takes the else branch and goes straight to
		// the level check.
		if (finalScoreValue > theGame.getPlayer().getBestScore()) {
			theGame.getPlayer().setBestScore(finalScoreValue);
			bestScore.setText(String.valueOf(finalScoreValue));
			theGame.fbSetScore(finalScoreValue);
			bestScore2.setText(String.valueOf(finalScoreValue));
			
			stage.addActor(newBestScore);
			
			// Make dots
			if (cheerSound != null) cheerSound.play();
			// A repeat count of -1 runs forever, until a button clears the group's actions. Five
			// dots every 0.1 s makes about fifty per second.
			newBestScore.addAction(Actions.repeat(-1,
					Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < 5; i++) {
								newDot(newBestScore);
							}
						}
					}))));
		} else {
			// Even without a new record, the stored best is sent again when the player's resend
			// flag is set.
			if (theGame.getPlayer().isResendingBestScore()) {
				theGame.fbSetScore(theGame.getPlayer().getBestScore());
			}
			checkLevelUp();
		}
	}
	
	private void checkLevelUp() {
		int exp = theGame.getPlayer().getExp();
		int level = theGame.getPlayer().getLevel();
		// Leftover experience carries over. For example, at level 3 the player moves to level 4,
		// gains 4 diamonds, and both labels read 4.
		int levelExp = TheGame.getRequiredExp(level);
		if (exp >= levelExp) {
			theGame.getPlayer().setExp(exp - levelExp);
			theGame.getPlayer().setLevel(level + 1);
			theGame.getPlayer().setDiamond(theGame.getPlayer().getDiamond() + level + 1);
			// The clock value is raised to at least 5 on every level-up and is never lowered.
			if (theGame.getPlayer().getClock() < 5) {
				theGame.getPlayer().setClock(5);
			}
			
			this.level.setText(String.valueOf(level + 1));
			reward.setText(String.valueOf(level + 1));
			
			stage.addActor(levelUp);
			
			// Make dots
			if (cheerSound != null) cheerSound.play();
			levelUp.addAction(Actions.repeat(-1,
					Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < 5; i++) {
								newDot(levelUp);
							}
						}
					}))));
		} else {
			theRestSetup();
		}
	}
	
	private void newDot(final Group parent) {
		// Each dot takes a random colour sprite out of these four.
		String[] colors = {"white", "red", "blue", "yellow"};
		final Image dot = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().
				createSprite(colors[random.nextInt(colors.length)])));
		dot.setSize(10, 10);
		
		// Dots on the new-best pop-up start at x 110 to 609 and fall from 900 to 500 in 1 s. Dots
		// on the level-up page use the full 0 to 719 width and fall from 1280 to 100 in 2 s. Each
		// dot removes itself when it lands.
		if (parent == newBestScore) {
			int x = random.nextInt(500) + 110;
			dot.setPosition(x, 900);
			dot.addAction(Actions.sequence(Actions.moveTo(x, 500, 1f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							dot.remove();
						}
					})));
		} else {
			int x = random.nextInt(720);
			dot.setPosition(x, 1280);
			dot.addAction(Actions.sequence(Actions.moveTo(x, 100, 2f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							dot.remove();
						}
					})));
		}
		
		parent.addActor(dot);
	}
	
	private void theRestSetup() {
		int tempMonster = theGame.getPlayer().getLastMonster();
		// Monsters the player has reached are drawn in full colour and the rest as black
		// silhouettes. Each is reset first so that animations from an earlier showing do not pile
		// up.
		for (int i = 0; i < monsters.length; i++) {
			if (i < tempMonster) {
				monsters[i].setColor(1, 1, 1, 1);
			} else {
				monsters[i].setColor(0, 0, 0, 1);
			}
			monsters[i].setRotation(0);
			monsters[i].clearActions();
			
			// Monsters reached in this run tip over one after another, 0.25 s apart. The others
			// wobble between -20 and 20 degrees forever, with a random start delay so they fall
			// out of step.
			if (i < results[2]) {
				monsters[i].addAction(Actions.sequence(Actions.delay(i * 0.25f),
						Actions.rotateTo(-90, 0.25f)));
			} else {
				monsters[i].rotate(10);
				monsters[i].addAction(Actions.sequence(Actions.delay(random.nextFloat()),
						Actions.repeat(-1, Actions.sequence(
								Actions.rotateTo(-20, 1f), Actions.rotateTo(20, 1f)))));
			}
		}
		
		monsterGroup.clearActions();
		monsterGroup.setPosition(40, 543);
		// The strip scrolls so the last monster reached stays in view. With 8 reached it moves to
		// 40 - 5 * 150 = -710 over 2 s; with 3 or fewer it stays at 40.
		if (results[2] > 3) {
			monsterGroup.addAction(Actions.moveTo(40 - (results[2] - 3) * 150, 543,
					results[2] * 0.25f));
		}
		
		if (resultSound != null) resultSound.play();
	}
	
	@Override
	public void hide() {
		super.hide();
		
		// Both sounds are released here, and show recreates them only if sound effects are on.
		if (cheerSound != null) {
			cheerSound.dispose();
			cheerSound = null;
		}
		
		if (resultSound != null) {
			resultSound.dispose();
			resultSound = null;
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// The three fonts made in the constructor
		finalScore.getStyle().font.dispose();
		bestScore.getStyle().font.dispose();
		score.getStyle().font.dispose();
	}
}
