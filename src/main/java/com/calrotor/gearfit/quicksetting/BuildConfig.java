package com.calrotor.gearfit.quicksetting;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
