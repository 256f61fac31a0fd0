/*
 * Builds the game's entry screen: a settings panel, a mail panel, a friends' ranking list, a
 * daily-progress bar and buttons to start play, open the shop and invite. The settings and mail
 * panels are groups built once and put on the stage only while open, so other methods test
 * hasParent to know whether one is showing. The ranking and mail lists are filled in two steps:
 * showRanking and showMessages clear the old rows and fonts and ask the game object for data, and
 * gotScores and gotGifts build the new rows. Send and accept buttons are disabled while a request
 * is pending and enabled again by giftSent and giftsAccepted.
 */
package mobi.velbeno.game.soda_monster_defender;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Entry extends OtherPageBase {
	/**
	 * Each send button's note is its row's player id; each accept button's note is
	 * "sender|amount|code" built in newMessageRow.
	 */
	private List<MyButton> sendButtons = new ArrayList<MyButton>(), acceptButtons = new ArrayList<MyButton>();
	/**
	 * Maps a mail entry's code (its third field) to its row, so a row can be removed once
	 * accepted; a later entry with the same code replaces the earlier one here.
	 */
	private Map<String, Group> acceptRows = new HashMap<String, Group>();
	// The fonts made for the ranking's and the mail's rows, freed when those rows are cleared.
	private List<BitmapFont> rankingFonts = new ArrayList<BitmapFont>(), messageFonts = new ArrayList<BitmapFont>();
	
	/**
	 * Both panels start with a full-viewport "block" image and count as open exactly while they
	 * have a parent.
	 */
	private Group setting, mail; 
	private MyButton acceptAllButton, fbLoginButton1, fbLoginButton3;
	private ScrollPane messages, ranking;
	private Group fbLogin3;
	private Group clockSentDialog;
	/**
	 * False while a gift send is pending, so updateSendButtons leaves every send button disabled
	 * until giftSent sets it back to true.
	 */
	private boolean updateSendButtons;
	/**
	 * Its width, set in show, grows with the player's daily count.
	 */
	private Image dailyBar;

	public Entry(final TheGame game) {
		super(game);
		
		setting = new Group();
		
		Image block = new Image(new TextureRegionDrawable(game.getTextureAtlas().createSprite("block")));
		block.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
		setting.addActor(block);
		
		Image image = new Image(new TextureRegionDrawable(game.getTextureAtlas().createSprite("setting_bg")));
		// Centres the panel background in the viewport.
		image.setPosition((TheGame.VIEWPORT_WIDTH - image.getWidth()) / 2, (TheGame.VIEWPORT_HEIGHT - image.getHeight()) / 2);
		setting.addActor(image);
		
		MyButton backButton = new MyButton(new TextureRegionDrawable(game.getTextureAtlas().createSprite("back_up")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("back_down")));
		backButton.setPosition(610, 890);
		backButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				setting.remove();
			}
		});
		setting.addActor(backButton);
		
		final MyButton soundEffect = new MyButton(new TextureRegionDrawable(game.getTextureAtlas().createSprite("setting_on")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("setting_off")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("setting_off")));
		soundEffect.setPosition(490, 756);
		soundEffect.silent();
		soundEffect.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				// A checked toggle shows the "off" image, so the stored setting is the negation of
				// the checked state.
				game.getPlayer().setSoundEffectOn(! soundEffect.isChecked());
				if (buttonHit != null) buttonHit.play();
			}
		});
		setting.addActor(soundEffect);
		
		final MyButton music = new MyButton(new TextureRegionDrawable(game.getTextureAtlas().createSprite("setting_on")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("setting_off")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("setting_off")));
		music.setPosition(490, 616);
		music.silent();
		music.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				game.getPlayer().setMusicOn(! music.isChecked());
				if (buttonHit != null) buttonHit.play();
				// Music is started or stopped at once to match the new setting.
				if (game.getPlayer().isMusicOn()) game.getMusic().play();
				else game.getMusic().stop();
			}
		});
		setting.addActor(music);
		
		fbLoginButton1 = new MyButton(new TextureRegionDrawable(game.getTextureAtlas().createSprite("login")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("login")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("logout")));
		fbLoginButton1.setPosition(490, 476);
		fbLoginButton1.silent();
		fbLoginButton1.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				// Stays disabled until loggedIn or loggedOut re-enables it while the settings
				// panel is open.
				fbLoginButton1.setDisabled(true);
				// After the toggle, checked means the button now shows "logout", so a checked
				// state starts a login and an unchecked one a logout.
				if (fbLoginButton1.isChecked()) game.fbLogIn();
				else game.fbLogOut();
			}
		});
		setting.addActor(fbLoginButton1);
		
		MyButton tutorialButton = new MyButton(new TextureRegionDrawable(game.getTextureAtlas().createSprite("tutorial_up")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("tutorial_down")));
		tutorialButton.setPosition(42, 320);
		tutorialButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				game.setScreen(game.getTutorial());
			}
		});
		setting.addActor(tutorialButton);
		
		MyButton aboutButton = new MyButton(new TextureRegionDrawable(game.getTextureAtlas().createSprite("about_up")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("about_down")));
		aboutButton.setPosition(367, 320);
		aboutButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				game.setScreen(game.getAbout());
			}
		});
		setting.addActor(aboutButton);
		
		MyButton settingButton = new MyButton(new TextureRegionDrawable(game.getTextureAtlas().createSprite("setting_up")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("setting_down")));
		settingButton.setPosition(454, 1012);
		settingButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				stage.addActor(setting);
				// Syncs the toggles with the stored settings each time the panel opens.
				soundEffect.setChecked(! game.getPlayer().isSoundEffectOn());
				music.setChecked(! game.getPlayer().isMusicOn());
				fbLoginButton1.setDisabled(true);
				// An empty player id means no login, so the button is checked exactly when a
				// player id is present.
				fbLoginButton1.setChecked(! game.getPlayer().getPlayerId().equals(""));
				fbLoginButton1.setDisabled(false);
			}
		});
		stage.addActor(settingButton);
		
		mail = new Group();
		
		Image block1 = new Image(new TextureRegionDrawable(game.getTextureAtlas().createSprite("block")));
		block1.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
		mail.addActor(block1);
		
		image = new Image(new NinePatchDrawable(game.getTextureAtlas().createPatch("mail_bg")));
		// The nine-patch is stretched to a height of 1054 while keeping its own width.
		image.setSize(image.getWidth(), 1054);
		image.setPosition((TheGame.VIEWPORT_WIDTH - image.getWidth()) / 2, (TheGame.VIEWPORT_HEIGHT - image.getHeight()) / 2);
		mail.addActor(image);
		
		backButton = new MyButton(new TextureRegionDrawable(game.getTextureAtlas().createSprite("back_up")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("back_down")));
		backButton.setPosition(610, 1076);
		backButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				mail.remove();
			}
		});
		mail.addActor(backButton);
		
		// The table inside is refilled by gotGifts; the pane gives it scrolling within 775 pixels
		// of height.
		messages = new ScrollPane(new Table());
		messages.setSize(720, 775);
		messages.setPosition(0, 278);
		mail.addActor(messages);
		
		acceptAllButton = new MyButton(new TextureRegionDrawable(game.getTextureAtlas().createSprite("accept_all_up")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("accept_all_down")));
		acceptAllButton.setPosition((TheGame.VIEWPORT_WIDTH - acceptAllButton.getWidth()) / 2, 125);
		acceptAllButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				// This local list shadows the messages scroll pane and gathers only the entries
				// that need fbAcceptGifts.
				List<String[]> messages = new ArrayList<String[]>();
				for (MyButton acceptButton : acceptButtons) {
					// A note such as "null|50|m3" splits into {"null", "50", "m3"}; the sender
					// becomes the text "null" because newMessageRow concatenates a null sender.
					String[] info = acceptButton.getNote().split("\\|");
					// A row accepted already is gone from the list and is not paid again.
					if (!acceptRows.get(info[2]).hasParent()) continue;
					// Codes starting with "m" are the player's stored messages: their amount is
					// added to gold at once and the row dropped, with no request.
					if (info[2].startsWith("m")) {
						game.getPlayer().changeGoldCoin(Integer.parseInt(info[1]));
						game.getPlayer().deleteMessage(info[2]);
						acceptRows.get(info[2]).remove();
					} else {
						// Any other entry disables every accept button until giftsAccepted enables
						// them again.
						acceptAllButton.setDisabled(true);
						for (MyButton button : acceptButtons) button.setDisabled(true);
						// Restores the null sender that string concatenation turned into "null".
						if (info[0].equals("null")) info[0] = null;
						messages.add(info);
					}
				}
				// Called even when the list is empty, which happens when every entry was a stored
				// message.
				game.fbAcceptGifts(messages);
			}
		});
		mail.addActor(acceptAllButton);
		
		MyButton mailButton = new MyButton(new TextureRegionDrawable(game.getTextureAtlas().createSprite("mail_up")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("mail_down")));
		mailButton.setPosition(572, 1012);
		mailButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				stage.addActor(mail);
				// Each opening of the mail panel refetches the list.
				showMessages();
			}
		});
		stage.addActor(mailButton);
		
		// Login prompt shown in place of the ranking while no player id is set; updateRanking
		// switches between the two.
		fbLogin3 = new Group();
		fbLogin3.addActor(new Image(new TextureRegionDrawable(game.getTextureAtlas().createSprite("fb_login2_bg"))));
		fbLoginButton3 = new MyButton(new TextureRegionDrawable(game.getTextureAtlas().createSprite("fb_login2_up")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("fb_login2_down")));
		fbLoginButton3.setPosition(18, 20);
		fbLoginButton3.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				fbLoginButton3.setDisabled(true);
				game.fbLogIn();
			}			
		});
		fbLogin3.addActor(fbLoginButton3);
		fbLogin3.setPosition(20, 570);
		stage.addActor(fbLogin3);
		fbLogin3.setVisible(false);
		
		ranking = new ScrollPane(new Table());
		ranking.setSize(720, 656);
		ranking.setPosition(0, 340);
		stage.addActor(ranking);
		ranking.setVisible(false);
		
		final MyButton readyButton = new MyButton(new TextureRegionDrawable(game.getTextureAtlas().createSprite("ready_up")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("ready_down")));
		readyButton.setPosition(202, 155);
		readyButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				// The screen changes only after half a second, not at the moment of the tap.
				readyButton.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
					public void run() {
						game.setScreen(game.getPrepare());
					}
				})));
			}
		});
		stage.addActor(readyButton);
		
		MyButton shopButton = getShopButton();
		shopButton.setPosition(28, 155);
		stage.addActor(shopButton);
		
		MyButton inviteButton = getInviteButton();
		inviteButton.setPosition(540, 155);
		stage.addActor(inviteButton);
		
		clockSentDialog = new Group();
		Image block2 = new Image(new TextureRegionDrawable(game.getTextureAtlas().createSprite("block")));
		block2.setSize(TheGame.VIEWPORT_WIDTH, TheGame.VIEWPORT_HEIGHT);
		clockSentDialog.addActor(block2);
		Image sentBg = new Image(new TextureRegionDrawable(game.getTextureAtlas().createSprite("sent_bg")));
		sentBg.setPosition((TheGame.VIEWPORT_WIDTH - sentBg.getWidth()) / 2, (TheGame.VIEWPORT_HEIGHT - sentBg.getHeight()) / 2);
		clockSentDialog.addActor(sentBg);
		MyButton okButton = new MyButton(new TextureRegionDrawable(game.getTextureAtlas().createSprite("ok_up")),
				new TextureRegionDrawable(game.getTextureAtlas().createSprite("ok_down")));
		okButton.setPosition((TheGame.VIEWPORT_WIDTH - okButton.getWidth()) / 2, 375);
		okButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				clockSentDialog.remove();
			}
		});
		clockSentDialog.addActor(okButton);
		
		// Starts true so the first refresh may enable send buttons.
		updateSendButtons = true;
		updateThisToo(new Runnable() {
			public void run() {
				updateSendButtons();
			}
		});
		
		dailyBar = new Image(new NinePatchDrawable(game.getTextureAtlas().createPatch("daily_bar")));
		dailyBar.setPosition(124, 285);
		stage.addActor(dailyBar);
	}
	
	protected Actor getBackground() {
		Image image = new Image(new NinePatchDrawable(theGame.getTextureAtlas().createPatch("entry_bg")));
		// Stretched to 1054 in height, the same as the mail background.
		image.setSize(image.getWidth(), 1054);
		return image;
	}

	/**
	 * Always returns true and always refreshes the ranking. Only when the base result is false
	 * does it re-enable the settings login button, if that panel is open, or else refill an open
	 * mail panel.
	 */
	public boolean loggedIn(boolean dismiss) {
		boolean b = super.loggedIn(dismiss);
		if (! b) {
			if (setting.hasParent()) fbLoginButton1.setDisabled(false);
			else if (mail.hasParent()) showMessages();
		}
		updateRanking();
		return true;
	}

	public void loggedOut() {
		// Re-enables the settings login button that its own listener disabled.
		if (setting.hasParent()) fbLoginButton1.setDisabled(false);
		updateRanking();
	}

	public void show() {
		super.show();
		if (theGame.getPlayer().getDaily() > 0) {
			dailyBar.setVisible(true);
			// The daily count is capped at DAILY_PLAY, so the width runs from 10 to 545; with
			// DAILY_PLAY of 5 and a count of 3 it is 3*535/5 + 10 = 331.
			dailyBar.setSize(Math.min(theGame.getPlayer().getDaily(), TheGame.DAILY_PLAY) * 535 / TheGame.DAILY_PLAY + 10, 33);
		} else dailyBar.setVisible(false);
		updateRanking();
	}

	private void updateRanking() {
		// An empty player id means not logged in, so the prompt replaces the ranking.
		if (theGame.getPlayer().getPlayerId().equals("")) {
			fbLogin3.setVisible(true);
			fbLoginButton3.setDisabled(false);
			ranking.setVisible(false);
		} else {
			fbLogin3.setVisible(false);
			ranking.setVisible(true);
			showRanking();
		}
	}
	
	private void showRanking() {
		((Table) ranking.getWidget()).clearChildren();
		for (BitmapFont font : rankingFonts) font.dispose();
		rankingFonts.clear();
		sendButtons.clear();
		// The table stays empty until gotScores builds the rows.
		theGame.fbGetScores();
	}

	public void gotScores(List<String[]> scores) {
		// Collect the characters used in player names so the font only contains those glyphs
		Set<Character> set = new HashSet<Character>();
		for (String[] score : scores) {
			for (int i = 0; i < score[1].length(); i++) set.add(score[1].charAt(i));
		}
		StringBuilder sb = new StringBuilder();
		for (Character character : set) sb.append(character);
		// The generator is freed right after use; the font it made lives on in rankingFonts until
		// the next showRanking.
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/name.ttf"));
		BitmapFont bitmapFont = generator.generateFont(32, sb.toString(), false);  
		generator.dispose();
		Label.LabelStyle labelStyle1 = new Label.LabelStyle();
		labelStyle1.font = bitmapFont;
		labelStyle1.font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		Label.LabelStyle labelStyle2 = new Label.LabelStyle();
		// A second font for the score numbers, also tracked so it is freed on the next refresh.
		labelStyle2.font = new BitmapFont(Gdx.files.internal("data/entry_font1.fnt"), Gdx.files.internal("data/entry_font1.png"), false);
		labelStyle2.font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		rankingFonts.add(bitmapFont);
		rankingFonts.add(labelStyle2.font);
		Table table = (Table) ranking.getWidget();
		// Sorts by score as a number, highest first, so "120" ranks above "95" though text order
		// would put "95" first; a score that isn't an integer throws NumberFormatException here.
		Collections.sort(scores, new Comparator<String[]>() {
			public int compare(String[] o1, String[] o2) {
				return new Integer(o2[2]).compareTo(new Integer(o1[2]));
			}
		});
		for (String[] score : scores) {
			// Each entry starts a new table row, with the table's content aligned to the top.
			table.top().row();
			table.add(newRankRow(score, labelStyle1, labelStyle2));
		}
		// Applies the own-row and cooldown grey-out to the newly made send buttons.
		updateSendButtons();
	}
	
	/**
	 * info holds the player id, display name and score, in that order.
	 */
	private Group newRankRow(final String[] info, Label.LabelStyle labelStyle1, Label.LabelStyle labelStyle2) {
		FbUserPhotoRow row = new FbUserPhotoRow(info[0], 170, 34, true);
		Image image = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("ranking_row_bg")));
		row.addActor(image);
		Label label = new Label(info[1], labelStyle1);
		label.setPosition(300, 100);
		label.setColor(1, .8f, .4f, 1);
		row.addActor(label);
		label = new Label(info[2], labelStyle2);
		label.setPosition(300, 25);
		row.addActor(label);
		MyButton sendButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("send_clock_up")),
				new TextureRegionDrawable(theGame.getTextureAtlas().createSprite("send_clock_down")));
		sendButton.setPosition(575, 35);
		sendButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				// All send buttons are frozen, not only this one, until giftSent runs.
				for (MyButton button : sendButtons) button.setDisabled(true);
				updateSendButtons = false;
				theGame.fbSendGift(info[0]);
			}
		});
		// The player id in the note is what updateSendButtons checks against the own id and the
		// last-sent time.
		sendButton.setNote(info[0]);
		row.addActor(sendButton);
		sendButtons.add(sendButton);
		// The row takes its background's size so the table can lay it out.
		row.setSize(image.getWidth(), image.getHeight());
		return row;
	}

	public void giftSent(String player) {
		// The confirmation dialog appears only for a non-null player, but buttons are refreshed
		// either way.
		if (player != null) stage.addActor(clockSentDialog);
		updateSendButtons = true;
		updateSendButtons();
	}
	
	private void updateSendButtons() {
		if (updateSendButtons) {
			for (Button sendButton : sendButtons) {
				// First every button is reset to full colour and enabled, so a button stays grey
				// only if it still qualifies in the pass below.
				sendButton.setColor(1, 1, 1, 1);
				sendButton.setDisabled(false);
			}
			// Grey out the player's own row and anyone who got a gift within the last 5 minutes
			for (MyButton sendButton : sendButtons) {
				if (sendButton.getNote().equals(theGame.getPlayer().getPlayerId())
						|| System.currentTimeMillis() - theGame.getPlayer().lastSent(sendButton.getNote()) < 300000) {
					sendButton.setColor(.5f, .5f, .5f, .5f);
					sendButton.setDisabled(true);
				}
			}
		}
	}

	private void showMessages() {
		((Table) messages.getWidget()).clearChildren();
		for (BitmapFont font : messageFonts) font.dispose();
		messageFonts.clear();
		acceptRows.clear();
		acceptButtons.clear();
		// Without a login only stored messages can be shown, so gotGifts runs at once with an
		// empty list.
		if (theGame.getPlayer().getPlayerId().equals("")) gotGifts(new ArrayList<String[]>());
		else theGame.fbGetGifts();
	}
	
	public void gotGifts(List<String[]> gifts) {
		Map<String, Integer> ms = theGame.getPlayer().getMessages();
		// Stored messages are appended as {null, amount, code}; the list passed in is changed and
		// must allow adding.
		for (String mcode : ms.keySet()) gifts.add(new String[] {null, String.valueOf(ms.get(mcode)), mcode});
		// Glyphs come from the amount strings, the only text drawn with this font.
		Set<Character> set = new HashSet<Character>();
		for (String[] gift : gifts) {
			for (int i = 0; i < gift[1].length(); i++) set.add(gift[1].charAt(i));
		}
		StringBuilder sb = new StringBuilder();
		for(Character character : set) sb.append(character);
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/name.ttf"));
		BitmapFont bitmapFont = generator.generateFont(32, sb.toString(), false);  
		generator.dispose();
		messageFonts.add(bitmapFont);
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = bitmapFont;
		labelStyle.font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		Table table = (Table) messages.getWidget();
		for (String[] gift : gifts) {
			table.top().row();
			Group row = newMessageRow(gift, labelStyle);
			table.add(row);
			// Registers the row under its code so accept handlers can remove it.
			acceptRows.put(gift[2], row);
		}
	}
	
	/**
	 * info holds the sender id (null for a stored message), the amount and the code; a null sender
	 * picks the "b" background and buttons.
	 */
	private Group newMessageRow(final String[] info, Label.LabelStyle labelStyle) {
		FbUserPhotoRow row = new FbUserPhotoRow(info[0], 40, 25, false);
		Image image = new Image(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite(info[0] != null ? "accept_row_bg_a" : "accept_row_bg_b")));
		row.addActor(image);
		image.toBack();
		Label label = new Label(info[1], labelStyle);
		if (info[0] != null) label.setPosition(250, 38);
		else label.setPosition(375 - label.getWidth() / 2, 38);
		label.setColor(1, .8f, .4f, 1);
		row.addActor(label);
		MyButton acceptButton = new MyButton(new TextureRegionDrawable(theGame.getTextureAtlas().createSprite(info[0] != null ? "accept_up_a" : "accept_up_b")),
				new TextureRegionDrawable(theGame.getTextureAtlas().createSprite(info[0] != null ? "accept_down_a" : "accept_down_b")));
		acceptButton.setPosition(515, 22);
		acceptButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				// Same rule as accept-all: "m" codes are paid locally, the rest sent as a
				// one-entry batch.
				if (info[2].startsWith("m")) {
					theGame.getPlayer().changeGoldCoin(Integer.parseInt(info[1]));
					theGame.getPlayer().deleteMessage(info[2]);
					acceptRows.get(info[2]).remove();
				} else {
					acceptAllButton.setDisabled(true);
					for (MyButton acceptButton : acceptButtons) acceptButton.setDisabled(true);
					List<String[]> messages = new ArrayList<String[]>();
					messages.add(info);
					theGame.fbAcceptGifts(messages);
				}
			}			
		});
		// String concatenation writes a null sender as "null", which the accept-all handler turns
		// back into null.
		acceptButton.setNote(info[0] + "|" + info[1] + "|" + info[2]);
		row.addActor(acceptButton);
		acceptButtons.add(acceptButton);
		row.setSize(image.getWidth(), image.getHeight());
		return row;
	}
	
	public void giftsAccepted(List<String[]> messages) {
		// Each accepted entry's row is found by its code and removed, after which every accept
		// button works again.
		for (String[] message : messages) acceptRows.get(message[2]).remove();
		for (Button acceptButton : acceptButtons) acceptButton.setDisabled(false);
		acceptAllButton.setDisabled(false);
	}
	
	public void resume() {
		super.resume();
		// The ranking is refreshed only with a login, and the mail list is refetched only if its
		// panel is open.
		if (! theGame.getPlayer().getPlayerId().equals("")) updateRanking();
		if (mail.hasParent()) showMessages();
	}
}
