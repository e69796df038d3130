/*
 * Buys server-defined recharge packages through gdx-pay's PurchaseManager and credits each
 * finished transaction by sending it to the server. createUI registers every package code as a
 * consumable offer in the shared static config before the base panel builds its UI. submit
 * installs the manager with the static observer if needed and then starts the purchase. The
 * observer passes both new purchases and restored ones (requested as soon as install completes) to
 * confirm, which sends the RECHARGE_BY_GOOGLE request and shows the credited amount.
 */
package com.velvolor.game.android;

import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.place.AbstractPackageRechargePanel;
import com.velvolor.util.StringUtil;

import java.util.List;

public class RechargeByGooglePanel extends AbstractPackageRechargePanel {
	/**
	 * Shared by every panel instance and handed to the manager on install, so offers added by one
	 * panel stay registered for later ones.
	 */
	private static final PurchaseManagerConfig config = new PurchaseManagerConfig();

	private static final PurchaseObserver observer = new PurchaseObserver() {
		@Override
		public void handleInstall() {
			// Purchases paid but not credited yet (the app stopped in between) come back here
			getPurchaseManager().purchaseRestore();
		}

		@Override
		public void handleInstallError(Throwable e) {
			GU.handleException(e);
		}

		@Override
		public void handleRestore(Transaction[] transactions) {
			// Each restored transaction is sent to the server the same way as a new purchase.
			for(Transaction transaction : transactions) {
				confirm(transaction);
			}
		}

		@Override
		public void handleRestoreError(Throwable e) {
			GU.handleException(e);
		}

		@Override
		public void handlePurchase(Transaction transaction) {
			confirm(transaction);
		}

		@Override
		public void handlePurchaseError(Throwable e) {
			// Purchase errors are shown to the user as an alert, unlike install and restore
			// errors, which go to GU.handleException.
			GU.alert(e.getMessage(), 0);
		}

		@Override
		public void handlePurchaseCanceled() {
		}
	};

	public RechargeByGooglePanel() throws Exception {
		super();
	}

	private static PurchaseManager getPurchaseManager() {
		// The purchase manager belongs to the Android application object, so this cast needs the
		// running app to be an AndroidApp.
		return ((AndroidApp)GU.getApp()).purchaseManager;
	}

	public static void init() {
		// Installs only once; installing calls handleInstall, which then asks for a restore.
		if(!getPurchaseManager().installed()) {
			getPurchaseManager().install(observer, config, false);
		}
	}

	private static void confirm(Transaction transaction) {
		try {
			OutboundMessage request = new OutboundMessage("RECHARGE_BY_GOOGLE");
			request.writeAscii(transaction.getIdentifier());
			request.writeLongAscii(transaction.getTransactionData());
			request.writeLongAscii(transaction.getTransactionDataSignature());
			GU.send(request, new ResponseHandler() {
				@Override
				public boolean handle(InboundMessage response, boolean success, String message) throws Exception {
					if(success) {
						// On success the response holds the credited amount as a long, formatted
						// with thousands separators: 1234567 replaces $VALUE$ with "1,234,567".
						long value = response.readLong();
						GU.alert(GU.getString("RECHARGE_BY_GOOGLE.SUCCESS").replace("$VALUE$", StringUtil.formatMoney(value)), 0);
					}
					return success;
				}
			}, true, true);
		} catch(Exception e) {
			GU.handleException(e);
		}
	}

	@Override
	protected void createUI(List<PackageItem> items) {
		// The store sells the server's packages under their codes
		for(PackageItem item : items) {
			// createUI can run again with the same codes, and the config is static, so existing
			// offers are not added twice.
			if(config.getOffer(item.code) == null) {
				config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(item.code));
			}
		}
		super.createUI(items);
	}

	@Override
	public String getDataCommandCode() {
		return "GET_GOOGLE_RECHARGE_DATA";
	}

	@Override
	public String getChannelCode() {
		return "GOOGLE";
	}

	@Override
	public String getString(String key) {
		// Keys are prefixed with "RECHARGE_BY_GOOGLE.", so "TITLE" is looked up as
		// "RECHARGE_BY_GOOGLE.TITLE".
		return GU.getString("RECHARGE_BY_GOOGLE." + key);
	}

	@Override
	public void submit(PackageItem item) throws Exception {
		// Makes sure the manager is installed with the observer before the purchase is requested.
		init();
		getPurchaseManager().purchase(item.code);
	}
}
