/*
 * Collects the registration fields, checks them in a fixed order and creates an account on a
 * background task: a plain account, or an employee-program account when an employee ID is entered.
 * joinClicked runs the checks, and each failure shows one alert whose kind is kept in
 * currentDialog so that onResume can show it again after the activity is recreated. The two
 * AsyncTask inner classes make the network calls off the UI thread. They hand the raw JSON string
 * back to onAccountCreated or onEmployeeAccountCreated, which either store the account data and
 * move to the thank-you screen or show the server's error message. The field task records which
 * task is live, so onRetainNonConfigurationInstance passes that task to the next instance, which
 * re-attaches it in onCreate.
 */
package com.elvalio.app.activity.registration.becolorado;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.app.R;
import com.elvalio.app.activity.registration.EulaActivity;
import com.elvalio.app.activity.registration.ThankYouActivity;
import com.elvalio.app.activity.registration.UserReauthenticationActivity;
import com.elvalio.app.app.ElvalioAppBuild;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.account.ElvalioAccountCloudAPI;
import com.elvalio.kit.app.AppAnalyticsManager;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JSONUtils;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.profile.PrefUtil;
import com.elvalio.kit.util.AlertUtil;
import com.elvalio.kit.util.StringUtil;
import com.elvalio.kit.weblocker.SyncManager;
import com.elvalio.kit.weblocker.SyncStatusObject;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class BeColoradoNewUserActivity extends Activity {

    private static final String TAG = "BeColoradoNewUserActivity";

    /**
     * Alert kinds stored in currentDialog, where -1 means no alert is open; restoreDialog maps
     * each value back to its show method.
     */
    private static final int DIALOG_PASSWORD_ERROR = 1;
    private static final int DIALOG_PASSWORD_LENGTH_ERROR = 2;
    private static final int DIALOG_EMAIL_ERROR = 3;
    private static final int DIALOG_FAILED = 4;
    private static final int DIALOG_EMPTY = 5;
    private static final int DIALOG_EMPLOYEE_ID_EMPTY = 6;
    /**
     * Minimum password length, checked by isPasswordLengthCorrect and quoted in the length alert;
     * it is not an alert kind, although it is declared with them.
     */
    private static final int HIPAA_STANDARD_PASSWORD_LENGTH = 7;

    private EditText email;
    private EditText password;
    private EditText confirmPassword;
    private EditText firstName;
    private EditText lastName;
    private EditText employeeId;

    /**
     * Only one of the two tasks is started per join attempt; the task field says which one.
     */
    private NewAccountTask mNewAccountTask;
    private NewEmployeeAccountTask mNewEmployeeAccountTask;
    /**
     * Each show method sets this before showing its alert and each button handler sets it back to
     * -1, so a value saved in onSaveInstanceState means an alert was open at that moment.
     */
    private int currentDialog = -1;
    /**
     * 0 selects mNewAccountTask and 1 selects mNewEmployeeAccountTask when the running task is
     * handed over on a configuration change.
     */
    private int task = -1;

    /**
     * These message fields are saved and restored with the instance state, so a reshown failed or
     * field-required alert keeps its original text.
     */
    private String errorCode;
    private String errorMessage;
    private String fieldRequiredMessage;


    /*******************************************************
     * Activity lifecycle
     *******************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.becolorado_registration_new_user);

        DebugLog.i(TAG, "onCreate()");

        AppAnalyticsManager.getInstance(getApplication()).startTrackingActivity(getClass().getSimpleName());

        email = (EditText) findViewById(R.id.becolorado_registration_new_user_email_text);
        firstName = (EditText) findViewById(R.id.becolorado_registration_new_user_first_name_text);
        lastName = (EditText) findViewById(R.id.becolorado_registration_new_user_last_name_text);
        employeeId = (EditText) findViewById(R.id.becolorado_registration_new_user_employee_id_text);
        password = (EditText) findViewById(R.id.becolorado_registration_new_user_password_text);
        confirmPassword = (EditText) findViewById(R.id.becolorado_registration_new_user_confirm_password_text);

        // On recreation, the open alert kind, the text fields and the messages come back from the
        // bundle; the password fields are left for the restored views to handle.
        if (savedInstanceState != null) {
            currentDialog = savedInstanceState.getInt("dialogType");

            email.setText(savedInstanceState.getString("username"));
            firstName.setText(savedInstanceState.getString("firstName"));
            lastName.setText(savedInstanceState.getString("lastName"));
            employeeId.setText(savedInstanceState.getString("employeeId"));

            errorCode = savedInstanceState.getString("errorCode");
            errorMessage = savedInstanceState.getString("errorMessage");
            fieldRequiredMessage = savedInstanceState.getString("fieldRequiredMessage");
        } else {
            // The login screen hands on the email typed there.
            email.setText(getIntent().getStringExtra("emailExtra"));
        }

        getActionBar().setTitle("Enroll");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        LayerDrawable bg = (LayerDrawable) getResources().getDrawable(R.drawable.ui_actionbar_bg);
        getActionBar().setBackgroundDrawable(bg);

        // retrieve a prior executing task if necessary
        task = 0;
        // A task started by the previous instance comes back here; pointing its activity field at
        // this instance makes onPostExecute deliver the result to the live screen rather than the
        // destroyed one.
        Object retained = getLastNonConfigurationInstance();
        if (retained instanceof NewAccountTask) {
            mNewAccountTask = (NewAccountTask) retained;
            mNewAccountTask.activity = this;
        }
        // task is set to 1 only when an employee task is recovered; otherwise it stays 0 from the
        // line above.
        if (retained instanceof NewEmployeeAccountTask) {
            task = 1;
            mNewEmployeeAccountTask = (NewEmployeeAccountTask) retained;
            mNewEmployeeAccountTask.activity = this;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppAnalyticsManager.getInstance().trackPageView("/registration_newUser");

        // Reopens any alert saved before recreation, then the progress dialog if a retained task
        // is still running.
        restoreDialog();

        // The progress dialog was dismissed in onRetainNonConfigurationInstance before the old
        // window went away, so it is shown again here while the task keeps working.
        if (mNewAccountTask != null && mNewAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
            mNewAccountTask.showDialog();
        }

        if (mNewEmployeeAccountTask != null && mNewEmployeeAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
            mNewEmployeeAccountTask.showDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppAnalyticsManager.getInstance().finishTrackingActivity(getClass().getSimpleName());

        // An alert still open when the activity is destroyed is dismissed so it is not left
        // attached to the destroyed window.
        if (currentDialog != -1)
            AlertUtil.dismissAlert();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // cancel the dialog if we have one but preserve the tasks
        Object obj;
        // The progress dialog belongs to this instance's window, so it is dismissed here, while
        // the task itself is returned and keeps running. For example, rotating during an employee
        // sign-up returns mNewEmployeeAccountTask, and the next instance's onResume shows its
        // dialog again.
        if (task == 0) {
            if (mNewAccountTask != null && mNewAccountTask.getStatus() == AsyncTask.Status.RUNNING)
                mNewAccountTask.cancelDialog();
            obj = mNewAccountTask;
        } else {
            if (mNewEmployeeAccountTask != null && mNewEmployeeAccountTask.getStatus() == AsyncTask.Status.RUNNING)
                mNewEmployeeAccountTask.cancelDialog();
            obj = mNewEmployeeAccountTask;
        }
        return obj;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // The password fields are not kept outside the app, so they are typed again after a
        // rotation.
        savedInstanceState.putInt("dialogType", currentDialog);

        // Email is saved under the key "username", which onCreate reads back into the email field.
        savedInstanceState.putString("username", email.getText().toString());
        savedInstanceState.putString("firstName", firstName.getText().toString());
        savedInstanceState.putString("lastName", lastName.getText().toString());
        savedInstanceState.putString("employeeId", employeeId.getText().toString());

        savedInstanceState.putString("errorCode", errorCode);
        savedInstanceState.putString("errorMessage", errorMessage);
        savedInstanceState.putString("fieldRequiredMessage", fieldRequiredMessage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {

            // The Up button closes the screen in the same way as the Cancel button.
            case android.R.id.home:
                finish();
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*******************************************************
     * Dialogs
     *******************************************************/

    private void restoreDialog() {
        // Values with no matching case, including -1, show nothing.
        switch (currentDialog) {
            case DIALOG_PASSWORD_ERROR:      showPasswordErrorDialog(); break;
            case DIALOG_PASSWORD_LENGTH_ERROR:  showPasswordLengthErrorDialog(); break;
            case DIALOG_EMAIL_ERROR:         showEmailErrorDialog(); break;
            case DIALOG_FAILED:              showFailedDialog(); break;
            case DIALOG_EMPTY:               showEmptyDialog(); break;
            case DIALOG_EMPLOYEE_ID_EMPTY:          showLoginEmployeeIdEmpty(); break;
        }
    }

    /**
     * Indicate that passwords don't match.
     */
    private void showPasswordErrorDialog() {
        // currentDialog is set before the alert is shown, so a rotation while the alert is open
        // restores it.
        currentDialog = DIALOG_PASSWORD_ERROR;

        AlertUtil.show(this, "Passwords do not match", "Please try again.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                currentDialog = -1;
            }
        });
    }


    /**
     * Indicate that email is not in correct format
     */
    private void showEmailErrorDialog() {
        currentDialog = DIALOG_EMAIL_ERROR;

        AlertUtil.show(this, "Error", "Email is not correct.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                currentDialog = -1;
            }
        });
    }

    /**
     * Indicate that password is too short.
     */
    private void showPasswordLengthErrorDialog() {
        currentDialog = DIALOG_PASSWORD_LENGTH_ERROR;

        AlertUtil.show(this, "Password error", "Password must be at least " + HIPAA_STANDARD_PASSWORD_LENGTH + " characters.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                currentDialog = -1;
            }
        });
    }

    /**
     * Shows errorMessage, which onAccountCreated or onEmployeeAccountCreated fills from the server
     * response before calling this.
     */
    private void showFailedDialog() {
        currentDialog = DIALOG_FAILED;

        AlertUtil.show(this, "Error", errorMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                currentDialog = -1;
            }
        });
    }

    /**
     * The caller must set fieldRequiredMessage first; joinClicked sets it to name the first empty
     * field.
     */
    private void showEmptyDialog() {
        currentDialog = DIALOG_EMPTY;

        AlertUtil.show(this, "Field Required", fieldRequiredMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                currentDialog = -1;
            }
        });

    }

    /**
     * Shown when every other check passed but the employee ID is blank. Continue falls back to
     * createStandardAccount with the email and password, and Try Again only closes the alert so
     * the ID can be entered.
     */
    private void showLoginEmployeeIdEmpty() {
        currentDialog = DIALOG_EMPLOYEE_ID_EMPTY;

        AlertUtil.showWithCancel(this, "No Be Colorado. Move. Membership", "There was no Employee ID specified. No Be Colorado. Move. program membership will be recorded. If you feel this is in error, please try again or contact questions@enrollment.example", "Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                currentDialog = -1;
                createStandardAccount();
            }
        }, "Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                currentDialog = -1;
            }
        });

    }

    /*******************************************************
     * Clicks
     *******************************************************/

    /**
     * Clicked on terms of service link.
     * @param v The button view.
     */
    public void termsOfServiceClicked(View v) {
        DebugLog.i(TAG, "terms of service clicked");
        DebugLog.i(TAG, "onTermsOfService()");

        // Opens the license text that onAccountCreated later records as accepted.
        Intent intent = new Intent(this, EulaActivity.class);
        startActivity(intent);
    }

    /**
     * Clicked on Cancel button.
     * @param v The button view.
     */
    public void cancelClicked(View v) {
        DebugLog.i(TAG, "cancel clicked");

        finish();
    }

    /**
     * Clicked on Join button.
     * @param v The button view.
     */
    public void joinClicked(View v) {
        // The checks run in this order and stop at the first failure, so only one alert appears
        // per tap. For example, with an empty first name and a five-character password, only
        // "First Name is required." is shown. A blank employee ID is checked last and is not an
        // error by itself, because the alert it opens offers a plain account instead.
        if (email.getText().length() <= 0) {
            // show dialog notifying email is required
            fieldRequiredMessage = "Email is required.";
            showEmptyDialog();
        } else if (!isEmailCorrect()) {
            AppAnalyticsManager.getInstance().trackPageView("/registration_login_error");

            // Email is not valid
            showEmailErrorDialog();
        } else if (firstName.getText().length() <= 0){
            fieldRequiredMessage = "First Name is required.";
            showEmptyDialog();
        } else if (lastName.getText().length() <= 0){
            fieldRequiredMessage = "Last Name is required.";
            showEmptyDialog();
        } else if (password.getText().length() <= 0) {
            // show dialog notifying password is required
            fieldRequiredMessage = "Password is required.";
            showEmptyDialog();
        } else if (confirmPassword.getText().length() <= 0) {
            // show dialog notifying confirm password is required
            fieldRequiredMessage = "Confirm Password is required.";
            showEmptyDialog();
        } else if (!isPasswordLengthCorrect()) {
            // This runs only after both password fields are non-empty, so the length alert never
            // hides a missing-field alert.
            AppAnalyticsManager.getInstance().trackPageView("/registration_login_error");

            // password is less than 7 characters
            showPasswordLengthErrorDialog();
        } else if (!doPasswordsMatch()) {
            // passwords don't match

            showPasswordErrorDialog();
        } else if (employeeId.getText().length() <= 0){
             showLoginEmployeeIdEmpty();
        } else {
            // This is reached only when every field, including the employee ID, is filled and
            // valid.
            createAndJoinBeColoradoAccount();
        }
    }


    /*******************************************************
     * Create Account
     *******************************************************/

    private void createStandardAccount() {
        // create an account if all fields and complete and match up
        String emailString = email.getText().toString();
        String passwordString = password.getText().toString();
        // The email doubles as the username. The array passed below lands in NewAccountTask as
        // login, password and email, in that order.
        String username = emailString;

        task = 0;
        // A new task object is made for each attempt, because an AsyncTask can be executed only
        // once.
        mNewAccountTask = new NewAccountTask();
        mNewAccountTask.execute(emailString, passwordString, username);
    }

    private void createAndJoinBeColoradoAccount() {
        // create an account if all fields and complete and match up
        String usernameString = email.getText().toString(); // use email for username
        String passwordString = password.getText().toString();
        String firstNameString = firstName.getText().toString();
        String lastNameString = lastName.getText().toString();
        String employeeIdString = employeeId.getText().toString();

        task = 1;
        mNewEmployeeAccountTask = new NewEmployeeAccountTask();
        // The argument order must match the params indexes in
        // NewEmployeeAccountTask.doInBackground: email, password, first name, last name, employee
        // ID.
        mNewEmployeeAccountTask.execute(usernameString, passwordString, firstNameString, lastNameString, employeeIdString);
    }

    /**
     * Check to make sure the password meets HIPAA length standard.
     * @return True if password is long enough.
     */
    private boolean isPasswordLengthCorrect() {
        boolean lengthOk = false;

        String initialPassword = password.getText().toString();
        // With the limit of 7, a six-character password fails and a seven-character one passes; no
        // trimming is done, so spaces count.
        if (initialPassword.length() >= HIPAA_STANDARD_PASSWORD_LENGTH) {
            lengthOk = true;
        }

        return lengthOk;
    }

    /**
     * Check to see if the passwords match.
     * @return True if the passwords match.
     */
    private boolean doPasswordsMatch() {
        boolean matches = false;

        String passwordString = password.getText().toString();
        String confirmPasswordString = confirmPassword.getText().toString();

        // An exact, case-sensitive comparison of the two fields.
        if (passwordString.equals(confirmPasswordString)) {
            matches = true;
        }

        return matches;
    }

    /**
     * Check to make sure email is in correct format
     * @return True if email is valid.
     */
    private boolean isEmailCorrect() {
        return StringUtil.validateEmail(email.getText().toString());
    }




    /*******************************************************
     * Tasks
     *******************************************************/


    private void onAccountCreated(String responseString) {
        // The handler reads the top-level "response" object. A "deviceId" key means success and an
        // "error" key means failure; if neither key is present, nothing happens and the screen
        // stays as it is.
        JSONObject response = JSONUtils.getJSONObject(JSONUtils.getJSONObjectFromString(responseString), "response");
        if (response.has("deviceId")) {
            // clear account prefs before storing the new user's data
            ElvalioAccount.getInstance(getApplicationContext()).clear();

            ElvalioAccount.getInstance(this).setInstallVersion(ElvalioAppBuild.getAppVersion(this));

            String deviceId = JSONUtils.getString(response, "deviceId");
            ElvalioAccount.getInstance(this).setDeviceId(deviceId);

            // When the server omits "account", the typed email is stored as both the username and
            // the email, matching the login the task sent.
            if (response.has("account")) {
                JSONObject account = JSONUtils.getJSONObject(response, "account");

                ElvalioAccount.getInstance(this).setUsername(JSONUtils.getString(account, "login"));
                ElvalioAccount.getInstance(this).setEmail(JSONUtils.getString(account, "email"));
            } else {
                // no account info returned, fall back to the entered email
                ElvalioAccount.getInstance(this).setUsername(email.getText().toString());
                ElvalioAccount.getInstance(this).setEmail(email.getText().toString());
            }

            AppAnalyticsManager.getInstance().trackPageView("/registration_login_loginSuccess");
            // Marks the license agreement as accepted once the account exists.
            PrefUtil.putString(getApplicationContext(), "license_agreement", "YES");

            Intent intent = new Intent(this, ThankYouActivity.class);
            startActivity(intent);
            // finish removes this screen from the back stack, so Back from the thank-you screen
            // does not return to the form.
            finish();
        } else if (response.has("error")) {
            AppAnalyticsManager.getInstance().trackPageView("/registration_login_error");

            JSONObject error = JSONUtils.getJSONObject(response, "error");
            // The code is only logged; only the message reaches the user through showFailedDialog.
            int code = JSONUtils.getInt(error, "code");
            String message = JSONUtils.getString(error, "message");

            DebugLog.e(TAG, "Error: Code = " + code + " : Message = " + message);
            errorMessage = message;
            showFailedDialog();
        }
    }

    private void onEmployeeAccountCreated(String responseString) {
        JSONObject response = JSONUtils.getJSONObject(JSONUtils.getJSONObjectFromString(responseString), "response");

        // Any response without an "error" key is treated as success. This string is the last
        // response the employee task reached: verification, creation, authentication or join.
        if (response.has("error")) {
            AppAnalyticsManager.getInstance().trackPageView("/registration_login_error");

            JSONObject error = JSONUtils.getJSONObject(response, "error");
            errorCode = JSONUtils.getString(error, "code");
            errorMessage = JSONUtils.getString(error, "message");

            DebugLog.e(TAG, "Error: Code = " + errorCode + " : Message = " + errorMessage);
            showFailedDialog();
        } else {
            AppAnalyticsManager.getInstance().trackPageView("/registration_login_loginSuccess");
            PrefUtil.putString(getApplicationContext(), "license_agreement", "YES");

            Intent intent = new Intent(this, ThankYouActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void onConnectionError(String error) {
        // Shows a fixed long toast; the reason string is not displayed.
        Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
    }


    /**
     * Task to create a Elvalio account.
     */
    private class NewAccountTask extends AsyncTask<String, Void, String> implements HttpConnection.HttpListener , SyncManager.SyncStepListener {
        private String login;
        private String password;
        private String email;

        final Object lock = new Object();
        /**
         * Starts as the creating activity and is replaced in onCreate of a recreated instance, so
         * callbacks always go through this field.
         */
        BeColoradoNewUserActivity activity = BeColoradoNewUserActivity.this;

        public void showDialog() {
            AlertUtil.showProgress(activity, "Creating Account", "Please Wait...");
        }

        public void cancelDialog() {
            if (AlertUtil.isShowing()) {
                AlertUtil.dismissProgress();
            }
        }

        @Override
        public void onPreExecute() {
            showDialog();
        }



        @Override
        protected String doInBackground(String... params) {
            String result = null;

            synchronized (lock) {
                // The parameters arrive as login, password and email, the order used by
                // createStandardAccount.
                login = params[0];
                password = params[1];
                email = params[2];
            }

            ElvalioAccountCloudAPI account = new ElvalioAccountCloudAPI(BeColoradoNewUserActivity.this.getApplicationContext(), this);
            HttpResponse response = account.createAccount(login, password, email);
            // A null response leaves result null, so onPostExecute only dismisses the progress
            // dialog.
            if (response != null) {
                try {
                    result = HttpConnection.getStringFromResponse(response);
                } catch (IOException e) {
                    DebugLog.e(TAG, "error parsing response");
                    // This callback runs on the worker thread here, which is why onHttpError posts
                    // its UI work with runOnUiThread; result stays null.
                    onHttpError(e.getMessage());
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(String string) {
            cancelDialog();
            if (string != null) {
                // onPostExecute runs on the UI thread, so the handler can start activities and
                // show alerts directly.
                activity.onAccountCreated(string);
            }
        }


        /*******************************************************
         * HttpConnection.HttpListener
         *******************************************************/

        @Override
        public void onConnectionEstablished() {
            // do nothing
        }

        @Override
        public void onHttpError(final String reason) {
            DebugLog.i(TAG, "onHttpError");

            // Listener callbacks can arrive on a worker thread, so the dialog change and toast are
            // posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelDialog();
                    activity.onConnectionError(reason);
                }
            });
        }


        /*******************************************************
         * SyncStepListener
         *******************************************************/

        @Override
        public void syncStepComplete(SyncManager.SyncStep syncStep, JSONObject dictionaryResponse) {
        }

        @Override
        public void syncStepFailed(SyncManager.SyncStep failedSyncStep, String reason) {
        }

        @Override
        public void syncCompleted(boolean sessionExpired) {
            // The only sync callback with work: an expired session opens the reauthentication
            // screen, with the new-task flag added to the intent.
            if (sessionExpired) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Session expired so go to reauthentication screen
                        startActivity(new Intent(BeColoradoNewUserActivity.this, UserReauthenticationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });
            }
        }

        @Override
        public void onSyncStatus(SyncStatusObject statusObject) {
        }
    }

    private class NewEmployeeAccountTask extends AsyncTask<String, Void, String> implements HttpConnection.HttpListener , SyncManager.SyncStepListener {
        private String email;
        private String password;
        private String firstName;
        private String lastName;
        private String employeeId;

        /**
         * lock and activity play the same roles as in NewAccountTask.
         */
        final Object lock = new Object();
        BeColoradoNewUserActivity activity = BeColoradoNewUserActivity.this;

        public void showDialog() {
            AlertUtil.showProgress(activity, "Creating Account", "Please Wait...");
        }

        public void cancelDialog() {
            if (AlertUtil.isShowing()) {
                AlertUtil.dismissProgress();
            }
        }

        @Override
        public void onPreExecute() {
            showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            synchronized (lock) {
                email = params[0];
                password = params[1];
                firstName = params[2];
                lastName = params[3];
                employeeId = params[4];
            }

            ElvalioAccountCloudAPI account = new ElvalioAccountCloudAPI(BeColoradoNewUserActivity.this.getApplicationContext(), this);
            // The steps run in sequence: verify the employee, create an account if this device has
            // none, authenticate, then join the group. Each step overwrites result with its raw
            // response, so onEmployeeAccountCreated sees the last response reached.
            HttpResponse verifyResponse = account.verifyBeColoradoUser(email, firstName, lastName, password, employeeId);

            if (verifyResponse != null) {

                final ElvalioAccount elvalioAccount = ElvalioAccount.getInstance(getApplicationContext());

                try {
                    result = HttpConnection.getStringFromResponse(verifyResponse);

                    JSONObject response = JSONUtils.getJSONObject(JSONUtils.getJSONObjectFromString(result), "response");

                    // A verification error skips every later step; its response, still in result,
                    // goes to onEmployeeAccountCreated for the failed alert.
                    if (!response.has("error")) {
                        // Get the group path
                        String groupPath = null;
                        // A group path already stored on the account takes precedence over the
                        // "group_path" in the verification response.
                        if (elvalioAccount.getGroupPath() == null) {
                            groupPath = JSONUtils.getString(response, "group_path");
                        } else {
                            groupPath = elvalioAccount.getGroupPath();
                        }

                        // Without a group path, no further call is made and the verification
                        // response is the result.
                        if (groupPath != null) {
                            // A new account is created only when no device ID is stored; otherwise
                            // the flow goes straight to authentication with the typed credentials.
                            if (elvalioAccount.getDeviceId() == null) {
                                // create an account on ElvaLio cloud so we can join them
                                // to their group later

                                HttpResponse response2 = new ElvalioAccountCloudAPI(BeColoradoNewUserActivity.this.getApplicationContext(), this).createAccount(email, password, email);
                                String response2String = HttpConnection.getStringFromResponse(response2);
                                JSONObject response2Obj = JSONUtils.getJSONObject(JSONUtils.getJSONObjectFromString(response2String), "response");
                                // A creation error is returned at once, so the failed alert shows
                                // the server's creation message.
                                if (response2Obj.has("error")) {
                                    result = response2String;
                                    return response2String;
                                } else if (response2Obj.has("deviceId")) {

                                    // Clear out the account
                                    ElvalioAccount.getInstance(getApplicationContext()).clear();
                                    elvalioAccount.setInstallVersion(ElvalioAppBuild.getAppVersion(getApplicationContext()));

                                    String deviceId = JSONUtils.getString(response2Obj, "deviceId");
                                    elvalioAccount.setDeviceId(deviceId);

                                    if (response2Obj.has("account")) {
                                        JSONObject fdAccount = JSONUtils.getJSONObject(response2Obj, "account");
                                        elvalioAccount.setUsername(JSONUtils.getString(fdAccount, "login"));
                                        elvalioAccount.setEmail(JSONUtils.getString(fdAccount, "email"));
                                    }
                                }
                            }

                            // authenticate
                            HttpResponse authResponse = new ElvalioAccountCloudAPI(BeColoradoNewUserActivity.this.getApplicationContext(), this).authenticateWithLogin(email, password);
                            String authResponseString = HttpConnection.getStringFromResponse(authResponse);
                            result = authResponseString;
                            JSONObject authResponseObject = JSONUtils.getJSONObject(JSONUtils.getJSONObjectFromString(authResponseString), "response");

                            if (!authResponseObject.has("error")) {

                                String deviceId = JSONUtils.getString(authResponseObject, "deviceId");
                                elvalioAccount.setDeviceId(deviceId);

                                if (authResponseObject.has("account")) {
                                    JSONObject accountJSON = JSONUtils.getJSONObject(authResponseObject, "account");
                                    DebugLog.i(TAG, "Setting Username/email to account: " + JSONUtils.toString(accountJSON, 3));
                                    elvalioAccount.setUsername(JSONUtils.getString(accountJSON, "login"));
                                    elvalioAccount.setEmail(JSONUtils.getString(accountJSON, "email"));
                                    // The account ID stored here is the one passed to the join
                                    // call below.
                                    elvalioAccount.setAccountId(JSONUtils.getString(accountJSON, "id"));
                                }

                                // join employee account
                                HttpResponse response3 = new ElvalioAccountCloudAPI(BeColoradoNewUserActivity.this.getApplicationContext(), this).joinNewEmployeeAccount(groupPath, lastName, employeeId, elvalioAccount.getAccountId());
                                String response3String = HttpConnection.getStringFromResponse(response3);
                                result = response3String;
                            }
                        }
                    }
                } catch (IOException e) {
                    DebugLog.e(TAG, "error parsing response");
                    onHttpError(e.getMessage());
                    result = null;
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(String string) {
            cancelDialog();
            if (string != null) {
                activity.onEmployeeAccountCreated(string);
            }
        }


        /*******************************************************
         * HttpConnection.HttpListener
         *******************************************************/

        @Override
        public void onConnectionEstablished() {
            // do nothing
        }

        @Override
        public void onHttpError(final String reason) {
            DebugLog.i(TAG, "onHttpError");

            // Posts to the UI thread because doInBackground calls this from its catch block.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelDialog();
                    activity.onConnectionError(reason);
                }
            });
        }


        /*******************************************************
         * SyncStepListener
         *******************************************************/

        @Override
        public void syncStepComplete(SyncManager.SyncStep syncStep, JSONObject dictionaryResponse) {
        }

        @Override
        public void syncStepFailed(SyncManager.SyncStep failedSyncStep, String reason) {
        }

        /**
         * Unlike NewAccountTask, this task takes no action when a sync reports an expired session.
         */
        @Override
        public void syncCompleted(boolean sessionExpired) {
        }

        @Override
        public void onSyncStatus(SyncStatusObject statusObject) {
        }
    }

}
