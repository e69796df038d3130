/*
 * Renders a player's seat at a card table on the scene2d stage: the avatar, a turn countdown,
 * status or emoticon badges, an exit mark, award, bet and attribute badges, speech call-outs,
 * earnings pop-ups and thrown-item animations. All overlays are children of this group placed
 * relative to the seat centre (0,0), so moving the slot moves them together. Most display methods
 * return early while the slot has no parent, and each one-off overlay is replaced by removing the
 * old actor before building the new one. Subclasses tune layout through the public update*Position
 * hooks, getAttrAnimationMode and createBetSlot.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowCPlayerProfileCallback;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.place.ThrowItemDialog;
import com.velvolor.game.ui.Player;
import com.velvolor.game.ui.PlayerImpl;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public abstract class TableSlotBase extends AbstractTableSlot {
	private Group callOutContainer;
	/**
	 * Default offsets handed to PlayerImpl for its name and balance rows; setNamePosition and
	 * setBalancePosition push changes to a seated player at once.
	 */
	private int namePosition = 24;
	private int balancePosition = 20;
	/**
	 * Built by createBetSlot during field initialisation, so an override runs before any subclass
	 * field or constructor body and must not rely on them.
	 */
	public BetSlot betSlot = createBetSlot();
	
	public TableSlotBase(byte id) {
		super(id);
		
		// The match countdown starts at zero; the point label is gold, one player width wide and
		// 40 high, so centred text lines up under the avatar.
		matchCountdown = new DigitalCountdown(0);
		pointLabel = new VisLabel("", "large", new Color(0xF5CE29FF));
		pointLabel.setSize(PlayerImpl.expectedW, 40);
		pointLabel.setAlignment(Align.center);
	}
	
	@Override
	public AbstractCountdown createTurnCountdown(long totalTime) {
		CircleCountdown countdown = new CircleCountdown(totalTime);
		
		// The ring is 28 px larger than the avatar, leaving a 14 px margin on each side, and is
		// centred on the seat origin.
		countdown.setSize(PlayerImpl.avatarSize + 28, PlayerImpl.avatarSize + 28);
		countdown.setPosition(0, 0, Align.center);
		return countdown;
	}
	
	@Override
	public void updatePlayerPosition() {
		((PlayerImpl)player).setNamePosition(getNamePosition());
		((PlayerImpl)player).setBalancePosition(getBalancePosition());
		
		player.setPosition(0, 0, Align.center);
	}

	@Override
	public Player updatePlayer(long playerId, String name, boolean male, String avatar, 
			short avatarId, long score, byte level, long chipBalance, long starBalance, 
			boolean owner) throws Exception {
		// A null or empty name means the seat is empty and clears the player.
		if (name == null || name.isEmpty()) return setPlayer(null);
		// The same player id keeps the existing actor and only refreshes its fields, so its click
		// callback and position survive the update.
		if (player != null && player.getPlayerId() == playerId) {
			player.setPlayerId(playerId);
			player.setFullName(name);
			player.setMale(male);
			player.setAvatarId(avatarId);
			player.setScore(score);
			player.setLevel(level);
			player.setChipBalance(chipBalance);
			player.setStarBalance(starBalance);
			player.setOwner(owner);
			return player;
		}
		
		PlayerImpl playerUI = new PlayerImpl(playerId, name, male, avatarId, score, level, chipBalance, starBalance, owner);
		// Clicking one's own avatar opens the own-profile view; clicking anyone else opens the
		// throw-item picker.
		if (GU.getCPlayer().getId() == playerId) {
			GU.addClickCallback(playerUI, new ShowCPlayerProfileCallback(null));
		} else {
			GU.addClickCallback(playerUI, new Callback() {
				@Override
				public void call() throws Exception {
					new ThrowItemDialog(new ArgCallback<Byte>() {
						@Override
						public void call(Byte itemId) throws Exception {
							OutboundMessage request = new OutboundMessage("THROW_ITEM_REQ");
							// The request carries this slot's id as the target and the chosen item
							// id; the thrown-item animation is not started here.
							request.writeByte(id);
							request.writeByte(itemId);
							GU.send(request, new DefaultResponseHandler(), true, false);
						}
					}) {
						@Override
						protected void setDefaultPosition() {
							// The dialog is centred on this seat's centre in stage coordinates.
							Vector2 stageCoordinate = TableSlotBase.this.localToStageCoordinates(new Vector2(0, 0));
							setPosition(stageCoordinate.x, stageCoordinate.y, Align.center);
						}
					}.show(GU.getStage());
				}
			});
		}
	
		return setPlayer(playerUI);
	}
	
	@Override
	public void throwItem(AbstractTableSlot targetSlot, byte itemId) {
		// Both slots must be on the stage, otherwise their stage coordinates would be meaningless.
		if (targetSlot == null || targetSlot.getParent() == null || getParent() == null) return;
		Vector2 fromPoint = localToStageCoordinates(new Vector2(0, 0)); 
		Vector2 toPoint = targetSlot.localToStageCoordinates(new Vector2(0, 0)); 
		
		String animation = "throw_item_" + StringUtil.format(itemId, "00");
		// The asset name is built from the item id formatted with the "00" pattern; the sound uses
		// the same key and plays only when the animation exists.
		Actor actor = GU.createAnimation(animation, null, null, ((App)GU.getApp()).effectAtlas);
		if (actor != null) {
			GU.playSound(animation);
			actor.setPosition(fromPoint.x, fromPoint.y, Align.center);
			// moveTo places the bottom-left corner, so half the actor size is subtracted to land
			// it centred on the target seat over 0.65 s.
			actor.addAction(Actions.moveTo(toPoint.x - actor.getWidth() / 2, toPoint.y - actor.getHeight() / 2, 0.65f));
			// Added to the stage rather than to this slot so it can travel across the table.
			GU.getStage().addActor(actor); 
		}
	}

	@Override
	public void setStatus(String status, float duration) {
		Drawable drawable = null;
		if (status != null && !status.isEmpty()) {
			// A null or empty status keeps the drawable null, which clears the badge below.
			drawable = GU.getDrawable(status);
		}
		setStatus(status, drawable, duration);
	}

	public void setStatus(String status, Drawable drawable, float duration) {
		if (getParent() == null) return;
		
		// Skip when the status is unchanged and its badge, if any, is still attached; once the
		// duration timer has removed the badge, the same status can be shown again.
		if (((status == null && this.status == null) || (status != null && status.equals(this.status)))
				&& (statusImage == null || statusImage.getParent() != null)) return;
		this.status = status;
		
		if (statusImage != null) {
			statusImage.remove();
			statusImage = null;
		} 
		
		if (this.status != null && !this.status.isEmpty()) {
			statusImage = new VisImage(drawable);
			statusImage.setTouchable(Touchable.disabled);
			statusImage.setOrigin(Align.bottom);
			// Starts at scale zero, so the endless pulse first grows to 0.8 over 0.25 s, then
			// alternates between 0.8 and 1 every 0.25 s.
			statusImage.setScale(0);
			statusImage.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 0.25f), Actions.scaleTo(1, 1, 0.25f))));
			// A negative duration keeps the badge until the status changes; otherwise it removes
			// itself after that many seconds.
			if (duration >= 0) statusImage.addAction(Actions.sequence(Actions.delay(duration), Actions.removeActor()));
			addActor(statusImage);
			
			updateStatusPosition(status, statusImage);
		}
	}
	
	public void updateStatusPosition(String status, Image statusImage) {
		// Emoticons sit centred on the avatar and pulse about their middle; other statuses hang 36
		// px below centre and pulse from their bottom edge.
		if (status.startsWith("emoticon")) {
			statusImage.setOrigin(Align.center);
			statusImage.setPosition(0, 0, Align.center);
		} else {
			statusImage.setPosition(0, -36, Align.center);
		}
	}
	
	@Override
	public void setClientMode(Byte clientMode) {
		// Null and equal values are no-ops, so repeated updates do not rebuild the image.
		if ((clientMode == null && this.clientMode == null) || (clientMode != null && clientMode.equals(this.clientMode))) return;
		this.clientMode = clientMode;
		
		if (clientModeImage != null) {
			clientModeImage.remove();
			clientModeImage = null;
		} 
		
		// Only mode 2 shows the exit mark; any other value just removes it.
		if (this.clientMode != null && this.clientMode.byteValue() == 2) {
			clientModeImage = new VisImage("ic_exit_mark");
			clientModeImage.setTouchable(Touchable.disabled);
			clientModeImage.setOrigin(Align.center);
			addActor(clientModeImage);
			
			updateClientModePosition(clientModeImage);
		}
	}
	
	public void updateClientModePosition(Image clientModeImage) {
		clientModeImage.setPosition(-60, -36, Align.center);
	}
	
	public void updateAttrPosition(Group attrContainer) {
		attrContainer.setPosition(0, -36, Align.center);
	}
	
	/**
	 * With new content, the icon swells to 1.5 over 0.5 s, swaps the label text, floats a
	 * temporary label upward, then shrinks back over 0.5 s; without it, the container runs an
	 * entry animation chosen by getAttrAnimationMode.
	 */
	public void animateAttr(final VisImage attrImage, final VisLabel attrValueLabel, String attrType, String value, 
			final String tmpContent, final String newContent) {
		if (getParent() == null) return;
		
		SequenceAction attrAnimation = Actions.sequence();
		if (newContent != null && !newContent.isEmpty()) {
			// Without a value label, new content produces no animation.
			if (attrValueLabel != null) { 
				attrAnimation.addAction(Actions.scaleTo(1.5f, 1.5f, 0.5f));
				attrAnimation.addAction(Actions.run(new Runnable() {
					@Override
					public void run() {
						attrValueLabel.setText(newContent);
						updateAttrPosition(attrValueLabel, attrImage);
						
						VisLabel tmpValueLabel = new VisLabel(tmpContent, "medium", new Color(0xFFCC00FF));
						tmpValueLabel.pack();
						// The temporary label's right edge matches the value label's: with a 32 px
						// icon and a 40 px label, the value label is centred at 16+4=20, so its
						// right edge is 40, the same x used here with Align.right.
						tmpValueLabel.setPosition(attrImage.getWidth() / 2 + 4 + attrValueLabel.getWidth() / 2, 0, Align.right);
						attrContainer.addActor(tmpValueLabel);
						tmpValueLabel.addAction(Actions.alpha(0.75f, 1.5f));
						tmpValueLabel.addAction(Actions.sequence(
								Actions.moveTo(tmpValueLabel.getX(), 36, 1.5f),
								Actions.removeActor()));
					}
				}));
				attrAnimation.addAction(Actions.scaleTo(1, 1, 0.5f));
				
				attrImage.addAction(attrAnimation);
			}
		} else {
			// Mode 1 pops in from 0.2 scale; any other mode snaps to 4x and bounces down to normal
			// size.
			if (getAttrAnimationMode(attrType) == 1) {
				attrAnimation.addAction(Actions.scaleTo(0.2f, 0.2f));
				attrAnimation.addAction(Actions.scaleTo(1, 1, 0.5f));
			} else {
				attrAnimation.addAction(Actions.scaleTo(4, 4));
				attrAnimation.addAction(Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut));
			}
			attrContainer.addAction(attrAnimation);
		}
	}
	
	@Override
	public void setAttr(String attrType, String value, final String tmpContent, final String newContent) {
		if (getParent() == null) return;
		
		if ("bet".equals(attrType)) {
			// The bet amount comes from the new content when present, else from the current value.
			int betAmount = StringUtil.parseInt((newContent != null && !newContent.isEmpty()) ? newContent : value);
			betSlot.setBetAmount(betAmount, null, BetSlot.CHIP_FIRE_DURATION, BetSlot.CHIP_DELTA_DELAY);
		} else {
			// Every non-bet attribute replaces the previous container, and a null or empty type
			// leaves none.
			if (attrContainer != null) {
				attrContainer.remove();
				attrContainer = null;
			}
			
			if (attrType != null && !attrType.isEmpty()) {
				if ("award".equals(attrType)) {
					attrContainer = new Group();
					attrContainer.setTouchable(Touchable.disabled);
					updateAttrPosition(attrContainer);
				
					String defaultStyle = "n-positive-large";
					VisLabel attrValueLabel = null;
					if (value != null && !value.isEmpty()) {
						// The value's sign picks the positive or negative number style.
						attrValueLabel = new VisLabel(value, StringUtil.parseInt(value) >= 0 ? defaultStyle : "n-negative-large");
						attrValueLabel.setWidth(PlayerImpl.expectedW);
						attrValueLabel.setAlignment(Align.center);
						attrContainer.addActor(attrValueLabel);
						attrValueLabel.setPosition(0, 0, Align.center);
					}
					addActor(attrContainer);
					
					SequenceAction attrAnimation = Actions.sequence();
					if (newContent != null && !newContent.isEmpty()) {
						if (attrValueLabel != null) {
							VisLabel newAttrValueLabel = null;
							// If building the label from the temporary content's sign fails, the
							// style is chosen from the new content's sign instead.
							try {
								newAttrValueLabel = new VisLabel(tmpContent, StringUtil.parseInt(tmpContent) >= 0 ? defaultStyle : "n-negative-large");
							} catch (Exception e) {
								newAttrValueLabel = new VisLabel(tmpContent, StringUtil.parseInt(newContent) < 0 ? "n-negative-large" : defaultStyle);
							}
							newAttrValueLabel.setWidth(PlayerImpl.expectedW);
							newAttrValueLabel.setAlignment(Align.center);
							newAttrValueLabel.setPosition(0, 0, Align.center);
							
							attrContainer.addActor(newAttrValueLabel);
							
							final VisLabel attrValueLabelCopy = attrValueLabel;
							// The overlay fades in for 0.25 s, switches the main label to the new
							// value and style, holds 1 s, then fades to 0.25 over 0.25 s; in
							// parallel it rises to y=36 over the same 1.5 s and is removed.
							newAttrValueLabel.addAction(Actions.parallel(
									Actions.sequence(Actions.alpha(0), Actions.alpha(1, 0.25f), 
											Actions.run(new Runnable() {
												@Override
												public void run() {
													attrValueLabelCopy.setText(newContent);
													attrValueLabelCopy.setStyle(VisUI.getSkin().get(
															StringUtil.parseInt(newContent) >= 0 ? "n-positive-large" : "n-negative-large", 
															Label.LabelStyle.class));
												}
											}), 
											Actions.delay(1f), Actions.alpha(0.25f, 0.25f)),
									Actions.sequence(Actions.moveTo(newAttrValueLabel.getX(), 36, 1.5f), Actions.removeActor())));
						}
					} else {
						if (getAttrAnimationMode(attrType) == 1) {
							attrAnimation.addAction(Actions.scaleTo(0.2f, 0.2f));
							attrAnimation.addAction(Actions.scaleTo(1, 1, 0.5f));
						} else {
							attrAnimation.addAction(Actions.scaleTo(4, 4));
							attrAnimation.addAction(Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut));
						}
						attrContainer.addAction(attrAnimation);
					}
				} else {
					attrContainer = new Group();		
					attrContainer.setTouchable(Touchable.disabled);
					updateAttrPosition(attrContainer);
					
					// The attribute type doubles as the drawable name for the icon.
					final VisImage attrImage = new VisImage(GU.getDrawable(attrType));
					attrImage.setOrigin(Align.center);
					attrContainer.addActor(attrImage);
					
					VisLabel attrValueLabel = null;
					if (value != null && !value.isEmpty()) {
						attrValueLabel = new VisLabel(value, "medium", new Color(0xFFCC00FF));
						attrContainer.addActor(attrValueLabel);
						
						updateAttrPosition(attrValueLabel, attrImage);
					} else {
						attrImage.setPosition(0, 0, Align.center);
					}
					addActor(attrContainer);
					
					animateAttr(attrImage, attrValueLabel, attrType, value, tmpContent, newContent);
				}
			}
		}
	}
	
	/**
	 * Lays the icon and value side by side with an 8 px gap, centred as a pair: a 32 px icon and
	 * 40 px label give the icon -40..-8 and the label 0..40.
	 */
	private void updateAttrPosition(final VisLabel attrValueLabel, final VisImage attrImage) {
		attrValueLabel.pack();
		attrImage.setPosition(-attrValueLabel.getWidth() / 2 - 4, 0, Align.center);
		attrValueLabel.setPosition(attrImage.getWidth() / 2 + 4, 2, Align.center);
	}
	
	protected BetSlot createBetSlot() {
		return new BetSlot();
	}
	
	public void setBetPosition(float x, float y) {
		// Centres the bet slot at the given point and attaches it to this seat.
		betSlot.setPosition(x, y, Align.center);

		addActor(betSlot);
	}
	
	@Override
	public void animateEarned(long earned) {
		// Zero earnings show nothing; the sign is prefixed by hand because only the absolute
		// amount is formatted.
		if (getParent() == null || earned == 0) return;
		
		Group earnedAnimation = new Group();
		String earnedStr = (earned > 0 ? "+" : "-") + StringUtil.formatMoney(Math.abs(earned));
		
		VisLabel earnedLabel = new VisLabel(earnedStr, "n-b-large-yellow");
		earnedLabel.pack();
		
		earnedLabel.setPosition(0, 72, Align.center);
		earnedAnimation.addActor(earnedLabel);
		
		// Pops in over 0.5 s, holds 2.5 s, then grows to 2x while fading out over 0.5 s and
		// removes itself, 3.5 s in total.
		earnedAnimation.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, 0.5f),
				Actions.delay(2.5f), 
				Actions.parallel(Actions.scaleTo(2, 2, 0.5f), Actions.alpha(0, 0.5f)),
				Actions.removeActor()));
		// With the label centred at y=72 inside a group at y=8, the text appears 80 px above the
		// seat centre.
		earnedAnimation.setPosition(0, 8);
		addActor(earnedAnimation);
	}

	public int getNamePosition() {
		return namePosition;
	}

	public void setNamePosition(int namePosition) {
		this.namePosition = namePosition;
		
		if (player != null) {
			((PlayerImpl)player).setNamePosition(namePosition);
		}
	}

	public int getBalancePosition() {
		return balancePosition;
	}

	public void setBalancePosition(int balancePosition) {
		this.balancePosition = balancePosition;
		
		if (player != null) {
			((PlayerImpl)player).setBalancePosition(balancePosition);
		}
	}

	@Override
	public void displayEmoticon(String emoticonId) {
		// Loaded from the effect atlas and shown for 5 s; the "emoticon" prefix makes
		// updateStatusPosition centre it on the avatar.
		setStatus("emoticon" + emoticonId, 
				UI.getDrawable(((App)GU.getApp()).effectAtlas, "emoticon" + emoticonId), 5.0f);
	}
	
	@Override
	public void displayCallOut(String message) {
		if (getParent() == null) return;
		
		// The old bubble is removed before checking the message, so an empty message simply clears
		// it.
		if (callOutContainer != null) {
			callOutContainer.remove();
			callOutContainer = null;
		}
		
		if (message == null || message.isEmpty()) return;
		
		String displayMessage = message.trim();
		// Trimmed text longer than 40 characters is cut to 40 plus an ellipsis.
		if (displayMessage.length() > 40) {
			displayMessage = displayMessage.substring(0, 40) + "...";
		}
		
		callOutContainer = new Group();
		callOutContainer.setTouchable(Touchable.disabled);
		
		VisLabel callOutLabel = new VisLabel(displayMessage, "small");
		VisImage callOutBackground = new VisImage(GU.getDrawable("call_out_bg"));
		// Wide text wraps at 280 px; short text is widened to the player width minus padding and
		// centred, so the bubble is never narrower than the seat.
		if (callOutLabel.getWidth() > 280) {
			callOutLabel.setWidth(280);
			callOutLabel.setWrap(true);
			callOutLabel.layout();
		} else if (callOutLabel.getWidth() < PlayerImpl.expectedW - 24) {
			callOutLabel.setWidth(PlayerImpl.expectedW - 24);
			callOutLabel.setAlignment(Align.center);
		}
		// The background adds 12 px on each side and 8 px above and below the label.
		callOutBackground.setSize(callOutLabel.getWidth() + 24, callOutLabel.getPrefHeight() + 16);
		callOutBackground.setPosition(0, 0, Align.center);

		callOutLabel.setPosition(0, 0, Align.center);
		
		callOutContainer.addActor(callOutBackground);
		callOutContainer.addActor(callOutLabel);
		// Must be attached before positioning, because the clamp below reads stage coordinates
		// through the parent chain.
		addActor(callOutContainer);
		
		updateCallOutPosition(callOutContainer, callOutBackground);
		
		// The bubble stays 6 s, fades over 0.5 s, then removes itself.
		callOutContainer.addAction(Actions.sequence(Actions.delay(6), Actions.alpha(0, 0.5f), Actions.removeActor()));
	}
	
	public void updateCallOutPosition(Group callOutContainer, VisImage callOutBackground) {
		// Placed above the avatar by its half height plus 36 px.
		callOutContainer.setPosition(0, PlayerImpl.avatarHSize + 36, Align.center);
		
		// keep the call-out bubble inside the visible client area
		Vector2 boundingBox = callOutBackground.localToStageCoordinates(new Vector2(0, 0));
		if (boundingBox.x < 0) {
			callOutContainer.setX(callOutContainer.getX() - boundingBox.x);
		}
		// Overflow past the right edge is shifted back: with a client width of 800, a background
		// at x=760 and 80 wide ends at 840, so the container moves 40 px left.
		if ((boundingBox.x + callOutBackground.getWidth()) > GU.clientWidth()) {
			callOutContainer.setX(callOutContainer.getX() + (GU.clientWidth() - 
					(boundingBox.x + callOutBackground.getWidth())));
		}

		if (boundingBox.y < 0) {
			callOutContainer.setY(callOutContainer.getY() - boundingBox.y);
		}
		if ((boundingBox.y + callOutBackground.getHeight()) > GU.clientHeight()) {
			callOutContainer.setY(callOutContainer.getY() + (GU.clientHeight() - 
					(boundingBox.y + callOutBackground.getHeight())));
		}
	}

	public int getAttrAnimationMode(String attrType) {
		// Returns 0 here, so attribute badges use the bounce-in; a subclass returning 1 gets the
		// gentler pop-in.
		return 0;
	}
}
