/*
 * Shows the splash layout with the action bar hidden, then after 2000 ms opens LandingActivity and
 * finishes itself so Back cannot return here. Until that delayed task runs, isAnimationRunning
 * stays true and onBackPressed swallows the Back key.
 */
package in.pm.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import in.pm.android.app.BaseActivity;
import in.pm.android.app.LandingActivity;

public class SplashActivity extends BaseActivity {

    /**
     * The animation.
     */
    private Animation animRotate, animSlideUp, animZoomIn;

    /**
     * The ImageView.
     */
    private ImageView mImageView;

    /**
     * The TextView.
     */
    private TextView logoTv;

    private Handler handler = new Handler();
    private boolean isAnimationRunning = true;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mImageView = (ImageView) findViewById(R.id.homeLogo);
        logoTv = (TextView) findViewById(R.id.logoTv);
        getSupportActionBar().hide();

        // The Handler is created with the activity on the main thread, so this runnable runs there
        // and can start activities directly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared first so a Back press arriving after the switch falls through to the
                // default behaviour.
                isAnimationRunning = false;
                startActivity(new Intent(SplashActivity.this, LandingActivity.class));
                finish();
            }
        }, 2000);


    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the splash screen is still showing
        if (isAnimationRunning) {

        } else {
            super.onBackPressed();
        }
    }


}
