package com.ralvavan.fattoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pridaza.activity.VideoViewActivity;
import com.qualedex.utils.ShadowGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGame.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAndImageTest {
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private ActivityController<VideoViewActivity> videoController;

    @Before
    public void launch() {
        ShadowGame.answers.clear();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    private VideoViewActivity openVideo(int videoId) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("android.resource://com.ralvavan.fattoria/" + videoId, intent.getStringExtra("logoSplashUri"));
        videoController = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        return videoController.get();
    }

    private static VideoView videoView(VideoViewActivity video) {
        return video.findViewById(com.qualedex.utils.R.id.YoutubeVideoView);
    }

    @Test
    public void trailerAnswersItsEndAndTouches() {
        MainActivity.startTrailerFullscreen();
        VideoViewActivity video = openVideo(R.raw.logo_splash);
        assertEquals("android.resource://com.ralvavan.fattoria/" + R.raw.logo_splash, shadowOf(videoView(video)).getVideoURIString());

        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowGame.answers.contains("5,501"));

        shadowOf(videoView(video)).getOnCompletionListener().onCompletion(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowGame.answers.contains("5,500"));
        assertTrue(video.isFinishing());
    }

    @Test
    public void subscriptionIntroShowsItsLabelAndLoops() {
        MainActivity.startSubscriptionIntro(720, 1280, "Benvenuto", "ChalkboardSE.ttf", 5, 50, 80, 255, 0, 0);
        VideoViewActivity video = openVideo(R.raw.video_intro);
        assertEquals(R.font.chalkboardse, video.getIntent().getIntExtra("labelFontId", 0));

        MediaPlayer player = new MediaPlayer();
        shadowOf(videoView(video)).getOnPreparedListener().onPrepared(player);

        FrameLayout content = video.findViewById(android.R.id.content);
        TextView label = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Benvenuto", label.getText().toString());
        assertEquals(Color.RED, label.getCurrentTextColor());
        assertEquals(5 * content.getWidth() / 100f, label.getTextSize(), 0.01f);
        assertEquals(video.getResources().getFont(R.font.chalkboardse), label.getTypeface());
        assertTrue(player.isLooping());
    }

    @Test
    public void stopVideoClosesTheVideoScreen() {
        MainActivity.startTrailerFullscreen();
        VideoViewActivity video = openVideo(R.raw.logo_splash);

        MainActivity.stopVideo();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());

        // closed screens listen no more
        videoController.pause().stop().destroy();
        mainController.pause().stop().destroy();
        assertFalse(LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(main.getString(com.qualedex.utils.R.string.videosplash_stop))));
        assertFalse(LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(main.getString(R.string.videosplash_complete))));
    }

    @Test
    public void imageOnMainViewAnswersClicksUntilRemoved() {
        MainActivity.addImageOnMainView("splash.png", 7, 10, 20, 100, 50);
        ViewGroup content = main.findViewById(android.R.id.content);
        ImageView image = content.findViewWithTag(7);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
        assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(100, params.width);
        assertEquals(50, params.height);

        image.performClick();
        assertEquals("8,700", ShadowGame.answers.get(0));

        MainActivity.removeImageFromMainView(7);
        assertNull(content.findViewWithTag(7));
    }
}
