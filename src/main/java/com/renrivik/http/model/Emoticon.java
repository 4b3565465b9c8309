package com.renrivik.http.model;

public class Emoticon {

    /** Sent as the type query of the emoticon list. */
    public enum EmoticonType {
        ALL, GLOBAL, GROUP
    }
}
