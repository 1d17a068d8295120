/*
 * Shows the splash layout, saves the current Firebase messaging token to preferences, and after
 * three seconds opens StartupActivity or, when the keep-me flag is non-empty, HomeScreen.
 */
package com.jalnelix.hotline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.utils.Prefrences_Helper;

public class SplashScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The delayed routing is posted before Firebase setup runs, so the three seconds count
        // from here.
        permissionDialog();
        // A RuntimeException from Firebase setup is only printed, so routing still goes ahead.
        try {
            FirebaseApp.initializeApp(this);
            String recent_token = FirebaseInstanceId.getInstance().getToken();
            Prefrences_Helper.setFCMToken(recent_token, this);
        } catch (RuntimeException E) {
            E.printStackTrace();
        }

    }

    private void permissionDialog() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash closed with back in the meantime leads nowhere.
                if (isFinishing()) {
                    return;
                }
                // Any non-empty keep-me value, such as the "1" written after signup, skips the
                // startup flow.
                if(Prefrences_Helper.getKeepMe(SplashScreen.this).equalsIgnoreCase("")){
                    Intent i = new Intent(SplashScreen.this, StartupActivity.class);
                    startActivity(i);
                    overridePendingTransition(0,0);
                    finish();
                }else{
                    Intent i = new Intent(SplashScreen.this, HomeScreen.class);
                    startActivity(i);
                    overridePendingTransition(0,0);
                    finish();
                }

            }
        }, 3000);
    }

}
