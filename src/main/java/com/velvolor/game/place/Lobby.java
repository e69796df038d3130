/*
 * Lobby is a Place that moves between child places and closes the connection. close pauses and
 * closes the shared web socket, logs out of Google sign-in if it is set up, and then calls
 * doClose. navigate handles a "table" destination differently: it first asks the server for table
 * data, stores the table attributes, type and bet id on the current player, and only then moves to
 * the place. Any other destination type moves there at once.
 */
package com.velvolor.game.place;

import com.velvolor.game.GU;
import com.velvolor.game.GoogleAuthenticator;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Lobby extends Place {

	public Lobby(Place parent) {
		super("Lobby", parent);
	}

	public void enterZone(String dn) throws Exception {
		enterChild(dn, "", (byte) 0, null, false);
	}

	/**
	 * Google logout happens only when a socket exists. doClose runs in every case, even without a
	 * socket.
	 */
	public void close(Callback cb, boolean force) throws Exception {
		final AbstractWebSocketClient ws = GU.getWebSocketClient();
		if (ws != null) {
			ws.pause();
			ws.close();
			final GoogleAuthenticator googleAuthenticator = GU.getApp().getGoogleAuthenticator();
			if (googleAuthenticator != null) {
				googleAuthenticator.logout();
			}
		}
		doClose(cb, force);
	}

	public void navigate(String type, String placeDname, final String betAmtLabel, final byte mode) throws Exception {
		// A null or empty type or place name makes navigate return silently.
		if (type==null || type.isEmpty()) return;
		if (placeDname==null || placeDname.isEmpty()) return;
		if (type.equals("table")) {
			OutboundMessage request = new OutboundMessage("GET_TABLE_DATA");
			// Adds the "Lobby." prefix only when it is missing. "Poker" becomes "Lobby.Poker", and
			// "Lobby.Poker" is sent as it is.
			request.writeAscii(!placeDname.startsWith("Lobby.") ? "Lobby." + placeDname : placeDname);
			GU.send(request, new ResponseProcessor() {
				public void process(InboundMessage response) throws Exception {
					// Fields are read in strict sequence, so the read order here must match the
					// order the server writes them.
					long tableId = response.readLong();

					byte balanceTypeCount = response.readByte();
					// Every balance-type record has to be read in full so that the attribute count
					// after it is read from the right position. A count of zero or less skips the
					// loop.
					for (int i=0; i<balanceTypeCount; i++) {
						long balanceType = response.readLong();
						String balanceTypeName = response.readString();
						String balanceTypeIcon = response.readAscii();
						short balanceTypeDecimalNumber = response.readShort();
						long balance = response.readLong();
						long buyInMin = response.readLong();
						long buyInMax = response.readLong();
						byte openingState = response.readByte();
					}

					// LinkedHashMap keeps the attributes in the order the server sent them. If a
					// key repeats, the later value replaces the earlier one.
					Map<String, String> tableAttrs = new LinkedHashMap<>();
					byte tableAttrCount = response.readByte();
					for (int j=0; j<tableAttrCount; j++) {
						String ak = response.readAscii();
						String av = response.readString();
						tableAttrs.put(ak, av);
					}

					byte tableType = response.readByte();
					byte betAmount = response.readByte();

					GU.getCPlayer().setTableAttrs(tableAttrs);
					GU.getCPlayer().setTableType(tableType);
					GU.getCPlayer().setTableBetAmtId(betAmount);

					String placeName = placeDname;
					// Removes the six-character "Lobby." prefix only when it is at the start.
					// "Lobby.Poker" becomes "Poker".
					if (placeName.indexOf("Lobby.") == 0) {
						placeName = placeName.substring(6);
					}
					// The lobby is looked up from the current place when the response arrives, not
					// taken from this instance. If none is found, nothing happens.
					Lobby lobby = GU.currentPlace.findLobby();
					if (lobby != null) {
						lobby.gotoPlace(placeName, "", mode, null);
					}
				}
			}, true, true);
		} else {
			String placeName = placeDname;
			if (placeName.indexOf("Lobby.") == 0) {
				placeName = placeName.substring(6);
			}
			Lobby lobby = GU.currentPlace.findLobby();
			if (lobby != null) {
				lobby.gotoPlace(placeName, "", mode, null);
			}
		}
	}

	public byte getChatChannel() {
		return 1;
	}

}
