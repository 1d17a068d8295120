package com.jalnelix.hotline.activities;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ChatActivity extends AppCompatActivity {
    public static TextView lastseen;
}
