package com.a.one.plljp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
