/*
 * Builds a screen with a title from the CONNECTION_INTERRUPTED string plus reconnect and login
 * buttons; createUI must run before layoutUI, which positions those widgets around the client
 * center.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ReconnectCallback;
import com.velvolor.game.callback.ShowLoginCallback;
import com.kotcrab.vis.ui.widget.VisLabel;

public class Gate extends Place {
	private Label titleLabel;
	private Button reconnectButton, loginButton;
	
	public Gate() {
		super("Gate", null);
	}
	
	@Override
	public void createUI() throws Exception {
		super.createUI();
		
		titleLabel = new VisLabel(GU.getString("CONNECTION_INTERRUPTED"), "large");
		
		reconnectButton = UI.createTextButton(GU.getString("RECONNECT"), "btn_glass_blue", new ReconnectCallback());
		loginButton = UI.createTextButton(GU.getString("LOGIN"), "btn_yellow", new ShowLoginCallback());
		
		getUI().addActor(titleLabel);
		getUI().addActor(reconnectButton);
		getUI().addActor(loginButton);
		
		// Widths are set before layout so centre alignment places both 240-wide buttons on the
		// same span.
		reconnectButton.setWidth(240);
		loginButton.setWidth(240);
		// Takes the inherited chat button off this screen after the superclass UI is built.
		chatButton.remove();
	}
	
	@Override
	public void layoutUI(boolean packChildren) {
		// Centres sit 64 above, 32 below and 128 below the middle, so the button centres are 96
		// apart.
		titleLabel.setPosition(GU.clientHW(), GU.clientHH() + 64, Align.center);
		reconnectButton.setPosition(GU.clientHW(), GU.clientHH() - 32, Align.center);
		loginButton.setPosition(GU.clientHW(), GU.clientHH() - 128, Align.center);
	}
	
	@Override public byte getChatChannel() { return 1; }
	
	@Override protected boolean isOfflinePlace() { return true; }
}
