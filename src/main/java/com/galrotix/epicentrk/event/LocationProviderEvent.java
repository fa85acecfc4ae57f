/*
 * Carries whether location is enabled; the field is package-visible and not final.
 */
package com.galrotix.epicentrk.event;

/**
 * событие включения геолокации
 */

public class LocationProviderEvent {

    boolean enabled;

    public LocationProviderEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
