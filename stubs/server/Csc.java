package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The customer-service desk of the stand-in server (/csc/*): per user, the questions sent from the
 * help screen and the agents' messages, which stay unread until the user opens the help screen.
 * An agent acknowledges each question with a ticket number.
 */
public class Csc {
    /** One message of a user's conversation. */
    public static class Message {
        public final boolean fromAgent;
        public final String text;
        boolean read;

        Message(boolean fromAgent, String text) {
            this.fromAgent = fromAgent;
            this.text = text;
            this.read = !fromAgent;
        }
    }

    /** The conversations by user id. */
    public final Map<String, List<Message>> conversations = new LinkedHashMap<>();
    private int tickets;

    /** An agent writes to the user; the message is unread until the help screen shows it. */
    public synchronized void agentWrites(String userId, String text) {
        conversation(userId).add(new Message(true, text));
    }

    private List<Message> conversation(String userId) {
        return conversations.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    void register(StubServer server) {
        server.handle("/api/csc/unread.do", request -> {
            if (!Config.APP_ID.equals(request.get("appId")) || request.get("userId").isEmpty()) {
                return StubServer.Answer.json(StubServer.result(400, "Missing appId or userId"));
            }
            int count = 0;
            synchronized (this) {
                for (Message message : conversation(request.get("userId"))) {
                    count += message.read ? 0 : 1;
                }
            }
            return StubServer.Answer.json(StubServer.result(200, "ok").put("count", count));
        });
        server.handle("/api/csc/messages.do", request -> {
            if (!Config.APP_ID.equals(request.get("appId")) || request.get("userId").isEmpty()) {
                return StubServer.Answer.json(StubServer.result(400, "Missing appId or userId"));
            }
            JSONArray list = new JSONArray();
            synchronized (this) {
                for (Message message : conversation(request.get("userId"))) {
                    list.put(new JSONObject().put("fromAgent", message.fromAgent).put("text", message.text));
                    message.read = true;
                }
            }
            return StubServer.Answer.json(StubServer.result(200, "ok").put("messages", list));
        });
        server.handle("/api/csc/send.do", request -> {
            if (!Config.APP_ID.equals(request.get("appId")) || request.get("userId").isEmpty()
                    || request.get("text").trim().isEmpty()) {
                return StubServer.Answer.json(StubServer.result(400, "Missing appId, userId or text"));
            }
            int ticket;
            synchronized (this) {
                ticket = ++tickets;
                conversation(request.get("userId")).add(new Message(false, request.get("text")));
                agentWrites(request.get("userId"), "Ticket " + ticket + " (" + request.get("entrance")
                        + "): we have your message \"" + request.get("text").trim() + "\" and will answer here.");
            }
            return StubServer.Answer.json(StubServer.result(200, "ok").put("ticket", ticket));
        });
    }
}
