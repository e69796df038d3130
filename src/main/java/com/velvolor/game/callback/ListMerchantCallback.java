/*
 * Opens a dialog listing merchants from the remote "LIST_MERCHANT" data, or shows the login flow
 * instead when the app is logged in anonymously. The anonymous panel subclass renders two kinds of
 * column itself and hands the rest to the superclass. A "FACEBOOK" or "FB" column becomes an icon
 * button that opens a profile URI built from the cell value. A column with an empty name becomes a
 * button labelled with actionName; it passes the row's third value to the callback and then closes
 * the last window.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.ui.BorderedTable;
import com.velvolor.game.ui.RemoteDataDialog;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

/**
 * Hiện danh sách đại lý trên màn hình
 * 
 *
 */
public class ListMerchantCallback implements Callback {
	private ArgCallback<String> callback;
	private String actionName;
	
	/**
	 * @param actionName Chữ trên nút chọn đại lý
	 * @param callback Callback khi chọn đại lý. Arg là giá trị cột thứ 3 của dòng được chọn
	 */
	public ListMerchantCallback(String actionName, ArgCallback<String> callback) {
		this.callback = callback;
		this.actionName = actionName;
	}
	
    public void call() throws Exception {
    	// Anonymous sessions never see the list: the login callback runs and the method returns
    	// before any dialog is built.
    	if(((App)GU.getApp()).isLoggedInAnonymous() ) {
    		new ShowLoginCallback().call();
    		return;
    	}
        final String title = GU.getString("LIST_MERCHANT");
        GU.showDialog(new RemoteDataDialog(title, new RemoteDataListPanel(new BorderedTable(), "LIST_MERCHANT") {

			@Override
			protected Cell addDataCell(Object[] row, int i, int j, RemoteDataPanel.Column col, String value, int align) {
				// The cell value is appended to the fixed base URI, so a value "abc" opens that
				// base followed by "abc".
				if( col.name.equalsIgnoreCase("FACEBOOK") || col.name.equalsIgnoreCase("FB") ) {
					final Label.LabelStyle unitStyle = getCellLabelStyle(row, i, col, j);
					VisImageButton btn = UI.createImageButton("ic_facebook", new OpenCustomizedUriCallback("https://www.facebook.com/"+value));

					Table c = new VisTable();
					// Reusing the label style's background keeps the button cell shaded like the
					// text cells of the same row; the negative pad lets the button overlap the
					// cell border.
					c.background(unitStyle.background);
					c.add(btn).pad(-8);

					Cell cell = contentTable.add(c);
					formatCell(cell, j, col);
					return cell;
				} else if( col.name.equals("") ) {
					final Label.LabelStyle unitStyle = getCellLabelStyle(row, i, col, j);
					VisTextButton btn = new VisTextButton(actionName, "btn_round_yellow");
					GU.addClickCallback(btn, new Callback(){

						@Override
						public void call() throws Exception {
							// row[2] is cast to String; a null callback is skipped, but the window
							// is still closed.
							if( null!=callback ) callback.call((String)row[2]);
							GU.closeLastWindow();
						}
						
					});

					Table c = new VisTable();
					c.background(unitStyle.background);
					c.add(btn).width(160).pad(-8);

					Cell cell = contentTable.add(c);
					formatCell(cell, j, col);
					return cell;
				}
				
				// Every other column is forced to center alignment, whatever align was passed in.
				return super.addDataCell(row, i, j, col, value, Align.center);
			}

			@Override
			protected void addHeaderCell(String value) {
				// The header is shortened to "FB", and the data-cell check above accepts both
				// names.
				if( value.equalsIgnoreCase("FACEBOOK") ) value="FB";
				super.addHeaderCell(value);
			}
        }){
			@Override
			public int getContentWidth() {
				return 1000;
			}
        });
    }
}
