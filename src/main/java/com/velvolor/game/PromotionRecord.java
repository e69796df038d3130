/*
 * Holds one promotion's time window, payment-method filter, amount bounds and rate, with inclusive
 * range checks.
 */
package com.velvolor.game;

public class PromotionRecord {
	public long startDate;
	public long endDate;
	public String method;
	public long minAmt;
	public long maxAmt;
	public short rate;

	public boolean timeInRange(long now) {
		// Both ends are inclusive, so now equal to endDate still passes.
		return now >= startDate && now <= endDate;
	}
	
	public boolean amountInRange(long amt) {
		return amt >= minAmt && amt <= maxAmt;
	}
	
	public boolean methodAcceptable(String paymentMethod) {
		// A null, empty or "ALL" (any case) method accepts everything; otherwise matching is exact
		// and case-sensitive.
		return (method == null || method.isEmpty() || method.equalsIgnoreCase("ALL") || method.equals(paymentMethod));
	}
	
	@Override
	public String toString() {
		return startDate + "," + endDate + "," + method + "," + rate;
	}
}
