/*
 * Draws a player as an avatar with a crown for owners, a name label, a background strip and one
 * balance label. Which balance label is shown is fixed by the local player's currency at
 * construction. Layout positions are bit fields: mask 0x30 picks the side of the avatar, 0x0F a
 * vertical shift in quarter or half text heights, and 0xC0 only the label text alignment.
 * applyPosition decodes these fields relative to the group's centre. Balance changes re-pack the
 * label and reapply the stored balance position.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class PlayerImpl extends Player{
	/**
	 * POS_TOP is zero, so a position with no side bits is placed above the avatar.
	 */
	public static final int POS_BOTTOM = 0x10, POS_TOP = 0x00, POS_LEFT = 0x20, POS_RIGHT = 0x30;
	public static final int POS_V_MIDDLE = 0, POS_V_UPPER = 0x01, POS_V_LOWER = 0x02,
			POS_V_UPPER_X2 = 0x03, POS_V_LOWER_X2 = 0x04, POS_V_UPPER_X3 = 0x05,
			POS_V_LOWER_X3 = 0x06, POS_V_LOWER_HALF = 0x08, POS_V_UPPER_HALF = 0x07;

	public static final int POS_H_CENTER = 0, POS_H_LEFT = 0x40, POS_H_RIGHT = 0x80;
	public static int avatarSize = 103, avatarHSize = avatarSize / 2, textHeight = 34,
			avatarBorderSize = 2;

	private Image ownerIcon;

	private Image infoBgImage;
	private Image avatarImage;
	private VisLabel fullNameLabel, chipBalanceLabel, starBalanceLabel;

	private int balancePosition;

	/**
	 * With the defaults, expectedW = 103 + 17 = 120, expectedH = 103 + 72 = 175, expectedHW = 60
	 * and expectedHH = 87. Integer division is used throughout, and the values are computed once
	 * at class initialisation.
	 */
	public static int expectedW = avatarSize + textHeight / 2, expectedH = avatarSize + 2 * (textHeight + avatarBorderSize),
			expectedHW = expectedW / 2, expectedHH = expectedH / 2;

	public PlayerImpl(long playerId, String fullName, boolean isMale, int avatarId, long score, byte level, long chipBalance, long starBalance, boolean isOwner) {
		super(playerId, fullName, isMale, avatarId, score, level, chipBalance, starBalance, isOwner);
		ownerIcon = new VisImage("ic_crown");
		fullNameLabel = createLabel(getFullName(), "small", 0xFFFFFFFF);
		fullNameLabel.setWidth(avatarSize + 5);
		fullNameLabel.setEllipsis("...");
		chipBalanceLabel = createLabel(StringUtil.formatMoney(chipBalance), "tiny", 0xFFF500FF);
		starBalanceLabel = createLabel(StringUtil.formatMoney(starBalance), "tiny", 0xFF9900FF);
		avatarImage = UI.createAvatarImage(avatarId);
		avatarImage.setSize(avatarSize, avatarSize);
		infoBgImage = new VisImage("bg_player_info");
		infoBgImage.setSize(125, 42);
		addActor(avatarImage);
		addActor(infoBgImage);
		addActor(fullNameLabel);
		addActor(ownerIcon);

		// Only one balance label becomes a child. The other is still created and positioned, but
		// stays off screen even if the currency changes later.
		if (GU.getCPlayer().getCurrency() == GU.CURRENCY_CHIP){
			addActor(chipBalanceLabel);
		} else{
			addActor(starBalanceLabel);
		}
		setSize(expectedW, expectedH);
		ownerIcon.setVisible(isOwner);
		avatarImage.setPosition(expectedHW, expectedHH, Align.center);
		ownerIcon.setOrigin(Align.center);
		ownerIcon.setRotation(45);
		float dis = avatarHSize + 12;
		// The angle 0.75π is 135°, which is up and to the left. With dis = 51 + 12 = 63, the crown
		// is centred near (60 - 44.5, 87 + 44.5) = (15.5, 131.5).
		ownerIcon.setPosition(expectedHW + MathUtils.cos(MathUtils.PI * 0.75f) * dis, expectedHH + dis * MathUtils.sin(MathUtils.PI * 0.75f), Align.center);
		setNamePosition(POS_BOTTOM | POS_V_LOWER_HALF | POS_H_CENTER);
		setBalancePosition(POS_BOTTOM | POS_V_LOWER_X2 | POS_H_CENTER);

		// Trace for the strip: y = 82, minus 53 for the bottom side gives 29, minus 17 for
		// POS_V_LOWER gives 12. The strip is centred at (60, 12).
		applyPosition(infoBgImage, POS_BOTTOM | POS_V_LOWER | POS_H_CENTER, expectedHW, expectedHH - 5);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// r = 51 + 8 = 59 around the group's centre (60, 87.5). For example, the corner (0, 0)
		// lies about 106 away, so it returns null.
		float r = (avatarSize) / 2 + 8, h = getWidth() / 2, k = getHeight() / 2;
		if (Math.sqrt(Math.pow(x - h, 2) + Math.pow(y - k, 2)) > r) {
			return null;
		}

		return super.hit(x, y, touchable);
	}

	public static void applyPosition(Actor actor, int position, float x, float y) {
		int align;
		// Left and right place the actor's facing edge 12 px beyond half the expected width. Top
		// and bottom move y by the avatar radius plus the border.
		switch (position & 0x30) {
		case POS_TOP:
			y += avatarHSize + avatarBorderSize;
			align = Align.center;
			break;
		case POS_LEFT:
			x -= expectedHW + 12;
			align = Align.right;
			break;
		case POS_RIGHT:
			x += expectedHW + 12;
			align = Align.left;
			break;
		case POS_BOTTOM: default:
			y -= avatarHSize + avatarBorderSize;
			align = Align.center;
			break;
		}

		// The X3 cases fall through into X2, giving three half-heights (51) instead of two (34).
		// Middle and any unlisted value leave y unchanged.
		switch (position & 0x0F) {
		case POS_V_LOWER_HALF:
			y -= textHeight / 4f;
			break;
		case POS_V_UPPER_HALF:
			y += textHeight / 4f;
			break;
		case POS_V_LOWER:
			y -= textHeight / 2f;
			break;
		case POS_V_UPPER:
			y += textHeight / 2f;
			break;
		case POS_V_UPPER_X3:
			y += textHeight / 2f;
		case POS_V_UPPER_X2:
			y += textHeight / 2f;
			y += textHeight / 2f;
			break;
		case POS_V_LOWER_X3:
			y -= textHeight / 2f;
		case POS_V_LOWER_X2:
			y -= textHeight / 2f;
			y -= textHeight / 2f;
			break;

		}

		// The horizontal bits only change a label's text alignment, never its position; other
		// actors are unaffected.
		switch (position & 0xC0) {
		case POS_H_CENTER: default:
			if (actor instanceof VisLabel)
				((VisLabel) actor).setAlignment(Align.center);
			break;
		case POS_H_LEFT:
			if (actor instanceof VisLabel)
				((VisLabel) actor).setAlignment(Align.left);
			break;
		case POS_H_RIGHT:
			if (actor instanceof VisLabel)
				((VisLabel) actor).setAlignment(Align.right);
			break;
		}

		actor.setPosition(x, y, align);
	}

	public void setNamePosition(int position) {
		// Default trace: y = 83, minus 53 gives 30, minus 8.5 gives 21.5, centred at x 60.
		applyPosition(fullNameLabel, position, expectedHW, expectedHH - 4);
	}

	public void setBalancePosition(int position) {
		// The position is kept so that the balance hooks can re-centre labels after their text
		// changes width.
		this.balancePosition = position;
		// The chip label sits 4 px above the star label. The default position puts the chip label
		// at y 4 and the star label at y 0.
		applyPosition(chipBalanceLabel, position, expectedHW, expectedHH + 4);
		applyPosition(starBalanceLabel, position, expectedHW, expectedHH);
	}

	private VisLabel createLabel(String text, String style, int color) {
		VisLabel lb = new VisLabel(text, style, new Color(color));
		lb.setHeight(textHeight);
		return lb;
	}

	/**
	 * A null or empty avatar becomes a built-in image URL; e.g. familyNumber 3 gives imageUrl +
	 * "/avatar/builtin3.png".
	 */
	public static String determineAvatar(String avatar, short familyNumber) {
		if (avatar == null || avatar.isEmpty())
			return GU.imageUrl + "/avatar/builtin" + familyNumber + ".png";
		else
			return avatar;
	}

	@Override
	protected void updateFullNameLabel() {
		this.fullNameLabel.setText(getFullName());
	}
	@Override
	protected void updateGenderImage() {}
	@Override
	protected void updateLevelImage() {}

	@Override
	protected void updateAvatarImage() {
		UI.changeAvatarImage(avatarImage, avatarId);
	}

	@Override
	protected void updateScoreLabel() {}

	@Override
	protected void updateChipBalanceLabel() {
		chipBalanceLabel.setText(StringUtil.formatMoney(chipBalance));
		// pack resizes the label to fit the new text. Re-centring must come after it, because
		// alignment-based placement uses the current size.
		chipBalanceLabel.pack();
		setBalancePosition(balancePosition);
	}

	@Override
	protected void updateStarBalanceLabel() {
		starBalanceLabel.setText(StringUtil.formatMoney(starBalance));
		starBalanceLabel.pack();
		setBalancePosition(balancePosition);
	}

	@Override
	protected void updateOwnerImage() {
		ownerIcon.setVisible(isOwner);
	}

	public VisLabel getChipBalanceLabel() {
		return chipBalanceLabel;
	}

	public VisLabel getStarBalanceLabel() {
		return starBalanceLabel;
	}
}
