/*
 * Shows a splash image, passes static calls through to the video activity and its own view tree,
 * and forwards video events with sendNativeResponseOnOpenGLThread. onCreate fills in the static
 * state those static methods depend on: this activity, the package name and the raw video ids.
 * Completion and touch broadcasts from the video activity are sent on with codes 500 and 501, and
 * clicks on added images with 700. Added images carry a tag, and removal finds them again by that
 * tag.
 */
package com.ralvavan.fattoria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualedex.utils.BaseMainActivity;
import com.qualedex.utils.ConfigUtils;
import com.pridaza.activity.VideoViewActivity;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseMainActivity 
{
    public static final String TAG = "MainActivity";

    public static final boolean DEBUG_MAINACTIVITY = false;

    /**
     * Raw resource ids set in onCreate and turned into android.resource URIs for the video
     * activity.
     */
    private static int logoSplashId;
    private static int subscriptionIntroId;

    private static final int STOPSPLASH = 0;
    //time duration in millisecond for which your splash screen should visible to user..
    private static final long SPLASHTIME = 0;

    private static splashHandler mSplashHandler;
    private static ImageView splash = null;
    private static String packageName;
    /**
     * The instance from the most recent onCreate. The static methods use it for intents, resources
     * and the UI thread.
     */
    private static MainActivity thisStaticPointer = null;
    private static Context myAppContext;
    private BroadcastReceiver br;

    /**
     * Holds the activity weakly, so a queued message does not keep it alive, and a message
     * arriving after collection is dropped. On STOPSPLASH it hides the static splash view.
     */
    static class splashHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        splashHandler(MainActivity activity) {
            super(Looper.getMainLooper());
            mActivity = new WeakReference<MainActivity>(activity);
        }
        public void handleMessage(Message msg)
        {
            if(mActivity.get()==null){
                return;
            }
            else
            {
                // Handle UI here
                if(msg.what == STOPSPLASH) {
                    // here you can stop the visibility of the imageview or
                    //start your next activity..
                    splash.setVisibility(View.GONE);
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate, so it is already in place while the base class initialises.
        ConfigUtils.setFOLDER_PROJECT_PATH("RalvaVan");

        super.onCreate(savedInstanceState);

        logDebug("@@@", "@@@ON_CREATE");

        myAppContext = getApplicationContext();
        thisStaticPointer = this;

        logoSplashId = R.raw.logo_splash;
        subscriptionIntroId = R.raw.video_intro;

        packageName = getPackageName();

        // Covers the whole content area until the handler hides it.
        splash = new ImageView(this);
        splash.setBackgroundResource(R.drawable.splash);
        addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Message msg = new Message();
        msg.what = STOPSPLASH;
        mSplashHandler = new splashHandler(thisStaticPointer);
        mSplashHandler.sendMessageDelayed(msg, SPLASHTIME);


        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getString(R.string.videosplash_complete).equals(intent.getAction())){

                    logDebug("VideoView", "VIDEO COMPLETION");
                    sendNativeResponseOnOpenGLThread(5, 500);
                }
                else if (getString(R.string.videosplash_touched).equals(intent.getAction())){

                    logDebug("VideoView", "VIDEO TOUCHED");
                    sendNativeResponseOnOpenGLThread(5, 501);
                }
            }
        };
        // One receiver is registered once per action; the single unregister in onDestroy removes
        // both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(br, new IntentFilter(getString(R.string.videosplash_complete)));
        LocalBroadcastManager.getInstance(this).registerReceiver(br, new IntentFilter(getString(R.string.videosplash_touched)));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
        super.onDestroy();
    }

    /**
     * Sends no size or label extras, so the video activity uses the display size, landscape and
     * the mask path.
     */
    public static void startTrailerFullscreen() {

        logDebug("BRIDGE", "Arrivato a startTrailerFullscreen.");

        Intent intent = new Intent(thisStaticPointer, VideoViewActivity.class);
        String logoSplashUri = "android.resource://" + packageName + "/" + logoSplashId;
        intent.putExtra("logoSplashUri", logoSplashUri);
        thisStaticPointer.startActivity(intent);
    }

    public static void startSubscriptionIntro(float a_width, float a_height, String label_text, String font_id,
    float font_size, float label_x, float label_y, int color_r, int color_g, int color_b) {

        logDebug("BRIDGE", "Arrivato a startSubscriptionIntro");

        Intent intent = new Intent(thisStaticPointer, VideoViewActivity.class);
        String logoSplashUri = "android.resource://" + packageName + "/" + subscriptionIntroId;
        intent.putExtra("logoSplashUri", logoSplashUri);

        intent.putExtra("videoSizeWidth", a_width);
        intent.putExtra("videoSizeHeight", a_height);
        intent.putExtra("labelText", label_text);
        intent.putExtra("labelFontSize", font_size);
        intent.putExtra("labelPosX", label_x);
        intent.putExtra("labelPosY", label_y);
        intent.putExtra("labelColor_R", color_r);
        intent.putExtra("labelColor_G", color_g);
        intent.putExtra("labelColor_B", color_b);

        // Derives the font name from a file name: the text before the first dot, with spaces
        // turned into underscores, lower-cased. For example, "Trebuchet MS.ttf" becomes
        // trebuchet_ms. A name without a dot makes indexOf return -1 and substring throw, and an
        // unknown name resolves to id 0.
        String subString = font_id.substring(0, font_id.indexOf('.')).replace(' ', '_').toLowerCase();
        int font = thisStaticPointer.getResources().getIdentifier(subString, "font", packageName);
        intent.putExtra("labelFontId", font);

        thisStaticPointer.startActivity(intent);
    }

    public static void stopVideo() {

        // Uses the utils string resource, the same one the video activity's receiver filters on.
        Intent intent = new Intent(thisStaticPointer.getString(com.qualedex.utils.R.string.videosplash_stop));
        LocalBroadcastManager.getInstance(thisStaticPointer).sendBroadcast(intent);
    }

    public static void addImageOnMainView(final String imagePath,
                                   final int tagId,final float pos_x,
                                   final float pos_y, final float w_width,
                                   final float w_height)
    {
        thisStaticPointer.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView imageView = new ImageView(thisStaticPointer);
                // The drawable name is the text before the first dot, lower-cased, with no space
                // replacement. The sizes and margins are pixels truncated from floats.
                String subString = imagePath.substring(0, imagePath.indexOf('.')).toLowerCase();
                int image_id = thisStaticPointer.getResources().getIdentifier(subString, "drawable", packageName);
                imageView.setImageResource(image_id);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) w_width, (int) w_height);
                layoutParams.leftMargin = (int) pos_x;
                layoutParams.topMargin = (int) pos_y;
                imageView.setLayoutParams(layoutParams);
                // The tag lets removeImageFromMainView find this view again; findViewWithTag
                // compares the boxed Integer with equals.
                imageView.setTag(tagId);
                imageView.setContentDescription("Close");

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        logDebug("ImageView", "IMAGE CLICKED");
                        sendNativeResponseOnOpenGLThread(8, 700);
                    }
                });

                ViewGroup layout = thisStaticPointer.findViewById(android.R.id.content);
                layout.addView(imageView);
            }
        });
    }

    public static void removeImageFromMainView(final int image_id) {

        thisStaticPointer.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ViewGroup layout = thisStaticPointer.findViewById(android.R.id.content);
                // Only the first view whose tag equals image_id is removed when several share a
                // tag.
                layout.removeView(layout.findViewWithTag(image_id));
            }
        });
    }
}
