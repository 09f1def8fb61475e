package com.belvezo.measymenu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
