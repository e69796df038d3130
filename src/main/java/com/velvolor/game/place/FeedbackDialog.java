/*
 * Shows a text area for free-form feedback with OK and CANCEL buttons. Pressing OK runs call(),
 * which calls cancel() and sends the entered text as a "FEEDBACK" message. When the server
 * replies, it shows a success alert and hides the dialog.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisTextArea;

public class FeedbackDialog extends AppDialog implements Callback {
	private VisTextArea feedBackInput = new VisTextArea("");
	public FeedbackDialog() {
		super(GU.getString("FEEDBACK"), false);
		feedBackInput.setMessageText(GU.getString("FEEDBACK.INPUT"));
	}

	@Override
	protected void createUI(Table root) {
		float width = GU.landscapeMode()?640:540;
		root.add(feedBackInput).width(width).height(240).fillX().growX();
		
		// OK passes this dialog as its callback, so pressing it runs call(); CANCEL is given no
		// callback.
		addButton("OK", 1, this);
		addButton("CANCEL", 0, null);
	}

	@Override
	public void call() throws Exception {
		cancel();
		try {
			OutboundMessage ou = new OutboundMessage("FEEDBACK");
			// The text goes out exactly as typed, with no empty or length check. An exception
			// while building or sending is passed to GU.handleException instead of leaving call().
			ou.writeString(feedBackInput.getText());
			GU.send(ou, new ResponseProcessor() {
				public void process(InboundMessage in) throws Exception {
					GU.alert(GU.getString("FEEDBACK.SUCCESS"), GU.ALERT_GENERAL);
					FeedbackDialog.this.hide();
				}
			}, true, true);
			
		} catch(Exception ex) { GU.handleException(ex); }
	}
}
