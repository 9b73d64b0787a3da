package com.velvolor.game.place;

/**
 * Withdraws chips as phone credit (top-up) through one channel (the market config's
 * ChannelCode); the bank panel's form with the phone number as its one field.
 * <p>WITHDRAW_TO_PHONE: ascii channelCode, ascii phoneNumber, long amount. Nothing is read from
 * the reply.
 */
public class WithdrawToPhonePanel extends WithdrawToBankPanel {
    public WithdrawToPhonePanel(String channelCode) {
        super(channelCode, "WITHDRAW_TO_PHONE", "PHONE_NUMBER");
    }
}
