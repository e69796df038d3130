/*
 * Handles a phone change. The phone verifier is shown with a note and the masked old number, and
 * the entered code is sent as a CHANGE_PHONE request. On reply, the current player is marked
 * unverified, the optional refresh runs, and a dialog opens whose button starts
 * ActivatePhoneCallback with the same refresh.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;
import com.velvolor.game.PhoneVerifier;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;

import java.util.LinkedHashMap;

/**
 * Callback cho sự kiện khi người dùng bấm vào nút đổi điện thoại
 * 
 *
 */
public class ChangePhoneCallback implements Callback {
	private Callback refresh;
	private String oldPhoneNumber;
	
	public ChangePhoneCallback(Callback refresh, String oldPhoneNumber) {
		this.refresh = refresh;
		this.oldPhoneNumber = oldPhoneNumber;
	}
	
    public void call() throws Exception {
    	PhoneVerifier pv = GU.getApp().getPhoneVerifier();
        // A LinkedHashMap keeps its entries in insertion order: the note first, then the old
        // number.
        pv.verify(GU.getString("CHANGE_PHONE.VERIFY_OLD_NUMBER_TITLE"), new LinkedHashMap<String, String>(){{
        	put(GU.getString("CHANGE_PHONE.NOTE"), GU.getString("CHANGE_PHONE.NOTE"));

        	// chỉ hiện 4 số cuối của số điện thoại cũ
        	String oldNo="";
        	// Only the last four characters stay visible, and each earlier one becomes an
        	// asterisk. For example, 123456789 (nine characters) becomes ***** followed by 6789.
        	// Numbers of four characters or fewer are shown unchanged.
        	if( oldPhoneNumber.length()>4 ) {
        		for( int i=0; i<oldPhoneNumber.length()-4; i++ ) oldNo += "*";
        		oldNo += oldPhoneNumber.substring(oldPhoneNumber.length()-4);
        	} else oldNo = oldPhoneNumber;
        	put(GU.getString("CHANGE_PHONE.OLD_NUMBER"), oldNo);
        }}, 
        oldPhoneNumber,
        new ArgCallback<String>(){
        	public void call(String verifyCode) throws Exception {
        		if( null==verifyCode || verifyCode.isEmpty() ) return;
        		OutboundMessage req = new OutboundMessage("CHANGE_PHONE");
        		req.writeLongAscii(verifyCode);
        		GU.send(req, new ResponseProcessor(){
					@Override
					public void process(InboundMessage res) throws Exception {
						// The flag is cleared before refresh runs.
						GU.getCPlayer().setVerified(false);

						if( null!=refresh ) refresh.call();
						
						new AppDialog(GU.getString("ALERT"), true) {
							@Override
							protected void createUI(Table c) {
								Artist.addDialogMessage(c, GU.getString("CHANGE_PHONE.COMPLETED"), "default");
								addButton("ACTIVATE_PHONE", 1, 400, 
										new ActivatePhoneCallback(refresh));
							}
						}.show(GU.getStage());

					}
        		}, true, true);
        	}
        });
    }
}
