// Stand-in for Play asset delivery (not served here).
package com.google.android.play.core.assetpacks.model;

public final class AssetPackErrorCode {
    public static final int NO_ERROR = 0;
    public static final int PACK_UNAVAILABLE = -2;
    public static final int INSUFFICIENT_STORAGE = -10;
}
