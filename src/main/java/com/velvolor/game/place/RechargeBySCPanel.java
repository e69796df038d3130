/*
 * Builds a card recharge panel with three columns: card type buttons on the left, a grid of
 * denominations and what each exchanges for in the centre, and a PIN, serial and captcha form on
 * the right. The constructor sends GET_SC_RECHARGE_DATA, and the reply fills the rate rows, the
 * card type buttons and the card type definitions, then selects the first type. Picking a type, by
 * button or through the select box, runs changeCardType, which rebuilds the PIN and serial
 * validators from that type's length limits. Submitting through call checks the form, the type and
 * the denomination, then sends RECHARGE_BY_SC and reports the value returned.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.CaptchaTable;
import com.velvolor.game.ui.SelectBoxItem;
import com.velvolor.util.StringUtil;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RechargeBySCPanel extends VisTable implements Callback {

	/**
	 * Rules for one card type, read from the reply in this order: code, name, PIN min and max,
	 * serial min and max, serial flag, then a count-prefixed list of long card values.
	 */
	static class CardTypeDefinition {
		public String cardTypeCode, cardTypeName; 
		public long[] cardValues;
		public byte minPinLength, maxPinLength, minSerialLength, maxSerialLength;
		public boolean serialRequired;
	}

	static class ExchangeRate {
		public int denomination, amount, promotion;
		
		/**
		 * Promotion is a percentage added on top, with the fraction cut off; for example amount
		 * 10000 and promotion 15 give 10000 + (int)1500.0 = 11500.
		 */
		public int getAmountWithPromotion() {
			return amount + (int)(amount * (promotion/100f));
		}
	}
	
	/**
	 * Replaced with a new list each time the rate reply is processed, with one entry per grid row
	 * in reply order.
	 */
	private List<ExchangeRate> exchangeRates;
	private VisValidatableTextField cardPinInput = new VisValidatableTextField("");
	private VisValidatableTextField cardSerialInput = new VisValidatableTextField("");
	private FormValidator validator = new FormValidator(null);
	private VisSelectBox<SelectBoxItem<String>> cardTypeInput = new VisSelectBox<SelectBoxItem<String>>();
	private VisSelectBox<SelectBoxItem<Long>> cardValueInput = new VisSelectBox<SelectBoxItem<Long>>();
	private List<CardTypeDefinition> cardTypeDefinitions = new LinkedList<CardTypeDefinition>();
	private CaptchaTable captchaTable = new CaptchaTable(validator);
	private VisTable cardTypeTable = new VisTable();
	private ButtonGroup<Button> cardTypeButtonGroup = new ButtonGroup<Button>();
	/**
	 * Empty until a card type button is clicked; changeCardType prefers it over the select box
	 * value, and call refuses to submit while it is empty.
	 */
	private String cardTypeSelected = "";
	/**
	 * Definition last matched by changeCardType; call returns silently while it is still null.
	 */
	private CardTypeDefinition ctd;
	private Group centerGroup = new Group();
	/**
	 * Maps a grid row index to that row's denomination, so the checked index of cardAmountGroup
	 * can be turned back into a denomination on submit.
	 */
	private Map<Integer, Integer> mapCardValue = new LinkedHashMap<Integer, Integer>();
	/**
	 * Both groups hold one button per grid row, so index n in each belongs to the same row; click
	 * callbacks keep the two checked indexes in step.
	 */
	private ButtonGroup<Button> cardDenominationGroup = new ButtonGroup<Button>();
	private ButtonGroup<Button> cardAmountGroup = new ButtonGroup<Button>();
	private VisTable cardAmountTable;
	
	public RechargeBySCPanel() throws Exception {
		ChangeListener itemListener = new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				try {
					changeCardType();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Selection changes in the select box reapply the type rules; exceptions are printed there
		// and not passed on.
		cardTypeInput.addListener(itemListener);
		cardTypeButtonGroup.setMaxCheckCount(1);
		cardTypeTable.defaults().space(16);
		cardTypeTable.setHeight(300);
		cardTypeTable.add(new VisLabel(GU.getString("RECHARGE_BY_SC.CARD_TYPE"))).top().row();
		VisLabel denominationLabel = new VisLabel(getString("SELECT_CARD_VALUE"));
		denominationLabel.setOrigin(Align.center);
		denominationLabel.setPosition(200, 490, Align.bottom);
		centerGroup.addActor(denominationLabel);
		cardAmountTable = new VisTable();
		cardAmountTable.defaults().uniformX().pad(4, 8, 4, 8);
		cardAmountTable.setSize(400, 400);
		cardAmountTable.setPosition(0, 40);
		centerGroup.addActor(cardAmountTable);		
		
		// The request carries the provider code followed by a zero byte, and the processor below
		// reads the reply's rate rows first, then the card types.
		OutboundMessage m = new OutboundMessage("GET_SC_RECHARGE_DATA");
		m.writeAscii(GU.getProvider());
		m.writeByte((byte)0);
		GU.send(m, new ResponseProcessor() {
			public void process(InboundMessage message) throws Exception {
				exchangeRates = new LinkedList<ExchangeRate>();
				
				// The row count is one signed byte, so this loop reads between 0 and 127 rows.
				byte sz = message.readByte();
				// Existing rows are removed before the header cells are added again, so the grid
				// only shows the latest reply.
				cardAmountTable.clearChildren();
				cardAmountTable.add(new VisLabel(getString("DENOMINATION")));
				cardAmountTable.add(new VisLabel(getString("EXCHANGE"))).row();
				mapCardValue.clear();
				for (int i = 0; i < sz; i++) {
					ExchangeRate cardAmount = new ExchangeRate();
					cardAmount.denomination = message.readInt();
					// Key i equals the position of this row's buttons in both groups, because each
					// pass adds exactly one button to each group.
					mapCardValue.put(i, cardAmount.denomination);
					cardAmount.amount = message.readInt();
					cardAmount.promotion = message.readInt();
					exchangeRates.add(cardAmount);
					VisTextButton btnDenomination = createCardValue(StringUtil.formatLongMoney(cardAmount.denomination), "Denomination", RechargeBySCPanel.this.cardDenominationGroup);
					VisTextButton btnAmount = createCardValue(StringUtil.formatLongMoney(cardAmount.amount), "Amount", RechargeBySCPanel.this.cardAmountGroup);
					GU.addClickCallback(btnDenomination, new Callback() {
						
						@Override
						public void call() throws Exception {
							// Clicking the denomination in a row also checks the exchange button
							// at the same index, e.g. the third denomination checks the third
							// amount.
							cardAmountGroup.getButtons().get(cardDenominationGroup.getCheckedIndex()).setChecked(true);
						}
					});
					cardAmountTable.add(btnDenomination).height(40);
					cardAmountTable.add(btnAmount).height(40).row();
					GU.addClickCallback(btnAmount, new Callback() {
						
						@Override
						public void call() throws Exception {
							// The reverse mirror: clicking an amount checks the denomination in
							// the same row.
							cardDenominationGroup.getButtons().get(cardAmountGroup.getCheckedIndex()).setChecked(true);
						}
					});
				}
				sz = message.readByte();
				for (int i = 0; i < sz; i++) {
					CardTypeDefinition ctd = new CardTypeDefinition();
					ctd.cardTypeCode = message.readAscii();
					// The button is created from the code as soon as it is read, so buttons appear
					// in reply order.
					addCardType(ctd.cardTypeCode);
					ctd.cardTypeName = message.readString();
					ctd.minPinLength = message.readByte();
					ctd.maxPinLength = message.readByte();
					ctd.minSerialLength = message.readByte();
					ctd.maxSerialLength = message.readByte();
					// Only a byte of exactly 1 marks the serial as required.
					ctd.serialRequired = message.readByte() == 1;
					byte csz = message.readByte();
					long[] cardValues = new long[csz];
					for (int j = 0; j < csz; j++) {
						cardValues[j] = message.readLong();
					}
					ctd.cardValues = cardValues;
					cardTypeDefinitions.add(ctd);
				}
				
				// An empty growing cell after the buttons keeps them packed at the top of the
				// column.
				cardTypeTable.add().growY();
				cardTypeInput.setItems(getCardTypeItems());
				// Selecting index 0 and calling changeCardType directly installs the first type's
				// validators; with no types, the PIN and serial fields get no validators here.
				if (cardTypeDefinitions.size() > 0) {
					cardTypeInput.setSelectedIndex(0);
					changeCardType();
				}
			}
		}, true, true);
		
		VisTable rightTable = new VisTable();
		rightTable.defaults().space(16);
		rightTable.add(new VisLabel(getString("CARD_INFOR"))).row();
		rightTable.add().growX().right().row();
		rightTable.add(new VisLabel(getString("ENTER_PIN"))).row();
		addInputControl(rightTable, "CARD_PIN", cardPinInput).row();
		rightTable.add(new VisLabel(getString("ENTER_SERIAL"))).row();
		addInputControl(rightTable, "CARD_SERIAL", cardSerialInput).row();
		rightTable.add(new VisLabel(getString("ENTER_CAPTCHA"))).row();
		addInputControl(rightTable, "CAPTCHA", captchaTable).row();
		rightTable.add(new VisLabel(getString("NOTE"), new Color(Color.RED))).left().row();
		Table submitGroupTable = new VisTable();
		submitGroupTable.defaults().space(16);
		VisTextButton submitBtn = UI.createTextButton(getString("SUBMIT").toUpperCase(), "btn_positive", this);
		submitGroupTable.add(submitBtn).size(200, 58);
		rightTable.add(submitGroupTable);
		
		rightTable.defaults().pad(16);
		defaults().pad(8);
		// Columns are 150 wide for card types and 420 for the grid, and the form column takes the
		// remaining width.
		add(cardTypeTable).width(150).growY().padLeft(0).left().top();
		add(centerGroup).width(420).grow().top();
		add(rightTable).growX().top();
		// One check at a time per group means only one row counts as chosen when call reads the
		// checked index.
		cardDenominationGroup.setMaxCheckCount(1);
		cardAmountGroup.setMaxCheckCount(1);
	}
	
	/**
	 * The style sets only a checked drawable and a font; adding the button to the group ties its
	 * group index to creation order.
	 */
	private VisTextButton createCardValue(String text, String name, ButtonGroup<Button> group) {
		VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
		style.checked = GU.getDrawable("btn_dialog_tab_ck");
		style.font = GU.getFont("medium");
		VisTextButton button = new VisTextButton(text, style);
		group.add(button);
		return button;
	};
	
	private void addCardType(String cardTypeCode) {
		// The drawable name is built from the lower-cased code, e.g. code "ABC" looks up
		// "card_abc".
		Drawable drawable = GU.getDrawable("card_" + cardTypeCode.toLowerCase());
		VisImageButton button = UI.createImageButton(drawable);
		// Type buttons start at 0.6 alpha; a click sets every button in the group to 0.8 and the
		// clicked one to 1, so the chosen type stands out.
		button.getColor().a = 0.6f;
		button.setSize(148, 76);
		button.setChecked(false);
		GU.addClickCallback(button, new Callback() {
			
			@Override
			public void call() throws Exception {
				Array<Button> buttons = cardTypeButtonGroup.getButtons();
				for (int i = 0; i < buttons.size; i++) {
					Button b = buttons.get(i);
					b.getColor().a = 0.8f;
				}
				button.getColor().a = 1;
				cardTypeSelected = cardTypeCode;
				changeCardType();
			}
		});
		cardTypeTable.add(button).row();
		cardTypeButtonGroup.add(button);
	}
	
	/**
	 * Display text is the upper-cased name and the item value is the type code, in definition
	 * order.
	 */
	public Array<SelectBoxItem<String>> getCardTypeItems() {
		Array<SelectBoxItem<String>> items = new Array<SelectBoxItem<String>>();
		for (CardTypeDefinition ctd : cardTypeDefinitions) {
			items.add(new SelectBoxItem<String>(ctd.cardTypeName.toUpperCase(), ctd.cardTypeCode));
		}
		return items;
	}

	public Array<SelectBoxItem<Long>> getCardValueItems(CardTypeDefinition ctd) {
		Array<SelectBoxItem<Long>> items = new Array<SelectBoxItem<Long>>();
		for (Long cardValue : ctd.cardValues) {
			items.add(new SelectBoxItem<Long>(StringUtil.formatLongMoney(cardValue), cardValue));
		}
		return items;
	}
	
	/**
	 * Text fields get the localised label as placeholder text; other actors, such as the captcha
	 * table, are added unchanged. The cell is returned so callers can end the row.
	 */
	private Cell addInputControl(Table form, String labelKey, Actor control) {
		String fieldLabel = getString(labelKey);
		if (control instanceof VisTextField) {
			((VisTextField)control).setMessageText(fieldLabel);
		}
		return form.add(control).growX();
	}

	/**
	 * Prefixes keys with this panel's namespace, e.g. "SUBMIT" becomes "RECHARGE_BY_SC.SUBMIT".
	 */
	private String getString(String key) {
		return GU.getString("RECHARGE_BY_SC." + key);
	}
	
	private void changeCardType() throws Exception {
		if (cardTypeInput.getSelected() == null)
			return;
		String key = cardTypeInput.getSelected().getValue();
		if (key == null || key.isEmpty())
			return;
		// A type picked by button wins over the select box value.
		String selectedCardType = cardTypeSelected.isEmpty() ? key : cardTypeSelected;
		// Clearing first stops a previous type's limits from piling up; if no definition matches,
		// both fields stay without validators and ctd keeps its old value.
		cardPinInput.getValidators().clear();
		cardSerialInput.getValidators().clear();
		for (CardTypeDefinition d : cardTypeDefinitions){
			if (d.cardTypeCode.equals(selectedCardType)) {
				ctd = d;
				cardValueInput.setItems(getCardValueItems(d));
				this.validator.notEmpty(cardPinInput, GU.getString("REQUIRED"));
				this.validator.notEmpty(cardSerialInput, GU.getString("REQUIRED"));
				String lengthViolated = GU.getString("LENGTH_VIOLATED");
				// The placeholders <%p0> and <%p1> take the minimum and maximum, e.g. 12 and 15
				// for a PIN of 12 to 15 characters.
				lengthViolated = StringUtil.replaceAll(lengthViolated, "<%p0>", String.valueOf(d.minPinLength));
				lengthViolated = StringUtil.replaceAll(lengthViolated, "<%p1>", String.valueOf(d.maxPinLength));
				this.validator.length(cardPinInput, d.minPinLength, d.maxPinLength, lengthViolated);
				lengthViolated = GU.getString("LENGTH_VIOLATED");
				lengthViolated = StringUtil.replaceAll(lengthViolated, "<%p0>", String.valueOf(d.minSerialLength));
				lengthViolated = StringUtil.replaceAll(lengthViolated, "<%p1>", String.valueOf(d.maxSerialLength));
				this.validator.length(cardSerialInput, d.minSerialLength, d.maxSerialLength, lengthViolated);
				break;
			}
		}
	}
	
	@Override
	public void call() throws Exception {
		this.validator.validate();
		if (this.validator.isFormInvalid())
			return;
		if (ctd == null)
			return;
		if (cardTypeSelected == null || cardTypeSelected.isEmpty()) {
			GU.alert(getString("CARD_TYPE_REQUIRED"), GU.ALERT_GENERAL);
			return;
		}
		
		// ButtonGroup.getCheckedIndex returns -1 when nothing is checked; the map has no -1 key,
		// so the lookup gives null and the value alert is shown.
		Integer cardDenomination = mapCardValue.get(cardAmountGroup.getCheckedIndex());
		if (cardDenomination == null || cardDenomination <= 0) {
			GU.alert(getString("CARD_VALUE_REQUIRED"), GU.ALERT_GENERAL);
			return;
		}
		
		// Field order: type code, PIN, serial, captcha text, captcha client id, then the
		// denomination as a long.
		OutboundMessage m = new OutboundMessage("RECHARGE_BY_SC");
		m.writeAscii(cardTypeSelected);
		m.writeAscii(cardPinInput.getText());
		m.writeAscii(cardSerialInput.getText());
		m.writeAscii(captchaTable.getText());
		m.writeLong(captchaTable.getClientId());
		m.writeLong(cardDenomination);
		GU.send(m, new ResponseHandler() {

			@Override
			public boolean handle(InboundMessage response, boolean success, String errorString) throws Exception {
				// The captcha is renewed on success and on failure, so the next attempt carries a
				// fresh one.
				captchaTable.updateCaptcha();
				if (success) {
					cardPinInput.setText("");
					cardSerialInput.setText("");
					long recv = response.readLong();
					String message = getString("SUCCESS");
					
					// A value of zero or less switches to the waiting message; either message has
					// $VALUE$ filled with the returned value.
					if (recv <= 0) {
						message = getString("WAITING_FOR_PROGRESSING");
					}
					message = StringUtil.replaceAll(message, "$VALUE$", StringUtil.formatMoney(recv));
					GU.alert(message, GU.ALERT_GENERAL);
					GU.getApp();
				}
				return success;
			}
		}, true, true);
	}
}
