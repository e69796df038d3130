/*
 * Registration form for a nickname, a password and its confirmation, plus a captcha. The form
 * validator checks the fields, then the dialog sends a REGISTER message over the shared
 * connection. On success it fires the optional success callback and logs in with the same
 * credentials. The captcha table owns its own websocket, which is opened on request and closed
 * when the register response arrives, whatever the outcome.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.PasswordLoginCallback;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.CaptchaTable;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class RegisterDialog extends AppDialog {
	private final VisValidatableTextField nickNameField = new VisValidatableTextField("");
	private final VisValidatableTextField passwordField = new VisValidatableTextField("");
	private final VisValidatableTextField confirmPasswordField = new VisValidatableTextField("");

	/**
	 * The same validator instance is handed to the captcha table below, and result() runs the
	 * validation.
	 */
	private final FormValidator validator = new FormValidator(null);
	private final CaptchaTable captchaTable = new CaptchaTable(validator) {
		// Holds the connection made by the last openWebSocket call; it is null before the first
		// call and after closeWebSocket.
		private AbstractWebSocketClient websocket = null;

		@Override
		public void openWebSocket(final ArgCallback<AbstractWebSocketClient> callback) throws Exception {
			// Any earlier connection is closed first, so opening again never leaves a previous
			// client running.
			closeWebSocket();
			// The first callback keeps the created client so getWebSocket and closeWebSocket can
			// reach it; the second passes the client on to the caller's callback.
			GU.createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
				@Override
				public void call(AbstractWebSocketClient client) {
					websocket = client;
				}
			}, new ArgCallback<AbstractWebSocketClient>() {
				@Override
				public void call(AbstractWebSocketClient arg) throws Exception {
					callback.call(arg);
				}
			});
		}

		@Override
		public void closeWebSocket() {
			if(websocket != null) {
				// The client is paused before closing, and the field is nulled so a second
				// closeWebSocket call does nothing.
				websocket.pause();
				websocket.close();
				websocket = null;
			}
		}
		
		@Override
		public AbstractWebSocketClient getWebSocket() {
			return websocket;
		}
	};

	private final Callback successCallback;

	public RegisterDialog(String title, Window.WindowStyle style, Callback successCallback) {
		super(title, style);
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The coordinates are local to the dialog, so a touch outside its bounds (for
				// example x = -5) hides it and consumes the event. Touches inside return false and
				// go on to the child widgets.
				if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
					hide();
					return true;
				}
				return false;
			}
		});
		closeOnEscape();
		setKeepWithinStage(false);
		getTitleLabel().setAlignment(Align.center);
		addCloseButton();
		this.successCallback = successCallback;

		GU.setIcon(nickNameField, GU.getDrawable("ic_user_gold"));
		nickNameField.setMessageText(GU.getString("LOGIN_NAME"));
		GU.setIcon(passwordField, GU.getDrawable("ic_password_gold"));
		passwordField.setMessageText(GU.getString("PASSWORD"));
		passwordField.setPasswordCharacter('*');
		passwordField.setPasswordMode(true);

		GU.setIcon(confirmPasswordField, GU.getDrawable("ic_password_gold"));
		confirmPasswordField.setMessageText(GU.getString("CONFIRM_PASSWORD"));
		confirmPasswordField.setPasswordCharacter('*');
		confirmPasswordField.setPasswordMode(true);

		// Nickname rules: not empty, 3 to 30 characters, and only ASCII letters, digits,
		// underscore and backslash.
		validator.notEmpty(nickNameField, GU.getString("REQUIRED"));
		validator.length(nickNameField, 3, 30, GU.getString("LENGTH_VIOLATED", "3", "30"));
		validator.custom(nickNameField, new FormInputValidator(GU.getString("NOT_USE_SPECIAL_CHARACTER")) {
			@Override
			protected boolean validate(String input) {
				// An empty string matches this pattern, so empty input is left to the notEmpty
				// rule.
				return input.matches("[a-zA-Z0-9\\\\_]*");
			}
		});
		
		validator.notEmpty(passwordField, GU.getString("REQUIRED"));
		validator.length(passwordField, 6, 30, GU.getString("LENGTH_VIOLATED", "6", "30"));
		validator.custom(passwordField, new FormInputValidator(GU.getString("WEAK_PASSWORD")) {
			@Override
			protected boolean validate(String input) {
				// A password is rejected only if it is all digits and at most 8 long: "12345678"
				// fails, while "123456789" and "abc123" pass.
				return input.length() > 8 || !input.matches("\\d+");
			}
		});
		validator.custom(confirmPasswordField, new FormInputValidator(GU.getString("CONFIRM_PASSWORD_MISMATCH")) {
			@Override
			protected boolean validate(String input) {
				// This compares against the password field's text at the moment of validation, so
				// editing the password changes the outcome.
				return (input.equals(passwordField.getText()));
			}
		});
	}

	@Override
	protected void createUI(Table table) {
		table.defaults().space(16);
		table.add(nickNameField).growX().row();
		table.add(passwordField).growX().row();
		table.add(confirmPasswordField).growX().row();
		table.add(captchaTable).growX().row();

		VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
		style.up = GU.getDrawable("btn_trapeze_green");
		style.font = GU.getFont("medium");

		VisTextButton button = new VisTextButton(GU.getString("REGISTER").toUpperCase(), style);
		getButtonsTable().add(button);
		// Clicking the button passes "REGISTER" to result().
		setObject(button, "REGISTER");
	}

	@Override
	protected void result(Object object) {
		if (object.equals("REGISTER")) {
			// In a libGDX Dialog, cancel() stops the dialog from hiding after result(), so it
			// stays open while input is checked and the request is pending.
			cancel();
			validator.validate();
			if(validator.isFormInvalid()) return;
			// The trimmed, lower-cased nickname is written back to the field, so the message and
			// the later login use the same value.
			nickNameField.setText(nickNameField.getText().toLowerCase().trim());
			try {
				// Field order: provider, nickname, password, captcha text, captcha client id,
				// device id. Only the password is written with writeString; the rest use
				// writeAscii.
				OutboundMessage message = new OutboundMessage("REGISTER");
				message.writeAscii(GU.getProvider());
				message.writeAscii(nickNameField.getText());
				message.writeString(passwordField.getText());
				message.writeAscii(captchaTable.getText());
				message.writeLong(captchaTable.getClientId());
				message.writeAscii(GU.getImei());

				GU.send(message, new ResponseHandler() {

					@Override
					public boolean handle(InboundMessage inbound, boolean success, String msg) throws Exception {
						captchaTable.closeWebSocket();

						// On failure a fresh captcha is loaded, and false is returned.
						if (!success) {
							captchaTable.updateCaptcha();
							return success;
						}

						GU.getApp().logAppEvent("registered", 1d);
						if (successCallback != null) successCallback.call();
						// After a successful registration, the client logs in right away with the
						// entered credentials.
						new PasswordLoginCallback(nickNameField.getText(), passwordField.getText(), true).call();
						return success;
					}
				}, true, true);
			} catch (Exception e) {
				// A failure while building or sending the message is shown as an alert, and the
				// captcha is refreshed.
				GU.alert(GU.getString("CONNECT_FAIL") + ": " + e, GU.ALERT_GENERAL);
				captchaTable.updateCaptcha();
			}
		} else {
			super.result(object);
		}
	}
}
