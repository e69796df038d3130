/*
 * Room is a Place that shows its tables as buttons inside the Group body, one button per table,
 * named "table_" plus the table id. loadData asks the server for the list of tables with the
 * current filter and game id, then rebuilds body: a create-table button first, then one
 * updateTable call per table, then updateBodyWidth. After that, the TABLE_IN_ROOM_CHANGED handler
 * set up in createHandlers applies single changes by deleting or updating one button. Subclasses
 * supply the cards, the active filter and the width logic.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Place;
import com.kotcrab.vis.ui.widget.VisButton;

public abstract class Room extends Place {

	/**
	 * Filter codes, sent as one byte in LIST_ZONE_TABLE and compared in the change handler; note
	 * that FILTER_WAIT is 2 and FILTER_PLAY is 3.
	 */
	public static int FILTER_ALL = 0;
	public static int FILTER_FREE = 1;
	public static int FILTER_PLAY = 3;
	public static int FILTER_WAIT = 2;

	/**
	 * Holds the table buttons; while it is null, both server callbacks return without doing
	 * anything.
	 */
	protected Group body;

	public Room(String templateId, Place parent) {
		super(templateId, parent);
	}

	@Override
	public void createHandlers() throws Exception {
		super.createHandlers();
		GU.getWebSocketClient().registerHandler("TABLE_IN_ROOM_CHANGED", new RequestHandler() {

			@Override
			public void handle(String cmd, InboundMessage in) throws Exception {
				if (Room.this.body == null)
					return;
				short tableId = in.readShort();
				String tableName = in.readString();
				byte playerCount = in.readByte();
				byte maxPlayerCount = in.readByte();
				byte state = in.readByte();
				boolean playing = in.readByte() == 1;
				boolean passwordMustBeFilled = in.readByte() == 1;
				// Field order must match the message exactly; hasFreeSeat is sent only in this
				// change message, not in the list response.
				boolean hasFreeSeat = in.readByte() == 1;

				// State 0 deletes a table under any filter; for example, with FILTER_WAIT (2), a
				// table whose playing byte is 1 is removed rather than updated.
				int filter = getCurrentFilter();
				// remove tables which no longer match the current filter
				if (state == 0 || (filter == Room.FILTER_FREE && !hasFreeSeat)
						|| (filter == Room.FILTER_WAIT && playing) || (filter == Room.FILTER_PLAY && !playing)) {
					deleteTable(tableId);
				} else {
					updateTable(tableId, tableName, playerCount, maxPlayerCount, state, playing, passwordMustBeFilled);
				}
			}
		});
	}

	@Override
	public void destroyHandlers() {
		super.destroyHandlers();
		// The client may already be gone during teardown, so unregistering is skipped then.
		if (GU.getWebSocketClient() != null)
			GU.getWebSocketClient().unregisterHandler("TABLE_IN_ROOM_CHANGED");
	}

	public void loadData() throws Exception {
		OutboundMessage out = new OutboundMessage("LIST_ZONE_TABLE");
		out.writeByte((byte) getCurrentFilter());
		out.writeAscii(getCurrentGameId());
		GU.send(out, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				if (Room.this.body == null)
					return;
				// Body is emptied first so a reload never duplicates buttons, and the create-table
				// button always ends up as the first child.
				Room.this.body.clearChildren();
				VisButton createTable = new VisButton();
				createTable.addActor(createTableCard(GU.getString("CREATE_TABLE"), 1));
				// show creation form when the button is clicked.
				GU.addClickCallback(createTable, new Callback() {
					@Override
					public void call() throws Exception {
						findZone().tb.showCreationForm(getId(), null);
					}
				});
				Room.this.body.addActor(createTable);
				// An int count is followed by that many records of short id, string name, three
				// bytes and two flag bytes, with no free-seat byte.
				int len = in.readInt();
				for (int i = 0; i < len; i++) {
					short tableId = in.readShort();
					String tableName = in.readString();
					byte playerCount = in.readByte();
					byte maxPlayerCount = in.readByte();
					byte state = in.readByte();
					boolean playing = in.readByte() == 1;
					boolean passwordMustBeFilled = in.readByte() == 1;
					updateTable(tableId, tableName, playerCount, maxPlayerCount, state, playing, passwordMustBeFilled);
				}
				// Width is recomputed only once all buttons have been added.
				Room.this.updateBodyWidth();
			}

		}, true, true);
	}

	public void deleteTable(short tableId) {
		// Table 7, for example, is looked up under the name "table_7".
		Button button = body.findActor("table_" + tableId);
		if (button != null)
			button.remove();
	}

	public void updateTable(short tableId, String tableName, int playerCount, byte maxPlayerCount, byte state,
			boolean playing, boolean passwordMustBeFilled) {
		// A null or empty name is treated as a removal.
		if (tableName == null || tableName.isEmpty()) {
			deleteTable(tableId);
			return;
		}
		if (body == null)
			return;
		Group tableCard = createTableCard(tableName, playerCount, maxPlayerCount, state, playing, passwordMustBeFilled);
		Button button = body.findActor("table_" + tableId);
		if (button == null) {
			button = new VisButton();
			button.setName("table_" + tableId);

			// show table dialog when the table button is clicked.
			GU.addClickCallback(button, new Callback() {
				@Override
				public void call() throws Exception {
					// This callback keeps the name and password flag from when the button was
					// first made; later updates only swap the card.
					findZone().showTableDialog(getId(), tableId, passwordMustBeFilled, null,
							GU.getString("TABLE") + " " + tableName);
				}
			});
			body.addActor(button);
		} else {
			// The old card is removed before the new one is added, so each button holds a single
			// card.
			if (button.getChildren().size > 0 && button.getChildren().get(0) != null)
				button.getChildren().get(0).remove();
		}
		button.addActor(tableCard);
	}

	@Override
	public Place createChildPlace(String templateId) {
		return findZone().tb.createTable(templateId, this);
	}

	/**
	 * The create-table button uses this short form with a player count of 1.
	 */
	protected abstract Group createTableCard(String tableName, int playerCount);

	protected abstract Group createTableCard(String tableName, int playerCount, byte maxPlayerCount, byte state, boolean playing, boolean passwordMustBeFilled);

	@Override
	public byte getChatChannel() {
		return 2;
	}

	protected abstract int getCurrentFilter();

	protected abstract void updateBodyWidth();

}
