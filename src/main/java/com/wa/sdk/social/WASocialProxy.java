/*
 * Routes social-feature requests (sharing, invites, friends, gifts, game sign-in, achievements,
 * groups and rankings) to a platform component picked by name. Each call asks WAComponentFactory
 * for the component registered under the given platform and the module key "SOC", casts it to
 * WAISocial and forwards the arguments unchanged; the class keeps no fields and holds no reference
 * between calls. When the lookup yields null, the method returns early: most report error 400
 * through the callback, some also log, and several only log and never touch the callback. The
 * fb-prefixed methods and queryFBGraphObjects take no platform argument and always look up
 * "FACEBOOK". getCurrChannel and entryShareInit instead walk every component that WASdkProperties
 * lists under "SOC".
 */
package com.wa.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFBGraphObjectResult;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.social.model.WAGiftingResult;
import com.wa.sdk.social.model.WAGroupResult;
import com.wa.sdk.social.model.WAInviteResult;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WARankResult;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.social.model.WAShareResult;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.util.Collection;
import java.util.List;

/**
 * Only static methods and no fields, so callers need no instance and no call order; every method
 * does its own lookup.
 */
public class WASocialProxy {

    /**
     * Checks whether the specified platform is available.
    */
    public static boolean isAvailable(final String plaf) {
        // A non-null result is the whole test, and the instance is dropped right away. The cast is
        // checked by the language, so a registered component that is not a WAISocial throws
        // ClassCastException here instead of returning false.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        return moduleInst != null;
    }

    /**
     * Returns the first social platform that is not WINGA, or the last one found.
     */
    public static String getCurrChannel() {
        // Starting from the empty string makes the result "" when no "SOC" component is
        // configured.
        String channel = "";
        // Components are visited in whatever order the values() view of the returned map yields,
        // so which non-"WINGA" platform wins depends on that order.
        for (WAComponent component : WASdkProperties.getInstance()
                .getComponentsByModule("SOC").values()) {
            // Overwritten on each pass, so if every component is "WINGA" the last value seen is
            // returned. Example: [WINGA, FACEBOOK] returns FACEBOOK on the second pass; [WINGA]
            // alone returns "WINGA"; an empty map returns "".
            channel = component.getPlaf();
            // equals is called on the platform string, so a component whose getPlaf() returns null
            // throws NullPointerException here.
            if (!channel.equals("WINGA"))
                return channel;
        }
        return channel;
    }

    /**
     * Share some games content information to social media.
    */
    public static void share(final Activity activity, final String plaf, final WAShareContent content,
            final boolean isPageId, String data, final WACallback<WAShareResult> callback) {
        // The lookup runs on every call; nothing from an earlier call is reused by this class.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        // A missing platform ends the call here, so the module is never reached with a null
        // instance.
        if (moduleInst == null) {
            // The callback is optional; with a null callback a missing platform fails silently, as
            // this method logs nothing.
            if (callback != null) {
                // Error code 400 with null for the last two arguments; the message names both the
                // platform and the "SOC" module key.
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // The outcome, success or failure, comes from the module through the same callback.
        moduleInst.share(activity, content, isPageId, data, callback);
    }

    /**
     * Shorthand for the full share with isPageId fixed to false; all other arguments pass through
     * unchanged.
     */
    public static void share(final Activity activity, final String plaf, final WAShareContent content,
            String data, final WACallback<WAShareResult> callback) {
        // Delegating keeps the lookup and the 400 error path in one place for both share forms.
        share(activity, plaf, content, false, data, callback);
    }

    /**
     * Sends an app invite through the given platform.
    */
    public static void appInvite(final Activity activity, final String plaf, final String appLinkUrl,
            final String previewImageUrl, final WACallback<WAResult> callback) {
        // Same lookup and 400 error path as share; the two URLs are not checked here.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // Both URLs go to the module as given, including null or empty values.
        moduleInst.appInvite(activity, appLinkUrl, previewImageUrl, callback);
    }

    /**
     * Queries the friends that can be invited.
     */
    public static void queryInvitableFriends(final Activity activity, final String plaf,
            final long limit, final WACallback<WAFriendsResult> callback) {
        // limit is a long and passes through without any range check, so zero or negative values
        // reach the module as is.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // Result delivery, including paging, is left to the module's WAFriendsResult.
        moduleInst.queryInvitableFriends(activity, limit, callback);
    }

    /**
     * Send application requests to specific users.
     */
    public static void sendRequest(final Activity activity, final String plaf, final String message,
            final String title, final String actionType, final String objectId, final List<String> recipientIds,
            final WACallback<WARequestSendResult> callback,
            String data) {
        // The targeted form: action type, object id and recipient list travel with the message and
        // title.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // Argument order matches the module method, with the callback before data.
        moduleInst.sendRequest(activity, message, title, actionType, objectId, recipientIds, callback, data);
    }

    /**
     * Send application requests.
     */
    public static void sendRequest(final Activity activity, final String plaf, final String message,
            final String title, final WACallback<WARequestSendResult> callback,
            String data) {
        // Does its own lookup rather than delegating to the targeted overload, so the two forms
        // call different module methods.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // Only message, title, callback and data reach the module; no recipients or action type
        // are sent.
        moduleInst.sendRequest(activity, message, title, callback, data);
    }

    /**
     * Send game invites to player's friends.
     */
    public static void gameInvite(final Activity activity, final String plaf, final String title,
            final String message, final List<String> recipientIds, final WACallback<WAInviteResult> callback) {
        // recipientIds is passed as given; an empty or null list is not rejected here.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // Note the argument order: title comes before message, unlike sendRequest.
        moduleInst.gameInvite(activity, title, message, recipientIds, callback);
    }

    /**
     * Create invite record.
     * WACallback: Returns operation status.
     */
    public static void createInviteRecord(Context context, final String plaf, String inviteCode,
            Collection<String> uids, WACallback<WAResult> callback) {
        // Takes a Context where the plaf-only overload takes none; the lookup and error path are
        // identical.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // The module call takes no Context or Activity; only the invite code, the uid collection
        // and the callback reach it.
        moduleInst.createInviteRecord(inviteCode, uids, callback);
    }

    /**
     * Create invite record.
     * WACallback: Returns operation status.
     */
    public static void createInviteRecord(final String plaf, String inviteCode,
            Collection<String> uids, WACallback<WAResult> callback) {
        // Same lookup, error path and module call as the Context overload.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        moduleInst.createInviteRecord(inviteCode, uids, callback);
    }

    /**
     * Requests the invite install reward.
     * WACallback: Returns operation status.
     */
    public static void inviteInstallReward(Activity activity, final String plaf, WACallback<WAResult> callback) {
        // Same 400 error path; no log line is written when the platform is missing.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }

        // The Activity is forwarded so the module can use it; the callback reports the reward
        // result.
        moduleInst.inviteInstallReward(activity, callback);
    }

    /**
     * Requests the invite event reward.
     * WACallback: Returns operation status.
     */
    public static void inviteEventReward(Activity activity, final String plaf, String senderId,
            WACallback<WAResult> callback) {
        // Same lookup and 400 error path as the other invite calls.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }

        // The module call takes only senderId and the callback; the Activity does not reach it.
        moduleInst.inviteEventReward(senderId, callback);
    }

    /**
     * Requests the invite event reward.
     * WACallback: Returns operation status.
     */
    public static void inviteEventReward(final String plaf, String senderId,
            WACallback<WAResult> callback) {
        // Same as the Activity overload: lookup, 400 error, then only senderId and the callback go
        // to the module.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }

        moduleInst.inviteEventReward(senderId, callback);
    }

    /**
     * Queries friends list of the player.
     */
    public static void queryFriends(final Activity activity, final String plaf,
            final WACallback<WAFriendsResult> callback) {
        // Same lookup and 400 error path; no logging on failure.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // The friends list arrives through the callback as a WAFriendsResult.
        moduleInst.queryFriends(activity, callback);
    }

    /**
     * Takes no platform argument; the target is always the "FACEBOOK" component under "SOC".
     */
    public static void queryFBGraphObjects(final Activity activity, final String graphPath,
            final WACallback<WAFBGraphObjectResult> callback) {
        // Fixed platform key, so this works only when a "FACEBOOK" social component is registered.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                // The error text is a literal naming "FACEBOOK", since there is no caller-supplied
                // platform to embed.
                callback.onError(400,
                        "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // graphPath is forwarded unchanged; forming a valid path is up to the caller.
        moduleInst.queryFBGraphObjects(activity, graphPath, callback);
    }

    /**
     * Send a gift to your friends.
     */
    public static void fbSendGift(final Activity activity, final String title, final String message,
            final String objectId, final List<String> recipientIds, final WACallback<WAGiftingResult> callback) {
        // Fixed to "FACEBOOK"; the caller cannot pick another platform for gifting.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // objectId and recipientIds go to the module as given.
        moduleInst.fbSendGift(activity, title, message, objectId, recipientIds, callback);
    }

    /**
     * Mirror of fbSendGift with the same arguments, lookup and error path; only the module method
     * differs.
     */
    public static void fbAskForGift(final Activity activity, final String title, final String message,
            final String objectId, final List<String> recipientIds, final WACallback<WAGiftingResult> callback) {
        // Same fixed "FACEBOOK" lookup as fbSendGift.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // Gift requests are asked for through the module with the same argument order as
        // fbSendGift.
        moduleInst.fbAskForGift(activity, title, message, objectId, recipientIds, callback);
    }

    /**
     * Queries the received gifts from your friends.
     */
    public static void fbQueryReceivedGifts(final Activity activity,
            final WACallback<WAFBGameRequestResult> callback) {
        // Fixed "FACEBOOK" lookup; a missing component yields error 400 through the callback.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // Received gifts arrive as a WAFBGameRequestResult.
        moduleInst.fbQueryReceivedGifts(activity, callback);
    }

    /**
     * Queries the ask for gift requests from your friends.
     */
    public static void fbQueryAskForGiftRequests(final Activity activity,
            final WACallback<WAFBGameRequestResult> callback) {
        // Same shape as fbQueryReceivedGifts, only a different module method.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // Pending ask-for-gift requests arrive as a WAFBGameRequestResult.
        moduleInst.fbQueryAskForGiftRequests(activity, callback);
    }

    /**
     * Deletes an app request.
     * WAResult: return to operation status
     */
    public static void fbDeleteRequest(final Activity activity, final String requestId,
            final WACallback<WAResult> callback) {
        // Fixed "FACEBOOK" lookup with the 400 error path.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        // requestId is forwarded unchanged; no check for null or empty here.
        moduleInst.fbDeleteRequest(activity, requestId, callback);
    }

    /**
     * Signs in to the game service
     * WACallback: return to player info
     */
    public static void signInGame(final Activity activity, final String plaf, final WACallback<WAPlayer> callback) {
        // From here on, the game-service methods also write an error log on a missing platform.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        // Both reporting steps run: the callback first, if present, then the log, so the failure
        // is recorded even with a null callback.
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Sign in game service failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // The signed-in player arrives as a WAPlayer through the callback.
        moduleInst.signInGame(activity, callback);
    }

    /**
     * Get player info
     * WACallback: return to player info
     */
    public static void getPlayerInfo(final Activity activity, final String plaf, final WACallback<WAPlayer> callback) {
        // Same lookup and the same callback-then-log error path as signInGame.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Sign in game service failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // Player details arrive as a WAPlayer through the callback.
        moduleInst.getPlayerInfo(activity, callback);
    }

    /**
     * unLockAchievement
     * WACallback: call back result
     */
    public static void unlockAchievement(final Activity activity, final String plaf, final String achievementId,
            final WACallback<WAUpdateAchievementResult> callback) {
        // Callback error 400 first, then an error log naming the unlock.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Unlock achievement failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // The achievement id is forwarded unchanged.
        moduleInst.unlockAchievement(activity, achievementId, callback);
    }

    /**
     * IncreaseAchievement
     * WACallback: call back result
     */
    public static void increaseAchievement(final Activity activity, final String plaf, final String achievementId,
            final int steps,
            final WACallback<WAUpdateAchievementResult> callback) {
        // steps is an int passed without any check, so zero or negative values reach the module.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Increase achievement failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // The update result arrives as a WAUpdateAchievementResult.
        moduleInst.increaseAchievement(activity, achievementId, steps, callback);
    }

    /**
     * displayAchievement
     */
    public static void displayAchievement(final Activity activity, final String plaf) {
        // Has no callback, so a missing platform is reported only through the log.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            LogUtil.e("WA_INTERFACE_4.6.0", "Display achievement failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // Display is left to the module; this form has nothing to report back.
        moduleInst.displayAchievement(activity);
    }

    /**
     * Although a callback is taken, a missing platform is only logged and the callback is not
     * called, so callers get no reply on that path.
     */
    public static void displayAchievement(final Activity activity, final String plaf, final WACallback<WAResult> callback) {
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            LogUtil.e("WA_INTERFACE_4.6.0", "Display achievement failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // Only when the module is found does the callback reach it.
        moduleInst.displayAchievement(activity, callback);
    }

    /**
     * isGameSignedIn
     * WACallback: call back result
     */

    public static void isGameSignedIn(final Activity activity, final String plaf, final WACallback<WAResult> callback) {
        // Here the log is written before the callback, the reverse of the achievement methods;
        // both still run.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            LogUtil.e("WA_INTERFACE_4.6.0", "Display achievement failed: Platform \"" + plaf + "\" not found");
            if (callback != null) {
                callback.onError(400,
                        "Display achievement failed: Platform \"" + plaf + "\" not found",
                        null, null);
            }
            return;
        }
        // The sign-in state arrives through the WAResult callback.
        moduleInst.isGameSignedIn(activity, callback);
    }

    /**
     * setStepsAchievement
     * WACallback: call back result
     */
    public static void setStepsAchievement(final Activity activity, final String plaf, final String achievementId,
            final int steps,
            final WACallback<WAUpdateAchievementResult> callback) {
        // Unlike increaseAchievement, the steps value is handed on as a target count under a
        // different module method; neither is checked here.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Set achievement steps failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // steps is forwarded unchanged.
        moduleInst.setStepsAchievement(activity, achievementId, steps, callback);
    }

    /**
     * revealAchievement
     * WACallback: call back result
     */
    public static void revealAchievement(final Activity activity, final String plaf, final String achievementId,
            final WACallback<WAUpdateAchievementResult> callback) {
        // Same callback-then-log error path as unlockAchievement.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Reveal achievement failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // Reveal result arrives as a WAUpdateAchievementResult.
        moduleInst.revealAchievement(activity, achievementId, callback);
    }

    /**
     * loadAchievements
     * WACallback: call back to players Achievements
     */
    public static void loadAchievements(final Activity activity, final String plaf, final boolean forceReload,
            final WACallback<WALoadAchievementResult> callback) {
        // forceReload is forwarded so the module decides whether to bypass any cached data.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Load achievements failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // The achievements arrive as a WALoadAchievementResult.
        moduleInst.loadAchievements(activity, forceReload, callback);
    }

    /**
     * GetGroupByGID
     * WACallback: call back result
     */
    public static void getGroupByGid(final Activity activity, final String plaf, final String[] groupIds,
            final String extraData,
            final WACallback<WAGroupResult> callback) {
        // groupIds is passed as the same array reference; null or empty arrays are not rejected
        // here.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Get group by id failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // extraData travels with the ids unchanged.
        moduleInst.getGroupByGid(activity, groupIds, extraData, callback);
    }

    /**
     * Gets the group linked to the current app
     * WACallback: call back result
     */
    public static void getCurrentAppLinkedGroup(final Activity activity, final String plaf, final String extraData,
            final WACallback<WAGroupResult> callback) {
        // Same callback-then-log error path as the other group methods.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Get Current app linked group failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // The linked group arrives as a WAGroupResult.
        moduleInst.getCurrentAppLinkedGroup(activity, extraData, callback);
    }

    /**
     * Gets the groups of the current user
     * WACallback: call back result
     */
    public static void getCurrentUserGroup(final Activity activity, final String plaf, final String extraData,
            final WACallback<WAGroupResult> callback) {
        // Same lookup and error path; extraData is not inspected here.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Get current user group failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // The user's groups arrive as a WAGroupResult.
        moduleInst.getCurrentUserGroup(activity, extraData, callback);
    }

    /**
     * Checks whether current user is a member of the group
     * WACallback: call back result
     */
    public static void isCurrentUserGroupMember(final Activity activity, final String plaf, final String groupId,
            final String extraData,
            final WACallback<Boolean> callback) {
        // The callback is typed Boolean, so on success it carries the membership answer.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Get current user if member of group failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // groupId and extraData are forwarded unchanged.
        moduleInst.isCurrentUserGroupMember(activity, groupId, extraData, callback);
    }

    /**
     * joins the specific group as a member
     * WACallback: call back result
     */
    public static void joinGroup(final Activity activity, final String plaf, final String groupId,
            final String extraData,
            final WACallback<WAResult> callback) {
        // Callback error 400 first, then an error log naming the join.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            if (callback != null) {
                callback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.6.0", "Join group failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // The join outcome arrives as a WAResult.
        moduleInst.joinGroup(activity, groupId, extraData, callback);
    }

    /**
     * Opens a group page
     */
    public static void openGroupPage(final Activity activity, final String plaf, final String groupUrlSegment,
            final String extraData) {
        // Takes no callback, so a missing platform is reported only by the log.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            LogUtil.e("WA_INTERFACE_4.6.0", "Open group page failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // groupUrlSegment and extraData go to the module as given.
        moduleInst.openGroupPage(activity, groupUrlSegment, extraData);
    }

    /**
     * queryInitInfoIntent
     * WACallback: call back result
     */
    public static void queryInitInfoIntent(final Activity activity, final String plaf, final WACallback<String> callback) {
        // A missing platform is only logged; the callback is not called on that path.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            LogUtil.e("WA_INTERFACE_4.6.0", "Query Init Info Intent failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // The callback receives a String from the module.
        moduleInst.queryInitInfoIntent(activity, callback);
    }

    /**
     * queryUserDetail
     * WACallback: call back result
     */
    public static void queryUserDetail(final Activity activity, final String plaf, final String userId,
            final WACallback<String> callback) {
        // Log-only failure path: the callback does not fire if the platform is missing.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            LogUtil.e("WA_INTERFACE_4.6.0", "Query User Detail failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // userId is forwarded unchanged; the detail arrives as a String.
        moduleInst.queryUserDetail(activity, userId, callback);
    }

    /**
     * inviteFriendUI
     * WACallback: call back result
     */
    public static void inviteFriendUI(final Activity activity, final String plaf, final String message,
            final WACallback<WARequestSendResult> callback) {
        // Log-only failure path, like queryUserDetail.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            LogUtil.e("WA_INTERFACE_4.6.0", "Invite Friend UI failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // message and callback go to the module as given.
        moduleInst.inviteFriendUI(activity, message, callback);
    }

    /**
     * uploadScore
     * WACallback: call back result
     */
    public static void uploadScore(final Activity activity, final String plaf, final int score, final String leaderboardId,
            final WACallback<Integer> callback) {
        // Log-only failure path; the callback is not called when the platform is missing.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            LogUtil.e("WA_INTERFACE_4.6.0", "Upload Score failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // score and leaderboardId are forwarded without checks; the callback gets an Integer.
        moduleInst.uploadScore(activity, score, leaderboardId, callback);
    }

    /**
     * queryRankFriend
     * WACallback: call back result
     */
    public static void queryRankFriend(final Activity activity, final String plaf, final int count, final boolean allTime,
            final WACallback<WARankResult> callback) {
        // Log-only failure path; no callback on a missing platform.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            LogUtil.e("WA_INTERFACE_4.6.0", "Query Rank Friend failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // count and allTime are forwarded unchanged, with no range check on count.
        moduleInst.queryRankFriend(activity, count, allTime, callback);
    }

    /**
     * Same arguments and failure path as queryRankFriend, only a different module method.
     */
    public static void queryGlobalRankList(final Activity activity, final String plaf, final int count, final boolean allTime,
            final WACallback<WARankResult> callback) {
        // A missing platform is logged and the method returns without calling the callback.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            LogUtil.e("WA_INTERFACE_4.6.0", "Query Global Rank List failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // Rank data arrives as a WARankResult.
        moduleInst.queryGlobalRankList(activity, count, allTime, callback);
    }

    /**
     * queryGlobalRankListUI
     * WACallback: call back result
     */
    public static void queryGlobalRankListUI(final Activity activity, final String plaf, final int count,
            final WACallback<Integer> callback) {
        // Log-only failure path; the callback is not called when the platform is missing.
        WAISocial moduleInst = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (moduleInst == null) {
            LogUtil.e("WA_INTERFACE_4.6.0", "Query Global Rank List UI failed: Platform \"" + plaf + "\" not found");
            return;
        }
        // count is forwarded unchanged; the callback receives an Integer.
        moduleInst.queryGlobalRankListUI(activity, count, callback);
    }

    /**
     * Passes the entry intent to every configured social component.
     */
    public static void entryShareInit(final Activity activity, final Intent intent) {
        // Walks every configured "SOC" component rather than a single caller-chosen platform.
        for (WAComponent component : WASdkProperties.getInstance()
                .getComponentsByModule("SOC").values()) {
            // Uses each component's own platform and module for the lookup, so the instance
            // matches the configured entry.
            final WAISocial instance = (WAISocial) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            // A component the factory cannot create is skipped without an error, and the loop goes
            // on to the rest.
            if (instance != null) {
                instance.entryShareInit(activity, intent);
            }
        }
    }
}
