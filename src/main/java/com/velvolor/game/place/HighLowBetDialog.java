/*
 * Runs a dice betting window in which a player stakes chips on one of two outcomes of a three-dice
 * roll, then watches the roll and the payout. reloadData requests a full snapshot from the server
 * and rebuilds the slot records, the dice history, the dice and both countdowns from it, while
 * reset, dice and result move the view through a round's phases. A bet button click is checked
 * against login, time left, balance and the one-slot rule, then promptAmount opens a keypad panel
 * whose OK sends a BET message. At most one keypad panel is held in betInputDialog, and it is
 * removed when betting closes, the dice are shown or the window leaves the stage. Removing the
 * window from its stage also closes the chat channel and releases the dice actor and the loaded
 * textures.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velvolor.game.App;
import com.velvolor.game.DataReloadable;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowHighLowEventCallback;
import com.velvolor.game.callback.ShowHighLowHelpCallback;
import com.velvolor.game.callback.ShowHighLowRemoteDataCallback;
import com.velvolor.game.callback.ShowHighLowSessionDetailCallback;
import com.velvolor.game.callback.ShowHighLowStatsCallback;
import com.velvolor.game.callback.ShowLoginCallback;
import com.velvolor.game.core.DigitalCountdown;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.ChatBox;
import com.velvolor.game.ui.DiceActor;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

/**
 * Two-slot betting window whose getType, getCode and getCurrency values feed the outbound
 * messages, the asset names and the string keys, so "hl_bet" gives drawables like "hl_bet_lid" and
 * message codes like "HL_BET.GET_DATA".
 */
public class HighLowBetDialog extends NakedDialog implements DataReloadable {
    /**
     * Phase values are compared against the first byte of the GET_DATA reply. HIGH/LOW and
     * EVEN/ODD both map to 0 and 1, so a decision or a result byte can index records directly.
     */
    public static final byte
        TYPE_HIGH_LOW = 0,
        TYPE_ODD_EVEN = 1,
        PHASE_BET = 1,
        PHASE_COMMIT = 2,
        PHASE_DICE = 3,
        PHASE_RESULT = 4,
        HIGH = 0, LOW = 1,
        EVEN = 0, ODD = 1
    ;

    /**
     * Keypad panel with two swappable button grids above a control row. Subclasses react through
     * the three abstract hooks, and every value change goes through setInputValue, which refuses
     * anything above maxValue.
     */
    abstract class BetInputDialog extends VisTable {
        private boolean inPredefinedInputMode = true;
        private Table predefinedTable = new VisTable(), numberInputTable = new VisTable(), controlButtonTable = new VisTable();
        /**
         * The -1 entry becomes a backspace icon that clears the value, and the 0 entry is the
         * "All" key that sets the available chip balance. Each other entry is added to the current
         * value, and the twelve entries make two rows of six.
         */
        private long[] predefinedValues = new long[] { 5000, 10000, 50000, 100000, 200000, -1, 500000, 1000000, 2000000, 5000000, 10000000, 0 };
        /**
         * The empty string is the backspace key, and "000" appends three zeros at once.
         */
        private String[] numberInputValues = new String[] { "0", "1", "2", "3", "4", "", "5", "6", "7", "8", "9", "000" };
        private long inputValue;
        private long maxValue;
        private Cell inputCell;
        private int currency;
        public BetInputDialog(long inputValue, long maxValue) {
            this.setSize(758, 172);
            this.defaults().space(8);
            this.inputValue = inputValue;
            this.maxValue = maxValue;
            this.numberInputTable.defaults().space(8);
            this.predefinedTable.defaults().space(8);
            this.controlButtonTable.defaults().space(16);
            // The row break comes after index length / 2 - 1 = 5, which gives two rows of six
            // buttons.
            for (int i = 0; i < predefinedValues.length; ++i) {
                addPredefinedButton(predefinedValues[i]);
                if (i == predefinedValues.length / 2 - 1) {
                    this.predefinedTable.row();
                }
            }
            for (int i = 0; i < numberInputValues.length; ++i) {
                addNumberInputButton(numberInputValues[i]);
                if (i == numberInputValues.length / 2 - 1) {
                    this.numberInputTable.row();
                }
            }
            // Control buttons are added left to right in the order mode switch, OK, cancel.
            addControlButton("CHANGE_MODE", "btn_purple", new Callback() {
                @Override
                public void call() throws Exception {
                    inPredefinedInputMode = !inPredefinedInputMode;
                    updateInputMode();
                }
            });
            addControlButton("OK", "btn_green", new Callback() {
                @Override
                public void call() throws Exception {
                    // The hook runs before remove(), so the commit reads the amount before a
                    // subclass's remove can reset it to zero.
                    inputCommitted();
                    remove();
                }
            });
            addControlButton("CANCEL", "btn_red", new Callback() {
                @Override
                public void call() throws Exception {
                    inputCancelled();
                    remove();
                }
            });
            // An empty, growing cell whose actor updateInputMode swaps, so changing mode never
            // rebuilds the table.
            inputCell = this.add().growX();
            this.row();
            this.add(controlButtonTable);
            // Both calls need inputCell to be set first. inputValueChanged lets the subclass show
            // the starting value straight away.
            updateInputMode();
            inputValueChanged();
        }

        private VisTextButton addControlButton(String text, String style, Callback callback) {
            // Label text is looked up as "BET_INPUT." plus the key, then upper-cased.
            VisTextButton btn = UI.createTextButton(GU.getString("BET_INPUT." + text).toUpperCase(), style, callback);
            controlButtonTable.add(btn).size(166, 57).uniformX().growX();
            return btn;
        }

        private void updateInputMode() {
            if (inPredefinedInputMode) {
                inputCell.setActor(predefinedTable);
            } else {
                inputCell.setActor(numberInputTable);
            }
        }

        private VisTextButton addPredefinedButton(final long value) {
            String text;
            // Examples: 5000 gives "5K", 200000 gives "200K", 1000000 gives "1M", and 10000000
            // gives "10M". The value 0 gives "All", and -1 falls to the last branch before its
            // label is replaced by an icon.
            if (value >= 1000 && value < 1000000) {
                text = value / 1000 + "K";
            } else if (value >= 1000000) {
                text = value / 1000000 + "M";
            } else if (value == 0) {
                text = "All";
            } else {
                text = String.valueOf(value);
            }
            VisTextButton button = new VisTextButton(text, "btn_white_gray");
            if (value < 0) {
                button.getLabelCell().setActor(new VisImage("ic_backspace")).fill(false);
            }
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() {
                    // newValue stays 0 for the negative key, so this backspace clears the whole
                    // amount instead of dropping one digit.
                    long newValue = 0;
                    if (value >= 0) {
                        if (value == 0) {
                            // "All" replaces the current value with the balance rather than adding
                            // to it.
                            newValue = GU.getCPlayer().getChipAvailableBalance();
                        } else {
                            // For example, 10000 plus the 50K key gives 60000, which setInputValue
                            // still rejects if it is above maxValue.
                            newValue = inputValue + value;
                        }
                    }
                    setInputValue(newValue);
                }
            });
            predefinedTable.add(button).growX().uniformX();
            return button;
        }

        private VisTextButton addNumberInputButton(final String text) {
            VisTextButton button = new VisTextButton(text, "btn_white_gray");
            if (text.isEmpty()) {
                button.getLabelCell().setActor(new VisImage("ic_backspace")).fill(false);
            }
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() {
                    // Digits are appended as text and parsed back: 120 followed by "5" gives 1205,
                    // and 120 followed by "000" gives 120000. From 0, pressing "7" parses "07" as
                    // 7.
                    String inputStr = String.valueOf(inputValue);
                    if (!text.isEmpty()) {
                        setInputValue(Long.parseLong(inputStr + text));
                    } else {
                        // Backspace drops the last digit, so 1205 becomes 120, and a single digit
                        // becomes 0.
                        if (inputStr.length() > 1) {
                            setInputValue(Long.parseLong(inputStr.substring(0, inputStr.length() - 1)));
                        } else {
                            setInputValue(0);
                        }
                    }
                }
            });
            numberInputTable.add(button).growX().uniformX();
            return button;
        }

        public long getInputValue() {
            return inputValue;
        }

        /**
         * A value above maxValue leaves the old value in place and shows a message.
         * inputValueChanged runs in both cases, so the display always reflects the value actually
         * kept.
         */
        protected void setInputValue(long inputValue) {
            if (inputValue <= maxValue) {
                this.inputValue = inputValue;
            } else {
                // Fills the $maxValue$ and $currency$ placeholders of the localized template.
                String message = StringUtil.replaceAll(StringUtil.replaceAll(GU.getString("BET_INPUT.MAX_AMOUNT_EXCEEDED"), "$maxValue$", StringUtil.formatMoney(maxValue)), "$currency$", GU.getString("MONEY_UNIT." + currency));
                displayMessage(message);
            }
            inputValueChanged();
        }

        protected abstract void inputValueChanged();

        protected abstract void inputCommitted();

        protected abstract void inputCancelled();
    }

    /**
     * Two slots. An index here equals the decision byte sent with a bet and the byte returned by
     * determineResult.
     */
    private final HighLowBetRecord[] records = new HighLowBetRecord[2];
    private final HorizontalGroup diceHistoryPanel = new HorizontalGroup();
    private final DiceActor diceActor = new DiceActor(3);
    /**
     * Both values come from GET_DATA shorts divided by 1000. refundDuration is the last stretch of
     * the betting countdown, in seconds, during which new bets are refused.
     */
    private float winRate, refundDuration;
    /**
     * Stays 1 until the first GET_DATA reply overwrites it.
     */
    private int minimumBetAmount = 1;
    /**
     * Counts messages on screen. displayMessage drops any new message while this is above zero, so
     * only one shows at a time.
     */
    private int messageCount = 0;
    /**
     * The open keypad panel, or null. Every path that closes it also sets this back to null.
     */
    private BetInputDialog betInputDialog;
    public ChatBox chatBox;

    private byte type;

    private final VisLabel transIdLabel;
    private int currency = GU.CURRENCY_CHIP;
    private Texture bgTexture;
    private VisImage bg;
    private Texture cdLightTexture;
    private final VisImage cdLight;
    private final VisImageButton openManuallyButton;

    private SpineActor hlBetSpineActor;
    private VisImage lidImage;
    private Button btnStats;
    private Button closeButton;

    private final DigitalCountdown smallCountdown;
    private final VisLabel pointLabel;
    private VisImageButton chatBoxSwitch;

    /**
     * Newest history entry, which carries the pulsing ring. addDiceHistory strips the ring and the
     * pulse before adding the next entry.
     */
    private Group lastDiceHistoryActor;

    private Button[] functionalButtons;
    private final DigitalCountdown bigCountdown;

    /**
     * Per-slot amounts plus the widgets that show them. The outer class reads the private amounts
     * directly.
     */
    public static class HighLowBetRecord {
        /**
         * After reloadData, myBetAmount is committed plus refunded, and the bet click checks it
         * for the one-slot rule. myCommittedAmount alone drives the win payout.
         */
        private long totalBetAmount, myBetAmount, myCommittedAmount, myRefundAmount;
        private int playerCount;

        public final VisImage avatarImage;
        public final VisImage playerCountImage = new VisImage("hl_bet_player");
        public final VisLabel playerCountLabel = new VisLabel("", "medium"),
            totalBetAmountLabel = new VisLabel("", "n-b-large-yellow"),
            myBetAmountLabel = new VisLabel("", "large", new Color(Color.YELLOW));
        public final VisImage winLightImage;
        public final VisTextButton betButton;

        /**
         * The initial avatar comes from "hl_bet_avatar_<type>_<slot>". set() later swaps in the
         * getCode-based avatar drawable.
         */
        public HighLowBetRecord(int type, int slot, Drawable winLightDrawable) {
            final Drawable avatarDrawable = GU.getDrawable("hl_bet_avatar_" + type + "_" + slot);
            this.avatarImage = new VisImage(avatarDrawable);
            this.winLightImage = new VisImage(winLightDrawable);
            winLightImage.setOrigin(Align.center);
            this.betButton = new VisTextButton(GU.getString("BET"), "btn_plastic_dark_blue");
            betButton.setSize(157, 69);
        }

        public void setMyBetAmount(long myBetAmount) {
            this.myBetAmount = myBetAmount;
            myBetAmountLabel.setText(StringUtil.formatMoney(myBetAmount));
        }
        public void setMyAmount(long myBetAmount, long myCommittedAmount, long myRefundAmount) {
            this.myBetAmount = myBetAmount;
            this.myBetAmountLabel.setText(StringUtil.formatMoney(myBetAmount));
            this.myCommittedAmount = myCommittedAmount;
            this.myRefundAmount = myRefundAmount;
        }

        public void increaseMyBetAmount(long delta) {
            // Adds delta to the stored amount and shows the new total in the same expression.
            this.myBetAmountLabel.setText(StringUtil.formatMoney(this.myBetAmount += delta));
        }

        public void setBetButtonText(String text) {
            this.betButton.setText(text);
        }

        public void setPlayerCount(int playerCount) {
            this.playerCount = playerCount;
            playerCountLabel.setText("(" + StringUtil.formatLongMoney(this.playerCount) + ")");
        }

        public void setTotalBetAmount(long totalBetAmount) {
            this.totalBetAmount = totalBetAmount;
            this.totalBetAmountLabel.setText(StringUtil.formatMoney(totalBetAmount));
        }

        /**
         * Overwrites every amount. The personal label shows the committed amount, not myBetAmount,
         * and both labels use the long money format.
         */
        public void set(long totalBetAmount, long myBetAmount, long myCommittedAmount, long myRefundAmount, int playerCount, byte phase, boolean mySlot, Drawable avatarDrawable) {
            this.totalBetAmount = totalBetAmount;
            this.myBetAmount = myBetAmount;
            this.myCommittedAmount = myCommittedAmount;
            this.myRefundAmount = myRefundAmount;
            this.playerCount = playerCount;
            this.totalBetAmountLabel.setText(StringUtil.formatLongMoney(this.totalBetAmount));
            this.myBetAmountLabel.setText(StringUtil.formatLongMoney(myCommittedAmount));
            this.playerCountLabel.setText("(" + StringUtil.formatLongMoney(this.playerCount) + ")");
            // Shrinks the win light over 0.5 s, then clears the forever rotation that dice()
            // started and hides the light.
            winLightImage.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    winLightImage.clearActions();
                    winLightImage.setVisible(false);
                }
            })));
            // After 0.5 s, clearActions also stops the endless pulse that animateWin added, and
            // setScale(1f) leaves the avatar at rest size.
            avatarImage.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    avatarImage.setScale(1f);
                    avatarImage.clearActions();
                }
            })));
            avatarImage.setDrawable(avatarDrawable);
        }
    }

    /**
     * Builds and wires the widgets only, and layoutUI places them later. The closing reloadData
     * requests the first snapshot straight away.
     */
    public HighLowBetDialog(Byte type) {
        Label.LabelStyle transIdStyle = new Label.LabelStyle();
        transIdStyle.font = GU.getFont("small");
        transIdLabel = new VisLabel("", transIdStyle);
        bgTexture = App.loadInternalTexture("bg_" + getCode());
        bg = new VisImage(bgTexture);
        cdLightTexture = App.loadInternalTexture(getCode() + "_cd_light");
        // The spinning light advances only while the big countdown is visible, so it stands still
        // outside the betting phase.
        cdLight = new VisImage(cdLightTexture) {
            @Override
            public void act(float delta) {
                if (bigCountdown.isVisible()) {
                    super.act(delta);
                }
            }
        };
        // Dragging the background moves the whole window. The runnables bring the window to the
        // front and refresh the dice actor's local viewport.
        GU.applyDragHandler(bg, this, new Runnable() {
            @Override
            public void run() {
                toFront();
            }
        }, new Runnable() {
            @Override
            public void run() {
                diceActor.updateLocalViewPort();
            }
        });

        // The lid mode is kept in the "HighLow" preferences under "openManually". The flush writes
        // it at once, so it persists across sessions.
        boolean openManually = getPreferences().getBoolean("openManually", false);
        openManuallyButton = new VisImageButton(createSwitchButtonStyle("btn_open_manually", "btn_open_manually_pr"));
        openManuallyButton.setChecked(openManually);
        GU.addClickCallback(openManuallyButton, new Callback() {
            @Override
            public void call() {
                Preferences preferences = getPreferences();
                preferences.putBoolean("openManually", openManuallyButton.isChecked());
                preferences.flush();
            }
        });

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = GU.getFont("small");
        style.fontColor = new Color(-185273089);
        hlBetSpineActor = GU.createSpineActor(GU.getAtlas(), "anim/logo_highlow.json");
        // Loops the first animation of the logo on track 0.
        hlBetSpineActor.getAnimationState().setAnimation(0, hlBetSpineActor.getSkeleton().getData().getAnimations().get(0), true);
        GU.addClickCallback(hlBetSpineActor, new ShowHighLowEventCallback(this));
        transIdLabel.setAlignment(Align.center);

        lidImage = new VisImage(getCode() + "_lid");
        lidImage.setVisible(false);
        // The lid drags by itself, so a player can move it aside to see the dice early. resetLid
        // puts it back in place.
        GU.applyDragHandler(lidImage, lidImage, null, null);
        btnStats = UI.createImageButton(getCode() + "_stats", "btn_circle_yellow", new ShowHighLowStatsCallback(this));
        addToRoot(btnStats, true);
        closeButton = UI.createImageButton(getCode() + "_ic_close", "btn_oval_blue", new Callback() {
            @Override
            public void call() throws Exception {
                hide();
            }
        });

        VisImage bgPointImage = new VisImage(getCode() + "_bg_point");
        final VisLabel smallCountdownLabel = new VisLabel("", "medium");
        smallCountdownLabel.setSize(bgPointImage.getWidth(), bgPointImage.getHeight());
        smallCountdownLabel.setAlignment(Align.center);

        // The small countdown shows either the remaining seconds or, through pointLabel at the
        // same spot, the dice total. Its label and pointLabel are toggled as a pair.
        smallCountdown = new DigitalCountdown(0, bgPointImage, smallCountdownLabel);
        pointLabel = new VisLabel("", "medium");
        pointLabel.setAlignment(Align.center);
        pointLabel.setPosition(0, 0, Align.center);
        smallCountdown.addActor(pointLabel);
        smallCountdown.setShowMinute(false);
        pointLabel.setVisible(false);
        chatBoxSwitch = new VisImageButton(createSwitchButtonStyle(getCode() + "_chat", getCode() + "_chat_disabled"));
        GU.addClickCallback(chatBoxSwitch, new Callback() {
            @Override
            public void call() {
                updateChatBoxVisibility();
            }
        });
        chatBoxSwitch.setOrigin(Align.center);

        // Help, rank list and history list buttons, placed by layoutUI in this order.
        functionalButtons = new Button[3];
        functionalButtons[0] = UI.createImageButton(getCode() + "_ic_help", "btn_oval_blue", new ShowHighLowHelpCallback(this));
        functionalButtons[1] = UI.createImageButton(getCode() + "_ic_rank", "btn_oval_blue", new ShowHighLowRemoteDataCallback(this, "LIST_RANK"));
        functionalButtons[2] = UI.createImageButton(getCode() + "_ic_history", "btn_oval_blue", new ShowHighLowRemoteDataCallback(this, "LIST_HISTORY"));

        VisLabel bigCountdownLabel = new VisLabel("", "n-b-xx-large-blue");
        bigCountdownLabel.setAlignment(Align.center);
        cdLight.setOrigin(Align.center);
        cdLight.addAction(Actions.forever(Actions.rotateBy(360, 4f)));
        // Tracks bettingOpen so that the closing message and the panel removal happen once per
        // open-to-closed change, not on every tick.
        bigCountdown = new DigitalCountdown(0, null, bigCountdownLabel) {

            private boolean bettingOpen;

            // Betting closes once the remaining time reaches the refund window
            @Override
            protected void setRemainSeconds(long remainSeconds) {
                // With refundDuration 5.0, a remaining 5 closes betting, while 6 keeps it open.
                if (remainSeconds <= refundDuration) {
                    if (bettingOpen) {
                        bettingOpen = false;
                        displayMessage(GU.getString("HL_BET.EQUALIZING"));
                        if (betInputDialog != null) {
                            betInputDialog.remove();
                            betInputDialog = null;
                        }
                    }
                } else {
                    // A fresh countdown that starts above the window reopens betting, so the next
                    // round can show the closing message again.
                    if (!bettingOpen) bettingOpen = true;
                }
                super.setRemainSeconds(remainSeconds);
            }

            @Override public boolean shouldShowMinute() { return false; }
        };
        bigCountdown.setShowMinute(true);
        bigCountdown.setVisible(false);

        for (int i = 0; i < records.length; ++i) {
            records[i] = new HighLowBetRecord(getType(), i, GU.getDrawable("win_background"));
            final HighLowBetRecord record = records[i];
            record.playerCountLabel.setAlignment(Align.center);
            record.totalBetAmountLabel.setAlignment(Align.center);
            record.myBetAmountLabel.setAlignment(Align.center);
            record.totalBetAmountLabel.setSize(128, 24);
            record.myBetAmountLabel.setSize(128, 24);

            final int slot = i;
            GU.addClickCallback(record.betButton, new Callback() {
                @Override
                public void call() throws Exception {
                    // Anonymous players are sent to login instead of betting.
                    if (((App) GU.getApp()).isLoggedInAnonymous()) {
                        new ShowLoginCallback().call();
                        return;
                    }

                    // Clears the toggle state the click just set. promptAmount checks the button
                    // again only when a panel actually opens.
                    record.betButton.setChecked(false);
                    // Betting needs the big countdown on screen and more time left than the refund
                    // window, the same rule the countdown itself enforces.
                    if (!bigCountdown.isVisible() || bigCountdown.getRemainSeconds() <= refundDuration) {
                        displayMessage(getString("BET_TIME_PASSED"));
                        return;
                    }
                    if (GU.getCPlayer().getChipAvailableBalance() < minimumBetAmount) {
                        String message = StringUtil.replaceAll(GU.getString("BET_INPUT.BALANCE_NOT_ENOUGH"), "$currency$", GU.getString("MONEY_UNIT." + currency));
                        displayMessage(message);
                        return;
                    }
                    // The player may add to the slot already bet on, but a positive amount in the
                    // other slot blocks the bet.
                    for (byte i = 0; i < records.length; ++i) {
                        if (records[i].myBetAmount > 0 && (byte) slot != i) {
                            displayMessage(GU.getString("BET_INPUT.MULTI_SLOT_BET_DENIED"));
                            return;
                        }
                    }

                    promptAmount(record, (byte) slot);
                }
            });
        }
        reloadData();
    }

    /**
     * The checked drawable doubles as the pressed look, so isChecked() carries the switch state.
     */
    private VisImageButton.VisImageButtonStyle createSwitchButtonStyle(String regular, String pressed) {
        VisImageButton.VisImageButtonStyle style = new VisImageButton.VisImageButtonStyle();
        style.up = GU.getDrawable(regular);
        style.checked = GU.getDrawable(pressed);
        return style;
    }

    public String getUpperCaseCode() {
        return getCode().toUpperCase();
    }

    private Preferences getPreferences() {
        return Gdx.app.getPreferences("HighLow");
    }

    /**
     * Prefixes the upper-cased code, so getString("BET_TIME_PASSED") looks up
     * "HL_BET.BET_TIME_PASSED".
     */
    private String getString(String code) {
        return GU.getString(getUpperCaseCode() + "." + code);
    }

    /**
     * Lowers the larger total to the smaller one: totals of 300 and 500 both become 300. Equal
     * totals are rewritten unchanged.
     */
    public void equalizeBetAmount() {
        if (records[0] == null || records[1] == null) return;
        if (records[0].totalBetAmount < records[1].totalBetAmount) {
            records[1].setTotalBetAmount(records[0].totalBetAmount);
        } else {
            records[0].setTotalBetAmount(records[1].totalBetAmount);
        }
    }

    /**
     * A null stage means the window was removed. The keypad panel, the chat box with its channel,
     * the dice actor and both textures are released here.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            if (betInputDialog != null) {
                betInputDialog.remove();
                betInputDialog = null;
            }
            if (chatBox != null) {
                chatBox.remove();
                chatBox.closeChannel();
                chatBox = null;
            }
            diceActor.dispose();
            if (bgTexture != null) {
                bgTexture.dispose();
                bgTexture = null;
            }

            if (cdLightTexture != null) {
                cdLightTexture.dispose();
                cdLightTexture = null;
            }
        }
    }

    /**
     * Coordinates are relative to the window, with the background centered on its origin. Add
     * order sets draw order, so the background covers the bottom 42 px of the logo, and the lid,
     * added after the dice, covers them.
     */
    @Override
    protected void layoutUI(boolean transition) {
        bg.setPosition(0, 0, Align.center);
        addToRoot(hlBetSpineActor, true);
        hlBetSpineActor.setPosition(0, bg.getY() + bg.getHeight() - 42f, Align.bottom);
        addToRoot(bg, true);

        this.diceHistoryPanel.space(47.5f);
        this.diceHistoryPanel.setSize(600, 52);
        this.diceHistoryPanel.setPosition(72, -171, Align.center);
        addToRoot(this.diceHistoryPanel, true);

        // Matches the order of functionalButtons: help, rank, history.
        float[] buttonXs = { -383, -254, 175 };
        float[] buttonYs = { 148, 186, 186 };
        for (int i = 0; i < functionalButtons.length; ++i) {
            functionalButtons[i].setPosition(buttonXs[i], buttonYs[i]);
            addToRoot(functionalButtons[i], true);
        }

        btnStats.setPosition(-300, -172, Align.center);
        addToRoot(btnStats, true);

        closeButton.setPosition(306, 148);
        addToRoot(closeButton, true);

        chatBoxSwitch.setPosition(bg.getX() + bg.getWidth() - 18, 6, Align.right);
        addToRoot(chatBoxSwitch, true);

        transIdLabel.setPosition(-160, 159, Align.center);
        addToRoot(transIdLabel, false);

        cdLight.setPosition(6, 24, Align.center);
        addToRoot(cdLight, false);

        openManuallyButton.setPosition(340, -112, Align.center);
        addToRoot(openManuallyButton, true);

        bigCountdown.setPosition(6, 24, Align.center);
        addToRoot(bigCountdown, false);

        // Slot 0 sits in the left column and slot 1 in the mirrored right column. Each widget is
        // placed 18 px below the one above it.
        for (byte i = 0; i < records.length; ++i) {
            HighLowBetRecord record = records[i];
            float recordX, countX;
            if (i == 0) {
                recordX = -242;
            } else {
                recordX = 242;
            }
            if (i == 0) {
                countX = -300;
            } else {
                countX = 300;
            }
            record.winLightImage.setPosition(recordX, 108, Align.center);
            record.winLightImage.setVisible(false);
            addToRoot(record.winLightImage, false);
            record.avatarImage.setPosition(recordX, 108, Align.center);
            addToRoot(record.avatarImage, false);

            record.playerCountImage.setPosition(countX, record.avatarImage.getY() - 18, Align.top);
            addToRoot(record.playerCountImage, false);

            record.playerCountLabel.setPosition(recordX, record.avatarImage.getY() - 18 - 16, Align.top);
            addToRoot(record.playerCountLabel, false);
            record.totalBetAmountLabel.setPosition(recordX, record.playerCountImage.getY() - 18, Align.top);
            addToRoot(record.totalBetAmountLabel, false);
            record.betButton.setPosition(recordX, record.totalBetAmountLabel.getY() - 18, Align.top);
            addToRoot(record.betButton, true);
            record.myBetAmountLabel.setPosition(recordX, record.betButton.getY() - 18 + 8, Align.top);
            addToRoot(record.myBetAmountLabel, false);
        }

        diceActor.setSize(480, 480);
        diceActor.setPosition(6, 12, Align.center);
        addToRoot(diceActor, false);

        // Defers the viewport refresh to the next frame so it uses the positions set above.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                diceActor.updateLocalViewPort();
            }
        });

        // The lid is hidden from the constructor until a manual-open result shows it.
        resetLid();
        addToRoot(lidImage, true);

        smallCountdown.setPosition(120, 100, Align.center);
        addToRoot(smallCountdown, false);

        // Centers the window 100 px left of and 32 px above the screen center.
        setPosition(GU.clientHW() - 100, GU.clientHH() + 32, Align.center);
    }

    /**
     * Pulses forever. The next set() on the record stops the pulse.
     */
    private void animateWin(VisImage image, float scaleX) {
        image.setOrigin(Align.center);
        image.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(scaleX, 1.15f, 0.25f), Actions.scaleTo(1f, 1f, 0.25f))));
    }

    /**
     * Any existing chat box is closed first, and a new one with a fresh channel is built only when
     * the switch is checked, so each toggle off closes the channel.
     */
    private void updateChatBoxVisibility() {
        if (chatBox != null) {
            chatBox.remove();
            chatBox.closeChannel();
            chatBox = null;
        }

        if (!chatBoxSwitch.isChecked()) return;

        try {
            chatBox = new ChatBox((byte) 101);
            chatBox.pad(20);
            chatBox.background(GU.getDrawable(getCode() + "_bg_chat"));
            chatBox.setSize(320, 425);
            chatBox.setPosition(400, 220, Align.topLeft);
            addToRoot(chatBox, true);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    private void resetLid() {
        lidImage.setPosition(0, 12, Align.center);
        lidImage.getColor().set(1, 1, 1, 1);
    }

    /**
     * Requests the full state for this type and currency. The reply must be read in exactly this
     * order: header bytes and minimum bet, per-slot amounts, history entries, three dice, round id
     * and code, then two shorts.
     */
    @Override
    public void reloadData() {
        try {
            OutboundMessage msg = new OutboundMessage(getUpperCaseCode() + ".GET_DATA");
            msg.writeByte(this.getType());
            msg.writeByte((byte) currency);
            GU.send(msg, new ResponseProcessor() {
                @Override
                public void process(InboundMessage msg) throws Exception {
                    byte phase = msg.readByte();
                    byte decision = msg.readByte();
                    byte remainSeconds = msg.readByte();
                    minimumBetAmount = msg.readInt();
                    byte slotCount = msg.readByte();
                    for (byte i = 0; i < slotCount; ++i) {
                        final HighLowBetRecord record = records[i];
                        long totalAmount = msg.readLong(), committedAmount = msg.readLong(), refundedAmount = msg.readLong();
                        int playerCount = msg.readInt();
                        // With 800 committed and 200 refunded, the label shows 800, while
                        // myBetAmount becomes 1000 for the one-slot check.
                        record.set(totalAmount, committedAmount + refundedAmount, committedAmount, refundedAmount, playerCount, phase, decision == i, GU.getDrawable(getCode() + "_avatar_" + getType() + "_" + i));
                    }

                    // History is rebuilt from scratch. Only the final entry gets the ring.
                    diceHistoryPanel.clearChildren();
                    byte diceSize = msg.readByte();
                    for (byte i = 0; i < diceSize; ++i) {
                        long transId = msg.readLong();
                        String transCode = msg.readAscii();
                        byte value = msg.readByte();
                        addDiceHistory(getType(), transId, transCode, value, i == diceSize - 1);
                    }

                    byte dice1 = msg.readByte(), dice2 = msg.readByte(), dice3 = msg.readByte();
                    // Three dice give a total from 3 to 18, for example 3 + 5 + 6 = 14.
                    byte diceTotalPoint = (byte) (dice1 + dice2 + dice3);

                    long transId = msg.readLong();
                    String transCode = msg.readAscii();

                    // Thousandths: 950 gives a winRate of 0.95, and 5000 gives a refundDuration of
                    // 5.0 seconds.
                    winRate = msg.readShort() / 1000f;
                    refundDuration = msg.readShort() / 1000f;

                    transIdLabel.setText("#" + transCode);

                    // resultPhase false just places the dice with no lid, delay or payout, and the
                    // 0 countdown is unused on that path.
                    dice(transId, transCode, (byte) 0, dice1, dice2, dice3, false);
                    diceActor.setVisible(phase != PHASE_BET);
                    lidImage.setVisible(false);
                    if (phase == PHASE_BET) {
                        bigCountdown.setVisible(true);
                        // Seconds are turned into milliseconds for restart.
                        bigCountdown.restart(remainSeconds * 1000);
                        smallCountdown.setScale(0, 0);
                        // Within the last 5 seconds, an open keypad panel is closed.
                        if (remainSeconds <= 5 && betInputDialog != null) {
                            betInputDialog.remove();
                            betInputDialog = null;
                        }
                    } else {
                        bigCountdown.setVisible(false);
                        smallCountdown.setScale(1, 1);
                        // PHASE_DICE shows the total and PHASE_RESULT shows the countdown.
                        // PHASE_COMMIT matches neither branch, so the small countdown keeps its
                        // current content.
                        if (phase == PHASE_DICE) {
                            pointLabel.setVisible(true);
                            smallCountdown.getLabel().setVisible(false);
                            pointLabel.setText(String.valueOf(diceTotalPoint));
                        } else if (phase == PHASE_RESULT) {
                            pointLabel.setVisible(false);
                            smallCountdown.getLabel().setVisible(true);
                            smallCountdown.restart(remainSeconds * 1000);
                        }
                    }
                }
            }, true, false);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    /**
     * A non-touchable actor lets clicks fall through to what lies beneath, such as the draggable
     * background.
     */
    public void addToRoot(Actor actor, boolean touchable) {
        addActor(actor);
        if (!touchable) actor.setTouchable(Touchable.disabled);
    }

    /**
     * Replaces any open panel. The cap is the available balance when the panel opens, and the
     * anonymous subclass ties the amount to this record's button label.
     */
    private void promptAmount(final HighLowBetRecord record, final byte decision) {
        if (betInputDialog != null) {
            betInputDialog.remove();
            betInputDialog = null;
        }

        record.betButton.setChecked(true);
        long chipAvailableBalance = GU.getCPlayer().getChipAvailableBalance();
        betInputDialog = new BetInputDialog(0, chipAvailableBalance) {
            @Override
            protected void setInputValue(long inputValue) {
                long old = this.getInputValue();
                super.setInputValue(inputValue);
                long delta = this.getInputValue() - old;
                if (delta != 0) {
                    animateChipChanged(record, delta);
                }
            }

            @Override
            protected void inputValueChanged() {
                record.setBetButtonText(StringUtil.formatMoney(this.getInputValue()));
            }

            @Override
            protected void inputCommitted() {
                // The message shows, but the OK handler still removes the panel afterwards, so the
                // amount is discarded.
                if (this.getInputValue() < minimumBetAmount) {
                    String message = StringUtil.replaceAll(StringUtil.replaceAll(GU.getString("BET_INPUT.MUST_EXCEED_MINIMUM"), "$minValue$", StringUtil.formatMoney(minimumBetAmount)), "$currency$", GU.getString("MONEY_UNIT." + currency));
                    displayMessage(message);
                    return;
                }

                try {
                    OutboundMessage msg = new OutboundMessage(getUpperCaseCode() + ".BET");
                    msg.writeByte(getType());
                    msg.writeByte((byte) currency);
                    msg.writeByte(decision);
                    msg.writeLong(this.getInputValue());
                    GU.send(msg, new DefaultResponseHandler(), true, true);
                } catch (Exception e) {
                    GU.handleException(e);
                }
                // Resetting to zero after sending plays the shrinking chip at the button for the
                // negative delta.
                this.setInputValue(0);
                record.setBetButtonText(GU.getString("BET"));
                record.betButton.setChecked(false);
            }

            @Override
            protected void inputCancelled() {
                this.setInputValue(0);
                record.setBetButtonText(GU.getString("BET"));
                record.betButton.setChecked(false);
            }

            // Covers every closing path, including removal from the outer class, so the button
            // always returns to "BET" and unchecked.
            @Override public boolean remove() {
                this.setInputValue(0);
                record.setBetButtonText(GU.getString("BET"));
                record.betButton.setChecked(false);
                return super.remove();
            }
        };
        betInputDialog.setPosition(28, -400, Align.bottom);
        // Index 0 draws the panel beneath the window's other children.
        this.addActorAt(0, betInputDialog);
    }

    /**
     * Does nothing off stage. The chip starts at the pointer, unprojected into stage coordinates,
     * and ox/oy center the drawable on its start and end points.
     */
    private void animateChipChanged(final HighLowBetRecord record, long delta) {
        Stage stage = this.getStage();
        if (stage == null) return;
        final Drawable chipDrawable = GU.getDrawable("ic_currency_" + getCurrency());
        final Image chipImage = new Image(chipDrawable);
        chipImage.setOrigin(Align.center);

        Vector3 s = stage.getCamera().unproject(new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0));
        Vector2 t = record.betButton.localToStageCoordinates(new Vector2(record.betButton.getWidth() / 2, record.betButton.getHeight() / 2));
        float ox = -chipDrawable.getMinWidth() / 2;
        float oy = -chipDrawable.getMinHeight() / 2;

        SequenceAction actions = new SequenceAction();
        // A raise flies the chip from the pointer to the button while shrinking it from 1.5 to
        // 0.75, then fades it. A cut grows the chip at the button while it fades.
        if (delta > 0) {
            chipImage.setScale(1.5f);
            chipImage.setPosition(s.x + ox, s.y + oy);
            actions.addAction(Actions.parallel(Actions.scaleTo(0.75f, 0.75f, 0.5f), Actions.moveTo(t.x + ox, t.y + oy, 0.5f)));
            actions.addAction(Actions.alpha(0, 0.25f));
        } else if (delta < 0) {
            chipImage.setScale(0.75f);
            chipImage.setPosition(t.x + ox, t.y + oy);
            actions.addAction(Actions.parallel(Actions.scaleTo(1.5f, 1.5f, 0.5f), Actions.alpha(0, 0.5f)));
        }
        actions.addAction(Actions.removeActor());
        chipImage.addAction(actions);
        stage.addActor(chipImage);
    }

    /**
     * Without resultPhase, the dice just appear. With it, the roll plays in manual-lid or
     * automatic mode, then the winning slot lights and any payout floats up.
     */
    public void dice(final long transId, final String transCode, final byte remainSeconds, final byte dice1, final byte dice2, final byte dice3, final boolean resultPhase) {
        if (resultPhase) {
            // Totals are levelled before the result is shown.
            equalizeBetAmount();
        }
        if (betInputDialog != null) {
            betInputDialog.remove();
            betInputDialog = null;
        }

        resetLid();

        if (!resultPhase) {
            bigCountdown.setVisible(false);
            diceActor.setVisible(true);
            diceActor.dice(false, dice1, dice2, dice3);
        } else {
            final int point = dice1 + dice2 + dice3;
            float diceDelay;
            // Manual mode shows the dice at once under the lid. The lid fades after 8 s unless
            // dragged away first, and the total and the win light also wait 8 s.
            if (openManuallyButton.isChecked()) {
                diceDelay = 8f;
                bigCountdown.setVisible(false);
                diceActor.setVisible(true);
                diceActor.dice(false, dice1, dice2, dice3);

                lidImage.setVisible(true);
                lidImage.clearActions();
                lidImage.addAction(Actions.sequence(Actions.delay(8f), Actions.alpha(0, 1f)));

                smallCountdown.setScale(1, 1);
                pointLabel.setVisible(false);
                smallCountdown.getLabel().setVisible(true);
                smallCountdown.restart(remainSeconds * 1000);
                smallCountdown.addAction(Actions.sequence(Actions.delay(8f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        pointLabel.setVisible(true);
                        smallCountdown.getLabel().setVisible(false);
                        pointLabel.setText(String.valueOf(point));

                        addDiceHistory(getType(), transId, transCode, point, true);
                    }
                })));
            } else {
                // Automatic timeline: the roll starts at 2.5 s, the total shows at 5.0 s and the
                // history entry is added at 10.5 s, while the win light follows at 4.5 s.
                diceDelay = 4.5f;
                lidImage.setVisible(false);

                smallCountdown.pause();

                smallCountdown.addAction(Actions.sequence(Actions.delay(2.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        bigCountdown.setVisible(false);
                        diceActor.setVisible(true);
                        diceActor.dice(true, dice1, dice2, dice3);
                    }
                }), Actions.scaleTo(0, 0, 0.5f), Actions.delay(2.0f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        pointLabel.setVisible(true);
                        smallCountdown.getLabel().setVisible(false);
                        pointLabel.setText(String.valueOf(point));
                    }
                }), Actions.scaleTo(1, 1, 0.5f), Actions.delay(5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addDiceHistory(getType(), transId, transCode, point, true);
                    }
                })));
            }
            // The result byte indexes records, which selects the winning slot.
            final byte overallResult = determineResult(getType(), point);
            final HighLowBetRecord winRecord = records[overallResult];
            GU.schedule(new Runnable() {
                @Override
                public void run() {
                    winRecord.winLightImage.clearActions();
                    winRecord.winLightImage.setVisible(true);
                    animateWin(winRecord.avatarImage, 1);
                    winRecord.winLightImage.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.25f), Actions.forever(Actions.rotateBy(-360, 4f))));

                    GU.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (winRecord.myCommittedAmount > 0) {
                                // Payout is the stake times (winRate + 1), truncated: 1000 at a
                                // rate of 0.95 gives 1950. It floats up 4 s after the win light.
                                long earned = (long) (winRecord.myCommittedAmount * (winRate + 1));
                                String message = "+" + StringUtil.formatMoney(earned);
                                animateEarned(message);
                            }
                        }
                    }, 4f);
                }
            }, diceDelay);
        }
    }

    /**
     * Switches the small countdown back to seconds for the result phase.
     */
    public void result(byte remainSeconds) {
        pointLabel.setVisible(false);
        smallCountdown.getLabel().setVisible(true);
        smallCountdown.setScale(1, 1);
        smallCountdown.restart(remainSeconds * 1000);
    }

    /**
     * High-low: totals of 10 or less are LOW, so 10 is LOW and 11 is HIGH. Otherwise an odd total
     * gives 1 (ODD) and an even one gives 0 (EVEN).
     */
    private byte determineResult(byte type, int point) {
        return (type == TYPE_HIGH_LOW ? point <= 10 : point % 2 != 0) ? LOW : HIGH;
    }

    public void addDiceHistory(byte type, final long transId, final String transCode, final int point, boolean last) {
        if (lastDiceHistoryActor != null) {
            lastDiceHistoryActor.removeActor(lastDiceHistoryActor.findActor("outer_circle_img"));
            lastDiceHistoryActor.clearActions();
            lastDiceHistoryActor.setScale(1, 1);
            lastDiceHistoryActor = null;
        }
        Array<Actor> children = diceHistoryPanel.getChildren();
        if (children == null) return;
        // Keeps at most 11 old entries before the new one is added, removing the oldest first.
        while (children.size >= 12) {
            children.get(0).remove();
        }

        byte result = determineResult(type, point);
        Group group = new Group();
        VisImage image = new VisImage(getCode() + "_symbol_" + result);
        // The round id rides in the user object and the round code in the name, and the click
        // callback opens that session.
        image.setUserObject(transId);
        image.setName(transCode);
        image.setPosition(0, 0, Align.center);
        GU.addClickCallback(image, new ShowHighLowSessionDetailCallback(getType(), transCode));
        group.addActor(image);
        // The newest entry gets a ring behind its symbol, pops in from zero scale over 0.4 s, then
        // pulses forever.
        if (last) {
            Image outerCircle = new VisImage("outer_circle");
            outerCircle.setSize(59, 59);
            outerCircle.setPosition(0, 0, Align.center);
            outerCircle.setName("outer_circle_img");
            group.addActorAt(0, outerCircle);
            group.setScale(0, 0);
            group.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.4f), Actions.forever(Actions.sequence(Actions.scaleTo(1.25f, 1.25f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f)))));
        }
        diceHistoryPanel.addActor(group);
        lastDiceHistoryActor = group;
    }

    public HighLowBetRecord getRecord(byte index) {
        return records[index];
    }

    /**
     * Starts a betting round. restart takes milliseconds, as in the other calls, and every slot is
     * zeroed, while refundDuration and minimumBetAmount keep their last values.
     */
    public void reset(long transId, String transCode, long betDuration, float winRate) {
        transIdLabel.setText("#" + transCode);
        this.diceActor.setVisible(false);
        this.bigCountdown.setVisible(true);
        this.bigCountdown.restart(betDuration);
        this.smallCountdown.setScale(0, 0);
        for (byte i = 0; i < records.length; ++i) {
            records[i].set(0, 0, 0, 0, 0, PHASE_BET, false, GU.getDrawable(getCode() + "_avatar_" + getType() + "_" + i));
        }

        this.winRate = winRate;
    }

    /**
     * The message pops in over 1 s, holds for 2 s and fades for 1 s. Only then is the counter
     * decremented and the group removed, so messages arriving meanwhile are dropped.
     */
    public void displayMessage(final String message) {
        if (messageCount > 0) {
            return;
        }
        messageCount++;
        VisLabel label = new VisLabel(message, "large");
        label.setAlignment(Align.center);
        label.setWrap(true);
        label.setWidth(bg.getWidth());
        label.setPosition(0, 0, Align.center);

        VisImage background = new VisImage(GU.getDrawable("bg_headline"));
        background.setSize(640, 46);
        background.setPosition(0, 0, Align.center);

        Group group = new Group();
        group.setOrigin(Align.center);
        group.addActor(background);
        group.addActor(label);
        group.setPosition(28, -36);
        group.setScale(0, 0);
        group.setWidth(background.getWidth());
        addActor(group);

        group.setTouchable(Touchable.disabled);
        group.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, 1f), Actions.delay(2), Actions.parallel(Actions.alpha(0, 1), Actions.delay(1)), Actions.run(new Runnable() {
            @Override
            public void run() {
                messageCount--;
            }
        }), Actions.removeActor()));
    }

    /**
     * Defaults to 100 px above the window's center.
     */
    public void animateEarned(String earned) {
        animateEarned(earned, 0, 100);
    }

    public void animateEarned(String earned, float x, float y) {
        Group group = new Group();
        VisLabel label = new VisLabel(earned, "n-b-xx-large-yellow");
        label.pack();
        label.setPosition(0, 0, Align.center);
        group.addActor(label);
        group.setPosition(x, y);
        // Rises 100 px over 2.5 s, then fades over 1 s and removes itself.
        group.addAction(Actions.sequence(Actions.moveTo(x, y + 100, 2.5f), Actions.alpha(0, 1), Actions.removeActor()));
        addActor(group);
    }

    /**
     * Always TYPE_HIGH_LOW here. It feeds outbound messages, asset names and the determineResult
     * rule.
     */
    public byte getType() {
        return TYPE_HIGH_LOW;
    }

    /**
     * Used as the asset prefix, and upper-cased as the prefix for message codes and string keys.
     */
    public String getCode() {
        return "hl_bet";
    }

    public int getCurrency() {
        return GU.CURRENCY_CHIP;
    }
}
