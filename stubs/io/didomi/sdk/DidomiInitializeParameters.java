package io.didomi.sdk;

/**
 * Stand-in for Didomi's initialize parameters (not served by any registry): the API key and the
 * notice id.
 */
public class DidomiInitializeParameters {
    public final String apiKey;
    public final String noticeId;

    public DidomiInitializeParameters(String apiKey, String localConfigurationPath, String remoteConfigurationUrl,
                                      String providerId, boolean disableDidomiRemoteConfig, String languageCode,
                                      String noticeId) {
        // Only these two values are kept; Didomi keeps all the parameters.
        this.apiKey = apiKey;
        this.noticeId = noticeId;
    }
}
