/*
 * Offers the available ways to sign in: Facebook, registration, device ID and password, each as a
 * button drawn over a background texture. The three textures are loaded in the constructor and
 * released once the dialog leaves its stage. A touch outside the dialog's bounds hides it, as do
 * Escape and the close button. The device-ID option appears only on Android or iOS when a stored
 * setting allows it.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.AbstractApp;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowPasswordLoginCallback;
import com.velvolor.game.callback.ShowRegisterCallback;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisTextButton;

/**
 * Dialog để chọn phương thức đăng nhập.
 */
public class SelectLoginMethodDialog extends AppDialog {
	/**
	 * Each texture is loaded once per instance and disposed in setStage when the dialog is
	 * removed.
	 */
	private final Texture bgLoginTexture;
	private final Texture bgFacebookTexture;
	private final Texture bgRegisterTexture;

	public SelectLoginMethodDialog(Window.WindowStyle style) {
		super(GU.getString("SELECT_LOGIN_METHOD"), style);
		bgLoginTexture = App.loadInternalTexture("btn_login", "png");
		bgFacebookTexture = App.loadInternalTexture("btn_facebook", "png");
		bgRegisterTexture = App.loadInternalTexture("btn_register", "png");

		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The coordinates are local to the dialog, so any value outside 0..width or
				// 0..height is a touch beside it. That touch hides the dialog and is reported as
				// handled, while touches inside return false.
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
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// A null stage means the dialog was removed, so the textures loaded in the constructor are
		// released here.
		if (stage == null) {
			bgLoginTexture.dispose();
			bgFacebookTexture.dispose();
			bgRegisterTexture.dispose();
		}
	}

	@Override
	protected void createUI(Table table) {
		// The table gets 32 padding on every side, and each cell is separated by 16.
		table.pad(32).defaults().space(16);
		String platform = GU.getApp().getPlatform();

		// Đăng nhập bằng mạng xã hội
		addButton(table, "LOGIN_BY_FACEBOOK", bgFacebookTexture, new Callback() {
			@Override
			public void call() {
				GU.getApp().loginByFacebook(null);
			}
		}).row();
		// Đăng ký
		addButton(table, "REGISTER", bgRegisterTexture, new ShowRegisterCallback(GU.getString("REGISTER"), null)).row();
		
		// Đăng nhập bằng thiết bị trên mobile
		if((platform.equalsIgnoreCase("android") || platform.equalsIgnoreCase("ios")) && AbstractApp.getPref("setting", "loginByDeviceAllowed", "true").equalsIgnoreCase("true")) {
			// This button requires a platform of "android" or "ios", ignoring case, and the
			// setting/loginByDeviceAllowed preference equal to "true". An unset preference
			// defaults to "true". On "desktop" the button is skipped. It reuses the Facebook
			// texture.
			addButton(table, "LOGIN_BY_DEVICE_ID", bgFacebookTexture, new Callback() {
	
				@Override
				public void call() throws Exception {
					GU.getApp().loginByDeviceId(null);
				}
			}).row();
		}
		
		// Đăng nhập bằng tài khoản
		addButton(table, "LOGIN_BY_PASSWORD", bgLoginTexture, new ShowPasswordLoginCallback());
	}

	/**
	 * Each button gets a fresh style with the texture as its up drawable and the large font, and
	 * its label is the translated key in upper case. The cell is returned so callers can chain
	 * row().
	 */
	public Cell<Button> addButton(Table table, String key, Texture bgTexture, Callback callback) {
		VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
		style.up = new TextureRegionDrawable(bgTexture);
		style.font = GU.getFont("large");

		return table.add(UI.createTextButton(GU.getString(key).toUpperCase(), style, callback));
	}
}
