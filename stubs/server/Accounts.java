package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The account side of the stand-in SDK server: login ways, guest, email, mobile and platform logins,
 * sign-up, verification codes, passwords, and the GHG platform's web login page. Accounts, tokens
 * and codes live in memory.
 */
public class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One SDK account. */
    public static class Account {
        public final String userId;
        public String token;
        public String email;
        public String passwordMd5;
        public String mobile;
        /** Platform (GUEST, GHG_INTEGRATION ...) to the account's id there. */
        public final Map<String, String> bound = new LinkedHashMap<>();
        public String deleteDate;

        Account(String userId) {
            this.userId = userId;
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Verification codes sent, by email or mobile. */
    public final Map<String, String> codes = new HashMap<>();
    /** Platform tokens the GHG login page issued, to the GHG user id. */
    final Map<String, String> platformTokens = new HashMap<>();
    /** The GHG user that the GHG login page signs in. */
    public String ghgUser = "ghg-70001";
    private int nextUserId = 100001;
    private final StubServer server;

    Accounts(StubServer server) {
        this.server = server;
    }

    void register() {
        server.handle("/api/v8/login_way.do", request -> {
            if (!Config.APP_ID.equals(request.get("appId"))) {
                return json(4001, "Unknown app");
            }
            JSONArray ways = new JSONArray();
            ways.put(way("GUEST", null));
            ways.put(way("WINGA", null));
            ways.put(way("GHG_INTEGRATION", StubServer.HOST + "/ghg/login?app=" + request.get("appId")));
            JSONObject answer = StubServer.result(200, "ok");
            answer.put("size", ways.length());
            answer.put("data", ways);
            return StubServer.Answer.json(answer);
        });
        server.handle("/api/v23/init.do", this::platformLogin);
        server.handle("/api/v6/fast_sign_in.do", request -> {
            Account account = byToken(request.get("ghwToken"));
            return account == null ? json(4014, "Token expired") : login(account, false);
        });
        server.handle("/api/v9/sign_in.do", this::signIn);
        server.handle("/api/v6/sign_up.do", request -> {
            String email = request.get("email");
            if (byEmail(email) != null) {
                return json(4054, "This email is already registered");
            }
            if (!checkCode(email, request.get("validateCode"))) {
                return json(4033, "Incorrect verification code");
            }
            Account account = create();
            account.email = email;
            account.passwordMd5 = request.get("password");
            return login(account, true);
        });
        server.handle("/api/v4/send_validate_code.do", this::sendCode);
        server.handle("/api/v4/validate_code.do", request -> {
            String target = request.get("email").isEmpty() ? request.get("mobile") : request.get("email");
            return codes.containsKey(target) && codes.get(target).equals(request.get("validateCode"))
                    ? json(200, "ok") : json(4033, "Incorrect verification code");
        });
        server.handle("/api/v7/update_pwd.do", request -> {
            Account account = request.get("email").isEmpty() ? byMobile(request.get("mobile")) : byEmail(request.get("email"));
            if (account == null) {
                return json(4036, "Account not found");
            }
            if (!checkCode(request.get("email").isEmpty() ? request.get("mobile") : request.get("email"),
                    request.get("validateCode"))) {
                return json(4033, "Incorrect verification code");
            }
            account.passwordMd5 = request.get("password");
            return json(200, "Password updated");
        });
        server.handle("/ghg/login", request -> {
            String token = randomHex();
            platformTokens.put(token, ghgUser);
            String query = "token=" + token + "&game_id=" + request.get("app") + "&authorize_platform=ghg&uid=" + ghgUser;
            return StubServer.Answer.redirect(request.get("scheme").isEmpty()
                    ? StubServer.HOST + "/ghg/authorize_success?" + query
                    : request.get("scheme") + "://authorize_success?" + query);
        });
        server.handle("/ghg/authorize_success", request -> StubServer.Answer.page("<html><body>Signed in</body></html>"));
        server.handle("/img/logo.png", request -> StubServer.Answer.png(logo(request.get("platform"))));
        server.handle("/api/v4/refresh_token.do", request -> {
            Account account = session(request);
            if (account == null) {
                return json(4014, "Token expired");
            }
            account.token = randomHex();
            JSONObject answer = StubServer.result(200, "ok");
            answer.put("ghwToken", account.token);
            return StubServer.Answer.json(answer);
        });
        server.handle("/api/v4/bind_list.do", request -> {
            Account account = session(request);
            if (account == null) {
                return json(4014, "Token expired");
            }
            JSONArray list = new JSONArray();
            if (account.email != null || account.mobile != null) {
                list.put(bound("WINGA", account.userId, account));
            }
            for (Map.Entry<String, String> entry : account.bound.entrySet()) {
                list.put(bound(entry.getKey(), entry.getValue(), null));
            }
            JSONObject answer = StubServer.result(200, "ok");
            answer.put("data", list);
            return StubServer.Answer.json(answer);
        });
        server.handle("/api/v4/binding.do", request -> {
            Account account = accounts.get(request.get("userId"));
            String platform = request.get("platform");
            String puserId = request.get("puserId");
            if (account == null) {
                return json(400, "Unknown user");
            }
            if (!puserId.equals(platformTokens.get(request.get("accessToken")))) {
                return json(4015, "Invalid platform token");
            }
            Account owner = byPlatform(platform, puserId);
            if (owner == account) {
                return json(4017, "This account is already bound");
            }
            if (owner != null) {
                return json(4018, "This account is already bound to another user");
            }
            account.bound.put(platform, puserId);
            JSONObject answer = StubServer.result(200, "Binding account success");
            answer.put("puserId", puserId);
            return StubServer.Answer.json(answer);
        });
        server.handle("/api/v3/disbind.do", request -> {
            Account account = session(request);
            if (account == null) {
                return json(4014, "Token expired");
            }
            if (!request.get("pUserId").equals(account.bound.get(request.get("platform")))) {
                return json(400, "This account is not bound");
            }
            account.bound.remove(request.get("platform"));
            return json(200, "Unbinding account success");
        });
        server.handle("/api/v2/new_account.do", request -> {
            Account account = create();
            account.bound.put("GUEST", request.get("clientId"));
            Account previous = accounts.get(request.get("userId"));
            if (previous != null && request.get("clientId").equals(previous.bound.get("GUEST"))) {
                previous.bound.remove("GUEST");
            }
            return login(account, true);
        });
        server.handle("/api/v7/bind_wa_account.do", request -> {
            Account account = accounts.get(request.get("userId"));
            String target = request.get("email").isEmpty() ? request.get("mobile") : request.get("email");
            if (account == null) {
                return json(400, "Unknown user");
            }
            if (request.get("email").isEmpty() ? byMobile(target) != null : byEmail(target) != null) {
                return json(request.get("email").isEmpty() ? 4031 : 4054, "This account is already registered");
            }
            if (!checkCode(target, request.get("validateCode"))) {
                return json(4033, "Incorrect verification code");
            }
            if (request.get("email").isEmpty()) {
                account.mobile = target;
            } else {
                account.email = target;
                account.passwordMd5 = request.get("password");
            }
            return json(200, "Binding account success");
        });
        server.handle("/api/v1/link/recharge_center.do", request -> {
            Account account = session(request);
            if (account == null) {
                return json(4014, "Token expired");
            }
            JSONObject answer = StubServer.result(200, "ok");
            String shortUrl = StubServer.HOST + "/pay/center?user=" + account.userId;
            answer.put("shortUrl", shortUrl);
            answer.put("randomCode", Integer.toString(account.userId.hashCode() & 0xfffff, 36).toUpperCase());
            answer.put("userCenterInfo", "Recharge in the payment center: " + shortUrl);
            return StubServer.Answer.json(answer);
        });
        server.handle("/api/v1/game/user/delete_apply.do", request -> {
            Account account = session(request);
            if (account == null) {
                return json(4014, "Token expired");
            }
            LocalDate today = LocalDate.now();
            account.deleteDate = today.plusDays(((Number) server.config.values.get("accountDeleteBufferDays")).intValue()).toString();
            JSONObject answer = StubServer.result(200, "ok");
            answer.put("apply_date", today.toString());
            answer.put("delete_date", account.deleteDate);
            return StubServer.Answer.json(answer);
        });
        server.handle("/api/v1/game/user/delete_revocation.do", request -> {
            Account account = accounts.get(request.get("userId"));
            if (account == null || account.deleteDate == null) {
                return json(400, "No deletion to revoke");
            }
            account.deleteDate = null;
            return json(200, "ok");
        });
    }

    /** The logged-in account of the request (userId and ghwToken), or null. */
    private Account session(StubServer.Request request) {
        Account account = byToken(request.get("ghwToken"));
        return account != null && account.userId.equals(request.get("userId")) ? account : null;
    }

    private static JSONObject bound(String platform, String puserId, Account account) throws Exception {
        JSONObject json = new JSONObject();
        json.put("platform", platform);
        json.put("puserId", puserId);
        json.put("mobile", account == null || account.mobile == null ? "" : account.mobile);
        json.put("email", account == null || account.email == null ? "" : account.email);
        return json;
    }

    private JSONObject way(String platform, String loginUrl) throws Exception {
        JSONObject way = new JSONObject();
        way.put("platform", platform);
        way.put("logoUrl", StubServer.HOST + "/img/logo.png?platform=" + platform);
        if (loginUrl != null) {
            way.put("loginUrl", loginUrl);
            way.put("isOfficialWebPackage", "1");
        }
        return way;
    }

    /** /v23/init.do: guest and platform logins. */
    private StubServer.Answer platformLogin(StubServer.Request request) throws Exception {
        String platform = request.get("platform");
        Account account;
        boolean created = false;
        if ("GUEST".equals(platform)) {
            account = byToken(request.get("ghwToken"));
            if (account == null || !account.userId.equals(request.get("userId"))) {
                account = byPlatform("GUEST", request.get("clientId"));
            }
            if (account == null) {
                account = create();
                account.bound.put("GUEST", request.get("clientId"));
                created = true;
            }
        } else if ("GHG_INTEGRATION".equals(platform)) {
            String puserId = request.get("puserId");
            if (!puserId.equals(platformTokens.get(request.get("accessToken")))) {
                return json(4015, "Invalid platform token");
            }
            account = byPlatform(platform, puserId);
            if (account == null) {
                account = create();
                account.bound.put(platform, puserId);
                created = true;
            }
        } else {
            return json(400, "Login platform not supported: " + platform);
        }
        if (account.deleteDate != null) {
            JSONObject answer = StubServer.result(4084, "This account is being deleted");
            answer.put("apply_delete_status", 1);
            answer.put("delete_date", account.deleteDate);
            answer.put("userId", account.userId);
            return StubServer.Answer.json(answer);
        }
        StubServer.Answer answer = login(account, created);
        return answer;
    }

    /** /v9/sign_in.do: email and password, or mobile and verification code. */
    private StubServer.Answer signIn(StubServer.Request request) throws Exception {
        String userName = request.get("userName");
        if (userName.isEmpty()) {
            return json(4036, "Incorrect account or password");
        }
        if (!request.get("validateCode").isEmpty()) {
            if (!checkCode(userName, request.get("validateCode"))) {
                return json(4033, "Incorrect verification code");
            }
            Account account = byMobile(userName);
            boolean created = account == null;
            if (created) {
                account = create();
                account.mobile = userName;
            }
            return login(account, created);
        }
        Account account = byEmail(userName);
        if (account == null) {
            return json(4036, "Incorrect account or password");
        }
        if (!request.get("password").equals(account.passwordMd5)) {
            return json(4057, "The password is incorrect");
        }
        return login(account, false);
    }

    /** /v4/send_validate_code.do: sendType 8 mobile login, 2 email sign-up, 1 password reset. */
    private StubServer.Answer sendCode(StubServer.Request request) throws Exception {
        String email = request.get("email");
        String target = email.isEmpty() ? request.get("mobile") : email;
        if (target.isEmpty()) {
            return json(400, "No email or mobile");
        }
        String sendType = request.get("sendType");
        if ("2".equals(sendType) && byEmail(email) != null) {
            return json(4054, "This email is already registered");
        }
        if ("1".equals(sendType) && byEmail(email) == null) {
            return json(4036, "Account not found");
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        codes.put(target, code);
        server.print("mail " + target + " " + code);
        return json(200, "Verification code sent");
    }

    private StubServer.Answer login(Account account, boolean created) throws Exception {
        account.token = randomHex();
        JSONObject answer = StubServer.result(200, "ok");
        answer.put("userId", account.userId);
        answer.put("token", account.token);
        answer.put("puserId", account.bound.isEmpty() ? account.userId : account.bound.values().iterator().next());
        answer.put("isBindMobile", account.mobile == null ? 0 : 1);
        answer.put("isFirstLogin", created ? 1 : 0);
        answer.put("isBindAccount", account.email != null || account.mobile != null
                || account.bound.size() > (account.bound.containsKey("GUEST") ? 1 : 0) ? 1 : 0);
        return StubServer.Answer.json(answer);
    }

    private boolean checkCode(String target, String code) {
        return !code.isEmpty() && code.equals(codes.get(target)) && codes.remove(target) != null;
    }

    private Account create() {
        Account account = new Account(String.valueOf(nextUserId++));
        accounts.put(account.userId, account);
        return account;
    }

    public Account byToken(String token) {
        for (Account account : accounts.values()) {
            if (!token.isEmpty() && token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    public Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    public Account byMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (!mobile.isEmpty() && mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    public Account byPlatform(String platform, String puserId) {
        for (Account account : accounts.values()) {
            if (!puserId.isEmpty() && puserId.equals(account.bound.get(platform))) {
                return account;
            }
        }
        return null;
    }

    /** An account with an email and password, as a test's own setup. */
    public Account createEmailAccount(String email, String password) {
        Account account = create();
        account.email = email;
        account.passwordMd5 = md5(password);
        return account;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex() {
        return new BigInteger(128, RANDOM).toString(16);
    }

    private static StubServer.Answer json(int code, String msg) {
        return StubServer.Answer.json(StubServer.result(code, msg));
    }

    /** A small square in a colour of the platform's name. */
    private static byte[] logo(String platform) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(Color.HSBtoRGB((platform.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
