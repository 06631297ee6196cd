/*
 * Holds the app's custom permission names as string constants in the nested permission class.
 */
package com.a.one.plljp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.a.one.plljp.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "com.a.one.plljp.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.a.one.plljp.permission.MIPUSH_RECEIVE";
  }
}
