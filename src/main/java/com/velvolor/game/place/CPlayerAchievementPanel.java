/*
 * Builds a bordered four-column table of win, loss and draw counts for each game. A header row of
 * localized titles comes first, then one row per record with formatted numbers. Odd and even rows
 * take alternating label styles. Every cell is a centered label that stretches horizontally.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.ui.BorderedTable;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;

import java.util.LinkedList;

public class CPlayerAchievementPanel extends BorderedTable {
	
	public CPlayerAchievementPanel(final LinkedList<CPlayerProfileTabbedDialog.GameRecord> gameRecords) {
		// header
		final Label.LabelStyle hdrStyle = VisUI.getSkin().get("table_row_hdr", Label.LabelStyle.class); 
		this.addDataCell(getString("GAME"), hdrStyle);
		this.addDataCell(getString("W"), hdrStyle);
		this.addDataCell(getString("L"), hdrStyle); 
		this.addDataCell(getString("D"), hdrStyle); 
		this.row();
		
		final Label.LabelStyle rowStyle1 = VisUI.getSkin().get("table_row_odd", Label.LabelStyle.class);
		final Label.LabelStyle rowStyle2 = VisUI.getSkin().get("table_row_even", Label.LabelStyle.class);
		
		int i = 0;
		for (final CPlayerProfileTabbedDialog.GameRecord gameRecord : gameRecords) {
			// The first record (i = 0) uses the "table_row_even" style, the second uses
			// "table_row_odd", and so on.
			final Label.LabelStyle rowStyle = i++ % 2 == 0 ? rowStyle2 : rowStyle1;
			this.addDataCell(gameRecord.gameName, rowStyle);
			this.addDataCell(StringUtil.formatLongMoney(gameRecord.win), rowStyle);
			this.addDataCell(StringUtil.formatLongMoney(gameRecord.lost), rowStyle);
			this.addDataCell(StringUtil.formatLongMoney(gameRecord.draw), rowStyle);
			this.row();
		}
	} 

	protected Cell addDataCell(final String text, final Label.LabelStyle labelStyle) {
		final Label label = new Label(text, labelStyle);
		label.setAlignment(Align.center);
		// growX and fill let the label cells take up the table's spare width.
		return this.add(label).growX().fill(); 
	}
	
	private static String getString(final String param) {
		// Keys are prefixed, so "W" looks up "CPLAYER_PROFILE.W".
		return GU.getString("CPLAYER_PROFILE." + param);
	}
}
