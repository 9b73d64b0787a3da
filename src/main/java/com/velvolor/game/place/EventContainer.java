/*
 * Floating accordion entry for events, whose icon and open action can be set through lobby config.
 * When it is opened and EventContainerUri is set, it opens that URI; in every other case,
 * including closing, it runs ShowEventCallback. Its content is an empty group, and getEventFactory
 * returns a factory that builds new instances.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.velvolor.dic.DicNode;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ShowEventCallback;
import com.velvolor.game.ui.FloatAccordion;

public class EventContainer extends FloatAccordion {
    
    public EventContainer() {
        super("event");
    }
    
    @Override
    public String getIconName() {
        DicNode lobbyConfig = GU.getApp().lobbyConfig;
        // If the config is null or the key is missing or empty, the superclass icon is used.
        String icon = lobbyConfig == null ? 
                null : lobbyConfig.getString("EventContainerIcon");
        if ((icon == null) || icon.isEmpty()) {
            return super.getIconName();
        } else {
            return icon;
        }
    }
    
    @Override
    public Group createContent() {
        return new Group();
    }
    
    @Override
    public void updateState(boolean open) {
        DicNode lobbyConfig = GU.getApp().lobbyConfig;
        String eventUri = lobbyConfig == null ? 
                null : lobbyConfig.getString("EventContainerUri");
        if (open && eventUri != null && !eventUri.isEmpty()) {
            try {
                GU.getApp().openCustomizedURI(eventUri);
            } catch (Exception e) {
                // A failure to open the URI is only printed, whereas a failure in the callback
                // below goes to GU.handleException.
                e.printStackTrace();
            }
        } else {
            try {
                new ShowEventCallback(null, null).call();
            } catch (Exception e) {
                GU.handleException(e);
            }
        }
    }
    
    public static FloatAccordionFactory getEventFactory() {
        return new FloatAccordionFactory() {
            @Override
            public FloatAccordion create() {
                return new EventContainer();
            }
        };
    }
}
