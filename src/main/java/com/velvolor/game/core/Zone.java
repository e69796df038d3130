/*
 * Caches each zone's bet amounts and room list from the server and uses them to choose a room and
 * to enter or create tables. fillBetAmt and fillRoomList each send one request and run their
 * callback once the reply has been stored in the public fields. open, findSuitableRoom and the
 * table methods then read those fields. The six room lists are parallel: index i in each describes
 * the same room. Player table settings are written on the shared player object before navigation
 * starts.
 */
package com.velvolor.game.core;

import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Place;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class Zone extends Place {
    public List<Integer> betAmounts;
    public double entranceRate;
    public LinkedList<Byte> roomIds;
    public LinkedList<String> roomNames;
    public LinkedList<Short> roomClientCounts;
    public LinkedList<Short> roomTableCounts;
    public LinkedList<Short> roomMaxTableCounts;
    public LinkedList<Byte> roomCurrencies;
    public ITableBuilder tb;
    public boolean skipRoomSelection = true;
    /**
     * Shared by every Zone instance and keyed by zone id, so each zone's bet amounts are fetched
     * at most once while the class stays loaded.
     */
    public static final Map<String, List<Integer>> betAmountsById = new HashMap<>();
    /**
     * Epoch millis before which fillRoomList reuses the cached lists instead of asking the server
     * again.
     */
    private long nextRoomFillTime = 0;

    public Zone(String id, Place parent) {
        super(id, parent);
    }

    /**
     * Fills betAmounts from the static cache when it has this zone's id. Otherwise it sends
     * LIST_BET_AMT and reads a count byte followed by that many ints. The callback runs only after
     * betAmounts is set on either path.
     */
    public void fillBetAmt(final Callback callback) throws Exception {
        List<Integer> betAmounts = betAmountsById.get(getId());
        if (betAmounts != null) {
            this.betAmounts = betAmounts;
            callback.call();
            return;
        }
        final OutboundMessage msg = new OutboundMessage("LIST_BET_AMT");
        msg.writeAscii(getId());
        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage message) throws Exception {
                final byte count = message.readByte();
                List<Integer> betAmounts = new ArrayList<>(count);
                for (byte i = 0; i < count; i++) {
                    betAmounts.add(message.readInt());
                }
                Zone.this.betAmounts = betAmounts;
                Zone.betAmountsById.put(Zone.this.getId(), betAmounts);
                callback.call();
            }
        }, true, true);
    }

    public void fillRoomList(final Callback callback) {
        // Throttle: inside the 10 second window the existing room lists are treated as current and
        // the callback runs at once. Its exception is handled here because this method declares
        // none.
        if (nextRoomFillTime > System.currentTimeMillis()) {
            try {
                callback.call();
            } catch (Exception e) {
                GU.handleException(e);
            }
            return;
        }
        // The window is set when the request is sent, not when the reply arrives, so a second call
        // made while a reply is pending also uses the old lists.
        nextRoomFillTime = System.currentTimeMillis() + 10 * 1000;

        OutboundMessage msg = new OutboundMessage("LIST_ZONE_ROOM");
        try {
            msg.writeAscii(getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage message) throws Exception {
                // Fresh list instances are created instead of clearing the old ones, so anything
                // still holding the previous lists keeps the previous snapshot.
                Zone.this.roomIds = new LinkedList<>();
                Zone.this.roomNames = new LinkedList<>();
                Zone.this.roomClientCounts = new LinkedList<>();
                Zone.this.roomTableCounts = new LinkedList<>();
                Zone.this.roomMaxTableCounts = new LinkedList<>();
                Zone.this.roomCurrencies = new LinkedList<>();
                final byte count = message.readByte();
                for (byte i = 0; i < count; i++) {
                    final byte roomId = message.readByte();
                    final String roomName = message.readString();
                    final short clientCount = message.readShort();
                    final short tableCount = message.readShort();
                    short maxTableCount = message.readShort();
                    // Caps the table limit at 80. findSuitableRoom's 80% threshold is therefore at
                    // most 64 tables.
                    if (maxTableCount > 80) {
                        maxTableCount = 80;
                    }
                    Zone.this.roomIds.add(roomId);
                    Zone.this.roomNames.add(roomName);
                    Zone.this.roomClientCounts.add(clientCount);
                    Zone.this.roomTableCounts.add(tableCount);
                    Zone.this.roomMaxTableCounts.add(maxTableCount);
                }
                // Currencies arrive as a second block after every room record, one byte per room
                // in the same order, so they must be read in a separate pass.
                for (byte i = 0; i < count; i++) {
                    Zone.this.roomCurrencies.add(message.readByte());
                }
                // Sent as a whole-number percentage, for example 150 becomes 1.5. Bet checks
                // multiply a bet amount by this value.
                Zone.this.entranceRate = message.readShort() / 100.0;
                callback.call();
            }
        }, true, true);
    }

    @Override
    public void open(final String transition, final Callback callback, final boolean silent) {
        // The room list is refreshed or reused first, so a room can be picked from current data.
        // When skipRoomSelection is set and the open is not silent, the zone opens silently and
        // then goes straight into the room chosen by findSuitableRoom.
        fillRoomList(new Callback() {
            @Override
            public void call() {
                if (skipRoomSelection && !silent) {
                    Zone.super.open(transition, new Callback() {
                        @Override
                        public void call() throws Exception {
                            enterChild(String.valueOf(findSuitableRoom()), "", (byte) 1, callback, false);
                        }
                    }, true);
                } else {
                    Zone.super.open(transition, callback, silent);
                }
            }
        });
    }

    /**
     * Passes this zone's id to the three-argument quickPlay inherited from Place.
     */
    public void quickPlay(final String roomId, final byte betAmtId) throws Exception {
        quickPlay(roomId, betAmtId, getId());
    }

    public abstract void showTableDialog(String roomId, short tableId, boolean isLocked, String hostName, String title) throws Exception;

    public void enterTable(final boolean viewOnly,
                           final String roomId,
                           final int tableId,
                           boolean isLocked,
                           final String hostName,
                           final byte betAmtId,
                           final int tableType,
                           final Map<String, String> tableAttrs) throws Exception {
        if (GU.currentPlace.findZone() != this) {
            GU.alert("NOT IN CURRENT ZONE", 0);
        }
        // No password is needed when the table is unlocked or a host name is supplied. In that
        // case the host name goes in the slot where the locked path passes the typed password.
        if (!isLocked || (hostName != null && !hostName.isEmpty())) {
            CPlayer cplayer = GU.getCPlayer();
            // The bet, type and attributes are stored on the player before navigating to the
            // room.table path, so they are already set when that place opens.
            cplayer.setTableBetAmtId(betAmtId);
            cplayer.setTableType(tableType);
            cplayer.setTableAttrs(tableAttrs);

            gotoPlace(roomId + "." + tableId, hostName, !viewOnly ? (byte) 1 : (byte) 0, null);
        } else {
            GU.getTextInputHelper().prompt(GU.getString("ENTER_TABLE_PASSWORD"), "", true, new ArgCallback<String>() {
                @Override
                public void call(String password) throws Exception {
                    CPlayer cplayer = GU.getCPlayer();
                    cplayer.setTableBetAmtId(betAmtId);
                    cplayer.setTableType(tableType);
                    cplayer.setTableAttrs(tableAttrs);

                    gotoPlace(roomId + "." + tableId, password, !viewOnly ? (byte) 1 : (byte) 0, null);
                }
            });
        }
    }

    public void createTable(final String roomId,
                            final byte betAmtId,
                            final Map<String, String> tableAttrs,
                            final Callback callback) throws Exception {
        if (GU.currentPlace.findZone() != this) {
            GU.alert("NOT IN CURRENT ZONE", 0);
            return;
        }
        // Payload: bet id byte, attribute count byte, then each key as ASCII followed by its value
        // as a string.
        final OutboundMessage msg = new OutboundMessage("CREATE_RULE");
        msg.writeByte(betAmtId);
        msg.writeByte((byte) tableAttrs.size());
        for (Map.Entry<String, String> entry : tableAttrs.entrySet()) {
            msg.writeAscii(entry.getKey());
            msg.writeString(entry.getValue());
        }

        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage message) throws Exception {
                // Runs only after the server replies. The player is put into play mode with a
                // normal table, then moved silently into the new table whose id the reply carries.
                GU.getCPlayer().setTableBetAmtId(betAmtId);
                GU.getCPlayer().setTableType(GU.TABLE_TYPE_NORMAL);
                GU.getCPlayer().setTableAttrs(tableAttrs);
                GU.getCPlayer().setCurrentMode(GU.MODE_PLAY);
                GU.getCPlayer().setTargetMode(GU.MODE_PLAY);
                final String tableId = message.readAscii();
                silentGotoPlace(roomId + "." + tableId, callback);
            }
        }, true, true);
    }

    /**
     * Reports the current room's id without navigating when already inside a room. Otherwise it
     * enters the suitable room and reports that id once entry completes.
     */
    public void enterSuitableRoomIfNotInRoom(final ArgCallback<String> callback) throws Exception {
        Room room = GU.currentPlace.findRoom();
        if (room != null) {
            callback.call(room.getId());
            return;
        }

        String roomId = String.valueOf(findSuitableRoom());
        enterChild(roomId, "", (byte) 1, new Callback() {
            @Override
            public void call() throws Exception {
                callback.call(roomId);
            }
        }, false);
    }

    /**
     * Returns the first room, in list order, whose table count is below 80% of its maximum. For
     * example, with a maximum of 80, a room with 63 tables is chosen and one with 64 is not.
     */
    public Byte findSuitableRoom() {
        for (int i = 0; i < roomIds.size(); i++) {
            final byte roomId = roomIds.get(i);
            final short tableCount = roomTableCounts.get(i);
            if (tableCount < roomMaxTableCounts.get(i) * 0.8) {
                return roomId;
            }
        }

        // Every room is at least 80% full: fall back to the room with the most tables
        Byte fallbackRoomId = null;
        short maxTableCount = 0;
        for (int i = 0; i < roomIds.size(); i++) {
            final byte roomId = roomIds.get(i);
            final short tableCount = roomTableCounts.get(i);
            // The comparison is strict, so among rooms with equal table counts the earliest one
            // wins. With no rooms at all, null is returned.
            if (fallbackRoomId == null || maxTableCount < tableCount) {
                fallbackRoomId = roomId;
                maxTableCount = tableCount;
            }
        }

        return fallbackRoomId;
    }

    @Override
    public boolean hasUI() {
        // A room UI is reported only when the zone offers more than one bet amount.
        return betAmounts.size() > 1;
    }

    @Override
    public byte getChatChannel() {
        return 2;
    }
}
