/*
 * Holds the app's cloud-to-device message permission name as a single string constant.
 */
package com.renrivik.beta;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.renrivik.beta.permission.C2D_MESSAGE";
  }
}
