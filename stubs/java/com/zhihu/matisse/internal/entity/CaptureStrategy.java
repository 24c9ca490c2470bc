/* Stand-in for Matisse 0.5.x (not served): the members this app calls, written from its callers. */
package com.zhihu.matisse.internal.entity;

/**
 * Where a photo taken with the camera is saved: the public Pictures folder (isPublic) or the app's
 * own Pictures folder, shared with the camera app through the FileProvider of this authority.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
