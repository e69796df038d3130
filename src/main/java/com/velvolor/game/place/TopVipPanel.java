/*
 * Shows a ranked list of top VIP players for one period type, with one tab button per period read
 * from the dictionary. The chosen period is written into each list request next to the fixed
 * period type. It is saved in preferences and restored when the panel is built. The first three
 * ranks show an image and the rest show their number.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.dic.DicNode;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.BorderedTable;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class TopVipPanel extends VisTable
{
	/**
	 * Fixed at construction; picks the dictionary branch of period tabs and is sent as the first
	 * request byte.
	 */
	public final byte periodType;
	/**
	 * Holds 0 until a saved preference matches a tab or a tab is clicked.
	 */
	private byte period;
	/**
	 * Its overrides read periodType and period only when a request is built, so the first load
	 * must wait until the constructor has set both.
	 */
	private RemoteDataListPanel dataListPanel = new RemoteDataListPanel(new BorderedTable(), "TOP_VIP_PLAYER")
	{
		@Override
		protected void fillRequestParameter(OutboundMessage request) throws Exception
		{
			request.writeByte(periodType);
			request.writeByte(period);
			super.fillRequestParameter(request);
		}

		@Override
		protected void addIndexCell(Object[] row, int index)
		{
			Label.LabelStyle lstyle;
			// index is zero-based: indices 0 to 2 get the images rank_1 to rank_3, and index 3 is
			// shown as the text 4.
			if (index < 3)
			{
				final Table cellTable = new VisTable();
				lstyle = getCellLabelStyle(row, index, null, -1);
				cellTable.background(lstyle.background);
				// The cell reuses the label style's background so image rows look like the text
				// rows.
				Image img = new VisImage("rank_" + (index + 1));
				cellTable.add(img);
				contentTable.add(cellTable).fill();
			}
			else
			{
				String txt = String.valueOf(index + 1);
				lstyle = getCellLabelStyle(row, index, null, -1); 
				final Label lbl = new VisLabel(txt, lstyle);
				lbl.setAlignment(Align.center);
				contentTable.add(lbl).fill();
			}
		}
	};

	public TopVipPanel(byte periodType) throws Exception
	{
		this.periodType = periodType;
		
		// A single preference key is shared by every period type, so a value saved under one type
		// is matched by node name against another type's tabs.
		String savedPeriod = App.getPref("TOP_VIP_PLAYER", "period");

		ButtonGroup buttonGroup = new ButtonGroup();
		VisTable tabControlTable = new VisTable();
		tabControlTable.defaults().space(16);
		DicNode periodNode = ((App) GU.getApp()).dic.getChild("TOP_PLAYER.TOP_VIP." + periodType);
		for (DicNode childNode: periodNode.getChildList())
		{
			final byte period = Byte.valueOf(childNode.getNodeName());
			String periodName = childNode.getValue();
			
			VisTextButton button = new VisTextButton(periodName, "btn_tab");
			button.getLabel().setWrap(true);
			GU.addClickCallback(button, new Callback()
			{
				@Override
				public void call() throws Exception
				{
					// Clicking the tab that is already active sends no request.
					if (TopVipPanel.this.period == period)
					{
						return;
					}
					
					// The list is reset before loading so rows from the previous period are not
					// kept.
					TopVipPanel.this.period = period;
					App.savePref("TOP_VIP_PLAYER", "period", String.valueOf(period));
					dataListPanel.reset();
					dataListPanel.loadData();
				}
			});
			tabControlTable.add(button).size(200, 58).row();
			buttonGroup.add(button);
			// Restores the saved tab only when a node name equals the stored string exactly.
			if (savedPeriod != null && savedPeriod.equals(childNode.getNodeName()))
			{
				button.setChecked(true);
				this.period = period;
			}
		}
		
		defaults().space(16);
		add(tabControlTable).bottom();
		add(dataListPanel).grow();
		
		// Runs last, after the saved period has been restored, so the first request carries it.
		dataListPanel.loadData();
	}
}
