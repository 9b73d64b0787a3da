/*
 * Implements the player's update hooks by finding actors by name on the current stage and pushing
 * the new value into each match. Name and balance refreshes collect every actor with the given
 * name through GU.findActors and set text according to the widget type. Balances go to setValue on
 * animated number widgets, and through StringUtil.formatMoney to plain text widgets. Every refresh
 * returns without effect when there is no stage or root, so the setters can run before any UI
 * exists.
 */
package com.velvolor.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.velvolor.game.ui.AnimatedNumberButton;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.List;

public class CPlayerImpl extends CPlayer {

    @Override
    protected void updateNickName() {
        this.updateNameLabel("cplayerNickName", this.getNickName());
    }

    @Override
    protected void updateFullName() {
        this.updateNameLabel("cplayerFullName", this.getFullName());
    }

    @Override
    protected void updateAvatar() {
        Stage stage = GU.getStage();
        Group root = stage == null ? null : stage.getRoot();
        if (root == null) return;
        List<Actor> items = new LinkedList<>();
        // All actors with the name are collected, not just the first, so every avatar copy on
        // screen changes.
        GU.findActors(root, "cplayerAvatar", items);
        for (Actor item : items) {
            // Actors with this name that are neither an Image nor a VisImageButton are left
            // unchanged.
            if (item instanceof Image) {
                UI.changeAvatarImage((Image) item, this.getAvatarId());
            } else if (item instanceof VisImageButton) {
                UI.changeAvatarImageButton((VisImageButton) item, this.getAvatarId());
            }
        }
    }

    @Override
    protected void updateChipBalance() {
        this.updateBalanceLabel("cplayerChipBalance", this.getChipBalance());
    }

    @Override
    protected void updateStarBalance() {
        this.updateBalanceLabel("cplayerStarBalance", this.getStarBalance());
    }

    @Override
    protected void updateChipHoldBalance() {
        this.updateBalanceLabel("cplayerChipHoldBalance", this.getChipHoldBalance());
    }

    @Override
    protected void updateStarHoldBalance() {
        this.updateBalanceLabel("cplayerStarHoldBalance", this.getStarHoldBalance());
    }

    @Override
    protected void updateMailUnreadCount() {
        Stage stage = GU.getStage();
        Group root = stage == null ? null : stage.getRoot();
        if (root == null) return;
        // Only the first actor with this name that findActor returns is updated, and it is
        // expected to be a VisLabel.
        VisLabel lblMailUnreadCount = root.findActor("cplayerMailUnreadCount");
        if (lblMailUnreadCount != null) {
            lblMailUnreadCount.setText(String.valueOf(this.getMailUnreadCount()));
            // A count of 0 still sets the text "0", but the label is hidden.
            lblMailUnreadCount.setVisible(this.getMailUnreadCount() > 0);
        }
    }

    /**
     * Handles both nick and full name by actor name; TextButton and Label are checked separately,
     * and other actor types are ignored.
     */
    public void updateNameLabel(String name, String value) {
        Stage stage = GU.getStage();
        Group root = stage == null ? null : stage.getRoot();
        if (root == null) return;
        List<Actor> items = new LinkedList<>();
        GU.findActors(root, name, items);
        for (Actor item : items) {
            if (item instanceof TextButton) {
                ((TextButton) item).setText(value);
            } else if (item instanceof Label) {
                ((Label) item).setText(value);
            }
        }
    }

    public void updateBalanceLabel(String name, long value) {
        Stage stage = GU.getStage();
        Group root = stage == null ? null : stage.getRoot();
        if (root == null) return;
        List<Actor> items = new LinkedList<>();
        GU.findActors(root, name, items);
        for (Actor item : items) {
            // This check stands apart from the if/else chain below, so an AnimatedNumberLabel also
            // goes through the later type tests.
            if (item instanceof AnimatedNumberLabel) {
                ((AnimatedNumberLabel) item).setValue(value);
            }
            if (item instanceof AnimatedNumberButton) {
                ((AnimatedNumberButton) item).setValue(value);
            } else if (item instanceof TextButton) {
                ((TextButton) item).setText(StringUtil.formatMoney(value));
            } else if (item instanceof Label) {
                ((Label) item).setText(StringUtil.formatMoney(value));
            }
        }
    }


}
