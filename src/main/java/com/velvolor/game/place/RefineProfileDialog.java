/*
 * Asks the player for a full name and submits it. The constructor attaches three rules to the one
 * field: required, 3 to 30 characters, and only letters, digits, backslash or underscore. The
 * create button validates, sends REFINE_PROFILE, and when the reply is processed stores the name
 * on the current player and hides the dialog.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class RefineProfileDialog extends AppDialog implements Callback {
	private FormValidator validator = new FormValidator(null);
	private VisValidatableTextField fullNameField;
	
	public RefineProfileDialog() {
		super(GU.getString("REFINE_PROFILE"));
		UI.applyDialog(this, false, false, false);
		this.fullNameField = new VisValidatableTextField("");
		this.fullNameField.setAlignment(Align.center);
		this.fullNameField.setMessageText(GU.getString("REFINE_PROFILE.FULL_NAME"));
		this.validator.notEmpty(this.fullNameField, GU.getString("REQUIRED"));		
		// The length message is built with 3 and 30 as its arguments, matching the limits passed.
		this.validator.length(this.fullNameField, 3, 30, GU.getString("LENGTH_VIOLATED", "3", "30"));		
		this.validator.custom(this.fullNameField, new FormInputValidator(GU.getString("NOT_USE_SPECIAL_CHARACTER")) {

			@Override
			protected boolean validate(String input) {
				// The pattern must match the whole input, so spaces fail; an empty input passes
				// here but is caught by the notEmpty rule.
				return input.matches("[a-zA-Z0-9\\\\_]*");
			}
		});		
	}
	
	@Override
	protected void createUI(Table contentTable) {
		contentTable.add(new VisLabel(GU.getString("REFINE_PROFILE.NOTICE1"))).row();
		contentTable.add(this.fullNameField).size(572, 58).pad(4, 64, 4, 64).row();
		Label note2 = new VisLabel(GU.getString("REFINE_PROFILE.NOTICE2"));
		note2.setAlignment(Align.center);
		note2.setWrap(true);
		contentTable.add(note2).width(572).row();
		this.addButton("REFINE_PROFILE.CREATE", Align.center, this);
	}

	@Override
	public void call() throws Exception {
		cancel();
		this.validator.validate();
		if(this.validator.isFormInvalid()) return;
		try {
			OutboundMessage m = new OutboundMessage("REFINE_PROFILE");
			// Validation ran on the raw text, but the trimmed text is sent and later stored.
			final String fullName = this.fullNameField.getText().trim();
			m.writeAscii(fullName);
			// A zero long follows the name in the request.
			m.writeLong(0);
			ResponseProcessor rp = new ResponseProcessor() {
	
				@Override
				public void process(InboundMessage response) throws Exception {
					// The local name changes only once the server reply is processed.
					GU.getCPlayer().setFullName(fullName);
					RefineProfileDialog.this.hide();
				}
			};
			GU.send(m, rp, true, true);
		} catch(Exception e) {
			GU.handleException(e);
		}
	}

}
