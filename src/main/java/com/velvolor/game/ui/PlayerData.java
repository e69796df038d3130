/*
 * Holds one player or spectator as the server lists it, using plain getters and setters with no
 * checks or logic.
 */
package com.velvolor.game.ui;

/**
 * A table player or spectator as the server lists it. Level and balances are
 * null when the server did not send them.
 */
public class PlayerData {
	private long playerId;
	private String fullName;
	private boolean male;
	/**
	 * Boxed rather than primitive, so null can mark a balance the server did not send, unlike
	 * score, which is always a number.
	 */
	private Long chipBalance;
	private Long starBalance;
	private long score;
	/**
	 * Null when no level was sent.
	 */
	private Byte level;
	private String avatar;
	/**
	 * Numeric avatar choice, kept separately from the avatar text.
	 */
	private short avatarId;
	private boolean online;

	public long getPlayerId() {
		return playerId;
	}

	public void setPlayerId(long playerId) {
		this.playerId = playerId;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public boolean isMale() {
		return male;
	}

	public void setMale(boolean male) {
		this.male = male;
	}

	public Long getChipBalance() {
		return chipBalance;
	}

	public void setChipBalance(Long chipBalance) {
		this.chipBalance = chipBalance;
	}

	public Long getStarBalance() {
		return starBalance;
	}

	public void setStarBalance(Long starBalance) {
		this.starBalance = starBalance;
	}

	public long getScore() {
		return score;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public Byte getLevel() {
		return level;
	}

	public void setLevel(Byte level) {
		this.level = level;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public short getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(short avatarId) {
		this.avatarId = avatarId;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
