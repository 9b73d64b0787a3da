/*
 * Holds a seated player's shown values for a widget whose drawing is left to a subclass. Every
 * setter except setPlayerId stores its value and then calls the matching abstract update hook, so
 * that part can be redrawn. The two currency methods pick the chip or the star balance by the
 * current player's currency, read through GU, and increaseCurrentCurrencyBalance writes through
 * the setters so the matching label hook still runs.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.velvolor.game.GU;

/**
 * A seated player's widget: holds the player's shown values and calls the matching update hook
 * whenever a setter changes one, for the subclass to redraw it.
 */
public abstract class Player extends Group {

    protected long playerId;
    protected String fullName;
    protected boolean male;
    protected int avatarId;
    protected long score;
    protected byte level;
    protected long chipBalance;
    protected long starBalance;
    protected boolean isOwner;

    /**
     * The constructor only stores the values and calls no update hook, so nothing is redrawn here;
     * a subclass has to draw the initial state itself.
     */
    public Player(long playerId, String fullName, boolean male, int avatarId, long score, byte level, long chipBalance, long starBalance, boolean owner) {
        this.playerId = playerId;
        this.fullName = fullName;
        this.male = male;
        this.avatarId = avatarId;
        this.score = score;
        this.level = level;
        this.chipBalance = chipBalance;
        this.starBalance = starBalance;
        this.isOwner = owner;
    }

    public long getPlayerId() {
        return playerId;
    }

    /**
     * Unlike the other setters, this one calls no update hook, so nothing shown changes.
     */
    public void setPlayerId(long playerId) {
        this.playerId = playerId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
        updateFullNameLabel();
    }

    public void setMale(boolean male) {
        this.male = male;
        updateGenderImage();
    }

    /**
     * Takes a short while the field is an int, so the value widens without loss.
     */
    public void setAvatarId(short avatarId) {
        this.avatarId = avatarId;
        updateAvatarImage();
    }

    public void setScore(long score) {
        this.score = score;
        updateScoreLabel();
    }

    public void setLevel(byte level) {
        this.level = level;
        updateLevelImage();
    }

    public void setChipBalance(long chipBalance) {
        this.chipBalance = chipBalance;
        updateChipBalanceLabel();
    }

    public void setStarBalance(long starBalance) {
        this.starBalance = starBalance;
        updateStarBalanceLabel();
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        this.isOwner = owner;
        updateOwnerImage();
    }

    /**
     * The balance in the current player's currency: chips for currency 0, stars otherwise.
     */
    public long getCurrentCurrencyBalance() {
        // A currency equal to GU.CURRENCY_CHIP selects chips, and any other value selects stars.
        return GU.getCPlayer().getCurrency() == GU.CURRENCY_CHIP ? chipBalance : starBalance;
    }

    /**
     * With stars as the currency, a star balance of 500 and an amount of -200, this calls
     * setStarBalance(300), which runs updateStarBalanceLabel.
     */
    public void increaseCurrentCurrencyBalance(long amount) {
        if (GU.getCPlayer().getCurrency() == GU.CURRENCY_CHIP) {
            setChipBalance(chipBalance + amount);
        } else {
            setStarBalance(starBalance + amount);
        }
    }

    protected abstract void updateFullNameLabel();

    protected abstract void updateGenderImage();

    protected abstract void updateAvatarImage();

    protected abstract void updateScoreLabel();

    protected abstract void updateLevelImage();

    protected abstract void updateChipBalanceLabel();

    protected abstract void updateStarBalanceLabel();

    protected abstract void updateOwnerImage();
}
