/*
 * Fetches recent high/low dice results from the server and shows them in a dialog with two pages
 * that the user switches between with arrow images. call() sends the dialog's type and reads back
 * a list of StatsRecord entries. It then opens StatsDialog, which builds either a line-chart page
 * from the last 22 records or a board page from the last 120. Both pages use determineResult to
 * turn a dice total into a 0/1 outcome that picks colours, symbols and score counters. Each page
 * swaps its panel into the shared mainCell and flips which arrow is enabled, so createUI must run
 * before either page method.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.HighLowBetDialog;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.LineChart;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class ShowHighLowStatsCallback implements Callback {
    private HighLowBetDialog dialog;

    public ShowHighLowStatsCallback(HighLowBetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void call() throws Exception {
        // The request carries the dialog type followed by the constants 0 and 120; 120 is also the
        // most records showStatsPanel draws.
        OutboundMessage message = new OutboundMessage("HL_BET.LIST_STATS");
        message.writeByte(dialog.getType());
        message.writeByte((byte) 0);
        message.writeByte((byte) 120);
        GU.send(message, new ResponseProcessor() {
            @Override
            public void process(InboundMessage message) throws Exception {
                // The count is read as a signed byte and sizes the array directly.
                byte count = message.readByte();
                StatsRecord[] records = new StatsRecord[count];
                for (byte i = 0; i < records.length; i++) {
                    // Each record is read in a fixed field order: id, code, total, then the three
                    // dice; the order must match the response layout.
                    StatsRecord record = new StatsRecord();
                    record.transId = message.readLong();
                    record.transCode = message.readAscii();
                    record.diceTotalValue = message.readByte();
                    record.diceValues[0] = message.readByte();
                    record.diceValues[1] = message.readByte();
                    record.diceValues[2] = message.readByte();
                    records[i] = record;
                }
                // The type is read from the owning dialog again here, so the stats dialog uses the
                // type current when the response arrives.
                GU.showDialog(new StatsDialog(dialog.getType(), records));
            }
        }, true, true);
    }

    /**
     * Holds the fetched records and rebuilds the middle cell each time the user switches page;
     * prev leads to the chart page and next to the board page.
     */
    static class StatsDialog extends AppDialog {
        private byte type;
        private StatsRecord[] records;
        private VisImage prev;
        private VisImage next;
        private Cell mainCell;

        public StatsDialog(byte type, StatsRecord[] records) {
            super(getString("TITLE." + type), true);

            TextureRegion nextTexture = VisUI.getSkin().getRegion("hl_bet_next");
            // The region is copied before flipping, so the skin's region stays unflipped for the
            // next arrow while the copy mirrors horizontally for prev.
            TextureRegion flipNextTexture = new TextureRegion(nextTexture);
            flipNextTexture.flip(true, false);
            prev = new VisImage(flipNextTexture);
            next = new VisImage(nextTexture);
            GU.addClickCallback(prev, new Callback() {
                @Override
                public void call() {
                    showChartPanel();
                }
            });
            GU.addClickCallback(next, new Callback() {
                @Override
                public void call() {
                    showStatsPanel();
                }
            });

            this.type = type;
            this.records = records;
        }

        protected void showChartPanel() {
            //<editor-fold desc="Declare">
            final LineChart firstAxis = new LineChart() {
                @Override
                protected void sizeChanged() {
                    super.sizeChanged();

                    float h = getHeight();

                    for (float v = appliedMin; v <= appliedMax; v += 1) {
                        VisLabel label = new VisLabel(StringUtil.format(v, "#"), "small");
                        label.setAlignment(Align.center);
                        // The label's height is the value's share of the range times the chart
                        // height; with range 1 to 6 and height 180, value 3 lands at 2/5 × 180 =
                        // 72.
                        label.setPosition(-32, (v - appliedMin) / (appliedMax - appliedMin) * h, Align.center);
                        addActor(label);
                    }
                }
            };

            final LineChart mainChart = new LineChart() {
                @Override
                protected void sizeChanged() {
                    super.sizeChanged();

                    float h = getHeight();

                    // The main chart gets only three axis labels: the minimum at the bottom, the
                    // maximum at the top and their midpoint, with one decimal, halfway up.
                    VisLabel label = new VisLabel(StringUtil.format(appliedMin, "#"), "small");
                    label.setAlignment(Align.center);
                    label.setPosition(-32, 0, Align.center);
                    addActor(label);

                    label = new VisLabel(StringUtil.format(appliedMax, "#"), "small");
                    label.setAlignment(Align.center);
                    label.setPosition(-32, h, Align.center);
                    addActor(label);

                    label = new VisLabel(StringUtil.format((appliedMax + appliedMin) / 2f, "#.#"), "small");
                    label.setAlignment(Align.center);
                    label.setPosition(-32, h / 2f, Align.center);
                    addActor(label);
                }
            };
            //</editor-fold>
            //<editor-fold desc="Generate Graph">

            StatsRecord[] selectedRecords = records;
            if (selectedRecords.length > 22) {
                // Only the newest 22 records are charted; with 30 records this keeps indices 8 to
                // 29.
                selectedRecords = Arrays.copyOfRange(selectedRecords, selectedRecords.length - 22, selectedRecords.length);
            }

            //Main chart with only one series
            float[] series = new float[selectedRecords.length];
            for (byte i = 0; i < series.length; i++) {
                series[i] = selectedRecords[i].diceTotalValue;
            }
            LineChart.Line line = new LineChart.Line(series, new Color(0x00ff00ff), GU.getDrawable("circle26"), 26);
            for (LineChart.Point point : line.points) {
                // Outcome 0 paints the point's shape black, and outcome 1 paints its label black
                // instead; for type 0 a total of 12 gives 0 and a total of 8 gives 1.
                if (determineResult(type, (int) point.value) == 0) {
                    point.shape.getColor().set(Color.BLACK);
                } else {
                    point.label.getColor().set(Color.BLACK);
                }
            }
            // 3 to 18 is the full span of a three-dice total.
            mainChart.setValueRange(3f, 18f);
            mainChart.setValueStep(2.5f);
            mainChart.addLine(line);

            //Axis with three series
            for (byte j = 0; j < 3; j++) {
                series = new float[selectedRecords.length];
                for (byte i = 0; i < series.length; i++) {
                    // Series j holds die j across the selected records, so each die gets its own
                    // line and tint on the lower chart.
                    series[i] = selectedRecords[i].diceValues[j];
                }
                int color = 0;
                if (j == 0) {
                    color = 0xffff00ff;
                } else if (j == 1) {
                    color = 0xff00ffff;
                } else {
                    color = 0x00ffffff;
                }
                Drawable diceBackground = GU.tint("circle26", new Color(color));
                line = new LineChart.Line(series, new Color(color), diceBackground, 26);
                // These settings are reapplied on each of the three passes with the same values;
                // each pass adds one line, so the axis chart ends with three lines in die order.
                firstAxis.setDisplayLabel(false);
                firstAxis.setValueRange(1f, 6f);
                firstAxis.setValueStep(1f);
                firstAxis.addLine(line);
            }
            //</editor-fold>
            //<editor-fold desc="Create summary text">
            String mainText = "";
            if (selectedRecords.length > 0) {
                // The summary describes the last record in the array, with its code, its outcome
                // title and its three dice joined by dashes.
                StatsRecord record = selectedRecords[selectedRecords.length - 1];
                String resultString = getString("TITLE." + type + "." + determineResult(type, record.diceTotalValue));
                mainText = getString("SUMMARY");
                mainText = StringUtil.replaceAll(mainText, "$sessionId$", record.transCode);
                mainText = StringUtil.replaceAll(mainText, "$result$", resultString);
                mainText = StringUtil.replaceAll(mainText, "$resultDetail$", record.diceValues[0] + "-" + record.diceValues[1] + "-" + record.diceValues[2]);
            }

            VisLabel summaryLabel = new VisLabel(mainText, "m-medium");
            //</editor-fold>
            //<editor-fold desc="Create check box array">
            HorizontalGroup checkBoxPanel = new HorizontalGroup();
            checkBoxPanel.space(32f);
            // Check box 0 toggles the dice-total line, and boxes 1 to 3 toggle the per-die lines
            // in the order they were added above.
            addCheckBox(checkBoxPanel, "0", mainChart.getLines().get(0));
            addCheckBox(checkBoxPanel, "1", firstAxis.getLines().get(0));
            addCheckBox(checkBoxPanel, "2", firstAxis.getLines().get(1));
            addCheckBox(checkBoxPanel, "3", firstAxis.getLines().get(2));
            //</editor-fold>

            Table panel = new VisTable();
            panel.pad(16);
            panel.add(summaryLabel).row();
            panel.add(mainChart).width(756).height(216).padLeft(43.2f).padTop(9.8f).row();
            panel.add(firstAxis).width(756).height(180).padLeft(43.2f).padTop(39.6f).row();
            panel.add(checkBoxPanel).padTop(36).row();

            // mainCell is assigned in createUI; calling this before createUI would find it null.
            mainCell.setActor(panel);

            //Update the state of the next/prev buttons
            prev.setTouchable(Touchable.disabled);
            prev.getColor().set(1, 1, 1, .5f);
            next.setTouchable(Touchable.enabled);
            next.getColor().set(1, 1, 1, 1f);
        }

        private void showStatsPanel() {
            final CaroBoard mainBoard = new CaroBoard((byte) 20, (byte) 6);
            final CaroBoard secondBoard = new CaroBoard((byte) 20, (byte) 6);

            //Transverse the record to fill the boards
            StatsRecord[] sortedRecords = records;
            // The cap of 120 equals the board size given by the constructor arguments, 20 columns
            // times 6 rows.
            if (sortedRecords.length > 120) {
                sortedRecords = Arrays.copyOfRange(sortedRecords, sortedRecords.length - 120, sortedRecords.length);
            }

            Drawable[] symbols = new Drawable[2];
            for (byte i = 0; i < symbols.length; i++) {
                symbols[i] = GU.getDrawable("hl_bet_symbol_" + i);
            }
            int[] goals = new int[2];
            LinkedList<ArrayList<Byte>> columns = new LinkedList<>();
            // A head value of -1 never equals an outcome, so the first record always starts a new
            // column.
            byte headValue = -1;
            ArrayList<Byte> currentColumn = null;
            for (StatsRecord record : sortedRecords) {
                byte value = determineResult(type, record.diceTotalValue);
                // A new column starts when the outcome changes or the current one already holds 6
                // entries; addFirst puts the newest run at the front, so results 1,1,0,0,0 give
                // the columns [0,0,0] then [1,1].
                if (headValue != value || currentColumn == null || currentColumn.size() >= 6) {
                    headValue = value;
                    currentColumn = new ArrayList<>();
                    columns.addFirst(currentColumn);
                }
                currentColumn.add(record.diceTotalValue);
            }

            //Add data to  main board
            int x = mainBoard.colCount - 1;
            for (ArrayList<Byte> column : columns) {
                for (int y = 0; y < column.size(); y++) {
                    byte value = column.get(y);
                    byte result = determineResult(type, value);

                    VisImage image = new VisImage(symbols[result]);
                    image.setSize(34, 34);
                    VisLabel label = new VisLabel(String.valueOf(value), "small");
                    label.setSize(34, 34);
                    label.setAlignment(Align.center);
                    if (result == 1) {
                        label.getColor().set(Color.BLACK);
                    }
                    // The symbol and its number label go into the same cell, with the label added
                    // second.
                    mainBoard.addPiece(x, y, image);
                    mainBoard.addPiece(x, y, label);
                }
                x--;
                if (x < 0) {
                    break;
                }
            }

            //Add data to second board
            for (int i = 0; i < secondBoard.colCount; i++) {
                // The second board fills column by column from the oldest record, so record 13
                // lands in column 2, row 1.
                byte head = (byte) (i * secondBoard.rowCount);
                if (head >= sortedRecords.length) {
                    break;
                }
                int x1 = i;
                for (int j = 0; j < secondBoard.rowCount; j++) {
                    int index = head + j;
                    if (index >= sortedRecords.length) {
                        break;
                    }
                    StatsRecord record = sortedRecords[index];

                    int y = j;
                    byte result = determineResult(type, record.diceTotalValue);

                    VisImage image = new VisImage(symbols[result]);
                    image.setSize(34, 34);
                    secondBoard.addPiece(x1, y, image);

                    // Outcome tallies are counted only on this board, so they cover every record
                    // it draws.
                    goals[result]++;
                }
            }

            //Add both of them to the cell
            Table panel = new VisTable();
            panel.add(mainBoard).width(756).height(216).row();

            Table scoreBar = new Table();

            scoreBar.defaults().space(16);
            VisImage[] bgScoreBar = new VisImage[]{
                    new VisImage("hl_bet_bg_0"),
                    new VisImage("hl_bet_bg_1")
            };
            VisLabel[] scoreLabels = new VisLabel[]{
                    new VisLabel(getString("TITLE." + type + ".0") + ": " + goals[0], "medium"),
                    new VisLabel(getString("TITLE." + type + ".1") + ": " + goals[1], "medium")
            };
            scoreLabels[1].getColor().set(Color.BLACK);
            scoreLabels[0].setAlignment(Align.center);
            scoreLabels[1].setAlignment(Align.center);
            scoreBar.add(new Stack(bgScoreBar[0], scoreLabels[0])).size(128, 52);
            scoreBar.add(new Stack(bgScoreBar[1], scoreLabels[1])).size(128, 52);
            panel.add(scoreBar).padTop(16).padBottom(16).row();

            panel.add(secondBoard).width(756).height(216);

            mainCell.setActor(panel);

            //Update the state of the next/prev buttons
            next.setTouchable(Touchable.disabled);
            next.getColor().set(1, 1, 1, .5f);
            prev.setTouchable(Touchable.enabled);
            prev.getColor().set(1, 1, 1, 1f);
        }


        // Type 0 compares the total against 10 (low = 1), other types check parity (odd = 1)
        private byte determineResult(byte type, int faceTotalValue) {
            // Always returns 0 or 1, which indexes symbols and goals; for type 0 a total of 10
            // gives 1 and 11 gives 0, and for other types 7 gives 1.
            byte resultCode;
            if (type == 0) {
                resultCode = faceTotalValue <= 10 ? (byte) 1 : (byte) 0;
            } else {
                resultCode = faceTotalValue % 2 != 0 ? (byte) 1 : (byte) 0;
            }
            return resultCode;
        }

        @Override
        protected void createUI(Table table) {
            getContentTable().pad(0f);
            table.defaults().space(8f);
            table.add(prev);
            // An empty, growing cell between the two arrows; each page method replaces its actor.
            mainCell = table.add().grow();
            table.add(next);

            // The dialog opens on the chart page.
            showChartPanel();
        }

        private void addCheckBox(HorizontalGroup checkBoxPanel, String textSuffix, final LineChart.Line line) {
            final VisCheckBox checkBox = new VisCheckBox(getString("CHECK." + textSuffix));
            GU.addClickCallback(checkBox, new Callback() {
                @Override
                public void call() {
                    // Line visibility follows the box's checked state after each click.
                    line.setVisible(checkBox.isChecked());
                }
            });
            checkBox.getLabelCell().padLeft(8);
            // The box label takes the line's colour, so each box matches its series.
            checkBox.getLabel().getColor().set(line.getColor());
            checkBox.setChecked(true);

            checkBoxPanel.addActor(checkBox);
        }

        public static String getString(String key) {
            // All keys are looked up under the HL_BET_STATS prefix.
            return GU.getString("HL_BET_STATS." + key);
        }
    }


    /**
     * One result as read from the server: the total and each of the three dice, plus an id and a
     * display code used in the summary.
     */
    static class StatsRecord {
        public long transId;
        public String transCode;
        public byte diceTotalValue;
        public byte[] diceValues = new byte[3];
    }
}
