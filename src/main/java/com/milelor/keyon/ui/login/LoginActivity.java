/*
 * Signs users in with Firebase Auth, then reads their profile once from the users node to choose a
 * home screen. The loading dialog covers both steps, and every outcome hides it. Sign-up and
 * password reset open from here, and a finished sign-up fills in the e-mail field on return.
 * SendMailTask is a separate runnable that fills in the welcome HTML template and sends it through
 * GMailSender.
 */
package com.milelor.keyon.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.auth.FirebaseAuth;
import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseActivity;
import com.milelor.keyon.mail.GMailSender;
import com.milelor.keyon.model.UserModel;
import com.milelor.keyon.ui.admin.AdminMainActivity;
import com.milelor.keyon.ui.main.MainActivity;
import com.milelor.keyon.ui.resetpass.ResetPasswordActivity;
import com.milelor.keyon.ui.singup.SignUpActivity;
import com.milelor.keyon.util.FirebaseUtil;
import com.milelor.keyon.util.listner.SimpleValueEventListener;
import com.quickblox.sample.core.utils.AssetsUtils;

/**
 * Launcher: e-mail and password sign-in; an admin goes to the admin home, anyone else to the
 * customer home.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtEmail;
    private EditText edtPassword;
    private Button btnLogin;
    private TextView tvSignUp;
    private TextView tvForgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        edtEmail = findViewById(R.id.edt_email);
        edtPassword = findViewById(R.id.edt_password);
        btnLogin = findViewById(R.id.btn_login);
        tvSignUp = findViewById(R.id.tv_sign_up);
        tvForgotPassword = findViewById(R.id.tv_forgot_password);
        btnLogin.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                tryLogin();
                break;
            case R.id.tv_sign_up:
                SignUpActivity.start(this);
                break;
            case R.id.tv_forgot_password:
                ResetPasswordActivity.start(this);
                break;
        }
    }

    private void tryLogin() {
        // The e-mail is trimmed, but the password is passed exactly as typed, leading and trailing
        // spaces included.
        String email = edtEmail.getText().toString().trim();
        String password = edtPassword.getText().toString();
        // Empty fields are rejected before any network call, so no loading dialog appears for
        // them.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showError(getString(R.string.login_err_empty));
            return;
        }
        showLoading(R.string.loading);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // The dialog stays up while loadUser reads the profile, and loadUser hides
                        // it.
                        loadUser(task.getResult().getUser().getUid());
                    } else {
                        hideLoading();
                        // The exception's own message is shown to the user.
                        showError(task.getException().getMessage());
                    }
                });
    }

    /**
     * The profile's is_admin flag picks the home screen.
     */
    private void loadUser(String uid) {
        // This is a single read rather than a live listener, so nothing has to be removed when
        // this screen closes.
        FirebaseUtil.getUsersRef().child(uid).addListenerForSingleValueEvent(new SimpleValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                hideLoading();
                UserModel user = dataSnapshot.getValue(UserModel.class);
                // A missing profile, or one without the flag set, goes to the customer home.
                if (user != null && user.isAdmin()) {
                    AdminMainActivity.start(LoginActivity.this);
                } else {
                    MainActivity.start(LoginActivity.this);
                }
                // This screen closes whichever home screen was opened.
                finish();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // After a failed read the user is still signed in to Firebase Auth but stays on
                // this screen.
                hideLoading();
                showError(databaseError.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished sign-up hands back the new account's e-mail.
        if (requestCode == SignUpActivity.RESULT_SIGN_UP && resultCode == RESULT_OK && data != null) {
            // Only the e-mail comes back, so focus moves to the password field for the user to
            // type next.
            edtEmail.setText(data.getStringExtra(SignUpActivity.EXTRA_EMAIL));
            edtPassword.requestFocus();
        }
    }

    private void showError(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.login_title_error)
                .setMessage(message)
                .setNegativeButton("OK", null)
                .show();
    }

    /**
     * Sends the welcome e-mail to a new user; runs on a separate thread because sending blocks on
     * the network.
     */
    public static class SendMailTask implements Runnable {

        /**
         * The application context, so the mail still goes out after the calling screen closes.
         */
        private Context mContext;
        private String mName;
        private String mEmail;

        public SendMailTask(Context context, String name, String email) {
            mContext = context.getApplicationContext();
            mName = name;
            mEmail = email;
        }

        @Override
        public void run() {
            try {
                // Reads the HTML template from the app's assets as one string.
                String email = AssetsUtils.getJsonAsString("template_email_welcome.html", mContext);
                // Values are HTML-escaped before they replace the placeholders, so a name like A&B
                // goes into the markup as A&amp;B and displays as typed.
                email = email.replace("key_text_full_name", TextUtils.htmlEncode(mName));
                email = email.replace("key_text_email", TextUtils.htmlEncode(mEmail));

                // Each run builds its own sender and mail session.
                GMailSender sender = new GMailSender("booking.desk@mail.example", "YOUR_MAIL_PASSWORD");
                // The new user's address is the only recipient, and sendMail blocks until the
                // server answers.
                sender.sendMail("[KeyOn]: Welcome to KeyOn", email, "booking.desk@mail.example", mEmail);
            } catch (Exception e) {
                // Any failure is only logged; the sign-up has already succeeded.
                e.printStackTrace();
            }
        }
    }
}
