/*
 * Displays one order passed in through the intent and lets an admin mark it Confirmed or Rejected.
 * The static start methods launch the screen for a result with the order under EXTRA_BOOK, and
 * initData fills the views from it. A confirm or reject click calls updateOrder, which writes the
 * new status to the order's "status" child in Firebase. After a successful write, getUserData
 * reads the customer once and startSendMail hands an HTML asset template to SendMailTask on a new
 * thread. The shared fields type and isSuccess carry the chosen status and the outcome to those
 * later callbacks and to tryFinish, which returns RESULT_OK only after an update.
 */
package com.milelor.keyon.ui.admin.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.milelor.keyon.App;
import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseActivity;
import com.milelor.keyon.data.AppData;
import com.milelor.keyon.mail.GMailSender;
import com.milelor.keyon.model.BookModel;
import com.milelor.keyon.model.OrderModel;
import com.milelor.keyon.model.UserModel;
import com.milelor.keyon.util.FirebaseUtil;
import com.milelor.keyon.util.listner.SimpleValueEventListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class AdminPreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key used both for the incoming order and for the order put into the result intent by
     * tryFinish.
     */
    public static final String EXTRA_BOOK = "book";
    private static final String TAG = "AdminPreviewActivity";
    private TextView tvTime;

    private TextView tvReceiveOption;
    private TextView tvReceiveCity;
    private TextView tvReceiveAddress;

    private TextView tvReturnOption;
    private TextView tvReturnCity;
    private TextView tvReturnAddress;
    private TextView tvAmount;
    private TextView tvDeposit;
    private TextView tvStatus;

    private TextView tvConfirm;


    private TextView tvReject;

    OrderModel mOrderModel;

    AlertDialog mDialog;

    private DatabaseReference mOrderRef;

    /**
     * Status string most recently chosen by updateOrder; the async callbacks, getEmailTemplate and
     * the mail task read it later.
     */
    private String type;
    private TextView tvMethod;

    /**
     * Set only in getUserData's finally block; tryFinish uses it to decide whether to report
     * RESULT_OK.
     */
    private boolean isSuccess;
    private Object mUserData;

    /**
     * Calling startActivityForResult on the fragment sends the result to the fragment's
     * onActivityResult, with request code 1234.
     */
    public static void start(Fragment fragment, OrderModel model) {
        Intent intent = new Intent(fragment.getContext(), AdminPreviewActivity.class);
        intent.putExtra(EXTRA_BOOK, model);
        fragment.startActivityForResult(intent, 1234);
    }

    public static void start(Activity activity, OrderModel model) {
        Intent intent = new Intent(activity, AdminPreviewActivity.class);
        intent.putExtra(EXTRA_BOOK, model);
        activity.startActivityForResult(intent, 1234);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_preview);
        // initView must run first because initData writes into the views and mToolbar that it
        // looks up.
        initView();
        initData();
    }

    private void initData() {
        mOrderModel = getIntent().getParcelableExtra(EXTRA_BOOK);

        mToolbar.setNavigationOnClickListener(view -> tryFinish());
        tvTime.setText(mOrderModel.duration);
        // The option types are stored as strings, so a non-numeric value makes parseInt throw and
        // stops onCreate.
        tvReceiveOption.setText(BookModel.getOption(this, Integer.parseInt(mOrderModel.receiveOptionType)));
        tvReceiveCity.setText(mOrderModel.receiveCity);
        tvReceiveAddress.setText(mOrderModel.receiveAddress);
        tvReturnOption.setText(BookModel.getOption(this, Integer.parseInt(mOrderModel.returnOptionType)));
        tvReturnCity.setText(mOrderModel.returnCity);
        tvReturnAddress.setText(mOrderModel.returnAddress);
        tvAmount.setText("U$" + mOrderModel.totalPayment + ".00");
        tvDeposit.setText("U$80 (1.850.000 VND)");
        String[] strings = getResources().getStringArray(R.array.array_payment_type);
        // paymentType is an index into array_payment_type: "2" picks the third label, and an index
        // outside the array throws.
        tvMethod.setText(strings[Integer.parseInt(mOrderModel.paymentType)]);
        tvStatus.setText(mOrderModel.status);

        // Only a Pending order keeps both buttons enabled; any other status, such as "Confirmed",
        // disables them so the decision can't be made again from this screen.
        if (!TextUtils.equals(mOrderModel.status, "Pending")) {
            tvConfirm.setEnabled(false);
            tvReject.setEnabled(false);
        } else {
            tvStatus.setText("Pending");
        }
    }

    /**
     * Both the toolbar's back arrow and the back key come here, so the result is set before finish
     * in either case.
     */
    private void tryFinish() {
        if (isSuccess) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_BOOK, mOrderModel);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        tryFinish();
    }

    private void initView() {
        tvTime = findViewById(R.id.tv_time);
        tvReceiveCity = findViewById(R.id.tv_receive_city);
        tvReceiveAddress = findViewById(R.id.tv_receive_address);
        tvReturnOption = findViewById(R.id.tv_return_option);
        tvReturnCity = findViewById(R.id.tv_return_city);
        tvReturnAddress = findViewById(R.id.tv_return_address);
        tvAmount = findViewById(R.id.tv_amount);
        tvDeposit = findViewById(R.id.tv_deposit);
        tvReceiveOption = findViewById(R.id.tv_receive_option);
        tvStatus = findViewById(R.id.tv_status);

        tvConfirm = findViewById(R.id.tv_confirm);
        tvReject = findViewById(R.id.tv_reject);
        tvMethod = findViewById(R.id.tv_method);

        tvConfirm.setOnClickListener(this);
        tvReject.setOnClickListener(this);

        mToolbar = findViewById(R.id.toolbar);
        // Non-admin users can view the order, but the action buttons are removed; AppData.user
        // must already be loaded.
        if (!AppData.user.isAdmin()) {
            tvConfirm.setVisibility(View.GONE);
            tvReject.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                tryConfirm();
                break;
            case R.id.tv_reject:
                tryReject();
                break;
            default:
                break;
        }
    }

    private void tryReject() {
        updateOrder("Rejected");
    }

    private void tryConfirm() {
        updateOrder("Confirmed");
    }

    /**
     * type is stored before the async write so the completion callbacks see it; without an orderId
     * there is no node to write.
     */
    private void updateOrder(String type) {
        showLoading(R.string.loading);
        this.type = type;
        if (mOrderModel.orderId == null) return;
        FirebaseUtil.getOrderRef()
                .child(mOrderModel.orderId)
                .child("status")
                .setValue(type)
                .addOnCompleteListener(task -> {
                    // On failure the buttons stay enabled and the exception message is shown, so
                    // the admin can try again.
                    if (task.isSuccessful()) {
                        getUserData();
                    } else {
                        hideLoading();
                        Toast.makeText(this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Reads the customer's user node once; the finally block runs whether the user is missing,
     * fails to deserialize or the mail is started, so the screen always shows the new status after
     * a successful write.
     */
    public void getUserData() {
        FirebaseUtil.getUsersRef()
                .child(mOrderModel.userID)
                .addListenerForSingleValueEvent(new SimpleValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        try {
                            UserModel user = dataSnapshot.getValue(UserModel.class);
                            if (user != null) {
                                startSendMail(user);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            hideLoading();
                            // Shows the status just written; the local mOrderModel.status field
                            // itself is not changed here.
                            tvStatus.setText(type);
                            int disableColor = ContextCompat.getColor(AdminPreviewActivity.this, R.color.color_gray_500);
                            tvConfirm.setEnabled(false);
                            tvReject.setEnabled(false);
                            tvConfirm.setTextColor(disableColor);
                            tvReject.setTextColor(disableColor);
                            // Set last, so a back press from now on returns RESULT_OK to the
                            // caller.
                            isSuccess = true;
                        }
                    }
                });
    }

    /**
     * The mail is sent on its own thread, so its outcome never reaches this activity or changes
     * the UI.
     */
    private void startSendMail(UserModel user) {
        String mailTemplateFileName = getEmailTemplate();
        SendMailTask mailTask = new SendMailTask(mOrderModel, user, mailTemplateFileName, type);
        new Thread(mailTask).start();
    }

    /**
     * A rejection always uses template_email.html whatever the payment type. Otherwise paymentType
     * picks the template: for example, "1" with Confirmed gives template_email_confirmed.html, and
     * any number other than 0, 1 or 2 falls back to the paypal template.
     */
    private String getEmailTemplate() {
        if (TextUtils.equals(type, "Rejected")) {
            return "template_email.html";
        }
        switch (Integer.parseInt(mOrderModel.paymentType)) {
            case 0:
                return "template_email_confirmed_paypal.html";
            case 1:
                return "template_email_confirmed.html";
            case 2:
                return "template_email_confirmed_cash.html";
        }
        return "template_email_confirmed_paypal.html";
    }

    /**
     * A static nested class, so it holds no reference to the activity; it gets everything from its
     * constructor arguments and from App.getInstance().
     */
    public static class SendMailTask implements Runnable {

        private String content;
        private OrderModel mOrderModel;
        private UserModel mUserModel;
        private String fileName;
        private String type;

        public SendMailTask(OrderModel mOrderModel, UserModel mUserModel, String fileName, String type) {
            this.mOrderModel = mOrderModel;
            this.mUserModel = mUserModel;
            this.fileName = fileName;
            this.type = type;
        }

        @Override
        public void run() {
            // String.format prints a null city as "null", so a null receiveCity is replaced by a
            // fixed office text. For example, city null and address "X" would otherwise give
            // "null:X".
            String location = String.format("%s:%s", mOrderModel.receiveCity, mOrderModel.receiveAddress);
            if (mOrderModel.receiveCity == null) {
                location = "At KeyOn office ";
            }
            String returnLocation = String.format("%s:%s", mOrderModel.returnCity, mOrderModel.returnAddress);
            if (mOrderModel.returnCity == null) {
                returnLocation = "At KeyOn office ";
            }

            // Same index lookup into array_payment_type as in initData, done through the
            // application context.
            String paymentType = App.getInstance()
                    .getResources()
                    .getStringArray(R.array.array_payment_type)[Integer.parseInt(mOrderModel.paymentType)];

            StringBuilder mailContent = new StringBuilder();
            InputStream stream = null;
            try {
                stream = App.getInstance().getAssets().open(fileName);
                BufferedReader br = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));
                String line;
                // readLine drops line terminators and the lines are appended with no separator, so
                // the template ends up as one line and a placeholder can't span two lines.
                while ((line = br.readLine()) != null) {
                    mailContent.append(line);
                }
                content = mailContent.toString();
                // User and order values are HTML-escaped with htmlEncode before being put into the
                // template; type is inserted as it is, since it is one of the two fixed status
                // strings.
                content = content.replace("key_text_full_name", TextUtils.htmlEncode(mUserModel.full_name));
                content = content.replace("kBookingStatus", type);

                content = content.replace("key_text_full_name ", TextUtils.htmlEncode(mUserModel.full_name));
                content = content.replace("key_text_email", TextUtils.htmlEncode(mUserModel.email_address));
                content = content.replace("key_text_phone", TextUtils.htmlEncode(mUserModel.phone));
                content = content.replace("kDuration", TextUtils.htmlEncode(mOrderModel.duration));
                content = content.replace("kReceipt", TextUtils.htmlEncode(location));
                content = content.replace("kReturn", TextUtils.htmlEncode(returnLocation));
                content = content.replace("kPayment", TextUtils.htmlEncode(paymentType));
                content = content.replace("kCost", TextUtils.htmlEncode(String.valueOf(mOrderModel.totalPayment)));


                GMailSender sender = new GMailSender("booking@mailer.example", "YOUR_MAIL_PASSWORD");
                // The recipient argument is a comma-joined list of the sending account and the
                // customer's email_address.
                sender.sendMail("[KeyOn]: Carry Wifi Booking",
                        content,
                        "booking@mailer.example",
                        "booking@mailer.example," + mUserModel.email_address);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The BufferedReader wraps this stream, so closing the stream releases the asset,
                // and an error on close is ignored.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
}
