/*
 * Holds one player's identity, display data, balances, score, level and online flag as a plain
 * mutable bean with getters and setters.
 */
package com.velvolor.game.ui;

public class PlayerData {
    private long playerId;
    private String fullName;
    private boolean male;
    private String avatar;
    /**
     * A numeric avatar id, kept separately from the avatar name string.
     */
    private short avatarId;
    /**
     * Chip, star, score and level use boxed types so that null can mean not provided. Only the
     * seven-argument constructor, or a setter, fills the balances.
     */
    private Long chipBalance = null;
    private Long starBalance = null;
    private Long score = null;
    private Byte level = null;
    private boolean online;

    public PlayerData() {
    }

    /**
     * avatarId is not set here and stays 0, while score and level stay null.
     */
    public PlayerData(long playerId, String fullName, boolean male, String avatarName, long chipBalance, long starBalance, boolean isOnline) {
        this.playerId = playerId;
        this.fullName = fullName;
        this.male = male;
        this.avatar = avatarName;
        this.chipBalance = chipBalance;
        this.starBalance = starBalance;
        this.online = isOnline;
    }

    /**
     * Leaves chip and star balances, score and level null.
     */
    public PlayerData(long playerId, String fullName, boolean male, String avatarName, boolean isOnline) {
        this.playerId = playerId;
        this.fullName = fullName;
        this.male = male;
        this.avatar = avatarName;
        this.online = isOnline;
    }

    /**
     * For callers that know only the ID and name. It sets male and online to true, leaves the
     * avatar name null, and sets both balances to 0 rather than null.
     */
    public PlayerData(long playerId, String fullName) {
        this(playerId, fullName, true, null, 0, 0, true);
    }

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

    public String getAvatar() {
        return avatar;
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

    /**
     * Returns null for objects built without balances, so callers that unbox the value must check
     * for null first.
     */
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

    public Long getScore() {
        return score;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public Byte getLevel() {
        return level;
    }

    public void setLevel(Byte level) {
        this.level = level;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
