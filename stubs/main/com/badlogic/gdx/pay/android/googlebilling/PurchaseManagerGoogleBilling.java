package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.Date;
import java.util.UUID;

/**
 * Stands in for gdx-pay's Google Play Billing PurchaseManager. Nothing is paid: every purchase ends cancelled
 * and nothing is owned, unless a test calls setPaid(true), after which each purchase of a configured offer succeeds.
 */
public class PurchaseManagerGoogleBilling implements PurchaseManager {
	private static boolean paid;
	private PurchaseObserver observer;
	private PurchaseManagerConfig config;

	public PurchaseManagerGoogleBilling(Activity activity) {
	}

	/** For tests only: whether the user pays for the purchases that follow. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	@Override
	public String storeName() {
		return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
	}

	@Override
	public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
		this.observer = observer;
		this.config = config;
		observer.handleInstall();
	}

	@Override
	public boolean installed() {
		return observer != null;
	}

	@Override
	public void dispose() {
		observer = null;
		config = null;
	}

	@Override
	public void purchase(String identifier) {
		if(observer == null)
			throw new GdxPayException("Not installed");
		if(config.getOffer(identifier) == null) {
			observer.handlePurchaseError(new GdxPayException("Unknown product " + identifier));
		} else if(!paid) {
			observer.handlePurchaseCanceled();
		} else {
			Transaction transaction = new Transaction();
			transaction.setIdentifier(identifier);
			transaction.setStoreName(storeName());
			transaction.setOrderId("GPA." + UUID.randomUUID());
			transaction.setPurchaseTime(new Date());
			transaction.setTransactionData("{\"productId\":\"" + identifier + "\",\"orderId\":\"" + transaction.getOrderId() + "\"}");
			observer.handlePurchase(transaction);
		}
	}

	@Override
	public void purchaseRestore() {
		observer.handleRestore(new Transaction[0]);
	}

	@Override
	public Information getInformation(String identifier) {
		return Information.UNAVAILABLE;
	}
}
