/*
 * Builds a chip-transfer form, shows how much the recipient will get, and runs the transfer as a
 * series of TRANSFER requests. Building the layout asks the server (mode 3) for the received
 * percentage, the help text and the minimum amount. Submitting validates the form and sends the
 * details (mode 1). The reply may ask for phone verification, and the SMS code is then sent with
 * mode 2. receivedPct is shared between the info reply, the preview label and the verification
 * summary.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.velvolor.dic.DicNode;
import com.velvolor.game.App;
import com.velvolor.game.Artist;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.PhoneVerifier;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ListMerchantCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AmountInputValidator;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.LinkedHashMap;

public class TransferPanel extends VisTable implements Callback
{
	private VisValidatableTextField fullNameField = new VisValidatableTextField("");
	private VisValidatableTextField reFullNameField = new VisValidatableTextField("");
	private VisValidatableTextField amountField = new VisValidatableTextField("");
	private VisValidatableTextField purposeField = new VisValidatableTextField("");
	private VisLabel receivedAmountLabel = new VisLabel("0", new Color(0XFDB668FF));
	private VisLabel helpContentLabel;
	private VisLabel availableLabel;
	/**
	 * Fraction of the sent amount the recipient gets, from the server's short divided by 100: 95
	 * gives 0.95. It stays 0 until the info reply arrives.
	 */
	private float receivedPct;
	private FormValidator validator = new FormValidator(null);

	public TransferPanel() throws Exception
	{
		layoutUI();
	}
	
	/**
	 * When phone verification is required and the player is unverified, only a notice is added,
	 * and its callback runs this method again. The validators and fields are then set up on that
	 * later run.
	 */
	public void layoutUI() throws Exception
	{
		CPlayer cPlayer = GU.getCPlayer();
		
		if (App.phoneVerificationRequired && !cPlayer.isVerified())
		{
			UI.addPhoneVerificationRequiredMessage("TRANSFER", this, new Callback()
			{
				@Override
				public void call() throws Exception
				{
					layoutUI();
				}
			});
			
			return;
		}		

		defaults().space(32);

		validator.notEmpty(fullNameField, GU.getString("REQUIRED"));
		validator.length(fullNameField, 3, 30, GU.getString("LENGTH_VIOLATED", "3", "30"));
		// The confirmation field passes only when it equals the recipient text exactly, case
		// included.
		validator.custom(reFullNameField, new FormInputValidator(GU.getString("CONFIRM_NICKNAME_MISMATCH"))
		{
			@Override
			protected boolean validate(String input)
			{
				return input.equals(fullNameField.getText());
			}
		});
		
		validator.notEmpty(amountField, GU.getString("REQUIRED"));
		validator.custom(amountField, new AmountInputValidator());
		
		validator.notEmpty(purposeField, GU.getString("REQUIRED"));

		Table formTable = new VisTable();
		formTable.defaults().space(16);
		availableLabel = (VisLabel) addLabel(formTable, getString("AVAILABLE") + ": [YELLOW]" + StringUtil.formatMoney(cPlayer.getChipAvailableBalance()) + "[]").getActor();
		formTable.row();
		addInputControl(formTable, "RECIPIENT", fullNameField).row();
		addInputControl(formTable, "CONFIRM_RECIPIENT", reFullNameField).row();
		addInputControl(formTable, "AMOUNT", amountField).padBottom(32).row();
		// Each edit of the amount refreshes the received-amount preview.
		amountField.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				updateExpectedAmount();
			}
		});
		// Replaces the field's initial label, so the preview label updated later is the one inside
		// the form.
		receivedAmountLabel = (VisLabel) addLabel(formTable, "").getActor();
		formTable.row();
		addInputControl(formTable, "PURPOSE", purposeField);
		add(formTable).width(400).top();
		// Must run after availableLabel and receivedAmountLabel are assigned, because it writes to
		// both.
		updateExpectedAmount();

		Table helpTable = new Table();
		helpTable.defaults().space(16);
		helpContentLabel = new VisLabel("", "m-small");
		helpContentLabel.setWrap(true);
		helpTable.add(helpContentLabel).growX().expandY().top().row();

		Table actionTable = new Table();
		actionTable.defaults().space(32);
		DicNode lobbyConfig = GU.getApp().lobbyConfig;
		// The merchant list is shown when there is no lobby config or its ShowMerchant value is
		// "true" in any case. A picked merchant fills both name fields so the confirmation check
		// passes.
		if (lobbyConfig == null || lobbyConfig.getString("ShowMerchant").equalsIgnoreCase("true"))
		{
			TextButton listMemberButton = UI.createTextButton(GU.getString("LIST_MERCHANT").toUpperCase(), Artist.getActionButtonStyle(), new ListMerchantCallback(GU.getString("TRANSFER"), new ArgCallback<String>()
			{
				@Override
				public void call(String data) throws Exception
				{
					fullNameField.setText(data);
					reFullNameField.setText(data);
				}
			}));
			actionTable.add(listMemberButton).height(58).row();
		}
		
		TextButton transferButton = UI.createTextButton(getString("TRANSFER"), Artist.getActionButtonStyle(), this);
		actionTable.add(transferButton).height(58);
		helpTable.add(actionTable).left();
		add(helpTable).growX().fillY().row();
		
		// Lay thong tin ve giao dich
		{ 
			OutboundMessage request = new OutboundMessage("TRANSFER");
			request.writeByte((byte) 3);
			
			GU.send(request, new ResponseProcessor() {
				public void process(InboundMessage response) throws Exception
				{
					// Fields are read in the server's order: percentage short, help text, then
					// minimum amount.
					receivedPct = (float) response.readShort() / 100f;
					String helpText = response.readString();
					int minAmount = response.readInt();

					helpContentLabel.setText(helpText);
					// The minimum-amount rule is added only when this reply arrives, so a submit
					// before then is checked without it.
					validator.valueGreaterThan(amountField, StringUtil.replaceAll(getString("AMOUNT_VIOLATED_TOO_SMALL"), "$minAmount$", StringUtil.format(minAmount, "#,###")), minAmount, true);
				}
			}, true, true);
		}
	}
	
	/**
	 * Sets both fields so the confirmation validator matches.
	 */
	public void setRecipient(String recipient)
	{
		fullNameField.setText(recipient);
		reFullNameField.setText(recipient);
	}

	@Override
	public void call() throws Exception
	{
		validator.validate();		
		
		// Any failed rule stops the submit before anything is sent.
		if (validator.isFormInvalid())
		{
			return;
		}
		
		OutboundMessage request = new OutboundMessage("TRANSFER");
		request.writeByte((byte) 1);
		request.writeString(fullNameField.getText());
		request.writeLong(Long.valueOf(amountField.getText()));
		request.writeByte((byte) 0); 
		request.writeString(purposeField.getText());
		
		GU.send(request, new ResponseProcessor()
		{
			@Override
			public void process(InboundMessage message) throws Exception
			{
				// The amount is parsed again from the field when the reply arrives, not taken from
				// the request.
				final long amount = Long.valueOf(amountField.getText());
				// Truncates toward zero: 1001 at 0.95 gives 950.95, so 950.
				final long receivedAmount = (long) (amount * receivedPct);
				String verifyToken = message.readAscii();
				boolean requirePhoneVerification = message.readByte() == 1;
				
				if (requirePhoneVerification)
				{
					PhoneVerifier phoneVerifier = GU.getApp().getPhoneVerifier();
					LinkedHashMap<String, String> details = new LinkedHashMap<String, String>() {
						{
							put(getString("AMOUNT"), StringUtil.formatMoney(amount));
							put(getString("RECIPIENT"), fullNameField.getText());
							put(getString("RECEIVED_AMOUNT"), StringUtil.formatMoney(receivedAmount));
							put(getString("PURPOSE"), purposeField.getText());
						}
					};
					phoneVerifier.verify(getString("TITLE"), details, verifyToken, new ArgCallback<String>() {
						@Override
						public void call(String smsCode) throws Exception
						{
							// A null or empty code cancels without sending the final request.
							if (smsCode == null || smsCode.isEmpty())
							{
								return;
							}
							
							callTransfer(smsCode);
						}
					});
				}
				else
				{
					// With no verification needed, the final step is sent with an empty code.
					callTransfer("");
				}
			}
		}, true, true);		
	}
	
	/**
	 * Sends mode 2 with the SMS code. On reply it clears all four fields and refreshes both
	 * labels, which also shows the new available balance.
	 */
	public void callTransfer(String smsCode) throws Exception
	{
		OutboundMessage request = new OutboundMessage("TRANSFER");
		request.writeByte((byte) 2);
		request.writeLongAscii(smsCode);
		
		GU.send(request, new ResponseProcessor()
		{
			@Override
			public void process(InboundMessage message)
			{
				fullNameField.setText("");
				reFullNameField.setText("");
				amountField.setText("");
				purposeField.setText("");
				updateExpectedAmount();
			}
		}, false, true);
	}
	
	public void updateExpectedAmount()
	{
		String amountText = amountField.getText();
		String receivedAmountText = "";
		try 
		{
			// An empty or non-numeric amount throws here and leaves the preview blank. Before the
			// info reply it shows 0, because receivedPct is still 0.
			receivedAmountText = StringUtil.formatMoney((long) (Long.valueOf(amountText) * receivedPct));
		}
		catch (Exception ex) 
		{}

		amountText = getString("RECEIVED_AMOUNT") + ": [YELLOW]" + receivedAmountText + "[]";
		receivedAmountLabel.setText(amountText);
		
		CPlayer me = GU.getCPlayer();
		amountText = getString("AVAILABLE") + ": [YELLOW]" + StringUtil.formatMoney(me.getChipAvailableBalance()) + "[]";
		availableLabel.setText(amountText);
	}

	/**
	 * The translated label becomes the field's placeholder text instead of a separate label.
	 */
	private Cell addInputControl(Table parent, String labelKey, Actor fieldControl)
	{
		String prompt = getString(labelKey);
		if (fieldControl instanceof VisTextField)
		{
			((VisTextField) fieldControl).setMessageText(prompt);
		}
		return parent.add(fieldControl).growX();
	}
	
	private Cell addLabel(Table parent, String text)
	{
		VisLabel label = new VisLabel(text, "m-medium");
		label.setWrap(true);
		return parent.add(label).growX();
	}
	
	/**
	 * Prefixes keys with TRANSFER., so AMOUNT looks up TRANSFER.AMOUNT.
	 */
	private String getString(String key)
	{
		return GU.getString("TRANSFER." + key);
	}
}
