/*
 * Holds a set of OAuth scope names, built through Builder or the static with, and renders them as
 * the space-separated string used in token requests.
 */
package com.renrivik.http.model.auth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Scopes {

    /**
     * Each constant carries the name that is sent over the wire.
     */
    public enum Scope {
        ADMIN_GROUP("admin_group"),
        ADMIN_ROOM("admin_room"),
        MANAGE_ROOMS("manage_rooms"),
        SEND_NOTIFICATION("send_notification"),
        SEND_MESSAGE("send_message"),
        VIEW_GROUP("view_group"),
        VIEW_MESSAGES("view_messages"),
        VIEW_ROOM("view_room");

        private String name;

        Scope(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class Builder {
        /**
         * Being a set, it drops duplicate scopes passed to with.
         */
        private Set<Scope> scopes;

        public Builder() {
            scopes = new HashSet<>();
        }

        /**
         * Adds to the scopes already collected and throws IllegalArgumentException for a null
         * collection.
         */
        public Builder with(Collection<Scope> scopes) {
            if (scopes != null) {
                this.scopes.addAll(scopes);
            } else {
                throw new IllegalArgumentException("scopes cannot be null");
            }
            return this;
        }

        public Scopes build() {
            return new Scopes(scopes);
        }

    }

    private Scopes(Set<Scope> scopes) {
        // Copies the set, so later Builder.with calls do not change a Scopes that was already
        // built.
        this.scopes = new HashSet<>(scopes);
    }

    private Set<Scope> scopes;

    public static Builder with(Scope... scope) {
        final ArrayList<Scope> scopes = new ArrayList<>(Arrays.asList(scope));

        return new Builder().with(scopes);
    }

    /**
     * The order follows HashSet iteration, not declaration order. For example, {VIEW_ROOM,
     * SEND_MESSAGE} may render as "send_message view_room" or the reverse.
     */
    public String getScopesString() {
        final StringBuilder scopesBuilder= new StringBuilder();

        // The separator starts empty, so there is no leading space, and an empty set yields "".
        String separator = "";
        for (Scope scope : scopes) {
            scopesBuilder.append(separator);
            scopesBuilder.append(scope.getName());
            separator = " ";
        }

        return scopesBuilder.toString();
    }
}
