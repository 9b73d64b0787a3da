/*
 * Builds the Klaklouk board: one button per single face 1 to 6 and per unordered pair of different
 * faces, 21 in all, each holding a KKBetSlot, a current-player amount label and a payout rate
 * label, registered in Board's maps under the id from toBetSlotId. The constructor first creates
 * all buttons, then sizes and places each from a pixel layout converted by convertSlotArea, sets
 * each slot's chip scatter area, and adds the buttons and a rate statement label. highlightBetSlot
 * attaches pulsing highlight and rocking factor images to chosen buttons and records them so
 * Board.clearBetSlotHighlight can remove them.
 */
package com.velvolor.game.core.klaklouk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedHashMap;
import java.util.Map;

public class KKBoard extends Board {
   protected Label rateLabel;
   
   public KKBoard() {
      super();
      
      rateLabel = new VisLabel(GU.getString("KLAKLOUK.RATE_STATEMENT"), "large");
      
      // -- [[Create Button
      for (byte x = 1; x <= 6; ++x) {
         // single slot
         byte slot = toBetSlotId(x, (byte)0);
         // Single slots use 0 as the second face, giving ids 1 to 6.
         Button button = createBetSlotButton(slot);
         betSlotButtonById.put(slot, button);
         
         // double slot
         for (byte y = (byte) (x + 1); y <= 6; ++y) {
            // Starting y at x + 1 makes each pair appear once, 15 pairs in all.
            slot = toBetSlotId(x, y);
            button = createBetSlotButton(slot);
            betSlotButtonById.put(slot, button);
         }
      }
      
      // -- [[Position Button
      Map<Byte, Rectangle> betSlotPosById = new LinkedHashMap<>();
      
      // - single slot
      betSlotPosById.put(toBetSlotId((byte) 4, (byte) 0), convertSlotArea(645, 282, 208, 203));
      // Rectangles are left, top, width and height in layout pixels; singles form two rows of
      // three 208 by 203 cells, and pair ids ignore order, so (4,2) below is the same slot as
      // (2,4).
      betSlotPosById.put(toBetSlotId((byte) 1, (byte) 0), convertSlotArea(856, 282, 208, 203));
      betSlotPosById.put(toBetSlotId((byte) 2, (byte) 0), convertSlotArea(1067, 282, 208, 203));
      betSlotPosById.put(toBetSlotId((byte) 5, (byte) 0), convertSlotArea(645, 488, 208, 203));
      betSlotPosById.put(toBetSlotId((byte) 6, (byte) 0), convertSlotArea(856, 488, 208, 203));
      betSlotPosById.put(toBetSlotId((byte) 3, (byte) 0), convertSlotArea(1067, 488, 208, 203));
      
      // - double slot - corner
      betSlotPosById.put(toBetSlotId((byte) 4, (byte) 2), convertSlotArea(506, 282, 134, 100));
      betSlotPosById.put(toBetSlotId((byte) 1, (byte) 3), convertSlotArea(506, 385, 134, 100));
      betSlotPosById.put(toBetSlotId((byte) 2, (byte) 6), convertSlotArea(506, 488, 134, 100));
      betSlotPosById.put(toBetSlotId((byte) 3, (byte) 5), convertSlotArea(506, 591, 134, 100));
      betSlotPosById.put(toBetSlotId((byte) 5, (byte) 2), convertSlotArea(1280, 282, 134, 100));
      betSlotPosById.put(toBetSlotId((byte) 4, (byte) 6), convertSlotArea(1280, 385, 134, 100));
      betSlotPosById.put(toBetSlotId((byte) 1, (byte) 5), convertSlotArea(1280, 488, 134, 100));
      betSlotPosById.put(toBetSlotId((byte) 3, (byte) 4), convertSlotArea(1280, 591, 134, 100));
      
      // - double slot
      betSlotPosById.put(toBetSlotId((byte) 5, (byte) 4), convertSlotArea(674, 460, 150, 52));
      betSlotPosById.put(toBetSlotId((byte) 1, (byte) 6), convertSlotArea(885, 460, 150, 52));
      betSlotPosById.put(toBetSlotId((byte) 3, (byte) 2), convertSlotArea(1096, 460, 150, 52));
      // These 52-wide strips straddle the border between horizontally adjacent cells, while the
      // 52-tall strips above straddle the border between the two rows.
      betSlotPosById.put(toBetSlotId((byte) 4, (byte) 1), convertSlotArea(828, 303, 52, 150));
      betSlotPosById.put(toBetSlotId((byte) 2, (byte) 1), convertSlotArea(1040, 303, 52, 150));
      betSlotPosById.put(toBetSlotId((byte) 6, (byte) 3), convertSlotArea(1040, 519, 52, 150));
      betSlotPosById.put(toBetSlotId((byte) 6, (byte) 5), convertSlotArea(828, 519, 52, 150));
      
      // The 21 entries cover every id created above, so the button lookup here finds a button for
      // each.
      for (Map.Entry<Byte, Rectangle> entry : betSlotPosById.entrySet()) {
         final byte slot = entry.getKey();
         final Rectangle area = entry.getValue();
         final Button button = betSlotButtonById.get(slot);
         
         button.setSize(area.width, area.height);
         button.setPosition(area.x, area.y);
         
         final BetSlot betSlot = (BetSlot) button.getUserObject();
         // Centres the slot inside its button.
         betSlot.setPosition(button.getWidth()/2, button.getHeight()/2, Align.center);
         betSlot.chipTY = 0;
         // Chip scatter radii are half the button side capped at 148, minus 14: a 208-wide cell
         // gives 60, a 52-wide strip gives 12.
         betSlot.chipRW = (int) (Math.min(148, button.getWidth()) / 2 - 14);
         betSlot.chipRH = (int) (Math.min(148, button.getHeight()) / 2 - 14);
         
         betSlotCPlayerAmountLabelById.get(slot)
         .setPosition(button.getWidth()/2, button.getHeight()/2, Align.center);
         
         addActor(button);
      }
      
      // add rateLabel:
      addActor(rateLabel);
      rateLabel.setPosition(0, 224, Align.center);
   }
   
   private Rectangle convertSlotArea(int left, int top, int width, int height) {
      // Converts top-left, y-down layout pixels to y-up coordinates with (960, 480) as origin:
      // (645, 282, 208, 203) becomes x -315, y 480 - 282 - 203 = -5.
      return new Rectangle(left - 960, 960 - top - height - 480, width, height);
   }
   
   private Button createBetSlotButton(final byte betSlotId) {
      // create cplayer amount label
      AnimatedNumberLabel cPlayerAmountLabel = new AnimatedNumberLabel(0, getCPlayerBetAmountLabelStyle()) {
         @Override
         public String formatValue(long v) {
            // Hides the label while the amount is zero or below, so slots without a current-player
            // bet show nothing.
            setVisible(v > 0);
            return StringUtil.formatShortMoney(v);
         }
      };
      cPlayerAmountLabel.getAnimatedNumber().setActDuration(200);
      cPlayerAmountLabel.setTouchable(Touchable.disabled);
      cPlayerAmountLabel.setAlignment(Align.center);
      cPlayerAmountLabel.setSize(80, 32);
      // Registered here so the constructor can centre it once the button has its size.
      betSlotCPlayerAmountLabelById.put(betSlotId, cPlayerAmountLabel);
      
      // create payout rate label
      Label payoutRateLabel = new VisLabel("", "medium", new Color(0x6BCA4A88));
      betSlotPayoutRateLabelById.put(betSlotId, payoutRateLabel);
      payoutRateLabel.setTouchable(Touchable.disabled);
      
      // create button
      Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
      buttonStyle.over = GU.tint("white", 0xFFCC0044);
      
      Button buttonSlot = new VisButton(buttonStyle);
      // The callback field is read at click time, so one set later still receives this button's
      // captured id.
      GU.addClickCallback(buttonSlot, new Callback() {
         @Override
         public void call() throws Exception {
            if (betSlotClickedCallback != null) {
               betSlotClickedCallback.call(betSlotId);
            }
         }
      });
      
      // The slot is constructed before addActor below, so getParent can return null in these
      // overrides.
      BetSlot betSlot = new KKBetSlot() {
         @Override
         protected void updateBetChipLabel(long value) {
            Group parent = getParent();
            // No amount label on buttons under 80 wide or tall, which means the 52-wide strips;
            // the 134 by 100 corners and the single cells get one.
            if (parent == null || parent.getWidth() < 80 || parent.getHeight() < 80) { return; }
            super.updateBetChipLabel(value);
         }
         
         @Override
         protected Label.LabelStyle getLabelStyle() {
            Label.LabelStyle labelStyle = super.getLabelStyle();
            labelStyle.background = GU.getDrawable("bg_headline");
            labelStyle.fontColor = new Color(0xFFCC00FF);
            return labelStyle;
         }
         
         @Override
         protected void sizeChanged() {
            super.sizeChanged();
            
            Group parent = getParent();
            // Drops a label created while the button was still small or unattached, under the same
            // 80 rule as updateBetChipLabel.
            if (chipLabel != null && (parent == null || parent.getWidth() < 80 || parent.getHeight() < 80)) {
               chipLabel.remove();
               chipLabel = null;
            }
         }
         
         @Override
         protected void updateChipLabelPosition() {
            Group parent = getParent();
            if (parent == null) { return; }
            
            // Label sits half the button height minus 16 from the slot's origin, and on buttons
            // with y below -32 it moves to the opposite side: a 203-tall top cell at y -5 gives
            // +85.5, the bottom row at y -211 gives -85.5.
            float ySide = (parent.getHeight() / 2) - (32/2);
            if (parent.getY() < -16*2) {
               ySide = -ySide;
            }
            chipLabel.setPosition(0, ySide, Align.center);
         }
      };
      // Disabling touch on the slot lets clicks reach the button underneath.
      betSlot.setTouchable(Touchable.disabled);
      buttonSlot.addActor(betSlot);
      // getBetSlot and clearBetSlot read the slot back from the user object.
      buttonSlot.setUserObject(betSlot);
      
      // add cplayer amount label
      buttonSlot.addActor(cPlayerAmountLabel);
      buttonSlot.addActor(payoutRateLabel);
      
      return buttonSlot;
   }
   
   public static byte toBetSlotId(byte mX, byte mY) {
      final byte key1 = (byte) Math.min(mX, mY), key2 = (byte) Math.max(mX, mY);
      // Smaller face in the high four bits, larger in the low four: (4,2) and (2,4) both give 0x24
      // = 36, while (4,0) gives 4.
      return (byte) (key1 << 0x04 | key2);
   }
   
   @Override
   public void highlightBetSlot(Map<Byte, Byte> dataToHighlight) {
      for (Map.Entry<Byte, Byte> entry : dataToHighlight.entrySet()) {
         final byte betSlotId = entry.getKey(), factor = entry.getValue();
         final Button btn = betSlotButtonById.get(betSlotId);
         
         // Ids with no button are skipped without error.
         if (btn == null) { continue; }
         
         // highlight button
         VisImage highlight = new VisImage("btn_klaklouk_highlight");
         highlight.setOrigin(Align.center);
         highlight.addAction(Actions.forever(
               Actions.sequence(
                     Actions.alpha(0.5f, 0.25f),
                     Actions.alpha(1, 0.25f),
                     Actions.delay(0.5f)
                  )
            ));
         // Image is 18 larger than the button, 9 on each side, and centred on it.
         highlight.setSize(btn.getWidth() + 18, btn.getHeight() + 18);
         highlight.setPosition(btn.getWidth() / 2, btn.getHeight() / 2, Align.center);
         btn.addActor(highlight);
         
         Actor highlightAct = betSlotHighlightById.get(betSlotId);
         // Removing the previous highlight for this id keeps repeated calls from stacking images.
         if (highlightAct != null) {
            highlightAct.remove();
         }
         
         betSlotHighlightById.put(betSlotId, highlight);
         
         // produce factor effect
         if (factor > 1) {
            // Only factors above 1 get an image, named after the factor, so factor 3 loads
            // btn_klaklouk_factor_3; a factor of 1 or less leaves any earlier factor image for
            // this id in place.
            VisImage factorGlow = new VisImage("btn_klaklouk_factor_" + factor);
            factorGlow.setOrigin(Align.center);
            factorGlow.addAction(Actions.forever(
                  Actions.sequence(
                        Actions.rotateTo(-10, 0.25f),
                        Actions.rotateTo(10, 0.25f)
                     )
               ));
            factorGlow.setPosition(btn.getWidth() / 2, btn.getHeight() / 2, Align.center);
            btn.addActor(factorGlow);
            
            Actor factorGlowAct = betSlotFactorById.get(betSlotId);
            // Removing the previous factor image for this id keeps repeated calls from stacking
            // images.
            if (factorGlowAct != null) {
               factorGlowAct.remove();
            }
            
            betSlotFactorById.put(betSlotId, factorGlow);
         }
      }
   }
}
