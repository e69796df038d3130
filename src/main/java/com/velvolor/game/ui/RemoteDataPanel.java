/*
 * Base scroll pane that pages tabular data from the server and hands each row to a subclass for
 * layout. loadData sends the command code with the last seen id and the page size. The first
 * response also describes the columns, after which the header is built and each row is decoded by
 * column type. The id column's value becomes the cursor for the next page, and a trailing flag
 * marks the last page. Scrolling to the bottom triggers the next load, and reset rewinds the
 * cursor so the next load clears and rebuilds the table.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.Date;

public abstract class RemoteDataPanel extends VisScrollPane{

    /**
     * Type tags received from the server; each decides how a value is read from the response and
     * how it is formatted.
     */
    public static final byte TYPE_BYTE = 1;
    public static final byte TYPE_SHORT = 2;
    public static final byte TYPE_INT = 3;
    public static final byte TYPE_LONG = 4;
    public static final byte TYPE_ASCII = 5;
    public static final byte TYPE_STRING = 6;
    public static final byte TYPE_DATE = 7;
    public static final byte TYPE_LONG_MONEY = 8;
    public static final byte TYPE_STRING_WRAP = 11;
    /**
     * Read as a long but skipped by both layouts; it can still serve as the id column.
     */
    public static final byte TYPE_LONG_HIDDEN = 51;
    public static final byte TYPE_AVATAR_ID = 101;

    protected byte pageSize = 15;

    protected final String commandCode;
    protected Column[] columns;
    protected final Table contentTable;

    protected byte idColumnIndex;
    protected String indexColumnName;

    protected boolean fullyLoaded = false;
    /**
     * -1 means nothing loaded yet; both the request cursor and the first-page check rely on it.
     */
    protected long maxId = -1;

    public RemoteDataPanel(VisTable contentTable, String commandCode){
        super (contentTable, "dialog_content");
        this.contentTable = contentTable;
        this.commandCode = commandCode;

        addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                // Any event reaching the pane while it is scrolled fully down requests another
                // page; returning false lets the event keep propagating.
                if(getScrollPercentY() == 1){
                    try{
                        loadData();
                    }
                    catch (Exception e){
                        GU.handleException(e);
                    }
                }

                return false;
            }
        });
    }

    protected OutboundMessage createRequest() throws Exception {
        OutboundMessage o = new OutboundMessage(getCommandCode());
        fillRequestParameter(o);
        return o;
    }

    protected void fillRequestParameter(OutboundMessage o) throws Exception {
        // Field order is fixed: cursor first, then page size.
        o.writeLong(maxId);
        o.writeByte(getPageSize());
    }

    public void loadData() throws Exception{
        loadData(null);
    }

    public void loadData(Callback callback) throws Exception{
        // After the last page, calls send nothing until reset.
        if(fullyLoaded){
            return;
        }

        GU.send(createRequest(), new ResponseProcessor() {
            @Override
            public void process(InboundMessage msg) throws Exception {
                // First page: the response starts with the column description
                if(maxId < 0) {
                    // Clears earlier rows so a reset panel starts over.
                    contentTable.clearChildren();
                    // A negative index means no id column; maxId then stays -1 and every response
                    // is handled as a first page.
                    idColumnIndex = msg.readByte();
                    indexColumnName = msg.readString();
                    byte columnCount = msg.readByte();
                    columns = new Column[columnCount];

                    for (int i = 0; i < columnCount; i++) {
                        byte type = msg.readByte();
                        String code = msg.readAscii();
                        String name = msg.readString();
                        columns[i] = new Column(name, code, type);
                    }

                    addHeaderRow();
                }

                // The row count is a single byte.
                int rowCount = msg.readByte();

                for(int i = 0; i< rowCount; i++){
                    Object[] data = new Object[columns.length];

                    for(int j=0; j<columns.length; j++){
                        // Values are read in column order; a type not listed here reads nothing
                        // and leaves null.
                        switch (columns[j].type){
                            case TYPE_STRING:
                            case TYPE_STRING_WRAP:
                                data[j] = msg.readString();
                                break;
                            case TYPE_LONG:
                            case TYPE_LONG_MONEY:
                                data[j] = msg.readLong();
                                break;
                            case TYPE_LONG_HIDDEN:
                                data[j] = msg.readLong();
                                break;
                            case TYPE_DATE:
                                data[j] = msg.readLong();
                                break;
                            case TYPE_ASCII:
                                data[j] = msg.readAscii();
                                break;
                            case TYPE_BYTE:
                                data[j] = msg.readByte();
                                break;
                            case TYPE_AVATAR_ID:
                                data[j] = msg.readByte();
                                break;
                            case TYPE_SHORT:
                                data[j] = msg.readShort();
                                break;
                            case TYPE_INT:
                                data[j] = msg.readInt();
                                break;
                        }
                    }

                    if(idColumnIndex >= 0) {
                        // The cast requires the id column to hold a Long, i.e. one of the
                        // long-read types; the last row's id becomes the cursor.
                        maxId = (Long) data[idColumnIndex];
                    }

                    // i counts rows within this response only.
                    addDataRow(data, i);
                }

                // A trailing byte of 1 means more pages; any other value ends paging.
                fullyLoaded = msg.readByte() != 1;
                if(callback != null) callback.call();
            }
        }, false, true);
    }

    protected String formatColumnValue(Object value, Column column){

        switch (column.type){
            case TYPE_LONG_MONEY:
                return StringUtil.formatMoney(((Number)value).longValue());
            case TYPE_DATE:
                // A zero date is shown blank; any other value is formatted with getDateFormat.
                if(((Number)value).longValue() == 0) return "";
                return StringUtil.formatDate(new Date((Long)value), getDateFormat());
            case TYPE_BYTE:
            case TYPE_SHORT:
            case TYPE_INT:
            case TYPE_LONG:
                return String.valueOf(value);
            case TYPE_AVATAR_ID:
                return String.valueOf(value);
        }

        return String.valueOf(value);
    }

    public byte getPageSize() {
        return pageSize;
    }

    public void setPageSize(byte pageSize) {
        this.pageSize = pageSize;
    }

    public abstract void addDataRow(Object[] data, int itemIdx);

    public boolean shouldDisplayIndexColumn(){
        // A null or empty name hides the index column.
        return indexColumnName != null && !indexColumnName.isEmpty();
    }

    public String getIndexColumnName() {
        return indexColumnName;
    }

    public void setIndexColumnName(String indexColumnName) {
        this.indexColumnName = indexColumnName;
    }

    public String getCommandCode() {
        return commandCode;
    }

    public String getDateFormat(){
        return "dd/MM/yyyy HH:mm:ss";
    }

    /**
     * The table is not cleared here; the next load sees maxId -1 and clears it.
     */
    public void reset(){
        fullyLoaded = false;
        maxId = -1;
    }

    public abstract void addHeaderRow();

    public Table getContentTable() {
        return contentTable;
    }

    public Column[] getColumns(){
        return columns;
    }

    /**
     * Column description from the first response: type tag, ASCII code and display name.
     */
    public static class Column{
        public byte type;
        public String code, name;

        public Column(String name, String code, byte type){
            this.type = type;
            this.code = code;
            this.name = name;
        }
    }
}
