package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;

/**
 * Changes the verified phone: the current number is confirmed with a code, the server releases
 * it, and the new number is then activated through ActivatePhoneCallback, which runs onDone.
 * <p>CHANGE_PHONE: longAscii verification code of the current number. Nothing is read from the
 * reply.
 */
public class ChangePhoneCallback implements Callback {
    private final Callback onDone;
    private final String currentPhone;

    public ChangePhoneCallback(Callback onDone, String currentPhone) {
        this.onDone = onDone;
        this.currentPhone = currentPhone;
    }

    @Override
    public void call() throws Exception {
        GU.getApp().getPhoneVerifier().verify(GU.getString("CHANGE_PHONE"), null, currentPhone, code -> {
            if (code == null || code.isEmpty()) return;
            OutboundMessage request = new OutboundMessage("CHANGE_PHONE");
            request.writeLongAscii(code);
            GU.send(request, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws Exception {
                    GU.getCPlayer().setVerified(false);
                    new ActivatePhoneCallback(onDone).call();
                }
            }, true, true);
        });
    }
}
