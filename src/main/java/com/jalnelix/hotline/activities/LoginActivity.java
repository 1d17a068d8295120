package com.jalnelix.hotline.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.UserInterface;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.SmackInvocationException;
import com.jalnelix.hotline.mPojoClasses.LoginModel;
import com.jalnelix.hotline.mPojoClasses.SuccesModel;
import com.jalnelix.hotline.tasks.LoginTask;
import com.jalnelix.hotline.tasks.Response;
import com.jalnelix.hotline.utils.CommonFile;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Logs in through the REST API first, then starts the XMPP login in LoginTask. This activity
 * receives the outcome of that second step through onResponse and onErrorResponse.
 */
public class LoginActivity extends AppCompatActivity
        implements Response.Listener<Boolean>, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText phoneNumberText;
    private EditText passwordText;
    private TextView sign_in, forgetPassword;
    private LinearLayout sign_up1;
    private CheckBox keep_me;
    private String get_email, get_pass;
    private Intent intent;
    private Dialog Verify_dialog;

    private LoginTask loginTask;
    private String login_or_not="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        CommonFile.SetToolBarColor(this);
        // Firebase is used only when an app instance is initialised. The token can still be null
        // here and is stored anyway; SiginUser later sends the stored value with the login
        // request.
        if (!(FirebaseApp.getApps(this)).isEmpty()) {
            FirebaseMessaging.getInstance().subscribeToTopic("test");
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Prefrences_Helper.setFCMToken(refreshedToken, this);
            // Only whether a token exists is logged, never its value.
            Log.e("Notification Token", refreshedToken != null ? "received" : "null");
        }

        phoneNumberText = (EditText) findViewById(R.id.ed_name);
        passwordText = (EditText) findViewById(R.id.ed_password);
        sign_up1 = (LinearLayout) findViewById(R.id.sign_up1);
        sign_in = (TextView) findViewById(R.id.sign_in);
        forgetPassword = (TextView) findViewById(R.id.forget_password);
        keep_me = (CheckBox) findViewById(R.id.keep_me);
        keep_me.setOnCheckedChangeListener(this);
        sign_in.setOnClickListener(this);
        sign_up1.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                this.finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == sign_in) {
            get_email = phoneNumberText.getText().toString();
            get_pass = passwordText.getText().toString();
            if (get_email.equalsIgnoreCase("")) {
                CommonFile.T(this, "Please Enter Email");
            } else if (get_email.equals("")) {
                CommonFile.T(this, "Please Enter Valid Email or Mobile Number");
            } else if (get_pass.equalsIgnoreCase("")) {
                CommonFile.T(this, "Please Enter Password");
            } else if (get_pass.length() < 7) {
                CommonFile.T(this, "Please enter Minimum 7 digits");
            } else {
                if (CommonFile.isNetworkAvailable(this)) {
                    SiginUser(get_email, get_pass);
                } else {
                    CommonFile.T(LoginActivity.this, getString(R.string.internet_error));
                }

            }
        }
        if (view == sign_up1) {

            Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        if (view == forgetPassword) {

            Intent intent = new Intent(getApplicationContext(), ForgetPassword.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onResponse(Boolean response) {
        // Only a true result moves on to HomeScreen. A false result leaves this screen as it is.
        if (response) {
            startActivity(new Intent(this, HomeScreen.class));
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onErrorResponse(final Exception exception) {
        // Assumes LoginTask reports errors only as SmackInvocationException; any other type fails
        // this cast.
        if (((SmackInvocationException) exception).isCausedBySASLError()) {
            Toast.makeText(this, R.string.invalid_credentials, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.login_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running LoginTask and dismisses its dialog so neither outlives the activity.
        if (loginTask != null) {
            loginTask.dismissDialogAndCancel();
        }
    }


    /**
     * email is the entered email or mobile number. The wait dialog shown here is hidden on every
     * path of both callbacks.
     */
    private void SiginUser(String email, String password) {
        CommonFile.ShowDialog(this, "Please Wait......");
        UserInterface userInterface = APIServices.createService(UserInterface.class);
        userInterface.logiUser(email, password, Prefrences_Helper.getFCMToken(this), new Callback<LoginModel>() {
                    @Override
                    public void success(final LoginModel loginModel, retrofit.client.Response response) {
                        // Success is the string "1". Profile fields are stored before phone
                        // verification, so they remain set even if the OTP step is cancelled.
                        if (loginModel.getSuccess().equalsIgnoreCase("1")) {
                            Prefrences_Helper.setUerId(loginModel.getId(), LoginActivity.this);
                            Prefrences_Helper.setUserName(loginModel.getName(), LoginActivity.this);
                            Prefrences_Helper.setUserEmail(loginModel.getEmail(), LoginActivity.this);
                            Prefrences_Helper.setUserMobile(loginModel.getMobile_no(), LoginActivity.this);

                            // login_or_not starts as "", so a box that was never touched counts as
                            // not keeping the login, the same as unchecking it.
                            if (login_or_not.equalsIgnoreCase("1")) {
                                Prefrences_Helper.setKeepMe("1", LoginActivity.this);
                            } else {
                                Prefrences_Helper.setKeepMe("", LoginActivity.this);
                            }
                            // An unverified phone gets an OTP dialog, and the XMPP login starts
                            // only after the OTP matches. The dialog ignores back, and only
                            // cancel_rev closes it without verifying.
                            if (loginModel.getPhoneno_verified().equalsIgnoreCase("0")) {
                                Verify_dialog = new Dialog(LoginActivity.this);
                                Verify_dialog.setCancelable(false);
                                Verify_dialog.setContentView(R.layout.verify_mobile);
                                Verify_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                Verify_dialog.getWindow().setGravity(Gravity.TOP);
                                Verify_dialog.show();
                                RelativeLayout cancel_rev = (RelativeLayout) Verify_dialog.findViewById(R.id.cancel_rev);
                                cancel_rev.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Verify_dialog.dismiss();
                                    }
                                });
                                RelativeLayout verify_otp = (RelativeLayout) Verify_dialog.findViewById(R.id.verify_otp);
                                final EditText otp_edit = (EditText) Verify_dialog.findViewById(R.id.number_edit);
                                verify_otp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonFile.ShowDialog(LoginActivity.this, "Please Wait While Your Mobile Number Verified.");
                                        UserInterface userInterface = APIServices.createService(UserInterface.class);
                                        userInterface.matchOTP(Prefrences_Helper.getUserId(LoginActivity.this), otp_edit.getText().toString(), new Callback<SuccesModel>() {
                                            @Override
                                            public void success(SuccesModel succesModel, retrofit.client.Response response) {
                                                // The success flag is compared as text,
                                                // case-insensitively, against "true".
                                                if (succesModel.getSuccess().toString().equalsIgnoreCase("true")) {
                                                    CommonFile.T(LoginActivity.this, "" + succesModel.getMessage());
                                                    // Logs into XMPP with the server's openfire
                                                    // password, as the verified path below does.
                                                    loginTask = new LoginTask(LoginActivity.this, LoginActivity.this, loginModel.getMobile_no().toString(), loginModel.getOpenfire_password());
                                                    loginTask.execute();
                                                    Verify_dialog.dismiss();
                                                } else {
                                                    CommonFile.T(LoginActivity.this, "" + succesModel.getMessage());
                                                }
                                                CommonFile.HideDialog();
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                CommonFile.HideDialog();
                                            }
                                        });
                                    }
                                });
                            } else {

                                loginTask = new LoginTask(LoginActivity.this, LoginActivity.this, loginModel.getMobile_no().toString(), loginModel.getOpenfire_password());
                                loginTask.execute();
                            }
                        } else {
                            CommonFile.T(LoginActivity.this, "" + loginModel.getMessage());
                        }
                        // For an unverified phone this runs right after the OTP dialog opens. The
                        // OTP request then shows and hides its own wait dialog.
                        CommonFile.HideDialog();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        CommonFile.HideDialog();
                        CommonFile.T(LoginActivity.this, "" + error.getMessage());
                    }
                }
        );
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.keep_me:
                // Stores "1" or "0"; only "1" is checked at login.
                if (b==true) {
                    login_or_not = "1";
                } else
                    login_or_not = "0";

                break;
        }
    }
}
