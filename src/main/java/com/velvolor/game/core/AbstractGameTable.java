/*
 * Runs one game table screen, for subclasses to extend per game. When not replaying, it fetches
 * the list of non-seated table players and brings the client mode in line with the target mode. It
 * then loads states, seats, turn timers, match points and board data from one server reply, and
 * only after that registers the socket handlers that keep the table in sync. Each state holds
 * commands grouped by button position, and entering a state rebuilds those buttons. In replay mode
 * it instead fetches recorded match data and steps through moves using hooks that subclasses
 * override.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.AbstractApp;
import com.velvolor.game.Artist;
import com.velvolor.game.CPlayer;
import com.velvolor.game.ClickSilencer;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.ExclusiveDialog;
import com.velvolor.game.ui.IChatBox;
import com.velvolor.game.ui.Player;
import com.velvolor.game.ui.PlayerData;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// @formatter:off
/**
 * Bieu dien ban choi.
 * <p>
 * Moi game phai mo rong lop nay de dinh nghia ban choi cua minh
 *
 */
public abstract class AbstractGameTable<S extends AbstractTableSlot> extends Place implements ClickSilencer {
	/**
	 * Set to true at the end of each processed GET_TABLE_DATA_EX reply; loadMatchStartedData
	 * passes it to loadBoardData as alreadyLoaded.
	 */
	protected boolean loaded;
	/**
	 * Slot id of the table owner, -1 until updatePlayer or OWNER_CHANGED reports one.
	 */
	protected byte ownerSlotId;
	/**
	 * Records whether inactivate() found the client in play mode, so reactivate() knows to request
	 * play mode again after reloading.
	 */
	private boolean inactivated;

	/**
	 * replaying decides whether createHandlers starts the live load; tablePlayers is a
	 * LinkedHashMap so table players keep their arrival order.
	 */
	public AbstractGameTable(String name, boolean replaying, Place parent) {
		super(name, parent);
		this.ownerSlotId = -1;
		tablePlayers = new LinkedHashMap<>();
		this.replaying = replaying;
	}

	@Override
	public void createHandlers() throws Exception {
		super.createHandlers();
		// In replay mode nothing is requested here; replay() fetches the recorded match instead.
		if (!replaying) {
			// nhan danh sach nguoi choi tren ban
			GU.send(new OutboundMessage("LIST_TABLE_PLAYER"), new ResponseProcessor() {
				@Override
				public void process(InboundMessage response) throws Exception {
					// Reply layout: a short count, then per player an id, name, gender byte, chip,
					// star, score, a short level narrowed to a byte, avatar, avatar id and online
					// byte.
					short count = response.readShort();
					for (short i = 0; i < count; i++) {
						PlayerData playerData = new PlayerData();
						playerData.setPlayerId(response.readLong());
						playerData.setFullName(response.readString());
						playerData.setMale(response.readByte() == 1);
						playerData.setChipBalance(response.readLong());
						playerData.setStarBalance(response.readLong());
						playerData.setScore(response.readLong());
						playerData.setLevel((byte) response.readShort());
						playerData.setAvatar(response.readAscii());
						playerData.setAvatarId(response.readShort());
						playerData.setOnline(response.readByte() == 1);
						// Slot id 4 sends each entry down the table-player branch of
						// playerEntered, never into a seat.
						playerEntered((byte) 4, playerData);
					}
					Artist.updateTablePlayerCount(AbstractGameTable.this, tablePlayers.size());

					final CPlayer player = GU.getCPlayer();
					// When the modes differ the change is requested first, and load() runs whether
					// it succeeds or fails, because the same callback is passed for both outcomes.
					if (player.getTargetMode() != player.getCurrentMode()) {
						// che do hien tai khac che do mong muon
						Callback callback = new Callback() {
							@Override
							public void call() throws Exception {
								load();
							}
						};
						changeClientMode(player.getTargetMode(), callback, callback);
					} else {
						load();
					}
				}
			}, false, false);
		}
	}

	/**
	 * Starting state named by the server, read last in loadStateData and entered by START_MATCH
	 * when the current player holds a seat.
	 */
	protected byte beginStateId;

	/**
	 * Both maps are rebuilt from scratch on every call. Each state is read as an id byte, an ascii
	 * code and a position byte, followed by a byte count of commands; each command is read as
	 * position, code and name, then two flag bytes.
	 */
	public void loadStateData(InboundMessage response) throws Exception {
		// tao cac trang thai cua ban
		stateById = new HashMap<Byte, State>();
		stateByCode = new HashMap<String, State>();
		byte m = response.readByte();
		for (byte x = 0; x < m; x++) {
			State state = new State(response.readByte(), response.readAscii(), response.readByte());
			byte n = response.readByte();
			for (byte k = 0; k < n; k++) {
				StateCommand stateCommand = new StateCommand(response.readByte(), response.readAscii(),
						response.readString());
				// waitResult is not part of the message; it starts true so fireStateCommand
				// installs an error handler unless a subclass clears it.
				stateCommand.waitResult = true;// mac dinh
				stateCommand.fillBoardState = response.readByte() == 1;
				stateCommand.takeConfirmation = response.readByte() == 1;
				state.commands.add(stateCommand);
			}
			stateById.put(state.id, state);
			stateByCode.put(state.code, state);
		}
		beginStateId = response.readByte();

		// A local viewTable state with id 1 is put in after the server states, so it replaces any
		// server state using id 1 or that code; nothing is added to its command list here.
		State viewState = new State((byte) 1, "viewTable", (byte) 1);
		stateById.put(viewState.id, viewState);
		stateByCode.put(viewState.code, viewState);

		// nhom cac lenh theo vi tri nut
		for (State state : stateById.values()) {
			// Commands are grouped by button position; two commands at position 2, for example,
			// land in one list and later share a single group button.
			state.commandsByPosition = new HashMap<Byte, List<StateCommand>>();
			for (byte i = 0; i < state.commands.size(); i++) {
				StateCommand c = state.commands.get(i);
				List<StateCommand> cs = state.commandsByPosition.get(c.position);
				if (cs == null) {
					cs = new LinkedList<StateCommand>();
					state.commandsByPosition.put(c.position, cs);
				}
				cs.add(c);
			}
		}
	}

	/**
	 * Must run right after loadStateData on the same reply, since it reads the current state id
	 * and resolves it in stateById. Read order: own slot id, playing flag, player count and
	 * records, turn slot, move and round periods, then state id.
	 */
	public void loadTableData(InboundMessage response) throws Exception {
		// xoa tat ca nguoi choi
		removeAllPlayers();

		// lay thong tin ve cac nguoi choi tren ban
		byte cslotId = response.readByte();
		// A changed own slot id recomputes slot positions without animation; an unchanged one does
		// nothing.
		setCPlayerSlotId(cslotId, false);

		playing = response.readByte() == 1;// game dang choi

		byte n = response.readByte();// so nguoi choi
		for (byte x = 0; x < n; x++) {
			byte slotId = response.readByte();
			long playerId = response.readLong();
			String fullName = response.readString();
			short avatarId = response.readShort();
			String avatar = response.readAscii();
			boolean male = response.readByte() == 1;
			long starBalance = response.readLong();
			long score = response.readLong();
			long chipBalance = response.readLong();
			byte level = response.readByte();
			boolean owner = response.readByte() == 1;
			// animate is false, so an owner found during the load relayouts without animation.
			updatePlayer(slotId, playerId, fullName, male, avatar, avatarId, chipBalance, level, starBalance, score, owner, false);
		}
		currentTurnSlotId = response.readByte();
		// Periods arrive as seconds in a short and become milliseconds, so 30 gives 30000. The
		// turn is set only for a positive move period, so zero leaves the countdowns untouched.
		long movePeriod = 1000 * response.readShort();
		long roundPeriod = 1000 * response.readShort();
		if (movePeriod > 0) {
			setTurn(currentTurnSlotId, movePeriod, roundPeriod);
		}

		// doc thong tin trang thai tren ban
		final byte stateId = response.readByte();
		// An unknown state id yields null, and enterState then only clears the buttons.
		enterState(stateById.get(stateId));
		updateStateButton();
	}

	/**
	 * Reads a byte count of slot id and int point pairs; pairs for ids outside the slot list are
	 * still read, so the stream stays aligned.
	 */
	public void loadPlayerMatchPoint(InboundMessage response) throws Exception {
		byte count = response.readByte();
		for (byte i = 0; i < count; i++) {
			byte slotId = response.readByte();
			int matchPoint = response.readInt();
			// hien thi diem
			S slot = getSlot(slotId);
			if (slot != null) {
				slot.setPoint(matchPoint);
			}
		}
	}

	/**
	 * Khoi tao ban choi
	 * 
	 * @throws Exception
	 */
	@Override
	public void createUI() throws Exception {
		super.createUI();

		// Both ids start at -1, meaning no seat, before any slot exists.
		cPlayerSlotId = -1;
		anchorSlotId = -1;
		// Slots are added in id order, so slots.get(id) in getSlot returns the slot with that id.
		slots = new ArrayList<S>(getNumberOfSlot());
		for (byte i = 0; i < getNumberOfSlot(); i++) {
			addSlot(i);
		}

		if (!replaying) {
			// hien nut chat khi khong xem lai van
			chatButton.setVisible(true);
		} else {
			chatButton.setVisible(false);
		}
	}

	/**
	 * The slot is added both to the UI group and to the list that getSlot indexes.
	 */
	protected void addSlot(byte slotId) {
		S slot = createTableSlot(slotId);
		ui.addActor(slot);
		slots.add(slot);
	}

	/**
	 * Tra ve so cho ngoi trong ban
	 */
	public abstract byte getNumberOfSlot();

	/**
	 * Huy cac thanh phan ve ban choi
	 */
	@Override
	public void destroyUI() {
		super.destroyUI();

		// With slots null, getSlot and getSlotByPlayerId return null, and the loops that check for
		// null skip their work until createUI runs again.
		slots = null;
	}

	/**
	 * Filled by loadStateData and keyed by the server state id.
	 */
	protected Map<Byte, State> stateById;
	/**
	 * Same states keyed by code, used for the fixed codes viewTable and waitStart.
	 */
	protected Map<String, State> stateByCode;
	/**
	 * Last non-null state passed to enterState; seat, owner and client mode changes re-enter it so
	 * its buttons are rebuilt.
	 */
	protected State state;
	/**
	 * One button per command code, including commands that share a position with others and so
	 * also sit behind a group button.
	 */
	protected Map<String, Button> stateButtonByCommandCode;
	/**
	 * One button per position: the command's own button for a single command, or a group opener.
	 */
	protected Map<Byte, Button> stateButtonByPosition;
	/**
	 * Indexed by slot id; null between destroyUI and the next createUI.
	 */
	protected ArrayList<S> slots;

	/**
	 * Cap nhat trang thai hien thi cho cac thanh phan
	 * 
	 * @throws Exception
	 */
	@Override
	protected void layoutUI(boolean fast) throws Exception {
		// Positions slots first, then the two fixed state button positions.
		updateSlotPosition(false);
		updateStateButton();
	}

	/**
	 * When the current player is seated and a match is playing, the table is not left directly.
	 * The client mode is toggled first, and the table closes only if the player no longer has a
	 * seat once the server answers. Otherwise a notification shows CONTINUE_PLAYING_TABLE or
	 * EXIT_PLAYING_TABLE, depending on the new mode.
	 */
	@Override
	public void close(final Callback callback, final boolean silent) throws Exception {
		if (!silent && getSlotByPlayerId(GU.getCPlayer().getId()) != null) {
			if (getCPlayerSlotId() >= 0 && playing) {
				// dang choi thi doi che do client truoc khi roi ban
				final CPlayer player = GU.getCPlayer();
				// Any mode other than play requests play, and play requests view. No error
				// callback is given, so a refused request leaves the table open.
				changeClientMode(player.getCurrentMode() != GU.MODE_PLAY ? GU.MODE_PLAY : GU.MODE_VIEW, new Callback() {
					@Override
					public void call() throws Exception {
						// The seat is checked again here, after the server has answered the mode
						// change.
						if (getCPlayerSlotId() < 0) {
							AbstractGameTable.super.close(callback, silent);
						} else {
							displayNotification(GU.getString(player.getCurrentMode() == GU.MODE_PLAY
									? "CONTINUE_PLAYING_TABLE" : "EXIT_PLAYING_TABLE"), 360f);
						}
					}
				}, null);
				return;
			}
		}
		super.close(callback, silent);
	}

	/**
	 * Cap nhat lai vi tri cac cho ngoi
	 * 
	 * @param animated
	 */
	public abstract void updateSlotPosition(boolean animated);

	/**
	 * Cap nhat lai vi tri cac nut
	 */
	public void updateStateButton() {
		// Only positions 1 and 2 are placed, 16 pixels in from the left and right edges at height
		// 50; buttons at other positions keep whatever position they already have.
		Map<Byte, Button> buttons = getStateButtonByPosition();
		if (buttons == null) {
			return;
		}
		Button buttonBottomLeft = buttons.get((byte) 1);
		if (buttonBottomLeft != null) {
			buttonBottomLeft.setPosition(16f, 50f, Align.left);
		}
		Button buttonBottomRight = buttons.get((byte) 2);
		if (buttonBottomRight != null) {
			buttonBottomRight.setPosition(GU.clientWidth() - 16f, 50f, Align.right);
		}
	}

	/**
	 * Each command gets its own button, registered by code even when grouped. With exactly one
	 * command, that button is returned. With several, or an empty list, a group button titled by
	 * getCommandTitle(null, null) is returned, and clicking it lists the commands in a dialog.
	 */
	public Button createStateButton(byte position, final List<StateCommand> commands) {
		for (final StateCommand stateCommand : commands) {
			Button button = createStateButton(position, stateCommand);
			stateButtonByCommandCode.put(stateCommand.code, button);

			// chi co mot lenh thi dung truc tiep nut cua lenh do
			if (commands.size() == 1) {
				return button;
			}
		}

		// tao nut bam mo nhom cac lenh
		final Button buttonImg = createStateButton(getCommandTitle(null, null), getStateButtonStyle(position, null));
		GU.addClickCallback(buttonImg, new Callback() {
			@Override
			public void call() {
				showButtonGroup(commands);
			}
		});
		return buttonImg;
	}

	/**
	 * Tao nut bam tuong ung voi lenh can thuc hien dai dien boi nut bam
	 * 
	 * @param position
	 * @param command
	 */
	public Button createStateButton(byte position, final StateCommand command) {
		// The title comes from the localized COMMAND_TITLE key when one exists, else from the
		// server name; a click goes through fireStateCommand.
		Button buttonImg = createStateButton(getCommandTitle(command.code, command.name), getStateButtonStyle(position, command.code));
		GU.addClickCallback(buttonImg, new Callback() {
			@Override
			public void call() throws Exception {
				fireStateCommand(command);
			}
		});
		return buttonImg;
	}

	public Button createStateButton(String buttonTitle, String buttonStyle) {
		return new VisTextButton(buttonTitle, buttonStyle);
	}

	/**
	 * Looks up COMMAND_TITLE.<zone id>.<code>; a null or empty translation keeps the passed name.
	 * For the group button, code and name are null, so the key ends in "null" and the result is
	 * null when no translation exists.
	 */
	public String getCommandTitle(String code, String name) {
		String key = "COMMAND_TITLE." + findZone().getId() + "." + code;
		String title = GU.getString(key);
		if (title != null && !title.isEmpty()) {
			name = title;
		}
		return name;
	}

	public String getStateButtonStyle(byte position, String commandCode) {
		return Artist.getStateButtonStyle(getCurrentGameId(), position, commandCode);
	}

	/**
	 * An override that writes board data into the message must call the callback afterwards,
	 * because that callback is what sends the message; this default writes nothing and calls it at
	 * once.
	 */
	public void fillBoardState(OutboundMessage or, Callback callback) throws Exception {
		// mac dinh khong ghi them du lieu ban choi
		if (callback != null) {
			callback.call();
		}
	}

	/**
	 * Kich hoat 1 lenh
	 * 
	 * @param command
	 * @throws Exception
	 */
	public void fireStateCommand(final StateCommand command) throws Exception {
		// A local action replaces the command entirely, and nothing goes to the server.
		if (command.action != null) {
			command.action.call();
			return;
		}

		// An empty code sends nothing.
		if (command.code.isEmpty()) {
			return;
		}
		// tao lenh gui len may chu
		final OutboundMessage message = new OutboundMessage(translateStateCommand(command.code));

		// The message was named through translateStateCommand, which returns the code unchanged
		// unless overridden; this callback decides how the message is sent.
		Callback callback = new Callback() {
			@Override
			public void call() {
				// xu ly loi tra ve
				final ResponseHandler handler;
				// With waitResult set, a failed reply goes to handleStateError and a success
				// returns true; without it, no handler is passed to GU.send.
				if (command.waitResult) {
					handler = new ResponseHandler() {
						@Override
						public boolean handle(InboundMessage or, boolean success, String errorMessage) {
							if (!success) {
								return handleStateError(errorMessage);
							} else {
								return true;
							}
						}
					};
				} else {
					handler = null;
				}
				// The confirmation title uses the COMMAND_<code> translation and falls back to the
				// server name when the lookup is empty or returns the key itself; the title
				// replaces <%p> in CONFIRM_COMMAND, and the message is sent only from the confirm
				// callback.
				if (command.takeConfirmation) {
					String commandTitleKey = "COMMAND_" + command.code;
					String commandTitle = GU.getString(commandTitleKey);
					if (commandTitle.isEmpty() || commandTitle.equals(commandTitleKey)) {
						commandTitle = command.name;
					}
					GU.confirm(StringUtil.replaceAll(GU.getString("CONFIRM_COMMAND"), "<%p>", commandTitle), "OK",
							"CANCEL", new Callback() {
								@Override
								public void call() {
									GU.send(message, handler, true, true);
								}
							});
				} else {
					GU.send(message, handler, true, true);
				}
			}
		};
		// With fillBoardState set, sending waits until the subclass has written its board data and
		// calls back.
		if (command.fillBoardState) {
			fillBoardState(message, callback);
		} else {
			callback.call();
		}
	}

	/**
	 * Tra ve ten lenh tu yeu cau cua nguoi dung
	 * 
	 * @param command
	 */
	protected String translateStateCommand(String command) {
		return command;
	}

	/**
	 * Shows the error as a large headline for a total of 3 seconds and returns true as the handler
	 * result.
	 */
	protected boolean handleStateError(String message) {
		displayMessage(message, "large", 3f);
		return true;
	}

	/**
	 * Returns null when there is no UI. With timeScale 3, the headline grows from zero to full
	 * size in 0.75 s, holds for 1.5 s, then fades while scaling to 2 over 0.75 s, and removes
	 * itself.
	 */
	public Group displayMessage(String text, String style, float timeScale) {
		Group stack = getUI();
		if (stack == null) {
			return null;
		}

		Label.LabelStyle ls = VisUI.getSkin().get(style, Label.LabelStyle.class);
		VisImage bgImage = new VisImage(GU.getDrawable("bg_headline"));
		VisLabel label = new VisLabel(text, ls);
		label.setColor(new Color(0xffcc00ff));
		label.setAlignment(Align.center);
		label.setWrap(true);
		label.setPosition(0, 0, Align.center);

		Group g = new Group();
		g.setOrigin(Align.center);
		// The background is 1.5 times the label width but at least 480 wide, and 8 taller than the
		// label; a 200 wide label gets a 480 wide background.
		bgImage.setSize(Math.max(label.getWidth() * 1.5f, 480), label.getHeight() + 8f);
		bgImage.setPosition(0, 0, Align.center);
		g.addActor(bgImage);
		g.addActor(label);

		g.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		g.setScale(0f, 0f);
		stack.addActor(g);
		g.addAction(Actions.sequence(Actions.scaleTo(0f, 0f),
				Actions.scaleTo(1f, 1f, timeScale / 4f),
				Actions.delay(timeScale / 2f),
				Actions.parallel(Actions.alpha(0f, (timeScale / 4f)), Actions.scaleTo(2f, 2f, timeScale / 4f)),
				Actions.removeActor()));

		// Touch is disabled so the headline does not catch clicks meant for the table beneath it.
		g.setTouchable(Touchable.disabled);
		return g;
	}

	/*
	 * Hien thi cua so nut bam cac lenh
	 * 
	 * @param commands
	 */
	public void showButtonGroup(final List<StateCommand> commands) {
		// Each button hides the dialog before firing its command, so the dialog is gone before the
		// command runs.
		GU.showDialog(new AppDialog(GU.getString("SELECT_COMMAND"), true) {
			@Override
			protected void createUI(Table stack) {
				for (final StateCommand stateCommand : commands) {
					TextButton buttonImg = new VisTextButton(stateCommand.name, "btn_yellow");
					GU.addClickCallback(buttonImg, new Callback() {
						@Override
						public void call() throws Exception {
							hide();
							fireStateCommand(stateCommand);
						}
					});
					getContentTable().add(buttonImg).width(192f).height(64f).row();
				}
			}
		});
	}

	/**
	 * Enter a state in table
	 * 
	 * @param state
	 */
	public void enterState(State state) {
		// Old buttons are removed from both maps before new ones are built, since a grouped
		// command's button sits only in the code map. With a null state the maps end empty and the
		// state field keeps its previous value.
		if (stateButtonByCommandCode != null) {
			for (Button c : stateButtonByCommandCode.values()) {
				c.remove();
			}
		}

		if (stateButtonByPosition != null) {
			// xoa nut
			for (Button c : stateButtonByPosition.values()) {
				c.remove();
			}
		}
		stateButtonByCommandCode = new HashMap<String, Button>();
		stateButtonByPosition = new HashMap<Byte, Button>();
		if (state == null) {
			return;
		}
		this.state = state;

		// tao nut theo vi tri
		for (Map.Entry<Byte, List<StateCommand>> entry : state.commandsByPosition.entrySet()) {
			Byte position = entry.getKey();
			List<StateCommand> commands = entry.getValue();
			stateButtonByPosition.put(position, createStateButton(position, commands));
		}

		// Without a UI the buttons are built but not shown.
		if (ui == null) {
			return;
		}

		// them nut bam vao UI
		Map<String, Button> availableButtons = getStateButtonByCommandCode();
		// Buttons are looked up by command code, so only codes listed in getVisibleCommandCodes
		// appear; a group opener lives only in the position map and is not added by this loop.
		String[] commandCodes = getVisibleCommandCodes();
		for (String reqCode : commandCodes) {
			Button button = availableButtons.get(reqCode);
			if (button != null) {
				ui.addActor(button);
			}
		}
	}

	/**
	 * Tra ve danh sanh cac lenh hien thi
	 */
	protected abstract String[] getVisibleCommandCodes();

	/**
	 * Called once per slot id by addSlot during createUI.
	 */
	public abstract S createTableSlot(byte slotId);

	@Override
	public String getMusicName() {
		return "ingame_bg_music";
	}

	/**
	 * Tao cac trinh dong bo
	 */
	public void doCreateHandlers() {
		// Called at the end of load(), so handlers start only after the states and slots from that
		// load are in place; without a socket client nothing is registered.
		AbstractWebSocketClient webSocketClient = GU.getWebSocketClient();
		if (webSocketClient == null) {
			return;
		}
		webSocketClient.registerHandler("ANIMATE_EARNED", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				// Slot id byte and int amount; unknown slots are ignored.
				byte slotId = response.readByte();
				int earned = response.readInt();
				S slot = getSlot(slotId);
				if (slot != null) {
					slot.animateEarned(earned);
				}
			}
		});
		webSocketClient.registerHandler("THROW_ITEM", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				byte senderSlotId = response.readByte();
				byte targetSlotId = response.readByte();
				byte itemId = response.readByte();
				S senderSlot = getSlot(senderSlotId);
				S targetSlot = getSlot(targetSlotId);
				// Only the sender is checked for null; the target is passed through as found,
				// which is null for an out of range id.
				if (senderSlot != null) {
					// nguoi choi nem vat pham sang cho ngoi khac
					senderSlot.throwItem(targetSlot, itemId);
				}
			}
		});
		webSocketClient.registerHandler("SET_PLAYER_POINT", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				byte slotId = response.readByte();
				int matchPoint = response.readInt();
				S slot = getSlot(slotId);
				if (slot != null) {
					slot.setPoint(matchPoint);
				}
			}
		});
		webSocketClient.registerHandler("SET_PLAYER_STATUS", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				byte slotId = response.readByte();
				String status = response.readAscii();
				S slot = getSlot(slotId);
				if (slot != null) {
					slot.setStatus(status, -1f);
				}
			}
		});
		webSocketClient.registerHandler("KICK_PLAYER", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				// The first byte is read and dropped to reach the message text.
				response.readByte();
				final String content = response.readString();

				// The kicked player goes back to the room: entry is requested, the room place
				// opens from the right, and only then does the text appear as an alert.
				final Room room = findRoom();
				findZone().requestEnterChild(room.getId(), "", (byte) 0, new Callback() {
					@Override
					public void call() {
						findZone().createChildPlace(room.getId()).open("right", new Callback() {
							@Override
							public void call() {
								GU.alert(content, 0);
							}
						}, false);
					}
				});
			}
		});
		webSocketClient.registerHandler("ENTER_STATE", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				// Rebuilds the buttons for the named state, then places them.
				byte stateId = response.readByte();
				enterState(stateById.get(stateId));
				updateStateButton();
			}
		});
		webSocketClient.registerHandler("SET_TURN", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				byte slotId = response.readByte();
				short movePeriod = response.readShort();
				// Slot id -2 is the match start countdown, not a seat: a positive period in
				// seconds shows it, and zero or less hides it. A round period follows only for
				// real turns, so it is read only in that branch.
				if (slotId == -2) {
					// dem nguoc bat dau van
					if (movePeriod > 0) {
						String text = GU.getString("COUNTDOWN_CAPTION");
						Artist.showMatchCountdown(AbstractGameTable.this, movePeriod * 1000, text);
					} else {
						Artist.hideMatchCountdown(AbstractGameTable.this);
					}
				} else {
					short roundPeriod = response.readShort();
					// Seconds become milliseconds, so a move period of 15 gives 15000.
					setTurn(slotId, movePeriod * 1000, roundPeriod * 1000);
				}
			}
		});
		webSocketClient.registerHandler("SLOT_IN_TABLE_CHANGED", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				// Field order differs from loadTableData: name, slot, star, chip, level, avatar
				// id, avatar, gender, owner, player id, score.
				String fullName = response.readString();
				byte slotId = response.readByte();
				long starBalance = response.readLong();
				long chipBalance = response.readLong();
				byte level = response.readByte();
				short avatarId = response.readShort();
				String avatar = response.readAscii();
				boolean male = response.readByte() == 1;
				boolean owner = response.readByte() == 1;
				long playerId = response.readLong();
				long score = response.readLong();

				S slot = getSlot(slotId);
				if (slot != null) {
					// co thong tin ve nguoi choi da thay doi
					boolean cPlayerSit = false;
					// If the record is the current player, the own seat moves to this slot. An
					// empty name on the slot the current player held means that player was
					// removed, so the seat is cleared and the countdown hidden.
					if (GU.getCPlayer().getId() == playerId) {
						// dung la nguoi choi hien tai
						setCPlayerSlotId(slotId, true);
					} else {
						if (fullName.isEmpty() && cPlayerSlotId >= 0) {
							// nguoi choi nay bi di chuyen khoi ban
							if (cPlayerSlotId == slotId) {
								setCPlayerSlotId((byte) -1, true);
								Artist.hideMatchCountdown(AbstractGameTable.this);
							}
						}
					}
					// cPlayerSit triggers a button rebuild. It is set when a different player
					// takes the slot as owner, or when the same player becomes owner. A replaced
					// player plays door_close, and a previously empty slot plays ready.
					if (slot.getPlayer() != null) {
						if (slot.getPlayer().getPlayerId() != playerId) {
							cPlayerSit = owner;
							GU.playSound("door_close");
							slot.setPlayer(null);
						} else if (owner && !slot.getPlayer().isOwner()) {
							cPlayerSit = true;
						}
					} else {
						GU.playSound("ready");
					}
					slot.updatePlayer(playerId, fullName, male, avatar, avatarId, score, level, chipBalance, starBalance, owner);
					// Keeps a single owner flag by clearing it on every other seated player.
					if (owner && slots != null) {
						for (AbstractTableSlot c : slots) {
							if (c != slot && c.getPlayer() != null) {
								c.getPlayer().setOwner(false);
							}
						}
					}

					if (cPlayerSit) {
						if (state != null) {
							enterState(state);
							updateStateButton();
						}
					}
				}
			}
		});
		webSocketClient.registerHandler("OWNER_CHANGED", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				// Each seated player is marked owner exactly when its slot id equals the new owner
				// slot. The state is re-entered so the buttons are rebuilt, then positions update
				// with animation.
				ownerSlotId = response.readByte();
				if (slots != null) {
					for (S slot : slots) {
						if (slot.getPlayer() != null) {
							slot.getPlayer().setOwner(slot.getId() == ownerSlotId);
						}
					}
				}
				if (state != null) {
					enterState(state);
					updateStateButton();
				}
				ownerSlotIdChanged(true);
			}
		});
		webSocketClient.registerHandler("START_MATCH", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				// Clears slot statuses and round timers, then reads match points before
				// matchStarted reads board data, following the message order. Seated players enter
				// the begin state, and others enter viewTable.
				Artist.hideMatchCountdown(AbstractGameTable.this);
				if (slots != null) {
					for (AbstractTableSlot c : slots) {
						c.setStatus(null, -1f);// xoa trang thai
						c.setMatchDuration(-1);// xoa thoi gian van
					}
				}
				GU.playSound("start_match");
				loadPlayerMatchPoint(response);
				matchStarted(response);
				if (getCPlayerSlotId() >= 0) {
					enterState(stateById.get(beginStateId));
				} else {
					enterState(stateByCode.get("viewTable"));
				}
				updateStateButton();
			}
		});
		webSocketClient.registerHandler("GAMEOVER", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				// Reads a grade and gold per slot and shows each slot's ending, then reads the
				// text and match id for matchFinished.
				playing = false;
				List<SlotResult> slotResults = new LinkedList<SlotResult>();

				// doc ket qua cuoi van
				long currentPlayerId = GU.getCPlayer().getId();
				// Stays -1 when the current player is not among the results. A negative grade
				// plays completed, grades 10, 11 and 12 play draw, win and lost, grade 1 or any
				// grade above 4 plays win, and 0, 2, 3 and 4 play lost.
				byte currentPlayerGrade = -1;
				byte n = response.readByte();
				for (byte i = 0; i < n; i++) {
					byte slotId = response.readByte();// id vi tri ngoi trong ban
					byte grade = response.readByte();// gia tri cap
					long gold = response.readLong();// so tien
					slotResults.add(new SlotResult(slotId, grade, gold));

					S slot = getSlot(slotId);
					if (slot != null) {
						Player player = slot.getPlayer();
						if (player != null) {
							if (currentPlayerId == player.getPlayerId()) {
								currentPlayerGrade = grade;
							}
						}
						showSlotEnding(slot, grade, gold);
					}
				}

				String mg = response.readString();
				long matchId = response.readLong();
				matchFinished(response, slotResults, mg, matchId);

				if (getCPlayerSlotId() >= 0) {
					enterState(stateByCode.get("waitStart"));
				} else {
					enterState(stateByCode.get("viewTable"));
				}
				updateStateButton();

				// phat am thanh
				if (currentPlayerGrade == 10) {
					GU.playSound("draw");
				} else if (currentPlayerGrade == 11) {
					GU.playSound("win");
				} else if (currentPlayerGrade == 12) {
					GU.playSound("lost");
				} else {
					if (currentPlayerGrade == 1 || currentPlayerGrade > 4) {
						GU.playSound("win");
					} else if (currentPlayerGrade < 0) {
						GU.playSound("completed");
					} else {
						GU.playSound("lost");
					}
				}

				presentMyGrade(currentPlayerGrade);

				// After one second, a player in view mode who is still on this table leaves it.
				GU.schedule(new Callback() {
					@Override
					public void call() throws Exception {
						if (GU.getCPlayer().getCurrentMode() == GU.MODE_VIEW) {
							if (GU.currentPlace == AbstractGameTable.this) {
								close(null, false);
							}
						}
					}
				}, 1f);
			}
		});
		webSocketClient.registerHandler("CONFIG", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				// Replaces the table attributes with the received pairs; the labels refresh only
				// when the stored attributes are not empty.
				byte count = response.readByte();
				Map<String, String> config = new LinkedHashMap<String, String>();
				for (byte i = 0; i < count; i++) {
					config.put(response.readAscii(), response.readString());
				}
				GU.getCPlayer().setTableAttrs(config);
				if (!GU.getCPlayer().getTableAttrs().isEmpty()) {
					updateTableAttrs();
				}
			}
		});
		webSocketClient.registerHandler("PLAYER_ENTERED", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				// Field order and widths differ from the list reply: avatar id and level arrive as
				// ints and are narrowed.
				byte slotId = response.readByte();
				PlayerData playerData = new PlayerData();
				playerData.setPlayerId(response.readLong());
				playerData.setFullName(response.readString());
				playerData.setChipBalance(response.readLong());
				playerData.setScore(response.readLong());
				playerData.setAvatar(response.readAscii());
				playerData.setAvatarId((short) response.readInt());
				playerData.setLevel((byte) response.readInt());
				playerData.setOnline(response.readByte() == 1);
				playerData.setStarBalance(response.readLong());
				playerEntered(slotId, playerData);
			}
		});
		webSocketClient.registerHandler("PLAYER_EXITED", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				// Only slot ids 4 and above are handled. The exit callback fires only for a known
				// player, while the removal and count update happen in every case.
				byte slotId = response.readByte();
				long playerId = response.readLong();

				// neu la khu vuc xem thi xoa no di
				if (slotId >= 4) {
					if (tablePlayers.containsKey(playerId)) {
						handleTablePlayerExited(playerId);
					}
					tablePlayers.remove(playerId);
					Artist.updateTablePlayerCount(AbstractGameTable.this, tablePlayers.size());
				}
			}
		});
		webSocketClient.registerHandler("CLIENT_MODE_CHANGED", new RequestHandler() {
			@Override
			public void handle(String action, InboundMessage response) throws Exception {
				long playerId = response.readLong();
				byte currentMode = response.readByte();
				// Matched by player id rather than slot id; players without a seat are ignored.
				S slot = getSlotByPlayerId(playerId);
				if (slot != null) {
					slot.setClientMode(currentMode);
				}
			}
		});
	}

	/**
	 * Hook for subclasses; empty here.
	 */
	protected void matchFinished(InboundMessage message, List<SlotResult> slotResults, String mg, long matchId) {
		// ban ket thuc mot van cho nguoi choi
	}

	/**
	 * The status icon name is grade followed by the number, such as grade11; the earned amount
	 * animates even when the status is skipped.
	 */
	protected void showSlotEnding(S slot, byte grade, long gold) {
		// hien thi trang thai rieng cho tung nguoi choi
		if (shouldShowPlayerStatusOnGameOver()) {
			slot.setStatus("grade" + grade, -1f);
		}
		slot.animateEarned(gold);
	}

	/**
	 * Only grades 1, 5, 6, 7, 8 and 11 get a large animation, named grade<n>_big, for example
	 * grade5_big; other grades show nothing.
	 */
	protected void presentMyGrade(byte currentPlayerGrade) {
		if (currentPlayerGrade == 1 || currentPlayerGrade == 11 || currentPlayerGrade == 5 || currentPlayerGrade == 6 || currentPlayerGrade == 7 || currentPlayerGrade == 8) {
			// hien thi hinh anh ket qua
			GU.showAnimation("grade" + currentPlayerGrade + "_big", null);
		}
	}

	/**
	 * The current player only updates its own balances and never enters tablePlayers. Other
	 * players at slot 4 or above replace any earlier entry: a known id first fires the exit
	 * callback, then the enter callback runs, then the map and count update. Slot ids below 4
	 * change nothing here.
	 */
	protected void playerEntered(byte slotId, PlayerData playerData) throws Exception {
		long playerId = playerData.getPlayerId();
		if (playerId == GU.getCPlayer().getId()) {
			GU.getCPlayer().setChipBalance(playerData.getChipBalance());
			GU.getCPlayer().setStarBalance(playerData.getStarBalance());
		} else if (slotId >= 4) {
			if (tablePlayers.containsKey(playerId)) {
				handleTablePlayerExited(playerId);
			}

			handleTablePlayerEntered(playerData);
			tablePlayers.put(playerId, playerData);
			Artist.updateTablePlayerCount(AbstractGameTable.this, tablePlayers.size());
		}
	}

	/**
	 * Optional listener; nothing happens when none is set.
	 */
	protected void handleTablePlayerEntered(PlayerData player) throws Exception {
		if (tablePlayerEnteredHandler != null) {
			tablePlayerEnteredHandler.call(player);
		}
	}

	/**
	 * Optional listener; nothing happens when none is set.
	 */
	protected void handleTablePlayerExited(long playerId) throws Exception {
		if (tablePlayerExitedHandler != null) {
			tablePlayerExitedHandler.call(playerId);
		}
	}

	/**
	 * Huy cac trinh dong bo
	 */
	@Override
	public void destroyHandlers() {
		// Unregisters handlers by action name after the base class cleanup.
		super.destroyHandlers();
		AbstractWebSocketClient webSocketClient = GU.getWebSocketClient();
		if (webSocketClient == null) {
			return;
		}

		webSocketClient.unregisterHandler("THROW_ITEM");
		webSocketClient.unregisterHandler("SET_PLAYER_POINT");
		webSocketClient.unregisterHandler("SET_PLAYER_STATUS");
		webSocketClient.unregisterHandler("KICK_PLAYER");
		webSocketClient.unregisterHandler("ENTER_STATE");
		webSocketClient.unregisterHandler("SET_TURN");
		webSocketClient.unregisterHandler("SLOT_IN_TABLE_CHANGED");
		webSocketClient.unregisterHandler("OWNER_CHANGED");
		webSocketClient.unregisterHandler("START_MATCH");
		webSocketClient.unregisterHandler("GAMEOVER");
		webSocketClient.unregisterHandler("CONFIG");
		webSocketClient.unregisterHandler("PLAYER_ENTERED");
		webSocketClient.unregisterHandler("PLAYER_EXITED");
		webSocketClient.unregisterHandler("CLIENT_MODE_CHANGED");
	}

	/**
	 * Tra ve vi tri cho cua nguoi choi, -1 neu nguoi choi khong tham gia ban
	 */
	protected byte cPlayerSlotId;
	/**
	 * Last non-negative seat of the current player; it keeps that value when cPlayerSlotId goes
	 * back to -1.
	 */
	protected byte anchorSlotId;

	public byte getCPlayerSlotId() {
		return cPlayerSlotId;
	}

	public byte getAnchorSlotId() {
		return anchorSlotId;
	}

	/**
	 * An unchanged value returns early, so no relayout happens.
	 */
	public void setCPlayerSlotId(byte cPlayerSlotId, boolean animated) {
		if (cPlayerSlotId == this.cPlayerSlotId) {
			return;
		}
		this.cPlayerSlotId = cPlayerSlotId;
		if (cPlayerSlotId >= 0) {
			anchorSlotId = cPlayerSlotId;
		}
		updateSlotPosition(animated);
	}

	/**
	 * Empties every seat but leaves tablePlayers untouched.
	 */
	public void removeAllPlayers() throws Exception {
		if (slots != null) {
			for (S slot : slots) {
				slot.setPlayer(null);
			}
		}
	}

	/**
	 * An out of range slot returns null without touching the owner. The owner callback fires only
	 * when the owner slot actually changes, for example from -1 or from slot 2 to slot 0; a
	 * repeated report for the same slot does not relayout.
	 */
	public Player updatePlayer(byte slotId, long playerId, String fullName, boolean male, String avatar,
			short avatarId, long chipBalance, byte level, long starBalance, long score, boolean owner, boolean animate) throws Exception {
		S slot = getSlot(slotId);
		if (slot == null) {
			return null;
		}
		if (owner) {
			boolean changeOwner = ownerSlotId < 0 || ownerSlotId != slotId;
			ownerSlotId = slotId;
			if (changeOwner) {
				ownerSlotIdChanged(animate);
			}
		}
		return slot.updatePlayer(playerId, fullName, male, avatar, avatarId, score, level, chipBalance, starBalance, owner);
	}

	public void ownerSlotIdChanged(boolean animated) {
		updateSlotPosition(animated);
	}

	/**
	 * Tra ve thong tin ownerSlotId
	 * 
	 * @return the ownerSlotId
	 */
	public byte getOwnerSlotId() {
		return ownerSlotId;
	}

	/**
	 * Seat whose countdown runs, or -1 when no single seat has the turn.
	 */
	protected byte currentTurnSlotId;

	/**
	 * The sign of movePeriod picks the case. Zero on a valid slot stops only that slot. Any other
	 * case stops every countdown first. A positive period times the slot, or every seated slot
	 * when the slot id is invalid. A negative period times every seated slot except the given one
	 * for the absolute value, so slot 1 with -10000 gives 10000 to all others. Zero with an
	 * invalid slot just stops everything.
	 */
	public void setTurn(byte slotId, long movePeriod, long roundPeriod) {
		currentTurnSlotId = -1;
		S slot = getSlot(slotId);
		if (slot != null && movePeriod == 0) {
			// het luot cua cho ngoi nay
			slot.stopCountdown();
			return;
		}

		// dung dem nguoc o tat ca cho ngoi
		if (slots != null) {
			for (AbstractTableSlot slotTable : slots) {
				slotTable.stopCountdown();
			}
		}

		if (movePeriod > 0) {
			// con thoi gian di nuoc
			if (slot != null) {
				setSlotTurn(slotId, movePeriod, roundPeriod, slot);
			} else {
				setTableTurn(movePeriod, roundPeriod);
			}
		} else if (movePeriod < 0) {
			setExcludeSlotTurn(-movePeriod, roundPeriod, slot);
		}
	}

	protected void setExcludeSlotTurn(long movePeriod, long roundPeriod, S slot) {
		if (slots == null) {
			return;
		}
		for (S slotTable : slots) {
			if (slotTable.getPlayer() == null) {
				continue;
			}
			if (slotTable == slot) {
				continue;
			}
			slotTable.setTurnDuration(movePeriod);
			if (roundPeriod > 0) {
				slotTable.setMatchDuration(roundPeriod);
			}
		}
	}

	/**
	 * currentTurnSlotId is set even for an empty slot, though no countdown starts there.
	 */
	protected void setSlotTurn(byte slotId, long movePeriod, long roundPeriod, S slot) {
		if (slot.getPlayer() != null) {
			slot.setTurnDuration(movePeriod);
			if (roundPeriod > 0) {
				slot.setMatchDuration(roundPeriod);
			}
		}
		currentTurnSlotId = slotId;
	}

	/**
	 * Every seated slot gets the same move period; the round period is applied only when positive.
	 */
	protected void setTableTurn(long movePeriod, long roundPeriod) {
		if (slots == null) {
			return;
		}
		for (S slotTable : slots) {
			if (slotTable.getPlayer() != null) {
				slotTable.setTurnDuration(movePeriod);
				if (roundPeriod > 0) {
					slotTable.setMatchDuration(roundPeriod);
				}
			}
		}
	}

	/**
	 * Gui yeu cau doi che do client len may chu
	 * 
	 * @throws Exception
	 */
	public void changeClientMode(final byte clientMode, final Callback successCallback, final Callback errorCallback) throws Exception {
		// The local mode changes only after the server accepts. The current state is then
		// re-entered so the buttons match the new mode, and the handler returns the success flag.
		OutboundMessage request = new OutboundMessage("SET_CLIENT_MODE");
		request.writeByte(clientMode);
		GU.send(request, new ResponseHandler() {
			@Override
			public boolean handle(InboundMessage response, boolean success, String errorMessage) throws Exception {
				if (success) {
					GU.getCPlayer().setCurrentMode(clientMode);
					if (state != null) {
						enterState(state);
						updateStateButton();
					}
					if (successCallback != null) {
						successCallback.call();
					}
				} else {
					if (errorCallback != null) {
						errorCallback.call();
					}
				}
				return success;
			}
		}, false, true);
	}

	public boolean isReplaying() {
		return replaying;
	}

	/**
	 * Truy cap nut bam theo vi tri
	 */
	public Map<Byte, Button> getStateButtonByPosition() {
		return stateButtonByPosition;
	}

	/**
	 * Tra ve cac cho ngoi tren ban choi
	 */
	public ArrayList<S> getSlots() {
		return slots;
	}

	/**
	 * Tra ve slot dua tren playerId
	 * 
	 * @param playerId
	 */
	public S getSlotByPlayerId(long playerId) {
		// Linear scan returning the first seat whose player has this id, or null when none matches
		// or no slots exist.
		if (slots != null) {
			for (S slot : slots) {
				if (slot.getPlayer() != null) {
					if (slot.getPlayer().getPlayerId() == playerId) {
						return slot;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Tra ve cho ngoi theo vi tri
	 * 
	 * @param slotId
	 */
	public S getSlot(byte slotId) {
		// The slot id is the list index; negative ids such as -1 and -2, and ids past the end,
		// give null.
		if (slots != null) {
			if (slotId < 0 || slotId >= slots.size()) {
				return null;
			}
			return slots.get(slotId);
		}
		return null;
	}

	/**
	 * Tra ve so luong nguoi choi
	 */
	public int getServedCount() {
		// Counts occupied seats; slots must already be built by createUI.
		int rs = 0;
		for (S slot : slots) {
			if (slot.getPlayer() != null) {
				rs++;
			}
		}
		return rs;
	}

	public State getState() {
		return state;
	}

	/**
	 * Tra ve danh sach nut de client thuc hien
	 */
	public Map<String, Button> getStateButtonByCommandCode() {
		return stateButtonByCommandCode;
	}

	/**
	 * Cho biet tro choi co dang choi hay khong
	 * 
	 * @return true/false
	 */
	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Set by the constructor and forced to true by replay(); it hides the chat button in createUI
	 * and skips the live requests in createHandlers.
	 */
	protected boolean replaying;

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public String getLogPath() {
		return findZone().getLogPath() + ".table";
	}

	/**
	 * Tai lai ban choi tu may chu
	 */
	protected void load() throws Exception {
		// Sends an empty ascii argument. The reply is parsed strictly in order: states, table,
		// match points, board, two skipped bytes, then attributes. An error reading attributes is
		// handled locally, so the labels still update, loaded is set and handlers are registered.
		Artist.hideMatchCountdown(this);
		OutboundMessage message = new OutboundMessage("GET_TABLE_DATA_EX");
		message.writeAscii("");
		GU.send(message, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				loadStateData(response);
				loadTableData(response);
				loadPlayerMatchPoint(response);
				loadBoardData(response, false);
				// These two bytes are read and dropped to reach the attribute block.
				response.readByte();
				response.readByte();
				// doc thuoc tinh ban choi
				Map<String, String> attrs = new LinkedHashMap<String, String>();
				try {
					byte n = response.readByte();
					for (byte i = 0; i < n; i++) {
						attrs.put(response.readAscii(), response.readString());
					}
					GU.getCPlayer().setTableAttrs(attrs);
				} catch (Exception e) {
					GU.handleException(e);
				}
				updateTableAttrs();
				loaded = true;
				doCreateHandlers();
			}
		}, true, true);
	}

	/**
	 * Nap thong tin ban choi
	 * 
	 * @param response
	 *                  du lieu tra ve tu may chu
	 * @param alreadyLoaded
	 *                  true neu ban choi da duoc nap truoc do
	 * @throws Exception
	 */
	public abstract void loadBoardData(InboundMessage response, boolean alreadyLoaded) throws Exception;

	/**
	 * Cap nhat thong tin thuoc tinh ban choi
	 */
	public void updateTableAttrs() {
		// The name comes from ZONENAME.<zone id>. The bet amount is found in the zone list by the
		// player's bet id and inserted into TABLE_BET_AMT at $amount$, with MONEY_UNIT.<currency>
		// at $currency$.
		final CPlayer player = GU.getCPlayer();
		Zone zone = findZone();
		tableNameLabel.setText(GU.getString("ZONENAME." + zone.getId()));
		int betAmount = zone.betAmounts.get(player.getTableBetAmtId());
		tableBetAmountLabel.setText(StringUtil.replaceAll(StringUtil.replaceAll(GU.getString("TABLE_BET_AMT"), "$amount$", StringUtil.formatLongMoney(betAmount)), "$currency$", GU.getString("MONEY_UNIT." + player.getCurrency())));
	}

	/**
	 * These labels must exist before updateTableAttrs or displayNotification run, since both write
	 * to them directly.
	 */
	public Label tableNameLabel;
	public Label tableStatusLabel;
	public Label tableBetAmountLabel;

	/**
	 * Tro choi co dang trong van choi hay khong
	 */
	protected boolean playing;

	/**
	 * Subclasses return false to skip the grade status in showSlotEnding.
	 */
	public boolean shouldShowPlayerStatusOnGameOver() {
		return true;
	}

	/**
	 * Tro choi bat dau
	 * 
	 * @param message
	 */
	public void matchStarted(InboundMessage message) throws Exception {
		// playing is set by loadTableData and here, and cleared by GAMEOVER; close() checks it to
		// decide whether leaving needs a mode change.
		playing = true;
		loadMatchStartedData(message);
	}

	protected void loadMatchStartedData(InboundMessage message) throws Exception {
		// Board data is read only while slots exist; loaded tells the subclass whether a full load
		// already happened.
		if (slots != null) {
			loadBoardData(message, loaded);
		}
	}

	@Override
	public byte getChatChannel() {
		return 4;
	}

	@Override
	public void displayNotification(String message, float delay) {
		// Earlier actions are cleared so a new text restarts the timing: full opacity, 2 seconds,
		// then a 0.5 second fade.
		tableStatusLabel.clearActions();
		tableStatusLabel.setText(message);
		tableStatusLabel.addAction(Actions.sequence(Actions.alpha(1f), Actions.delay(2f), Actions.alpha(0f, 0.5f)));

	}

	/**
	 * Replay inputs, filled by replay() and by subclasses that read the track.
	 */
	protected int replayBetAmount;
	protected long replayTransId;
	protected String replayGameId;
	protected String replayMatchTitle;
	protected ReplayMatchData replayData;

	public void replay(long transId, String gameId, String matchTitle) throws Exception {
		// Asks for the recorded match by transaction id and game id. The reply holds the bet
		// amount, competitor records, then a track of lines split on ";". After parsing, the UI is
		// built, prepareReplaying runs, and the table UI is shown inside a dialog that supplies
		// the exit button.
		replaying = true;
		this.replayTransId = transId;
		this.replayGameId = gameId;
		this.replayMatchTitle = matchTitle;
		OutboundMessage message = new OutboundMessage("GET_MATCH_DATA");
		message.writeLong(transId);
		message.writeAscii(gameId);
		GU.send(message, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				List<Competitor> competitors = new LinkedList<Competitor>();
				replayBetAmount = response.readInt();
				byte playerCount = response.readByte();
				for (byte i = 0; i < playerCount; i++) {
					long id = response.readLong();
					String userName = response.readAscii();
					short vip = response.readShort();
					String avatarName = response.readAscii();
					boolean gender = response.readByte() == 1;
					long mainBalance = response.readLong();
					long potBalance = response.readLong();
					int amount = response.readInt();
					byte grade = response.readByte();
					String fullName = response.readString();
					competitors.add(new Competitor(id, userName, fullName, vip, avatarName, gender, mainBalance, potBalance, amount, grade));
				}
				int n = (int) response.readShort();
				List<String[]> track = new ArrayList<String[]>(n);
				for (int i = 0; i < n; i++) {
					String lb = response.readString();
					String[] s = StringUtil.toStringArray(lb, ";");
					track.add(s);
					// A track line whose second field is "id" adds a placeholder competitor with
					// that id, but only when no competitor records came; a line a;id;42 adds
					// competitor 42.
					if (s[1].equals("id")) {
						if (playerCount <= 0) {
							long id = Long.parseLong(s[2]);
							competitors.add(new Competitor(id, "", "", (short) 0, "", true, 0L, 0L, 0, (byte) 0));
						}
					}
				}
				createUI();
				prepareReplaying(competitors, track);
				GU.showDialog(new ExclusiveDialog() {
					@Override
					protected void layoutUI(boolean fast) {
						try {
							AbstractGameTable.this.setExitButton(exitButton);
							AbstractGameTable.this.resizeUI(fast);
						} catch (Exception e) {
							GU.handleException(e);
						}
						// On every dialog layout the table UI is sized to the client area and
						// placed inside the dialog.
						AbstractGameTable.this.ui.setSize(GU.clientWidth(), GU.clientHeight());
						AbstractGameTable.this.ui.setPosition(0, 0);
						addActor(AbstractGameTable.this.ui);
					}

					@Override
					public String getLogPath() {
						return AbstractGameTable.this.getLogPath() + ".replay";
					}
				});
				replayShowMatchInfo();
			}
		}, true, true);
	}

	public void prepareReplaying(List<Competitor> competitors, List<String[]> track) throws Exception {
		// The base version only removes each slot's point label; competitors and track are left to
		// subclasses.
		for (S slot : slots) {
			slot.getPointLabel().remove();
		}
		Artist.prepareReplaying(this);
	}

	/**
	 * Applies the move at replayData.turn after it was advanced; empty here.
	 */
	protected void replayDoForward(boolean fast) {
	}

	/**
	 * Thuc hien replay lai tu ban ghi, thuc hien xong chuyen sang trang thai nghi
	 * 
	 * @param callback
	 * @throws Exception
	 */
	public void startContinuousReplaying(final Callback callback) throws Exception {
		// Steps one move every 2 seconds until the last move, then clears continuous and calls the
		// callback; stopContinuousReplaying ends it early.
		replayData.continuous = true;
		replayLoop(callback);
	}

	/**
	 * continuous is checked on every step, so a stop between steps ends the loop. With 5 moves the
	 * loop ends once turn reaches 4.
	 */
	private void replayLoop(final Callback callback) throws Exception {
		if (!replayData.continuous) {
			return;
		}
		if (replayData.turn + 1 >= replayData.getNumberOfMove()) {
			replayData.continuous = false;
			callback.call();
			return;
		}
		replayForward(false);
		// The next step is queued as a UI action, which clearActions in stopContinuousReplaying
		// cancels.
		if (ui != null) {
			ui.addAction(Actions.sequence(Actions.delay(2f), Actions.run(new Runnable() {
				@Override
				public void run() {
					try {
						replayLoop(callback);
					} catch (Exception e) {
					}
				}
			})));
		}
	}

	/**
	 * Advances one move per call, or all remaining moves when fast. Reaching the end shows the
	 * ending only when not fast.
	 */
	public void replayForward(boolean fast) {
		while (true) {
			if (replayData.turn + 1 >= replayData.getNumberOfMove()) {
				if (!fast) {
					replayShowEnding();
				}
				break;
			}
			replayData.turn++;
			replayDoForward(fast);
			// Titles are 1-based: turn 0 shows "1".
			replayShowTurnTitle(replayData.turn);

			if (fast) {
				continue;
			}
			break;
		}
	}

	/**
	 * turn is lowered before replayDoBackward, and the title shown is the new turn plus one. The
	 * loop stops once turn is below zero, so it can reach -1.
	 */
	public void replayBackward(boolean fast) throws Exception {
		while (true) {
			if (replayData.turn < 0) {
				break;
			}
			replayData.turn--;
			replayDoBackward(fast);
			replayShowTurnTitle(replayData.turn + 1);
			if (fast) {
				continue;
			}
			break;
		}
	}

	protected void replayShowTurnTitle(int turn) {
		// Turns outside the move range show no title.
		if (turn >= 0 && turn < replayData.getNumberOfMove()) {
			displayNotification("" + (turn + 1), 240f);
		}
	}

	protected void replayDoBackward(boolean fast) throws Exception {
	}

	public void replayShowEnding() {
	}

	public void replayShowMatchInfo() {
	}

	protected void replayAddCaption(Table stack, String caption) {
		// The caption spans two columns, 480 wide, at 0.8 font scale with 8 pixels of padding
		// above and below.
		Label headerLabel = new VisLabel(caption, "large");
		headerLabel.getColor().set(0x40FF5FFF);
		headerLabel.setFontScale(0.8f);
		headerLabel.setWrap(true);
		headerLabel.setAlignment(Align.center);
		stack.add(headerLabel).colspan(2).width(480f).padTop(8f).padBottom(8f).row();
	}

	protected void replayAddMatchResult(VisTable stack, String result) {
		// Each line becomes a wrapped label spanning both columns, 520 wide.
		String[] lines = StringUtil.toStringArray(result, "\\n");
		for (String line : lines) {
			Label l = new VisLabel(line);
			l.setWrap(true);
			stack.add(l).colspan(2).width(520f).row();
		}
	}

	protected void replayAddTitle(Table stack, String result) {
		String[] lines = StringUtil.toStringArray(result, "\n");
		for (String line : lines) {
			Label l = new VisLabel(line);
			l.setWrap(true);
			l.setAlignment(Align.center);
			stack.add(l).colspan(2).width(520f).row();
		}
	}

	/**
	 * The translated key is right-aligned in the first column, and the value is left-aligned in
	 * the second.
	 */
	protected void replayAddMatchAttr(Table stack, String key, String value) {
		Label labelStyled = new VisLabel(GU.getString(key));
		labelStyled.getColor().set(0xF8EF01FF);
		VisLabel labelStyled2 = new VisLabel(value);
		stack.add(labelStyled).right();
		stack.add(labelStyled2).left().row();
	}

	public boolean isContinuousReplaying() {
		return replayData.continuous;
	}

	public void stopContinuousReplaying() {
		// Clearing all UI actions drops the pending replay step along with any other action on the
		// ui group.
		if (ui != null) {
			ui.clearActions();
		}
		replayData.continuous = false;
	}

	private ArgCallback<PlayerData> tablePlayerEnteredHandler;

	public ArgCallback<PlayerData> getTablePlayerEnteredHandler() {
		return tablePlayerEnteredHandler;
	}

	public void setTablePlayerEnteredHandler(ArgCallback<PlayerData> tablePlayerEnteredHandler) {
		this.tablePlayerEnteredHandler = tablePlayerEnteredHandler;
	}

	private ArgCallback<Long> tablePlayerExitedHandler;

	public ArgCallback<Long> getTablePlayerExitedHandler() {
		return tablePlayerExitedHandler;
	}

	public void setTablePlayerExitedHandler(ArgCallback<Long> tablePlayerExitedHandler) {
		this.tablePlayerExitedHandler = tablePlayerExitedHandler;
	}

	/**
	 * Table players keyed by id in arrival order: only those reported at slot id 4 or above, and
	 * never the current player.
	 */
	protected LinkedHashMap<Long, PlayerData> tablePlayers;

	public LinkedHashMap<Long, PlayerData> getTablePlayers() {
		return tablePlayers;
	}

	public byte getCurrentTurnSlotId() {
		return currentTurnSlotId;
	}

	/**
	 * Both sides at -1 does not count as the current player's turn.
	 */
	public boolean isCPlayerTurn() {
		return currentTurnSlotId >= 0 && currentTurnSlotId == getCPlayerSlotId();
	}

	/**
	 * Cho biet nguoi choi hien tai co phai chu ban hay khong
	 */
	public boolean currentPlayerIsTableOwner() {
		// True only when the current player sits in a slot and that slot's player carries the
		// owner flag.
		AbstractTableSlot slot = getSlotByPlayerId(GU.getCPlayer().getId());
		return slot != null && slot.getPlayer() != null && slot.getPlayer().isOwner();
	}

	@Override
	public void handleBalanceChange(byte slotId, long chipBalance, long starBalance, long chipHoldBalance, long starHoldBalance) {
		// Hold balances are stored only for the current player, while seat balances update for any
		// seated player.
		super.handleBalanceChange(slotId, chipBalance, starBalance, chipHoldBalance, starHoldBalance);
		S slot = getSlot(slotId);
		if (slot != null && slot.getPlayer() != null) {
			slot.getPlayer().setChipBalance(chipBalance);
			slot.getPlayer().setStarBalance(starBalance);
			if (slot.getPlayer().getPlayerId() == GU.getCPlayer().getId()) {
				GU.getCPlayer().setChipBalance(chipBalance);
				GU.getCPlayer().setStarBalance(starBalance);
				GU.getCPlayer().setChipHoldBalance(chipHoldBalance);
				GU.getCPlayer().setStarHoldBalance(starHoldBalance);
			}
		}
	}

	@Override
	public void inactivate() {
		// In play mode, a player alone at the table leaves it; otherwise the client drops to view
		// mode. inactivated becomes true in both cases so reactivate restores play mode.
		if (GU.getCPlayer().getCurrentMode() == GU.MODE_PLAY) {
			try {
				boolean exited = false;
				if (getCPlayerSlotId() >= 0) {
					int n = 0;
					if (slots != null) {
						for (S slot : slots) {
							if (slot.getPlayer() != null) {
								n++;
							}
						}
					}
					exited = n == 1;// chi con minh ngoi thi thoat ra
				}
				if (exited) {
					// thoat khoi ban choi khi tren ban chi con 1 nguoi
					close(null, false);
				} else {
					changeClientMode(GU.MODE_VIEW, null, null);
				}
			} catch (Exception e) {
				GU.handleException(e);
			}
			inactivated = true;
		} else {
			inactivated = false;
		}
	}

	@Override
	public void reactivate() {
		// Reloads the table, then requests play mode if inactivate left it. Both requests are sent
		// back to back, without waiting for the load reply.
		if (GU.getWebSocketClient() == null) {
			return;
		}
		try {
			// nap lai du lieu ban choi
			load();
		} catch (Exception e) {
			GU.handleException(e);
		}
		if (inactivated) {
			try {
				changeClientMode(GU.MODE_PLAY, null, null);// dat lai che do client
			} catch (Exception e) {
				GU.handleException(e);
			}
		}
	}

	@Override
	public void showBroadcastMessage(long playerId, String playerName, String message, int courtesyKey, int displayType, String displayData) throws Exception {
		// Emoticons appear only on the sender's slot. Text shows when the table type is normal,
		// when the current player is not seated, or when the sender is seated. A quote display
		// replaces the text with the AbstractApp.quotes entry at the index in displayData, and an
		// out of range index keeps the message.
		S slot = getSlotByPlayerId(playerId);
		if (displayType == IChatBox.TYPE_EMOTICON) {
			if (slot != null) {
				slot.displayEmoticon(displayData);
			}
		} else {
			if (GU.getCPlayer().getTableType() == GU.TABLE_TYPE_NORMAL || getCPlayerSlotId() < 0 || getSlotByPlayerId(playerId) != null) {
				String popupMessage = message;
				if (displayType == IChatBox.TYPE_QUOTE) {
					int pos = Integer.parseInt(displayData);
					if (pos >= 0 && pos < AbstractApp.quotes.size()) {
						popupMessage = AbstractApp.quotes.get(pos);
					}
				}

				if (popupMessage != null && !popupMessage.isEmpty()) {
					super.showBroadcastMessage(playerId, playerName, popupMessage, courtesyKey, displayType, displayData);
					if (slot != null) {
						slot.displayCallOut(popupMessage);
					}
				}
			}
		}
	}

	@Override
	protected void debug(List<String> slice) throws Exception {
		// The first element picks the action; other codes fall through after the base class
		// handled the slice.
		super.debug(slice);
		String code = slice.get(0);
		switch (code) {
		case "presentAnimation":
			debugPresentAnimation(slice);
			break;
		case "presentMyGrade":
			debugPresentMyGrade(slice);
			break;
		case "animateEarned":
			debugAnimateEarned(slice);
			break;
		case "setSlotAttr":
			debugSetSlotAttr(slice);
			break;
		case "setSlotIcon":
			debugSetSlotIcon(slice);
			break;
		case "fillSlot":
			debugFillSlot(slice);
			break;
		case "enterState":
			debugEnterState(slice);
			break;
		case "stateButton":
			debugStateButton(slice);
			break;
		case "matchCountDown":
			debugMatchCountDown(slice);
			break;
		}
	}

	protected void debugStateButton(List<String> slice) {
		// Builds buttons for every visible code at shuffled positions 0 to n-1. There are as many
		// positions as codes, so each position gets one command, and the buttons are then laid
		// out.
		if (stateButtonByPosition != null) {
			for (Button c : stateButtonByPosition.values()) {
				c.remove();
			}
		}
		stateButtonByCommandCode = new HashMap<String, Button>();
		stateButtonByPosition = new HashMap<Byte, Button>();
		// tao lai trang thai
		Map<Byte, List<StateCommand>> allCommands = new HashMap<Byte, List<StateCommand>>();

		// tao random buttons
		List<Byte> positions = new ArrayList<Byte>();
		for (byte i = 0; i < getVisibleCommandCodes().length; i++) {
			positions.add(i);
		}
		Collections.shuffle(positions);
		int s = 0;
		for (String commandCode : getVisibleCommandCodes()) {
			StateCommand command = new StateCommand(positions.get(s), commandCode, commandCode);
			List<StateCommand> commands = allCommands.get(command.position);
			if (commands == null) {
				commands = new LinkedList<StateCommand>();
				allCommands.put(command.position, commands);
			}
			commands.add(command);
			s++;
		}

		for (Map.Entry<Byte, List<StateCommand>> entry : allCommands.entrySet()) {
			Byte position = entry.getKey();
			List<StateCommand> commands = entry.getValue();
			Button buttonImg = createStateButton(position, commands);
			stateButtonByPosition.put(position, buttonImg);
			ui.addActor(buttonImg);
		}
		updateStateButton();
	}

	protected void debugMatchCountDown(List<String> slice) {
		// The seconds argument defaults to 10 and becomes milliseconds.
		Artist.showMatchCountdown(AbstractGameTable.this, Long.parseLong(getArg(slice, 1, "10")) * 1000, "Starting in ...");
	}

	protected void debugEnterState(List<String> slice) {
		String stateCode = getArg(slice, 1, "waitStart");
		enterState(stateByCode.get(stateCode));
	}

	protected void debugFillSlot(List<String> slice) {
		// Fills every empty slot with the same demo player, id 0, unless arguments are given: a
		// random avatar id from 1 to 20 and a random balance from 1 to 500000.
		String fullName = getArg(slice, 1, "DemoPlayer");
		String avatarId = getArg(slice, 2, "" + ((int) (Math.random() * 20) + 1));
		String chipBalance = getArg(slice, 3, "" + ((int) (Math.random() * 500000) + 1));
		for (S slot : getSlots()) {
			if (slot.getPlayer() == null) {
				try {
					slot.updatePlayer(0, fullName, true, "", Short.parseShort(avatarId), 1000, (byte) 1, Long.parseLong(chipBalance), Long.parseLong(chipBalance), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void debugAnimateEarned(List<String> slice) {
		// The default is a random amount of roughly -250000 to 250000, so both gains and losses
		// can be shown.
		String earned = getArg(slice, 1, "" + (int) (Math.random() * 500000 - 250000));
		for (S slot : getSlots()) {
			slot.animateEarned(Long.parseLong(earned));
		}
	}

	protected void debugSetSlotAttr(List<String> slice) {
		String attrType = getArg(slice, 1, "grade1");
		String value = getArg(slice, 2, "");
		String tmpContent = getArg(slice, 3, "");
		String newContent = getArg(slice, 4, "");
		for (S slot : getSlots()) {
			slot.setAttr(attrType, value, tmpContent, newContent);
		}
	}

	protected void debugSetSlotIcon(List<String> slice) {
		String iconName = getArg(slice, 1, "grade1");
		for (S slot : getSlots()) {
			slot.setStatus(iconName, -1f);
		}
	}

	protected void debugPresentMyGrade(List<String> slice) {
		String grade = getArg(slice, 1, "1");
		presentMyGrade(Byte.parseByte(grade));
	}

	protected void debugPresentAnimation(List<String> slice) {
		String animationName = getArg(slice, 1, "3_sequence_pair");
		GU.showAnimation(animationName, null);
	}
}
