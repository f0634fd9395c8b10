/*
 * Turns WAEvent calls and activity lifecycle changes into Event objects and delivers them over
 * HTTP. A regular event gets a mapped name from the custom XML mapping, the reserved-name set or a
 * 'ghw_self_' prefix, plus shared device and user properties, and is posted on the executor. When
 * the device is offline or the post fails, the event goes into a file cache, which is drained one
 * event at a time. Session events come from counting started activities plus a five-minute
 * main-thread heartbeat; they go through scheduleRetry, which retries with growing delays instead
 * of caching. init must complete before track sends anything.
 */
package com.wa.sdk.wa.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.wa.sdk.common.WAActivityManager;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WAEventType;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.BaseTrackingCommand;
import com.wa.sdk.wa.EventUploader;
import com.wa.sdk.wa.ObjectFileCache;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SequenceGenerator;
import com.wa.sdk.wa.WASdkException;
import com.wa.sdk.wa.WrappedSdkException;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.track.model.Event;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A lazy singleton whose constructor fills the reserved-name set; it also acts as the callback for
 * its own handler's heartbeat messages.
 */
public final class WATrackManager implements Handler.Callback {

    /** single instance */
    private static WATrackManager instance;

    /** send event with http */
    private BaseTrackingCommand httpClient = new EventUploader(8000);

    /** started activities, used to detect the app going to background */
    private final Set activeActivities = new HashSet();

    /** configuration cache */
    private WASharedPrefHelper prefHelper;

    /** common properties */
    private final Map commonProperties = new HashMap<String, Object>();

    /** event mapping(custom -> official) */
    private final Map<String, String> eventNameMapping = new HashMap<>();

    /**
     * Bound to the main looper, so heartbeat messages and every EventRetryTask posted by
     * scheduleRetry run on the main thread; message code 1 is the session heartbeat.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Set only at the end of the first successful init; until then track drops events.
     */
    private boolean initialized = false;
    /**
     * Start of the current foreground session, reset when the first activity starts and sent as
     * startTime in every session event.
     */
    private long sessionStartTime = System.currentTimeMillis();
    /**
     * Stays null if init has not run or ObjectFileCache.open returned null; in that case events
     * are neither cached nor resent.
     */
    private ObjectFileCache eventCache;
    /**
     * Names in this set keep their name unchanged instead of receiving the 'ghw_self_' prefix.
     */
    private final Set reservedEventNames = new HashSet();
    /**
     * True while a cache drain chain is running, so a repeated init does not start a second,
     * parallel drain.
     */
    private boolean cacheSending = false;
    /**
     * True right after init refreshed the session id, so the first activity start reuses that id
     * instead of generating another.
     */
    private boolean sessionIdPending = false;

    private WANetworkObserver networkObserver = new WANetworkObserver() {

        @Override
        public void onNetworkStateChanged(boolean connected, NetworkInfo newNetwork,
                                          NetworkInfo oldNetwork) {
            // Disconnects are ignored, so 'network' keeps the last connected type until the next
            // connection.
            if (!connected) {
                return;
            }
            NetworkInfo currentNetwork = WANetworkManager.getInstance().getCurrentNetwork();
            commonProperties.put("network", null == currentNetwork ? "_unknown" : currentNetwork.getTypeName());
        }
    };

    private WATrackManager() {
        loadReservedNames();
    }

    public static WATrackManager getInstance() {
        // Every call takes the class lock, not only the first.
        synchronized (WATrackManager.class) {
            if (null == instance) {
                instance = new WATrackManager();
            }
            return instance;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Only code 1, the heartbeat, is handled here; returning false leaves other messages to
        // the handler's default handling.
        if (msg.what != 1) {
            return false;
        }

        Activity activity = (Activity)msg.obj;
        // A type 2 session event reports the session as still running, with its start time and
        // now; reposting the same message repeats this every five minutes until the last activity
        // stops.
        trackSession(activity, sessionStartTime, System.currentTimeMillis(), 2);
        Message message = Message.obtain();
        message.obj = activity;
        message.what = 1;
        handler.sendMessageDelayed(message, 5 * 60 * 1000L);

        return true;
    }

    /**
     * Can be called more than once: every call refreshes the app session id, while later calls
     * only send ghw_startup and restart the cache drain if none is running.
     */
    public synchronized void init(Context context) {


        SequenceGenerator.getInstance().init(context);

        WASdkProperties.getInstance().updateAppSessionId();
        if (initialized) {
            //send ghw_startup
            track(context, new WAEvent.Builder().setDefaultEventName("ghw_startup").build());

            //send network cached
            if (null != eventCache && !cacheSending) {
                eventCache.loadExistingFiles();
                sendCachedEvent();
            }

            return;
        }

        // use application context
        Context appContext = context.getApplicationContext();
        prefHelper = WASharedPrefHelper.newInstance(appContext, "wa_sdk_track_config");
        WANetworkManager.getInstance().registerNetworkObserver(networkObserver);

        String baseUrl = WAUtil.getMataDataFromManifest(appContext, "com.wa.sdk.track.BASE_URL");
        // A missing URL throws before initialized is set, so the manager stays uninitialized and
        // track keeps dropping events.
        if(StringUtil.isEmpty(baseUrl)){
            throw new IllegalStateException("Can't find com.wa.sdk.track.BASE_URL meta in you AndroidManifest.xml");
        }
        // Every Event built here shares this client, so all posts go to the manifest base URL
        // followed by '/v3.do'.
        httpClient.setTrackingUrl(baseUrl + "/v3.do");
        // Device info, the name mapping and the cache must exist before the cache drain and the
        // ghw_startup event sent below.
        collectDeviceInfo(appContext);
        loadEventMapping(appContext);
        initEventCache(appContext);

        // send network cached.
        sendCachedEvent();

        ((Application)appContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Must be set before ghw_startup is tracked, because track returns early while it is
        // false.
        initialized = true;

        // The session id made here is kept for the first foreground session; onActivityStarted
        // clears the flag.
        if (!sessionIdPending) {
            WASdkProperties.getInstance().updateSessionId();
            sessionIdPending = true;
        }

        // send ghw_startup
        track(context, new WAEvent.Builder().setDefaultEventName("ghw_startup").build());
    }

    //WA internal api
    synchronized void track(Context context, WAEvent event) {

        // Events tracked before init completes are dropped, not queued.
        if (!initialized) {
            LogUtil.d(SdkConstants.sdkTag, "WASdkTrack--Uninitialized or initialize failed");
            return;
        }

        // Only events enabled for the 'WINGA' channel are sent, and that channel's name, values
        // and value are used throughout.
        if (!event.isChannelEnabled("WINGA")) {
            LogUtil.d(SdkConstants.sdkTag, "WASdkTrack--WA track was disabled by event :" + event.getDefaultEventName());
            return;
        }

        String eventName = event.getChannelEventName("WINGA");

        if (StringUtil.isEmpty(eventName)) {
            LogUtil.e(SdkConstants.sdkTag, "WASdkTrack--Error: eventName was null");
            return;
        }

        // event params.
        Map params = event.getChannelEventValues("WINGA");
        // Channel values take priority; the default values are used only when the channel has
        // none.
        if (null == params) {
            params = event.getDefaultEventValues();
        }
        // cal wa sdk sign.
        if ("ghw_user_create".equals(eventName) || "ghw_user_info_update".equals(eventName)) {
            // osign is the MD5 hex of app id, app key, user id, server id and device id joined in
            // that order; if MD5 is unavailable the event is dropped.
            StringBuilder str = new StringBuilder();
            str.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getUserId())
                    .append(WASdkProperties.getInstance().getServerId())
                    .append(WASdkProperties.getInstance().getDeviceId());
            try {
                params.put("osign", WAUtil.getMD5Hex(str.toString()));
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(SdkConstants.sdkTag, "EventName \"" + eventName + "\" get osign error: " + LogUtil.getStackTrace(e));
                return;
            }
        }
        // if ghw_user_import params contain server id, need reset serverId
        if ("ghw_user_import".equals(eventName)) {
            // The server id is stored before the Event is built below, so this same event already
            // carries the imported server id.
            if (params.containsKey("serverId")) {
                String serverId = String.valueOf(params.get("serverId"));
                if (!StringUtil.isEmpty(serverId)) {
                    WASdkProperties.getInstance().setServerId(serverId);
                }
            }
        }

        // get official event mapping.
        String mappingName;
        // An XML mapping entry always wins. Otherwise a name such as 'level_up' that is not
        // reserved becomes 'ghw_self_level_up', while reserved names, already prefixed names and
        // 'iap_self_hand_transaction_event' stay unchanged.
        if (eventNameMapping.containsKey(eventName)) {
            mappingName = eventNameMapping.get(eventName);
        } else if (!reservedEventNames.contains(eventName)
                && !eventName.startsWith("ghw_self_")
                && !eventName.equals("iap_self_hand_transaction_event")) {
            mappingName = "ghw_self_" + eventName;
        } else {
            mappingName = eventName;
        }

        Event requestEvent = new Event(WASdkProperties.getInstance().getSdkAppId(),
                WASdkProperties.getInstance().getDeviceId(),
                httpClient, mappingName, event.getChannelValue("WINGA"));
        requestEvent.setFingerId(WASdkProperties.getInstance().getClientId());
        requestEvent.setSessionId(WASdkProperties.getInstance().getSessionId());
        requestEvent.setAppSessionId(WASdkProperties.getInstance().getAppSessionId());
        requestEvent.setUserId(WASdkProperties.getInstance().getUserId());
        requestEvent.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        requestEvent.setServerId(WASdkProperties.getInstance().getServerId());
        // The order comes from the event sequence, which is separate from the heartbeat sequence
        // used by trackSession.
        String order = SequenceGenerator.getInstance().nextEventId();
        requestEvent.setEventOrder(order);

        // change common properties(current level).
        commonProperties.put("level", WASdkProperties.getInstance().getLevel());
        // Common properties are added first, then the event's own params.
        requestEvent.addUserDefine(commonProperties);
        requestEvent.addUserDefine(params);
        
        // detect current network state.
        if (!WANetworkManager.getInstance().isNetworkConnected()) {
            LogUtil.e(SdkConstants.sdkTag, "WASdkTrack--No network connection: " + eventName);
            cacheEvent(requestEvent);
            return;
        }

        // Marked as not from the cache, so a non-200 result later puts it into the cache through
        // handleSendResult.
        sendEvent(requestEvent, false);
    }

    /**
     * Counts started activities to detect when the app enters and leaves the foreground;
     * registered once, by the first init.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Locked on activeActivities, the same lock the stop callback uses, so counting and
            // session changes do not interleave.
            synchronized (activeActivities) {
                // Only the first started activity opens a session: a new session id unless init
                // just made one, a new start time, a type 0 session event, and a heartbeat due in
                // five minutes.
                if (activeActivities.size() < 1) {
                    //update sessionId
                    if (!sessionIdPending) {
                        WASdkProperties.getInstance().updateSessionId();
                    }
                    sessionIdPending = false;
                    sessionStartTime = System.currentTimeMillis();
                    trackSession(activity, sessionStartTime, sessionStartTime, 0);

                    // Any earlier heartbeat is removed so that only one is ever pending.
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }

                    Message message = Message.obtain();
                    message.obj = activity;
                    message.what = 1;
                    handler.sendMessageDelayed(message, 5 * 60 * 1000L);
                }

                // The set ignores repeats, so the same activity started twice counts once.
                activeActivities.add(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Records the resumed activity as the SDK's current activity.
            WAActivityManager.getInstance().setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (activeActivities) {
                activeActivities.remove(activity);
                // When the last started activity stops, the heartbeat is cancelled and a type 1
                // session event reports the session's start and stop times.
                if (activeActivities.size() < 1) {
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    trackSession(activity, sessionStartTime, System.currentTimeMillis(), 1);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * load event name custom mapping file(res/xml/wa_event_mapping.xml)
     */
    private void loadEventMapping(Context appContext) {
        // Looks up res/xml/wa_event_mapping.xml by name; 0 means the app ships no mapping, so only
        // the default naming applies.
        int resId = appContext.getResources().getIdentifier("wa_event_mapping", "xml", appContext.getPackageName());
        if (0 == resId) {
            LogUtil.d(SdkConstants.sdkTag, "WASdkTrack--No custom event type mapping file named \"wa_event_mapping.xml\" found in res/xml folder");
            return;
        }
        try {
            XmlPullParser parser = appContext.getResources().getXml(resId);
            int eventType = parser.getEventType();
            String sdk = "";
            String ghw = "";
            // Each item element's first attribute gives the custom name and its text gives the
            // official name. The pair is stored at the closing tag only when both are non-empty,
            // then both are reset; an item with attribute value buy and text ghw_buy maps buy to
            // ghw_buy.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("item".equals(name)) {
                            sdk = parser.getAttributeValue(0);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        ghw = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (!StringUtil.isEmpty(sdk) && !StringUtil.isEmpty(ghw)) {
                            eventNameMapping.put(sdk, ghw);
                        }
                        sdk = "";
                        ghw = "";
                        break;
                }
                eventType = parser.next();
            }
        } catch (Resources.NotFoundException e) {
            LogUtil.e(SdkConstants.sdkTag, LogUtil.getStackTrace(e));
        } catch (XmlPullParserException e) {
            LogUtil.e(SdkConstants.sdkTag, LogUtil.getStackTrace(e));
        } catch (IOException e) {
            LogUtil.e(SdkConstants.sdkTag, LogUtil.getStackTrace(e));
        }
    }

    /**
     * load all reserved event name
     */
    private void loadReservedNames() {
        // Runs from the constructor and collects the values of the static fields of WAEventType
        // and ReservedEventNames, whatever the fields are named.
        synchronized (reservedEventNames) {

            //WAEventType fields name
            Map<String, Field> eventTypeFields = BeanRefUtil.getFields(WAEventType.class);
            for (Map.Entry<String, Field> item : eventTypeFields.entrySet()){
                try {
                    Field field = item.getValue();
                    field.setAccessible(true);

                    // Only static fields are read, because field.get(null) has no instance to read
                    // from.
                    if (Modifier.isStatic(field.getModifiers())) {
                        String name = String.valueOf(field.get(null));
                        // The bare 'ghw_self_' value and empty values are skipped, so only full
                        // event names become reserved.
                        if (!"ghw_self_".equals(name) && !StringUtil.isEmpty(name)) {
                            reservedEventNames.add(name);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            //ReservedEventNames fields name
            Map<String, Field> reservedNameFields = BeanRefUtil.getFields(ReservedEventNames.class);
            // Same filtering as above, applied to the second class.
            for(Map.Entry<String, Field> item : reservedNameFields.entrySet()){
                try {
                    Field field = item.getValue();
                    field.setAccessible(true);

                    if (Modifier.isStatic(field.getModifiers())) {
                        String name = String.valueOf(field.get(null));
                        if (!"ghw_self_".equals(name) && !StringUtil.isEmpty(name)) {
                            reservedEventNames.add(name);
                        }
                    }

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initEventCache(Context context) {
        // cache directory for WA
        File cacheDirectory = new File(FileUtil.getExternalCacheDir(context), "/track/event");
        eventCache = ObjectFileCache.open(cacheDirectory);
        // A null cache disables caching without failing init.
        if(null != eventCache){
            eventCache.setMaxSize(20);
        }
    }

    /**
     * Drains the cache one event at a time. It sends the first cached event, and handleSendResult
     * calls back here after each reply until the cache is empty or the network is down;
     * cacheSending stays true for the whole chain.
     */
    private void sendCachedEvent() {
        if (null == eventCache) {
            return;
        }

        cacheSending = true; // sending
        Event cachedEvent = (Event) eventCache.getFirst();
        if (null == cachedEvent) {
            cacheSending = false; // sending all
            return;
        }
        // Going offline ends the drain, and in this class only a later init starts it again.
        if (!WANetworkManager.getInstance().isNetworkConnected()) {
            LogUtil.e(SdkConstants.sdkTag, "WASdkTrack--No network connection: " + cachedEvent.getEvent());
            cacheSending = false; // sending all

            return;
        }

        sendEvent(cachedEvent, true);
    }

    private void collectDeviceInfo(Context context) {
        // Device values are gathered once at init and sent with every event; only 'network' and
        // 'level' are refreshed later.
        commonProperties.put("tz", WAUtil.getTimeZone());
        commonProperties.put("device", Build.DEVICE);
        commonProperties.put("product", Build.PRODUCT);
        commonProperties.put("model", Build.MODEL);
        commonProperties.put("deviceBrand", Build.BRAND);
        commonProperties.put("deviceType", Build.BRAND + " " + Build.MODEL);
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or missing network info is reported as '_unknown'.
        commonProperties.put("op", null == tm ? "_unknown" : tm.getNetworkOperatorName());
        NetworkInfo currentNetwork = WANetworkManager.getInstance().getCurrentNetwork();
        commonProperties.put("network", null == currentNetwork ? "_unknown" : currentNetwork.getTypeName());
        commonProperties.put("os", ("Android " + Build.VERSION.RELEASE));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Resolution is width*height in pixels, for example 1080*1920.
        commonProperties.put("resolution", metrics.widthPixels + "*" + metrics.heightPixels);
        commonProperties.put("level", WASdkProperties.getInstance().getLevel());
    }

    private void cacheEvent(Event event) {
        if(null == eventCache || null == event){
            return;
        }
        // Events named ghw_heartbeat are never kept for resending.
        if ("ghw_heartbeat".equals(event.getEvent())) {
            return;
        }
        eventCache.put(event);
    }

    /**
     * The post runs on an executor thread; its result, including the local codes 404 and 408 for
     * the two SDK exceptions, reaches handleSendResult on that same thread.
     */
    private synchronized void sendEvent(final Event event, final boolean fromCache) {

        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                WAResult result;
                try {
                     result = event.post();
                } catch (WrappedSdkException ex) {
                    result = new WAResult(404, "Network error!");
                } catch (WASdkException e) {
                    result = new WAResult(408, "Http request timeout!");
                }
                LogUtil.i(SdkConstants.sdkTag, "WASdkTrack--Response Code: " + result.getCode() + " -- EventName:" + event.getEvent());
                WALogcat.logEventPost(event, startTime, System.currentTimeMillis(), result);
                handleSendResult(event, result, fromCache);
            }
        });
    }

    /**
     * Schedule delivery of the event after retryCount minutes
     */
    synchronized void scheduleRetry(final Event event, final int retryCount) {
    	// The delay is retryCount minutes, so count 0 runs at once and count 3 waits 180000 ms. If
    	// each post fails promptly, attempts happen about 0, 1, 3 and 6 minutes after the first;
    	// the task with count 4 then does nothing.
    	handler.postDelayed(new EventRetryTask(this, retryCount, event), retryCount * 1000 * 60);
    }

    /**
     * For a cached event, the eldest entry is removed with a flag telling whether the post
     * returned 200, and then the next one is sent. For a fresh event, any non-200 result stores it
     * for a later drain.
     */
    private void handleSendResult(Event event, WAResult result, boolean fromCache) {
        if (fromCache) {
            eventCache.removeEldest(200 == result.getCode());
            sendCachedEvent();// send next
        } else if (200 != result.getCode()) {
            cacheEvent(event);
        }
    }

    /**
     * Session events skip the file cache: scheduleRetry with count 0 posts them from the
     * main-thread handler and retries up to three more times. sessionType is 0 on first start, 1
     * on last stop and 2 on each heartbeat; unlike track, this sets the publish channel and uses
     * the heartbeat sequence.
     */
    private void trackSession(final Activity activity, final long startTime, final long nowTime, int sessionType) {
        Event requestEvent = new Event(WASdkProperties.getInstance().getSdkAppId(), WASdkProperties.getInstance().getDeviceId(), httpClient, "ghw_session", 0.0F);
        requestEvent.setFingerId(WASdkProperties.getInstance().getClientId());
        requestEvent.setAppSessionId(WASdkProperties.getInstance().getAppSessionId());
        requestEvent.setSessionId(WASdkProperties.getInstance().getSessionId());
        requestEvent.setUserId(WASdkProperties.getInstance().getUserId());
        requestEvent.setServerId(WASdkProperties.getInstance().getServerId());
        String order = SequenceGenerator.getInstance().nextHeartbeatId();
        requestEvent.setEventOrder(order);
        requestEvent.setPublishChannel(WAUserProxy.getCurrChannel());
        commonProperties.put("level", WASdkProperties.getInstance().getLevel());
        requestEvent.addUserDefine(commonProperties);
        Map<String, Object> params = new HashMap<String,Object>();
        params.put("startTime", startTime);
        params.put("nowTime", nowTime);
        params.put("sessionType", sessionType);
        requestEvent.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        requestEvent.addUserDefine(params);

        scheduleRetry(requestEvent,0);
    }

}
