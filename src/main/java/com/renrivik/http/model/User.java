package com.renrivik.http.model;

public class User {
    public int id;
    public String name;

    /** Set for senders given only by name, such as integrations; never sent or read as JSON. */
    public transient boolean isSystemUser;
}
