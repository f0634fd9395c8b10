package io.didomi.sdk.events;

/**
 * Stand-in for Didomi's ConsentChangedEvent (not served by any registry).
 */
public class ConsentChangedEvent {
}
