package com.galvano.wings;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
}
