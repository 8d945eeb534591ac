/*
 * Plays the video named by the "path" intent extra full screen, and resumes from a position saved
 * across recreation. The touch listener stores each touch point, then passes the event to a
 * GestureDetector whose listener reads that point. Each touch-down schedules a check 500 ms later
 * that toggles the MediaController. A double tap seeks 5 seconds back on the left half of the
 * display or forward on the right half, and sets a lock that makes the pending check skip its
 * toggle.
 */
package com.fenmenia.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class FullScreenActivity extends AppCompatActivity {


    MediaController controller;
    MyVideoView mVideoView;
    float mCurX, mCurY;
    /**
     * Whether the controller was last shown by a tap; the delayed tap check flips it on each
     * toggle.
     */
    boolean mIsShowing = false;
    /**
     * Set by onDoubleTap and cleared by onSingleTapUp or by the next delayed tap check, which then
     * skips its toggle.
     */
    boolean mDoubleTapLock = false;
    /**
     * Wall-clock milliseconds of the last resetTime call, the start point for the 500 ms spacing
     * of tap checks.
     */
    long mCurDateTime;
    /**
     * Playback position in milliseconds restored from saved state; 0 means no seek, so a saved
     * position of exactly 0 also plays from the start.
     */
    int mSeek = 0;

    void resetTime() {
        mCurDateTime = Calendar.getInstance().getTime().getTime();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resetTime();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen);

        if (savedInstanceState != null) {//화면 회전에 따른 동영상 이어보기
            mSeek = savedInstanceState.getInt("seek");
        }

        mVideoView = findViewById(R.id.videoview);

        controller = new MediaController(this);
        String path = getIntent().getStringExtra("path");
        mVideoView.setVideoPath(path);

        mVideoView.setMediaController(controller);
        mVideoView.requestFocus();
        if (mSeek != 0) mVideoView.seekTo(mSeek);
        mVideoView.start();
        // The size listener can only be attached to the MediaPlayer once it exists, so it is
        // registered in onPrepared, and the controller is anchored to the view when a video size
        // arrives.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        controller.setAnchorView(mVideoView);
                    }
                });
            }
        });

        final GestureDetector mGesture = new GestureDetector(this, new MyGestureListener());
        mVideoView.setOnTouchListener(new View.OnTouchListener() {//비디오에 터치 리스너 정의
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The point must be stored before the detector runs, because onDoubleTap is called
                // inside onTouchEvent and reads mCurX.
                mCurX = event.getX();//터치한 X,Y 좌표 미리 받아서 저장
                mCurY = event.getY();
                return mGesture.onTouchEvent(event);//제스처 리스너를 적용
            }
        });

    }

    Point getdisplaysize() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(point);
        return point;
    }

    /**
     * Compares the touch X from the view with half the display width: on a display 1080 wide, x
     * 300 gives 1, x 700 gives 2, and exactly 540 gives 0, which seeks nowhere.
     */
    int isDoubleTapType() {//1: 5초 후퇴, 2: 5초 전진
        int width = getdisplaysize().x / 2;
        if (mCurX < width)
            return 1;
        else if (mCurX > width)
            return 2;
        else
            return 0;

    }

    /**
     * Opens DownloadListActivity without calling super, so back does not finish this activity
     * here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), DownloadListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {//현재 재생 위치 저장하기
        super.onSaveInstanceState(outState);
        if (mVideoView != null)
            outState.putInt("seek", mVideoView.getCurrentPosition());
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String TAG = "Gesture";


        @Override
        public boolean onSingleTapUp(MotionEvent e) {//싱글탭이면 더블탭 잠금 해제
            mDoubleTapLock = false;
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The 500 ms delay lets a double tap set mDoubleTapLock first, so the check clears the
            // lock instead of showing or hiding the controller.
            mVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getInterval resets mCurDateTime, so of several close checks only the first
                    // acts: downs at 10000 and 10100 ms fire checks at 10500 and 10600, and the
                    // second sees 100 ms and does nothing.
                    if (getInterval(mCurDateTime) > 500) {
                        if (mDoubleTapLock) {
                            mDoubleTapLock = false;
                        } else {
                            if (mIsShowing == false) {
                                mIsShowing = true;
                                if (isFinishing() == false) {
                                    controller.show(0);//계속 보이기용
                                }
                            } else {
                                mIsShowing = false;
                                controller.hide();
                            }

                        }
                        mVideoView.start();
                    }


                }
            }, 500);


            return true;
        }

        /**
         * Returns milliseconds since oldtime and also moves mCurDateTime to now through resetTime.
         */
        long getInterval(long oldtime) {
            resetTime();
            return Calendar.getInstance().getTime().getTime() - oldtime;
        }


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d(TAG, "onDoubleTap: " + e.toString());
            mDoubleTapLock = true;
            int newPos = 0;
            if (isDoubleTapType() == 1) {
                newPos = mVideoView.getCurrentPosition() - 5000;//5초 후퇴
                mVideoView.seekTo(newPos);
                mVideoView.start();
            } else if (isDoubleTapType() == 2) {
                newPos = mVideoView.getCurrentPosition() + 5000;//5초 전진
                mVideoView.seekTo(newPos);
                mVideoView.start();
            }
            return false;
        }
    }

}
