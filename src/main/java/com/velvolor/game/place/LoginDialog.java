/*
 * Shows a login form with name and password fields, a remember-me box and a reset-password button,
 * prefilled from the "login" preferences after decrypting through GU's crypto. The constructor
 * builds the widgets, createUI adds them to the given table, and resize pins the reset button onto
 * the password field using the positions that layout gave it. Pressing the LOGIN button runs
 * validation, then either stores the encrypted name and password or removes them according to the
 * check box, flushes, and hands the typed values to PasswordLoginCallback.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.PasswordLoginCallback;
import com.velvolor.game.callback.ResetPasswordCallback;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class LoginDialog extends AppDialog {

	private final FormValidator validator;
	protected final VisValidatableTextField loginNameField;
	protected final VisTextField passwordField;
	protected final VisCheckBox rememberMeCheck;
	protected final Button resetPasswordButton;

	public LoginDialog(String title, Window.WindowStyle windowStyle) {
		super(title, windowStyle);

		// tu dong dong dialog khi nhan noi bat ky ngoai dialog
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Listener coordinates are local to the dialog, so anything outside 0..width by
				// 0..height is a press beyond its bounds; returning true consumes that press,
				// while false lets presses inside reach the child widgets.
				if (x < 0.0F || x > getWidth() || y < 0.0F || y > getHeight()) {
					hide();
					return true;
				}

				return false;
			}
		});

		// nhan Escape thi dong dialog
		closeOnEscape();

		// position cua dialog co the nam ngoai man hinh
		setKeepWithinStage(false);

		// title align
		getTitleLabel().setAlignment(Align.center);

		// dialog close button
		addCloseButton();

		String nickName = "";
		String password = "";
		
		// doc login tu preferences; neu loi thi de trong ca hai
		Preferences preferences = Gdx.app.getPreferences("login");
		// Both values are read in one try, and nickName is assigned only after the password has
		// decrypted, so any exception from either lookup leaves both fields empty.
		try {
			String savedNickName = preferences.contains("nickName")
					? GU.getCrypto().decrypt(preferences.getString("nickName"))
					: "";

			if (preferences.contains("password")) {
				password = GU.getCrypto().decrypt(preferences.getString("password"));
			}

			nickName = savedNickName;
		} catch (Exception ignored) {
		}

		// tao validator
		validator = new FormValidator(null);

		// loginname field
		loginNameField = new VisValidatableTextField(nickName);
		GU.setIcon(loginNameField, GU.getDrawable("ic_user_gold"));
		loginNameField.setMessageText(GU.getString("LOGIN_NAME"));

		// password field
		passwordField = new VisTextField(password);
		GU.setIcon(passwordField, GU.getDrawable("ic_password_gold"));
		passwordField.setMessageText(GU.getString("PASSWORD"));
		passwordField.setPasswordCharacter('*');
		passwordField.setPasswordMode(true);

		// remember me field
		rememberMeCheck = new VisCheckBox(GU.getString("REMEMBER_ME"));
		// Defaults to checked when no rememberMe value has been saved yet.
		rememberMeCheck.setChecked(preferences.getBoolean("rememberMe", true));
		rememberMeCheck.getLabelCell().pad(0F, 8F, 0F, 8F);

		// reset password button
		resetPasswordButton = UI.createImageButton("btn_reset_password", new Callback() {
			@Override
			public void call() throws Exception {
				// Reads the name at click time, so the reset request uses whatever is typed then,
				// not the prefilled value.
				new ResetPasswordCallback(loginNameField.getText()).call();
			}
		});

		// validate
		validator.notEmpty(loginNameField, GU.getString("REQUIRED"));
	}

	@Override
	protected void createUI(Table table) {
		table.defaults().space(16F);

		// loginname field
		table.add(loginNameField).growX().row();

		// password field
		table.add(passwordField).growX().row();

		// remember me field
		table.add(rememberMeCheck).align(Align.left);

		// reset password button
		table.layout(); // layout khong se khong tinh duoc position
		// Added as a free actor rather than a cell, so the table ignores it when sizing and its
		// position comes only from resize.
		table.addActor(resetPasswordButton);

		// button
		VisTextButton.VisTextButtonStyle buttonStyle = new VisTextButton.VisTextButtonStyle();
		buttonStyle.up = GU.getDrawable("btn_trapeze_green");
		buttonStyle.font = GU.getFont("medium");

		VisTextButton loginButton = new VisTextButton(GU.getString("LOGIN").toUpperCase(), buttonStyle);
		getButtonsTable().add(loginButton);

		// The string registered here is what result compares against.
		setObject(loginButton, "LOGIN");
	}

	@Override
	public void resize(boolean uiChanged) {
		// After the superclass resize, the button is centred 27 in from the password field's right
		// edge and 7 below its bottom; for a field at x 0, y 100, width 400 the centre lands at
		// (373, 93).
		super.resize(uiChanged);
		// the fields take their place when the dialog is packed
		resetPasswordButton.setPosition(passwordField.getX() + passwordField.getWidth() - 27F, passwordField.getY() - 7F, Align.center);
	}

	@Override
	protected void result(Object object) {
		// Any result other than the login button goes to the superclass handling.
		if (!object.equals("LOGIN")) {
			super.result(object);
			return;
		}

		// In scene2d's Dialog, cancel stops the hide that follows result, so an invalid form stays
		// open for correction.
		cancel();

		validator.validate();
		if (validator.isFormInvalid()) {
			return;
		}

		try {
			Preferences preferences = Gdx.app.getPreferences("login");

			// Checked stores both encrypted values with rememberMe true; unchecked removes them
			// and stores false, so the next dialog opens with empty fields and the box unticked.
			if (rememberMeCheck.isChecked()) {
				preferences.putString("nickName", GU.getCrypto().encrypt(loginNameField.getText()));
				preferences.putString("password", GU.getCrypto().encrypt(passwordField.getText()));
				preferences.putBoolean("rememberMe", true);
			} else {
				preferences.remove("nickName");
				preferences.remove("password");
				preferences.putBoolean("rememberMe", false);
			}

			// flush writes the changes to storage; without it they may not persist.
			preferences.flush();

			// Runs after saving, so the preferences are already written if this call throws;
			// exceptions from saving or logging in go to GU.handleException.
			new PasswordLoginCallback(loginNameField.getText(), passwordField.getText(), rememberMeCheck.isChecked()).call();
		} catch (Exception e) {
			GU.handleException(e);
		}
	}
}
