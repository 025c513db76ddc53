/*
 * Registration screen. It validates the form, creates a FirebaseAuth account from the email and
 * password, and then writes a profile map under the new user's id in the users node. Only when
 * that write succeeds does it start a mail task on a background thread, return the email as
 * RESULT_OK and finish. An auth or write failure hides the loading state and shows a toast.
 * Touches outside a focused EditText hide the soft keyboard.
 */
package com.milelor.keyon.ui.singup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseActivity;
import com.milelor.keyon.ui.login.LoginActivity;
import com.milelor.keyon.util.FirebaseUtil;
import com.milelor.keyon.util.ViewUtils;
import com.rilixtech.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG = SignUpActivity.class.getSimpleName();
  /**
   * Used as the request code in start. The activity itself reports RESULT_OK.
   */
  public static final int RESULT_SIGN_UP = 3456;
  public static String EXTRA_EMAIL = "email";

  private EditText edtFullName;
  private EditText edtEmail;
  private EditText edtPhone;
  private EditText edtPassword;
  private Button btnSignUp;
  private CountryCodePicker ccp;
  private FirebaseAuth mAuth;
  private DatabaseReference mUserRef;
  private String mEmail;
  private String mName;

  /**
   * Shared state: trySignUp fills it after auth succeeds, and mUserListener reads email_address
   * back from it for the result Intent.
   */
  Map<String, Object> updateValues = new HashMap<>();

  /**
   * Runs when the profile write finishes, and a null error means success. It relies on mName and
   * mEmail, which trySignUp sets before calling updateChildren.
   */
  DatabaseReference.CompletionListener mUserListener = new DatabaseReference.CompletionListener() {
    @Override
    public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
      if (databaseError != null) {
        hideLoading();
        showToast(R.string.err_sign_up);
      } else {
        sendMail(mName, mEmail);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_EMAIL, updateValues.get("email_address").toString());
        setResult(RESULT_OK, intent);
        finish();
      }
    }
  };

  private Toolbar toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sing_up);
    mAuth = FirebaseAuth.getInstance();
    initView();
    initToolBar();
  }

  /**
   * Uses startActivityForResult so the email can be returned, which is why it takes an Activity.
   */
  public static void start(Activity activity) {
    Intent intent = new Intent(activity, SignUpActivity.class);
    activity.startActivityForResult(intent, RESULT_SIGN_UP);
  }

  private void initView() {
    edtFullName = findViewById(R.id.edt_full_name);
    edtEmail = findViewById(R.id.edt_email);
    edtPhone = findViewById(R.id.edt_phone);
    edtPassword = findViewById(R.id.edt_password);
    btnSignUp = findViewById(R.id.btn_sign_up);
    ccp = findViewById(R.id.ccp);
    btnSignUp.setOnClickListener(this);
    toolbar = findViewById(R.id.toolbar);
  }

  private void initToolBar() {
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_sign_up:
        trySignUp();
        break;
    }
  }

  private void trySignUp() {
    // stops at the first invalid field
    if (!validateName() || !validateEmail() || !validatePhone() || !validatePassword()) {
      return;
    }
    // Loading shows only after validation passes. Each failure path below hides it, and success
    // finishes the activity.
    showLoading(getString(R.string.loading));
    final String full_name = edtFullName.getText().toString();
    // Only the email is trimmed. Name, phone and password are stored or sent as typed, even though
    // validation trims phone and password when checking them.
    final String email = edtEmail.getText().toString().trim();
    final String phone = edtPhone.getText().toString();
    String password = edtPassword.getText().toString();
    mAuth.createUserWithEmailAndPassword(email, password)
        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
          @Override
          public void onComplete(@NonNull Task<AuthResult> task) {
            if (!task.isSuccessful()) {
              hideLoading();
              Toast.makeText(SignUpActivity.this, task.getException().getMessage(),
                  Toast.LENGTH_LONG).show();
            } else {
              FirebaseUser user = task.getResult().getUser();
              // A new profile starts with balance "100" and is_admin "NO", both stored as strings.
              // username repeats the email.
              updateValues.put("balance", "100");
              updateValues.put("dialingCode", ccp.getSelectedCountryCodeWithPlus());
              updateValues.put("email_address", email);
              updateValues.put("full_name", full_name);
              updateValues.put("is_admin", "NO");
              updateValues.put("nationality", ccp.getSelectedCountryName());
              updateValues.put("phone", phone);
              updateValues.put("username", email);
              mUserRef = FirebaseUtil.getUsersRef()
                  .child(user.getUid());
              mEmail = email;
              mName = full_name;
              mUserRef.updateChildren(updateValues, mUserListener);
            }
          }
        });
  }

  private void sendMail(String name, String email) {
    // The mail task runs off the main thread and is not awaited; the activity finishes right after
    // starting it.
    new Thread(new LoginActivity.SendMailTask(this, name, email)).start();
  }

  private boolean validatePhone() {
    String phone = edtPhone.getText().toString().trim();
    // Needs at least 6 characters after trimming: "12345" fails and "123456" passes.
    if (TextUtils.isEmpty(phone) || phone.length() < 6) {
      showToast(R.string.err_sign_up_phone_invalid);
      ViewUtils.requestFocus(edtPhone, this);
      return false;
    }
    return true;
  }

  private boolean validateName() {
    // Only emptiness is checked, and the text is not trimmed, so a name made of spaces passes.
    if (TextUtils.isEmpty(edtFullName.getText())) {
      showToast(R.string.err_sign_up_full_name_empty);
      ViewUtils.requestFocus(edtFullName, this);
      return false;
    }
    return true;
  }

  private boolean validateEmail() {
    String email = edtEmail.getText().toString().trim();
    if (!com.milelor.keyon.util.TextUtils.validateEmail(email)) {
      showToast(R.string.err_sign_up_email_invalid);
      ViewUtils.requestFocus(edtEmail, this);
      return false;
    }
    return true;
  }

  private boolean validatePassword() {
    // Both checks use the trimmed text, so "  abc  " fails the minimum of 6 although its raw
    // length is 7.
    if (edtPassword.getText().toString().trim().isEmpty()) {
      showToast(R.string.err_msg_password_empty);
      ViewUtils.requestFocus(edtPassword, this);
      return false;
    } else if (edtPassword.getText().toString().trim().length() < 6) {
      showToast(R.string.err_msg_password_min);
      ViewUtils.requestFocus(edtPassword, this);
      return false;
    }

    return true;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Focus is captured before dispatch to learn whether an EditText held it. It is read again
    // afterwards because the touch may have moved it.
    boolean ret = false;
    View view = getCurrentFocus();
    ret = super.dispatchTouchEvent(event);
    if (view instanceof EditText) {
      view = getCurrentFocus();
      int[] scrcoords = new int[2];
      view.getLocationOnScreen(scrcoords);
      // Maps the raw screen touch into the parent's coordinates for comparison with the view's
      // bounds. For example, a view at screen x 40 with getLeft 16 maps rawX 100 to 76.
      float x = event.getRawX() + view.getLeft() - scrcoords[0];
      float y = event.getRawY() + view.getTop() - scrcoords[1];
      // Hides the keyboard only when a finger lifts outside the focused view's bounds.
      if (event.getAction() == MotionEvent.ACTION_UP &&
          (x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y > view.getBottom()))
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
    }
    return ret;
  }

  private void showToast(@StringRes int messageRes) {
    Toast.makeText(this, getString(messageRes), Toast.LENGTH_SHORT).show();
  }
}
