/*
 * Shows one user's profile, chosen by the "User_id" intent extra. It fetches the profile from the
 * remote user service, fills in the name and status, and loads the thumbnail with a circular
 * reveal. The audio and video buttons pass that user's mobile number to a ContactsAdapter to
 * request a call session. Fields set from the reply, such as user_mobile, stay null until it
 * arrives.
 */
package com.jalnelix.hotline.activities;

import android.animation.Animator;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.UserInterface;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.adapters.ContactsAdapter;
import com.jalnelix.hotline.mPojoClasses.ProfileModel;
import com.jalnelix.hotline.utils.Prefrences_Helper;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserProfileScreen extends AppCompatActivity implements View.OnClickListener {
    private ImageView video_call, audio_call, userImage;
    private TextView user_name1, user_status;
    /**
     * Filled from the profile reply; user_image holds the thumbnail URL that is shown on screen.
     */
    private String user_id, user_name, user_status1, user_image, user_image_real, user_mobile;
    private Activity mActivity;
    private RelativeLayout back_rev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_screen);
        mActivity = this;
        user_id = getIntent().getStringExtra("User_id");
        findview();
    }

    private void findview() {
        user_name1 = (TextView) findViewById(R.id.user_name1);
        user_status = (TextView) findViewById(R.id.user_status);
        userImage = (ImageView) findViewById(R.id.userImage);
        audio_call = (ImageView) findViewById(R.id.audio_call);
        video_call = (ImageView) findViewById(R.id.video_call);
        back_rev = (RelativeLayout) findViewById(R.id.back_rev);
        back_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        audio_call.setOnClickListener(this);
        video_call.setOnClickListener(this);
        // The fetch starts only after every view has been found, because its callback writes into
        // them.
        GetUserProfile();
    }

    private void GetUserProfile() {
        UserInterface userInterface = APIServices.createService(UserInterface.class);
        userInterface.getUserProfile(user_id, new retrofit.Callback<ProfileModel>() {
            @Override
            public void success(ProfileModel profileModel, Response response) {
                // Only a "1" success fills the screen; other replies and failures leave the layout
                // as it was inflated.
                if (profileModel.getSuccess().equalsIgnoreCase("1")) {
                    back_rev.bringToFront();
                    // First and last names are joined with one space, so "Ann" and "Lee" become
                    // "Ann Lee".
                    user_name = profileModel.getFirst_name() + " " + profileModel.getLast_name();
                    user_status1 = profileModel.getUser_status();
                    user_image = profileModel.getThumb_image().toString();
                    user_image_real = profileModel.getImage().toString();
                    user_mobile = profileModel.getMobile_no();
                    // An empty thumbnail URL skips both the reveal and the image load.
                    if (!user_image.equalsIgnoreCase("")) {
                        revealEffect(userImage);
                        Picasso.with(mActivity).load(user_image).into(userImage);
                    }
                    // The status comes with Java-style escapes, which are turned back into text; a
                    // literal backslash followed by n becomes a line break.
                    final String fromServerUnicodeDecoded = StringEscapeUtils.unescapeJava(user_status1);
                    user_status.setText(fromServerUnicodeDecoded);
                    user_name1.setText(user_name);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void revealEffect(ImageView userImage) {
        // Circular reveal exists from API 21 on; older devices show the image without the
        // animation.
        if (Build.VERSION.SDK_INT > 20) {
            // get the center for the clipping circle
            int cx = 0;
            int cy = 0;

            // The centre comes from the measured size, and an unmeasured view gives 0 and 0, a
            // top-left origin; the larger side as final radius covers the view, since for 200 by
            // 300 the half-diagonal is about 180, below 300.
            cx = userImage.getMeasuredWidth() / 2;
            cy = userImage.getMeasuredHeight() / 2;

            // get the initial radius for the clipping circle
            float initialRadius = 0;

            // create the animation (the final radius is the larger view dimension)
            Animator a = ViewAnimationUtils.createCircularReveal(userImage, cx, cy, initialRadius, Math.max(userImage
                    .getWidth(), userImage.getHeight()));

            a.setDuration(400);
            // make the view visible and start the animation
            userImage.setVisibility(View.VISIBLE);
            a.start();
        }
    }

    /**
     * Both buttons first ask for a call session with the shown user's number, as the contacts
     * dialog does; its reply stores the session and opens the call screen with "key" = "call".
     */
    @Override
    public void onClick(View view) {
        // The adapter is built with no list only to reach createSession; v_key is "video" for the
        // video button and "audio" for any other view.
        ContactsAdapter contactsAdapter = new ContactsAdapter(mActivity, null);
        contactsAdapter.v_key = view.getId() == R.id.video_call ? "video" : "audio";
        // If a button is pressed before the profile reply, user_mobile is still null and is passed
        // on as it is.
        contactsAdapter.createSession(Prefrences_Helper.getUserId(mActivity), user_mobile, "indvidual");
    }
}
