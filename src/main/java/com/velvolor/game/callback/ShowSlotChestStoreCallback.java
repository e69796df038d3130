/*
 * Shows a store dialog where the player opens chests for the current slot game and sees what they
 * won. The constructor builds four parts from the slot panel's data: an inventory row with
 * won-amount and remaining-chest labels, a payout grid priced at the current bet, and buttons to
 * open 1 or 10 chests. A button goes through openChest, which checks the local remaining count,
 * sends an open request and, on reply, updates both counters and calls animateWinItem.
 * animateWinItem puts a reward overlay on the global stage, apart from the dialog, and layoutUI
 * keeps it centred.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.ExclusiveDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.io.IOException;

public class ShowSlotChestStoreCallback implements Callback {

    /**
     * Source of the game code, currency, bet amount, fonts, drawables and chest items that every
     * request and widget here is built from.
     */
    private SlotPanel slotPanel;

    public ShowSlotChestStoreCallback(SlotPanel slotPanel) {
        this.slotPanel = slotPanel;
    }

    @Override
    public void call() throws Exception {
        GU.showDialog(new Slot5x3ChestStoreDialog());
    }

    /**
     * The slot panel's remaining-chest label is the shared counter. This dialog copies it at build
     * time and lowers both copies on each successful open, so they stay in step.
     */
    class Slot5x3ChestStoreDialog extends ExclusiveDialog {

        private Table inventoryTable;
        private Table payoutTable;
        private Label payoutLabel;
        private Table buttonTable;
        private Group rewardGroup;

        /**
         * Owned by this dialog: loaded in the constructor and disposed in setStage once the dialog
         * leaves the stage.
         */
        private Texture bgTexture;
        private AnimatedNumberLabel winAmountLabel;
        private AnimatedNumberLabel remainChestLabel;

        public Slot5x3ChestStoreDialog() {
            inventoryTable = new Table();
            payoutTable = new Table();
            // new Color(-1) reads -1 as RGBA8888 0xFFFFFFFF, which is opaque white; the same
            // colour is used for every label here.
            payoutLabel = new Label(GU.getString("SLOT.CHEST_STORE.AVAILABLE_ITEM"), new Label.LabelStyle(slotPanel.getFont("medium"), new Color(-1)));
            buttonTable = new Table();

            bgTexture = App.loadInternalTexture("bg_" + slotPanel.getCode(), "jpg");
            bgImage = new Image(bgTexture);

            SlotPanel.ChestItem[] chestItems = slotPanel.getChestItems();
            int numPerRow = 3;
            // uniform() gives every payout cell the same size, so item images of different sizes
            // still line up in the three-column grid.
            payoutTable.defaults().space(16).uniform();
            for (int i = 0; i < chestItems.length; i++) {
                // A new row starts before indices 3, 6, 9 and so on, so 7 items give rows of 3, 3
                // and 1.
                if (i > 0 && (i % numPerRow == 0)) payoutTable.row();
                // The payout scales with the current bet and the cast to long drops the fraction,
                // e.g. rate 2.5 at bet 100 shows 250, and rate 0.333 at bet 10 shows 3.
                long itemWinAmount = (long) (chestItems[i].rate * slotPanel.getBetAmount());
                Table itemCellTable = new Table();
                Drawable drawable = getItemDrawable(i);
                itemCellTable.add(new VisImage(drawable)).expand().row();
                itemCellTable.add(new VisLabel(StringUtil.format(itemWinAmount, "#,###"), new Label.LabelStyle(slotPanel.getFont("medium"), new Color(-1))));
                payoutTable.add(itemCellTable).grow();
            }

            buttonTable.defaults().space(16);
            VisTextButton.VisTextButtonStyle openChestButtonStyle = new VisTextButton.VisTextButtonStyle();
            openChestButtonStyle.up = slotPanel.getDrawable("bg_remain_chest");
            openChestButtonStyle.font = slotPanel.getFont("small");
            int[] quantities = new int[] {1, 10};
            for (int quantity : quantities) {
                // The label key is picked by quantity, e.g. SLOT.CHEST_STORE.OPEN.10. The lambda
                // captures the loop's quantity, so each button opens its own count.
                Button button = UI.createTextButton(GU.getString("SLOT.CHEST_STORE.OPEN." + quantity).toUpperCase(), openChestButtonStyle, new Callback() {
                    @Override
                    public void call() throws Exception {
                        openChest(quantity);
                    }
                });
                buttonTable.add(button).width(200);
            }

            winAmountLabel = createAnimatedLabel("btn_available", 0);
            // Starts from the slot panel's current remaining count; openChest lowers this label
            // and the panel's label by the same quantity.
            remainChestLabel = createAnimatedLabel("bg_remain_chest", slotPanel.remainChestLabel.getValue());
            // The row height comes from the background drawable's minimum height, so each label is
            // as tall as its background image.
            inventoryTable.add(winAmountLabel).width(240).height(winAmountLabel.getStyle().background.getMinHeight());
            inventoryTable.add().width(36);
            inventoryTable.add(remainChestLabel).width(240).height(remainChestLabel.getStyle().background.getMinHeight());

            addActor(inventoryTable);
            addActor(payoutLabel);
            addActor(payoutTable);
            addActor(buttonTable);

            // In dev mode a reward animation with ten fixed item indices plays one second after
            // the dialog is built, with no request sent.
            if (GU.isInDevMode()) {
                GU.schedule(new Callback() {
                    @Override
                    public void call() {
                        animateWinItem(new byte[] {0, 1, 2, 3, 4, 5, 6, 0, 1, 2});
                    }
                }, 1f);
            }
        }

        private Drawable getItemDrawable(int index) {
            // Index 3 gives the name chest_item@03. A Spine drawable with that name is used first,
            // and the VisUI skin drawable of the same name when it is null.
            String drawableName = "chest_item@" + StringUtil.format(index, "00");
            Drawable drawable = slotPanel.getSpineDrawable(drawableName);
            return drawable == null ? slotPanel.getDrawable(VisUI.getSkin(), drawableName) : drawable;
        }

        @Override
        public String getLogPath() {
            return slotPanel.getCode() + ".chestStore";
        }

        /**
         * The drawable named by buttonName becomes the label background, and its height sets the
         * row height in the constructor. Values are shown in long money format, centred.
         */
        private AnimatedNumberLabel createAnimatedLabel(String buttonName, long value) {
            Label.LabelStyle labelStyle = new Label.LabelStyle(slotPanel.getFont("small"), new Color(-1));
            labelStyle.background = slotPanel.getDrawable(buttonName);
            AnimatedNumberLabel label = new AnimatedNumberLabel(value, labelStyle);
            label.getAnimatedNumber().setFormatLongMoney(true);
            label.setAlignment(Align.center);
            return label;
        }

        private void openChest(final int quantity) throws Exception {
            // The check uses only the local count: when it is short, the label blinks three times
            // (each fade to 0.25 alpha and back takes 0.5 s) and nothing is sent.
            if (remainChestLabel.getValue() < quantity) {
                remainChestLabel.addAction(Actions.repeat(3, Actions.sequence(Actions.alpha(0.25f, 0.25f), Actions.alpha(1f, 0.25f))));
                return;
            }

            // The fields go out in this order: game code, currency byte, bet int, quantity byte.
            // The reply is read as a byte array of chest indices followed by the long total win.
            OutboundMessage message = new OutboundMessage("SLOT_GAME.OPEN_CHEST");
            message.writeAscii(slotPanel.getCode());
            message.writeByte((byte) slotPanel.getCurrency());
            message.writeInt(slotPanel.getBetAmount());
            message.writeByte((byte) quantity);
            GU.send(message, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws IOException {
                    byte[] chestIndices = response.readBytes();
                    long winAmount = response.readLong();
                    // The counters change only after a reply. Won amounts add up across opens
                    // while the dialog is open, starting from 0.
                    remainChestLabel.setValue(remainChestLabel.getValue() - quantity);
                    winAmountLabel.setValue(winAmountLabel.getValue() + winAmount);
                    slotPanel.remainChestLabel.setValue(slotPanel.remainChestLabel.getValue() - quantity);
                    animateWinItem(chestIndices);
                }
            }, true, true);
        }

        private void animateWinItem(byte[] chestIndices) {
            // Only one reward overlay exists at a time: the previous group is removed before a new
            // one is built.
            if (rewardGroup != null) rewardGroup.remove();
            rewardGroup = new Group();

            VisImage bg = new VisImage("white");
            bg.setColor(new Color(0, 0, 0, 0.8f));
            bg.setSize(GU.getApp().getMaxW(), GU.getApp().getMaxH());
            // Centred on the group's origin, and the group is placed at the screen centre, so the
            // dimmed backdrop covers the full maximum app size.
            bg.setPosition(0, 0, Align.center);
            rewardGroup.addActor(bg);

            int numItemPerRow = 5;
            // Items are laid out on a 228-pixel grid, five per row. For 10 items: numRow = 2, the
            // first row's centre y = 2*228/2 - 114 = 114, and the first x = (5-1)*-228/2 = -456,
            // so centres run from -456 to 456 in steps of 228.
            int numRow = (int) Math.ceil((float)chestIndices.length / numItemPerRow);
            float itemOffsetY = ((float)numRow * 228 / 2) - 114;
            float firstItemOffsetX = ((float)Math.min(chestIndices.length, numItemPerRow) - 1) * -228 / 2;

            VisTextButton.VisTextButtonStyle closeButtonStyle = new VisTextButton.VisTextButtonStyle();
            closeButtonStyle.up = slotPanel.getDrawable("bg_remain_chest");
            closeButtonStyle.font = slotPanel.getFont("small");
            Button closeButton = UI.createTextButton(GU.getString("OK"), closeButtonStyle, new Callback() {
                @Override
                public void call() {
                    if (rewardGroup != null) rewardGroup.remove();
                }
            });
            // Below the last row: for 2 rows it sits at y = -228.
            closeButton.setPosition(0, -numRow * 228f / 2, Align.center);

            int cnt = 0;
            float itemOffsetX = firstItemOffsetX;
            SlotPanel.ChestItem[] chestItems = slotPanel.getChestItems();
            for (byte index : chestIndices) {
                if (cnt > 0 && (cnt % numItemPerRow == 0)) {
                    itemOffsetY -= 228;
                    // Each new row starts again at the left x and drops 228, e.g. the second row
                    // of 10 items has centre y = -114.
                    itemOffsetX = ((float)Math.min(chestIndices.length, numItemPerRow) - 1) * -228 / 2;
                }
                Table itemTable = new Table();
                itemTable.setTransform(true);
                float chestValue = chestItems[index].rate * slotPanel.getBetAmount();
                Drawable drawable = getItemDrawable(index);
                itemTable.add(new VisImage(drawable)).expand().bottom().row();
                itemTable.add(new VisLabel("+" + StringUtil.format((long) chestValue, "#,###"), new Label.LabelStyle(slotPanel.getFont("medium"), new Color(-1)))).height(72);
                itemTable.setSize(228, 228);
                // Every item starts at the shared point (0, 108), scaled to zero. After a
                // one-second delay it grows and slides over 0.5 s to its grid cell; moveTo takes
                // the bottom-left corner, hence the 114 half-size offset and the +108 shift.
                itemTable.setPosition(0, 108, Align.center);
                itemTable.setOrigin(Align.center);
                itemTable.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.delay(1),
                        Actions.parallel(Actions.scaleTo(1, 1, 0.5f), Actions.moveTo(itemOffsetX - 114, itemOffsetY - 114 + 108, 0.5f)),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Each item re-adds the close button when its tween ends, so the
                                // button shows only after the items land. With an empty index
                                // array no item is made and no button is added.
                                rewardGroup.addActor(closeButton);
                            }
                        })));
                rewardGroup.addActor(itemTable);
                itemOffsetX += 228;
                cnt++;
            }

            rewardGroup.setPosition(GU.clientHW(), GU.clientHH());
            GU.getStage().addActor(rewardGroup);

            GU.showAnimation("open_chest", null);
        }

        @Override
        protected void setStage(Stage stage) {
            super.setStage(stage);

            if (stage == null) {
                // The texture is disposed only when the dialog is detached (stage null), after
                // super.setStage has run.
                bgTexture.dispose();
                bgTexture = null;
            }
        }

        @Override
        protected Button createExitButton() {
            return UI.createImageButton(slotPanel.getDrawable("btn_back"));
        }

        @Override
        protected void layoutUI(boolean firstTimeCall) {
            // Positions are offsets from the client half-width and half-height, so this layout is
            // recomputed on each call.
            exitButton.setPosition(GU.clientHW() - 548, GU.clientHeight(), Align.top);

            inventoryTable.pack();
            inventoryTable.setPosition(GU.clientHW() - 228 + 16, GU.clientHH() + 352, Align.center);

            buttonTable.pack();
            buttonTable.setPosition(GU.clientHW() + 400 - 48, GU.clientHH() - 296, Align.center);

            payoutLabel.pack();
            payoutLabel.setPosition(GU.clientHW() - 228 + 48 - 72, GU.clientHH() + 233, Align.center);

            payoutTable.setSize(600, 520);
            payoutTable.setPosition(GU.clientHW() - 228 + 48 - 72, GU.clientHH() - 84, Align.center);

            // The reward overlay lives on the global stage, not in the dialog, so it is re-centred
            // here to follow size changes.
            if (rewardGroup != null) rewardGroup.setPosition(GU.clientHW(), GU.clientHH());
        }
    }
}
