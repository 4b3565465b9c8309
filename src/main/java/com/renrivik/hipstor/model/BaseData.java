package com.renrivik.hipstor.model;

import android.content.ContentValues;

/**
 * A row of one hipstor table, written through toValues.
 */
public abstract class BaseData {
    public abstract ContentValues toValues();
}
