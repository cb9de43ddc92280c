package br.com.evnotix;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
