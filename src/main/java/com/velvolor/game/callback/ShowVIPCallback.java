/*
 * Fetches the VIP level table from the server and shows it in a dialog with a progress bar of
 * milestones, a per-level details panel and a bonus claim button. call sends VIP.LIST_LEVEL,
 * decodes the reply into VipLevel and Bonus objects and passes the list to showDialog. The dialog
 * keeps the viewed level in vipLevelId, starting at the player's own level. The previous and next
 * arrows change it, and each change sends VIP.GET_LEVEL_DATA, whose reply redraws the text lists,
 * bonus rows and claim button state. Claiming sends VIP.CLAIM_BONUS for the viewed level and
 * disables the button once a reply arrives.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.ClipGroup;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lấy danh sách các mốc VIP tương ứng từng level, thể hiện tiến độ tích lũy của người chơi hiện tại để lên VIP tiếp theo
 */
public class ShowVIPCallback implements Callback {
    @Override
    public void call() throws Exception {
        GU.send(new OutboundMessage("VIP.LIST_LEVEL"), new ResponseProcessor() {
            @Override
            public void process(InboundMessage msg) throws Exception {
                // Reply layout, read strictly in this order: level count, then per level an id
                // byte, name, begin and end points, bonus count, that many type/value pairs, and
                // three promotion rates; reading any field out of order misaligns every field
                // after it.
                int len = msg.readByte();
                ArrayList<VipLevel> levels = new ArrayList<VipLevel>(len);
                for (int i = 0; i < len; i++) {
                    VipLevel level = new VipLevel();
                    level.id = msg.readByte();
                    level.name = msg.readString();
                    level.beginPoint = msg.readInt();
                    level.endPoint = msg.readInt();
                    // Must be a LinkedList, because showVipContent casts level.bonuses back to
                    // LinkedList.
                    level.bonuses = new LinkedList<Bonus>();
                    int num = msg.readInt();
                    for (int j = 0; j < num; j++) {
                        byte type = msg.readByte();
                        long value = msg.readLong();
                        level.bonuses.add(new Bonus(type, value));
                    }
                    level.promotionRate = msg.readInt();
                    level.promotionScRate = msg.readInt();
                    level.promotionWalletRate = msg.readInt();
                    levels.add(level);
                }
                showDialog(levels);
            }
        }, true, true);
    }

    private void showDialog(final ArrayList<VipLevel> levels) {
        GU.showDialog(new AppDialog(GU.getString("VIP"), false) {
            // Index of the level being viewed, not necessarily the player's own; it selects the
            // entry in levels and is the id sent in the level-data and claim requests.
            private byte vipLevelId;
            // These widgets are created in createUI and refilled by showVipContent on every level
            // change; they stay null until createUI has run.
            private Table contentTable;
            VerticalGroup bonusTable;
            private Label levelLabel;
            private Button claimButton;

            @Override
            protected void createUI(Table table) {
                CPlayer player = GU.getCPlayer();
                long vipPoint = player.getVipPoint();
                vipLevelId = player.getVipLevelId();

                Drawable progressBarTrackDrawable = GU.getDrawable("vip_bar");
                Drawable progressBarBackgroundDrawable = GU.getDrawable("vip_bg");
                Drawable progressBarForegroundDrawable = GU.getDrawable("vip_fg");
                VisImage progressIcon = new VisImage(progressBarForegroundDrawable);
                VisImage progressBarImage = new VisImage(progressBarTrackDrawable);
                VisImage lightImage = new VisImage("ic_currency_0");

                // Each level owns a 92 px segment of the bar; full segments are counted up to the
                // player's level, capped at 10.
                float width = 92 * Math.min(vipLevelId, 10);
                if (vipLevelId < 10) {
                    VipLevel currentLevel = levels.get(vipLevelId);
                    VipLevel nextLevel = levels.get(vipLevelId + 1);
                    // The partial segment is the player's share of the way from the current
                    // level's begin point to the next level's, clamped to 0..1. Example: level 2
                    // beginning at 1000, next level at 3000, with 2000 points, gives 184 + 92 *
                    // 0.5 = 230 px. This relies on levels being indexed by id, with an entry at id
                    // + 1 below level 10.
                    float costTimes = (float) (vipPoint - currentLevel.beginPoint) / (nextLevel.beginPoint - currentLevel.beginPoint);
                    width += 92 * Math.min(Math.max(costTimes, 0), 1);
                }

                Table pb = new VisTable().background(progressBarBackgroundDrawable);
                pb.pad(2);
                final ClipGroup progressBar = new ClipGroup();
                progressBar.addActor(progressIcon);
                // The group holding the fill is only width px wide, while the fill image inside it
                // (sized below) spans the track width minus 10; the group sits 5 px in and is
                // vertically centred on the track.
                progressBar.setSize(width, progressBarForegroundDrawable.getMinHeight());
                progressBar.setPosition(5, progressBarTrackDrawable.getMinHeight() / 2, Align.left);
                pb.addActor(progressBar);
                progressIcon.setSize(progressBarTrackDrawable.getMinWidth() - 10, progressBarForegroundDrawable.getMinHeight());
                // Actors added later draw on top, so the track image covers the fill, the labels
                // come next, and the current-level marker is added last so it draws above
                // everything.
                pb.addActor(progressBarImage);
                lightImage.setSize(lightImage.getDrawable().getMinWidth() * 0.8f, lightImage.getDrawable().getMinHeight() * 0.8f);
                // The marker sits at the start of the player's level segment, one pixel past its
                // multiple of 92, the same x the milestone labels use.
                lightImage.setPosition(92 * vipLevelId + 1, progressBarTrackDrawable.getMinHeight() / 2, Align.center);
                for (VipLevel level : levels) {
                    // The number shown at each milestone is one less than the level's begin point.
                    Label point = new VisLabel(String.valueOf(level.beginPoint - 1), "small", new Color(0xffcc00ff));
                    Label milestoneLabel = new VisLabel(level.name, "font-vip", Color.WHITE);
                    milestoneLabel.setFontScale(0.7f);
                    milestoneLabel.pack();
                    // Point labels sit 6 px above the track top and names hang below the bar's
                    // bottom edge, both centred on the level's milestone x.
                    point.setPosition(level.id * 92 + 1f, progressBarTrackDrawable.getMinHeight() + 6, Align.bottom);
                    milestoneLabel.setPosition(level.id * 92 + 1f, 0, Align.top);
                    pb.addActor(point);
                    pb.addActor(milestoneLabel);
                }
                pb.addActor(lightImage);
                TextureRegion nextRegion = VisUI.getSkin().getRegion("hl_bet_next");
                // The previous arrow uses a horizontally flipped copy, so the skin's shared
                // "hl_bet_next" region is not flipped for other users.
                TextureRegion previousRegion = new TextureRegion(nextRegion);
                previousRegion.flip(true, false);

                VisImage previousButton = new VisImage(previousRegion);
                VisImage nextButton = new VisImage(nextRegion);

                GU.addClickCallback(previousButton, new Callback() {
                    @Override
                    public void call() throws Exception {
                        showPreviousLevel();
                    }
                });
                GU.addClickCallback(nextButton, new Callback() {
                    @Override
                    public void call() throws Exception {
                        showNextLevel();
                    }
                });

                Table left = new VisTable().background("bg_dialog_content");
                Table right = new VisTable().background("bg_dialog_content");

                levelLabel = new VisLabel("VIP" + vipLevelId, "font-vip", Color.WHITE);
                levelLabel.setAlignment(Align.center);
                // Both are copies, so the flip leaves the skin's shared region as it is; the right
                // floral keeps the original orientation and the left one is mirrored.
                TextureRegion leftFloralRegion = new TextureRegion(VisUI.getSkin().getRegion("vip_floral"));
                TextureRegion rightFloralRegion = new TextureRegion(leftFloralRegion);
                leftFloralRegion.flip(true, false);
                VisImage leftFloral = new VisImage(leftFloralRegion);
                VisImage rightFloral = new VisImage(rightFloralRegion);
                // uniformX gives both florals equal widths, which keeps the 140 px level label
                // centred between them.
                left.add(leftFloral).expandX().uniformX().right();
                left.add(levelLabel).width(140);
                left.add(rightFloral).expandX().uniformX().left();

                left.row();
                // contentTable fills the second row under all three header cells; showVipContent
                // clears and rebuilds it.
                left.add(contentTable = new Table()).colspan(3).grow();

                right.defaults().space(8f);
                VisImage chest = new VisImage("big_chest");
                right.add(chest).colspan(2).row();

                right.add(bonusTable = new VerticalGroup()).colspan(2).padBottom(4).row();

                claimButton = UI.createTextButton(GU.getString("VIP.CLAIM_BONUS"), "btn_yellow", new Callback() {
                    @Override
                    public void call() throws Exception {
                        claimBonus();
                    }
                });
                VisTextButton upgradeButton = UI.createTextButton(GU.getString("VIP.UPGRADE"), "btn_yellow", new Callback() {
                    @Override
                    public void call() throws Exception {
                        // Opens the recharge flow, then closes this dialog.
                        new ShowRechargeCallback(null).call();
                        hide();
                    }
                });
                right.add(claimButton).size(175, 66);
                right.add(upgradeButton).size(175, 66).row();

                table.padLeft(0).padRight(0).defaults().space(8f);
                // The bar cell is the track width minus 4 and spans all four columns of the row
                // below: arrow, left panel, right panel, arrow.
                table.add(pb).pad(32, 0, 40, 0).size(progressBarTrackDrawable.getMinWidth() - 4, progressBarBackgroundDrawable.getMinHeight()).colspan(4);

                table.row();
                table.add(previousButton);
                table.add(left).size(520, 480);
                table.add(right).size(400, 480);
                table.add(nextButton);
                try {
                    // Loads the viewed level's details; errors from this first request go to
                    // GU.handleException instead of leaving createUI.
                    showVipContent();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }

            private void showVipContent() throws Exception {
                // Clamps vipLevelId into 0..size - 1 before it indexes levels or is written to the
                // request.
                if (vipLevelId < 0) {
                    vipLevelId = 0;
                }
                if (vipLevelId >= levels.size()) {
                    vipLevelId = (byte) (levels.size() - 1);
                }
                OutboundMessage msg = new OutboundMessage("VIP.GET_LEVEL_DATA");
                msg.writeByte(vipLevelId);
                GU.send(msg, new ResponseProcessor() {
                    @Override
                    public void process(InboundMessage msg) throws Exception {
                        // Reply: a claim status byte, then two newline-separated text blocks for
                        // the upper and lower parts of the panel.
                        byte claimStatus = msg.readByte();
                        String topList = msg.readString();
                        String bottomList = msg.readString();
                        boolean claimEnable = claimStatus > 0;
                        showVipContent(claimEnable, topList, bottomList);
                    }
                }, true, true);
            }

            private void showVipContent(boolean claimEnable, String topList, String bottomList) {
                VipLevel level = levels.get(vipLevelId);
                // A level with no bonuses takes the same path as a positive status.
                if (level.bonuses.size() <= 0) claimEnable = true;

                // Clearing first stops repeated navigation from stacking one level's lines under
                // the previous level's lines.
                contentTable.clearChildren();

                for (String s : StringUtil.toStringVector(topList, "\n")) {
                    addBulletLabel(contentTable, s).growX().row();
                }
                Image img = new VisImage("white");
                img.setColor(new Color(0x34476fff));
                // The 2 px divider row expands vertically and aligns to its bottom, which pushes
                // the divider and the lower list to the bottom of the panel while the upper list
                // stays at the top.
                contentTable.add(img).pad(12).colspan(3).height(2).growX().expandY().bottom().row();


                for (String s : StringUtil.toStringVector(bottomList, "\n")) {
                    addBulletLabel(contentTable, s).growX().row();
                }
                contentTable.padBottom(16);
                levelLabel.setText("VIP" + vipLevelId);
                bonusTable.clear();
                // The cast holds because call always fills bonuses with a LinkedList.
                LinkedList<Bonus> bonuses = (LinkedList<Bonus>) level.bonuses;
                for (int i = 0, len = bonuses.size(); i < len; i++) {
                    Bonus bonus = bonuses.get(i);
                    Table bonusItem = new Table();
                    bonusItem.add(new VisLabel(StringUtil.formatLongMoney(bonus.value), "n-b-medium-yellow")).padRight(8);
                    try {
                        Drawable d = GU.getDrawable("vip_bonus_" + bonus.type);
                        // The icon is scaled to 28 px high, keeping its aspect ratio: a 56 by 40
                        // drawable becomes 39.2 by 28.
                        bonusItem.add(new VisImage(d)).size(d.getMinWidth() * 28 / d.getMinHeight(), 28);
                    } catch (Exception e) {
                        // If the icon lookup throws, the bonus type's text from
                        // "VIP.BONUS_REWARD.<type>" is shown instead.
                        bonusItem.add(new VisLabel(GU.getString("VIP.BONUS_REWARD." + bonus.type),"b-medium"));
                    }
                    bonusTable.addActor(bonusItem);
                }

                // A true claimEnable disables the claim button and its touch input; only a status
                // of 0 on a level with bonuses leaves it clickable.
                claimButton.setDisabled(claimEnable);
                claimButton.setTouchable(claimEnable ? Touchable.disabled : Touchable.enabled);
            }

            private void claimBonus() throws Exception {
                OutboundMessage msg = new OutboundMessage("VIP.CLAIM_BONUS");
                msg.writeByte(vipLevelId);
                GU.send(msg, new ResponseProcessor() {
                    @Override
                    public void process(InboundMessage msg) {
                        // The reply body is not read; any reply to the claim request disables the
                        // button until the level data is fetched again.
                        claimButton.setDisabled(true);
                        claimButton.setTouchable(Touchable.disabled);
                    }
                }, true, true);
            }

            private void showPreviousLevel() throws Exception {
                // The bounds checks stop at the first and last level, so the arrows do nothing
                // there and send no request.
                if (vipLevelId > 0) {
                    vipLevelId--;
                    showVipContent();
                }
            }

            private void showNextLevel() throws Exception {
                if (vipLevelId < levels.size() - 1) {
                    vipLevelId++;
                    showVipContent();
                }
            }

            // Returns the outer cell so callers can chain layout such as growX().row(); the
            // wrapping label grows beside a 10 px cyan dot, padded 12 px from both sides of the
            // panel.
            private Cell addBulletLabel(Table table, String contentText) {
                Table item = new Table();
                VisImage dot = new VisImage("circle64");
                dot.setColor(Color.CYAN);
                VisLabel label = new VisLabel(contentText, "m-medium");
                label.setWrap(true);
                item.add(dot).size(10).padBottom(-2);
                item.add(label).padLeft(6).grow();
                return table.add(item).pad(0, 12, 0, 12);
            }
        });
    }

    /**
     * One VIP tier as decoded from the level list; beginPoint drives the progress bar and
     * milestone numbers, and bonuses drives the reward rows.
     */
    static class VipLevel {
        public int id;
        public String name;
        public int beginPoint;
        public int endPoint;
        public List<Bonus> bonuses;
        public int promotionRate;
        public int promotionScRate;
        public int promotionWalletRate;
    }

    /**
     * One reward of a tier: type picks the icon or fallback text key, and value is the amount
     * shown in money format.
     */
    static class Bonus {
        public Bonus(byte type, long value) {
            this.type = type;
            this.value = value;
        }

        public byte type;
        public long value;
    }
}
