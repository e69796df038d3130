/*
 * Shows the detail of one high-low session in a dialog. DetailPanel builds a fixed layout of two
 * avatars around three dice, two bet lists, and a row of totals. fillData requests the session
 * data with the type, a zero byte and the transaction code, then reads the reply into a
 * HighLowHistRecord. From that record it fills the labels and dice images and moves the sum label
 * toward the winning side. Only after that does it reset both BetDetailPanel lists and load them
 * one after the other; each list sends the same parameters plus its own decision index.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.Date;

/**
 * Keeps the type and transaction code until call, which passes them unchanged to a new DetailPanel
 * inside the dialog.
 */
public class ShowHighLowSessionDetailCallback implements Callback {

	private byte type;
	private String transCode;

	public ShowHighLowSessionDetailCallback(byte type, String transCode) {
		this.type = type;
		this.transCode = transCode;
	}

	@Override
	public void call() throws Exception {
		GU.showDialog(new AppDialog(GU.getString("HL_BET_DETAIL"), true) {

			@Override
			protected void createUI(Table mainTable) {
				DetailPanel panel = new DetailPanel(type, transCode);
				// An exception from fillData is caught here, so the panel is still added and the
				// dialog opens with empty labels.
				try {
					panel.fillData();
				} catch (Exception e) {
					GU.handleException(e);
				}
				mainTable.add(panel).size(1160f, 596f);
				mainTable.pad(16f);
				getButtonsTable().pad(0f);
			}
		});
	}

	/**
	 * Fields are filled in the exact order the session reply is read in fillData.
	 */
	static class HighLowHistRecord {

		public String transCode;
		public long time;
		public byte[] diceValues;
		public long highBetAmount;
		public long highRefundAmount;
		public int highPlayerCount;
		public int highBetDetailCount;
		public long lowBetAmount;
		public long lowRefundAmount;
		public int lowPlayerCount;
		public int lowBetDetailCount;
		public int currency;
	}

	/**
	 * The detail panel
	 */
	static class DetailPanel extends VisTable {

		private HighLowHistRecord record;
		private Byte type;
		private String transCode;

		private Table infoTable = new VisTable();
		private VisLabel transCodeLabel = new VisLabel("", "small");
		private VisLabel startTimeLabel = new VisLabel("", "small");
		private VisLabel diceResultLabel = new VisLabel("", "large");
		private VisLabel totalHighBetLabel = new VisLabel("", "small", new Color(0xfdd900ff));
		private VisLabel totalHighRefundLabel = new VisLabel("", "small", new Color(0xfdd900ff));
		private VisLabel totalLowBetLabel = new VisLabel("", "small", new Color(0xfdd900ff));
		private VisLabel totalLowRefundLabel = new VisLabel("", "small", new Color(0xfdd900ff));
		private VisImage dice1Image = new VisImage(GU.getDrawable("dice1"));
		private VisImage dice2Image = new VisImage(GU.getDrawable("dice2"));
		private VisImage dice3Image = new VisImage(GU.getDrawable("dice3"));
		/**
		 * Index 0 is shown in the left column under avatar "_0" beside the high totals, and index
		 * 1 in the right column beside the low totals.
		 */
		private RemoteDataPanel[] detailPanels = new RemoteDataPanel[2];

		/**
		 * Constructor of {@link DetailPanel} class
		 */
		public DetailPanel(byte type, String transCode) {
			this.type = type;
			this.transCode = transCode;

			// The loop index doubles as the decision byte, so detailPanels[i] requests rows for
			// decision i.
			for (byte i = 0; i < detailPanels.length; i++) {
				detailPanels[i] = new BetDetailPanel(i);
			}

			totalHighBetLabel.setAlignment(Align.center);
			totalHighRefundLabel.setAlignment(Align.center);
			totalLowBetLabel.setAlignment(Align.center);
			totalLowRefundLabel.setAlignment(Align.center);

			// Centering each origin makes the -15 degree rotation turn each die about its middle.
			// The positions are centers 64 apart, at x -64, 0 and 64 around the group origin.
			dice1Image.setOrigin(Align.center);
			dice2Image.setOrigin(Align.center);
			dice3Image.setOrigin(Align.center);
			dice1Image.setRotation(-15f);
			dice2Image.setRotation(-15f);
			dice3Image.setRotation(-15f);
			dice1Image.setPosition(-64f, 0f, Align.center);
			dice2Image.setPosition(0f, 0f, Align.center);
			dice3Image.setPosition(64f, 0f, Align.center);

			diceResultLabel.setSize(48f, 48f);
			diceResultLabel.setAlignment(Align.center);

			infoTable.add(transCodeLabel).expand().left().row();
			infoTable.add(startTimeLabel).expand().left();
			// Added with addActor rather than add, so the table layout ignores it and layout()
			// positions it by hand.
			addActor(infoTable);

			Drawable avaDrawable1 = GU.getDrawable("hl_bet_avatar_" + type + "_0");
			add(new VisImage(avaDrawable1)).pad(12f).size(avaDrawable1.getMinWidth() * 0.6f, avaDrawable1.getMinHeight() * 0.6f);

			// A plain Group does no layout, so its children keep their explicit centered
			// positions; fillData later moves the result label.
			Group diceGroup = new Group();
			diceGroup.addActor(dice1Image);
			diceGroup.addActor(dice2Image);
			diceGroup.addActor(dice3Image);
			diceGroup.addActor(diceResultLabel);

			add(diceGroup).padLeft(8f).padRight(8f);

			Drawable avaDrawable2 = GU.getDrawable("hl_bet_avatar_" + type + "_1");
			add(new VisImage(avaDrawable2)).pad(12f).size(avaDrawable2.getMinWidth() * 0.6f, avaDrawable2.getMinHeight() * 0.6f);
			row();

			add(detailPanels[0]).minWidth(512f).padTop(12f).growY();
			// The empty middle cell sits under the dice group, so the two lists line up with the
			// avatars.
			add();
			add(detailPanels[1]).minWidth(512f).padTop(12f).growY();
			row();

			// The same tinted drawable backs both total panels.
			Drawable totalBackBg = GU.tint("rect", new Color(0x88));
			totalBackBg.setTopHeight(4f);
			totalBackBg.setBottomHeight(4f);
			Table totalPanel = new VisTable().background(totalBackBg);

			VisLabel lbl = new VisLabel(getString("TOTAL"), "small");
			lbl.setColor(new Color(0x02fe91ff));
			// The left panel runs TOTAL, refund, bet and the right one mirrors it as bet, refund,
			// TOTAL. This puts the two bet totals next to each other in the middle.
			totalPanel.add(lbl).padLeft(16f).growX().fill();
			totalPanel.add(totalHighRefundLabel).width(116f);
			totalPanel.add(totalHighBetLabel).width(116f);
			add(totalPanel).growX();

			add();

			totalPanel = new VisTable().background(totalBackBg);
			totalPanel.add(totalLowBetLabel).width(116f);
			totalPanel.add(totalLowRefundLabel).width(116f);
			lbl = new VisLabel(getString("TOTAL"), "small");
			lbl.setColor(new Color(0x02fe91ff));
			lbl.setAlignment(Align.right);
			totalPanel.add(lbl).padRight(16f).growX().fill();
			add(totalPanel).growX();

		}

		@Override
		public void layout() {
			// super.layout runs first so getHeight is current. With Align.left the y value is the
			// vertical center, so for a height of 596 the center is 596 - 28 - 8 = 560 and the top
			// edge sits 8 below the panel top.
			super.layout();
			infoTable.setSize(180f, 56f);
			infoTable.setPosition(8f, getHeight() - infoTable.getHeight() / 2f - 8f, Align.left);
		}

		/**
		 * Retrieve and fill data to all panels
		 */
		public void fillData() throws Exception {
			OutboundMessage msg = new OutboundMessage("HL_BET.GET_SESSION_DATA");
			msg.writeByte(type);
			// This zero byte is also written in the same position by BetDetailPanel requests.
			msg.writeByte((byte) 0);
			msg.writeAscii(transCode);
			GU.send(msg, new ResponseProcessor() {

				@Override
				public void process(InboundMessage msg) throws Exception {
					record = new HighLowHistRecord();
					record.transCode = transCode;
					// The reads must follow the reply layout: a long time, three dice bytes, then
					// high and low groups. Each group is a bet long, a refund long, a player count
					// int and a detail count int.
					record.time = msg.readLong();
					record.diceValues = new byte[3];
					record.diceValues[0] = msg.readByte();
					record.diceValues[1] = msg.readByte();
					record.diceValues[2] = msg.readByte();
					record.highBetAmount = msg.readLong();
					record.highRefundAmount = msg.readLong();
					record.highPlayerCount = msg.readInt();
					record.highBetDetailCount = msg.readInt();
					record.lowBetAmount = msg.readLong();
					record.lowRefundAmount = msg.readLong();
					record.lowPlayerCount = msg.readInt();
					record.lowBetDetailCount = msg.readInt();

					transCodeLabel.setText(getString("TRANS_CODE") + ": #" + record.transCode);
					startTimeLabel.setText(getString("START_TIME") + ": " + StringUtil.formatDate(new Date(record.time), "dd/MM HH:mm:ss"));
					totalHighBetLabel.setText(StringUtil.formatLongMoney(record.highBetAmount));
					totalHighRefundLabel.setText(StringUtil.formatLongMoney(record.highRefundAmount));
					totalLowBetLabel.setText(StringUtil.formatLongMoney(record.lowBetAmount));
					totalLowRefundLabel.setText(StringUtil.formatLongMoney(record.lowRefundAmount));
					// Each drawable name is "dice" plus the value, so a die of 5 uses "dice5".
					dice1Image.setDrawable(GU.getDrawable("dice" + record.diceValues[0]));
					dice2Image.setDrawable(GU.getDrawable("dice" + record.diceValues[1]));
					dice3Image.setDrawable(GU.getDrawable("dice" + record.diceValues[2]));
					int sum = record.diceValues[0] + record.diceValues[1] + record.diceValues[2];
					diceResultLabel.setText(String.valueOf(sum));

					// For type 0, a sum over 10 is high, so 4+3+5=12 is high. For any other type
					// an even sum is high, so 3+3+5=11 is low. A high result puts the label at x
					// -136 on the left, otherwise at 136.
					boolean highResult = false;
					if (type == 0) {
						highResult = sum > 10;
					} else {
						highResult = sum % 2 == 0;
					}

					diceResultLabel.setPosition(highResult ? -136f : 136f, 0f, Align.center);

					// Both lists are reset before loading. The second load starts only from the
					// first load's callback, so the two requests run in sequence.
					for (byte i = 0; i < detailPanels.length; i++) {
						detailPanels[i].reset();
					}
					detailPanels[0].loadData(new Callback() {

						@Override
						public void call() throws Exception {
							detailPanels[1].loadData();
						}
					});
				}
			}, true, true);
		}

		/**
		 * Retrieve a localized string under the HL_BET_DETAIL prefix
		 */
		public String getString(String key) {
			// For example, getString("TOTAL") looks up "HL_BET_DETAIL.TOTAL".
			return GU.getString("HL_BET_DETAIL." + key);
		}

		/**
		 * The detail panel, listing the bet details of one side
		 */
		class BetDetailPanel extends RemoteDataListPanel {

			/**
			 * Either 0 or 1, taken from the DetailPanel constructor loop.
			 */
			private byte decision;

			/**
			 * Constructor of {@link BetDetailPanel} class
			 */
			public BetDetailPanel(byte decision) {
				super(new VisTable(), "HL_BET.LIST_SESSION_DETAIL");
				this.decision = decision;
				// Set after the super call; each page requests 25 rows.
				this.pageSize = 25;
			}

			@Override
			protected void fillRequestParameter(OutboundMessage msg) throws Exception {
				// The session parameters and decision come first, and the base class appends its
				// own parameters after them.
				msg.writeByte(type);
				msg.writeByte((byte) 0);
				msg.writeAscii(transCode);
				msg.writeByte(decision);
				super.fillRequestParameter(msg);
			}

			@Override
			public Label.LabelStyle createCellLabelStyle(Object[] rowData, int rowIndex, Column col, int colIndex) {
				Label.LabelStyle style = super.createCellLabelStyle(rowData, rowIndex, col, colIndex);
				// Only the font is changed; every other style property comes from the base class.
				style.font = GU.getFont("small");
				return style;
			}

			@Override
			protected Cell addDataCell(Object[] rowData, int rowIndex, int colIndex, Column col, String value, int align) {
				// column type 4 holds a timestamp
				if (col.type == RemoteDataPanel.TYPE_LONG) {
					// This cast assumes the row value is a Long. The date pattern matches the
					// start time label.
					value = StringUtil.formatDate(new Date((Long) rowData[colIndex]), "dd/MM HH:mm:ss");
				}
				System.out.println("XXXX: " + value);
				return super.addDataCell(rowData, rowIndex, colIndex, col, value, align);
			}

			@Override
			protected void addHeaderCell(String headerTitle) {
				// The LabelStyle copy constructor keeps the font change off the skin's shared
				// header style.
				Label.LabelStyle style = new Label.LabelStyle(VisUI.getSkin().get(getHeaderLabelStyleName(), Label.LabelStyle.class));
				style.font = GU.getFont("small");
				VisLabel lbl = new VisLabel(headerTitle, style);
				lbl.setAlignment(Align.center);
				contentTable.add(lbl).fill();
			}

			@Override
			public void formatCell(Cell cell, int colIndex, Column col) {
				// PLAYER deliberately falls through to CREATED, so player cells get an ellipsis
				// and a width of 140. Every other column gets 116, the same width as the total
				// labels.
				switch (col.code) {
				case "PLAYER":
					((Label) cell.getActor()).setEllipsis(true);
					// no break
				case "CREATED":
					cell.width(140f);
					break;
				default:
					cell.width(116f);
					break;
				}
				// Applied after the width so the actor stretches to fill its cell in every branch.
				cell.fill();
			}
		}
	}
}
