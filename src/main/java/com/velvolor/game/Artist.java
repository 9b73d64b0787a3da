/*
 * Gives the rest of the app one static entry point for look-and-layout work, so callers never hold
 * an artist reference themselves. Each static method passes its arguments unchanged to the
 * same-named method of the one stored IArtist and returns that method's result as is. The stored
 * instance is the only shared state. It must be set before any forwarding method runs, because a
 * call while it is null throws a NullPointerException. Calling setInstance again redirects every
 * later call at once, with no change to callers.
 */
package com.velvolor.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.ExclusiveDialog;
import com.velvolor.game.ui.IChatBox;
import com.velvolor.game.ui.NakedDialog;

/**
 * The app's look-and-layout policy, reached statically: each method forwards to the IArtist set
 * by {@link #setInstance} (App installs ArtistImpl on create and clears it on dispose).
 */
public class Artist {

    /**
     * What an artist draws and lays out: dialogs, places, game tables, blockers, button styles.
     */
    public interface IArtist {
        void processAppDialog(AppDialog dialog, boolean modal, boolean yesNo);
        Button addAppDialogButton(AppDialog dialog, String labelKey, int kind, int width, Callback callback);
        /**
         * Paired with destroyExclusiveDialogBgImage, which receives only the dialog, so an
         * implementation that needs the created image later has to reach it through the dialog;
         * places follow the same pattern with createPlaceBgImage and destroyPlaceBgImage.
         */
        Image createExclusiveDialogBgImage(ExclusiveDialog dialog);
        void destroyExclusiveDialogBgImage(ExclusiveDialog dialog);
        void finishLayoutExclusiveDialog(ExclusiveDialog dialog);
        Button createExclusiveDialogExitButton(ExclusiveDialog dialog);
        void layoutExclusiveDialog(ExclusiveDialog dialog);
        Image createPlaceBgImage(Place place);
        void destroyPlaceBgImage(Place place);
        void finishLayoutPlace(Place place);
        /**
         * This is the only interface method that declares a checked Exception, so every
         * implementation may fail here while creating the chat box.
         */
        IChatBox createPlaceChatBox(Place place, byte mode) throws Exception;
        void createPlaceUI(Place place);
        void layoutPlace(Place place);
        void createPlaceHandlers(Place place);
        void destroyPlaceHandlers(Place place);
        void showPlaceMenu(Place place);
        void fillPlayerProfileContextButton(Place place, Table buttonsTable, long targetPid, String targetNick);
        WidgetGroup createBlocker();
        Actor createProgressBlocker();
        void addDialogMessage(Table table, String message, String fontName);
        void hideMatchCountdown(AbstractGameTable gameTable);
        void showMatchCountdown(AbstractGameTable gameTable, long millis, String winnerRuleType);
        void updateTablePlayerCount(AbstractGameTable gameTable, int count);
        void prepareReplaying(AbstractGameTable gameTable);
        /**
         * Returns a style name as a String, chosen from the game id, slot and button name;
         * getActionButtonStyle likewise returns a name but takes no inputs.
         */
        String getStateButtonStyle(String gameId, byte slotId, String buttonName);
        String getActionButtonStyle();
        void finishLayoutNakedDialog(NakedDialog dialog);
        void layoutNakedDialog(NakedDialog dialog);
    }

    /**
     * Static, so the whole process shares one artist. It is null until the first setInstance, and
     * afterwards holds whatever was stored last, including null.
     */
    private static IArtist instance;

    /**
     * There is no null check, so storing null is accepted; every forwarding method then throws a
     * NullPointerException until another artist is set.
     */
    public static void setInstance(IArtist artist) {
        instance = artist;
    }

    public static void processAppDialog(AppDialog dialog, boolean modal, boolean yesNo) {
        instance.processAppDialog(dialog, modal, yesNo);
    }

    /**
     * Hands back the artist's button unchanged, so the caller can keep and change the button that
     * was added to the dialog.
     */
    public static Button addAppDialogButton(AppDialog dialog, String labelKey, int kind, int width, Callback callback) {
        return instance.addAppDialogButton(dialog, labelKey, kind, width, callback);
    }

    public static Image createExclusiveDialogBgImage(ExclusiveDialog dialog) {
        return instance.createExclusiveDialogBgImage(dialog);
    }

    public static void destroyExclusiveDialogBgImage(ExclusiveDialog dialog) {
        instance.destroyExclusiveDialogBgImage(dialog);
    }

    public static void finishLayoutExclusiveDialog(ExclusiveDialog dialog) {
        instance.finishLayoutExclusiveDialog(dialog);
    }

    public static Button createExclusiveDialogExitButton(ExclusiveDialog dialog) {
        return instance.createExclusiveDialogExitButton(dialog);
    }

    public static void layoutExclusiveDialog(ExclusiveDialog dialog) {
        instance.layoutExclusiveDialog(dialog);
    }

    public static Image createPlaceBgImage(Place place) {
        return instance.createPlaceBgImage(place);
    }

    public static void destroyPlaceBgImage(Place place) {
        instance.destroyPlaceBgImage(place);
    }

    public static void finishLayoutPlace(Place place) {
        instance.finishLayoutPlace(place);
    }

    /**
     * Declares throws Exception only because the interface method does; anything the artist throws
     * passes straight through to the caller.
     */
    public static IChatBox createPlaceChatBox(Place place, byte mode) throws Exception {
        return instance.createPlaceChatBox(place, mode);
    }

    public static void createPlaceUI(Place place) {
        instance.createPlaceUI(place);
    }

    public static void layoutPlace(Place place) {
        instance.layoutPlace(place);
    }

    public static void createPlaceHandlers(Place place) {
        instance.createPlaceHandlers(place);
    }

    public static void destroyPlaceHandlers(Place place) {
        instance.destroyPlaceHandlers(place);
    }

    public static void showPlaceMenu(Place place) {
        instance.showPlaceMenu(place);
    }

    public static void fillPlayerProfileContextButton(Place place, Table buttonsTable, long targetPid, String targetNick) {
        instance.fillPlayerProfileContextButton(place, buttonsTable, targetPid, targetNick);
    }

    /**
     * The declared return type is WidgetGroup, so callers can add children to this blocker;
     * createProgressBlocker returns a plain Actor and gives no such access without a cast.
     */
    public static WidgetGroup createBlocker() {
        return instance.createBlocker();
    }

    public static Actor createProgressBlocker() {
        return instance.createProgressBlocker();
    }

    public static void addDialogMessage(Table table, String message, String fontName) {
        instance.addDialogMessage(table, message, fontName);
    }

    public static void hideMatchCountdown(AbstractGameTable gameTable) {
        instance.hideMatchCountdown(gameTable);
    }

    public static void showMatchCountdown(AbstractGameTable gameTable, long millis, String winnerRuleType) {
        instance.showMatchCountdown(gameTable, millis, winnerRuleType);
    }

    public static void updateTablePlayerCount(AbstractGameTable gameTable, int count) {
        instance.updateTablePlayerCount(gameTable, count);
    }

    public static void prepareReplaying(AbstractGameTable gameTable) {
        instance.prepareReplaying(gameTable);
    }

    /**
     * The byte slot id is passed through without conversion, so the range and meaning of slot ids
     * are set by the artist and its callers, not here.
     */
    public static String getStateButtonStyle(String gameId, byte slotId, String buttonName) {
        return instance.getStateButtonStyle(gameId, slotId, buttonName);
    }

    public static String getActionButtonStyle() {
        return instance.getActionButtonStyle();
    }

    public static void finishLayoutNakedDialog(NakedDialog dialog) {
        instance.finishLayoutNakedDialog(dialog);
    }

    /**
     * Every forwarding method, down to this last one, reads instance anew on each call, so a swap
     * by setInstance takes effect on the next call.
     */
    public static void layoutNakedDialog(NakedDialog dialog) {
        instance.layoutNakedDialog(dialog);
    }
}
