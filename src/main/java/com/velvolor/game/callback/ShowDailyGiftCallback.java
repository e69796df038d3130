/*
 * Shows the daily gift dialog. Every gift value except the last fills a grid three buttons per
 * row, and the last value gets a filled cell beside that grid. Each button's look depends on how
 * its position compares with giftIndex. Earlier days are tinted and carry a check image, later
 * days use the "coming" background, and only the current day is clickable. Clicking it sends
 * CLAIM_DAILY_GIFT, and the dialog hides when the response arrives.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowDailyGiftCallback implements Callback {

    private final byte giftIndex;
    /**
     * One amount per day, in order. It must hold at least one element, because the last index is
     * read even when the grid loop is skipped.
     */
    private final long[] giftValues;

    public ShowDailyGiftCallback(byte giftIndex, long[] giftValues){
        this.giftIndex=giftIndex;
        this.giftValues=giftValues;
    }
    
    @Override
    public void call() throws Exception {
        GU.showDialog(new AppDialog(GU.getString("DAILY_GIFT"), false) {
            @Override
            protected void createUI(Table content) {
                content.padLeft(16).padRight(16).defaults().space(12);
                Table gifts=new Table();
                gifts.defaults().space(12).uniform();
                // A row break comes before indexes 3, 6 and so on. For example, with 7 values,
                // indexes 0–5 form two rows of three and index 6 goes to the side cell.
                for (int i=0;i<giftValues.length-1;i++){
                    if (i > 0) {
                        if (i%3==0){
                            gifts.row();
                        }
                    }
                    gifts.add(createGiftButton(giftValues[i], i, giftIndex)).size(233, 198);
                }
                content.add(gifts);
                content.add(createGiftButton(giftValues[giftValues.length - 1], giftValues.length - 1, giftIndex)).fill();
            }
            
            private Actor createGiftButton(long amount, int giftTypeIdx, byte giftIdx) {                
                // The icon drawable name comes from the day index, so the third gift uses
                // "daily_gift@2".
                VisImage icon = new VisImage("daily_gift@" + giftTypeIdx);

                Button.ButtonStyle bs = new Button.ButtonStyle();
                bs.up = GU.getDrawable("daily_gift_bg");
                // A later day (giftIdx below this button's index) gets the "coming" background. An
                // earlier day gets a faded copy of the normal background. The current day sets no
                // disabled drawable because it is never disabled.
                if (giftIdx < giftTypeIdx) {
                    bs.disabled = GU.getDrawable("daily_gift_bg_coming");
                } else if (giftIdx > giftTypeIdx) {
                    // The same half-transparent light grey tints both the background and the icon,
                    // so earlier days look faded as a whole.
                    Color c=new Color(0.8f, 0.8f, 0.8f, 0.5f);
                    bs.disabled = GU.tint(bs.up, c);
                    icon.setColor(c);
                }

                // The title replaces "$index$" with the 1-based day, so index 0 reads as day 1.
                String day = StringUtil.replaceAll(GU.getString("DAILY_GIFT.GIFT_TITLE"), "$index$", String.valueOf(giftTypeIdx + 1));
                VisLabel lbDay = new VisLabel(day, "medium", new Color(0x8af7fcff));
                
                VisLabel lbAmount = new VisLabel(StringUtil.formatLongMoney(amount), "large", new Color(0xf8da00ff));
                
                final VisImage img = new VisImage("daily_gift_checked");
                // The check image is added as a free child outside the button's table cells.
                // Re-centring it in sizeChanged keeps it in the middle after each resize.
                VisButton bt = new VisButton(bs) {
                    @Override
                    protected void sizeChanged() {
                        super.sizeChanged();
                        img.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
                    }
                
                };
                // The negative paddings pull the title 26 units above the button's top and the
                // amount 20 units below its bottom.
                bt.add(lbDay).height(42+2).padTop(-26).row();
                bt.add(icon).expand().row();
                bt.add(lbAmount).height(42+2).padBottom(-20);

                // Buttons for other days are both untouchable and disabled. This way the disabled
                // drawable chosen above is shown, and no click is delivered.
                if (giftIdx != giftTypeIdx) {
                    bt.setTouchable(Touchable.disabled);
                    bt.setDisabled(true);
                } else {
                    GU.addClickCallback(bt, new Callback(){
                        @Override
                        public void call() throws Exception {
                            GU.send(new OutboundMessage("CLAIM_DAILY_GIFT"),new ResponseProcessor(){
                                @Override
                                public void process(InboundMessage in) throws Exception {
                                    // The response content is not read; any reply closes the
                                    // dialog.
                                    hide();
                                }
                            },true,true);
                        }
                    });
                    
                }
                // The check mark is only added for days before the current one.
                if (giftIdx > giftTypeIdx) {
                    bt.addActor(img);
                }

                return bt;
            }
        });
    }
}
