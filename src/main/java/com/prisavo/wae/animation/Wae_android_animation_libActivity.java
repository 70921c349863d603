package com.prisavo.wae.animation;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows R.layout.main and nothing else.
 */
public class Wae_android_animation_libActivity extends Activity {	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }
}
