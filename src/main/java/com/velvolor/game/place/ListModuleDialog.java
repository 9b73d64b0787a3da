/*
 * Lists buttons that each trigger one app feature or callback with fixed sample arguments, so
 * features can be opened by hand for testing. Each row of the scrolling table holds five buttons.
 * The first row shows alerts with several status codes, the middle rows run feature callbacks, and
 * the last row builds dialogs, prompts or actions directly. Callback objects are constructed when
 * the dialog is built, while the lambdas do their work only when clicked.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ActivatePhoneCallback;
import com.velvolor.game.callback.BuyAvatarCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ChangePasswordCallback;
import com.velvolor.game.callback.ChangePhoneCallback;
import com.velvolor.game.callback.FeedbackCallback;
import com.velvolor.game.callback.IMCallback;
import com.velvolor.game.callback.ListScratchCardCallback;
import com.velvolor.game.callback.NotifyJackpotCallback;
import com.velvolor.game.callback.RefineProfileCallback;
import com.velvolor.game.callback.RegisterCallback;
import com.velvolor.game.callback.ResetPasswordCallback;
import com.velvolor.game.callback.ShowCPlayerProfileCallback;
import com.velvolor.game.callback.ShowConfirmNavigateCallback;
import com.velvolor.game.callback.ShowEventCallback;
import com.velvolor.game.callback.ShowGuideCallback;
import com.velvolor.game.callback.ShowHLCardCallback;
import com.velvolor.game.callback.ShowHighLowBetCallback;
import com.velvolor.game.callback.ShowJewelSlotCallback;
import com.velvolor.game.callback.ShowLoginCallback;
import com.velvolor.game.callback.ShowMarketCallback;
import com.velvolor.game.callback.ShowMiniPokerCallback;
import com.velvolor.game.callback.ShowMonkeySlotCallback;
import com.velvolor.game.callback.ShowProfileCallback;
import com.velvolor.game.callback.ShowRechargeCallback;
import com.velvolor.game.callback.ShowTopPlayerCallback;
import com.velvolor.game.callback.ShowUIExampleCallback;
import com.velvolor.game.callback.ShowVIPCallback;
import com.velvolor.game.callback.TransferCallback;
import com.velvolor.game.callback.UpdateStarLevelCallback;
import com.velvolor.game.core.BuyInDialog;
import com.velvolor.game.core.playingcard.poker.PokerBetDialog;
import com.velvolor.game.ui.AppDialog;

public class ListModuleDialog extends AppDialog {

    public ListModuleDialog() {
        super("Các chức năng cần test", true);
        // Removes the bottom padding under the dialog's button row.
        getButtonsTable().padBottom(0f);
    }

    private void addButton(Table table, String text, Callback callback) {
        // Every button is at least 208 wide and 48 high and grows to fill its column.
        table.add(UI.createTextButton(text, "default", callback)).width(208).height(48).fillX().growX();
    }

    @Override
    protected void createUI(Table contentTable) {
        Table table = new Table();
        table.defaults().space(8f);
        // The scroll pane is limited to 70% of the client height, so the list scrolls instead of
        // growing past the screen.
        contentTable.add(new ScrollPane(table)).height(GU.clientHeight() * 0.7f).expand();

        // Parallel arrays: statusNames[i] labels the button that alerts with statusCodes[i], so
        // both arrays must have the same length.
        int[] statusCodes = {0, 17, 18, 51, 52};
        String[] statusNames = {
                "thường",
                "hết xu",
                "đăng ký",
                "tải lại",
                "active"
        };
        for (int i = 0; i < statusCodes.length; i++) {
            // Copying into locals gives the lambda an effectively final value; the loop index
            // itself could not be captured.
            int statusCode = statusCodes[i];
            String statusName = statusNames[i];
            addButton(table, "Cảnh báo " + statusName, () -> GU.alert("Đầu voi phất ngọn cờ vàng,\nSơn thôn mấy cõi chiến trường xông pha\nChông gai một cuộc quan hà,\nDù khi chiến tử còn là hiển linh", statusCode));
        }
        table.row();

        addButton(table, "ActivatePhoneCallback phone", new ActivatePhoneCallback(() -> GU.alert("REFRESH CALL BACK", 0)));
        addButton(table, "BuyAvatar", new BuyAvatarCallback());
        addButton(table, "ChangePassword", new ChangePasswordCallback());
        addButton(table, "ChangePhone", new ChangePhoneCallback(() -> GU.alert("REFRESH CALL BACK", 0), "0123456789"));
        addButton(table, "RefineProfile", new RefineProfileCallback());
        table.row();

        addButton(table, "ShowEvent", new ShowEventCallback(null, null));
        addButton(table, "Register", new RegisterCallback());
        addButton(table, "ListScratchCard", new ListScratchCardCallback("CAPTION", (byte) 10));
        // The player's nickname is read when the dialog is built, not when the button is clicked.
        addButton(table, "ResetPassword", new ResetPasswordCallback(GU.getCPlayer().getNickName()));
        addButton(table, "HighLowBet", new ShowHighLowBetCallback());
        table.row();
        addButton(table, "HLCard", new ShowHLCardCallback());
        addButton(table, "ShowVIP", new ShowVIPCallback());
        addButton(table, "ShowTopPlayer", new ShowTopPlayerCallback());
        addButton(table, "ShowRecharge", new ShowRechargeCallback(null));
        addButton(table, "ConfirmNaviagate", new ShowConfirmNavigateCallback("vh://showRecharge", "Đầu voi phất ngọn cờ vàng,\nSơn thôn mấy cõi chiến trường xông pha\nChông gai một cuộc quan hà,\nDù khi chiến tử còn là hiển linh", "YES", "NO", 10000L, "https://opengameart.org/sites/default/files/paper-horiz.png", true));
        table.row();
        addButton(table, "ShowMonkeySlot", new ShowMonkeySlotCallback());
        addButton(table, "ShowCPlayerProfile", new ShowCPlayerProfileCallback("SECURITY"));
        addButton(table, "MiniPoker", new ShowMiniPokerCallback());
        addButton(table, "ShowJewelSlot", new ShowJewelSlotCallback());
        // Math.random() * 2 lies in [0, 2), so after floor the last argument is 0 or 1 and changes
        // between dialog builds.
        addButton(table, "NotifyJackpot", new NotifyJackpotCallback("jewel_slot", (byte) 0, 1000, "songoku", 74839479L, (byte) Math.floor(Math.random() * 2)));
        table.row();

        addButton(table, "ShowGuide", new ShowGuideCallback("MiniPoker"));
        addButton(table, "ShowMarket", new ShowMarketCallback(null));
        addButton(table, "ShowProfile", new ShowProfileCallback(0L));
        addButton(table, "IM", new IMCallback(null));
        addButton(table, "Feedback", new FeedbackCallback());
        table.row();

        addButton(table, "ShowUIExample", new ShowUIExampleCallback());
        addButton(table, "Transfer", new TransferCallback(0L, "master"));

        addButton(table, "UpdateStarLevel", new UpdateStarLevelCallback(0, 1, "Diamond"));

        addButton(table, "ShowLogin", new ShowLoginCallback());
        // Closes the web socket connection directly, so the app's reaction to losing the
        // connection can be checked.
        addButton(table, "Disconnect", () -> GU.getWebSocketClient().close());
        table.row();

        addButton(table, "Poker bet", () -> new PokerBetDialog(1000L, 100L, 10000L, 100, null).show());
        addButton(table, "BuyIn", () -> BuyInDialog.prompt((byte) 0, 20_000_000L, 100L, 10_000_000L, 10, null));
        addButton(table, "Ribbon message", () -> {
            // The dialog is hidden after showing the ribbon, so the ribbon is not covered.
            GU.currentPlace.debugShowRibbonMessage(null);
            hide();
        });
        addButton(table, "Throw item", () -> new ThrowItemDialog(item -> {

        }).show(GU.getStage()));
        // Asks for a URI and ignores null or empty input. The open is posted with
        // Gdx.app.postRunnable so it runs on the render thread, and failures go to
        // GU.handleException.
        addButton(table, "URI", () -> GU.getTextInputHelper().prompt("Enter uri", "", false, input -> {
            if (input != null && !input.isEmpty()) {
                Gdx.app.postRunnable(() -> {
                            try {
                                GU.openCustomizedURI(input);
                            } catch (Exception ex) {
                                GU.handleException(ex);
                            }
                        }
                );
            }
        }));
    }

}
