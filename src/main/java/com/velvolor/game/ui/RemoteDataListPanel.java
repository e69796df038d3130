/*
 * Renders records as a striped table: one header label per visible column, then one row of cells
 * per record. Cell label styles come from the skin by row parity, are copied and recoloured for
 * money columns, and are cached by parity and column position so later rows reuse them. Avatar
 * columns show an image on the style's background instead of text. Wrap columns get wrapping
 * labels with a minimum width.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.UI;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.HashMap;
import java.util.Map;

public class RemoteDataListPanel extends RemoteDataPanel {

    private Label.LabelStyle headerLabelStyle;
    /**
     * Keys look like "even_2"; the index column uses column position -1.
     */
    private Map<String, Label.LabelStyle> cachedCellStyle = new HashMap<>();

    private Color moneyColor = new Color(0xfdd900ff);

    public RemoteDataListPanel(VisTable contentTable, String commandCode) {
        super(contentTable, commandCode);
        // Zero spacing lets the striped cell backgrounds meet.
        this.contentTable.top().defaults().space(0);
    }

    @Override
    public void addHeaderRow() {
        if(shouldDisplayIndexColumn())
            addHeaderCell(getIndexColumnName());

        for(Column column : columns){
            if(column.type != TYPE_LONG_HIDDEN)
                addHeaderCell(column.name);
        }

        contentTable.row();
    }

    @Override
    public void addDataRow(Object[] data, int itemIdx) {
        if(shouldDisplayIndexColumn())
            addIndexCell(data, itemIdx);

        for(int columnIdx=0; columnIdx < data.length; columnIdx++)
            addDataCell(data, itemIdx, columnIdx);

        contentTable.row();
    }

    public Label.LabelStyle getHeaderLabelStyle(){
        // Loaded from the skin on first use and kept afterwards.
        if(headerLabelStyle == null){
            headerLabelStyle = createHeaderLabelStyle();
        }
        return headerLabelStyle;
    }

    protected void addHeaderCell(String name){
        VisLabel label = new VisLabel(name, getHeaderLabelStyle());
        label.setAlignment(Align.center);
        contentTable.add(label).growX().fill();
    }

    protected void addIndexCell(Object[] data, int itemIdx){
        VisLabel label = new VisLabel(String.valueOf(itemIdx + 1), getCellLabelStyle(data, itemIdx,null, -1));
        label.setAlignment(Align.center);
        contentTable.add(label).fill();
    }

    public String getCellLabelStyleName(Object[] data, int itemIdx, Column column, int columnIdx){
        // Even item indexes get the even style, odd ones the odd style.
        return itemIdx % 2 == 0 ? "table_row_even" : "table_row_odd";
    }

    public Label.LabelStyle getCellLabelStyle(Object[] data, int itemIdx, Column column, int columnIdx){
        // The key ignores data and column type, so the first style built for a parity and position
        // is reused, and createCellLabelStyle runs once per key.
        String key = itemIdx % 2 == 0 ? "even" : "odd";
        key += "_" + columnIdx;
        Label.LabelStyle style = cachedCellStyle.get(key);

        if(style != null)
            return style;

        style = createCellLabelStyle(data, itemIdx, column, columnIdx);
        cachedCellStyle.put(key, style);
        return style;
    }

    public Color getMoneyColor(){
        return moneyColor;
    }

    public Label.LabelStyle createCellLabelStyle(Object[] data, int itemIdx, Column column, int columnIdx){
        Label.LabelStyle style = VisUI.getSkin().get(getCellLabelStyleName(data, itemIdx, column, columnIdx), Label.LabelStyle.class);

        // column is null for the index cell, which keeps the plain parity style.
        if(column != null && column.type == TYPE_LONG_MONEY){
            // Copies the skin style before recolouring so the shared skin entry stays unchanged.
            style = new Label.LabelStyle(style);
            style.fontColor = getMoneyColor();
        }

        return style;
    }

    public Label.LabelStyle createHeaderLabelStyle(){
        return VisUI.getSkin().get(getHeaderLabelStyleName(), Label.LabelStyle.class);
    }

    protected Cell addDataCell(Object[] data, int itemIdx, int columnIdx){
        Object value = data[columnIdx];
        Column column = columns[columnIdx];
        // Every data cell is centred here; the overload takes align so subclasses can pass
        // another.
        int align = Align.center;

        if(column.type == TYPE_LONG_HIDDEN)
            return null;

        String colValue = formatColumnValue(value, column);

        return addDataCell(data, itemIdx, columnIdx, column, colValue, align);
    }

    protected Cell addDataCell(Object[] data, int itemIdx, int columnIdx, Column column, String colValue, int align){
        Label.LabelStyle cellStyle = getCellLabelStyle(data, itemIdx, column, columnIdx);

        if(column.type == TYPE_AVATAR_ID){
            // Reuses the cached style's background so avatar cells keep the stripe.
            Table content = new VisTable().background(cellStyle.background);
            // Reads the raw Byte, which is how avatar columns are decoded from the response; the
            // formatted text is not used.
            content.add(UI.createAvatarImage(((Byte)data[columnIdx]).byteValue())).size(52);
            Cell cell = contentTable.add(content);
            formatCell(cell, columnIdx, column);
            return cell;
        }
        else{
            VisLabel label = new VisLabel(colValue, cellStyle);
            label.setAlignment(align);
            Cell cell = contentTable.add(label);
            formatCell(cell, columnIdx, column);
            return cell;
        }
    }

    public void formatCell(Cell cell, int columnIdx, Column column){
        if(column.type == TYPE_STRING_WRAP){
            Actor actor = cell.getActor();

            if(actor instanceof VisLabel){
                ((VisLabel)actor).setWrap(true);
                // Gives the wrapped label at least 240 units of width to wrap within.
                cell.minWidth(240);
            }
        }

        // All cells grow to share spare width and fill their space.
        cell.growX().fill();
    }

    public String getHeaderLabelStyleName(){
        return "table_row_hdr";
    }
}
