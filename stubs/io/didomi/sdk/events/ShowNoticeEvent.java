package io.didomi.sdk.events;

/**
 * Stand-in for Didomi's ShowNoticeEvent (not served by any registry).
 */
public class ShowNoticeEvent {
}
