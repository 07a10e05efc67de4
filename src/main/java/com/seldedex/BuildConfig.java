package com.seldedex;

/**
 * Build settings; MainApplication reads DEBUG by name through ConfigUtil.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
