/*
 * Opens the chat with the given player. Anonymous logins run ShowLoginCallback instead.
 */
package com.velvolor.game.callback;

import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.place.IM;
import com.velvolor.game.ui.PlayerData;

/**
 * Callback cho nút chat
 * 
 *
 */
public class IMCallback implements Callback {
	private final PlayerData pd;
	
	public IMCallback(PlayerData pd) { this.pd = pd; }
	
    public void call() throws Exception {
    	if( ((App)GU.getApp()).isLoggedInAnonymous() ) {
    		new ShowLoginCallback().call();
    		// Returning here keeps anonymous users from reaching the chat.
    		return;
    	}
        IM.show(pd);
    }
}
