/*
 * Decides whether a mention string is valid and whether it refers to the signed-in user. A mention
 * is valid if it fully matches the custom pattern when one is set, and otherwise the repository's
 * mention pattern. setCustomRegex and clearCustomRegex switch between these two sources.
 */
package com.renrivik.render;

import com.renrivik.RenriVikApplication;
import com.renrivik.model.RenriVikUser;
import com.renrivik.renderEngine.matchers.MentionMatcher;
import com.renrivik.repositories.UserRepository;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class RosterMentionMatcher implements MentionMatcher.IMentionValidatior {

    @Inject RenriVikApplication app;
    @Inject UserRepository userRepository;
    private Pattern customRegex;

    public RosterMentionMatcher(RenriVikApplication app, UserRepository userRepository) {
        this.app = app;
        this.userRepository = userRepository;
    }

    @Override
    public boolean isValidMention(String ma) {

        if (StringUtils.isEmpty(ma)) {
            return false;
        }

        // A custom pattern takes precedence over the repository's, so it must be cleared before
        // the repository's pattern applies again.
        if (null != customRegex) {
            Matcher m = customRegex.matcher(ma);
            return m.matches();
        }

        // If no pattern is available, no mention counts as valid.
        Pattern regex = userRepository.getMentionRegex();
        if (null != regex) {
            Matcher m = regex.matcher(ma);
            return m.matches();
        }
        else {
            return false;
        }

    }

    @Override
    public boolean isMeMention(String ma) {

        if (StringUtils.isEmpty(ma)) {
            return false;
        }

        RenriVikUser user = null;
        if (app.getCurrentSession() != null && app.getCurrentSession().user != null) {
            user = app.getCurrentSession().user;
        }

        // Uses find, so the user's name pattern may match anywhere in the string, unlike the
        // whole-string matches above. With no session or no user, the result is false.
        return user != null ? user.nameRegex.matcher(ma).find() : false;
    }

    @Override
    public void setCustomRegex(Pattern privateRoomRegex) {
        customRegex = privateRoomRegex;
    }

    @Override
    public void clearCustomRegex() {
        customRegex = null;
    }

}
