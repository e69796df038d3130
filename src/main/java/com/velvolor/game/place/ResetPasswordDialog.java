/*
 * Runs a two-step password reset for one login name. Clicking the button checks that the name
 * field is not empty, then sends RESET_PASSWORD with step byte 1 and the name. The reply holds a
 * phone string, which starts phone verification. A non-empty code is sent as step 2, and the
 * server's reply holds the new password, which is shown in an alert before this dialog hides.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.StringUtil;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class ResetPasswordDialog extends AppDialog {
	private VisValidatableTextField loginNameField;
	private String loginName;
	private FormValidator resetPasswordValidator;

	public ResetPasswordDialog(String loginName, String title, boolean closeable) {
		super(title, closeable);
		this.loginName = loginName;
		// Rules are only registered in createUI, so the validator has nothing to check before the
		// UI is built.
		resetPasswordValidator = new FormValidator(null);
	}

	@Override
	protected void createUI(Table table) {
		VisLabel resetPasswordHelpLabel = new VisLabel(GU.getString("RESET_PASSWORD_HELP"), "medium");

		// The field starts with the constructor's login name, but the user may edit it before
		// submitting.
		loginNameField = new VisValidatableTextField(loginName);
		loginNameField.setMessageText(GU.getString("LOGIN_NAME"));

		resetPasswordValidator.notEmpty(loginNameField, GU.getString("REQUIRED"));

		VisTextButton resetPasswordBtn = UI.createTextButton(GU.getString("EXECUTE"), "btn_yellow", new Callback() {

			@Override
			public void call() throws Exception {
				// An empty field makes the form invalid, so the click returns without sending
				// anything.
				resetPasswordValidator.validate();
				if (resetPasswordValidator.isFormInvalid())
					return;
				// The text is read when the button is clicked, so the name actually sent is the
				// edited field value, not the constructor argument.
				final String loginName = loginNameField.getText();
				OutboundMessage request = new OutboundMessage("RESET_PASSWORD");
				// Step byte 1 asks for a reset, and the processor below reads the first ASCII
				// string of the reply as the phone to verify.
				request.writeByte((byte) 1);
				request.writeAscii(loginName);
				GU.send(request, new ResponseProcessor() {
					@Override
					public void process(InboundMessage inbound) throws Exception {
						final String phone = inbound.readAscii();
						requestPhoneVerification(loginName, phone);
					}
				}, true, true);
			}
		});

		table.add(resetPasswordHelpLabel).row();
		table.add(loginNameField).growX().row();
		table.add(resetPasswordBtn);
	}

	private void requestPhoneVerification(final String loginName, final String phone) throws Exception {
		// The prompt is the RESET_PASSWORD_CONFIRM text with every $loginName$ replaced by the
		// submitted name, and the callback receives the entered code.
		GU.getApp().getPhoneVerifier().verify(StringUtil.replaceAll(GU.getString("RESET_PASSWORD_CONFIRM"), "$loginName$", loginName), null, phone, new ArgCallback<String>() {
			@Override
			public void call(String code) throws Exception {
				// A null or empty code ends the flow silently, with no step-2 request and the
				// dialog left open.
				if (code == null || code.isEmpty()) {
					return;
				}

				OutboundMessage request = new OutboundMessage("RESET_PASSWORD");
				// Step 2 carries the same login name plus the verification code, which is written
				// with writeLongAscii.
				request.writeByte((byte) 2);
				request.writeAscii(loginName);
				request.writeLongAscii(code);

				GU.send(request, new ResponseProcessor() {
					@Override
					public void process(InboundMessage inbound) throws Exception {
						final String password = inbound.readAscii();
						// The reply's ASCII string is the new password, inserted wherever
						// $password$ appears in the completion text.
						final String message = StringUtil.replaceAll(GU.getString("RESET_PASSWORD.COMPLETE"), "$password$", password);
						GU.showDialog(new AppDialog(GU.getString("ALERT"), true) {

							@Override
							protected void createUI(Table table) {
								addButton("OK", 1, null);
								VisLabel resetPasswordCompletedLabel = new VisLabel(message, "m-medium");
								resetPasswordCompletedLabel.setWrap(true);
								table.add(resetPasswordCompletedLabel).width(560);
							}

						});
						// This reset dialog is hidden only after the server confirms step 2, and
						// the alert is shown first.
						ResetPasswordDialog.this.hide();
					}
				}, true, true);
			}
		});
	}
}
