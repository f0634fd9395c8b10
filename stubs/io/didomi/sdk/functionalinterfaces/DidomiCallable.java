package io.didomi.sdk.functionalinterfaces;

/**
 * Stand-in for Didomi's callable (not served by any registry).
 */
public interface DidomiCallable {
    void call() throws Exception;
}
