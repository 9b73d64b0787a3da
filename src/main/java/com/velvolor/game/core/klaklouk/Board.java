/*
 * Abstract scene2d group for a bet board that keeps per-slot maps keyed by a byte bet slot id:
 * button, highlight and factor actors, current-player amount label and payout rate label.
 * Subclasses fill the maps, and this class routes chip, amount, payout and highlight requests to
 * the actor stored for an id, ignoring ids with no button. Each button's user object is its
 * BetSlot, which getBetSlot and the chip methods read back; clearBetSlot further requires that
 * object to be a KKBetSlot. Slot clicks are reported through the callback given to
 * setBetSlotClickedCallback.
 */
package com.velvolor.game.core.klaklouk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class Board extends Group {
   /**
    * Receives the clicked bet slot id; KKBoard's buttons read it at click time, so it may be set
    * after the board is built, and null makes clicks do nothing.
    */
   protected ArgCallback<Byte> betSlotClickedCallback;
   /**
    * One style object shared by every current-player amount label, built on first use by
    * getCPlayerBetAmountLabelStyle.
    */
   protected Label.LabelStyle cPlayerBetAmountLabelStyle;
   
   protected Map<Byte, Button> betSlotButtonById = new HashMap<>();
   protected Map<Byte, Actor> betSlotHighlightById = new HashMap<>();
   protected Map<Byte, Actor> betSlotFactorById = new HashMap<>();
   protected Map<Byte, AnimatedNumberLabel> betSlotCPlayerAmountLabelById = new HashMap<>();
   protected Map<Byte, Label> betSlotPayoutRateLabelById = new HashMap<>();
   
   public Board() {
      super();
   }
   
   /**
    * 
    * @param betSlotId
    * @return BetSlot | null
    */
   public BetSlot getBetSlot(byte betSlotId) {
      Button btn = betSlotButtonById.get(betSlotId);
      
      if (btn == null) {
         return null;
      }
      
      // The user object is expected to be the BetSlot actor placed inside the button; any other
      // type throws ClassCastException.
      return (BetSlot) btn.getUserObject();
   }
   
   protected Label.LabelStyle getCPlayerBetAmountLabelStyle() {
      // Lazy creation, so a subclass override of createCPlayerBetAmountLabelStyle is called at
      // most once per board.
      if (cPlayerBetAmountLabelStyle == null) {
         cPlayerBetAmountLabelStyle = createCPlayerBetAmountLabelStyle();
      }
      
      return cPlayerBetAmountLabelStyle;
   }
   
   protected Label.LabelStyle createCPlayerBetAmountLabelStyle() {
      Label.LabelStyle labelStyle = new Label.LabelStyle();
      labelStyle.font = GU.getFont("medium");
      labelStyle.background = GU.tint("box", 0x88);
      labelStyle.fontColor = new Color(0xFFCC00FF);
      
      return labelStyle;
   }
   
   public void fireCPlayerChip(byte betSlotId, long value) {
      Button btn = betSlotButtonById.get(betSlotId);
      AnimatedNumberLabel label = null;
      
      // Ids without a button are ignored even if a label is stored for them.
      if (btn == null) {
         return;
      }
      
      label = betSlotCPlayerAmountLabelById.get(betSlotId);
      if (label != null) {
         // Adds to the shown total rather than replacing it: 500 shown plus a value of 200 sets
         // 700.
         label.setValue(label.getValue() + value);
      }
   }
   
   public void collectCPlayerChip(byte betSlotId) {
      AnimatedNumberLabel label = betSlotCPlayerAmountLabelById.get(betSlotId);
      if (label != null) { label.setValue(0); }
   }
   
   public void fireChip(Actor animationSourceActor, byte betSlotId, long betAmount) {
      fireChip(animationSourceActor, betSlotId, betAmount, 0.3f);
   }
   
   public void fireChip(Actor animationSourceActor, byte betSlotId, long betAmount, float animationDelay) {
      BetSlot betSlot = getBetSlot(betSlotId);
      if (betSlot == null) { return; }
      Vector2 vector = null;
      if (animationSourceActor != null) {
         // Chips start from the centre of the source actor, in stage coordinates so the slot can
         // convert them into its own space; with no source actor the vector stays null.
         vector = animationSourceActor.localToStageCoordinates(new Vector2(animationSourceActor.getWidth()/2, animationSourceActor.getHeight()/2));
      }
      // New total is old total plus the delta, so a negative amount from collectChip lowers it;
      // 0.015f is passed to BetSlot unchanged.
      betSlot.setBetAmount(betSlot.betAmount + betAmount, vector, animationDelay, 0.015f);
   }
   
   public void collectChip(Actor animationDestActor, byte betSlotId, long betAmount) {
      // Collecting is firing the negated amount with the default 0.3f delay; the actor still
      // serves as the animation point.
      fireChip(animationDestActor, betSlotId, -betAmount);
   }
   
   public void collectChip(Actor animationDestActor, byte betSlotId, long betAmount, float animationDelay) {
      fireChip(animationDestActor, betSlotId, -betAmount, animationDelay);
   }
   
   public void setBetSlotPayoutRate(byte betSlotId, float rate) {
      Button btn = betSlotButtonById.get(betSlotId);
      Label label = null;
      
      if (btn == null) {
         return;
      }
      
      label = betSlotPayoutRateLabelById.get(betSlotId);
      // Shows the rate as a ratio prefixed with "1:", formatted with the pattern "#.###".
      label.setText("1:" + StringUtil.format(rate, "#.###"));
   }
   
   public void setBetSlotClickedCallback(ArgCallback<Byte> betSlotClickedCallback) {
      this.betSlotClickedCallback = betSlotClickedCallback;
   }
   
   /**
    * Map.key: bet slot id
    * Map.value: payout factor
    */
   public abstract void highlightBetSlot(Map<Byte, Byte> dataToHighlight);
   
   public void clearBetSlotHighlight() {
      for (Actor actor : betSlotHighlightById.values()) {
         // remove detaches each actor from its button before the map is emptied, so the next
         // highlightBetSlot starts from no recorded actors.
         actor.remove();
      }
      betSlotHighlightById.clear();
      
      for (Actor actor : betSlotFactorById.values()) {
         actor.remove();
      }
      betSlotFactorById.clear();
   }
   
   public void clearBetSlot() {
      for (Button btn : betSlotButtonById.values()) {
         // The cast needs every button's user object to be a KKBetSlot, which KKBoard guarantees.
         KKBetSlot betSlot = (KKBetSlot) btn.getUserObject();
         // Resets each slot total to 0, using the slot's own centre as the animation point, 0.3f
         // as delay and 0 as the last argument.
         betSlot.setBetAmount(0,
               betSlot.localToStageCoordinates(new Vector2(betSlot.getWidth()/2, betSlot.getHeight()/2)),
               0.3f, 0);
      }
      for (AnimatedNumberLabel label : betSlotCPlayerAmountLabelById.values()) {
         label.setValue(0L);
      }
   }
}
