/*
 * Chest store dialog for a slot game. It lists each chest item's payout scaled by the current bet,
 * offers buttons to open 1 or 10 chests, and shows counters for remaining chests and accumulated
 * winnings. Opening sends the slot code, currency, bet and quantity. The reply carries the won
 * item indices and a win amount, which update the counters here and on the slot panel and start a
 * reward overlay. The overlay group sits on the stage, is replaced on each open and is removed by
 * its OK button. The background texture is loaded in the dialog constructor and disposed once the
 * dialog leaves the stage.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.ExclusiveDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.io.IOException;

public class ShowSlotChestStoreCallback implements Callback
{
    /**
     * Read by the inner dialog's constructor for items, bet, currency, drawables and the chest
     * counter, so it must be set before call runs.
     */
    private SlotPanel slotPanel;

    public ShowSlotChestStoreCallback(SlotPanel slotPanel)
    {
        this.slotPanel = slotPanel;
    }

    @Override
    public void call() throws Exception
    {
        GU.showDialog(new Slot5x3ChestStoreDialog());
    }

    /**
     * Declared as an inner class, not a static one, so it can reach the enclosing callback's
     * slotPanel.
     */
    class Slot5x3ChestStoreDialog extends ExclusiveDialog
    {
        /**
         * Owned by this dialog: it is created in the constructor and disposed in setStage(null).
         */
        private Texture bgTexture;
        private Table inventoryTable = new Table();
        private Table payoutTable = new Table();
        private Table buttonTable = new Table();
        private Label payoutLabel;
        private AnimatedNumberLabel remainChestLabel;
        private Table remainChestTable;
        private AnimatedNumberLabel winAmountLabel;
        /**
         * The reward overlay currently on the stage; it stays null until the first open or the
         * dev-mode preview.
         */
        private Group rewardGroup;

        public Slot5x3ChestStoreDialog()
        {
            String bgPath = "bg_chest_store";
            bgTexture = App.loadInternalTexture(bgPath, "jpg");
            bgImage = new Image(bgTexture);

            Label.LabelStyle payoutLabelStyle = new Label.LabelStyle();
            payoutLabelStyle.font = GU.getFont("medium");
            payoutLabelStyle.background = GU.getDrawable("btn_red");
            payoutLabel = new Label(GU.getString("SLOT.CHEST_STORE.AVAILABLE_ITEM"), payoutLabelStyle);



            SlotPanel.ChestItem[] chestData = slotPanel.getChestItems();
            payoutTable.defaults().space(16).uniform();
            for (int i = 0; i < chestData.length; i++)
            {
                // Items go three per row, with rows starting at i = 3 and i = 6; seven items lay
                // out as 3, 3 and 1.
                if (i > 0 && i % 3 == 0)
                    payoutTable.row();

                // The payout is the item's rate times the bet, and the cast drops any fraction: a
                // rate of 2.5 at bet 1000 shows "2,500".
                long amount = (long) (chestData[i].rate * slotPanel.getBetAmount());
                Table itemTable = new Table();
                Drawable itemDrawable = getItemDrawable(i);
                itemTable.add(new VisImage(itemDrawable)).expand().row();
                itemTable.add(new VisLabel(
                        StringUtil.format(amount, "#,###"),
                        new Label.LabelStyle(GU.getFont("n-b-medium-yellow"), new Color(0xffffffff))
                ));

                payoutTable.add(itemTable).grow();
            }

            // Button table
            buttonTable.defaults().space(16);
            // Each value sets the button's string key ("SLOT.CHEST_STORE.OPEN.1" or ".10") and the
            // quantity sent by openChest.
            int[] openTypes = new int[]{1, 10};
            for (final int openType : openTypes)
            {
                buttonTable.add(UI.createTextButton(
                        GU.getString("SLOT.CHEST_STORE.OPEN." + openType).toUpperCase(),
                        Artist.getActionButtonStyle(),
                        new Callback() {
                            @Override
                            public void call() throws Exception
                            {
                                openChest(openType);
                            }
                        }
                )).width(175);
            }

            // Inventory table
            remainChestLabel = createAnimatedLabel(slotPanel.remainChestLabel.getValue());
            // The chest icon is picked by the bet amount index, for example "chest@2".
            Drawable chestDrawable = GU.getDrawable("chest@" + slotPanel.getBetAmountIndex());
            remainChestTable = new VisTable().background("chest_store_btn_remain");
            // The icon's width is fixed at 68 and its height keeps the aspect ratio: a 100x80
            // drawable becomes 68x54.4.
            remainChestTable.add(new VisImage(chestDrawable)).pad(-4,-2,4,2).size(68, chestDrawable.getMinHeight() * 68 / chestDrawable.getMinWidth());
            remainChestTable.add(remainChestLabel).padRight(16).grow();
            inventoryTable.add(remainChestTable);
            inventoryTable.add().width(36);

            winAmountLabel = createAnimatedLabel(0);
            Drawable currencyDrawable = GU.getDrawable("ic_currency_" + slotPanel.getCurrency());
            Table winAmountTable = new VisTable().background("chest_store_btn_remain");
            winAmountTable.add(new VisImage(currencyDrawable)).padLeft(7).padBottom(1);
            winAmountTable.add(winAmountLabel).padRight(16).grow();

            inventoryTable.add(winAmountTable);

            addActor(inventoryTable);
            addActor(payoutLabel);
            addActor(payoutTable);
            addActor(buttonTable);

            // In dev mode, a scheduled preview plays the reward overlay with sample item indices
            // up to 6. These indices are looked up in the chest item array.
            if (GU.isInDevMode())
            {
                GU.schedule(new Callback() {
                    @Override
                    public void call()
                    {
                        animateWinItem(new byte[]{0,1,2,3,4,5,6,0,1,2});
                    }
                }, 1);
            }
        }

        private Drawable getItemDrawable(int i)
        {
            // The name is zero-padded to two digits, so i = 3 gives "chest_item@03". A spine
            // drawable is preferred, and the plain drawable is used only when none exists.
            String name = "chest_item@" + StringUtil.format(i, "00");
            Drawable spineDrawable = slotPanel.getSpineDrawable(name);

            return spineDrawable == null ? slotPanel.getDrawable(name) : spineDrawable;
        }

        @Override
        public String getLogPath()
        {
            // Log path for this dialog: the slot's code followed by ".chestStore".
            return slotPanel.getCode() + ".chestStore";
        }

        private AnimatedNumberLabel createAnimatedLabel(long startValue) {
            Label.LabelStyle labelStyle = new Label.LabelStyle(GU.getFont("b-small"), new Color(0x000000ff));
            AnimatedNumberLabel animatedLabel = new AnimatedNumberLabel(startValue, labelStyle);
            animatedLabel.getAnimatedNumber().setFormatLongMoney(true);
            animatedLabel.setAlignment(Align.center);
            return animatedLabel;
        }

        private void openChest(final int quantity) throws Exception
        {
            // The check uses the dialog's own counter. With too few chests, the remaining-chest
            // box blinks three times, 0.5 s per fade cycle and 1.5 s in all, and no request is
            // sent.
            if (remainChestLabel.getValue() < quantity)
            {
                remainChestTable.addAction(Actions.repeat(3, Actions.sequence(Actions.alpha(0.4f, 0.25f), Actions.alpha(1f, 0.25f))));
                return;
            }
            // Field order is slot code, currency byte, bet as int, then quantity byte; the
            // quantity always fits a byte since only 1 and 10 are passed.
            OutboundMessage message = new OutboundMessage("SLOT_GAME.OPEN_CHEST");
            message.writeAscii(slotPanel.getCode());
            message.writeByte(((byte) slotPanel.getCurrency()));
            message.writeInt(slotPanel.getBetAmount());
            message.writeByte(((byte) quantity));
            GU.send(message, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws IOException {
                    // The reply must be read in this order: the item index bytes first, then the
                    // long win amount.
                    byte[] winItems = response.readBytes();
                    long winAmount = response.readLong();
                    // The remaining count is lowered by the requested quantity on both the dialog
                    // and the slot panel, rather than taken from the reply; winnings add to what
                    // this dialog has shown so far.
                    remainChestLabel.setValue(remainChestLabel.getValue() - quantity);
                    winAmountLabel.setValue(winAmountLabel.getValue() + winAmount);
                    slotPanel.remainChestLabel.setValue(slotPanel.remainChestLabel.getValue() - quantity);
                    animateWinItem(winItems);
                }
            }, true, true);
        }

        private void animateWinItem(byte[] winItems)
        {
            // Only one overlay exists at a time; a previous one is taken off the stage before the
            // new one is built.
            if (rewardGroup != null)
                rewardGroup.remove();

            rewardGroup = new Group();

            VisImage background = new VisImage("white");
            background.setColor(new Color(0,0,0,0.8f));
            background.setSize(GU.getApp().getMaxW(), GU.getApp().getMaxH());
            // The dim background is centred on the group's origin, and the group is placed at the
            // screen centre, so the background covers the screen.
            background.setPosition(0, 0, Align.center);
            rewardGroup.addActor(background);

            // Items sit in a grid five columns wide, centred on the origin. For 7 items, rowCount
            // is 2, startX is -114*4 = -456 and startY is 114*2 - 114 = 114, so the column centres
            // are -456, -228, 0, 228 and 456.
            int rowCount = (int) (Math.ceil(winItems.length / 5f));
            int itemSize = 228;
            float startX = -itemSize / 2f * (Math.min(winItems.length, 5) - 1);
            float startY = itemSize / 2f * rowCount - itemSize / 2f;

            final Button closeButton = UI.createTextButton(GU.getString("OK"), Artist.getActionButtonStyle(), new Callback() {
                @Override
                public void call()
                {
                    if (rewardGroup != null)
                        rewardGroup.remove();
                }
            });
            // The OK button sits below the last row; with two rows its centre is at y = -228.
            closeButton.setPosition(0, -itemSize / 2f * rowCount, Align.center);


            SlotPanel.ChestItem[] chestData = slotPanel.getChestItems();
            int i = 0;
            for (byte winItem : winItems)
            {
                // After every fifth item, the next item moves down one row and x resets to the
                // leftmost column.
                if (i > 0 && i % 5 == 0)
                {
                    startY -= itemSize;
                    startX = -itemSize / 2f * (Math.min(winItems.length, 5) - 1);
                }


                Table itemTable = new Table();
                itemTable.setTransform(true);

                // Each won byte is used directly as an index into the chest items and as the
                // drawable number.
                float amount = chestData[winItem].rate * slotPanel.getBetAmount();
                Drawable itemDrawable = getItemDrawable(winItem);
                itemTable.add(new VisImage(itemDrawable)).expand().bottom().row();
                itemTable.add(new VisLabel(
                        "+" + StringUtil.format(((long) amount), "#,###"),
                        new Label.LabelStyle(GU.getFont("n-b-medium-yellow"), new Color(0xffffffff))
                )).height(72);

                // Each item starts 108 units above the centre at scale 0. After a 1 s delay it
                // grows and slides to its grid cell over 0.5 s. moveTo sets the bottom-left
                // corner, so half the item size is subtracted, and yOffset is added to the target
                // too.
                float yOffset = 108;

                itemTable.setSize(itemSize, itemSize);
                itemTable.setPosition(0, yOffset, Align.center);
                itemTable.setOrigin(Align.center);
                itemTable.addAction(Actions.sequence(
                        Actions.scaleTo(0,0), Actions.delay(1),
                        Actions.parallel(
                                Actions.scaleTo(1, 1, 0.5f),
                                Actions.moveTo(startX - itemSize / 2f, startY - itemSize / 2f + yOffset, 0.5f)
                        ),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Every item's action adds the same button; scene2d's addActor
                                // detaches an actor from its old parent first, so it appears once.
                                // With no won items, the button is never added.
                                rewardGroup.addActor(closeButton);
                            }
                        })
                ));

                rewardGroup.addActor(itemTable);

                startX += itemSize;
                i++;
            }

            rewardGroup.setPosition(GU.clientHW(), GU.clientHH());
            GU.getStage().addActor(rewardGroup);

            GU.showAnimation("slot_open_chest", null);
        }

        @Override
        protected void setStage(Stage stage)
        {
            // A null stage means the dialog was removed, so the background texture is released and
            // cleared.
            super.setStage(stage);
            if (stage == null)
            {
                bgTexture.dispose();
                bgTexture = null;
            }
        }

        @Override
        protected Button createExitButton()
        {
            return UI.createImageButton(slotPanel.getDrawable("btn_back"));
        }

        @Override
        protected void layoutUI(boolean pack)
        {
            // All positions are fixed offsets from the client's half width and half height.
            exitButton.setPosition(GU.clientHW() - 548, GU.clientHH() + 352, Align.center);

            inventoryTable.pack();
            inventoryTable.setPosition(GU.clientHW() - 212, GU.clientHH() + 352, Align.center);

            buttonTable.pack();
            buttonTable.setPosition(GU.clientHW() + 337, GU.clientHH() - 308, Align.center);

            payoutLabel.pack();
            payoutLabel.setPosition(GU.clientHW() - 251, GU.clientHH() + 267, Align.center);
            payoutTable.setSize(560, 540);
            payoutTable.setPosition(GU.clientHW() - 251, GU.clientHH() - 64, Align.center);

            // Keeps an open reward overlay centred whenever the dialog is laid out again.
            if (rewardGroup != null)
                rewardGroup.setPosition(GU.clientHW(), GU.clientHH());
        }
    }
}
