package com.renlelia.qixin;

/**
 * Build time flags.
 */
public final class BuildFlags {

    /**
     * This flag is for debugging/development only.
     */
    public static final boolean ENABLED = Boolean.parseBoolean("true");

    /** Debug logging follows the same build flag. */
    public static final boolean DEBUG = ENABLED;

}
