/*
 * Runs a two-step phone verification dialog. In the first step the user sees a guide with either a
 * masked fixed number or a field to type one, and then picks a delivery channel. The server's
 * reply carries a time and a salt, which the second step sends back with the typed OTP. verify
 * stores the number, the fixed flag and the callback in fields of the outer object before showing
 * the dialog, and the inner dialog reads and writes those same fields. On success the callback
 * receives "SMS|" plus the code from the reply, and the dialog hides.
 */
package com.velvolor.game;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.OpenTelegramBotCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.StringUtil;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.Map;

public class SMSPhoneVerifier implements PhoneVerifier {
	private String phoneNumber;
	/**
	 * Set from the request reply and sent back unchanged in the verify message; the OTP step only
	 * appears after that reply, so they are filled before use.
	 */
	private long otpTime;
	private int otpSalt;
	private ArgCallback<String> callback;
	/**
	 * When true, no phone field is shown and phoneNumber is never overwritten from user input.
	 */
	private boolean phoneNumberFixed;

	@Override
	public void verify(String actionName, Map actionParam, String fixedPhoneNumber, ArgCallback<String> callback) {
		phoneNumber = fixedPhoneNumber;
		// True only for a non-null, non-empty number; null or "" switches the dialog to the entry
		// form.
		phoneNumberFixed = (fixedPhoneNumber != null && !fixedPhoneNumber.isEmpty());
		
		this.callback = callback;
		
		GU.showDialog(new PhoneVerifierDialog(actionName, actionParam));
	}

	@Override
	public void verify(String actionName, String phoneNumberPattern, ArgCallback<String> callback) {
		// The pattern is passed on as the fixed phone number with no action parameters, so any
		// non-empty pattern is treated as a fixed number.
		verify(actionName, null, phoneNumberPattern, callback);
	}
	
	private class PhoneVerifierDialog extends AppDialog {
		private Cell mainCell;
		/**
		 * Each entry is cast to String and shown as a "key: value" label at the top of both steps;
		 * null shows no labels.
		 */
		public Map<String, String> map;
		
		public PhoneVerifierDialog(String actionName, Map actionParam) {
			super(actionName, false);
			this.map = actionParam;
		}

		@Override
		protected void createUI(Table contentTable) {
			// A fixed-size cell whose actor is swapped per step, so moving to the OTP prompt
			// replaces the content inside the same dialog.
			mainCell = contentTable.add().size(680f, 280f);
			
			promptPhoneNumber();
		}
		
		private void promptOTP(String telegramMsg) {
			final FormValidator validator = new FormValidator(null);
			
			final VisValidatableTextField otpField = new VisValidatableTextField();
			otpField.setAlignment(Align.center);
			otpField.setMessageText(GU.getString("SMS_PHONE_VERIFY.ENTER_OTP"));
			validator.notEmpty(otpField, GU.getString("REQUIRED"));
			validator.longNumber(otpField, GU.getString("NUMBER_ONLY"));
			
			VisTextButton btnVerify = UI.createTextButton(GU.getString("SMS_PHONE_VERIFY.VERIFY"), "btn_positive", new Callback() {

				@Override
				public void call() throws Exception {
					// Validation runs first, so an empty or non-numeric OTP returns without
					// sending anything.
					validator.validate();
					
					if(validator.isFormInvalid()){
						return;
					}
					
					// The fields are written as OTP text, time, then salt, and the receiver must
					// read them in this order.
					OutboundMessage msg = new OutboundMessage("SMS_PHONE_VERIFY.VERIFY");
					msg.writeAscii(otpField.getText());
					msg.writeLong(otpTime);
					msg.writeInt(otpSalt);
					
					GU.send(msg, new ResponseProcessor() {

						@Override
						public void process(InboundMessage msg) throws Exception {
							String phoneNumberEntityCode = msg.readAscii();
							
							// The callback result is the entity code from the reply with an "SMS|"
							// prefix.
							callback.call("SMS|" + phoneNumberEntityCode);
							
							hide();
						}
						
					}, false, true);
				}
			});

			Table table = new Table();
			table.defaults().space(16f);
			
			if(this.map != null) {
				for(Map.Entry entry : this.map.entrySet()) {
					VisLabel lblTitle = new VisLabel((String)entry.getKey() + ": " + (String)entry.getValue());
					lblTitle.setWrap(true);
					lblTitle.setAlignment(Align.left);
					table.add(lblTitle).colspan(2).growX().row();
				}
			}
			
			// This text comes from the request reply and gets a label only when it is non-empty.
			if(telegramMsg != null && !telegramMsg.isEmpty()) {
				VisLabel lblTelegramMessage = new VisLabel(telegramMsg, "m-small");
				lblTelegramMessage.setWrap(true);
				lblTelegramMessage.setAlignment(Align.center);
				table.add(lblTelegramMessage).growX().row();
			}
			
			VisLabel lblGuideOtp = new VisLabel(GU.getString("SMS_PHONE_VERIFY.GUIDE_OTP"), "m-medium");
			lblGuideOtp.setWrap(true);
			lblGuideOtp.setAlignment(Align.center);
			table.add(lblGuideOtp).growX().row();
			table.add(otpField).width(400f).expandY().row();

			table.add(btnVerify).minWidth(200f).padTop(8f);

			mainCell.setActor(table);
		}
		
		private void promptPhoneNumber() {
			final FormValidator validator = new FormValidator(null);
			
			final VisValidatableTextField phoneField = new VisValidatableTextField();
			phoneField.setMessageText(GU.getString("SMS_PHONE_VERIFY.ENTER_PHONE"));
			phoneField.setAlignment(Align.center);
			validator.notEmpty(phoneField, GU.getString("REQUIRED"));

			Table table = new Table();
			table.defaults().space(16f);
			
			if(this.map != null) {
				for(Map.Entry entry : this.map.entrySet()) {
					VisLabel lblTitle = new VisLabel((String)entry.getKey() + ": " + (String)entry.getValue());
					lblTitle.setWrap(true);
					lblTitle.setAlignment(Align.left);
					table.add(lblTitle).colspan(2).growX().row();
				}
			}
			
			String guideText;
			if(phoneNumberFixed) {
				guideText = GU.getString("SMS_PHONE_VERIFY.GUIDE_PHONE_FIXED");
				// Mask all but the last four digits
				StringBuilder displayedPhoneNumber = new StringBuilder();
				// Masking example: "0912345678" has 10 characters, so it becomes six asterisks
				// followed by "5678"; a number of four or fewer characters is shown unchanged.
				if(phoneNumber.length()>4) {
					for(int i=0;i<phoneNumber.length()-4;i++) {
						displayedPhoneNumber.append("*");
					}
					displayedPhoneNumber.append(phoneNumber.substring(phoneNumber.length()-4));
				} else {
					displayedPhoneNumber = new StringBuilder(phoneNumber);
				}
				guideText = StringUtil.replaceAll(guideText, "$fixedPhoneNumber$", displayedPhoneNumber.toString());
			} else {
				guideText = GU.getString("SMS_PHONE_VERIFY.GUIDE_PHONE_REQUIRED");
			}
			
			VisLabel lblGuidePhone = new VisLabel(guideText, "m-" + (phoneNumberFixed ? "large" : "medium"));
			lblGuidePhone.setWrap(true);
			lblGuidePhone.setAlignment(Align.center);
			table.add(lblGuidePhone).growX().row();
			if(!phoneNumberFixed) {
				table.add(phoneField).width(400f).expandY().row();
			}
			
			boolean isTelegramVerified = GU.getCPlayer().isTelegramVerified();
			// Fixed and Telegram-verified gives VERIFY_W_TELEGRAM, fixed and not verified gives
			// VERIFY_WO_TELEGRAM, and an entered number gives REGISTER; the button and guide keys
			// append suffixes to this prefix.
			String guideTextPrefix = "SMS_PHONE_VERIFY." + (phoneNumberFixed ? (isTelegramVerified ? "VERIFY_W_TELEGRAM" : "VERIFY_WO_TELEGRAM") : "REGISTER");
			VisLabel lblGuideForm = new VisLabel(GU.getString(guideTextPrefix + ".GUIDE"), "m-medium");
			lblGuideForm.setWrap(true);
			lblGuideForm.setAlignment(Align.center);
			table.add(lblGuideForm).growX().expandY().bottom().row();
			
			Table subTable = new VisTable();
			subTable.defaults().space(16f);

			// Each channel button appears only when its app flag is set, so the form can end up
			// with no call or SMS button.
			if(App.phoneVerificationCallAvailable) {
				VisTextButton btnMakeCall = UI.createTextButton(GU.getString(guideTextPrefix + ".MAKE_CALL"), "btn_positive", new Callback() {

					@Override
					public void call() throws Exception {
						if(!phoneNumberFixed) {
							validator.validate();
							
							if(validator.isFormInvalid()){
								return;
							}
							
							// The typed number is copied into the shared field before requestOtp
							// reads it.
							phoneNumber = phoneField.getText();
						}
						
						requestOtp(0);
					}
				});
				subTable.add(btnMakeCall).minWidth(200f).padTop(8f);
			}

			if(App.phoneVerificationSmsAvailable) {
				VisTextButton btnSendSms = UI.createTextButton(GU.getString(guideTextPrefix + ".SEND_SMS"), "btn_positive", new Callback() {

					@Override
					public void call() throws Exception {
						if(!phoneNumberFixed) {
							validator.validate();
							
							if(validator.isFormInvalid()){
								return;
							}
							
							phoneNumber = phoneField.getText();
						}
						
						requestOtp(2);
					}
				});
				subTable.add(btnSendSms).minWidth(200f).padTop(8f);
			}
			
			if(phoneNumberFixed) {
				// Shown only for a fixed number; if the player is not Telegram-verified, pressing
				// it opens the bot instead of requesting an OTP.
				VisTextButton btnSendTelegram = UI.createTextButton(GU.getString(guideTextPrefix + ".SEND_TELEGRAM"), Artist.getActionButtonStyle(), isTelegramVerified ? new Callback() {

					@Override
					public void call() throws Exception {
						if(!phoneNumberFixed) {
							validator.validate();
							
							if(validator.isFormInvalid()){
								return;
							}
							
							phoneNumber = phoneField.getText();
						}
						
						requestOtp(1);
					}
				} : new OpenTelegramBotCallback());
				subTable.add(btnSendTelegram).minWidth(200f).padTop(8f);
			}
			
			table.add(subTable);

			mainCell.setActor(table);
		}
		
		// method: 0 = phone call, 1 = Telegram, 2 = SMS
		private void requestOtp(int method) throws Exception {
			// The request writes the method byte and then the phone number. The reply is read as a
			// long time, an int salt and a string message before the cell switches to the OTP
			// step.
			OutboundMessage msg = new OutboundMessage("SMS_PHONE_VERIFY.REQUEST");
			msg.writeByte((byte)method);
			msg.writeAscii(phoneNumber);

			GU.send(msg, new ResponseProcessor() {

				@Override
				public void process(InboundMessage msg) throws Exception {
					otpTime = msg.readLong();
					otpSalt = msg.readInt();
					String telegramMsg = msg.readString();
					
					promptOTP(telegramMsg);
				}
				
			}, false, 30f);
		}
	}
}
