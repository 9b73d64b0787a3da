package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;

/**
 * Verifies a phone number through the platform's phone verifier and binds it to the account; the
 * player is then verified and onDone (may be null) runs.
 * <p>ACTIVATE_PHONE: longAscii verification code (the verifier's answer). Nothing is read from the
 * reply.
 */
public class ActivatePhoneCallback implements Callback {
    private final Callback onDone;

    public ActivatePhoneCallback(Callback onDone) {
        this.onDone = onDone;
    }

    @Override
    public void call() throws Exception {
        GU.getApp().getPhoneVerifier().verify(GU.getString("ACTIVATE_PHONE"), null, null, code -> {
            // A cancelled verification sends nothing.
            if (code == null || code.isEmpty()) return;
            OutboundMessage request = new OutboundMessage("ACTIVATE_PHONE");
            request.writeLongAscii(code);
            GU.send(request, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws Exception {
                    GU.getCPlayer().setVerified(true);
                    GU.alert(GU.getString("ACTIVATE_PHONE.COMPLETE"), 0);
                    if (onDone != null) onDone.call();
                }
            }, true, true);
        });
    }
}
