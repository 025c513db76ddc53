/*
 * Lets a user request a password-reset email. The entered address goes to FirebaseAuth, and an
 * alert reports success or the failure message. A keyboard-visibility listener rewires the email
 * field's constraints. While the keyboard shows, the field is pinned 100dp below the toolbar.
 * Otherwise it is constrained to both the toolbar and the bottom of the root. The listener is
 * registered in onCreate, and all keyboard listeners are cleared in onDestroy.
 */
package com.milelor.keyon.ui.resetpass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.milelor.keyon.R;
import com.milelor.keyon.util.KeyboardUtils;
import com.milelor.keyon.util.ViewUtils;

public class ResetPasswordActivity extends AppCompatActivity {

  private Toolbar toolbar;
  private EditText edtEmail;
  private Button btnResetPass;
  /**
   * 100dp converted to pixels for the screen density. The keyboard listener reads it.
   */
  private int dp100;

  public static void start(Context context) {
    context.startActivity(new Intent(context, ResetPasswordActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reset_password);
    initView();
    initKeyBoard();
    btnResetPass.setOnClickListener(view -> tryResetEmail());
    toolbar.setNavigationOnClickListener(view -> finish());
    // This is set after the listener is registered, so a toggle firing before this line would use
    // a margin of 0.
    dp100 = ViewUtils.dpToPx(this, 100.0F);
  }

  private void initKeyBoard() {
    KeyboardUtils.addKeyboardToggleListener(this,
        isVisible -> {
          if (isVisible) {
            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout root = findViewById(R.id.root);
            constraintSet.clone(root);
            // Dropping the bottom constraint lets the field sit at the fixed top margin instead of
            // being pulled down toward the keyboard.
            constraintSet.clear(R.id.edt_email, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.edt_email, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM, dp100);
            constraintSet.applyTo(root);
          } else {
            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout root = findViewById(R.id.root);
            constraintSet.clone(root);
            // Restores both vertical constraints, so the field goes back between the toolbar and
            // the root's bottom.
            constraintSet.connect(R.id.edt_email, ConstraintSet.BOTTOM, R.id.root, ConstraintSet.BOTTOM, 0);
            constraintSet.connect(R.id.edt_email, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM, 0);
            constraintSet.applyTo(root);
          }
        });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    KeyboardUtils.removeAllKeyboardToggleListeners();
  }

  private void initView() {
    toolbar = findViewById(R.id.toolbar);
    edtEmail = findViewById(R.id.edt_email);
    btnResetPass = findViewById(R.id.btn_reset_pass);
  }

  private void tryResetEmail() {
    String mail = edtEmail.getText().toString();

    // An empty field does nothing and shows no message. The address is not trimmed.
    if (TextUtils.isEmpty(mail)) {
      return;
    }

    FirebaseAuth.getInstance()
        .sendPasswordResetEmail(mail).addOnCompleteListener(task -> {
      if (task.isSuccessful()) {
        showSuccess();
      } else {
        showError(task.getException());
      }
    });
  }

  private void showError(Exception e) {
    // A failure without a message shows no dialog.
    if (e == null || TextUtils.isEmpty(e.getMessage())) {
      return;
    }

    new AlertDialog.Builder(this)
        .setTitle("Error")
        .setMessage(e.getMessage())
        .setNegativeButton("OK", null)
        .show();
  }

  private void showSuccess() {
    new AlertDialog.Builder(this)
        .setMessage("Reset email success")
        .setNegativeButton("OK", null)
        .show();
  }
}
