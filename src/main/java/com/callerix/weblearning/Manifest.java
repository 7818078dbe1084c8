/*
 * Holds one permission name string in a nested permission class.
 */
package com.callerix.weblearning;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.callerix.ccr_organ.permission.JPUSH_MESSAGE";
  }
}
