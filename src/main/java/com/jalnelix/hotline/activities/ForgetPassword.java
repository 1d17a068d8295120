/*
 * Screen that resets a forgotten password in three stages shown in turn: phone number, one-time
 * code, new password. Sending the code calls sendOTP with the chosen dial code joined to the typed
 * number; on success the number inputs lock and the code field appears. The code the server
 * returns is kept in responseOTP and compared on the device once four characters are typed, which
 * reveals the password fields. Submitting those calls changePasswordForget and, on success, opens
 * LoginActivity. Both requests open a progress dialog through CommonFile and close it in both
 * success and failure.
 */
package com.jalnelix.hotline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.UserInterface;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.mPojoClasses.ChangePasswordModel;
import com.jalnelix.hotline.mPojoClasses.SendOTPModel;
import com.jalnelix.hotline.utils.CommonFile;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgetPassword extends AppCompatActivity {

    private ImageView backButton;
    private EditText country_code_edit;
    /**
     * A new picker is created on each tap of the country row; it is kept in a field so the
     * selection listener can dismiss it.
     */
    private CountryPicker mCountryPicker;
    private EditText mobileNumberText;
    private LinearLayout numberLayout;
    private EditText otpNumberText;
    private LinearLayout otpLayout;
    private LinearLayout passwordLayout;
    private LinearLayout rePasswordLayout;
    private EditText passwordText;
    private EditText reTypePasswordText;
    private TextView sendOtp;
    private TextView changePassword;
    private ImageView flagimage;
    private LinearLayout pickcountry;
    /**
     * Code from the last successful sendOTP reply. It is null until then and is the only value the
     * typed code is checked against.
     */
    private String responseOTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        init();
    }

    /**
     * Only binds views and installs click handlers; the code and password stages are revealed
     * later from the sendOTPMessage callback.
     */
    private void init() {
        this.numberLayout = (LinearLayout) findViewById(R.id.number_layout);
        this.otpLayout = (LinearLayout) findViewById(R.id.otp_layout);
        this.passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
        this.rePasswordLayout = (LinearLayout) findViewById(R.id.re_password_layout);
        this.mobileNumberText = (EditText) findViewById(R.id.mobile_number);
        this.otpNumberText = (EditText) findViewById(R.id.OTP_number);
        this.passwordText = (EditText) findViewById(R.id.password_text);
        this.reTypePasswordText = (EditText) findViewById(R.id.re_password_text);
        this.sendOtp = (TextView) findViewById(R.id.send_otp);
        this.changePassword = (TextView) findViewById(R.id.change_password_button);
        this.backButton = (ImageView) findViewById(R.id.back_arrow);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.country_code_edit = (EditText) findViewById(R.id.country_code_edit);
        this.flagimage = (ImageView) findViewById(R.id.flagimage);
        this.pickcountry = (LinearLayout) findViewById(R.id.pickcountry);
        this.pickcountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached after show; picking a country fills the dial code and
                // flag, then dismisses the picker.
                mCountryPicker = CountryPicker.newInstance("Select Country");
                mCountryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                mCountryPicker.setListener(new CountryPickerListener() {
                        @Override
                        public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                            Log.e("country name", "" + name);
                            // This text is later prefixed to the mobile number, so a dial code
                            // "+1" and number "5550100" are sent as "+15550100".
                            country_code_edit.setText(dialCode);
                            flagimage.setBackgroundResource(flagDrawableResID);
                            mCountryPicker.dismiss();
                        }
                    });
            }
        });
        this.sendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNumber = mobileNumberText.getText().toString();
                // Only an empty number is rejected; no length or format check runs before the
                // request.
                if (mobileNumber.equals("")) {
                    mobileNumberText.setError("Please Enter Your Mobile Number");
                } else {
                    sendOTPMessage(country_code_edit.getText().toString() + mobileNumber);
                }
            }
        });
        this.changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordText.getText().toString();
                String re_password = reTypePasswordText.getText().toString();
                // A length of 6 fails and 7 passes. The match check runs only after the length
                // passes, so at most one of the two errors shows at a time.
                if (password.length() < 7) {
                    passwordText.setError("Password should be of minimum 7");
                } else if (!password.equals(re_password)) {
                    reTypePasswordText.setError("Password doesn't match!");
                } else {
                    // The button is made visible only after a matching code in afterTextChanged.
                    // This passes the number field's text alone, without the dial code from
                    // country_code_edit.
                    changePasswordForgotten(password, mobileNumberText.getText().toString());
                }
            }
        });
    }

    /**
     * Creates a fresh UserInterface through APIServices on each call; the dialog opened here is
     * closed in whichever callback runs.
     */
    private void sendOTPMessage(String mobileNumber) {
        CommonFile.ShowDialog(this, "Please Wait...");
        UserInterface userInterface = APIServices.createService(UserInterface.class);
        userInterface.sendOTP(mobileNumber, new Callback<SendOTPModel>() {
            @Override
            public void success(SendOTPModel sendOTPModel, Response response) {
                // Success is the string "true", compared case-insensitively; any other value shows
                // the server message and leaves the number inputs editable for another try.
                if (sendOTPModel.getSuccess().equalsIgnoreCase("true")) {
                    // Locking the number, dial code and picker keeps the number that received the
                    // code fixed, and hiding the send button prevents a second request.
                    mobileNumberText.setEnabled(false);
                    country_code_edit.setEnabled(false);
                    pickcountry.setClickable(false);
                    sendOtp.setVisibility(View.GONE);
                    otpLayout.setVisibility(View.VISIBLE);
                    responseOTP = sendOTPModel.getOtp();
                    // The entered code is checked locally; 4 digits unlock the password fields
                    otpNumberText.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        public void afterTextChanged(Editable s) {
                            // The check runs only at exactly 4 characters. A fifth character
                            // triggers nothing, and the comparison runs again only when the length
                            // returns to 4.
                            if (s.length() == 4) {
                                if (!s.toString().equals(responseOTP)) {
                                    Toast.makeText(getApplicationContext(), "The OTP you entered is wrong! Please Try Again", Toast.LENGTH_LONG).show();
                                    // On a mismatch the field stays enabled so the user can edit
                                    // and retry; the toast repeats each time the text reaches 4
                                    // characters.
                                    return;
                                }
                                // Disabling the field freezes the accepted code, so no later edit
                                // can fire the listener again.
                                otpNumberText.setEnabled(false);
                                passwordLayout.setVisibility(View.VISIBLE);
                                rePasswordLayout.setVisibility(View.VISIBLE);
                                changePassword.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    CommonFile.T(ForgetPassword.this, "" + sendOTPModel.getMessage());
                }
                // Reached on both branches, after the UI has been updated.
                CommonFile.HideDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                CommonFile.HideDialog();
                // The "" + prefix turns a null message into the text "null" instead of passing
                // null on.
                CommonFile.T(ForgetPassword.this, "" + error.getMessage());
            }
        });
    }

    /**
     * Follows the same dialog and callback pattern as sendOTPMessage.
     */
    private void changePasswordForgotten(String password, String mobileNumber) {
        CommonFile.ShowDialog(this, "Please Wait...");
        UserInterface userInterface = APIServices.createService(UserInterface.class);
        userInterface.changePasswordForget(password, mobileNumber, new Callback<ChangePasswordModel>() {
            @Override
            public void success(ChangePasswordModel changePasswordModel, Response response) {
                // Unlike the sendOTP reply, success here is the string "1", compared
                // case-insensitively.
                if (changePasswordModel.getSuccess().equalsIgnoreCase("1")) {
                    Toast.makeText(getApplicationContext(), "Password have been changed successfully!", Toast.LENGTH_LONG).show();
                    // LoginActivity is started without finishing this screen, so this screen stays
                    // beneath it on the back stack.
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Shows the server's getMassage text through CommonFile.T. A null message
                    // appears as "null" because of the "" + prefix.
                    CommonFile.T(ForgetPassword.this, "" + changePasswordModel.getMassage());
                }
                CommonFile.HideDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                // The dialog is closed before the error text is shown, as in sendOTPMessage's
                // failure path.
                CommonFile.HideDialog();
                CommonFile.T(ForgetPassword.this, "" + error.getMessage());
            }
        });
    }
}
