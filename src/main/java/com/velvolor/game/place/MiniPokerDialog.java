/*
 * Runs a five-reel mini poker slot machine in a draggable dialog, with bet selection, a live pot
 * display, auto and quick spin toggles and a promotion box. A press on the spin button animates
 * the handle and the button, and then spin() deducts the bet locally and sends a SPIN request. The
 * reply yields the card ids, the win, the pot and a jackpot flag. animateSpin starts the reels and
 * returns a delay, after which the pot and win animations run. When the reels stop,
 * spinningChanged calls autoSpin, so spins keep chaining while auto spin is checked. A repeating
 * action polls the pot every 5 seconds, and act() re-checks the promotion state every frame.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowLoginCallback;
import com.velvolor.game.callback.ShowMiniPokerHelpCallback;
import com.velvolor.game.callback.ShowMiniPokerRemoteDataCallback;
import com.velvolor.game.core.DigitalCountdown;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.core.playingcard.PlayingCardSprite;
import com.velvolor.game.core.slot.Promotion;
import com.velvolor.game.core.slot.SlotMachine;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MiniPokerDialog extends NakedDialog {
    /**
     * Texture loaded by createBg and owned by this dialog. destroyBg disposes it when the dialog
     * leaves its stage.
     */
    private Texture bgTexture;
    /**
     * The promotion being shown, or null if there is none.
     */
    public Promotion currentPromotion;
    /**
     * Wall-clock millis of the last pot request, or of the last pot taken from a spin result. It
     * throttles polling to 5 seconds and lets a spin result tell whether a newer pot arrived
     * during the reel animation.
     */
    private long lastRetrievePotAmountTime;
    public Table promotionContainer;
    /**
     * Promotions from the last GET_PROMOTION response, in server order. It stays null until that
     * response is processed.
     */
    private List<Promotion> promotions;
    
    /**
     * Seconds computed by getEndingDuration from the last spin result. It is reused as the
     * auto-spin delay and as the display time of the win and jackpot effects.
     */
    private float spinExtraDuration;
    
    /**
     * Anchor of the spin handle, in dialog coordinates centred on the background. layoutUI places
     * the handle and the spin button from it.
     */
    private final int spinHandlerX = 396, spinHandlerY = 20, spinHandlerHeight = 46;
    /**
     * Shared by the spin button and by autoSpin. It ignores calls while the button is still moving
     * or the reels are spinning, so double taps and scheduled auto spins cannot overlap.
     */
    private final Callback spinCallback = new Callback() {
        @Override
        public void call() {
            if (spinButton.hasActions()) {
                return;
            }
            if (slotMachine.isSpinning()) {
                return;
            }
            // The pressed position moves the button's bottom edge to -26 minus half its height.
            // For example, a 60px-high button goes down to y = -56, and x is unchanged.
            float x = spinButton.getX(), y = spinButton.getY(), y1 = -26 - spinButton.getHeight() / 2;
            // The handle tilts to -60 degrees and back on the same 0.15s and 0.25s timings as the
            // button, so both finish together.
            btnSpinHandler.addAction(Actions.sequence(
                Actions.rotateTo(-60, 0.15f, Interpolation.sineIn),
                Actions.rotateTo(0, 0.25f)
            ));
            // spin() runs at the bottom of the press, between the two moves. Its exceptions go to
            // GU.handleException, so the sequence continues and the button still returns to its
            // place.
            spinButton.addAction(Actions.sequence(
                Actions.moveTo(x, y1, 0.15f, Interpolation.sineIn),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            spin();
                        } catch (Exception e) {
                            GU.handleException(e);
                        }                        
                    }
                }),
                Actions.moveTo(x, y, 0.25f)
            ));
        }
    };
    
    /**
     * Bet values in button order, as given to the constructor.
     */
    private final int[] betAmountValues;
    
    /**
     * Card drawables from the deck atlas. They serve as the reel symbols and are passed to the
     * help screen.
     */
    public Drawable[] cardSymbols;
    private final Image bg;
    private SpineActor miniPokerSpineActor;
    private final SlotMachine slotMachine;
    /**
     * Each bet button carries its bet as an Integer user object. The ButtonGroup keeps exactly one
     * of them checked.
     */
    private final Button[] betAmountButtons;
    private final ButtonGroup<Button> betAmountButtonGroup;
    private final AnimatedNumberLabel potAmountLabel;
    /**
     * Order matters: layoutUI positions these buttons by index, in the order the constructor adds
     * them.
     */
    public List<Button> functionButtons;
    private final VisImageButton quickSpinCheckBox, autoSpinCheckBox;
    private final Button spinButton;
    private final Image btnSpinHandler;
    private final Button closeButton;
    /**
     * Three blinking guide images stacked under the spin button.
     */
    private final Group spinGuideGroup;
    
    public MiniPokerDialog(int[] betAmountValues) {
        this.betAmountValues = betAmountValues;
        
        // ANCHOR construct dialog's properties
        Drawable[] cardSymbols = this.cardSymbols = new PlayingCardSprite(((App) GU.getApp()).deckAtlas, 1, 1, 1, 1, 1).getDrawables();
        // Symbols are scaled to 87% of the card size, minus 2px, matching the 0.87 passed to
        // SlotMachine. For example, a 100x140 card gives round(85) = 85 by round(119.8) = 120.
        int symbolWidth = Math.round(cardSymbols[0].getMinWidth() * 0.87f - 2);
        int symbolHeight = Math.round(cardSymbols[0].getMinHeight() * 0.87f - 2);
        
        // ANCHOR construct background
        bg = createBg();
        // The background doubles as the drag handle; dragging it moves the whole dialog and brings
        // it to the front.
        GU.applyDragHandler(bg, this, new Runnable() {
            @Override
            public void run() {
                toFront();
            }
        }, null);
        // Children are laid out around the dialog origin (0,0), so the background is centred
        // there.
        bg.setPosition(0, 0, Align.center);
        
        // ANCHOR construct staged elements
        miniPokerSpineActor = GU.createSpineActor(GU.getAtlas(), "anim/logo_minipoker.json");
        // Loops the skeleton's first animation on track 0.
        miniPokerSpineActor.getAnimationState().setAnimation(0, miniPokerSpineActor.getSkeleton().getData().getAnimations().get(0), true);
        // The logo's bottom edge sits 20px below the top of the background.
        miniPokerSpineActor.setPosition(0, bg.getY() + bg.getHeight() - 20, Align.bottom);
        
        // ANCHOR construct main elements
        slotMachine = new SlotMachine(cardSymbols, 5, 0.87f, Align.center, symbolWidth, symbolHeight) {
            // Foreground frame drawn after the reels, overhanging each side by 8px.
            private Drawable fg = GU.getDrawable(MiniPokerDialog.this.getCode() + "_slot_fg");
            
            @Override
            protected void spinningChanged() {
                super.spinningChanged();
                if (!isSpinning()) {
                    try {
                        autoSpin(spinExtraDuration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            
            @Override
            protected void reelCompleted(int column) {
                // Column 0 plays "@6" and column 4 plays "@2", so each reel stop has its own
                // sound.
                GU.playSound("mini_poker_reel@" + (6 - column));
                super.reelCompleted(column);
            }
            
            @Override
            protected void drawChildren(Batch batch, float parentAlpha) {
                super.drawChildren(batch, parentAlpha);
                fg.draw(batch, -8, -8, getWidth() + 16, getHeight() + (16));
            }
        };
        slotMachine.pack();
        
        // ANCHOR construct side elements
        betAmountButtons = new Button[getBetAmountValues().length];
        betAmountButtonGroup = new ButtonGroup<Button>();
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = GU.getDrawable(getCode() + "_bet");
        style.checked = GU.getDrawable(getCode() + "_bet_ck");
        style.font = VisUI.getSkin().getFont("medium");
        // The last bet is read from the preferences named by getCode, defaulting to 100.
        // ButtonGroup checks the first button added, so if no value matches, the first bet stays
        // selected.
        int lastBet = getPreferences().getInteger("betAmount", 100);
        for (int i = 0; i < betAmountButtons.length; i++) {
            int betAmount = getBetAmountValues()[i];
            VisTextButton button = new VisTextButton(StringUtil.formatShortMoney(betAmount).toUpperCase(), style);
            button.setUserObject(betAmount);
            // Saves the newly selected bet and refetches the pot, because the pot request carries
            // the current bet.
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() {
                    Preferences preferences = getPreferences();
                    preferences.putInteger("betAmount", getBetAmount());
                    preferences.flush();
                    retrievePotAmount();
                }
            });
            betAmountButtonGroup.add(button);
            betAmountButtons[i] = button;
            if (betAmount == lastBet) {
                button.setChecked(true);
            }
        }
        
        // Shows the pot; both the 5-second poll and each spin result update it.
        potAmountLabel = new AnimatedNumberLabel(0, "n-b-large-yellow");
        potAmountLabel.setSize(240, 36);
        potAmountLabel.setAlignment(Align.center);
        
        functionButtons = new LinkedList<Button>();
        addFunctionalButton(getCode() + "_top_player", new ShowMiniPokerRemoteDataCallback(this, "LIST_TOP_PLAYER"));
        addFunctionalButton(getCode() + "_rank", new ShowMiniPokerRemoteDataCallback(this, "LIST_JACKPOT"));
        addFunctionalButton(getCode() + "_history", new ShowMiniPokerRemoteDataCallback(this, "LIST_HISTORY"));
        addFunctionalButton(getCode() + "_help", new ShowMiniPokerHelpCallback(cardSymbols, getBetAmountValues()));
        
        // Quick spin is saved on every toggle and restored from preferences with a default of
        // false. Auto spin is not saved, so it always starts unchecked.
        quickSpinCheckBox = UI.createImageButton(getCode() + "_quick_spin", new Callback() {
            @Override
            public void call() {
                Preferences preferences = getPreferences();
                preferences.putBoolean("quickSpin", quickSpinCheckBox.isChecked());
                preferences.flush();
            }
        });
        quickSpinCheckBox.getStyle().imageChecked = GU.getDrawable(getCode() + "_quick_spin_ck");
        quickSpinCheckBox.setChecked(getPreferences().getBoolean("quickSpin", false));
        
        // Toggling auto spin locks or unlocks the bet and spin buttons. If the box is now checked,
        // a spin starts with no delay.
        autoSpinCheckBox = UI.createImageButton(getCode() + "_auto_spin", new Callback() {
            @Override
            public void call() {
                updateButtonsState();
                autoSpin(0);
            }
        });
        autoSpinCheckBox.getStyle().imageChecked = GU.getDrawable(getCode() + "_auto_spin_ck");
        
        // ANCHOR construct spin button
        spinButton = UI.createImageButton(getCode() + "_spin_button", spinCallback);
        btnSpinHandler = new VisImage(getCode() + "_spin_handler");
        
        closeButton = UI.createImageButton("mini_poker_close", new Callback() {
            @Override
            public void call() {
                hide();
            }
        });
        
        // construct spin guide actor
        spinGuideGroup = new Group();
        Drawable spinGuide = GU.getDrawable(getCode() + "_spin_guide");
        float y = 0;
        for (int i = 0; i < 3; i++) {
            Image image = new Image(spinGuide);
            image.setScale(1 / (1 + i * 0.2f));
            image.setOrigin(Align.center);
            image.setPosition(0, y, Align.center);
            y -= (spinGuide.getMinHeight() - 8) * image.getScaleY();
            
            // Each image starts at alpha 0.1 and waits 0.1s more than the one above it, so the
            // blink runs downward. One cycle lasts 0.2+0.25+0.2+0.5 = 1.15s.
            image.addAction(Actions.sequence(
                Actions.alpha(0.1f),
                Actions.delay(i * 0.1f),
                Actions.forever(Actions.sequence(
                    Actions.alpha(1, 0.2f),
                    Actions.delay(0.25f),
                    Actions.alpha(0.1f, 0.2f),
                    Actions.delay(0.5f)
                ))
            ));
            
            spinGuideGroup.addActor(image);
        }
        
        // Once promotions arrive, the first one not yet expired is chosen and its box is drawn.
        retrievePromotion(new Callback() {
            public void call() {
                currentPromotion = getCurrentPromotion();
                presentCurrentPromotion();
            }
        });
        
        // Every 5 seconds the pot is refetched. This is skipped if a pot was taken in the last
        // 5000ms, or if the dialog or any of its ancestors is hidden.
        addAction(Actions.forever(Actions.sequence(
            Actions.run(new Runnable() {
                public void run() {
                    if (System.currentTimeMillis() - lastRetrievePotAmountTime < 5000) {
                        return;
                    }
                    for (Group parent = MiniPokerDialog.this; parent != null; parent = parent.getParent()) {
                        if (!parent.isVisible()) {
                            return;
                        }
                    }
                    retrievePotAmount();
                }
            }),
            Actions.delay(5)
        )));
    }    
    
    private void spin() throws Exception {
        // Anonymous players get the login prompt instead of a spin, and auto spin is switched off
        // so it cannot keep calling here.
        if (((App) GU.getApp()).isLoggedInAnonymous()) {
            new ShowLoginCallback().call();
            autoSpinCheckBox.setChecked(false);
            updateButtonsState();
            return;
        }
        
        // Checked again because a scheduled auto spin can run after another spin has already
        // begun.
        if (slotMachine.isSpinning()) {
            return;
        }
        
        final CPlayer cPlayer = GU.getCPlayer();
        final int betAmount = getBetAmount();
        
        // On too few available chips, a message is shown and auto spin is cleared so the spin is
        // not retried in a loop.
        if (cPlayer.getChipAvailableBalance() < betAmount) {
            String supportedCurrencyName = GU.getString("MONEY_UNIT." + 0);
            String message = GU.getString("SLOT.BALANCE_NOT_ENOUGH");
            displayMessage(StringUtil.replaceAll(message, "$currency$", supportedCurrencyName), "large", 3);
            
            autoSpinCheckBox.setChecked(false);
            updateButtonsState();
            
            return;
        }

        // The bet is taken from the local chip balance before the server replies.
        cPlayer.setChipBalance(cPlayer.getChipBalance() - betAmount);
        
        // Request body order: game code, a zero byte, then the bet.
        final OutboundMessage message = new OutboundMessage("SLOT_GAME.SPIN");
        message.writeAscii(getCode());
        message.writeByte((byte) 0);
        message.writeInt(betAmount);
        
        GU.send(message, new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                // Reply fields must be read in this order: server card ids, band type, one int
                // that is skipped, win, pot and a jackpot byte where 1 means jackpot.
                byte[] svrIds = response.readBytes();
                byte bandType = response.readByte();
                response.readInt();
                final long winAmount = response.readLong();
                
                final long potAmount = response.readLong();
                final boolean jackpot = response.readByte() == 1;
                
                // Each converted card id is wrapped in a one-element array, so each reel column
                // gets one result symbol.
                byte[] ids = CardUtil.svrIdsToIds(svrIds);
                byte[][] rewardIdGrid = new byte[ids.length][];
                for (int i = 0; i < rewardIdGrid.length; i++) {
                    rewardIdGrid[i] = new byte[] {ids[i]};
                }
                
                // Set before the reels start, so spinningChanged uses this result's delay when
                // they stop.
                spinExtraDuration = getEndingDuration(winAmount, jackpot);
                // Snapshot of the poll time. If a pot poll ran during the animation, its newer
                // value is kept and the spin's pot is dropped.
                final long spinRetrievePotAmountTime = lastRetrievePotAmountTime;
                // Runs after the delay that animateSpin returns, 1s or 2.5s, so the win appears as
                // the reels settle.
                GU.schedule(new Callback() {
                    public void call() {
                        if (lastRetrievePotAmountTime == spinRetrievePotAmountTime) {
                            potAmountLabel.setValue(potAmount);
                            lastRetrievePotAmountTime = System.currentTimeMillis();
                        }
                        if (winAmount > 0) {
                            if (jackpot) {
                                animateJackpot(bandType, winAmount);
                            } else {
                                animateNormalWin(bandType, winAmount);
                            }
                        }
                    }
                }, animateSpin(rewardIdGrid));
            }
            
        }, true, true);
    }
    
    /**
     * Shows the hand-band image at y = -90. It fades in over 0.25s, holds for spinExtraDuration
     * minus 0.5, then fades out over 0.25s. For a 3.5s win it holds 3s, and for a quick win of
     * 1.75s it holds 1.25s. The amount is shown for the same total time.
     */
    protected void animateNormalWin(byte bandType, long winAmount) {
        Image image = new Image(GU.getDrawable("poker_band@" + bandType));
        image.setOrigin(Align.center);
        image.setPosition(0, -90, Align.center);
        image.addAction(Actions.sequence(
            Actions.alpha(0),
            Actions.alpha(1, 0.25f),
            Actions.delay(spinExtraDuration - 0.5f),
            Actions.alpha(0, 0.25f),
            Actions.removeActor()
        ));
        addToRoot(image, false);
        
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = GU.getFont("n-b-large-yellow");
        style.background = GU.getDrawable("bg-hist");
        displayMessage("+" + StringUtil.formatMoney(winAmount), style, null, spinExtraDuration);
    }

    /**
     * Large "+amount" label centred on its own origin, used inside the jackpot row.
     */
    private VisLabel createAnimatedWinAmountLabel(long winAmount) {
        String text = "+" + StringUtil.formatLongMoney(winAmount);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = GU.getFont("n-b-x-large-yellow");
        VisLabel label = new VisLabel(text, style);
        label.setPosition(0, 0, Align.center);
        label.setAlignment(Align.center);
        return label;
    }
    
    /**
     * Plays the jackpot sound and shows the amount plus a currency icon on the stage root, above
     * every dialog. The effect animation removes the row when it ends.
     */
    protected void animateJackpot(byte bandType, long winAmount) {
        GU.playSound(getCode() + "_jackpot");
        
        final Table amountGroup = new Table();
        amountGroup.defaults().space(4);
        amountGroup.setTransform(true);
        
        Drawable icon = GU.getDrawable("ic_currency_" + getCurrency());
        amountGroup.add(createAnimatedWinAmountLabel(winAmount));
        // The icon is scaled to 74px high, keeping its aspect ratio. For example, a 50x40 icon
        // becomes 92.5x74.
        amountGroup.add(new VisImage(icon)).size((74 * icon.getMinWidth()) / icon.getMinHeight(), 74);
        amountGroup.pack();
        amountGroup.setOrigin(Align.center);
        
        Actor anim = GU.showAnimation("slot_effect_jackpot", spinExtraDuration, new Callback() {
            public void call() {
                amountGroup.remove();
            }
        }, GU.getAtlas());
        
        GU.getStage().addActor(amountGroup);
        // Rows wider than 620px are first shrunk to 620, and then everything is halved. An 800px
        // row scales to 0.775 * 0.5 = 0.3875, while a 400px row scales to 0.5.
        float scale = 1f;
        if (amountGroup.getWidth() > 620) {
            scale = 620 / amountGroup.getWidth();
        }
        scale *= 0.5f;
        amountGroup.addAction(Actions.sequence(
            Actions.scaleTo(0, 0),
            Actions.scaleTo(scale, scale, 0.5f)
        ));
        // The row is centred 152px below the client centre, and the effect is scaled to 0.5 and
        // moved down 76px.
        amountGroup.setPosition(GU.clientHW(), GU.clientHH() - 76 + -76, Align.center);
        
        anim.setScale(0.5f);
        anim.moveBy(0, -76);
    }

    /**
     * Any win lasts 3.5s and a loss lasts 1s. Quick spin halves this except on a jackpot: a quick
     * win gives 1.75s, a quick loss 0.5s and a jackpot 3.5s.
     */
    public float getEndingDuration(long winAmount, boolean jackpot) {
        return (winAmount > 0 ? 3.5f : 1) / (jackpot || !quickSpinCheckBox.isChecked() ? 1 : 2);
    }

    /**
     * Quick spin passes 4 and 0.1 instead of 12 and 0.2 to the reels. It returns the seconds to
     * wait before showing the result: 1 when quick and 2.5 otherwise.
     */
    protected float animateSpin(byte[][] rewardIdGrid) {
        slotMachine.spin(quickSpinCheckBox.isChecked() ? 4 : 12, 40, quickSpinCheckBox.isChecked() ? 0.1f : 0.2f, rewardIdGrid);
        return quickSpinCheckBox.isChecked() ? 1 : 2.5f;
    }
    
    /**
     * Create bg actor from its own texture, which is disposed by {@link #destroyBg()}.
     */
    public Image createBg() {
        bgTexture = App.loadInternalTexture("bg_" + getCode());
        return new VisImage(bgTexture);
    }
    
    public void destroyBg() {
        if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
    }
    
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            destroyBg();
        }
    }
    
    @Override
    public void resize(boolean animate) {
        super.resize(animate);
        setPosition(GU.clientHW(), GU.clientHH() + 50, Align.center);
    }
    
    @Override
    protected void layoutUI(boolean animate) {
        addToRoot(bg, true);
        addToRoot(miniPokerSpineActor, false);
        addToRoot(slotMachine, false);
        for (Button button : betAmountButtons) {
            addToRoot(button, true);
        }
        for (Button button : functionButtons) {
            addToRoot(button, true);
        }
        addToRoot(quickSpinCheckBox, true);
        addToRoot(autoSpinCheckBox, true);
        addToRoot(spinGuideGroup, false);
        addToRoot(btnSpinHandler, true);
        addToRoot(spinButton, true);
        addToRoot(closeButton, true);
        addToRoot(potAmountLabel, false);
        
        presentCurrentPromotion(); // rebuild the promotion box on top of the re-added actors
        
        slotMachine.setPosition(0, 10, Align.center);
        
        // Index 2 goes to the far left, 1 to the inner left, 3 to the inner right and 0 to the far
        // right.
        functionButtons.get(2).setPosition(-294, 141, Align.center);
        functionButtons.get(1).setPosition(-217, 149, Align.center);
        functionButtons.get(3).setPosition(217, 149, Align.center);
        functionButtons.get(0).setPosition(294, 141, Align.center);
        
        // Bet buttons are 89px apart, starting at x = -230; three bets land at -230, -141 and -52.
        float x = -230;
        for (Button button : betAmountButtons) {
            button.setPosition(x, -106, Align.center);
            x += 89;
        }
        
        potAmountLabel.setPosition(0, 126, Align.center);
        autoSpinCheckBox.setPosition(106, -106, Align.center);
        // Quick spin's left edge sits 20px right of auto spin's right edge.
        quickSpinCheckBox.setPosition(autoSpinCheckBox.getX() + autoSpinCheckBox.getWidth() + 20, -106, Align.left);
        
        closeButton.setPosition(372, 164, Align.center);
        
        // A zero origin makes the handle rotate about its bottom-left corner.
        btnSpinHandler.setOrigin(0, 0);
        btnSpinHandler.setPosition(spinHandlerX, spinHandlerY, Align.center);
        spinButton.setPosition(spinHandlerX + 38, 50, Align.center);
        // The guide hangs 16px below the spin button, centred on it horizontally.
        spinGuideGroup.setPosition(spinButton.getX() + spinButton.getWidth() / 2, spinButton.getY() - 16, Align.top);
    }

    public void addFunctionalButton(String name, Callback callback) {
        // name is used both as the button's drawable name and, with a "function_" prefix, as the
        // actor name. The button is appended, so its index follows call order.
        VisImageButton button = UI.createImageButton(name, callback);
        button.setName("function_" + name);
        functionButtons.add(button);
    }

    private void autoSpin(float delay) {
        // spinCallback's own guards drop the call if a spin is still running when the delay ends.
        if (autoSpinCheckBox.isChecked()) {
            GU.schedule(spinCallback, delay);
        }
    }
    
    /**
     * Request: game code, current bet, a zero byte; the reply is a single long pot. The timestamp
     * is set when the request is sent, not when it answers, so the throttle counts from the send.
     */
    public synchronized void retrievePotAmount() {
        try {
            OutboundMessage message = new OutboundMessage("SLOT_GAME.GET_POT_AMOUNT");
            message.writeAscii(getCode());
            message.writeInt(getBetAmount());
            message.writeByte((byte) 0);
            
            GU.send(message, new ResponseProcessor() {
                @Override
                public void process(InboundMessage message) throws Exception {
                    potAmountLabel.setValue(message.readLong());
                }
            }, false, false);
            lastRetrievePotAmountTime = System.currentTimeMillis();
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    /**
     * If auto spin is checked, we don't want any user interaction.
     */
    public void updateButtonsState() {
        // While auto spin is on, the bet and spin buttons are locked. Function buttons, quick spin
        // and close stay usable.
        for (Button button : betAmountButtons) {
            setButtonEnabled(button, !autoSpinCheckBox.isChecked());
        }
        setButtonEnabled(spinButton, !autoSpinCheckBox.isChecked());
    }
    
    public void setButtonEnabled(Button button, boolean enable) {
        // Both blocks touch input and switches the button to its disabled look.
        button.setTouchable(enable ? Touchable.enabled : Touchable.disabled);
        button.setDisabled(!enable);
    }

    /**
     * @param interactive if false then the added actor is disabled for touch event.
     */
    public void addToRoot(Actor actor, boolean interactive) {
        // Adding an actor that already belongs to this dialog moves it to the top of the draw
        // order.
        addActor(actor);
        if (!interactive) {
            actor.setTouchable(Touchable.disabled);
        }
    }

    public int[] getBetAmountValues() {
        return betAmountValues;
    }

    public Preferences getPreferences() {
        // Settings are kept in a preferences file named by getCode.
        return Gdx.app.getPreferences(getCode());
    }
    
    public void displayMessage(String text, String styleName, float duration) {
        // Uses a skin label style with the headline background as decor.
        displayMessage(text, VisUI.getSkin().get(styleName, Label.LabelStyle.class), new VisImage(GU.getDrawable("bg_headline")), duration);
    }
    
    /**
     * @param decor can be null
     */
    public void displayMessage(String text, Label.LabelStyle style, Actor decor, float duration) {
        // Wrapped, centred label. The decor is as wide as the larger of 1.2 times the label width
        // and 240, is 8px taller than the label, and is drawn at 0.8 alpha.
        final VisLabel label = new VisLabel(text, style);
        label.setAlignment(Align.center);
        label.setWrap(true);
        label.setPosition(0, 0, Align.center);
        
        final Group group = new Group();
        group.setOrigin(Align.center);
        if (decor != null) {
            decor.setSize(Math.max(label.getWidth() * 1.2F, 240), label.getHeight() + 8);
            decor.setPosition(0, 0, Align.center);
            decor.getColor().a = 0.8f;
            group.addActor(decor);
        }
        group.addActor(label);
        group.setPosition(0, 0, Align.center);
        group.setScale(0);
        
        addActor(group);
        
        ScaleToAction action = Actions.scaleTo(0, 0);
        // A quarter of the duration to grow, half to hold and a quarter to fade while doubling in
        // size. For example, 3s gives 0.75s, 1.5s and 0.75s.
        float f = duration / 4;
        group.addAction(Actions.sequence(
            action,
            Actions.scaleTo(1, 1, f),
            Actions.delay(duration / 2),
            Actions.parallel(
                Actions.alpha(0, f),
                Actions.scaleTo(2, 2, f)
            ),
            Actions.removeActor()
        ));
        group.setTouchable(Touchable.disabled);
    }

    public int getBetAmount() {
        // Reads the Integer that the constructor stored on the checked bet button.
        return (Integer) betAmountButtonGroup.getChecked().getUserObject();
    }
    
    public void retrievePromotion(final Callback callback) {
        try {
            // Reply: server time, a count byte, then start, duration and title for each promotion.
            OutboundMessage message = new OutboundMessage("SLOT_GAME.GET_PROMOTION");
            message.writeAscii(getCode());
            GU.send(message, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws Exception {
                    List<Promotion> events = new LinkedList<Promotion>();
                    // ANCHOR create server-local time offset
                    long offset = response.readLong() - System.currentTimeMillis();
                    byte numberOfPromotions = response.readByte();
                    for (int i = 0; i < numberOfPromotions; i++) {
                        long startMs = response.readLong();
                        long durationMillis = response.readLong();
                        String title = response.readAscii();
                        Date date = new Date(startMs);
                        events.add(new Promotion(date, offset, durationMillis, title));
                    }
                    // In dev mode a 30-minute "x2" promotion is added. It starts either 100s ago,
                    // so it is running, or 10,000,000ms (about 2.8h) from now, so it is coming.
                    if (GU.isInDevMode()) {
                        long now = System.currentTimeMillis();
                        int delay = Math.random() > 0.5 ? 100000 : -10000000;
                        Date start = new Date(now - delay);
                        events.add(new Promotion(start, 0, 1800000, "x2"));
                    }
                    
                    setPromotions(events);
                    
                    // Called only after the list is stored, so the callback can read
                    // getPromotions.
                    if (callback != null) {
                        callback.call();
                    }
                }
            }, false, true);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }
    
    public void setPromotions(List<Promotion> promotions) {
        this.promotions = promotions;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }
    
    /**
     * @return the current promotion which can be in present or coming state, or null if there is none
     */
    public Promotion getCurrentPromotion() {
        long now = System.currentTimeMillis();
        for (Promotion promotion : getPromotions()) {
            promotion.lastState = promotion.computeState(now);
            if (promotion.lastState != Promotion.STATE_EXPIRED) {
                return promotion;
            }
        }
        return null;
    }
    
    public void presentCurrentPromotion() {
        // Any previous box is removed first, so repeated calls never stack boxes. A null promotion
        // leaves no box.
        if (promotionContainer != null) {
            promotionContainer.remove();
            promotionContainer = null;
        }
        
        if (currentPromotion == null) {
            return;
        }
        
        promotionContainer = new VisTable();
        promotionContainer.pad(4, 8, 4, 8).background(GU.tint("box", Color.BLACK));
        addToRoot(promotionContainer, false);
        
        VisLabel promotionLabel = new VisLabel(currentPromotion.title.toUpperCase(), "n-b-x-large-yellow");
        // The negative top pad lifts the title above the box's top edge.
        promotionContainer.add(promotionLabel).height(36).padTop(-36).row();
        
        String stateText;
        Actor timeActor;
        Color timeColor;
        
        VisLabel label = new VisLabel("", "small");
        timeActor = label;
        label.setAlignment(Align.center);
        label.setSize(96, 22);
        
        // A coming promotion shows its start date in red. An active one shows a green countdown to
        // its local end time instead.
        if (currentPromotion.lastState == Promotion.STATE_COMING) {
            timeColor = Color.RED;
            label.setText(StringUtil.formatDate(currentPromotion.startTime, "dd/MM HH:mm"));
            stateText = "SLOT.EVENT.COMING";
        } else {
            timeColor = Color.GREEN;
            DigitalCountdown countdown = new DigitalCountdown(currentPromotion.localEndTime - System.currentTimeMillis(), null, label);
            countdown.setShowHour(true);
            countdown.setSize(label.getWidth(), label.getHeight());
            // The label is reset to (0,0) so it sits at the countdown's origin.
            label.setPosition(0, 0);
            timeActor = countdown;
            stateText = "SLOT.EVENT.LEFT";
        }
        
        promotionContainer.add(new VisLabel(GU.getString(stateText), "small", timeColor)).height(22).padTop(8).row();
        promotionContainer.add(timeActor).height(22);
        promotionContainer.pack();
        
        // Only active promotions pulse: 1.2x scale and back, every 3 seconds, pivoting on the
        // bottom edge.
        if (currentPromotion.lastState != Promotion.STATE_COMING) {
            promotionContainer.setTransform(true);
            promotionContainer.setOrigin(Align.bottom);
            promotionContainer.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, 0.25f),
                Actions.scaleTo(1, 1, 0.25f),
                Actions.delay(2.5f)
            )));
        }
        
        layoutPromotion();
    }
    
    @Override
    public void act(float delta) {
        super.act(delta);
        if (currentPromotion != null) {
            long now = System.currentTimeMillis();
            int currentState = currentPromotion.computeState(now);
            if (currentState == Promotion.STATE_EXPIRED) {
                currentPromotion = getCurrentPromotion();
                presentCurrentPromotion();
            } else if (currentState != currentPromotion.lastState) {
                currentPromotion.lastState = currentState;
                presentCurrentPromotion();
            }
        }
    }

    protected void layoutPromotion() {
        // The box is centred 370px left of the dialog origin, beside the reels.
        promotionContainer.setPosition(-370, 0, Align.center);
    }

    public String getCode() {
        // Prefix for drawables, sounds, preferences and the game code sent in server requests.
        return "mini_poker";
    }
    
    public int getCurrency() {
        // Chooses the currency icon shown with a jackpot.
        return GU.CURRENCY_CHIP;
    }
}
