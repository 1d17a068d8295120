package com.jalnelix.hotline.activities;

import android.support.v7.app.AppCompatActivity;

public class Profile extends AppCompatActivity {
}
