/*
 * A modal buy-in dialog lets the player pick an amount between a minimum and maximum with a
 * stepped slider, plus and minus buttons that keep firing while held, and an auto-buy-in checkbox.
 * The constructor builds the widgets and restores the last amount and checkbox state from the
 * "buyin" preferences. createUI lays them out and adds OK and Cancel. Slider touches, the plus and
 * minus buttons and resize all call update, which rewrites the amount label. On OK the choices are
 * saved back to preferences and passed to the callback as a Result.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowRechargeCallback;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class BuyInDialog extends AppDialog {
    private final ArgCallback<Result> callback;

    private final VisTextButton rechargeButton;
    private final Label minLabel;
    private final Label maxLabel;
    private final Label amountLabel;

    private final VisSlider amountSlider;

    private final Button plusButton;
    private final Button minusButton;

    private final VisCheckBox autoCheckBox;

    public BuyInDialog(byte balanceScope, long balance, long minBuy, long maxBuy, int step, ArgCallback<Result> callback) {
        super(GU.getString("BUY_IN").toUpperCase(), true);
        this.callback = callback;

        // The balance button opens the recharge flow. Its name depends on the scope: 0 gives the
        // chip balance name, and any other value gives the star balance name.
        rechargeButton = UI.createTextButton(StringUtil.formatLongMoney(balance), "btn_balance_" + balanceScope, new ShowRechargeCallback(null));
        rechargeButton.setName(balanceScope == 0 ? "cplayerChipBalance" : "cplayerStarBalance");

        minLabel = new VisLabel(StringUtil.replaceAll(GU.getString("BUY_IN.MIN_AMT"), "$amount$", StringUtil.formatLongMoney(minBuy)), "m-medium");
        minLabel.setAlignment(Align.left);
        maxLabel = new VisLabel(StringUtil.replaceAll(GU.getString("BUY_IN.MAX_AMT"), "$amount$", StringUtil.formatLongMoney(maxBuy)), "m-medium");
        maxLabel.setAlignment(Align.right);

        amountLabel = new VisLabel("", "large");
        amountLabel.setColor(new Color(0xFFCC00FF));
        amountLabel.setAlignment(Align.center);
        amountLabel.setSize(0, 0);

        plusButton = new VisTextButton("+", "btn_square_brown");
        minusButton = new VisTextButton("-", "btn_square_brown");

        applyRepeatButton(plusButton, new Runnable() {
            @Override
            public void run() {
                increase();
            }
        });

        applyRepeatButton(minusButton, new Runnable() {
            @Override
            public void run() {
                decrease();
            }
        });

        // The slider's setValue clamps to minBuy..maxBuy and snaps to the step. Every value
        // reaching the label or the Result is therefore kept in range, including the restored
        // preference value.
        amountSlider = new VisSlider(minBuy, maxBuy, step, false);

        amountSlider.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                BuyInDialog.this.update();
                // Returning true claims the touch, so the drag and up events that follow come to
                // this listener.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                BuyInDialog.this.update();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                BuyInDialog.this.update();
            }
        });

        autoCheckBox = new VisCheckBox(GU.getString("BUY_IN.AUTO_BUY_IN"));
        autoCheckBox.getLabelCell().padLeft(8);

        Preferences pref = Gdx.app.getPreferences("buyin");
        autoCheckBox.setChecked(pref.getBoolean("auto", true));
        // A missing preference gives 0, which is clamped up to minBuy. A saved 8000 on a table
        // with max 5000 shows 5000. The label is not set here; the first resize fills it through
        // update.
        amountSlider.setValue(pref.getLong("amount", 0));
    }

    @Override
    protected void createUI(Table content) {
        VisTable tbl = new VisTable();

        // The min and max labels get zero-width cells, so the column widths come from the buttons
        // and slider in the second row.
        tbl.add(minLabel).width(0).left().pad(16).padBottom(0);
        tbl.add(amountLabel);
        tbl.add(maxLabel).width(0).right().pad(16).padBottom(0).row();

        tbl.add(minusButton).pad(8);
        tbl.add(amountSlider).width(520);
        tbl.add(plusButton).pad(8);

        content.add(rechargeButton).width(300).row();
        content.add(tbl).row();
        content.add(autoCheckBox).padBottom(16);

        addButton("OK", 1, new Callback() {
            @Override
            public void call() throws Exception {
                Preferences pref = Gdx.app.getPreferences("buyin");
                pref.putBoolean("auto", autoCheckBox.isChecked());
                pref.putLong("amount", (long) amountSlider.getValue());
                pref.flush();

                // Preferences are saved even when no callback was given.
                if (callback != null) {
                    callback.call(new Result((long) amountSlider.getValue(), autoCheckBox.isChecked()));
                }
            }
        });
        addButton("CANCEL", 0, null);
    }

    @Override
    public void resize(boolean resizeContent) {
        super.resize(resizeContent);
        update();
    }

    /**
     * Holding the button repeats the action with a shrinking delay. The first repeat comes after
     * 0.3 s, then 0.25, 0.2 and so on. From the seventh fire onward the delay stays at the 0.002 s
     * floor.
     */
    public void applyRepeatButton(final Button button, final Runnable action) {
        button.addListener(new InputListener() {
            private int actionRepeatTime;
            private long touchTime;
            private float ac = 0.05f;

            // thisTouchTime ties a repeat chain to the press that started it.
            private void fireAction(final long thisTouchTime) {
                action.run();
                float delta = 0.3f - (actionRepeatTime * ac);
                if (delta < 0.002f) delta = 0.002f;
                button.addAction(Actions.sequence(Actions.delay(delta), Actions.run(new Runnable() {
                    public void run() {
                        // A chain stops once touchTime changes, either when touchUp zeroes it or
                        // when a new press stamps a new time. So an old chain never runs alongside
                        // a new one.
                        if (thisTouchTime == touchTime) {
                            fireAction(thisTouchTime);
                        }
                    }
                })));
                // The cap keeps the counter from growing without bound during a long hold; the
                // delay has long since reached its floor by then.
                if (actionRepeatTime < (300)) ++actionRepeatTime;
            }

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int buttonIndex) {
                long newTouchTime = System.currentTimeMillis();
                touchTime = newTouchTime;
                actionRepeatTime = 0;
                fireAction(newTouchTime);
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int buttonIndex) {
                // A repeat that is already scheduled still runs once, but it finds the mismatch
                // and does nothing.
                touchTime = 0;
            }
        });
    }

    public void increase() {
        // The clamp in setValue means holding plus stops at maxBuy, and holding minus stops at
        // minBuy.
        amountSlider.setValue(amountSlider.getValue() + amountSlider.getStepSize());
        update();
    }

    private void decrease() {
        amountSlider.setValue(amountSlider.getValue() - amountSlider.getStepSize());
        update();
    }

    public void update() {
        // The float slider value is truncated to a whole amount before formatting, the same way
        // the OK handler converts it.
        amountLabel.setText(StringUtil.formatLongMoney((long) amountSlider.getValue()));
    }

    /**
     * Builds the dialog and shows it in one step, returning it in case the caller needs it.
     */
    public static BuyInDialog prompt(byte balanceScope, long balance, long minBuy, long maxBuy, int step, ArgCallback<Result> callback) {
        BuyInDialog dialog = new BuyInDialog(balanceScope, balance, minBuy, maxBuy, step, callback);
        GU.showDialog(dialog);
        return dialog;
    }

    /**
     * Holds the confirmed amount and the auto-buy-in flag, delivered only when OK is pressed.
     */
    public static class Result {
        public long amount;
        public boolean auto;

        public Result(long amount, boolean auto) {
            this.amount = amount;
            this.auto = auto;
        }
    }
}
