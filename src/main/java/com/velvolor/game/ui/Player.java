/*
 * Holds a player's identity, score, level, owner flag and two currency balances for a scene2d
 * group. Every setter except setPlayerId returns early when the value is unchanged. Otherwise it
 * stores the value and then calls an abstract hook, so subclasses redraw only the widget tied to
 * that field. The balance helpers pick chips or stars from the local player's currency, which is
 * read through GU on each call.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.velvolor.game.GU;

public abstract class Player extends Group {
	protected long playerId;
	protected String fullName;
	protected boolean isMale;
	protected int avatarId;
	protected long score;
	protected byte level;
	protected long chipBalance;
	protected long starBalance;
	protected boolean isOwner;

	public Player(long playerId, String fullName, boolean isMale, int avatarId, long score, byte level, long chipBalance, long starBalance, boolean isOwner) {
		this.playerId = playerId;
		this.fullName = fullName;
		this.isMale = isMale;
		this.avatarId = avatarId;
		this.score = score;
		this.level = level;
		this.chipBalance = chipBalance;
		this.starBalance = starBalance;
		this.isOwner = isOwner;
	}
	
	public long getPlayerId() {
		return playerId;
	}
	
	/**
	 * No refresh hook exists for the id, so a change only updates the field.
	 */
	public void setPlayerId(long id) {
		if (playerId == id)
			return;
		this.playerId = id;
	}
	
	public String getFullName() {
		return fullName;
	}

	/**
	 * equals is called on the stored name, so a null fullName field throws here; a null argument
	 * just counts as different and is stored.
	 */
	public void setFullName(String fullName) {
		if (this.fullName.equals(fullName))
			return;
		this.fullName = fullName;
		updateFullNameLabel();
	}

	public boolean isMale() {
		return isMale;
	}

	public void setMale(boolean isMale) {
		if (this.isMale == isMale)
			return;
		this.isMale = isMale;
		updateGenderImage();
	}
	
	public int getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(int avatarId) {
		if (this.avatarId == avatarId)
			return;
		this.avatarId = avatarId;
		updateAvatarImage();
	}

	public long getScore() {
		return score;
	}

	public void setScore(long score) {
		if (this.score == score)
			return;
		this.score = score;
		updateScoreLabel();
	}

	public byte getLevel() {
		return level;
	}

	public void setLevel(byte level) {
		if (this.level == level)
			return;
		this.level = level;
		updateLevelImage();
	}

	public long getChipBalance() {
		return chipBalance;
	}

	public void setChipBalance(long chipBalance) {
		if (this.chipBalance == chipBalance)
			return;
		this.chipBalance = chipBalance;
		updateChipBalanceLabel();
	}

	public long getStarBalance() {
		return starBalance;
	}

	public void setStarBalance(long starBalance) {
		if (this.starBalance == starBalance)
			return;
		this.starBalance = starBalance;
		updateStarBalanceLabel();
	}

	public boolean isOwner() {
		return isOwner;
	}

	public void setOwner(boolean owner) {
		if (isOwner == owner) return;
		this.isOwner = owner;
		updateOwnerImage();
	}

	/**
	 * Any currency value other than GU.CURRENCY_CHIP falls through to the star balance.
	 */
	public long getCurrentCurrencyBalance() {
		return GU.getCPlayer().getCurrency() == GU.CURRENCY_CHIP ? chipBalance : starBalance;
	}

	/**
	 * Goes through the setters so the matching label hook fires; e.g. chips 1000 with delta -250
	 * calls setChipBalance(750), while a zero delta leaves the value equal and triggers no
	 * refresh. The sum wraps on long overflow.
	 */
	public void increaseCurrentCurrencyBalance(long delta) {
		if (GU.getCPlayer().getCurrency() == GU.CURRENCY_CHIP) {
			setChipBalance(getChipBalance() + delta);
		} else {
			setStarBalance(getStarBalance() + delta);
		}
	}

	/**
	 * Each hook runs only after its field has been assigned, so implementations read the new value
	 * from the field or getter.
	 */
	protected abstract void updateFullNameLabel();
	protected abstract void updateGenderImage();
	protected abstract void updateLevelImage();
	protected abstract void updateAvatarImage();
	protected abstract void updateScoreLabel();
	protected abstract void updateChipBalanceLabel();
	protected abstract void updateStarBalanceLabel();
	protected abstract void updateOwnerImage();
}
