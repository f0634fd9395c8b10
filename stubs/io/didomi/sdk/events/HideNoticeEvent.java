package io.didomi.sdk.events;

/**
 * Stand-in for Didomi's HideNoticeEvent (not served by any registry).
 */
public class HideNoticeEvent {
}
