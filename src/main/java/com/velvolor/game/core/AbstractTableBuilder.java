/*
 * Builds, lays out and reads back the widgets of the create-table and table-configuration dialogs.
 * fillFormElements creates named widgets and layoutFormElements places each under a localized
 * label. extractAttrs later finds them again by actor name, so each widget's name must equal its
 * attribute key. showCreationForm hands the chosen bet level and attributes to zone.createTable.
 * showConfigurationForm lets a table owner send a CONFIG message with the new name and password.
 * Subclasses extend the form through getAttrNames, getAttrDesc and getControlWidth.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Array;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.SelectBoxItem;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class AbstractTableBuilder implements ITableBuilder {
	protected Zone zone;

	/**
	 * Searches the whole actor tree under parent by name. A select box yields its selected item's
	 * value as text and assumes the items are SelectBoxItem. Either text field type yields its
	 * text. A missing actor or any other type yields null.
	 */
	public String extractAttr(Table parent, String name) {
		final Actor actor = parent.findActor(name);
		if (actor instanceof SelectBox) {
			return String.valueOf(((SelectBoxItem) ((SelectBox) actor)
					.getSelected()).getValue());
		} else if (actor instanceof TextField) {
			return ((TextField) actor).getText();
		} else if (actor instanceof VisTextField) {
			return ((VisTextField) actor).getText();
		} else {
			return null;
		}
	}

	/**
	 * Only keys listed by getAttrNames are copied, so betAmt is left out unless a subclass adds
	 * it. Null values are skipped, leaving the key absent rather than mapped to null.
	 */
	public void fillAttrs(Table parent, Map<String, String> container) {
		final String[] attrs = (getAttrNames()).toArray(new String[0]);
		for (String attr : attrs) {
			final String value = extractAttr(parent, attr);
			if (value != null) {
				container.put(attr, value);
			}
		}
	}

	/**
	 * Returns a new list on each call, so subclasses can call super and append their own keys.
	 */
	protected LinkedList<String> getAttrNames() {
		LinkedList<String> attrs = new LinkedList<String>();
		attrs.add("formattedName");
		attrs.add("password");
		return attrs;
	}

	public Map<String, String> extractAttrs(Table parent) {
		final Map<String, String> attrs = new HashMap<String, String>();
		fillAttrs(parent, attrs);
		return attrs;
	}

	/**
	 * A null map gives defaultValue directly. Otherwise the stored value and the default are
	 * passed to StringUtil.nvl.
	 */
	protected String getAttrValue(Map<String, String> attrs, String name,
			String defaultValue) {
		if (attrs == null)
			return defaultValue;
		return StringUtil.nvl(attrs.get(name), defaultValue);
	}

	/**
	 * Unknown names are ignored, and only VisTextField and SelectBox controls are changed. Any
	 * other actor type is left as it is.
	 */
	protected void disableElement(Map<String, Actor> elements,
			String name) {
		final Actor e = elements.get(name);
		if (e == null) {
			return;
		} else if (e instanceof VisTextField) {
			final VisTextField field = (VisTextField) e;
			field.setReadOnly(true);
			field.setDisabled(true);
		} else if (e instanceof SelectBox) {
			((SelectBox<?>) e).setDisabled(true);
		}
	}

	/**
	 * With values null (the creation form) the name and password fields stay editable. With values
	 * present they become read-only and disabled when readonly is false. Callers pass table
	 * ownership here, so only an owner can edit. The bet box is then always disabled.
	 */
	public Map<String, Actor> fillFormElements(
			Map<String, String> values, boolean readonly) {
		final Map<String, Actor> formElements = new LinkedHashMap<String, Actor>();

		final VisTextField tableName = new VisTextField(getAttrValue(values,
				"formattedName", ""));
		tableName.setName("formattedName");

		final VisTextField password = new VisTextField(getAttrValue(values,
				"password", ""));
		password.setPasswordCharacter('*');
		password.setPasswordMode(true);
		password.setName("password");

		final Array<SelectBoxItem> betAmounts = new Array<SelectBoxItem>();
		final String currencyUnit = GU.getString("MONEY_UNIT");
		final double entranceRate = GU.getCPlayer().getEntranceRate();
		long cash = GU.getCPlayer().getCurrencyAvailableBalance();
		// The first amount is always offered. Later ones stop at the first amount the balance
		// cannot cover at the entrance rate. Example: amounts 100, 500, 1000, rate 2, cash 1500
		// gives 100 kept, 1000 ≤ 1500 keeps 500, and 2000 > 1500 stops the loop. Each item's value
		// is its index i, not the amount.
		for (int i = 0; i < zone.betAmounts.size(); i++) {

			if (i > 0) {
				int betAmt = zone.betAmounts.get(i).intValue();
				if (cash < (betAmt * entranceRate)) {
					break;
				}
			}

			betAmounts.add(new SelectBoxItem(StringUtil.formatMoney(zone.betAmounts.get(i).intValue())
					+ " " + currencyUnit, i));
		}

		// The preselected entry comes from the betAmt attribute, or "3" when it is absent, parsed
		// to an int.
		final SelectBox<SelectBoxItem> betAmt = UI.createSelectBox(betAmounts,
				StringUtil.parseInt(getAttrValue(values,
						"betAmt", "3")));

		betAmt.setName("betAmt");

		if (values != null) {
			tableName.setReadOnly(!readonly);
			tableName.setDisabled(!readonly);

			password.setReadOnly(!readonly);
			password.setDisabled(!readonly);

			betAmt.setDisabled(true);
		}

		formElements.put("formattedName", tableName);
		formElements.put("password", password);
		formElements.put("betAmt", betAmt);

		return formElements;
	}

	public void layoutFormElements(Table layout,
			Map<String, Actor> formElements) {
		// Name and password share the first row at a fixed width. row() then moves the bet
		// selector onto its own row, where it grows to fill.
		layout.defaults().space(16, 24, 16, 24);

		final float width = getControlWidth();

		addInputControl(layout, "TABLE_NAME", formElements.get("formattedName")).width(
						width);

		addInputControl(layout, "PASSWORD", formElements.get("password")).width(width).row();

		addInputControl(layout, "BET_AMT", formElements.get("betAmt")).grow();
	}
	
	/**
	 * Stacks the localized label above the control. It returns the Cell so callers can chain
	 * sizing and row calls.
	 */
	public Cell addInputControl(Table layout, String key, Actor ctrl) {
		final Label label = new VisLabel(GU.getString(key), "input");
		final VerticalGroup ctrlContainer = new VerticalGroup().space(4)
				.grow();

		ctrlContainer.addActor(label);
		ctrlContainer.addActor(ctrl);

		return layout.add(ctrlContainer);
	}

	@Override
	public void showCreationForm(final String roomId, final Callback callback) {
		// Widgets are built once, before the dialog exists, and createUI then adds them to the
		// dialog's content table.
		final Map<String, Actor> formElements = fillFormElements(null,
				false);

		GU.showDialog(new AppDialog(GU.getString("CREATE_TABLE"),
				false) {
			@Override
			protected void createUI(Table content) {
				layoutFormElements(content, formElements);

				addButton("CREATE_TABLE", 1,
						new Callback() {
							@Override
							public void call() {
								final Table layout = getContentTable();

								final SelectBox<SelectBoxItem> betAmtSelector = layout
										.findActor("betAmt");

								// Nothing is sent if the bet selector cannot be found in the
								// dialog.
								if (betAmtSelector == null) {
									return;
								}

								// The selected value is the index stored by fillFormElements,
								// narrowed to a byte level.
								final byte betAmtLv = ((Integer) betAmtSelector
										.getSelected().getValue()).byteValue();

								final Map<String, String> tableAttrs = extractAttrs(layout);
								try {
									zone.createTable(roomId, betAmtLv,
											tableAttrs, callback);
								} catch (Exception e) {
									GU.handleException(e);
								}
							}
						});

				addButton("CANCEL", 0, null);
			}
		});
	}

	@Override
	public void showConfigurationForm(final AbstractGameTable zoneTable) {
		// The form is prefilled from the current player's stored table attributes.
		final Map<String, String> values = GU.getCPlayer()
				.getTableAttrs();

		final Map<String, Actor> formElements = fillFormElements(
				values, zoneTable.currentPlayerIsTableOwner());

		GU.showDialog(new AppDialog(GU
				.getString("TABLE_CONFIGURATION"), false) {
			@Override
			protected void createUI(Table contentTbl) {
				layoutFormElements(contentTbl, formElements);
				// Non-owners get a view-only dialog with no update button.
				if (zoneTable.currentPlayerIsTableOwner()) {
					addButton("UPDATE", 1,
							new Callback() {
								@Override
								public void call() {
									try {
										Table contentTbl = getContentTable();
										OutboundMessage req = new OutboundMessage(
												"CONFIG");

										// The leading byte 2 matches the two name/value pairs
										// written after it. Each pair is an ASCII key followed by
										// a string value.
										req.writeByte((byte) 2);
										req.writeAscii("formattedName");
										req.writeString(extractAttr(contentTbl,
												"formattedName"));
										req.writeAscii("password");
										req.writeString(extractAttr(contentTbl,
												"password"));

										GU.send(req,
												new DefaultResponseHandler(),
												true, true);
									} catch (Exception e) {
										GU.handleException(e);
									}
								}
							});
				}
			}
		});
	}

	/**
	 * Builds labels by passing each value through getAttrDesc. By default that returns the number
	 * itself as text.
	 */
	protected SelectBox createSelectBox(int[] values, String attr,
			Map<String, String> attrs, int defaultValue) {
		final String[] txt = new String[values.length];

		for (int i = 0; i < values.length; i++) {
			txt[i] = getAttrDesc(attr, String.valueOf(values[i]));
		}

		return createSelectBox(values, txt, attr, attrs, defaultValue);
	}

	protected SelectBox createSelectBox(int[] values, String[] text,
			String attr, Map<String, String> attrs, int defaultValue) {
		final Array<SelectBoxItem> list = new Array<SelectBoxItem>();

		for (int i = 0; i < values.length; i++) {
			list.add(new SelectBoxItem(text[i], values[i]));
		}

		// A stored attribute value overrides defaultValue. It is parsed with StringUtil.parseInt.
		if (attrs != null) {
			final String curValue = attrs.get(attr);
			if (curValue != null) {
				defaultValue = StringUtil.parseInt(curValue);
			}
		}

		final SelectBox<SelectBoxItem> rules = UI.createSelectBox(list,
				defaultValue);

		// The box is named after attr so that extractAttr can locate it later.
		rules.setName(attr);

		return rules;
	}

	@Override
	public String getAttrDesc(String attr, String value) {
		return value;
	}

	protected float getControlWidth() {
		// Width in pixels for the name and password fields in layoutFormElements.
		return 130;
	}

	/**
	 * fillFormElements and showCreationForm dereference zone, so it must not be null.
	 */
	public AbstractTableBuilder(Zone zone) {
		super();
		this.zone = zone;
	}
}
