/*
 * Holds one tracking event and hands itself to a BaseTrackingCommand through post. The event
 * carries identifying strings with default values, a numeric value and a map of user-defined
 * extras. toString first checks that the event name and app id are non-empty, then turns the
 * field-value map from BeanRefUtil into JSON; the sender is dropped and nested maps become nested
 * JSON objects. formatOutput renders the same map as one "key：value" line per field for display.
 * setEventOrder and both addUserDefine overloads return this, so calls can be chained.
 */
package com.wa.sdk.wa.track.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.BaseTrackingCommand;
import com.wa.sdk.wa.InvalidEventException;
import com.wa.sdk.wa.WASdkException;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.WrappedSdkException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event model.
 */
public class Event implements Serializable {
	private static final long serialVersionUID = 6846807934718750646L;

	protected String appId;

	/**
	 * Defaults such as "-1", "_unknown" and "" are the values serialized for any field the caller
	 * never sets.
	 */
	protected String userId = "-1";

	protected String gameUserId = "-1";

	protected String serverId = "_unknown";

	protected String event;

	protected String platform = "android";

	protected String deviceId = "_unknown";

	protected String fingerId = "_unknown";

	protected String sdkVersion = WASdkVersion.SDK_VER;
	protected String sessionId = "_unknown";
	protected String appSessionId = "_unknown";

	/**
	 * Captured once when the object is created, not when it is posted or serialized.
	 */
	protected long sdkTime = System.currentTimeMillis();

	protected String publishChannel = "";

	protected String eventOrder = "";

	/**
	 * Serialized through fromMap as a nested JSON object rather than a flat string.
	 */
	protected Map<String, Object> context = new HashMap<String, Object>();

	protected float value;
	/**
	 * The command that post delegates to. It never appears in output, because fromMap and
	 * formatOutput both skip BaseTrackingCommand values.
	 */
	private BaseTrackingCommand sender;

	/**
	 * Leaves value at 0 and deviceId at its default.
	 */
	public Event(String appId, BaseTrackingCommand sender, String event) {
		super();
		this.appId = appId;
		this.sdkVersion = WASdkVersion.SDK_VER;
		this.sender = sender;
		this.event = event;
	}

	public Event(String appId, String deviceId, BaseTrackingCommand sender,
			String event, float value) {
		this.appId = appId;
		this.sdkVersion = WASdkVersion.SDK_VER;
		this.sender = sender;
		this.event = event;
		this.value = value;
		this.deviceId = deviceId;
	}

	/**
	 * Copies every entry into context, overwriting keys that are already present; a null map
	 * leaves the event unchanged.
	 */
	public Event addUserDefine(Map<String, Object> defines) {
		if (defines == null) {
			return this;
		}
		context.putAll(defines);
		return this;
	}

	public Event addUserDefine(String name, String value) {
		context.put(name, value);
		return this;
	}

	/**
	 * Throws InvalidEventException for a null or empty event name before checking the app id, so
	 * when both are missing the message names eventName.
	 */
	private void validate() {
		if (StringUtil.isEmpty(event)) {
			throw new InvalidEventException("eventName must be not null");
		}
		if (StringUtil.isEmpty(appId)) {
			throw new InvalidEventException("appId must be not null");
		}
	}

	private String toJSON() {
		Map<String, Object> fieldMap = BeanRefUtil.getFieldValueMap(this);
		return fromMap(fieldMap).toString();
	}

	/**
	 * Builds JSON recursively. Null values become empty strings, sender entries are left out and
	 * nested maps become nested objects. An entry whose put throws JSONException is dropped while
	 * the remaining entries are kept.
	 */
	private JSONObject fromMap(Map<String, Object> fieldMap) {
		JSONObject json = new JSONObject();
		for (String key : fieldMap.keySet()) {
			Object value = fieldMap.get(key);
			try {
				if (value == null) {
					json.put(key, "");
				} else if (value instanceof BaseTrackingCommand) {
					// the sender is not part of the serialized event
				} else if (value instanceof Map) {
					Map<String, Object> valueMaps = (Map<String, Object>) value;
					json.put(key, fromMap(valueMaps));
				} else {
					json.put(key, value);
				}
			} catch (JSONException e) {
				// the entry is skipped
			}
		}
		return json;
	}

	/**
	 * Does not call validate, so it also works on incomplete events. Keys beginning with "shadow$"
	 * are hidden, and nested maps are printed as JSON through fromMap. Example: an event named
	 * "login" yields the line "event：login".
	 */
	public String formatOutput() {
		StringBuilder sb = new StringBuilder();
		Map<String, Object> fieldMap = BeanRefUtil.getFieldValueMap(this);
		for (String key : fieldMap.keySet()) {
			if (key.startsWith("shadow$")) {
				continue;
			}
			Object value = fieldMap.get(key);
			if (value == null) {
				// A null value prints the key with nothing after the colon.
				sb.append(key).append("：").append("\n");
			} else if (value instanceof BaseTrackingCommand) {
				continue;
			} else if (value instanceof Map) {
				Map<String, Object> valueMaps = (Map<String, Object>) value;
				sb.append(key).append("：").append(fromMap(valueMaps))
						.append("\n");
			} else {
				sb.append(key).append("：").append(value).append("\n");
			}
		}
		return sb.toString();
	}

	public String getAppId() {
		return appId;
	}

	/**
	 * Returns the live map, so edits made through it appear in later serialization.
	 */
	public Map<String, Object> getContext() {
		return context;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getEvent() {
		return event;
	}

	public String getFingerId() {
		return fingerId;
	}

	public String getGameUserId() {
		return gameUserId;
	}

	public String getPublishChannel() {
		return publishChannel;
	}

	public String getServerId() {
		return serverId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public float getValue() {
		return value;
	}

	/**
	 * Delegates to the sender given at construction and returns its result; with a null sender
	 * this throws NullPointerException.
	 */
	public WAResult post() throws WASdkException, WrappedSdkException {
		return sender.track(this);
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSessionId(String sessionId) {
		this.appSessionId = sessionId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public Event setEventOrder(String order) {
		this.eventOrder = order;
		return this;
	}

	public void setFingerId(String fingerId) {
		this.fingerId = fingerId;
	}

	public void setGameUserId(String gameUserId) {
		this.gameUserId = gameUserId;
	}

	public void setPublishChannel(String publishChannel) {
		this.publishChannel = publishChannel;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setValue(float value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Validation runs first, so an event without a name or app id raises InvalidEventException
		// instead of producing JSON.
		validate();
		return toJSON();
	}
}
