/*
 * Holds the C2D_MESSAGE permission name as a constant string.
 */
package com.symenix.android.ticketpop;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE =
        "com.symenix.android.ticketpop.permission.C2D_MESSAGE";
  }
}
