/*
 * Checks tracked events against per-event field rules and prepares formatted event text for
 * display. getRequiredFields maps an event name to the field names it needs, as an array that fits
 * the varargs of validateParams and findParamRanges. validateParams reads each field from the
 * event's getters or its context map and builds a multi-line report of problems. findParamRanges
 * locates the same fields in already formatted event text, and stripSensitiveLines returns a copy
 * of such text without lines carrying certain labels. The class holds no state, and every method
 * is static.
 */
package com.wa.sdk.wa;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.track.model.Event;

import java.util.ArrayList;
import java.util.Map;

public abstract class EventValidator {

    /**
     * Returns the field names an event must carry. An empty array means the event is known but
     * needs no field, and null means no rule exists for the name. A null eventName throws
     * NullPointerException, as any switch on a null String does.
     */
    public static String[] getRequiredFields(String eventName) {
        return switch (eventName) {
            case "ghw_user_create" -> new String[]{"serverId", "gameUserId", "level", "nickname", "registerTime"};
            case "ghw_user_info_update" ->
                    new String[]{"serverId", "gameUserId", "nickname"};
            case "ghw_user_import" ->
                    new String[]{"serverId", "gameUserId", "isFirstEnter"};
            case "ghw_purchase" ->
                    new String[]{"itemName", "itemAmount", "price"};
            case "ghw_initiated_purchase" ->
                    new String[0];
            case "ghw_level_achieved" ->
                    new String[]{"level"};
            // Names outside the fixed cases fall back to substring tests. The level test
            // lowercases the name first, so "GHW_SELF_LV_10" needs level, while the tutorial test
            // is case-sensitive.
            default -> {
                if (eventName.toLowerCase().contains("ghw_self_lv")) {
                    yield new String[]{"level"};
                } else {
                    if (eventName.contains("ghw_self_tutorial_completed")) {
                        yield new String[0];
                    } else {
                        yield null;
                    }
                }
			}
        };
    }

    /**
     * Each failing field adds one line made of a newline, a marker, the field name, a message and
     * the current value. Unknown field names add nothing. With no failures, the fixed success text
     * is returned instead of an empty string.
     */
    public static String validateParams(Event event, String... params) {
        Map<String, Object> context = event.getContext();
        StringBuilder errors = new StringBuilder();

        for(String param : params) {
            String lineText;
            switch (param) {
                case "gameUserId":
                    lineText = event.getGameUserId();
                    // "-1" counts as unset just like an empty id, and an id equal to the SDK user
                    // id is reported as a separate problem.
                    if (TextUtils.isEmpty(lineText) || "-1".equals(lineText)) {
                        errors.append("\n◆").append(param).append("：未设置；当前值：").append(lineText);
                    } else if (lineText.equals(WASdkProperties.getInstance().getUserId())) {
                        errors.append("\n◆").append(param).append("：设置异常，当前与SdkUid一致，建议使用游戏角色ID；当前值：").append(lineText);
                    }
                    break;
                case "userId":
                    lineText = event.getUserId();
                    if (TextUtils.isEmpty(lineText) || "-1".equals(lineText)) {
                        errors.append("\n◆").append(param).append("：未设置；当前值：").append(lineText);
                    }
                    break;
                case "serverId":
                    lineText = event.getServerId();
                    // "_unknown" is treated as unset, the same as an empty server id.
                    if (TextUtils.isEmpty(lineText) || "_unknown".equals(lineText)) {
                        errors.append("\n◆").append(param).append("：未设置；当前值：").append(lineText);
                    }
                    break;
                case "nickname":
                case "itemName":
                    // nickname and itemName are read from the context map, and both null and the
                    // empty string fail.
                    Object objectValue = context.get(param);
                    if (objectValue == null || "".equals(objectValue)) {
                        errors.append("\n◆").append(param).append("：为空；当前值：").append(objectValue);
                    }
                    break;
                case "itemAmount":
                    objectValue = context.get(param);
                    // Only a boxed Integer passes, so a Long or a numeric String such as "3"
                    // fails, whereas price below accepts any Number.
                    if (!(objectValue instanceof Integer)) {
                        errors.append("\n◆").append(param).append("：不为int；当前值：").append(objectValue);
                    }
                    break;
                case "price":
                    objectValue = context.get(param);
                    if (!(objectValue instanceof Number)) {
                        errors.append("\n◆").append(param).append("：不为float；当前值：").append(objectValue);
                    }
                    break;
                case "registerTime":
                    objectValue = context.get(param);
                    // Only the length of the string form is checked, so 1234567890123 passes,
                    // 123456789012 fails, and any 13-character text would pass too.
                    if (objectValue == null || objectValue.toString().length() != 13) {
                        errors.append("\n◆").append(param).append("：长度不等于13；当前值：").append(objectValue);
                    }
                    break;
                case "isFirstEnter":
                    // String.valueOf lets both the Integer 1 and the String "1" pass, and a
                    // missing key becomes "null", which fails.
                    lineText = String.valueOf(context.get(param));
                    if (!"1".equals(lineText) && !"0".equals(lineText)) {
                        errors.append("\n◆").append(param).append("：非0或1；当前值：").append(lineText);
                    }
                    break;
            }
        }

        return TextUtils.isEmpty(errors.toString()) ? "校验正常" : errors.toString();
    }

    // Returns [start, end) ranges in eventText covering each found parameter and its value.
    public static ArrayList<int[]> findParamRanges(Event event, String eventText, String... params) {
        Map<String, Object> context = event.getContext();
        ArrayList<int[]> needRenderSubStr = new ArrayList<>();

        for (String param : params) {
            String value;
            // Only the first occurrence of the name is used, and the start then moves back one
            // character so the range also covers the character in front of the name.
            int lineStartIndex = eventText.indexOf(param);

            if (lineStartIndex != -1) {
                lineStartIndex --;

                switch (param) {
                    case "userId":
                        value = event.getUserId();
                        break;
                    case "gameUserId":
                        value = event.getGameUserId();
                        break;
                    case "serverId":
                        value = event.getServerId();
                        break;
                    default:
                        // Fields other than the three ids come from the context map, and a missing
                        // key becomes the empty string.
                        Object objectValue = context.get(param);
                        if (objectValue != null) {
                            value = objectValue.toString();
                        } else {
                            value = "";
                        }
                        break;
                }

                // The value is searched from the range start, so it is matched at or after the
                // name. If it is not found, indexOf gives -1 and this end falls before the name,
                // and an empty value matches at the start itself. In both cases paramEndIndex wins
                // in the max.
                int valueEndIndex = eventText.indexOf(value, lineStartIndex) + value.length();
                // Covers the leading character, the name and the two characters after it. For
                // example, "level" found at 10 gives start 9 and end 9+1+5+2 = 17, and a value
                // "30" found at 17 ends at 19, so the range is [9, 19).
                int paramEndIndex = lineStartIndex + 1 + param.length() + 2;

                needRenderSubStr.add(new int[]{lineStartIndex, Math.max(paramEndIndex, valueEndIndex)});
            }
        }

        return needRenderSubStr;
    }

    public static SpannableStringBuilder stripSensitiveLines(SpannableStringBuilder fullSpannable) {
        // Works on a copy, so the caller's builder keeps its text.
        SpannableStringBuilder sptb = new SpannableStringBuilder(fullSpannable);

        String originText = sptb.toString();

        ArrayList<int[]> needRemoveSubStr = new ArrayList<>();
        // Labels are matched with the full-width colon after them, so a label followed by an ASCII
        // colon does not cause removal.
        String[] lines = originText.split("\n");

        for (String line : lines) {
            if (line.contains("sessionId：")
                    || line.contains("deviceId：")
                    || line.contains("fingerId：")
                    || line.contains("serialVersionUID：")
                    || line.contains("publishChannel：")
                    || line.contains("appId：")
                    || line.contains("sdkVersion：")
                    || line.contains("appSessionId：")
                    || line.contains("sdkTime：")
                    || line.contains("value：")
                    || line.contains("platform：")
                    || line.contains("event：")) {

                int lineStartIndex = originText.indexOf(line);
                int lineEndIndex = lineStartIndex + line.length();

                // The range takes in the line and the newline after it, so the ranges of adjacent
                // lines do not overlap. A last line without a trailing newline ends at the end of
                // the text.
                needRemoveSubStr.add(new int[]{lineStartIndex, Math.min(lineEndIndex + 1, originText.length())});
            } else if (line.contains("发送平台：")) {
                // Lines with this label get the same range, covering the line plus its trailing
                // newline.
                int lineStartIndex = originText.indexOf(line);
                int lineEndIndex = lineStartIndex + line.length();

                needRemoveSubStr.add(new int[]{lineStartIndex, Math.min(lineEndIndex + 1, originText.length())});
            }
        }

        // Delete from the end so earlier ranges stay valid.
        for (int i = needRemoveSubStr.size() - 1; i >= 0; --i) {
            sptb.delete(needRemoveSubStr.get(i)[0], needRemoveSubStr.get(i)[1]);
        }

        return sptb;
    }
}
