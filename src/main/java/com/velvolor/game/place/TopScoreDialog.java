/*
 * Shows the top-score ranking for one game in a fixed-size dialog. The constructor builds the
 * remote list, adds the game id to each data request, and starts loading right away. createUI only
 * places the already-loading list into the dialog at 1080 by 520.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.BorderedTable;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class TopScoreDialog extends AppDialog
{
	private final RemoteDataListPanel topScoreList;

	public TopScoreDialog(String gameId)
	{
		super(GU.getString("TOP_PLAYER.TOP_SCORE"), false);
		
		topScoreList = new RemoteDataListPanel(new BorderedTable(), "TOP_SCORE_PLAYER")
		{
			@Override
			protected void fillRequestParameter(OutboundMessage request) throws Exception
			{
				// The game id leads the request, ahead of the base class's own parameters.
				request.writeAscii(gameId);
				super.fillRequestParameter(request);
			}

			@Override
			protected void addIndexCell(Object[] rowData, int index)
			{
				Label.LabelStyle labelStyle;
				// Ranks 1 to 3 get the "rank_1" to "rank_3" images; index 0 maps to "rank_1".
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
					// Later rows print index plus one, so index 5 shows "6".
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
			// Loading starts before the dialog is shown; failures go to GU.handleException and the
			// dialog still opens.
			topScoreList.loadData();
		}
		catch (Exception ex)
		{
			GU.handleException(ex);
		}
	}
	
	@Override
	protected void createUI(Table contentTable)
	{
		contentTable.add(topScoreList).size(1080, 520);
	}
}
