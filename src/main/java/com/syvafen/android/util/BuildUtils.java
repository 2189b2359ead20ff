package com.syvafen.android.util;

/**
 * Tells which kind of build is running. Production builds talk to the live services (analytics,
 * attribution, push); staging builds to the pre-production ones; any other build is a development
 * build that keeps those off.
 */
public final class BuildUtils {

    static final String BUILD_TYPE_RELEASE = "release";
    static final String BUILD_TYPE_STAGING = "staging";

    /**
     * The build type this build was made as. The Maven build carries no Gradle build type: it is a
     * development build.
     */
    static final String BUILD_TYPE = "debug";

    private BuildUtils() {
    }

    public static boolean isProductionBuild() {
        return BUILD_TYPE_RELEASE.equals(BUILD_TYPE);
    }

    public static boolean isStagingBuild() {
        return BUILD_TYPE_STAGING.equals(BUILD_TYPE);
    }
}
