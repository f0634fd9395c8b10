package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's online config (/v4/config/client.do) and the install reports
 * (/v2/event/install/first_launch.do) of the stand-in server.
 */
public class Config {
    public static final String APP_ID = "10001";

    /** Values of the online config; tests may change them. */
    public final Map<String, Object> values = new LinkedHashMap<>();
    /** Client ids of the devices the config marks as test devices. */
    public final Set<String> testDevices = new HashSet<>();
    /** The install reports received, one form each. */
    public final List<Map<String, String>> installReports = new ArrayList<>();

    Config() {
        values.put("privacyUrl", StubServer.HOST + "/game/privacy.html");
        values.put("privacyUpdateTime", "2026-01-01");
        values.put("enableBindAccount", 1);
        values.put("enableUnbindAccount", 1);
        values.put("enableNewAccount", 1);
        values.put("enableChangeAccount", 1);
        values.put("userCenterStatusV2", 1);
        values.put("isOpenAccountDelete", 1);
        values.put("accountDeleteBufferDays", 15);
        values.put("deletingAccountRemind", 1);
        values.put("deleteAccountProtocolURL", StubServer.HOST + "/game/privacy.html");
        values.put("openUrl", StubServer.HOST + "/ghg/download.html");
        values.put("isOpenKefuV2", 1);
        values.put("kefuEntranceId", "E-GAME");
        values.put("isOpenGameReview", 1);
        values.put("kefuGameReviewEntranceId", "E-REVIEW");
    }

    void register(StubServer server) {
        server.handle("/api/v4/config/client.do", request -> {
            if (!APP_ID.equals(request.get("appId"))) {
                return StubServer.Answer.json(StubServer.result(4001, "Unknown app"));
            }
            JSONObject json = StubServer.result(200, "ok");
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            json.put("isTestDevice", testDevices.contains(request.get("clientId")) ? 1 : 0);
            return StubServer.Answer.json(json);
        });
        server.handle("/api/v2/event/install/first_launch.do", request -> {
            if (!APP_ID.equals(request.get("appId")) || request.get("clientId").isEmpty()) {
                return StubServer.Answer.json(StubServer.result(400, "Missing appId or clientId"));
            }
            synchronized (installReports) {
                installReports.add(request.form);
            }
            return StubServer.Answer.json(StubServer.result(200, "ok"));
        });
    }
}
