/*
 * Wraps a list response whose entries sit under items, typed by T.
 */
package com.renrivik.http.model;

import java.util.List;

public class ResponseCollection<T> {
    public List<T> items;
}
