/*
 * Shows Klaklouk dice history from the server: the share of each of six faces across all rolls,
 * then a scrollable list of each session's three dice. createUI resets the counters, adds an empty
 * content table and sends the request. The response handler parses the sessions, tallies faces
 * through increaseSymbolCount, and fills that content table with both sections.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class KlakloukHistoryDialog extends AppDialog {
    /**
     * Number of dice counted, three per session; it is the divisor for the face percentages.
     */
    private int totalSymbol;
    private LinkedList<KlakloukSession> sessions;
    /**
     * Count per face value. It is pre-filled with keys 1 to 6 in insertion order, so the
     * percentages appear in face order.
     */
    private Map<Byte, Integer> mapSymbolCount;


    public KlakloukHistoryDialog(final String title, final boolean closeable) throws Exception {
        super(title, closeable);
        totalSymbol = 1;
        sessions = new LinkedList();
        mapSymbolCount = new LinkedHashMap();
    }

    @Override
    protected void createUI(final Table mainTable) {
        try {
            sessions.clear();
            mapSymbolCount.clear();
            // Pre-filling is required because increaseSymbolCount unboxes the current count;
            // incoming die values must be 1 to 6.
            for (byte i = 1; i <= 6; ++i) {
                mapSymbolCount.put(i, 0);
            }

            final VisTable contentTable = new VisTable();
            GU.send(new OutboundMessage("KLAKLOUK.GET_SESSION_DATA"), new ResponseProcessor() {
                @Override
                public void process(final InboundMessage in) throws Exception {
                    int count = in.readInt();
                    for (int i = 0; i < count; ++i) {
                        byte dice1 = in.readByte();
                        byte dice2 = in.readByte();
                        byte dice3 = in.readByte();
                        // The session id is the index in the reply order, not a value read from
                        // the reply.
                        final KlakloukSession session = new KlakloukSession(i, dice1, dice2, dice3);
                        sessions.add(session);
                        increaseSymbolCount(session.dice1);
                        increaseSymbolCount(session.dice2);
                        increaseSymbolCount(session.dice3);
                    }
                    totalSymbol = sessions.size() * 3;

                    VisTable table = new VisTable();
                    int counter = 0;
                    for (final Map.Entry<Byte, Integer> entry : mapSymbolCount.entrySet()) {
                        final VisTable subTable2 = new VisTable();
                        subTable2.defaults().pad(16.0f);
                        final String iconKey = "xoc_dice_hist_" + entry.getKey();
                        final VisImage image = new VisImage(iconKey);
                        image.setSize(72.0f, 72.0f);
                        subTable2.add(image);
                        // Integer percentage, truncated. For example, 7 of 30 dice is 700 / 30 =
                        // 23%. Math.max keeps the divisor at least 1 when there are no sessions,
                        // which shows 0% for every face.
                        final int percent = entry.getValue() * 100 / Math.max(totalSymbol, 1);
                        final Label label = new VisLabel(String.valueOf(percent) + "%", "b-x-large-yellow");
                        subTable2.add(label);
                        table.add(subTable2);
                        ++counter;
                        // A row break after every third face lays out the six faces as two rows of
                        // three.
                        if (counter > 0 && counter % 3 == 0) {
                            table.row();
                        }
                    }
                    contentTable.add(table).growX().row();

                    table = new VisTable();
                    // Each session row is preceded by a separator line and shows its three dice in
                    // the order they were received.
                    for (int i = 0; i < sessions.size(); ++i) {
                        table.add(new VisImage("separator")).size(400.0f, 1.0f).growX().row();
                        final VisTable subTable3 = new VisTable();
                        subTable3.defaults().pad(16.0f);
                        final KlakloukSession session2 = sessions.get(i);
                        addSymbol(subTable3, session2.dice1);
                        addSymbol(subTable3, session2.dice2);
                        addSymbol(subTable3, session2.dice3);
                        table.add(subTable3).growX().row();
                    }
                    final ScrollPane scrollPane = new VisScrollPane(table);
                    scrollPane.setHeight(400.0f);
                    contentTable.add(scrollPane).growX().height(400.0f).row();
                }
            }, true, true);
            mainTable.add(contentTable).height(596.0f);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Appends one 50-pixel die icon whose key is built from the face value, with the same prefix
     * as the larger percentage icons.
     */
    public void addSymbol(final VisTable table, final byte symbol) {
        final String iconKey = "xoc_dice_hist_" + symbol;
        final VisImage image = new VisImage(iconKey);
        image.setSize(50.0f, 50.0f);
        table.add(image);
    }

    /**
     * Adds one to a face's count; it relies on the face key having been pre-filled in createUI.
     */
    private void increaseSymbolCount(final byte symbol) {
        mapSymbolCount.put(symbol, mapSymbolCount.get(symbol) + 1);
    }

    public void fillData() throws Exception {
    }

    class KlakloukSession {
        public long transId;
        public byte dice1;
        public byte dice2;
        public byte dice3;

        public KlakloukSession(final long transId, final byte dice1, final byte dice2, final byte dice3) {
            this.transId = transId;
            this.dice1 = dice1;
            this.dice2 = dice2;
            this.dice3 = dice3;
        }
    }
}
