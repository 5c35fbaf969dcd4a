// Stand-in for the auth service's sign-in endpoints behind the gateway: users, passwords, codes and tokens in memory.
package standin;

import static standin.GatewayServer.text;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;

/**
 * The endpoints under PATH that the auth service of 001 calls, added to GatewayServer's table. A
 * user signs in anonymously (one user per device id), with an email or a phone (+cc-number) and a
 * password or a verification code, or with a third-party provider's token (the user is created
 * when the client asks for it). A verification code is "sent" by printing it and keeping it for
 * codeSentTo. Calls for a signed-in user carry its access token in the header access_token. Every
 * reply is HTTP 200 with ret {code, msg}: code 0, or the auth service's error code.
 */
public final class AuthGateway {
    public static final String PATH = "/agc/apigw/oauth2/third/v1";

    /**
     * Seconds an access or refresh token is said to stay valid.
     */
    public static final int TOKEN_SECONDS = 3600;

    static final int EMAIL = 12;

    static final int PHONE = 11;

    static final int INVALID_ACCESS_TOKEN = 203817985;

    static final int INVALID_REFRESH_TOKEN = 203817986;

    static final int FAIL_TO_USER_UNLINK = 203817993;

    static final int SIGNIN_USER_PASSWORD_ERROR = 203818037;

    static final int PROVIDER_USER_HAVE_BEEN_LINKED = 203818038;

    static final int FAIL_GET_PROVIDER_USER = 203818040;

    static final int CANNOT_UNLINK_ONE_PROVIDER_USER = 203818041;

    static final int VERIFY_CODE_RECEIVER_EMPTY = 203818051;

    static final int VERIFY_CODE_ACTION_ERROR = 203818052;

    static final int ACCOUNT_HAVE_BEEN_REGISTERED = 203818082;

    static final int USER_NOT_REGISTERED = 203818087;

    static final int VERIFY_CODE_ERROR = 203818129;

    static final int USER_HAVE_BEEN_REGISTERED = 203818130;

    private static final Object LOCK = new Object();

    private static final Random RANDOM = new Random();

    private static final Map<String, User> USERS = new HashMap<>();

    /**
     * provider/token of an anonymous device or a third-party account, to its user's uid.
     */
    private static final Map<String, String> IDENTITIES = new HashMap<>();

    private static final Map<String, String> ACCESS_TOKENS = new HashMap<>();

    private static final Map<String, String> REFRESH_TOKENS = new HashMap<>();

    private static final Map<String, String> CODES = new HashMap<>();

    private AuthGateway() {
    }

    /**
     * Adds the endpoints to GatewayServer's table.
     */
    static void register() {
        add("/user-signin-anonymous", AuthGateway::signInAnonymously);
        add("/user-signin", call -> signedIn(signInUser(call, true)));
        add("/user-signup", AuthGateway::signUp);
        add("/verify-code", AuthGateway::sendCode);
        add("/user-password-reset", AuthGateway::resetPassword);
        add("/user-token-refresh", AuthGateway::refresh);
        add("/user-signout", AuthGateway::signOut);
        add("/user-delete", AuthGateway::delete);
        add("/user-info", AuthGateway::info);
        add("/user-profile", AuthGateway::updateProfile);
        add("/user-phone-email", AuthGateway::updateAccount);
        add("/user-password", AuthGateway::updatePassword);
        add("/user-link", AuthGateway::link);
        add("/user-unlink", AuthGateway::unlink);
        add("/user-reauthenticate", AuthGateway::reauthenticate);
    }

    /**
     * The last verification code sent to the email or phone (+cc-number), or null.
     */
    public static String codeSentTo(String account) {
        synchronized (LOCK) {
            return CODES.get(account);
        }
    }

    private static void add(String name, Function<GatewayServer.Call, Map<String, Object>> handler) {
        GatewayServer.addEndpoint(PATH + name, call -> {
            synchronized (LOCK) {
                try {
                    return GatewayServer.Reply.of(200, handler.apply(call));
                } catch (Refusal refusal) {
                    return GatewayServer.Reply.of(200, GatewayServer.error(refusal.code, refusal.getMessage()));
                }
            }
        });
    }

    private static Map<String, Object> signInAnonymously(GatewayServer.Call call) {
        String identity = "0/" + call.string("token");
        User user = USERS.get(IDENTITIES.get(identity));
        if (user == null) {
            user = newUser(0);
            IDENTITIES.put(identity, user.uid);
        }
        Map<String, Object> body = signedIn(user);
        body.put("uid", user.uid);
        return body;
    }

    /**
     * The user the credential in the call names: an email or phone user whose password or code
     * matches, or a provider's user, created when allowed and autoCreateUser is 1.
     */
    private static User signInUser(GatewayServer.Call call, boolean mayCreate) {
        int provider = Integer.parseInt(call.string("provider"));
        String token = call.string("token");
        JsonObject extra = extraData(call);
        if (provider == EMAIL || provider == PHONE) {
            User user = findByAccount(token);
            if (user == null) {
                throw new Refusal(USER_NOT_REGISTERED, "user not registered");
            }
            if (text(extra, "verifyCode") != null) {
                checkCode(token, text(extra, "verifyCode"));
            } else if (user.password == null || !user.password.equals(text(extra, "password"))) {
                throw new Refusal(SIGNIN_USER_PASSWORD_ERROR, "wrong password");
            }
            return user;
        }
        User user = USERS.get(IDENTITIES.get(provider + "/" + token));
        if (user == null && mayCreate && "1".equals(call.string("autoCreateUser"))) {
            user = newUser(provider);
            user.displayName = text(extra, "displayName");
            linkIdentity(user, provider, token);
        }
        if (user == null) {
            throw new Refusal(USER_NOT_REGISTERED, "no user for this provider account");
        }
        return user;
    }

    private static Map<String, Object> signUp(GatewayServer.Call call) {
        String email = call.string("email");
        String account = email != null ? email : call.string("phone");
        if (findByAccount(account) != null) {
            throw new Refusal(USER_HAVE_BEEN_REGISTERED, "user already registered");
        }
        checkCode(account, call.string("verifyCode"));
        User user = newUser(email != null ? EMAIL : PHONE);
        user.password = call.string("password");
        setAccount(user, user.provider, account);
        return signedIn(user);
    }

    private static Map<String, Object> sendCode(GatewayServer.Call call) {
        String account = call.string("email") != null ? call.string("email") : call.string("phone");
        String action = call.string("action");
        if (account == null) {
            throw new Refusal(VERIFY_CODE_RECEIVER_EMPTY, "no email or phone");
        }
        if (!"1001".equals(action) && !"1002".equals(action)) {
            throw new Refusal(VERIFY_CODE_ACTION_ERROR, "unknown action " + action);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(account, code);
        System.out.println("verification code for " + account + " (" + call.string("lang") + "): " + code);
        Map<String, Object> body = ok();
        body.put("shortestInterval", call.string("sendInterval") != null ? call.string("sendInterval") : "30");
        body.put("validityPeriod", "300");
        return body;
    }

    private static Map<String, Object> resetPassword(GatewayServer.Call call) {
        String account = call.string("account");
        User user = findByAccount(account);
        if (user == null) {
            throw new Refusal(USER_NOT_REGISTERED, "user not registered");
        }
        checkCode(account, call.string("verifyCode"));
        user.password = call.string("newPassword");
        return ok();
    }

    private static Map<String, Object> refresh(GatewayServer.Call call) {
        User user = USERS.get(REFRESH_TOKENS.get(String.valueOf(call.string("refreshToken"))));
        if (user == null) {
            throw new Refusal(INVALID_REFRESH_TOKEN, "invalid refresh token");
        }
        Map<String, Object> body = ok();
        body.put("accessToken", issue(ACCESS_TOKENS, user));
        body.put("uid", user.uid);
        return body;
    }

    private static Map<String, Object> signOut(GatewayServer.Call call) {
        ACCESS_TOKENS.remove(String.valueOf(call.string("accessToken")));
        REFRESH_TOKENS.remove(String.valueOf(call.string("refreshToken")));
        return ok();
    }

    private static Map<String, Object> delete(GatewayServer.Call call) {
        User user = caller(call);
        USERS.remove(user.uid);
        ACCESS_TOKENS.values().removeIf(user.uid::equals);
        REFRESH_TOKENS.values().removeIf(user.uid::equals);
        IDENTITIES.values().removeIf(user.uid::equals);
        return ok();
    }

    private static Map<String, Object> info(GatewayServer.Call call) {
        User user = caller(call);
        Map<String, Object> body = ok();
        body.putAll(userInfo(user));
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("createTime", user.createTime);
        meta.put("lastSignInTime", user.lastSignInTime);
        body.put("userMetaData", meta);
        return body;
    }

    private static Map<String, Object> updateProfile(GatewayServer.Call call) {
        User user = caller(call);
        if (call.string("displayName") != null) {
            user.displayName = call.string("displayName");
        }
        if (call.string("photoUrl") != null) {
            user.photoUrl = call.string("photoUrl");
        }
        return ok();
    }

    private static Map<String, Object> updateAccount(GatewayServer.Call call) {
        User user = caller(call);
        String email = call.string("newEmail");
        String account = email != null ? email : call.string("newPhone");
        if (findByAccount(account) != null) {
            throw new Refusal(ACCOUNT_HAVE_BEEN_REGISTERED, "account already in use");
        }
        checkCode(account, call.string("newVerifyCode"));
        setAccount(user, email != null ? EMAIL : PHONE, account);
        return ok();
    }

    private static Map<String, Object> updatePassword(GatewayServer.Call call) {
        User user = caller(call);
        checkCode("12".equals(call.string("provider")) ? user.email : user.phone, call.string("verifyCode"));
        user.password = call.string("newPassword");
        return ok();
    }

    private static Map<String, Object> link(GatewayServer.Call call) {
        User user = caller(call);
        int provider = Integer.parseInt(call.string("provider"));
        String token = call.string("token");
        JsonObject extra = extraData(call);
        if (provider == EMAIL || provider == PHONE) {
            if (findByAccount(token) != null) {
                throw new Refusal(PROVIDER_USER_HAVE_BEEN_LINKED, "account already linked");
            }
            checkCode(token, text(extra, "verifyCode"));
            setAccount(user, provider, token);
            if (text(extra, "password") != null) {
                user.password = text(extra, "password");
            }
        } else {
            if (IDENTITIES.containsKey(provider + "/" + token)) {
                throw new Refusal(PROVIDER_USER_HAVE_BEEN_LINKED, "provider account already linked");
            }
            linkIdentity(user, provider, token);
        }
        Map<String, Object> body = ok();
        body.put("providerUserInfo", user.providers.get(String.valueOf(provider)));
        return body;
    }

    private static Map<String, Object> unlink(GatewayServer.Call call) {
        User user = caller(call);
        String provider = call.string("provider");
        if (!user.providers.containsKey(provider)) {
            throw new Refusal(FAIL_TO_USER_UNLINK, "provider not linked");
        }
        if (user.providers.size() == 1) {
            throw new Refusal(CANNOT_UNLINK_ONE_PROVIDER_USER, "cannot unlink the only provider");
        }
        user.providers.remove(provider);
        if (String.valueOf(EMAIL).equals(provider)) {
            user.email = null;
        } else if (String.valueOf(PHONE).equals(provider)) {
            user.phone = null;
        }
        IDENTITIES.entrySet().removeIf(identity -> identity.getValue().equals(user.uid)
                && identity.getKey().startsWith(provider + "/"));
        return ok();
    }

    private static Map<String, Object> reauthenticate(GatewayServer.Call call) {
        User user = caller(call);
        if (signInUser(call, false) != user) {
            throw new Refusal(FAIL_GET_PROVIDER_USER, "the credential names another user");
        }
        return signedIn(user);
    }

    private static User newUser(int provider) {
        User user = new User(UUID.randomUUID().toString().replace("-", ""), provider);
        USERS.put(user.uid, user);
        return user;
    }

    private static User caller(GatewayServer.Call call) {
        User user = USERS.get(ACCESS_TOKENS.get(String.valueOf(call.header("access_token"))));
        if (user == null) {
            throw new Refusal(INVALID_ACCESS_TOKEN, "invalid access token");
        }
        return user;
    }

    private static User findByAccount(String account) {
        for (User user : USERS.values()) {
            if (account != null && (account.equals(user.email) || account.equals(user.phone))) {
                return user;
            }
        }
        return null;
    }

    /**
     * Uses up the code sent to the account; a missing or other code is refused.
     */
    private static void checkCode(String account, String code) {
        if (code == null || !code.equals(CODES.get(account))) {
            throw new Refusal(VERIFY_CODE_ERROR, "wrong verification code");
        }
        CODES.remove(account);
    }

    /**
     * Gives the user the email or phone, confirmed by a code, and its provider entry.
     */
    private static void setAccount(User user, int provider, String account) {
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("provider", String.valueOf(provider));
        if (provider == EMAIL) {
            user.email = account;
            user.emailVerified = 1;
            entry.put("email", account);
        } else {
            user.phone = account;
            entry.put("phone", account);
        }
        user.providers.put(String.valueOf(provider), entry);
    }

    private static void linkIdentity(User user, int provider, String token) {
        IDENTITIES.put(provider + "/" + token, user.uid);
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("provider", String.valueOf(provider));
        entry.put("displayName", user.displayName);
        user.providers.put(String.valueOf(provider), entry);
    }

    private static Map<String, Object> signedIn(User user) {
        user.lastSignInTime = Instant.now().toString();
        Map<String, Object> body = ok();
        body.put("accessToken", issue(ACCESS_TOKENS, user));
        body.put("refreshToken", issue(REFRESH_TOKENS, user));
        body.put("userInfo", userInfo(user));
        body.put("providers", new ArrayList<>(user.providers.values()));
        return body;
    }

    private static Map<String, Object> userInfo(User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", user.uid);
        info.put("displayName", user.displayName);
        info.put("photoUrl", user.photoUrl);
        info.put("email", user.email);
        info.put("phone", user.phone);
        info.put("provider", user.provider);
        info.put("emailVerified", user.emailVerified);
        info.put("passwordSetted", user.password != null ? 1 : 0);
        return info;
    }

    private static Map<String, Object> issue(Map<String, String> tokens, User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.uid);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("token", token);
        // In this stub a token stays valid until sign-out or user deletion removes it, whatever
        // validPeriod says, unlike the real auth service, whose access tokens stop working once
        // their valid period ends.
        info.put("validPeriod", TOKEN_SECONDS);
        return info;
    }

    private static Map<String, Object> ok() {
        return GatewayServer.error(0, "success");
    }

    /**
     * The fields of the call's extra data: a JSON object's, or none when it is raw text such as a secret.
     */
    private static JsonObject extraData(GatewayServer.Call call) {
        String text = call.string("extraData");
        return text != null && text.trim().startsWith("{") ? GatewayServer.object(text) : new JsonObject();
    }

    /**
     * A call the service refuses, with its error code.
     */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class User {
        final String uid;

        final int provider;

        final String createTime = Instant.now().toString();

        final Map<String, Map<String, String>> providers = new LinkedHashMap<>();

        String email;

        String phone;

        String password;

        String displayName;

        String photoUrl;

        int emailVerified;

        String lastSignInTime;

        User(String uid, int provider) {
            this.uid = uid;
            this.provider = provider;
        }
    }
}
