/*
 * Recognizes sed-style edits such as s/old/new/ and applies them to an earlier message. correct
 * accepts only a single-line edit sent no more than one minute after the target. It then returns a
 * new confirmed CHAT record, built from the edit, whose body has the first literal match of old
 * replaced and which replaces the target's mid. In every other case the target is returned
 * unchanged.
 */
package com.renrivik.model;

import com.renrivik.hipstor.model.MessageData;
import com.renrivik.util.time.EpochTimeUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RenriVikNinjaEdit {
    private static final int EDIT_WINDOW = 60 * 1000;
    /**
     * Group 1 needs at least one non-slash character, group 2 may be empty, and the last slash is
     * optional, so "s/teh/the" matches.
     */
    private static final Pattern NINJA_EDIT_PATTERN = Pattern.compile("^s/([^/]+)/([^/]*)/?$");

    public static MessageData correct(RenriVikMessage ninjaEdit, final MessageData target) {
        if (ninjaEdit.messageBody.contains("\n")) {
            return target;
        }

        long lastSentTime = EpochTimeUtility.getMillisEpoch(target.microsEpoch);
        long messageTime = ninjaEdit.getMillisEpoch();
        // A zero timestamp on either side blocks the edit, and a gap of 60001 ms is too late.
        if (lastSentTime == 0 || messageTime == 0 || messageTime - lastSentTime > EDIT_WINDOW) {
            return target;
        }

        Matcher editMatcher = NINJA_EDIT_PATTERN.matcher(ninjaEdit.messageBody);
        if (editMatcher.find()) {
            // Quoting keeps both parts literal: s/a.b/x/ changes only the text a.b, and a $ in the
            // new text is not read as a group reference.
            String oldValue = Pattern.quote(editMatcher.group(1));
            String newValue = editMatcher.group(2) != null ? Matcher.quoteReplacement(editMatcher.group(2)) : "";
            String replacement = target.body.replaceFirst(oldValue, newValue);

            return MessageData.newBuilder(MessageDataMapper.toData(ninjaEdit))
                    .replacesMid(target.mid)
                    .body(replacement)
                    .status(RenriVikMessageStatus.CONFIRMED.getValue())
                    .type(RenriVikMessageType.CHAT.getValue())
                    .build();
        } else {
            return target;
        }
    }

    private static Matcher checkNinjaEdit(String body) {
        Matcher matcher = NINJA_EDIT_PATTERN.matcher(body);
        if (matcher.find()) {
            return matcher;
        } else {
            throw new IllegalArgumentException("not a ninja edit");
        }
    }

    public static String getTextToReplace(String ninjaEdit) {
        Matcher matcher = checkNinjaEdit(ninjaEdit);
        return matcher.group(1);
    }

    public static String getReplacementText(String ninjaEdit) {
        Matcher matcher = checkNinjaEdit(ninjaEdit);
        return matcher.group(2);
    }

    public static boolean isNinjaEdit(RenriVikMessage msg) {
        return msg != null && isNinjaEdit(msg.messageBody);
    }

    public static boolean isNinjaEdit(String messageBody) {
        return StringUtils.isNotEmpty(messageBody) && NINJA_EDIT_PATTERN.matcher(messageBody).find();
    }
}
