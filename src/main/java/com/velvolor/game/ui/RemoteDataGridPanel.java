/*
 * Lays out records as cards in a grid with a fixed number of columns, each card a small table of
 * "name: value" labels. addHeaderRow only resets the slot counter. addDataRow builds a card, and
 * whenever the current grid row is full or not yet started, reserveRow first adds a table row of
 * empty equal-width cells. Cards then fill those cells left to right.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.velvolor.game.GU;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class RemoteDataGridPanel extends RemoteDataPanel{

    private final int numberOfColumn;
    private final Cell[] currentRow;
    private int cellIndex;

    public RemoteDataGridPanel(VisTable contentTable, String commandCode, int numberOfColumn) {
        super(contentTable, commandCode);
        // The 10 spacing matches the 10 per gap subtracted in reserveRow's width.
        this.contentTable.top().left().defaults().space(10);
        this.numberOfColumn = numberOfColumn;
        this.currentRow = new Cell[numberOfColumn];
    }

    @Override
    public void addHeaderRow() {
        // -1 forces the first data row to reserve a fresh grid row.
        cellIndex = -1;
    }

    @Override
    public void addDataRow(Object[] data, int itemIdx) {
        Table item = createItem();

        if(shouldDisplayIndexColumn())
            addIndexAttr(item, data, itemIdx);

        for(int columnIdx=0; columnIdx < data.length; columnIdx++)
            addDataAttr(item, data, itemIdx, columnIdx);

        // Example with 3 columns: the fourth card finds cellIndex 3, so a new row is reserved and
        // the card lands in slot 0.
        if(cellIndex < 0 || cellIndex >= numberOfColumn){
            contentTable.row();
            reserveRow();
        }

        // The slot was created empty by reserveRow and receives the card here.
        currentRow[cellIndex++].setActor(item);
    }

    public Table createItem(){
        Table item = new VisTable().pad(10).background(GU.getDrawable("bg_dialog_content"));
        item.defaults().space(4).pad(2f, 4f, 2f, 4f);

        return item;
    }

    protected void addIndexAttr(Table item, Object[] data, int itemIdx){
        // Shows the item's 1-based position.
        addItemAttr(item, null, indexColumnName, String.valueOf(itemIdx + 1));
    }

    protected Cell addDataAttr(Table item, Object[] data, int itemIdx, int columnIdx){
        Object value = data[columnIdx];
        Column column = columns[columnIdx];

        // Hidden columns add nothing to the card.
        if(column.type == TYPE_LONG_HIDDEN)
            return null;

        Cell cell = addItemAttr(item, column, column.name, formatColumnValue(value, column));
        formatItemAttr(cell, column, itemIdx, columnIdx);
        return cell;
    }

    protected void formatItemAttr(Cell cell, Column column, int itemIdx, int columnIdx){
        ((Label)cell.getActor()).setWrap(true);
    }

    protected Cell addItemAttr(Table item, Column column, String attrName, String attrValue){
        // The value is wrapped in colour markup and the label uses the "m-medium" style.
        Cell cell = item.add(new VisLabel(attrName + ": [#ffcc00]" + attrValue + "[]", "m-medium")).growX();
        item.row();
        return cell;
    }

    private void reserveRow(){
        int count = numberOfColumn;

        for(int itemIdx = 0; itemIdx < count; itemIdx++){
            // Width is computed at layout time, e.g. 3 columns in a 640-wide table give
            // (640-20)/3, about 206.67 each.
            currentRow[itemIdx] = contentTable.add().width(new Value() {

                @Override
                public float get(Actor context) {
                    return (contentTable.getWidth() - ((numberOfColumn - 1) * 10)) / numberOfColumn;
                }
            }).fill();
        }

        cellIndex = 0;
    }
}
