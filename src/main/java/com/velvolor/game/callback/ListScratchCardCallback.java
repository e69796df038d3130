/*
 * Opens a dialog holding a grid panel that requests "LIST_SCRATCH_CARD" data for a given quantity
 * and loads it as soon as the dialog content is built. The panel adds extra spacing after the
 * second attribute and shows the transaction id as a highlighted heading on its own line.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.RemoteDataGridPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

/** mở dialog hiện danh sách thẻ cào */ 
public class ListScratchCardCallback implements Callback {
	final private String caption;
	final private byte quantity;
	
	public ListScratchCardCallback(String caption, byte quantity) {
		this.caption = caption;
		this.quantity = quantity;
	}
	
	@Override
	public void call() throws Exception {
		// A null or empty caption falls back to the localized default title.
		String title = caption!=null && !caption.isEmpty()? caption: GU.getString("LIST_SCRATCH_CARD");
		GU.showDialog(new AppDialog(title, true) {
			RemoteDataGridPanel panel = new RemoteDataGridPanel(new VisTable(), "LIST_SCRATCH_CARD", 3) {
				@Override
				protected void fillRequestParameter(OutboundMessage req) throws Exception {
					// The byte quantity is widened and sent as a short request parameter.
					req.writeShort(quantity);
				}

				@Override
				protected Cell addDataAttr(Table table, Object[] row, int rowIndex, int colIndex) {
					Cell c = super.addDataAttr(table, row, rowIndex, colIndex);
					// Only the attribute at column index 1 gets 24 units of extra bottom padding.
					if( 1==colIndex ) c.padBottom(24);
					return c;
				}

				@Override
				protected Cell addItemAttr(Table row, RemoteDataPanel.Column col, String align, String value) {
					if( col.code.equals("TRANS_ID") ) {
						// The color markup highlights the id and the "#" prefix marks it, so value
						// "123" shows as "#123".
						VisLabel label = new VisLabel("[#ffcc00]#"+value+"[]", "m-large");
						Cell c = row.add(label).growX();
						// Ending the row makes the next attribute start on a new line below the
						// id.
						row.row();
						return c;
					}
					
					return super.addItemAttr(row, col, align, value);
				}
			};

			@Override
			protected void createUI(Table content) {
				content.add(panel).size(UI.DIALOG_CONTENT_WIDTH, UI.DIALOG_CONTENT_HEIGHT);
				try {
					// Loading starts only after the panel is added; a failure is passed to
					// GU.handleException, so the dialog stays open.
					panel.loadData();
				} catch (Exception ex) { GU.handleException(ex); }
			}
		});
	}

}
