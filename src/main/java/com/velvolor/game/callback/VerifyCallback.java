/*
 * Opens the player profile dialog on its SECURITY tab when invoked as a callback.
 */
package com.velvolor.game.callback;

import com.velvolor.game.place.CPlayerProfileTabbedDialog;

public class VerifyCallback implements Callback {
	@Override
	public void call() throws Exception {
		CPlayerProfileTabbedDialog.show("SECURITY");
	}
}
