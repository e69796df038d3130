/*
 * Starts phone activation: the app's phone verifier asks for a code, which is sent to the server
 * as an ACTIVATE_PHONE request. On reply, the current player is marked verified, the optional
 * refresh callback runs and a completion alert is shown.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.PhoneVerifier;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;

/**
 * Callback cho sự kiện khi người dùng bấm vào nút kích hoạt điện thoại
 * 
 *
 */
public class ActivatePhoneCallback implements Callback {
	private final Callback refresh;
	
	public ActivatePhoneCallback(Callback refresh) {
		this.refresh = refresh;
	}
	
    public void call() throws Exception {
    	PhoneVerifier pv;
    	// When the app has no phone verifier, nothing happens.
    	if( null==(pv=GU.getApp().getPhoneVerifier()) ) return;
        pv.verify(GU.getString("ACTIVATE_PHONE"), null, null, new ArgCallback<String>(){
        	public void call(String code) throws Exception {
        		// A null or empty code sends no request.
        		if( null==code || code.isEmpty()) return;
        		OutboundMessage req = new OutboundMessage("ACTIVATE_PHONE");
        		req.writeLongAscii(code);
        		GU.send(req, new ResponseProcessor(){
					public void process(InboundMessage res) throws Exception {
						GU.getCPlayer().setVerified(true);
						if( null!=refresh) refresh.call();

						GU.alert(GU.getString("ACTIVATE_PHONE.COMPLETE"), 0);
					}
        		}, true, true);
        	}
        });
    }
}
