package com.jalnelix.hotline.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalnelix.hotline.R;

/**
 * First screen without a kept login: choose log in or sign up. A screen that logs the user in
 * answers RESULT_OK, and this one then finishes.
 */
public class StartupActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_signup).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Class<?> screen = view.getId() == R.id.btn_login ? LoginActivity.class : SignupActivity.class;
        startActivityForResult(new Intent(this, screen), REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
