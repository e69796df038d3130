/*
 * Implements the Artist.IArtist hooks that build, lay out and dispose of the scene2d widgets for
 * app dialogs, exclusive and naked dialogs, places and game tables, and registers a place's
 * side-bet network handlers. Places and dialogs carry the widgets in their own fields (bgImage,
 * exitButton, chatButton, ui), while game tables also keep actors in their string-keyed data map
 * ("matchCountdown", "buttonPlay" and the other replay buttons, "listTablePlayerButton").
 * createPlaceUI must run before layoutPlace, which reads the buttons and labels it assigns, and
 * bgImage must already be set when either layout method runs. createPlaceHandlers and
 * destroyPlaceHandlers work as a pair over the same three SIDE_BET command codes.
 */
package com.velvolor.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.dic.DicNode;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ExitCallback;
import com.velvolor.game.callback.InviteCallback;
import com.velvolor.game.callback.KickCallback;
import com.velvolor.game.callback.OpenCustomizedUriCallback;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.MatchStartCountdown;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.place.ListModuleDialog;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.ChatBox;
import com.velvolor.game.ui.ExclusiveDialog;
import com.velvolor.game.ui.IChatBox;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.TableChatBox;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

/**
 * Stateless: every method works only on the dialog, place or table passed in, plus global state
 * reached through GU and App.
 */
public class ArtistImpl implements Artist.IArtist {
	public ArtistImpl() {
	}

	@Override
	public void processAppDialog(AppDialog dialog, boolean hasClose, boolean hasTitle) {
		UI.applyDialog(dialog, false, hasClose, hasTitle);
	}

	@Override
	public void addAppDialogButton(AppDialog dialog, String caption, int button, int buttonWidth, Callback clb) {
		String st;

		// Maps the button kind to a skin style: 1 gives btn_positive, 2 gives btn_glass_blue, and
		// any other value (0, 3, negative) falls to btn_negative.
		switch (button) {
		case 1:
			st = "btn_positive";
			break;

		case 2:
			st = "btn_glass_blue";
			break;

		default:
			st = "btn_negative";
		}

		VisTextButton bt = new VisTextButton(GU.getString(caption), st);
		Cell<VisTextButton> cell = dialog.getButtonsTable().add(bt).height(UI.CONTROL_HEIGHT);
		// A positive width fixes the cell width; zero or negative leaves the width to the layout,
		// but with UI.CONTROL_WIDTH as its minimum.
		if (buttonWidth > 0)
			cell.width(buttonWidth);
		else
			cell.minWidth(UI.CONTROL_WIDTH);
		// The untranslated caption key, not the displayed text, links the button to its callback
		// in the dialog, so both calls must use the same key.
		dialog.setObject(bt, caption);
		if (clb != null)
			dialog.addCallback(caption, clb);
		// Setting padTop again on each added button has the same result as setting it once.
		dialog.getButtonsTable().padTop(16);
	}

	/*
	 * Exclusive dialog
	 */
	@Override
	public Image createExclusiveDialogBgImage(ExclusiveDialog dlg) {
		// Each call loads a new texture that belongs to this dialog; destroyExclusiveDialogBgImage
		// disposes it.
		Texture tex = App.loadInternalTexture("bg", "jpg");
		Image img = new Image(tex);
		// A centred origin lets the portrait rotation in layoutExclusiveDialog turn the image
		// about its middle.
		img.setOrigin(Align.center);
		return img;
	}

	@Override
	public void destroyExclusiveDialogBgImage(ExclusiveDialog dlg) {
		if (dlg.bgImage == null)
			return;
		// The cast holds for images built from a Texture as in createExclusiveDialogBgImage, whose
		// drawable is a TextureRegionDrawable.
		Texture tex = ((TextureRegionDrawable) dlg.bgImage.getDrawable()).getRegion().getTexture();
		tex.dispose();
		// Clearing the field makes a second destroy call return at the null check rather than
		// dispose the texture twice.
		dlg.bgImage = null;
	}

	@Override
	public Button createExclusiveDialogExitButton(ExclusiveDialog dlg) {
		return new VisImageButton(GU.getDrawable("btn_back"));
	}

	@Override
	public void layoutExclusiveDialog(ExclusiveDialog dlg) {
		// bg
		dlg.bgImage.setRotation(GU.landscapeMode() ? 0 : -90);
		// The image is rotated -90 in portrait and then centred on the client area; the centred
		// origin keeps it centred after rotation.
		dlg.bgImage.setPosition(GU.clientHW(), GU.clientHH(), Align.center);

		// exit button
		dlg.exitButton.setPosition(48, GU.clientHeight() - 48, Align.center);
	}

	@Override
	public void finishLayoutExclusiveDialog(ExclusiveDialog dlg) {

	}

	/*
	 * Naked dialog
	 */
	@Override
	public void layoutNakedDialog(NakedDialog dlg) {

	}

	@Override
	public void finishLayoutNakedDialog(NakedDialog dlg) {

	}

	/*
	 * Place
	 */
	@Override
	public Image createPlaceBgImage(Place place) {
		Texture tex = App.loadInternalTexture("bg", "jpg");
		Image img = new Image(tex);
		img.setOrigin(Align.center);
		return img;
	}

	@Override
	public void destroyPlaceBgImage(Place place) {
		if (place.bgImage == null)
			return;
		Texture tex = ((TextureRegionDrawable) place.bgImage.getDrawable()).getRegion().getTexture();
		tex.dispose();
		place.bgImage = null;
	}

	@Override
	public IChatBox createPlaceChatBox(Place place, byte type) throws Exception {
		// Game tables get a TableChatBox, every other place a plain ChatBox, both built with the
		// same type byte.
		if (place instanceof AbstractGameTable)
			return new TableChatBox(type);
		else
			return new ChatBox(type);
	}

	@Override
	public void createPlaceUI(Place place) {
		place.exitButton = UI.createImageButton("btn_back", new ExitCallback());
		place.chatButton = UI.createImageButton("ic_chat", new Callback() {

			@Override
			public void call() throws Exception {
				// The unread count is reset to zero before updateChatUnreadCount runs, so the
				// refresh sees the cleared count.
				place.showChatBox();
				place.chatUnreadCount = 0;
				place.updateChatUnreadCount();
			}

		});
		// A tip named "chatUnreadCount" with empty text is attached to the chat button and starts
		// hidden.
		UI.addButtonTip(place.chatButton, "chatUnreadCount", "").setVisible(false);

		// A new Group replaces any earlier ui group, so calling this again rebuilds the whole
		// widget set.
		place.ui = new Group();
		if (place instanceof AbstractGameTable) {
			VisLabel statusLabel = new VisLabel("", "medium");
			statusLabel.setSize(360, 32);
			// The status label is laid out just below the exit button; with touch disabled it
			// doesn't take taps.
			statusLabel.setTouchable(Touchable.disabled);
			VisLabel tableNameLabel = new VisLabel("", "medium");
			VisLabel tableBetAmountLabel = new VisLabel("", "medium");
			// The colour is an opaque RGBA8888 value, setting the bet amount apart from the other
			// labels.
			tableBetAmountLabel.setColor(new Color(0xff9900ff));

			AbstractGameTable table = (AbstractGameTable) place;
			table.tableStatusLabel = statusLabel;
			table.tableNameLabel = tableNameLabel;
			table.tableBetAmountLabel = tableBetAmountLabel;
			place.ui.addActor(statusLabel);
			place.ui.addActor(tableNameLabel);
			place.ui.addActor(tableBetAmountLabel);
			// The buttons are added after the labels, so they are drawn above them.
			place.ui.addActor(place.exitButton);
			place.ui.addActor(place.chatButton);
		} else {
			place.ui.addActor(place.exitButton);
			place.ui.addActor(place.chatButton);
		}
	}

	@Override
	public void layoutPlace(Place place) {
		// bg
		place.bgImage.setRotation(GU.landscapeMode() ? 0 : -90);
		place.bgImage.setPosition(GU.clientHW(), GU.clientHH(), Align.center);

		// exit button
		place.exitButton.setPosition(0, GU.clientHeight() - 10, Align.topLeft);

		// chat button
		place.chatButton.setPosition(GU.clientWidth() - 48 - 96, GU.clientHeight() - 10, Align.center);

		// game table
		if (place instanceof AbstractGameTable) {
			AbstractGameTable table = (AbstractGameTable) place;

			// countdown
			Actor countdown = (Actor) table.data.get("matchCountdown");
			if (countdown != null)
				countdown.setPosition(GU.clientHW(), GU.clientHH() + 32, Align.center);

			// name, bet amount and status labels
			table.tableNameLabel.setPosition(table.exitButton.getX() + table.exitButton.getWidth() + 16,
					table.exitButton.getY() + table.exitButton.getHeight() / 2 + 12, Align.bottomLeft);
			table.tableBetAmountLabel.setPosition(table.exitButton.getX() + table.exitButton.getWidth() + 16,
					table.exitButton.getY() + table.exitButton.getHeight() / 2 - 12, Align.topLeft);
			// The status label's top-left sits 8 units right of and 8 below the exit button's
			// bottom-left corner.
			table.tableStatusLabel.setPosition(table.exitButton.getX() + 8, table.exitButton.getY() - 8, Align.topLeft);
		}
	}

	@Override
	public void finishLayoutPlace(Place place) {

	}

	@Override
	public void createPlaceHandlers(Place place) {
		if (place instanceof AbstractGameTable) {
			// With no socket client, nothing is registered; destroyPlaceHandlers returns early the
			// same way.
			AbstractWebSocketClient client = GU.getWebSocketClient();
			if (client == null)
				return;

			client.registerHandler("SIDE_BET.STARTED", new RequestHandler() {
				@Override
				public void handle(String commandCode, InboundMessage msg) {
				}
			});

			client.registerHandler("SIDE_BET.COMMITTED", new RequestHandler() {
				@Override
				public void handle(String commandCode, InboundMessage msg) {
				}
			});

			client.registerHandler("SIDE_BET.RESULT", new RequestHandler() {

				@Override
				public void handle(String commandCode, InboundMessage msg) throws Exception {
					// The long must be read before the string, the order in which the payload
					// carries them.
					final long prize = msg.readLong();
					final String nick = msg.readString();

					// The final prize and nick are captured for the Runnable, which builds and
					// shows the result dialog when GU.schedule runs it with argument 1.
					GU.schedule(new Runnable() {

						@Override
						public void run() {
							GU.showDialog(new AppDialog(GU.getString("SIDE_BET.RESULT"), true) {

								@Override
								protected void createUI(Table contentTable) {
									// A zero prize picks the draw text, a positive one the win
									// text and a negative one the lost text; $winnerNick$ in
									// whichever text is chosen becomes the sender's nick.
									String text = prize == 0 ? GU.getString("SIDE_BET.DRAW")
											: (prize > 0 ? GU.getString("SIDE_BET.WIN")
													: GU.getString("SIDE_BET.LOST"));
									text = StringUtil.replaceAll(text, "$winnerNick$", nick);
									contentTable.add(new VisLabel(text)).row();
									// Only a non-zero prize gets an amount line: a positive one is
									// prefixed with "+", so 5000 shows "+" plus formatMoney(5000)
									// and the money unit, while a negative one takes its sign from
									// formatMoney.
									if (prize > 0)
										contentTable
												.add(new VisLabel(
														"+" + StringUtil.formatMoney(prize) + " "
																+ GU.getString("MONEY_UNIT"),
														"xx-large", new Color(0x00ffccff)));
									else if (prize < 0)
										contentTable.add(new VisLabel(
												StringUtil.formatMoney(prize) + " "
														+ GU.getString("MONEY_UNIT"),
												"xx-large", new Color(0xffcc00ff)));
								}

							});
						}
					}, 1);

				}

			});
		}
	}

	@Override
	public void destroyPlaceHandlers(Place place) {
		if (place instanceof AbstractGameTable) {
			AbstractWebSocketClient client = GU.getWebSocketClient();
			if (client == null)
				return;

			// These are the same three codes registered in createPlaceHandlers.
			client.unregisterHandler("SIDE_BET.STARTED");
			client.unregisterHandler("SIDE_BET.COMMITTED");
			client.unregisterHandler("SIDE_BET.RESULT");
		}
	}

	@Override
	public void showPlaceMenu(Place place) {
		PopupMenu menu = new PopupMenu();
		menu.pad(8).defaults().space(4);
		fillMenuItem(menu);
		// The menu opens at the actor named "menuButton" inside the place's UI group.
		menu.showMenu(GU.getStage(), place.getUI().findActor("menuButton"));
	}

	private void fillMenuItem(PopupMenu menu) {
		App app = (App) GU.getApp();
		// In dev mode an extra first item opens a ListModuleDialog.
		if (app.isInDevMode()) {
			MenuItem.MenuItemStyle style = new MenuItem.MenuItemStyle();
			style.subMenu = GU.getDrawable("sub-menu");
			style.up = GU.getDrawable("btn_glass_blue");
			style.font = GU.getFont("large");
			MenuItem item = new MenuItem("Kiểm tra chức năng", GU.getDrawable("ic_setting"), style);
			GU.addClickCallback(item, new Callback() {

				@Override
				public void call() {
					ListModuleDialog dlg = new ListModuleDialog();
					dlg.show(GU.getStage());
				}

			});

			// The expanded image cell and fixed 152-wide label cell match the sizing of the
			// config-driven items below.
			item.getImageCell().expand();
			item.getLabelCell().width(152);

			menu.addItem(item);
		}

		DicNode lobbyConfig = app.lobbyConfig;
		// Items come from the lobby config node "Menu.Anonymous" or "Menu.Identified", picked by
		// login state; a missing config or node adds no items.
		DicNode dn = lobbyConfig == null ? null
				: lobbyConfig.getChild("Menu." + (app.isLoggedInAnonymous() ? "Anonymous" : "Identified"));
		if (dn != null) {
			for (DicNode child : dn.getChildList()) {
				// The node value is the URI that OpenCustomizedUriCallback opens when the item is
				// clicked.
				String uri = child.getValue();
				String icPath = child.getString("Icon");
				String bgPath = child.getString("Background");
				// A missing or empty Background falls back to btn_glass_blue, and a missing Font
				// to "large".
				if (bgPath == null || bgPath.isEmpty())
					bgPath = "btn_glass_blue";
				String fontPath = child.getString("Font");
				if (fontPath == null || fontPath.isEmpty())
					fontPath = "large";

				MenuItem.MenuItemStyle style = new MenuItem.MenuItemStyle();
				style.subMenu = GU.getDrawable("sub-menu");
				style.up = GU.getDrawable(bgPath);
				style.font = GU.getFont(fontPath);

				String caption = child.getString("Caption");
				// With no Caption the text comes from the key "MENU." plus the node name;
				// otherwise Caption is tried as a string key, and the raw Caption is kept when the
				// lookup gives null or empty, so an unknown caption like "Hello" shows as is.
				if (caption == null || caption.isEmpty())
					caption = GU.getString("MENU." + child.getNodeName());
				else {
					String st = GU.getString(caption);
					if (st != null && !st.isEmpty())
						caption = st;
				}

				MenuItem item = new MenuItem(caption, GU.getDrawable(icPath), style);
				GU.addClickCallback(item, new OpenCustomizedUriCallback(uri));
				item.getImageCell().expand();
				item.getLabelCell().width(152);

				menu.addItem(item);

				// The notification item, matched without regard to case, gets a badge with the
				// player's unread mail count, hidden when the count is zero.
				if (uri.equalsIgnoreCase("vh://showNotification")) {
					int cplayerMailUnreadCount = GU.getCPlayer().getMailUnreadCount();
					UI.addButtonTip(item, "cplayerMailUnreadCount", String.valueOf(cplayerMailUnreadCount))
							.setVisible(cplayerMailUnreadCount > 0);
				}
			}
		}
	}

	@Override
	public void showPlaceSetting(Place place) {
		AppDialog dlg = new AppDialog(GU.getString("SETTING")) {

			@Override
			protected void createUI(Table contentTable) {
				contentTable.defaults().space(16);
				fillSettingItem(contentTable);
			}

		};
		// All three dialog flags are true here, unlike processAppDialog, which passes false as the
		// first flag.
		UI.applyDialog(dlg, true, true, true);
		GU.showDialog(dlg);
	}

	private void fillSettingItem(Table table) {
		// Each switch's callback flips its manager's enabled flag; the switch's checked state is
		// then set to the manager's current state.
		final SoundManager sound = GU.getSoundManager();
		VisTextButton btnSound = addSwitch(table, "SETTING_SOUND", new Callback() {
			@Override
			public void call() {
				sound.setEnabled(!sound.isEnabled());
			}
		});
		btnSound.setChecked(sound.isEnabled());
		// The switch label starts left-aligned when on and right-aligned when off.
		btnSound.getLabel().setAlignment(btnSound.isChecked() ? Align.left : Align.right);

		final MusicManager music = GU.getMusicManager();
		VisTextButton btnMusic = addSwitch(table, "SETTING_MUSIC", new Callback() {
			@Override
			public void call() {
				music.setEnabled(!music.isEnabled());
			}
		});
		btnMusic.setChecked(music.isEnabled());
		btnMusic.getLabel().setAlignment(btnMusic.isChecked() ? Align.left : Align.right);

		final VibrationManager vibrationManager = GU.getVibrationManager();
		VisTextButton btnVibration = addSwitch(table, "SETTING_VIBRATION", new Callback() {
			@Override
			public void call() {
				vibrationManager.setEnabled(!vibrationManager.isEnabled());
			}
		});
		btnVibration.setChecked(vibrationManager.isEnabled());
		btnVibration.getLabel().setAlignment(btnVibration.isChecked() ? Align.left : Align.right);
	}

	@Override
	public void fillPlayerProfileContextButton(Place place, Table contextButtonTable, long playerId, String nickname) {
		if (place instanceof AbstractGameTable) {
			AbstractGameTable table = (AbstractGameTable) place;
			// On a game table the player's own profile gets no button; a player not seated here
			// gets Invite, and a seated one gets Kick only if the current player owns the table.
			if (GU.getCPlayer().getId() != playerId) {
				if (!table.getTablePlayers().containsKey(playerId)) {
					contextButtonTable
							.add(UI.createTextButton(GU.getString("INVITE"), "btn_glass_blue", new InviteCallback(playerId)))
							.height(UI.CONTROL_HEIGHT);
				} else {
					if (table.currentPlayerIsTableOwner()) {
						contextButtonTable
								.add(UI.createTextButton(GU.getString("KICK"), "btn_glass_blue", new KickCallback(playerId)))
								.height(UI.CONTROL_HEIGHT);
					}
				}
			}
		} else {
			// Outside tables, Invite is offered only when the place has a zone and the profile
			// isn't the current player's.
			if (place.findZone() != null) {
				if (GU.getCPlayer().getId() != playerId) {
					contextButtonTable
							.add(UI.createTextButton(GU.getString("INVITE"), "btn_glass_blue", new InviteCallback(playerId)))
							.height(UI.CONTROL_HEIGHT);
				}
			}
		}
	}

	private VisTextButton addSwitch(Table table, String key, Callback callback) {
		// The switch texts come from the keys key.0 and key.1 and the row label from the key
		// itself; the row holds the label on the left and the switch on the right.
		VisTextButton btn = UI.createSwitch(GU.getString(key + ".0"), GU.getString(key + ".1"), callback);
		btn.getLabelCell().width(108);
		table.add(new VisLabel(GU.getString(key), "large")).left();
		table.add(btn).pad(8).right().row();
		return btn;
	}

	@Override
	public WidgetGroup createBlocker() {
		// The group spans the whole client area, centred, and is touchable so it takes input meant
		// for widgets beneath it.
		HorizontalGroup g = new HorizontalGroup();
		g.setSize(GU.clientWidth(), GU.clientHeight());
		g.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		g.align(Align.center);
		g.setTouchable(Touchable.enabled);
		return g;
	}

	@Override
	public Actor createProgressBlocker() {
		WidgetGroup g = createBlocker();
		Image img = new Image(GU.getInternalDrawable("loading.png"));
		img.setOrigin(Align.center);
		// A repeat count of -1 repeats forever; each loop resets to 0 and turns to -360 over 2
		// seconds.
		img.addAction(Actions.repeat(-1, Actions.sequence(Actions.rotateTo(0), Actions.rotateTo(-360, 2))));
		g.addActor(img);
		// The name "blocker" lets the group be found again by name.
		g.setName("blocker");
		return g;
	}

	@Override
	public void addDialogMessage(Table table, String msg, String styleName) {
		VisLabel label = new VisLabel();
		label.setWrap(true);
		label.setText(msg);
		// Packing first computes the glyph layout whose width is measured below.
		label.pack();
		// The text width is clamped to 320..600 in landscape and 240..520 in portrait: 800 in
		// landscape gives 600, and 100 in portrait gives 240.
		int width = Math.max(
				Math.min((int) label.getGlyphLayout().width, GU.landscapeMode() ? 600 : 520),
				GU.landscapeMode() ? 320 : 240);

		table.add(label).width(width);
	}

	@Override
	public void hideMatchCountdown(AbstractGameTable table) {
		if (table.ui == null)
			return;
		// The countdown is taken out of the data map and off the stage together, so a later layout
		// or hide doesn't find it.
		Actor a = (Actor) table.data.remove("matchCountdown");
		if (a != null)
			a.remove();
	}

	@Override
	public void showMatchCountdown(AbstractGameTable table, long duration, String msg) {
		if (table.ui == null)
			return;
		// Hiding first ensures at most one countdown is stored and shown.
		hideMatchCountdown(table);
		MatchStartCountdown matchCountdown = new MatchStartCountdown(duration, msg);

		table.data.put("matchCountdown", matchCountdown);

		// It starts at the exact centre; layoutPlace later moves it 32 units up.
		matchCountdown.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		table.ui.addActor(matchCountdown);
	}

	@Override
	public void updateTablePlayerCount(AbstractGameTable table, int playerCount) {
		Button button = (Button) table.data.get("listTablePlayerButton");
		// Without a button stored under "listTablePlayerButton", nothing changes.
		if (button == null)
			return;
		VisLabel label = button.findActor("tablePlayerCount");
		label.setText(String.valueOf(playerCount));
		// A count of zero hides the label.
		label.setVisible(playerCount > 0);
	}

	private Button addReplayButton(AbstractGameTable table, String icon, Callback callback) {
		VisImageButton btn = UI.createCircleFrameButton(icon, callback);
		// When the table has no UI group, the button is built but not put on the stage.
		if (table.ui != null)
			table.ui.addActor(btn);
		return btn;
	}

	private void updatePlayButton(AbstractGameTable table) {
		Actor a = (Actor) table.data.get("buttonPlay");
		if (a == null)
			return;
		((VisImageButton) a).getStyle().imageUp = GU
				.getDrawable(table.isContinuousReplaying() ? "ic_stop" : "ic_play");
	}

	@Override
	public void prepareReplaying(AbstractGameTable table) {
		// No buttons are created without a UI group; otherwise six are stored in the data map
		// under their own keys, and their positions aren't set here.
		if (table.ui == null)
			return;

		// button fast backward
		table.data.put("buttonFBW", addReplayButton(table, "ic_fbw", new Callback() {

			@Override
			public void call() throws Exception {
				// Each step button stops continuous replay before stepping and refreshes the play
				// icon after it; fast backward passes true to replayBackward, the single step
				// false.
				table.stopContinuousReplaying();
				table.replayBackward(true);
				updatePlayButton(table);
			}

		}));

		// button backward
		table.data.put("buttonBW", addReplayButton(table, "ic_bw", new Callback() {

			@Override
			public void call() throws Exception {
				table.stopContinuousReplaying();
				table.replayBackward(false);
				updatePlayButton(table);
			}

		}));

		// button continuous play
		table.data.put("buttonPlay", addReplayButton(table, "ic_play", new Callback() {

			@Override
			public void call() throws Exception {
				// The play button toggles continuous replay; when a replay run completes, the
				// callback shows the ending and resets the icon to play.
				if (table.isContinuousReplaying())
					table.stopContinuousReplaying();
				else
					table.startContinuousReplaying(new Callback() {

						@Override
						public void call() {
							table.replayShowEnding();
							updatePlayButton(table);
						}

					});
				// The icon is refreshed right after the toggle, so it reflects the new state
				// before the replay ends.
				updatePlayButton(table);
			}

		}));

		// button forward
		table.data.put("buttonFW", addReplayButton(table, "ic_fw", new Callback() {

			@Override
			public void call() throws Exception {
				table.stopContinuousReplaying();
				table.replayForward(false);
				updatePlayButton(table);
			}

		}));

		// button fast forward
		table.data.put("buttonFFW", addReplayButton(table, "ic_ffw", new Callback() {

			@Override
			public void call() throws Exception {
				table.stopContinuousReplaying();
				table.replayForward(true);
				updatePlayButton(table);
			}

		}));

		// info button
		table.data.put("buttonMatchInfo", addReplayButton(table, "ic_info", new Callback() {

			@Override
			public void call() throws Exception {
				table.stopContinuousReplaying();
				table.replayShowMatchInfo();
				updatePlayButton(table);
			}

		}));
	}

	@Override
	public String getActionButtonStyle() {
		// Every action button gets the same style whatever the game.
		return "btn_cyan";
	}

	@Override
	public String getStateButtonStyle(String gameType, byte position, String commandCode) {
		// A null game type or command gives btn_yellow, which is also the result for any unmatched
		// pair, such as "poker" with "CALL".
		if (gameType == null || commandCode == null)
			return "btn_yellow";

		// For maubinh only SUBMIT is cyan; every other command there is btn_glass_blue.
		if (gameType.equals("maubinh")) {
			if (commandCode.equals("SUBMIT"))
				return "btn_cyan";
			return "btn_glass_blue";
		} else if (gameType.equals("0") || gameType.equals("0_solo")) {
			if (commandCode.equals("TAKE") || commandCode.equals("DROP_BAND")) {
				return "btn_yellow";
			} else if (commandCode.equals("DROP_AVAILABLE_BAND")) {
				return "btn_cyan";
			}
		} else if (gameType.equals("1") || gameType.equals("1_solo")) {
			// For game types 1 and 1_solo, PASS_TURN and IGNORE are red and every other command is
			// cyan.
			if (commandCode.equals("PASS_TURN") || commandCode.equals("IGNORE"))
				return "btn_red";
			return "btn_cyan";
		} else if (gameType.equals("chuong") || gameType.equals("lieng") || gameType.equals("poker")) {
			// The switch compares strings with equals, which is why commandCode was checked for
			// null above.
			switch (commandCode) {
			case "FOLD":
				return "btn_red";
			case "CHECK":
				return "btn_cyan";
			case "OPEN":
				return "btn_glass_blue";
			}
		} else if (gameType.equals("klaklouk") || gameType.equals("sesku")) {
			// Only DROP gets its own style for these two game types.
			if (commandCode.equals("DROP"))
				return "btn_drop";
		}
		return "btn_yellow";
	}
}
