// Stand-in for Play Core's in-app review (not served here): the review flow completes successfully
// and shows nothing.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    private static final String TAG = "ReviewManager";

    public Task<ReviewInfo> requestReviewFlow() {
        ReviewInfo reviewInfo = new ReviewInfo();
        Log.i(TAG, "requestReviewFlow: " + reviewInfo);
        return new Task<>(reviewInfo);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i(TAG, "launchReviewFlow: " + reviewInfo);
        return new Task<>(null);
    }
}
