package com.jalnelix.hotline.activities;

import android.support.v7.app.AppCompatActivity;

public class Setting extends AppCompatActivity {
}
