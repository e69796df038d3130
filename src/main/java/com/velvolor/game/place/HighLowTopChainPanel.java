/*
 * Builds a ranking screen for high-low betting chains with two parts. The left column holds a cup
 * image, a label for the player's current chain, and one tab button per period read from the
 * dictionary node "HL_BET.TOP_CHAIN.<periodType>". Beside it is a remote list of top chains, whose
 * requests carry the game type, currency, result, period type and the selected period. The
 * constructor sends "HL_BET.CURRENT_CHAIN" to fill the label, then loads the list. Choosing a tab
 * stores its period, saves it as a preference and reloads the list; on the next open, the saved
 * preference selects the tab again.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.dic.DicNode;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.BorderedTable;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class HighLowTopChainPanel extends VisTable {
	/**
	 * The selected period, written into every list request. It stays 0 unless the saved preference
	 * matches a tab or a tab is clicked.
	 */
	private byte period = 0;
	
	/**
	 * This panel is created before the constructor assigns the final fields. fillRequestParameter
	 * reads them only when a request is built, and the first loadData() comes at the end of the
	 * constructor, after they are set.
	 */
	private RemoteDataListPanel dataListPanel = new RemoteDataListPanel(new BorderedTable(), "HL_BET.TOP_CHAIN") {
		@Override
		protected void fillRequestParameter(OutboundMessage ou) throws Exception {
			ou.writeByte(gameType);
			ou.writeByte(currency);
			ou.writeByte(result);
			ou.writeByte(periodType);
			ou.writeByte(HighLowTopChainPanel.this.period);
			super.fillRequestParameter(ou);
		}		
		
		@Override
		protected Cell addDataCell(Object[] dataRow, int rowIndex, int columnIndex, RemoteDataPanel.Column column, String text, int alignment) {
			// In the rank column, a rank below 3 is drawn as the image "rank_" plus the cell text;
			// for example "2" uses "rank_2". The image sits on the row's normal background, and
			// other ranks fall through to the text paths below.
			if(columnIndex == 0) {
				Label.LabelStyle ls = getCellLabelStyle(dataRow, rowIndex, null, -1);
				int rank = StringUtil.parseInt(text);
				if(rank < 3) {
					Table panel = new VisTable().background(ls.background);
					Image img = new VisImage("rank_" + text);
					panel.add(img);
					Cell cell = contentTable.add(panel);
					formatCell(cell, columnIndex, column);
					return cell;
				}
			}
			
			// A row whose second column equals the current player's full name is drawn in the
			// large font in yellow. The style is copied first, so the shared cell style stays
			// unchanged.
			if(GU.getCPlayer().getFullName().equals(dataRow[1])) {
				Label.LabelStyle ls = new Label.LabelStyle(getCellLabelStyle(dataRow, rowIndex, column, columnIndex));
				ls.font = GU.getFont("large");
				ls.fontColor = new Color(0xFFFF00FF);
				
				Label l = new VisLabel(text, ls);
				l.setAlignment(alignment);
				Cell cell = contentTable.add(l);
				formatCell(cell, columnIndex, column);
				return cell;
			}
			
			return super.addDataCell(dataRow, rowIndex, columnIndex, column, text, alignment);
		}
	}; 
	
	private final byte gameType;
	private final byte currency;
	private final byte result;
	private final byte periodType;
	
	public HighLowTopChainPanel(final byte gameType, final byte currency, final byte result, final byte periodType) throws Exception {
		this.gameType = gameType;
		this.currency = currency;
		this.result = result;
		this.periodType = periodType;
		
		String prefPeriod = App.getPref("HL_BET.TOP_CHAIN", "period");
		ButtonGroup periodButtonGroup = new ButtonGroup();
		
		final Table leftPanel = new VisTable();
		leftPanel.defaults().space(8);
		// cup
		{
			Image img = new VisImage("hl_bet_cup");
			leftPanel.add(img).pad(-72f, -24f, 0, -32f).row();
		}
		
		// current chain
		final Label currentChainLabel;
		{
			currentChainLabel = new VisLabel("", "m-small");
			currentChainLabel.setAlignment(Align.center);
			currentChainLabel.setWrap(true);			
			leftPanel.add(currentChainLabel).height(36).fill().row();
		}
		
		// Tabs appear in dictionary order. Each node name goes through Byte.valueOf, so a name
		// that is not a decimal byte throws and the constructor fails.
		for(DicNode periodNode : ((App)GU.getApp()).dic.getChild("HL_BET.TOP_CHAIN." + periodType).getChildList()) {
			final byte period = Byte.valueOf(periodNode.getNodeName());
			final String periodname = periodNode.getValue();
			
			final VisTextButton periodButton = new VisTextButton(periodname, "btn_tab");
			periodButton.getLabel().setWrap(true);
			GU.addClickCallback(periodButton, new Callback() {
				public void call() throws Exception {
					// Clicking the tab that is already selected does nothing, so the list is not
					// reloaded for no reason.
					if(HighLowTopChainPanel.this.period == period) return;
					
					HighLowTopChainPanel.this.period = period;
					App.savePref("HL_BET.TOP_CHAIN", "period", String.valueOf(period));
					// reset() runs before loadData(), so the reload starts from the list's initial
					// state and its request carries the new period.
					dataListPanel.reset();
					dataListPanel.loadData();
				}
			});
			
			leftPanel.add(periodButton).size(200,58).row();
			periodButtonGroup.add(periodButton);
			// The period field is set here only when the saved preference names this tab.
			if(prefPeriod != null && prefPeriod.equals(periodNode.getNodeName())) {
				periodButton.setChecked(true);
				HighLowTopChainPanel.this.period = period;
			}
		}
			
		defaults().space(16);
		add(leftPanel).bottom();
		add(dataListPanel).grow();
		
		OutboundMessage ou = new OutboundMessage("HL_BET.CURRENT_CHAIN");
		ou.writeByte(gameType);
		ou.writeByte(currency);
		ou.writeByte(result);
		GU.send(ou, new ResponseProcessor() {
			public void process(InboundMessage in) throws Exception {
				// The reply holds the chain length as a short, followed by its value as a long.
				// These fill the $length$ and $value$ placeholders of the localized label text.
				short chain = in.readShort(); 
				long value = in.readLong();
				
				String rankStr = GU.getString("HL_BET.CURRENT_CHAIN");
				rankStr = StringUtil.replaceAll(rankStr, "$length$", String.valueOf(chain));
				rankStr = StringUtil.replaceAll(rankStr, "$value$", String.valueOf(StringUtil.formatLongMoney(value)));
				currentChainLabel.setText(rankStr);
			}
		}, false, true);
		
		dataListPanel.loadData();		
	}

}
