package net.mz.callflakessdk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
