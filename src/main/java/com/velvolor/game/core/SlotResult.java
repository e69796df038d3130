/*
 * Immutable value that pairs a slot id with its grade and earned value; all three fields are final
 * and set only by the constructor.
 */
package com.velvolor.game.core;

/**
 * The result of a slot.
 */
public class SlotResult {

	private final byte slotId;
	private final byte grade;
	private final long earnValue;

	public SlotResult(byte slotId, byte grade, long earnValue) {
		this.slotId = slotId;
		this.grade = grade;
		this.earnValue = earnValue;
	}

	public byte getSlotId() {
		return slotId;
	}

	public byte getGrade() {
		return grade;
	}

	public long getEarnValue() {
		return earnValue;
	}

}
