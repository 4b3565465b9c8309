/*
 * Converts UserData and ChangedUser records to and from User, and returns null when given null.
 * The two Func1 constants wrap fromData so it can be passed to RxJava map operators, one for a
 * single record and one for a list. Each direction copies only the fields listed in its builder
 * chain; any other field is left at its builder default.
 */
package com.renrivik.model;

import com.renrivik.hipstor.model.UserData;
import com.renrivik.http.model.ChangedUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Func1;

public class UserDataMapper {

    public static final Func1<? super UserData, User> MAP_FROM_DATA = new Func1<UserData, User>() {
        @Override
        public User call(UserData userData) {
            return fromData(userData);
        }
    };

    public static final Func1<? super List<UserData>, List<User>> MAP_FROM_DATA_LIST = new Func1<List<UserData>, List<User>>() {
        @Override
        public List<User> call(List<UserData> userData) {
            // The list is presized to the input. A null element maps to a null entry, because
            // fromData returns null for it.
            final List<User> result = new ArrayList<User>(userData.size());
            for (UserData userDatum : userData) {
                final User u = fromData(userDatum);
                result.add(u);
            }
            return result;
        }
    };

    private UserDataMapper() {
        // prevent instantiation
    }

    public static User fromData(UserData data) {
        // getName fills both name and displayName. lastName, resource, type and idleSeconds are
        // left unset on the User.
        return (data == null) ?
            null :
            User.newBuilder()
                .id(data.getId())
                .jid(data.getJid())
                .name(data.getName())
                .displayName(data.getName())
                .normalizedDisplayName(data.getNormalizedDisplayName())
                .mentionName(data.getMentionName())
                .email(data.getEmail())
                .photoUrl(data.getPhotoUrl())
                .timezone(data.getTimezone())
                .title(data.getTitle())
                .version(data.getVersion())
                .build();

    }

    public static UserData toData(User user) {
        // normalizedDisplayName is carried over; displayName, lastName, resource, type and
        // idleSeconds are not passed to the UserData builder.
        return (user == null) ?
            null :
            UserData.newBuilder()
                .id(user.id)
                .jid(user.jid)
                .name(user.name)
                .normalizedDisplayName(user.normalizedDisplayName)
                .mentionName(user.mentionName)
                .email(user.email)
                .photoUrl(user.photoUrl)
                .timezone(user.timezone)
                .title(user.title)
                .version(user.version)
                .build();
    }

    public static UserData toData(ChangedUser user) {
        // ChangedUser brings no normalized name, so one is derived by stripping accents from name.
        // This is the same rule the User constructor applies when it is given none.
        return (user == null) ?
            null :
            UserData.newBuilder()
                .id(user.id)
                .jid(user.jid)
                .name(user.name)
                .normalizedDisplayName(StringUtils.stripAccents(user.name))
                .mentionName(user.mentionName)
                .email(user.email)
                .photoUrl(user.photoURL)
                .timezone(user.timezone)
                .title(user.title)
                .version(user.version)
                .build();
    }
}
