package io.didomi.sdk.events;

/**
 * Stand-in for Didomi's event listener (not served by any registry): override the events wanted.
 */
public class EventListener {
    public void consentChanged(ConsentChangedEvent event) {
    }

    public void hideNotice(HideNoticeEvent event) {
    }

    public void showNotice(ShowNoticeEvent event) {
    }
}
