/*
 * Holds the local player's profile, balances, VIP data, mode and table choices, plus a cached list
 * of promotions fetched from the server. Setters for displayed values store the new value and then
 * call an abstract update hook, so a subclass can refresh its view. setVipLevelCode is the
 * exception: it updates a stage label itself. Promotions are reloaded on a task submitted through
 * GU, at most once per ten minutes, and every reader locks the list while scanning it.
 */
package com.velvolor.game;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velvolor.dic.Dic;
import com.velvolor.dic.DicNode;
import com.velvolor.game.callback.ArgCallback;

import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class CPlayer {
    /**
     * Static, so one value is shared by every instance; it is set through setTargetUrl.
     */
    public static String targetUrl;
    private long id;
    private String nickName = "";
    private String fullName;
    private int avatarId;
    private boolean male = false;
    private long chipBalance = 0;
    private long starBalance = 0;
    /**
     * Hold amounts are subtracted from the matching balance in the available-balance getters.
     */
    private long chipHoldBalance = 0;
    private long starHoldBalance = 0;
    private long vipPoint = 0;
    private long vipPointBonus = 0;
    private byte vipLevelId = 0;
    private String vipLevelCode = "";
    private int mailUnreadCount = 0;

    private byte currentMode = 0;
    private byte targetMode = 0;

    /**
     * Compared against GU.CURRENCY_CHIP; any other value selects the star balances.
     */
    private int currency = 0;
    private double entranceRate = 1;
    private boolean verified = false;
    private boolean telegramVerified = false;


    private int tableType = 0;
    private byte tableBetAmtId = 0;

    private Map<String, String> tableAttrs;
    /**
     * Final so it can serve as the lock for the reload and for every promotion lookup.
     */
    public final List<PromotionRecord> promotionRecords = new LinkedList<>();
    /**
     * Starts at 0, which is always earlier than the current time, so the first updatePromotion
     * call loads; being public, other code can reset it to force a reload.
     */
    public long promotionNextReloadTime;

    /**
     * The time check runs on the submitted task, not on the caller's thread. loadPromotion moves
     * the reload time forward while the lock is still held, so a second task queued at the same
     * moment sees the new time and skips.
     */
    public void updatePromotion() {
        GU.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (promotionRecords) {
                    if(promotionNextReloadTime < System.currentTimeMillis()) {
                        loadPromotion();
                    }
                }
            }
        });

    }

    /**
     * The next reload time is set only after GU.loadUrl returns without throwing; on an exception
     * the trace is printed and the time is unchanged, so the next updatePromotion tries again.
     */
    private void loadPromotion() {
        try {
            GU.loadUrl(GU.getServerHttpURL() + "/list_promotion.jsp", new ArgCallback<String>() {
                @Override
                public void call(String promotionDic) throws Exception {
                    Dic dic = new Dic(new StringReader(promotionDic));
                    // Cleared before refilling so records from an earlier load do not linger; if a
                    // later node fails to parse, the list keeps only the records added before it.
                    promotionRecords.clear();
                    for (DicNode pNode : dic.getChildList()) {
                        PromotionRecord promotionRecord = new PromotionRecord();
                        // Fields arrive as strings; a non-numeric value makes Long.valueOf or
                        // Short.valueOf throw NumberFormatException out of the callback.
                        promotionRecord.startDate = Long.valueOf(pNode.getString("start"));
                        promotionRecord.endDate = Long.valueOf(pNode.getString("end"));
                        promotionRecord.method = pNode.getString("method");
                        promotionRecord.rate = Short.valueOf(pNode.getString("rate"));
                        promotionRecord.minAmt = Long.valueOf(pNode.getString("min"));
                        promotionRecord.maxAmt = Long.valueOf(pNode.getString("max"));
                        promotionRecords.add(promotionRecord);
                    }
                }
            });
            // 10 * 60 * 1000 = 600000 ms, ten minutes, which fits in int arithmetic.
            promotionNextReloadTime = System.currentTimeMillis() + 10 * 60 * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first record whose time range contains now, and false for an empty list.
     */
    public boolean promotionAvailable(){
        long now = System.currentTimeMillis();
        synchronized (promotionRecords) {
            for (PromotionRecord r : promotionRecords) {
                if (r.timeInRange(now)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the highest rate among records active now that accept the method, or 0 if none match;
     * with matching rates 5 and 10 it returns 10.
     */
    public short getPromotionRate(String method) {
        long now = System.currentTimeMillis();
        short rate = 0;
        synchronized (promotionRecords) {
            for (PromotionRecord r : promotionRecords) {
                if (r.timeInRange(now) && r.methodAcceptable(method)) {
                    if (rate < r.rate) {
                        rate = r.rate;
                    }
                }
            }
        }
        return rate;
    }

    /**
     * Same as the method-only lookup, but a record must also accept the amount.
     */
    public short getPromotionRate(String method,long amt){
        long now = System.currentTimeMillis();
        short rate = 0;
        synchronized (promotionRecords) {
            for (PromotionRecord r : promotionRecords) {
                if (r.timeInRange(now) && r.methodAcceptable(method) && r.amountInRange(amt)) {
                    if (rate < r.rate) {
                        rate = r.rate;
                    }
                }
            }
        }
        return rate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        updateNickName();
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
        updateFullName();
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
        updateAvatar();
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public long getChipBalance() {
        return chipBalance;
    }

    public void setChipBalance(long chipBalance) {
        this.chipBalance = chipBalance;
        updateChipBalance();
    }

    public long getStarBalance() {
        return starBalance;
    }

    public void setStarBalance(long starBalance) {
        this.starBalance = starBalance;
        updateStarBalance();
    }

    public long getChipHoldBalance() {
        return chipHoldBalance;
    }

    public void setChipHoldBalance(long chipHoldBalance) {
        this.chipHoldBalance = chipHoldBalance;
        updateChipHoldBalance();
    }

    public long getStarHoldBalance() {
        return starHoldBalance;
    }

    public void setStarHoldBalance(long starHoldBalance) {
        this.starHoldBalance = starHoldBalance;
        updateStarHoldBalance();
    }

    /**
     * Balance minus hold, for example 1000 minus 300 gives 700; the result is negative if the hold
     * exceeds the balance.
     */
    public long getChipAvailableBalance() {
        return chipBalance - chipHoldBalance;
    }

    public long getStarAvailableBalance() {
        return starBalance - starHoldBalance;
    }

    public int getMailUnreadCount() {
        return mailUnreadCount;
    }

    public void setMailUnreadCount(int mailUnreadCount) {
        this.mailUnreadCount = mailUnreadCount;
        updateMailUnreadCount();
    }

    public byte getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(byte currentMode) {
        this.currentMode = currentMode;
    }

    public byte getTargetMode() {
        return targetMode;
    }

    public void setTargetMode(byte targetMode) {
        this.targetMode = targetMode;
    }

    public int getCurrency() {
        return currency;
    }

    public long getCurrencyAvailableBalance() {
        // Uses chip figures only when the currency equals GU.CURRENCY_CHIP, and star figures for
        // every other value.
        return getCurrency() == GU.CURRENCY_CHIP ? getChipAvailableBalance() : getStarAvailableBalance();
    }

    public long getCurrencyBalance() {
        return getCurrency() == GU.CURRENCY_CHIP ? getChipBalance() : getStarBalance();
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public double getEntranceRate() {
        return entranceRate;
    }

    public void setEntranceRate(double entranceRate) {
        this.entranceRate = entranceRate;
    }

    public int getTableType() {
        return tableType;
    }

    public void setTableType(int tableType) {
        this.tableType = tableType;
    }

    public byte getTableBetAmtId() {
        return tableBetAmtId;
    }

    public void setTableBetAmtId(byte tableBetAmtId) {
        this.tableBetAmtId = tableBetAmtId;
    }

    public Map<String, String> getTableAttrs() {
        return tableAttrs;
    }

    public void setTableAttrs(Map<String, String> tableAttrs) {
        this.tableAttrs = tableAttrs;
    }

    public static void setTargetUrl(String url) {
        targetUrl = url;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isTelegramVerified() {
        return telegramVerified;
    }

    public void setTelegramVerified(boolean telegramVerified) {
        this.telegramVerified = telegramVerified;
    }

    public long getVipPoint() {
        return vipPoint;
    }

    public void setVipPoint(long vipPoint) {
        this.vipPoint = vipPoint;
    }

    public long getVipPointBonus() {
        return vipPointBonus;
    }

    public void setVipPointBonus(long vipPointBonus) {
        this.vipPointBonus = vipPointBonus;
    }

    public byte getVipLevelId() {
        return vipLevelId;
    }

    public void setVipLevelId(byte vipLevelId) {
        this.vipLevelId = vipLevelId;
    }

    public String getVipLevelCode() {
        return vipLevelCode;
    }

    public void setVipLevelCode(String vipLevelCode) {
        this.vipLevelCode = vipLevelCode;
        // Without a stage or root the value is stored but no label changes.
        Stage stage = GU.getStage();
        Group root = stage == null ? null : stage.getRoot();
        if (root == null) {
            return;
        }
        // The label is looked up by actor name; if no actor has that name, nothing is shown.
        Label label = (Label) root.findActor("cplayerVipLevelCode");
        if (label != null) {
            // The libGDX color markup shows the code in yellow, and "[]" restores the previous
            // color; the tags only take effect when markup is enabled on the label's font.
            label.setText("VIP: [#ffff00ff]" + this.vipLevelCode + "[]");
        }
    }

    public void setPasswordCreated(boolean passwordCreated) {
        this.passwordCreated = passwordCreated;
    }

    public boolean isPasswordCreated() {
        return passwordCreated;
    }

    /**
     * Declared after its accessors, which Java allows; it defaults to false.
     */
    private boolean passwordCreated = false;

    /**
     * Each hook runs after its setter has stored the value, so an implementation can read the new
     * value through the getter.
     */
    protected abstract void updateNickName();

    protected abstract void updateFullName();

    protected abstract void updateAvatar();

    protected abstract void updateChipBalance();

    protected abstract void updateStarBalance();

    protected abstract void updateChipHoldBalance();

    protected abstract void updateStarHoldBalance();

    protected abstract void updateMailUnreadCount();
}
