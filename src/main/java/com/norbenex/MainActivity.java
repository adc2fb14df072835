package com.norbenex;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity that the ads sit on: it shows the ad container with the small and medium slots.
 * The game calls AppLovinAdsHelper.Init on it.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
