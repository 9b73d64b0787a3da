package com.velvolor.game.place;

import com.velvolor.game.ui.FloatAccordion;

/**
 * Makes the float accordion that FloatAccordion.show puts on the stage when none of its class is
 * there yet.
 */
public interface FloatAccordionFactory {
    FloatAccordion create();
}
