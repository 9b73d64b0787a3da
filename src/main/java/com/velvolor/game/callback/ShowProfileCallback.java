/*
 * Opens a player profile. The current player's own id opens the tabbed profile dialog directly.
 * Any other id is requested from the server, but only when the current player is local, and the
 * response becomes a PlayerProfile shown in a PlayerProfileDialog.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.CPlayerProfileTabbedDialog;
import com.velvolor.game.place.PlayerProfile;
import com.velvolor.game.place.PlayerProfileDialog;

public class ShowProfileCallback implements Callback
{
    private final long id;

    public ShowProfileCallback(long id)
    {
        this.id = id;
    }

    @Override
    public void call() throws Exception
    {
        // Comparing against the current player's id lets the own profile open with no network
        // round trip.
        if (id == GU.getCPlayer().getId())
            CPlayerProfileTabbedDialog.show("PROFILE");
        else
        {
            // Non-local players cannot view other profiles: the request is skipped, only a console
            // line is printed, and no dialog appears.
            if (GU.getCPlayer().isLocal())
            {
                // The request holds the player id as a long, then a zero byte, then an empty ASCII
                // string.
                OutboundMessage request = new OutboundMessage("PLAYER_PROFILE");
                request.writeLong(id);
                request.writeByte((byte) 0);
                request.writeAscii("");
                GU.send(request, new ResponseProcessor() {
                    @Override
                    public void process(InboundMessage response) throws Exception
                    {
                        // The profile is built from the id captured by this callback together with
                        // the response stream, then shown as a dialog.
                        PlayerProfile profile = new PlayerProfile(id, response);
                        GU.showDialog(new PlayerProfileDialog(profile));
                    }
                }, true , true);
            }
            else
                System.out.println("Show profile denied");
        }
    }
}
