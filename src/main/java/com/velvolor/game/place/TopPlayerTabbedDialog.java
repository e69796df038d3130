/*
 * Builds a two-tab leaderboard dialog. createUI fixes the content area, shows a nested tabbed
 * panel, and, when a starting tab name was given, checks that tab's button and loads its content.
 * The nested panel gives "TOP_VIP" its own four-tab panel of TopVipPanel pages keyed by period
 * numbers. Any other tab name, including "TOP_RICH", gets a remote ranked list whose data request
 * is sent as soon as the tab is built.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.BorderedTable;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.TabbedDialog;
import com.velvolor.game.ui.TabbedPanel;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class TopPlayerTabbedDialog extends TabbedDialog
{
	/**
	 * Name of the tab to open on creation; when null, no tab is checked or loaded here.
	 */
	private String activeTabName;

	public TopPlayerTabbedDialog(String activeTabName)
	{
		this.activeTabName = activeTabName;
	}

	@Override
	protected void createUI(Table contentTable)
	{
		contentCell = contentTable.add().size(1080, 520);
		
		TopPlayerTabbedPanel panel = new TopPlayerTabbedPanel(activeTabName);
		showPanel(panel);
		// The name must match an actor in the tab container that is a Button, or the cast and
		// setChecked call fail.
		if (activeTabName != null)
		{
			// open the tab as a tap does
			((Button) panel.getTabContainer().findActor(activeTabName)).setChecked(true);
			panel.loadContent(true);
		}
	}
	
	static class TopPlayerTabbedPanel extends TabbedPanel
	{
		private TopPlayerTabbedPanel(String activeTabName)
		{
			super("TOP_PLAYER", activeTabName, "NULL");
		}
		
		@Override
		public String[] getTabNames()
		{
			return new String[] {"TOP_RICH", "TOP_VIP"};
		}

		@Override
		public Actor createTabPanel(String tabName)
		{
			// The default branch comes first, so every name except "TOP_VIP" falls into it.
			switch (tabName)
			{
				default:
					final RemoteDataListPanel panel = new RemoteDataListPanel(new BorderedTable(), "TOP_RICH_PLAYER")
					{
						@Override
						protected void fillRequestParameter(OutboundMessage request) throws Exception
						{
							// The zero byte is written before whatever the base class adds, so it
							// leads the request parameters.
							request.writeByte((byte) 0);
							super.fillRequestParameter(request);							
						}

						@Override
						protected void addIndexCell(Object[] rowData, int index)
						{
							Label.LabelStyle labelStyle;
							// The first three rows show an image instead of a number: index 0 uses
							// "rank_1", index 2 uses "rank_3", over the row's label background.
							if (index < 3)
							{
								Table cellTable = new VisTable();
								labelStyle = getCellLabelStyle(rowData, index, null, -1);
								cellTable.background(labelStyle.background);
								cellTable.add(new VisImage("rank_" + (index + 1)));
								contentTable.add(cellTable).fill();
							}
							else
							{
								// From the fourth row on the rank is printed as text, e.g. index 3
								// shows "4".
								String label = String.valueOf(index + 1);
								labelStyle = getCellLabelStyle(rowData, index, null, -1); 
								Label cellLabel = new VisLabel(label, labelStyle);
								cellLabel.setAlignment(Align.center);
								contentTable.add(cellLabel).fill();
							}
						}
					};
					
					try
					{
						// A load failure is passed to GU.handleException and the panel is still
						// returned, so the tab opens even without data.
						panel.loadData();
					}
					catch (Exception ex)
					{
						GU.handleException(ex);
					}
					return panel;
					
				case "TOP_VIP":
					return new TabbedPanel("TOP_PLAYER.TOP_VIP", null, "2")
					{
						@Override
						public String[] getTabNames()
						{
							return new String[] {"1", "2", "3", "4"};
						}

						@Override
						public Actor createTabPanel(String periodType) throws Exception
						{
							// The tab name is parsed as a byte, so "1" to "4" become periods 1 to
							// 4; a non-numeric name would throw NumberFormatException.
							return new TopVipPanel(Byte.valueOf(periodType));
						}
					};
			}
		}
	}
}
