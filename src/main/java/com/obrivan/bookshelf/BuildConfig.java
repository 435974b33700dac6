package com.obrivan.bookshelf;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
