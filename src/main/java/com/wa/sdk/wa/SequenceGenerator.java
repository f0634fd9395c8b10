/*
 * Singleton that issues numbered IDs, "h<n>" for heartbeats and "n<n>" for events, and saves each
 * counter to the "wa_sdk_config" preferences after every call so numbering resumes after a
 * restart. `init` must run first; before it, both methods return "n1".
 */
package com.wa.sdk.wa;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;

public class SequenceGenerator {
    private static SequenceGenerator instance = null;

    private boolean initialized = false;
    private long eventSequence = 1;
    private long heartbeatSequence = 1;
    private WASharedPrefHelper prefHelper;

    public static SequenceGenerator getInstance() {
        synchronized (SequenceGenerator.class) {
            if (instance == null) {
                instance = new SequenceGenerator();
            }
            return instance;
        }
    }

    private SequenceGenerator() {

    }

    public void init(Context context) {

        // Later calls are ignored, so counters are loaded from preferences only once.
        if (initialized) {
            return;
        }

        prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(),
                "wa_sdk_config");

        eventSequence = prefHelper.getLong("wa_event_sequence_num", 1L);
        heartbeatSequence = prefHelper.getLong("wa_heartbeat_sequence_num", 1L);

        initialized = true;
    }

    public synchronized String nextHeartbeatId() {
        if (!initialized) {
            return "n1";
        }

        // Starting with "" makes this string concatenation; `'h' + heartbeatSequence` alone would
        // add the character's code to the number.
        String result = 'h' + "" + heartbeatSequence++;

        // Wraparound trace: a counter at 1000000 returns "h1000000", then becomes 1000001, is
        // reset to 1 and saved, so IDs run from 1 to 1000000.
        if (heartbeatSequence > 1000000) {
            heartbeatSequence = 1;
        }
        prefHelper.saveLong("wa_heartbeat_sequence_num", heartbeatSequence);
        return result;
    }

    public synchronized String nextEventId() {
        if (!initialized) {
            return "n1";
        }

        String result = 'n' + "" + eventSequence++;

        if (eventSequence > 1000000) {
            eventSequence = 1;
        }
        prefHelper.saveLong("wa_event_sequence_num", eventSequence);
        return result;
    }
}
