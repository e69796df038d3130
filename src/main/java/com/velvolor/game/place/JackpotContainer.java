/*
 * Shows a floating panel listing jackpot pot values for each visible slot game at one chosen bet
 * amount, with optional promotion badges. Opening the panel (updateState) fetches pots from the
 * server, builds the list with createGameList, fills the values and fetches promotions. Bet
 * buttons and a 30-second repeating action fetch pots again through retrievePotAmount and write
 * them with fillPotValue. Pot labels are found by actor name, and badge labels through
 * promotionRateLabelByGameCode, so createGameList must run before either lookup finds anything.
 * Closing shrinks the list away and moves the panel back to a saved or initial position.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.AvengerSlotSelectionCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.OnePieceSlotSelectionCallback;
import com.velvolor.game.callback.ShowAladdinSlotCallback;
import com.velvolor.game.callback.ShowLadySlotCallback;
import com.velvolor.game.callback.ShowMarioSlotCallback;
import com.velvolor.game.callback.ShowMiniPokerCallback;
import com.velvolor.game.callback.ShowOracleSlotCallback;
import com.velvolor.game.callback.ShowRacingSlotCallback;
import com.velvolor.game.callback.ShowVampireSlotCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.FloatAccordion;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JackpotContainer extends FloatAccordion {
    /**
     * Maps a game code to the label inside its rotated badge group; retrievePromotion shows or
     * hides that label's parent group. It is rebuilt on every createGameList call and holds only
     * games that passed the visibility check in addJackpot.
     */
    private Map<String, Label> promotionRateLabelByGameCode;

    /**
     * Bet amount whose pot values are shown; it is a key of the server data and is persisted under
     * "betAmount".
     */
    private int currentAmount;
    /**
     * Time in milliseconds when the last pot request was sent, not when its answer arrived; the
     * periodic refresh uses it to skip a fetch.
     */
    private long lastRetrievePotAmountTime;

    public JackpotContainer() {
        super("jackpot");
    }

    @Override
    public Group createContent() {
        return new Group();
    }

    public int getCurrency() {
        return GU.CURRENCY_CHIP;
    }

    /**
     * Builds a row of bet-amount buttons over a 500-pixel scroll list of jackpot rows, and starts
     * a repeating refresh on the returned table. data maps bet amount to (game code to pot value)
     * and must hold at least one amount.
     */
    public Table createGameList(final Map<Integer, Map<String, Long>> data) {
        final Table gameListTable = new VisTable();
        gameListTable.background("bg_" + key).pad(32, 18, 18, 18);

        final ButtonGroup buttonGroup = new ButtonGroup();
        // Restores the saved bet, defaulting to 100, and falls back to the first amount in data
        // when the saved one is not offered. Because retrievePotAmount uses a LinkedHashMap, that
        // is the first amount the server sent.
        currentAmount = getPreferences().getInteger("betAmount", 100);
        if (!data.containsKey(currentAmount)) {
            currentAmount = data.keySet().iterator().next();
        }

        gameListTable.setTouchable(Touchable.enabled);
        gameListTable.defaults().space(8);
        for (final Integer amount : data.keySet()) {
            // Amounts of 1000 or more are shown in thousands by integer division: 1000 becomes
            // "1K", 1500 also becomes "1K", and 500 stays "500".
            addBetAmountButton(amount, amount >= 1000 ? (amount / 1000) + "K" : String.valueOf(amount), currentAmount, gameListTable, buttonGroup);
        }
        gameListTable.row();

        final VisTable table = new VisTable();
        // Cleared before the rows are added so badges from a previous list are not updated after
        // it is rebuilt.
        promotionRateLabelByGameCode = new HashMap<String, Label>();
        addJackpot(table, "oracle_slot", new ShowOracleSlotCallback());
        addJackpot(table, "aladdin_slot", new ShowAladdinSlotCallback());
        addJackpot(table, "one_piece_slot", new OnePieceSlotSelectionCallback("one_piece_slot_selection"));
        addJackpot(table, "lady_slot", new ShowLadySlotCallback());
        addJackpot(table, "avenger_slot", new AvengerSlotSelectionCallback("avenger_slot_selection"));
        addJackpot(table, "vampire_slot", new ShowVampireSlotCallback());
        addJackpot(table, "mini_poker", new ShowMiniPokerCallback());
        addJackpot(table, "racing_slot", new ShowRacingSlotCallback());
        addJackpot(table, "mario_slot", new ShowMarioSlotCallback());

        final ScrollPane scrollPane = new VisScrollPane(table);
        scrollPane.setHeight(500f);
        // colspan(3) lets the scroll list span three columns of the button row above it.
        gameListTable.add(scrollPane).height(500f).padTop(8).colspan(3);
        gameListTable.pack();
        gameListTable.setTransform(true);
        gameListTable.setOrigin(Align.top);
        gameListTable.setPosition(0.0f, -50.0f, Align.top);

        // Periodically refresh pot values while the list is visible
        gameListTable.addAction(Actions.forever(Actions.sequence(Actions.delay(30.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Skips the refresh when a fetch was sent less than 10 seconds ago. For example, a
                // bet button click 5 seconds before this tick already brought fresh values.
                if (System.currentTimeMillis() - lastRetrievePotAmountTime < 10000) {
                    return;
                }
                // Walks up the ancestors and stops at the first hidden one, so no request is sent
                // while the list or any of its containers is hidden.
                Group group = gameListTable;
                while (group != null) {
                    if (!group.isVisible()) {
                        return;
                    }
                    group = group.getParent();
                }
                retrievePotAmount(new ArgCallback<Map<Integer, Map<String, Long>>>() {
                    @Override
                    public void call(Map<Integer, Map<String, Long>> newData) {
                        // Passing true lets the labels animate towards the new values instead of
                        // jumping.
                        fillPotValue(newData, true);
                    }
                });
                retrievePromotion();
            }
        }))));

        return gameListTable;
    }

    /**
     * Adds one tab-style button to the shared button group. A click makes its amount current,
     * saves it to preferences, and refetches pots and promotions. The button starts checked when
     * its amount equals the restored bet.
     */
    private void addBetAmountButton(final int amount, final String label, int currentAmount, Table table, ButtonGroup buttonGroup) {
        final Button button = new VisTextButton(label, "btn_tab_small");
        GU.addClickCallback(button, new Callback() {
            @Override
            public void call() {
                JackpotContainer.this.currentAmount = amount;
                Preferences preferences = getPreferences();
                preferences.putInteger("betAmount", JackpotContainer.this.currentAmount);
                preferences.flush();
                retrievePotAmount(new ArgCallback<Map<Integer, Map<String, Long>>>() {
                    @Override
                    public void call(Map<Integer, Map<String, Long>> data) {
                        // false calls finishAnimation, so the values for the new bet show at once
                        // instead of counting up from the previous bet's values.
                        fillPotValue(data, false);
                    }
                });
                retrievePromotion();
            }
        });
        if (currentAmount == amount) {
            button.setChecked(true);
        }
        table.add(button).uniformX().growX();
        buttonGroup.add(button);
    }

    /**
     * Adds a clickable row for gameCode with an icon, a localized name and a pot label, plus a
     * hidden promotion badge. Games missing from the app's visibleGames list get no row, no badge
     * entry and no named pot label.
     */
    private void addJackpot(Table table, String gameCode, final Callback callback) {
        if (!GU.getApp().visibleGames.contains(gameCode)) {
            return;
        }

        Table subTable = new Table();
        GU.addClickCallback(subTable, new Callback() {
            @Override
            public void call() throws Exception {
                // Closes this panel before calling the game's callback, so the list shrinks away
                // as the game opens.
                state = STATE_CLOSE;
                updateState();
                callback.call();
            }
        });

        VisImage iconImage = new VisImage("ic_" + gameCode);
        AnimatedNumberLabel potValueLabel = new AnimatedNumberLabel(0L, "n-b-medium-yellow");
        potValueLabel.getAnimatedNumber().setFormatLongMoney(true);
        VisLabel gameNameLabel = new VisLabel(GU.getString("ZONENAME." + gameCode), "medium");
        Table textTable = new Table();
        textTable.add(gameNameLabel).expandX().left().row();
        textTable.add(potValueLabel).padTop(-4).expandX().left();
        subTable.add(iconImage).padRight(12).expandX();
        subTable.add(textTable).width(180f).row();

        // The badge group is rotated 45 degrees and scaled by half. It stays hidden until a
        // promotion response names this game.
        Group jackpotRateContainer = new Group();
        jackpotRateContainer.setRotation(45);
        VisLabel promotionRateLabel = new VisLabel("", "n-b-x-large-yellow");
        promotionRateLabel.setAlignment(Align.center);
        promotionRateLabel.setSize(64.0f, 32.0f);
        promotionRateLabel.setPosition(-4.0f, 26.0f, Align.center);
        promotionRateLabelByGameCode.put(gameCode, promotionRateLabel);
        jackpotRateContainer.addActor(promotionRateLabel);
        jackpotRateContainer.setScale(0.5f);
        jackpotRateContainer.setPosition(20.0f, 50.0f, Align.center);
        jackpotRateContainer.setVisible(false);
        subTable.addActor(jackpotRateContainer);

        // The name is the lookup key for fillPotValue: "oracle_slot" gives
        // "ORACLE_SLOT_POT_VALUE".
        potValueLabel.setName(gameCode.toUpperCase() + "_POT_VALUE");
        table.add(subTable).pad(8).growX().row();
    }

    /**
     * Sends GET_AVAILABLE_POT with a single zero byte. The reply is read as a zone count byte,
     * then for each zone an ASCII code, an amount count byte, and that many (int amount, long
     * value) pairs.
     */
    private synchronized void retrievePotAmount(final ArgCallback<Map<Integer, Map<String, Long>>> callback) {
        try {
            OutboundMessage request = new OutboundMessage("GET_AVAILABLE_POT");
            request.writeByte((byte) 0);
            GU.send(request, new ResponseProcessor() {
                @Override
                public void process(InboundMessage in) throws Exception {
                    // Regroups the reply by bet amount. A reply of zone "mini_poker" with pairs
                    // (100, 5000) and (1000, 40000) becomes {100: {mini_poker: 5000}, 1000:
                    // {mini_poker: 40000}}. Insertion order keeps the server's order.
                    Map<Integer, Map<String, Long>> data = new LinkedHashMap();
                    byte zoneCount = in.readByte();
                    for (int i = 0; i < zoneCount; ++i) {
                        String zoneCode = in.readAscii();
                        byte amountCount = in.readByte();
                        for (int j = 0; j < amountCount; ++j) {
                            int amount = in.readInt();
                            long jackpotValue = in.readLong();
                            Map<String, Long> map = data.get(amount);
                            if (map == null) {
                                map = new LinkedHashMap();
                                data.put(amount, map);
                            }
                            map.put(zoneCode, jackpotValue);
                        }
                    }
                    if (callback != null) {
                        callback.call(data);
                    }
                }
            }, false, false);
            // Stamped right after sending, so the periodic refresh throttles even while the answer
            // is still pending.
            lastRetrievePotAmountTime = System.currentTimeMillis();
        } catch (Exception exception) {
            GU.handleException(exception);
        }
    }

    /**
     * Writes the pot values for the current bet amount into the labels found by name under
     * content. Game codes without a label are skipped, and a bet missing from data leaves every
     * label unchanged.
     */
    private synchronized void fillPotValue(Map<Integer, Map<String, Long>> data, boolean animate) {
        Map<String, Long> map = data.get(currentAmount);
        if (map == null) {
            return;
        }

        for (final Map.Entry<String, Long> entry : map.entrySet()) {
            String gameCode = entry.getKey();
            AnimatedNumberLabel potValueLabel = content.findActor(gameCode.toUpperCase() + "_POT_VALUE");
            long value = entry.getValue();
            if (potValueLabel != null) {
                potValueLabel.setValue(value);
                if (!animate) {
                    potValueLabel.finishAnimation();
                }
            }
        }
    }

    private synchronized void retrievePromotion() {
        try {
            GU.send(new OutboundMessage("GET_AVAILABLE_PROMOTION"), new ResponseProcessor() {
                @Override
                public void process(InboundMessage in) throws Exception {
                    // Every badge is hidden first so that games no longer in the promotion list
                    // lose their badge. Only the listed ones are shown again.
                    for (final Label label : promotionRateLabelByGameCode.values()) {
                        label.getParent().setVisible(false);
                    }

                    // The reply is read as a count byte followed by (zone code, display text)
                    // ASCII pairs; codes with no row are ignored.
                    byte promotionSize = in.readByte();
                    for (int i = 0; i < promotionSize; ++i) {
                        String zoneCode = in.readAscii();
                        String promotionString = in.readAscii();
                        final Label label = promotionRateLabelByGameCode.get(zoneCode);
                        if (label != null) {
                            label.getParent().setVisible(true);
                            label.setText(promotionString);
                        }
                    }

                    // In dev mode the oracle_slot badge is always shown with "x3", whatever the
                    // server sent.
                    if (GU.isInDevMode()) {
                        final Label label = promotionRateLabelByGameCode.get("oracle_slot");
                        if (label != null) {
                            label.getParent().setVisible(true);
                            label.setText("x3");
                        }
                    }
                }
            }, false, false);

        } catch (Exception exception) {
            GU.handleException(exception);
        }
    }

    @Override
    public void updateState() {
        // Cancels pending actions on content first, so a close animation that would remove content
        // cannot finish after the panel reopens.
        content.clearActions();
        if (state == STATE_OPEN) {
            content.clear();
            content.setScale(1.0f);

            // The list is built only when the pot reply arrives, scaled from 0 to 1 over 0.25
            // seconds. Its position overrides the one createGameList set.
            retrievePotAmount(new ArgCallback<Map<Integer, Map<String, Long>>>() {
                @Override
                public void call(final Map<Integer, Map<String, Long>> data) {
                    final Table table = createGameList(data);
                    table.setPosition(0.0f, -52.0f, Align.top);
                    table.setTransform(true);
                    table.setScale(0.0f);
                    table.addAction(Actions.scaleTo(1.0f, 1.0f, 0.25f));
                    content.addActor(table);
                    fillPotValue(data, false);
                    retrievePromotion();
                }
            });

            // Puts content at child index 0 so it is drawn beneath the panel's other children.
            addActorAt(0, content);
            addAction(Actions.moveTo(GU.clientHW(), GU.clientHeight() - 140, 0.3f));
        } else if (state == STATE_CLOSE) {
            content.addAction(Actions.sequence(Actions.scaleTo(0.0f, 0.0f, 0.25f), Actions.removeActor()));
            Preferences preferences = getPreferences();
            try {
                // Moves back to the saved x and y, each clamped into the client area. For example,
                // a saved x of -30 becomes 0. Missing keys or a failed read use the initial
                // position instead.
                if (preferences.contains("x") && preferences.contains("y")) {
                    int x = preferences.getInteger("x");
                    int y = preferences.getInteger("y");
                    addAction(Actions.moveTo(Math.min(Math.max(x, 0), GU.clientWidth()), Math.min(Math.max(y, 0), GU.clientHeight()), 0.3f));
                } else {
                    applyInitPosition(0.0f);
                }
            } catch (Exception exception) {
                applyInitPosition(0.0f);
            }
        }
    }

    /**
     * Gives the FloatAccordion machinery a factory that makes a new JackpotContainer on each
     * create call.
     */
    public static FloatAccordion.FloatAccordionFactory getJackpotFactory() {
        return new FloatAccordion.FloatAccordionFactory() {
            @Override
            public FloatAccordion create() {
                return new JackpotContainer();
            }
        };
    }
}
