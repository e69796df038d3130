/*
 * Shows a form for withdrawing chips to a bank account and sends the request to the server in
 * steps. The constructor first asks for the bank list. It then asks for the exchange rate and
 * denominations, and builds the layout when that reply arrives. The Continue button validates the
 * form and sends the account details as step 1. It then sends step 2 with a one-time code, taken
 * from the phone verifier when the App flag asks for it or left empty otherwise. The amount field,
 * the cost label and the denomination table all use the same exchangeRate.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velvolor.game.App;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.PhoneVerifier;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.SelectBoxItem;
import com.velvolor.util.StringUtil;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WithdrawToBankPanel extends VisTable {
	private VisValidatableTextField accountNumberField = new VisValidatableTextField();
	private VisValidatableTextField accountOwnerField = new VisValidatableTextField();
	private VisSelectBox bankNameField = new VisSelectBox();
	private VisValidatableTextField moneyAmountField = new VisValidatableTextField();
	/**
	 * This label is replaced in layoutUI, and updateExpectedAmount writes to the replacement.
	 */
	private VisLabel costLabel = new VisLabel("0", new Color(0xFFCC01FF));
	private VisTable mainInputTable = new VisTable();
	/**
	 * Rules are registered in layoutUI and checked in initTransaction.
	 */
	private FormValidator inputValidator = new FormValidator(null);

	private List<Denomination> denominations;
	/**
	 * Set from the server's integer divided by 1000, and multiplied by any amount to get its
	 * price.
	 */
	private double exchangeRate;
	/**
	 * Maps bank code to display name, and keeps the server's order so the select box lists banks
	 * in the order received.
	 */
	private Map<String, String> banks = new LinkedHashMap<String, String>();
	/**
	 * Set only when layoutUI builds the form, and used by showMainInputForm to put the form back.
	 */
	private Cell contentCell; // main input table
	private String channelCode;

	/**
	 * Builds one item per entry from the display name and the code, in map order, and replaces
	 * whatever items the box held before.
	 */
	public static void applySelectBox(VisSelectBox<SelectBoxItem> selectBox, Map<String, String> bankInfos) {
		Array<SelectBoxItem> items = new Array<SelectBoxItem>();

		for (Map.Entry<String, String> entry : bankInfos.entrySet()) {
			items.addAll(new SelectBoxItem(entry.getValue(), entry.getKey()));
		}

		selectBox.setItems(items);
	}

	public WithdrawToBankPanel(String channelCode) throws Exception {
		this.channelCode = channelCode;

		final OutboundMessage msgGetBanks = new OutboundMessage("GET_COMBO_DATA");
		msgGetBanks.writeAscii("BANK");
		GU.send(msgGetBanks, new ResponseProcessor() {

			@Override
			public void process(InboundMessage res) throws Exception {
				// Clearing first means a repeated reply replaces the list instead of adding to it.
				banks.clear();

				// The reply holds a count followed by that many code and name pairs. A repeated
				// code keeps its first position but takes the last name.
				int n = res.readInt();

				for (int i = 0; i < n; i++) {
					String code = res.readString();
					String name = res.readString();
					banks.put(code, name);
				}
			}
		}, true, true);

		// Step byte 3 asks for the exchange rate and the denomination list for this channel.
		final OutboundMessage msgGetPointInfos = new OutboundMessage("WITHDRAW_BY_WALLET");
		msgGetPointInfos.writeAscii(this.channelCode);
		msgGetPointInfos.writeByte((byte) 3);
		GU.send(msgGetPointInfos, new ResponseProcessor() {

			@Override
			public void process(InboundMessage res) throws Exception {
				denominations = new LinkedList<Denomination>();
				// For example, 950 gives a rate of 0.95.
				exchangeRate = res.readInt() / 1000.0;

				int n = res.readByte();
				for (int i = 0; i < n; i++) {
					Denomination denom = new Denomination();
					denom.value = res.readInt();
					denominations.add(denom);
				}

				// Recomputes the cost label each time the amount field changes.
				ChangeListener onExpectedAmountChanged = new ChangeListener() {

					@Override
					public void changed(ChangeEvent event, Actor actor) {
						updateExpectedAmount();
					}
				};
				moneyAmountField.addListener(onExpectedAmountChanged);

				// The layout is built only from this reply, so the bank box holds whatever banks
				// has when this reply is processed.
				layoutUI();
			}
		}, true, true);
	}

	public void layoutUI() {
		CPlayer player = GU.getCPlayer();

		// An unverified player sees only the verification message. Nothing else is built and
		// contentCell stays unset.
		if (App.phoneVerificationRequired && !player.isVerified()) {
			UI.addPhoneVerificationRequiredMessage(this);
			return;
		}

		mainInputTable.defaults().space(32);

		applySelectBox(bankNameField, banks);

		Table table = new VisTable();
		table.defaults().space(16);

		// Checking that the amount is a long number here is what lets initTransaction call
		// Long.parseLong on it.
		inputValidator.notEmpty(accountNumberField, GU.getString("REQUIRED"));
		inputValidator.notEmpty(accountOwnerField, GU.getString("REQUIRED"));
		inputValidator.notEmpty(moneyAmountField, GU.getString("REQUIRED"));
		inputValidator.longNumber(accountNumberField, GU.getString("NUMBER_ONLY"));
		inputValidator.length(accountOwnerField, 3, 50, GU.getString("LENGTH_VIOLATED", "3", "50"));
		inputValidator.longNumber(moneyAmountField, GU.getString("NUMBER_ONLY"));

		// balance
		Table availableTable = new VisTable();
		table.add(availableTable).growX().fill().row();
		availableTable.background("black");
		VisLabel availableCaptionLabel = new VisLabel(getString("AVAILABLE"), "m-medium");
		availableCaptionLabel.setAlignment(Align.left);
		availableCaptionLabel.setColor(new Color(0x999999FF));
		availableTable.add(availableCaptionLabel).expandX().fill().padLeft(20);
		VisLabel availableValueLabel = new VisLabel(StringUtil.formatMoney(player.getChipBalance()), "medium-sr-yellow");
		availableValueLabel.setAlignment(Align.right);
		availableTable.add(availableValueLabel).expandX().fill().padRight(20);

		addInputControl(table, "ACCOUNT_NUMBER", accountNumberField).row();
		addInputControl(table, "ACCOUNT_OWNER", accountOwnerField).row();
		addInputControl(table, "BANK_NAME", bankNameField).row();
		addInputControl(table, "AMOUNT", moneyAmountField).row();

		// cost
		Table costTable = new VisTable();
		table.add(costTable).growX().fill().row();
		costTable.background("black");
		VisLabel costCaptionLabel = new VisLabel(getString("COST"), "m-medium");
		costCaptionLabel.setAlignment(Align.left);
		costCaptionLabel.setColor(new Color(0x999999FF));
		costTable.add(costCaptionLabel).expandX().fill().padLeft(20);
		// getActor keeps the label held by the cost cell, so later updates reach the label that is
		// on screen.
		costLabel = new VisLabel(StringUtil.formatMoney(player.getChipBalance()), "medium-sr-yellow");
		costLabel.setAlignment(Align.right);
		costLabel = costTable.add(costLabel).expandX().fill().padRight(20).getActor();

		mainInputTable.add(table).width(420);

		// Overwrites the balance text set above with the computed cost, or with empty text when
		// the amount field holds no number.
		updateExpectedAmount();
		Table exchangeValueTable = new Table().top();
		addHeaderCell(exchangeValueTable, getString("DENOMINATION"));
		addHeaderCell(exchangeValueTable, getString("PRICE"));
		exchangeValueTable.row();
		int i = 0;
		for (Denomination denom : denominations) {
			// Rows alternate styles by index: row 0 uses the even style, row 1 the odd style.
			String rowTitleStyle = (i % 2) == 0 ? "table_row_even" : "table_row_odd";
			String rowValueStyle = (i % 2) == 0 ? "table_row_even_yellow" : "table_row_odd_yellow";
			String title = StringUtil.formatMoney(denom.value);
			// A denomination of 100000 at rate 0.95 is priced 95000, with the fraction cut off by
			// the cast to long.
			String value = StringUtil.formatMoney((long) (denom.value * exchangeRate));
			addDataCell(exchangeValueTable, title, rowTitleStyle);
			addDataCell(exchangeValueTable, value, rowValueStyle);
			exchangeValueTable.row();
			i++;
		}

		mainInputTable.add(exchangeValueTable).width(420).top();
		mainInputTable.row();

		Button continueButton = UI.createTextButton(getString("CONTINUE"), "btn_positive", new Callback() {

			@Override
			public void call() throws Exception {
				initTransaction();
			}
		});
		// The button goes into the left column, under the cost row.
		table.add(continueButton).size(200, 58);

		contentCell = add(mainInputTable);
	}

	private void showMainInputForm() {
		contentCell.setActor(mainInputTable);
	}

	private void initTransaction() throws Exception {
		inputValidator.validate();

		if (inputValidator.isFormInvalid()) {
			return;
		}

		final OutboundMessage msgInitTransaction = new OutboundMessage("WITHDRAW_BY_WALLET");
		msgInitTransaction.writeAscii(channelCode);
		// Step byte 1 starts the transaction with account number, owner, bank code and amount, in
		// that order.
		msgInitTransaction.writeByte((byte) 1);
		final String accountNumber = accountNumberField.getText();
		final String accountOwner = accountOwnerField.getText();
		// The selected item's value is what applySelectBox built from the map entry.
		final String bankCode = ((SelectBoxItem) bankNameField.getSelected()).getValue().toString();
		final String moneyAmount = moneyAmountField.getText();
		msgInitTransaction.writeAscii(accountNumber);
		msgInitTransaction.writeAscii(accountOwner);
		msgInitTransaction.writeAscii(bankCode);
		msgInitTransaction.writeLong(Long.parseLong(moneyAmount));
		GU.send(msgInitTransaction, new ResponseHandler() {

			@Override
			public boolean handle(InboundMessage res, boolean success, String message) {
				if (success) {
					try {
						final String otpDueTime = res.readAscii();
						// The global flag alone decides whether a one-time code is asked for.
						// Without it, step 2 goes out at once with an empty code.
						if (App.phoneVerificationRequired) {

							PhoneVerifier phoneVerifier = GU.getApp().getPhoneVerifier();
							phoneVerifier.verify("Phone verification", otpDueTime, new ArgCallback<String>() {

								@Override
								public void call(String code) throws Exception {
									// A null or empty code sends nothing, and the form stays as it
									// is.
									if (code != null && !code.isEmpty()) {
										callWithdraw(code);
									}
								}
							});
						}
						else {
							callWithdraw("");
						}
					}
					catch (Exception e) {
						// Any failure while reading the reply or sending step 2 is shown to the
						// player as a general alert.
						GU.alert(e.getMessage(), GU.ALERT_GENERAL);
						e.printStackTrace();
					}
				}

				return success;
			}
		}, true, true);
	}

	public void callWithdraw(String code) throws Exception {
		final OutboundMessage msgCallWithdraw = new OutboundMessage("WITHDRAW_BY_WALLET");
		msgCallWithdraw.writeAscii(channelCode);
		msgCallWithdraw.writeByte((byte) 2);
		// Step byte 2 carries the one-time code, which is empty when no verification was asked
		// for.
		msgCallWithdraw.writeLongAscii(code);

		GU.send(msgCallWithdraw, new ResponseHandler() {

			@Override
			public boolean handle(InboundMessage res, boolean success, String message) throws Exception {
				if (success) {
					updateExpectedAmount();
				}

				// The form is shown again whether or not the withdrawal succeeded.
				showMainInputForm();
				return success;
			}
		}, false, true);
	}

	public void updateExpectedAmount() {
		String toMoneyStr = "";

		try {
			// With an amount of "2000" at rate 0.95 the label shows 1900. Empty or non-numeric
			// text throws, so the label is left empty.
			long toMoney = (long) (Long.valueOf(moneyAmountField.getText()) * this.exchangeRate);
			toMoneyStr = StringUtil.formatMoney(toMoney);
		}
		catch (Exception e) {
		}

		costLabel.setText(toMoneyStr);
	}

	protected Cell addHeaderCell(Table table, String content) {
		VisLabel label = new VisLabel(content, "table_row_hdr");
		label.setAlignment(Align.center);
		return table.add(label).growX().fill();
	}

	protected Cell addDataCell(Table table, String content, String style) {
		VisLabel label = new VisLabel(content, style);
		label.setAlignment(Align.center);
		return table.add(label).growX().fill();
	}

	/**
	 * Text fields get the localized caption as placeholder text. Other controls, such as the bank
	 * box, get no caption.
	 */
	private Cell addInputControl(Table parent, String attrName, Actor control) {
		String captionStr = getString(attrName);

		if (control instanceof VisTextField) {
			((VisTextField) control).setMessageText(captionStr);
		}

		return parent.add(control).growX();
	}

	/**
	 * Every key is looked up under the WITHDRAW_TO_BANK prefix.
	 */
	private String getString(String key) {
		return GU.getString("WITHDRAW_TO_BANK." + key);
	}

	/**
	 * Holds one withdrawable value as read from the server.
	 */
	private static class Denomination {
		public int value;
	}
}
