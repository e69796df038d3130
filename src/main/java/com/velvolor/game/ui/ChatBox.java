/*
 * A sliding chat panel shows one channel's history in a scroll pane and sends what the user types.
 * changeChannel subscribes at the server and then calls selectChannel once the server confirms;
 * selectChannel clears the lines and calls loadMoreMessage, which asks for a page of older lines
 * and inserts them at the top. currentChannelType and fullyLoaded are shared by the scroll pane,
 * the loaders and the send path. Negative channel types stay local: typed lines are added to the
 * panel and never reach the server.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTextField;

public class ChatBox extends Table implements IChatBox,  AppResizeAware, Callback {

	/**
	 *	 Constants
	 */
	public static int MAX_LINE_COUNT = 128;

	/**
	 *	 Components
	 */
	public VerticalGroup /*--------*/ contentTable /*-----*/ = new VerticalGroup();
	public ScrollPane /*-----------*/ scrollPane /*--------*/= new VisScrollPane(contentTable) {
		@Override
		public void act(float delta) {
			super.act(delta);

			// Load older messages when the user drags past the top
			if(isPanning() || isDragging() || isFlinging()) {
				// A scroll Y of zero is the top of the content, so this fires while the user pulls
				// at the top; fullyLoaded stops further requests once the server has run out of
				// lines.
				if(getScrollY() <= 0.0f && !fullyLoaded) {
					try {
						loadMoreMessage((byte) 15);
					} catch (Exception ex) {
						GU.handleException(ex);
					}
				}
			}

		}
	};
	public VisTextField /*---------*/ textField;
	public Button /*---------------*/ sendButton;
	public VisImage /*-------------*/ bg;

	/**
	 *	Current Loaded Channel
	 */
	public byte currentChannelType;
	/**
	 * Optional hook, run after each line is added, including every line of a loaded page.
	 */
	public Callback lineAddedCallback;

	/**
	 * Set once the server returns fewer lines than asked for, or the line cap is reached;
	 * selectChannel resets it.
	 */
	private boolean fullyLoaded = false;
	/**
	 * Starts false so the first selectChannel always loads, even for channel 0, the default value
	 * of currentChannelType.
	 */
	private boolean channelSelected = false;

	public ChatBox(final byte channelType) throws Exception {

		createUI();

		// Create Chat Subscribe
		changeChannel(channelType);

	}

	public void createUI() {
		textField = new VisTextField("") {
			@Override
			public void focusLost() {
				super.focusLost();

				try {
					// Leaving the text field submits its text through call(), the same path as the
					// send button.
					call();
				} catch (Exception ex) {
					GU.handleException(ex);
				}

			};
		};

		textField.setMessageText(GU.getString("INPUT_CHAT"));
		sendButton = UI.createImageButton(GU.getDrawable("ic_send"), this);

		pad(8.0f).defaults().space(8.0f);
		add(scrollPane).colspan(2).grow().row();
		add(textField).growX();
		add(sendButton);

		contentTable.pad(0, 4.0f, 0, 4.0f).grow().left();

		// Create Background
		createBackground();
	}

	protected void createBackground() {

		Drawable rect = GU.getDrawable("rect");
		setBackground(GU.tint(rect, new Color(198)));

		// Near-transparent overlay that closes the chat box when clicked
		bg = new VisImage(GU.tint(rect, new Color(0, 0, 0, 0.001f)));
		GU.addClickCallback(bg, new Callback() {
			@Override
			public void call() {
				hide();
			}
		});

	}

	/**
	 * Removes lines from index 0 until there is room, so the panel holds at most MAX_LINE_COUNT
	 * lines afterwards; the local player's name gets a different color markup from everyone
	 * else's.
	 */
	@Override
	public void addLine(long cPlayerId, String cplayerName, String message, boolean atTop, boolean scrollTo) throws Exception {

		message = App.filterBlackListedWords(message);

		while(contentTable.getChildren().size >= MAX_LINE_COUNT) {
			contentTable.getChildren().get(0).remove();
		}

		String playername = cPlayerId == GU.getCPlayer().getId() ?
				"[#FFDF7Bff]"  + cplayerName + "[]" :
					"[#7BDFFFff]" + cplayerName + "[]";

		VisLabel label = new VisLabel(playername + ": " + message, "m-small");
		label.setWrap(true);

		if(atTop) {
			contentTable.addActorAt(0, label);
		} else {
			contentTable.addActor(label);
		}

		if(scrollTo) {
			// Both layouts run first so the new label has its final position before the pane
			// scrolls to it.
			contentTable.layout();
			scrollPane.layout();
			scrollPane.scrollTo(label.getX(), label.getY(), label.getWidth(), label.getHeight());
		}

		if(lineAddedCallback != null) {
			lineAddedCallback.call();
		}

	}

	/**
	 *
	 * @param type
	 * @throws Exception
	 */
	public void changeChannel(final byte type) throws Exception {

		// A negative type is a local channel and needs no subscription at the server
		if(type < 0) {
			// Channels of 100 and above are registered with the app, so leaving one for a local
			// channel must unregister it; the lines already shown are kept.
			if(this.currentChannelType >= 100) {
				((App) GU.getApp()).unregisterChatBox(this.currentChannelType);
			}
			this.currentChannelType= type;
			return;
		}

		// Send CHAT Subscribe
		OutboundMessage message = new OutboundMessage("CHAT.SUBS");
		message.writeByte(type);

		// Make Remote Call
		GU.send(message, new ResponseProcessor() {
			@Override
			public void process(InboundMessage message) throws Exception {

				// Confirmation from Server received, now SELECT this channel to receive the message
				selectChannel(type);
			}
		}, true, true);


	}

	/**
	 *
	 * @param type
	 * @throws Exception
	 */
	public void selectChannel(final byte type) throws Exception {

		// Channels from 100 upwards are registered with the app
		App app = (App) GU.getApp();
		// Registration is redone before the same-channel check, so selecting the current channel
		// again keeps it registered without reloading its lines.
		if(this.currentChannelType >= 100) {
			app.unregisterChatBox(this.currentChannelType);
		}

		if(type >= 100) {
			app.registerChatBox(type, this);
		}

		// No need to reload the same type of chat messages
		if(channelSelected && this.currentChannelType == type) return;

		channelSelected = true;
		fullyLoaded = false;
		this.currentChannelType = type;
		// Emptying the group makes the next load request start at offset zero, so it fetches the
		// newest lines.
		this.contentTable.clearChildren();
		loadMoreMessage((byte) 15);

	}

	public void closeChannel() {
		try {
			// Unsubscribe failures are handled here, so the app registration below is still
			// removed.
			OutboundMessage message = new OutboundMessage("CHAT.UNSUBS");
			message.writeByte(this.currentChannelType);

			GU.send(message, new DefaultResponseHandler(), true, true);
		} catch (Exception ex) {
			GU.handleException(ex);
		}

		if(this.currentChannelType >= 100) {
			((App) GU.getApp()).unregisterChatBox(this.currentChannelType);
		}

	}

	/**
	 *
	 * @param limit
	 * @throws Exception
	 */
	public void loadMoreMessage(final byte limit) throws Exception {

		// The offset is the number of lines already shown; it is always below 128 when sent, so it
		// fits in a signed byte.
		int skip = contentTable.getChildren().size;
		if(skip >= MAX_LINE_COUNT) {
			// Choose to max out and stop retrieval
			fullyLoaded = true;
			return;
		}

		// The channel is captured now, so the request names the channel that was active when it
		// was sent.
		final byte channelType = this.currentChannelType;

		OutboundMessage message = new OutboundMessage("CHAT.LOAD");
		message.writeByte(channelType);
		message.writeByte((byte) skip);
		message.writeByte(limit);

		GU.send(message, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {

				// Get the current height of contentTable group
				float currHeight = contentTable.getHeight();

				// A short page means the server has no more lines; lines arrive newest first, so
				// inserting each at index 0 leaves the oldest at the top.
				byte count = response.readByte();	if(count < limit) fullyLoaded = true;
				for(byte i=0; i<count; i++) {
					long cplayerId = response.readLong();
					String cplayerName = response.readString();
					String messageRead = response.readString();

					addLine(cplayerId, cplayerName, messageRead, true, false);
				}

				// Kick the contentTable group to re-layout
				contentTable.layout();
				scrollPane.layout();

				float newHeight = contentTable.getHeight();

				// On a first load the scroll is set to the full height, which puts the view at the
				// bottom on the newest line.
				if(skip == 0) {
					scrollPane.setScrollY(newHeight);
				} else {
					// Maintain the current scrollPosition
					scrollPane.setScrollY(newHeight - currHeight - scrollPane.getHeight() / 2);
				}

				scrollPane.updateVisualScroll();
			}
		}, true, true);

	};

	/**
	 *
	 * @param message
	 * @throws Exception
	 */
	public void sendMessage(String message) throws Exception {

		// Text that starts with the debug prefix is stripped and handled by the client, and the
		// current place also gets it when the app returns true; it is never sent as chat. Text
		// that starts with the cheat prefix goes out as a BROADCAST message instead of CHAT.SEND.
		if(message != null && !message.isEmpty()) {

			// Check for DEBUG commands
			if(message.startsWith("debug#")) {
				message = message.substring("debug#".length());

				if(GU.getApp().processDebugCommand(message)) {
					GU.currentPlace.processDebugCommand(message);
				};

				return;
			}

			OutboundMessage msg = new OutboundMessage(message.startsWith("cheat#") ? "BROADCAST" : "CHAT.SEND");

			// Payload order: text, channel, message type, then an empty ASCII field; no response
			// handler is given.
			msg.writeString(message);

			msg.writeByte(this.currentChannelType);
			msg.writeByte(IChatBox.TYPE_TEXT);
			msg.writeAscii("");

			GU.send(msg, null, true, false);

			this.onMessageSent();
		}

	}

	protected void onMessageSent() {
		// Clear the text field
		textField.setText("");
	}

	/**
	 * Landscape docks a panel 400 wide and full height on the right edge; portrait docks one full
	 * width and 400 high at the bottom. The overlay always covers the whole client area.
	 */
	@Override
	public void resize(final boolean inited) {

		if(GU.landscapeMode()) {
			setSize(400, GU.clientHeight());
		} else {
			setSize(GU.clientWidth(), 400);
		}

		layout();
		setPosition(GU.clientWidth(), 0, Align.bottomRight);

		bg.setSize(GU.clientWidth(), GU.clientHeight());
		bg.setPosition(0, 0);

	}

	@Override
	public void show() {

		resize(true);

		// The overlay goes on the stage first, so the panel draws above it and only clicks outside
		// the panel reach it and close the chat.
		GU.getStage().addActor(bg);
		GU.getStage().addActor(this);

		if(GU.landscapeMode()) {
			addAction(Actions.sequence(
					Actions.moveTo(GU.clientWidth(), 0),
					Actions.moveTo(GU.clientWidth() - getWidth(), 0, 0.5f, Interpolation.sineIn)
					));
		} else {
			addAction(Actions.sequence(
					Actions.moveTo(0, -getHeight()),
					Actions.moveTo(0, 0, 0.5f, Interpolation.sineIn)
					));
		}

	}

	@Override
	public int getCurrentChannelType() {
		return this.currentChannelType;
	}

	public void hide() {

		// The overlay is removed at once, and the panel is taken off the stage only after its
		// slide-out ends.
		bg.remove();

		if(GU.landscapeMode()) {
			addAction(Actions.sequence(
					Actions.moveTo(GU.clientWidth() - getWidth(), 0),
					Actions.moveTo(GU.clientWidth(), 0, 0.5f, Interpolation.sineIn),
					Actions.removeActor()
					));
		} else  {
			addAction(Actions.sequence(
					Actions.moveTo(0, 0),
					Actions.moveTo(0, -getHeight(), 0.5f, Interpolation.sineIn),
					Actions.removeActor()
					));
		}

	}

	@Override
	public void call() throws Exception {


		// On a local channel the line is added straight into the panel at the top and scrolled to;
		// otherwise sendMessage handles it. The field is cleared in both cases.
		if(this.currentChannelType < 0) {
			CPlayer cPlayer = GU.getCPlayer();
			if(!textField.getText().isEmpty()) {
				addLine(cPlayer.getId(), cPlayer.getFullName(), textField.getText(), true, true);
			}
		} else {
			sendMessage(textField.getText());
		}

		this.onMessageSent();

	}

}
