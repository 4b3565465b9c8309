package com.renrivik.model;

/**
 * One row of the navigation drawer.
 */
public class DrawerOption {
    public int iconId;
    public String title;
}
