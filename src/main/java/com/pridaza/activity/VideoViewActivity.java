/*
 * Plays one video full screen from a URI passed in the launching intent, optionally with a
 * positioned text label over it, and reports back through local broadcasts. onCreate reads the
 * extras, picks the orientation from the requested video size, wires the player callbacks and a
 * receiver for the stop action, then starts playback. onPrepared scales the view to the display
 * and then either adds the label and loops the video, or manages the mask. The activity closes
 * when playback completes, on a player error, or when the stop broadcast arrives, and it announces
 * completion and touches with their own actions. The position saved in onPause is sought back to
 * in onResume.
 */
package com.pridaza.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualedex.utils.R;

public class VideoViewActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private VideoView videoView;
    /**
     * Covers the player. In label mode it is hidden at once; otherwise onPrepared keeps it visible
     * until the player position moves past zero.
     */
    private View mVideoMask;
    private TextView textView;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume. It starts at
     * 0, so the first resume after onCreate seeks to the beginning.
     */
    private int media_length = 0;
    /**
     * Set in onCreate when the intent carries a labelText extra. It switches onPrepared between
     * the label path and the mask path.
     */
    private boolean isVideoWithText = false;
    /**
     * Requested video size, truncated from the float extras. It is (0,0) when no size extras are
     * sent, which makes onPrepared fall back to the display size.
     */
    private Point videoSize = new Point();
    /**
     * Kept so that onDestroy can unregister the same instance.
     */
    private BroadcastReceiver br;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.video_view);

        // A launch without size extras gives 0 x 0. That is not portrait, because 0 < 0 is false,
        // so landscape is requested.
        videoSize.x = (int) getIntent().getFloatExtra("videoSizeWidth", 0.0f);
        videoSize.y = (int) getIntent().getFloatExtra("videoSizeHeight", 0.0f);

        // Portrait
        if (videoSize.x < videoSize.y)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            // Landscape
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        View decorView = getWindow().getDecorView();
        // Immersive sticky mode keeps the status and navigation bars hidden; a swipe shows them
        // only briefly.
        int uiOptions =   View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
        decorView.setSystemUiVisibility(uiOptions);

        String logoSplashUri = getIntent().getStringExtra("logoSplashUri");

        // Only the presence of the extra counts, so an empty label string still turns on label
        // mode.
        if (getIntent().getStringExtra("labelText") != null)
            isVideoWithText = true;

        videoView = findViewById(R.id.YoutubeVideoView);
        mVideoMask = findViewById(R.id.video_mask);

        videoView.setVideoURI(Uri.parse(logoSplashUri));
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        // Any playback error closes the activity. Returning true marks the error as handled, so
        // the completion callback is not also invoked.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                return true;
            }
        });



        // With a label, the mask is removed up front. Without one, the video surface is drawn
        // above the window and onPrepared toggles the mask.
        if (isVideoWithText)
            mVideoMask.setVisibility(View.GONE);
        else
            videoView.setZOrderOnTop(true);

        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the stop action is acted on, and it closes with the same fade as
                // completion.
                if (getString(R.string.videosplash_stop).equals(intent.getAction()))
                {
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(br, new IntentFilter(getString(R.string.videosplash_stop)));

        playVideo();
    }

    /**
     * Called from onCreate on the UI thread, so the runnable runs at once. VideoView holds the
     * start until the player is prepared.
     */
    private void playVideo() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoView.requestFocus();
                videoView.start();
            }
        });
    }

    /**
     * Builds the label from the intent extras and adds it to the content frame. It is called from
     * onPrepared, when the frame already has a size. The position extras are percentages:
     * labelPosX sets the text's horizontal centre and labelPosY its top edge. An earlier label is
     * removed first, so repeated prepares don't stack labels.
     */
    private void addLabelOnVideoPlayer() {

        String label_text = getIntent().getStringExtra("labelText");
        int font_id = getIntent().getIntExtra("labelFontId", 0);
        float font_size = getIntent().getFloatExtra("labelFontSize", 0.0f);
        final float pos_x = getIntent().getFloatExtra("labelPosX", 0.0f);
        final float pos_y = getIntent().getFloatExtra("labelPosY", 0.0f);
        int color_r = getIntent().getIntExtra("labelColor_R", 0);
        int color_g = getIntent().getIntExtra("labelColor_G", 0);
        int color_b = getIntent().getIntExtra("labelColor_B", 0);

        final FrameLayout view = findViewById(android.R.id.content);

        if (textView != null)
            view.removeView(textView);

        Point size = new Point();
        size.x = (int) getIntent().getFloatExtra("videoSizeWidth", 0.0f);
        size.y = (int) getIntent().getFloatExtra("videoSizeHeight", 0.0f);

        // Uses the frame width for portrait videos and the height otherwise. For example, a
        // 1080-wide portrait frame with labelFontSize 5 gives 5 * 1080 / 100 = 54 px.
        int layout_width = size.x < size.y ? view.getWidth() : view.getHeight();

        // font size is given as a percentage of the layout's short side
        float label_calculated_size = (font_size * layout_width)/ 100;
        // create TextView
        textView = new TextView(this);
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(label_text);
        textView.setTextColor(Color.argb(255, color_r, color_g, color_b));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, label_calculated_size);

        // The margins need the text's measured width, so they are set after layout, and the
        // listener removes itself after one pass. For example, a frame 1080 wide, labelPosX 50 and
        // text 400 wide give leftMargin 540 - 200 = 340.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
                params.leftMargin = (int) (view.getWidth() * pos_x / 100 - textView.getWidth() / 2.0f);
                params.topMargin = (int) (view.getHeight() * pos_y / 100);

                textView.setLayoutParams(params);
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The font resource id is the one the caller resolved by name.
        Typeface typeface = ResourcesCompat.getFont(this, font_id);
        textView.setTypeface(typeface);

        // add TextView to layout
        view.addView(textView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Only the initial press is reported. Returning false leaves the event unconsumed.
        if(event.getAction() == MotionEvent.ACTION_DOWN){

            Intent intent = new Intent(getString(R.string.videosplash_touched));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        Log.i("ON COMPLETION", "" + mp.getCurrentPosition());

        // Listeners are told before the activity closes with a fade.
        Intent intent = new Intent(getString(R.string.videosplash_complete));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Returns false without calling super, so Activity's default key handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }

    /**
     * Logs the position and closes the activity.
     */
    public void onStopped(MediaPlayer mp) {

        Log.i("ON STOP", "" + mp.getCurrentPosition());
        finish();
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {

        Log.i("ON PREPARED", "" + mp.getCurrentPosition());

        // For portrait videos the top of the safe area is taken off the height, so the video fits
        // below a top cutout or bar.
        Point displaySize = getDisplaySize();

        if (videoSize.x < videoSize.y)
        {
            Rect safeArea = getSafeArea();
            if(safeArea.top > 0)
                displaySize.y -= safeArea.top;
        }

        // With no size given, the surface is fixed to the display size and no scaling is applied.
        if (videoSize.equals(0, 0))
        {
            videoSize = displaySize;
            videoView.getHolder().setFixedSize(videoSize.x, videoSize.y);
        }
        else
        {
            // Stretches the view along one axis by the ratio of the two aspect ratios. For
            // example, a 1920 x 1080 video on a 2400 x 1080 display gives 1.778 / 2.222 = 0.8, so
            // delta becomes 1.25 and Y is scaled by 1.25.
            float ratioVideo = (float) videoSize.x / videoSize.y;
            float ratioDisplay = (float) displaySize.x / displaySize.y;
            float delta = ratioVideo / ratioDisplay;

            if (delta >= 1.0f)
                videoView.setScaleX(delta);
            else {
                delta = 1.0f / delta;
                videoView.setScaleY(delta);
            }
            // Landscape videos pivot on the bottom edge, so scaling grows upward; portrait videos
            // pivot on the top edge and grow downward.
            if (videoSize.x > videoSize.y)
                videoView.setPivotY(displaySize.y);
            else videoView.setPivotY(0);
        }

        // In label mode the player loops, so it does not signal completion and the activity waits
        // for the stop broadcast or an error.
        if (isVideoWithText) {
            addLabelOnVideoPlayer();
            mp.setLooping(true);
        }
        else {
            // keep the mask visible until playback has actually advanced
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Polls the player on the UI thread until its position leaves 0, then hides
                    // the mask. If playback stops first, the mask keeps its last visibility.
                    while (mp.isPlaying()) {
                        if (mp.getCurrentPosition() != 0) {
                            mVideoMask.setVisibility(View.GONE);
                            break;
                        } else {
                            mVideoMask.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the full window bounds on API 30 and above, or else the real display size; neither
     * subtracts insets.
     */
    private Point getDisplaySize() {

        Point size = new Point();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowMetrics metrics = getSystemService(WindowManager.class).getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            size.x = bounds.width();
            size.y = bounds.height();
        } else {
            getWindowManager().getDefaultDisplay().getRealSize(size);
        }

        return size;

    }

    /**
     * On API 30 and above, returns the window bounds shrunk by the display cutout insets, whether
     * or not those are visible; earlier, returns the decor view's visible display frame.
     * onPrepared reads only top.
     */
    private Rect getSafeArea() {

        Rect safeArea = new Rect();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {

            WindowMetrics metrics = getSystemService(WindowManager.class).getCurrentWindowMetrics();
            WindowInsets wi = metrics.getWindowInsets();
            Rect bounds = metrics.getBounds();

            Insets displayCutoutInsets = wi.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout());
            safeArea.left = bounds.left + displayCutoutInsets.left;
            safeArea.top = bounds.top + displayCutoutInsets.top;
            safeArea.right = bounds.right - displayCutoutInsets.right;
            safeArea.bottom = bounds.bottom - displayCutoutInsets.bottom;

        } else {

            getWindow().getDecorView().getWindowVisibleDisplayFrame(safeArea);
        }
        return safeArea;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoView != null)
        {
            videoView.pause();
            // The position is read after pausing, so onResume continues from the same point.
            media_length = videoView.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        // This also runs right after onCreate, when media_length is 0, so it seeks to the start
        // and starts playback alongside playVideo.
        super.onResume();
        if(videoView != null)
        {
            videoView.seekTo(media_length);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
        super.onDestroy();
    }
}
