// Stand-in for Play Core's in-app review (not served here).
package com.google.android.play.core.review;

public class ReviewInfo {
}
