/*
 * Lays out a gift-code field, a captcha and a submit button. Pressing submit runs call(), which
 * validates both inputs through one shared FormValidator. It then sends the code, the captcha text
 * and the captcha client id as "RECHARGE_BY_GIFT_CODE". The reply handler refreshes the captcha on
 * every reply; on success it reads the credited amount and shows it in an alert built from a
 * localized template.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.ui.CaptchaTable;
import com.velvolor.util.StringUtil;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class GiftCodeRechargePanel extends VisTable implements Callback {
	private VisValidatableTextField giftCodeField = new VisValidatableTextField();
	private FormValidator validator = new FormValidator(null);
	/**
	 * The captcha table is built with the same validator as the gift-code field, so the single
	 * validate() in call() can cover both inputs.
	 */
	private CaptchaTable captchaTable = new CaptchaTable(validator);
	
	public GiftCodeRechargePanel() {
		validator.notEmpty(giftCodeField, GU.getString("REQUIRED"));
		
		defaults().space(16);
		// {{ Input panel
		Table inputPanel = new VisTable();
		inputPanel.defaults().space(16);
		
		addInputControl(inputPanel, "INPUT_GIFT_CODE", giftCodeField);
		inputPanel.row();
		addInputControl(inputPanel, "CAPTCHA", captchaTable);
		inputPanel.row();
		
		Button submitButton = UI.createTextButton(getString("SUBMIT").toUpperCase(), "btn_positive", this);
		inputPanel.add(submitButton).size(200, 58);
		// }} Input panel
		
		add(inputPanel).width(480);
	}
	
	/**
	 * A text field gets the localized string as its placeholder hint. Other actors, such as the
	 * captcha table, are added without any label.
	 */
	private Cell addInputControl(Table panel, String name, Actor control) {
		String desc = getString(name);
		if(control instanceof VisTextField) ((VisTextField)control).setMessageText(desc);
		return panel.add(control).growX();
	}
	
	/**
	 * Keys are looked up under one prefix; for example "SUBMIT" becomes
	 * "RECHARGE_BY_GIFT_CODE.SUBMIT".
	 */
	private String getString(String key) { return GU.getString("RECHARGE_BY_GIFT_CODE." + key); }

	@Override
	public void call() throws Exception {
		validator.validate();
		// Returns without sending while any registered check fails, for example when the gift code
		// is empty.
		if(validator.isFormInvalid()) return;

		OutboundMessage ou = new OutboundMessage("RECHARGE_BY_GIFT_CODE");
		// The field order is the wire format: gift code, captcha text, then the captcha's client
		// id as a long.
		ou.writeAscii(giftCodeField.getText());
		ou.writeAscii(captchaTable.getText());
		ou.writeLong(captchaTable.getClientId());
		GU.send(ou, new ResponseHandler() {
			public boolean handle(InboundMessage in, boolean success, String clientData) throws Exception {
				// The captcha is replaced before success is checked, so a retry after a failure
				// uses a fresh one.
				captchaTable.updateCaptcha();
				if(success) {
					long value = in.readLong();
					String str = getString("SUCCESS");
					// The placeholders are filled before the field is cleared, because $GIFT_CODE$
					// is taken from the field's current text.
					str = StringUtil.replaceAll(str, "$GIFT_CODE$", giftCodeField.getText());
					str = StringUtil.replaceAll(str, "$VALUE$", StringUtil.formatMoney(value));
					giftCodeField.setText("");
					GU.alert(str, GU.ALERT_GENERAL);
					GU.getApp();
				}
				
				return success;
			}
		}, true, true);
		
	}
	
}
