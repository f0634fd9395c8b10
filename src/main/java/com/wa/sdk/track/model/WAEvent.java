package com.wa.sdk.track.model;

import android.content.Context;

import com.wa.sdk.track.WATrackProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A tracking event: a name, a value and named parameters, sent to every tracking channel that the
 * event does not disable. Built with {@link Builder}.
 */
public class WAEvent {
    /**
     * Null when the Builder never set a name; build does not check it.
     */
    private final String defaultEventName;
    /**
     * 0 when the Builder never set a value.
     */
    private final float defaultValue;
    private final Map<String, Object> defaultEventValues;
    private final Set<String> disabledChannels;

    private WAEvent(Builder builder) {
        this.defaultEventName = builder.defaultEventName;
        this.defaultValue = builder.defaultValue;
        // Copied, so later changes to the Builder do not reach this event and one Builder can
        // build several separate events; the copy is shallow and the value objects are shared.
        this.defaultEventValues = new HashMap<>(builder.defaultEventValues);
        this.disabledChannels = new HashSet<>(builder.disabledChannels);
    }

    public void track(Context context) {
        WATrackProxy.trackEvent(context, this);
    }

    public String getDefaultEventName() {
        return defaultEventName;
    }

    /**
     * Never null, and may be changed by the tracking module (it adds its signature to it).
     */
    public Map<String, Object> getDefaultEventValues() {
        // The same map goes to every module in turn, so what one module adds is seen by the
        // modules after it.
        return defaultEventValues;
    }

    public boolean isChannelEnabled(String channel) {
        // Exact, case-sensitive match against the names passed to disableChannel.
        return !disabledChannels.contains(channel);
    }

    /**
     * The name sent to a channel. No channel has a name of its own, so this is the default name.
     */
    public String getChannelEventName(String channel) {
        return defaultEventName;
    }

    /**
     * The parameters of a channel, or null when it has none of its own and takes the default
     * values; no channel has its own.
     */
    public Map<String, Object> getChannelEventValues(String channel) {
        return null;
    }

    /**
     * The value sent to a channel. No channel has a value of its own, so this is the default value.
     */
    public float getChannelValue(String channel) {
        return defaultValue;
    }

    public static class Builder {
        private String defaultEventName;
        private float defaultValue;
        /**
         * Final, so setDefaultEventValues empties and refills this map in place instead of
         * replacing it.
         */
        private final Map<String, Object> defaultEventValues = new HashMap<>();
        private final Set<String> disabledChannels = new HashSet<>();

        public Builder() {
        }

        public Builder setDefaultEventName(String eventName) {
            this.defaultEventName = eventName;
            return this;
        }

        public Builder setDefaultValue(float value) {
            this.defaultValue = value;
            return this;
        }

        /**
         * Replaces the parameters added so far.
         */
        public Builder setDefaultEventValues(Map<String, Object> eventValues) {
            defaultEventValues.clear();
            // With a null argument the clear above has already run, so the Builder is left with no
            // parameters before this throws.
            defaultEventValues.putAll(eventValues);
            return this;
        }

        public Builder addDefaultEventValue(String key, Object value) {
            // A key that is added again keeps only the last value.
            defaultEventValues.put(key, value);
            return this;
        }

        /**
         * The event is not sent to this channel (a platform name such as "WINGA").
         */
        public Builder disableChannel(String channel) {
            // Disabling the same channel twice has the same effect as once.
            disabledChannels.add(channel);
            return this;
        }

        public WAEvent build() {
            // The Builder stays usable after this; each call builds a new, independent event.
            return new WAEvent(this);
        }
    }
}
