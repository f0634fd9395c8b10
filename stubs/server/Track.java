package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracking server's event endpoint (/track/v3.do) and the SDK server's queued events
 * (/api/v1/event/send/wait_send_event.do and send_event_callback.do) of the stand-in server.
 */
public class Track {
    /** The events received, as posted. */
    public final List<JSONObject> events = new ArrayList<>();
    /** The events posted while the server was down, each attempt. */
    public final List<JSONObject> refused = new ArrayList<>();
    /** Events the server holds for a user until the app reports them sent, by record id. */
    public final Map<Long, JSONObject> queued = new LinkedHashMap<>();
    /** While true the tracking server fails every post, as a server that is down. */
    public volatile boolean down;
    private long nextRecordId = 11;

    /** Queues an event for the user, as the server does for a purchase made elsewhere; returns its record id. */
    public synchronized long queue(String userId, String eventName, double price, String currencyType) throws Exception {
        long id = nextRecordId++;
        queued.put(id, new JSONObject().put("userId", userId).put("eventName", eventName).put("eventRecordId", id)
                .put("eventParams", new JSONObject().put("price", price).put("currencyType", currencyType)));
        return id;
    }

    /** The events received with that name, or refused with it when refused is true. */
    public synchronized List<JSONObject> named(String event, boolean refused) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject json : refused ? this.refused : events) {
            if (event.equals(json.optString("event"))) {
                found.add(json);
            }
        }
        return found;
    }

    public List<JSONObject> named(String event) {
        return named(event, false);
    }

    void register(StubServer server) {
        server.config.values.put("isOpenEventSend", 1);
        server.handle("/track/v3.do", request -> {
            if (down) {
                synchronized (this) {
                    refused.add(new JSONObject(request.body));
                }
                throw new IllegalStateException("Tracking server down");
            }
            JSONObject event = new JSONObject(request.body);
            if (!Config.APP_ID.equals(event.optString("appId")) || event.optString("event").isEmpty()) {
                throw new IllegalArgumentException("Missing appId or event");
            }
            synchronized (this) {
                events.add(event);
            }
            return StubServer.Answer.json(StubServer.result(200, "ok"));
        });
        server.handle("/api/v1/event/send/wait_send_event.do", request -> {
            if (!Config.APP_ID.equals(request.get("appId")) || request.get("userId").isEmpty()) {
                return StubServer.Answer.json(StubServer.result(400, "Missing appId or userId"));
            }
            JSONArray data = new JSONArray();
            synchronized (this) {
                for (JSONObject event : queued.values()) {
                    if (event.getString("userId").equals(request.get("userId"))) {
                        data.put(event);
                    }
                }
            }
            return StubServer.Answer.json(StubServer.result(200, "ok").put("data", data));
        });
        server.handle("/api/v1/event/send/send_event_callback.do", request -> {
            String[] ids = request.get("eventRecordId").split(",");
            String[] statuses = request.get("status").split(",");
            if (ids.length != statuses.length) {
                return StubServer.Answer.json(StubServer.result(400, "eventRecordId and status differ in length"));
            }
            synchronized (this) {
                for (int i = 0; i < ids.length; i++) {
                    if (!queued.containsKey(Long.parseLong(ids[i]))) {
                        return StubServer.Answer.json(StubServer.result(400, "Unknown event record " + ids[i]));
                    }
                }
                for (int i = 0; i < ids.length; i++) {
                    if ("1".equals(statuses[i])) {
                        queued.remove(Long.parseLong(ids[i]));
                    }
                }
            }
            return StubServer.Answer.json(StubServer.result(200, "ok"));
        });
    }
}
