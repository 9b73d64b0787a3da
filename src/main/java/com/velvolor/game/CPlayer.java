/*
 * Holds the client-side state of the current player: identity, chip and star balances with their
 * held portions, VIP data, and table and mode settings. Setters for displayed values (nick name,
 * full name, avatar, the four balances and unread mail) store the value and then call an abstract
 * update hook, so a subclass can refresh the scene. Other setters only store their value.
 * Available balance is the total minus the held amount, and the currency field picks whether chip
 * figures (0) or star figures (any other value) are reported. The VIP level code setter writes
 * straight into a named label on the current stage.
 */
package com.velvolor.game;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.Map;

public abstract class CPlayer {

    /**
     * Static, so one value is shared by every player object; it is assigned through setTargetUrl.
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
     * Portion of chipBalance that getChipAvailableBalance subtracts; starHoldBalance plays the
     * same role for stars.
     */
    private long chipHoldBalance = 0;
    private long starHoldBalance = 0;
    private long vipPoint = 0;
    private byte vipLevelId = 0;
    private String vipLevelCode = "";
    private int mailUnreadCount = 0;
    private byte currentMode = 0;
    private byte targetMode = 0;
    private int currency = 0;
    private double entranceRate = 1;
    private boolean verified = false;
    private boolean shouldShowLuckyWheel = false;
    private int tableType = 0;
    private byte tableBetAmtId = 0;
    private long tableBetAmount = 0;

    private boolean passwordCreated = false;
    private boolean local = false;

    /**
     * Stores the map reference handed to setTableAttrs and stays null until that setter is called.
     */
    private Map<String,String> tableAttrs;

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
        // The field is assigned before the hook is called, so the hook reads the new value through
        // the getter; the other hooked setters keep the same order.
        this.nickName = nickName;
        this.updateNickName();
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
        this.updateFullName();
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
        this.updateAvatar();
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
        this.updateChipBalance();
    }

    public long getStarBalance() {
        return starBalance;
    }

    public void setStarBalance(long starBalance) {
        this.starBalance = starBalance;
        this.updateStarBalance();
    }

    public long getChipHoldBalance() {
        return chipHoldBalance;
    }

    public void setChipHoldBalance(long chipHoldBalance) {
        this.chipHoldBalance = chipHoldBalance;
        this.updateChipHoldBalance();
    }

    public long getStarHoldBalance() {
        return starHoldBalance;
    }

    public void setStarHoldBalance(long starHoldBalance) {
        this.starHoldBalance = starHoldBalance;
        this.updateStarHoldBalance();
    }

    /**
     * The result is not clamped: a balance of 100 with a hold of 150 gives -50.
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
        this.updateMailUnreadCount();
    }

    /**
     * Each hook is called by its matching setter right after the field changes, and an
     * implementation reads the new value through the getter.
     */
    protected abstract void updateChipHoldBalance();

    protected abstract void updateStarHoldBalance();

    protected abstract void updateStarBalance();

    protected abstract void updateFullName();

    protected abstract void updateNickName();

    protected abstract void updateAvatar();

    protected abstract void updateChipBalance();

    protected abstract void updateMailUnreadCount();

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

    /**
     * Currency 0 selects chips; any other value, for example 1, selects stars.
     */
    public long getCurrencyAvailableBalance() {
        return getCurrency() == 0 ? getChipAvailableBalance() : getStarAvailableBalance();
    }

    public long getCurrencyBalance() {
        return getCurrency() == 0 ? getChipBalance() : getStarBalance();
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

    public boolean shouldShowLuckyWheel() {
        return shouldShowLuckyWheel;
    }

    public void setShowLuckyWheel(boolean shouldShowLuckyWheel) {
        this.shouldShowLuckyWheel = shouldShowLuckyWheel;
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

    public long getTableBetAmount() {
        return tableBetAmount;
    }

    public void setTableBetAmount(long tableBetAmount) {
        this.tableBetAmount = tableBetAmount;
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


    public long getVipPoint() {
        return vipPoint;
    }

    public void setVipPoint(long vipPoint) {
        this.vipPoint = vipPoint;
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
        // Unlike the other displayed fields, this has no abstract hook, and it updates its label
        // directly in this class.
        this.vipLevelCode = vipLevelCode;
        Stage stage = GU.getStage();
        Group root = stage == null ? null : stage.getRoot();
        // With no stage or no root the value is still stored, and only the label refresh is
        // skipped.
        if (root == null) return;
        // findActor returns the first actor with this name found under the root, and the generic
        // result is assigned to Label, so the actor with this name has to be a Label.
        Label l = root.findActor("cplayerVipLevelCode");
        // The bracketed colour tags are libGDX colour markup, which only takes effect when the
        // label's font has markup enabled.
        if (l != null) l.setText("VIP: [#ffff00ff]" + this.vipLevelCode + "[]");
    }

    public void setPasswordCreated(boolean passwordCreated) {
        this.passwordCreated = passwordCreated;
    }

    public boolean isPasswordCreated() {
        return passwordCreated;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }
}
