/*
 * Signs a user in either with a typed username and password or through the UAEPassController
 * profile flow. On success it opens MainActivity, or hands the user back as a result when the
 * screen was started for a deep link. Both paths meet in attemptLogin, which checks connectivity
 * and calls doLogin to post one JSON body whose flags tell the service which kind of login it is.
 * The token of the returned User picks the outcome, and one outcome opens a dialog that repeats
 * the login with credentials to link the profile. The remember-me checkbox, its stored flag and
 * the stored credentials prefill the form on start, and onNewIntent relays redirect URIs back to
 * UAEPassController.
 */
package com.almedor.zajel.activities;

import ae.sdg.libraryuaepass.UAEPassController;
import ae.sdg.libraryuaepass.business.Language;
import ae.sdg.libraryuaepass.business.profile.model.ProfileModel;
import ae.sdg.libraryuaepass.business.profile.model.UAEPassProfileRequestModel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almedor.zajel.Constants;
import com.almedor.zajel.R;
import com.almedor.zajel.ZajelApp;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.models.LoginServiceResponse;
import com.almedor.zajel.models.User;
import com.almedor.zajel.utils.ConnectionUtils;
import com.almedor.zajel.utils.LocaleHelper;
import com.almedor.zajel.utils.SharedPreferneceSingleton;
import com.almedor.zajel.utils.UAEPassRequestModels;
import com.almedor.zajel.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

/**
 * @description Login Screen Activity.
 */
public class LoginActivity extends ParentActivity implements CompoundButton.OnCheckedChangeListener {
    // UI references.
    private EditText mUserNameView;
    private EditText mPasswordView;
    private View mProgressView;
    /**
     * Boolean extra; when it is true, a successful login finishes with a result instead of
     * launching MainActivity.
     */
    public static final String DEEP_LINK_ACTIVITY = "DEEP_LINK_ACTIVITY";
    /**
     * view for rembermeme user details.
     */
    private CheckBox rememberMe;
    /**
     * for checking remember me status for login.
     */
    private boolean isRememberMe;
    /**
     * flag for deep link activity.
     */
    private boolean isDeepLinkActivity;
    /**
     * shared preferece instance.
     */
    private SharedPreferneceSingleton sharedPreferneceSingleton;

    /**
     * Optional observer of the login request's outcome. Every use checks it for null, and the
     * token 100 branch reports neither success nor failure to it.
     */
    private LoginRequestCallback mLoginRequestCallback;
    /**
     * PREFERENCE key for password.
     */
    public static String PREF_PASSWORD = "password";

    /**
     * Preference key for the stored username, written by doRememberMe and read by
     * setRememberMeStatus.
     */
    public static String PREF_USERNAME = "username";

    /**
     * PREFERENCE key for Remember me.
     */
    public static String PREF_REMEMBER_ME = "remember_me";
    private static int SERVER_ERROR = 500;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSupportActionBar(findViewById(R.id.toolbar));
        isDeepLinkActivity = getIntent().getBooleanExtra(DEEP_LINK_ACTIVITY, false);
        // Set up the login form.
        sharedPreferneceSingleton = SharedPreferneceSingleton.getInstance(this);
        rememberMe = findViewById(R.id.ch_rememberme);
        // The listener is attached before setRememberMeStatus calls setChecked. Restoring a
        // checked state therefore also runs onCheckedChanged, which saves the same flag again.
        rememberMe.setOnCheckedChangeListener(this);
        mUserNameView = findViewById(R.id.user_name);
        mPasswordView = findViewById(R.id.password);

        // The comparison ignores case, so "ar" and "AR" both align the fields to the view end for
        // right-to-left text.
        if (SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("AR")) {
            mUserNameView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            mPasswordView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        }

        mPasswordView.setOnEditorActionListener((textView, id, keyEvent) -> {
            // IME_NULL covers the enter key of a hardware keyboard. Any other action returns false
            // and is left to the default handling.
            if (id == R.id.login || id == EditorInfo.IME_NULL) {
                attemptLogin(mUserNameView.getText().toString(), mPasswordView.getText().toString(), false, null);
                return true;
            }
            return false;
        });

        Button mSignInButton = findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = mUserNameView.getText().toString();
                String password = mPasswordView.getText().toString();
                attemptLogin(userName, password, false, null);

            }
        });


        ImageButton imageUaePassButton = findViewById(R.id.ib_uae_pass_sign_in);
        imageUaePassButton.setOnClickListener(view -> loginUAEPASS());

        mProgressView = findViewById(R.id.please_wait);
        // Keeps the soft keyboard hidden when the screen opens, even when the fields are
        // prefilled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Runs last because it needs rememberMe and both text fields already found.
        setRememberMeStatus();
    }

    /**
     * @return void
     * @name setRememberMeStatus
     * @notes this method is rememberme user in to the app by checking condition from the share preference for username and password.
     */
    private void setRememberMeStatus() {
        // Stored credentials are read only when the flag is true; with the flag false the fields
        // stay empty even if values remain saved.
        isRememberMe = SharedPreferneceSingleton.getBoolean(PREF_REMEMBER_ME, false);
        rememberMe.setChecked(isRememberMe);
        if (isRememberMe) {
            mUserNameView.setText(SharedPreferneceSingleton.getString(PREF_USERNAME, ""));
            mPasswordView.setText(SharedPreferneceSingleton.getString(PREF_PASSWORD, ""));
        }
    }

    @Override
    protected void updateLayout() {
        recreate();
    }

    /**
     * @param username username
     * @param password password
     * @return void
     * @name doRememberMe
     * @notes this method is used to save username/password  by this we can identify user is rememberme status.
     */
    public void doRememberMe(String username, String password) {
        // Only the credentials are written here; the remember-me flag itself is saved by
        // onCheckedChanged.
        SharedPreferneceSingleton.saveString(PREF_USERNAME, username);
        SharedPreferneceSingleton.saveString(PREF_PASSWORD, password);

    }

    private void loginUAEPASS() {
        // Any app language other than "en" selects Language.AR.
        UAEPassProfileRequestModel profileRequestModel = UAEPassRequestModels.INSTANCE.getProfileRequestModel
                (this, ZajelApp.getCurrentAppLanguage(this).equals("en") ?
                        Language.EN : Language.AR);
        UAEPassController.INSTANCE.getUserProfile(this, profileRequestModel, (user, error, errorMessage) -> {
            if (errorMessage != null) {
                // Both cancel texts show the same user-cancel dialog; any other error message only
                // shows a short toast.
                if (errorMessage.contains("Authentication Process Canceled By User.") || errorMessage.contains("cancelledOnApp"))
                    showUAEPassErrors(R.string.txt_user_cancel_login);
                else
                    Toast.makeText(this, "Error while getting access token", Toast.LENGTH_SHORT).show();
            } else if (user != null && user.getUserType() != null && user.getUserType().contains("SOP1")) {
                // A user type containing SOP1 stops the login with the unverified-account dialog
                // before any request is made.
                showUAEPassErrors(R.string.txt_unvarified_account);
            } else if (user != null && user.getFirstnameEN() != null && user.getLastnameEN() != null) {
                // Empty credentials with uaePass true make doLogin send UAEPass true and
                // linkAccount false. A profile without both English names ends the callback with
                // no feedback.
                attemptLogin("", "", true, user);
            }
        });
    }

    private void showUAEPassErrors(int bodyMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(R.string.error);
        builder.setMessage(bodyMessage).setCancelable(true);
        AlertDialog dialog = builder.create();
        UIUtils.setDialogLAyoutDirection(dialog);
        dialog.show();
    }

    /**
     * Shows a second credential form inside a dialog. Its local EditTexts shadow the activity
     * fields, so the values come from the dialog layout. Submitting dismisses the dialog and calls
     * attemptLogin with the typed credentials and the same profile, which makes doLogin set
     * linkAccount true.
     */
    private void showLoginDialogToLinkWithUAEPass(ProfileModel user) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_login_to_link_uaepass, null);
        builder.setView(dialogView);
        EditText mUserNameView = dialogView.findViewById(R.id.user_name);
        EditText mPasswordView = dialogView.findViewById(R.id.password);

        Button mSignInButton = dialogView.findViewById(R.id.sign_in_button);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        mSignInButton.setOnClickListener(view -> {
            dialog.dismiss();
            attemptLogin(
                    mUserNameView.getText().toString(),
                    mPasswordView.getText().toString(),
                    true, user);
        });
        UIUtils.setDialogLAyoutDirection(dialog);
        dialog.show();
    }


    /**
     * Clears errors on the main form fields. It sends the request only when ConnectionUtils
     * reports a connection; otherwise nothing further happens here.
     */
    private void attemptLogin(String userName, String password, boolean uaePass, ProfileModel user) {

        // Reset errors.
        mUserNameView.setError(null);
        mPasswordView.setError(null);
        if (ConnectionUtils.checkConnectionIsOn(this)) {
            doLogin(userName, password, uaePass, user);
        }
    }

    private void doLogin(String userName, String password, boolean isUAEPass, ProfileModel profileModel) {
        // The empty-name check keeps a profile-only login from overwriting the saved credentials
        // with blanks.
        if (isRememberMe && !userName.isEmpty()) {
            doRememberMe(userName, password);

        }
        // The progress view is hidden again by whichever of the two callbacks runs.
        mProgressView.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userName);
            jsonObject.put("password", password);
            // Profile fields are sent only on the profile path, which needs profileModel to be
            // non-null; plain logins send empty strings.
            jsonObject.put("uuid", isUAEPass ? profileModel.getUuid() : "");
            jsonObject.put("email", isUAEPass ? profileModel.getEmail() : "");
            jsonObject.put("userType", isUAEPass ? profileModel.getUserType() : "");
            jsonObject.put("emiratesId", isUAEPass ? profileModel.getIdn() : "");
            jsonObject.put("cardHolderImage", isUAEPass ? profileModel.getPhoto() : "");
            // Worked cases: a plain login gives linkAccount false and UAEPass false. A profile
            // login with an empty name gives false and true. The link dialog with the name user1
            // gives true and false.
            jsonObject.put("linkAccount", isUAEPass && (userName != null && !userName.isEmpty()));
            jsonObject.put("UAEPass", isUAEPass && (userName == null || userName.isEmpty()));
        } catch (Exception err) {
            // A failure is only logged; the request still goes out with whatever fields were set.
            err.printStackTrace();
        }

        CustomJsonObjectRequest jRequest = new CustomJsonObjectRequest(Request.Method.POST,
                Constants.UAE_PASS_LOGIN_SERVICE_URL, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        mProgressView.setVisibility(View.GONE);
                        User user = null;
                        try {
                            Gson gson = new Gson();
                            try {
                                // First response shape: AuthenticateWithUAEPassResult holds
                                // AuthenticateResult, which Gson maps to User.
                                JSONObject jsonObject = new JSONObject(response.get("AuthenticateWithUAEPassResult").toString());
                                user = gson.fromJson(jsonObject.get("AuthenticateResult").toString(), User.class);
                            } catch (Exception err) {
                                try {
                                    // Fallback shape: authenticatedUser carries a JSON string that
                                    // is parsed again before AuthenticateResult is mapped. If both
                                    // shapes fail, user stays null.
                                    LoginServiceResponse loginServiceResponse = gson.fromJson(response.toString(), LoginServiceResponse.class);
                                    JSONObject jsonObject = new JSONObject(loginServiceResponse.authenticatedUser);
                                    user = gson.fromJson(jsonObject.get("AuthenticateResult").toString(), User.class);
                                } catch (Exception error) {
                                    error.printStackTrace();
                                }
                            }

                            // A null user or token shows the raw response text as the dialog body,
                            // because the message resource id passed is 0.
                            if (user == null || user.token == null) {
                                showMessageAndTitleDialog(R.string.error, 0, response.toString());
                                if (mLoginRequestCallback != null)
                                    mLoginRequestCallback.fail(response.toString());
                            } else if (user.token.equalsIgnoreCase("100")) {
                                // Token 100 asks for credentials to link the profile.
                                showLoginDialogToLinkWithUAEPass(profileModel);
                            } else if (user.token.equalsIgnoreCase("200")) {
                                //pop up an error
                                showMessageAndTitleDialog(R.string.error, R.string.error_login_message, null);
                                // Token 200 shows the fixed error_login_message text, and the
                                // callback then receives the raw response as a failure.
                                if (mLoginRequestCallback != null)
                                    mLoginRequestCallback.fail(response.toString());
                            } else {
                                // Any other non-null token counts as success.
                                openMainActivity(user);
                                if (mLoginRequestCallback != null)
                                    mLoginRequestCallback.success(response.toString());
                            }
                        } catch (JsonSyntaxException e) {
                            showMessageAndTitleDialog(R.string.error, 0, response.toString());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressView.setVisibility(View.GONE);
                // Only failures that carry an HTTP response show a dialog; timeouts or lost
                // connections just hide the progress view.
                if (error.networkResponse != null)
                    showMessageAndTitleDialog(R.string.error, 0, error.networkResponse.toString());
            }
        });

        ZajelApp.requestQueue.add(jRequest);
    }

    private void openMainActivity(User user) {
        // Deep-link launches return the User to the caller under USER_OBJECT, and normal launches
        // pass it to MainActivity under the same key. Either way this screen finishes.
        if (isDeepLinkActivity) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("USER_OBJECT", user);
            setResult(RESULT_OK, returnIntent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("USER_OBJECT", user);
            startActivity(intent);
        }
        finish();
    }


    private boolean isPasswordValid(String password) {
        // Worked example: "abcd" returns false and "abcde" returns true.
        return password.length() > 4;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isRememberMe = isChecked;
        // Obtains the instance before the static save, as onCreate does before the static reads.
        SharedPreferneceSingleton.getInstance(this);
        // Saved at once, so the choice persists whether or not a login follows.
        SharedPreferneceSingleton.saveBoolean(PREF_REMEMBER_ME, isRememberMe);
    }

    public void setLoginRequestCallback(LoginRequestCallback loginRequestCallback) {
        this.mLoginRequestCallback = loginRequestCallback;
    }

    /**
     * Contract behind setLoginRequestCallback; success and fail both receive the raw response JSON
     * as a string.
     */
    public interface LoginRequestCallback {
        void success(String response);

        void fail(String response);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Activity.onNewIntent does not replace getIntent, so the new intent is passed on
        // directly.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Intents without a data URI or a scheme are ignored.
        if (intent == null || intent.getData() == null || intent.getData().getScheme() == null) {
            return;
        }
        String appString = "zajelapp";
        // Resumes the UAEPassController flow with the full URI string when the scheme occurs
        // within "zajelapp".
        if (appString.contains(intent.getData().getScheme())) {
            UAEPassController.INSTANCE.resume(intent.getDataString());
        }
    }
}
