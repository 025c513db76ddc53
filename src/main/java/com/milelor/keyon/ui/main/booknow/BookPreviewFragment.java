/*
 * Shows a summary of a booking passed in the arguments, together with the signed-in user's
 * details, and submits it as an order. Submitting needs both checkboxes ticked. It then shows
 * loading, writes the booking under a new key of the order reference, and reports the result in
 * one reused dialog. After a success and the user's OK, the activity switches screens and a
 * background thread fills an HTML email template from assets and sends it. The parent set through
 * setParent, and cleared in onDetach, opens the rental agreement when the agreement text is
 * tapped.
 */
package com.milelor.keyon.ui.main.booknow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseActivity;
import com.milelor.keyon.base.BaseChildFragment;
import com.milelor.keyon.data.AppData;
import com.milelor.keyon.mail.GMailSender;
import com.milelor.keyon.model.BookModel;
import com.milelor.keyon.model.OrderModel;
import com.milelor.keyon.ui.main.MainActivity;
import com.milelor.keyon.util.FirebaseUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

public class BookPreviewFragment extends BaseChildFragment implements View.OnClickListener {
    private static final String TAG = "BookPreviewFragment";

    public static final String BUNDLE_BOOK = "book";

    private TextView tvName;
    private TextView tvEmail;
    private TextView tvMethod;
    private TextView tvTime;
    private TextView tvReceiveOption;
    private TextView tvReceiveCity;
    private TextView tvReceiveAddress;
    private TextView tvReturnOption;
    private TextView tvReturnCity;
    private TextView tvReturnAddress;
    private TextView tvAmount;
    private TextView tvDeposit;
    private CheckBox chbConfirm;
    private CheckBox chbAgree;
    private TextView tvAgree;
    private TextView tvSubmit;
    private DatabaseReference mOrderRef;
    /**
     * Used only by the agreement link's click handler, so setParent must be called before that
     * text is tapped.
     */
    private BookNowFragment mParent;
    private BookModel bookModel;
    /**
     * Created on the first message and reused for every later one.
     */
    private AlertDialog mDialog;

    public void setParent(BookNowFragment fragment){
        this.mParent = fragment;
    }

    /**
     * The bundle is expected to hold a BookModel parcelable under BUNDLE_BOOK.
     */
    public static BookPreviewFragment getInstance(Bundle bundle) {
        BookPreviewFragment bookPreviewFragment = new BookPreviewFragment();
        bookPreviewFragment.setArguments(bundle);
        return bookPreviewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_book_preview, container, false);
        initView(root);
        setUpClick();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the fields keep their layout text and bookModel stays null.
        if (arguments == null) return;
        bookModel = arguments.getParcelable(BUNDLE_BOOK);
        // Reads the user from AppData.user, which must already be set when this screen is shown.
        tvName.setText(AppData.user.full_name);
        tvEmail.setText(AppData.user.email_address);
        tvTime.setText(bookModel.duration);
        tvReceiveOption.setText(bookModel.getReceiveOption(getContext()));
        tvReceiveCity.setText(bookModel.getReceiveCity(getContext()));
        tvReceiveAddress.setText(bookModel.getReceiveAddress(getContext()));
        tvReturnOption.setText(bookModel.getReturnOption(getContext()));
        tvReturnCity.setText(bookModel.getReturnCity(getContext()));
        tvReturnAddress.setText(bookModel.getReturnAddress(getContext()));
        tvMethod.setText(bookModel.getPayment(getContext()));
        tvAgree.setOnClickListener(v -> mParent.gotoPdf());
        // Amount is shown as whole dollars with a fixed ".00", e.g. amount 25 gives "U$25.00".
        tvAmount.setText("U$" + bookModel.amount + ".00");
        // The deposit text is fixed and does not depend on the booking.
        tvDeposit.setText("U$80 (1.850.000 VND)");
    }

    private void initView(View root) {
        tvName = root.findViewById(R.id.tv_name);
        tvEmail = root.findViewById(R.id.tv_email);
        tvTime = root.findViewById(R.id.tv_time);
        tvReceiveCity = root.findViewById(R.id.tv_receive_city);
        tvReceiveAddress = root.findViewById(R.id.tv_receive_address);
        tvReturnOption = root.findViewById(R.id.tv_return_option);
        tvReturnCity = root.findViewById(R.id.tv_return_city);
        tvReturnAddress = root.findViewById(R.id.tv_return_address);
        tvAmount = root.findViewById(R.id.tv_amount);
        tvDeposit = root.findViewById(R.id.tv_deposit);
        tvReceiveOption = root.findViewById(R.id.tv_receive_option);

        chbConfirm = root.findViewById(R.id.chb_confirm);
        chbAgree = root.findViewById(R.id.chb_agree);
        tvAgree = root.findViewById(R.id.tv_agree);
        tvSubmit = root.findViewById(R.id.tv_submit);

        tvMethod = root.findViewById(R.id.tv_method);
    }

    private void setUpClick() {
        // Only the submit button goes through onClick; the checkboxes are read when submit is
        // tapped.
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                trySubmit();
                break;
        }
    }

    private void trySubmit() {
        // Stops here, after showing a message, unless both boxes are checked.
        if (!validateConfirm()) return;

        ((BaseActivity) getActivity()).showLoading(R.string.loading);
        mOrderRef = FirebaseUtil.getOrderRef();
        // push() makes a new unique key on the client, so each submit creates a separate order
        // node; tapping submit twice writes two orders.
        String key = mOrderRef.push().getKey();
        // The listener runs on the main thread once the write succeeds or fails.
        mOrderRef.child(key).setValue(OrderModel.fromBookModel(getContext(), bookModel)).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The screen may be gone (left or rotated) before the write completes.
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).hideLoading();
                if (task.isSuccessful()) {
                    // The email is sent when the user taps OK on the success dialog, right after
                    // switching screens; that dialog can only be closed with OK.
                    showMessage(getString(R.string.err_book_preview_submit_success), (dialog, which) -> {
                        ((MainActivity) getActivity()).gotoOther();
                        sendMail();
                    });
                } else {
                    // On failure only the message is shown; the user stays on this screen and can
                    // submit again.
                    showMessage(getString(R.string.err_book_preview_submit_fail), null);
                }
            }
        });
    }

    /**
     * Mail work runs on its own thread so asset reading and network I/O stay off the main thread.
     */
    final void sendMail(){
        new Thread(new SendMailTask(getActivity(), bookModel)).start();
    }

    /**
     * Returns false and shows a message when either box is unchecked.
     */
    private boolean validateConfirm() {
        boolean isValidate = true;
        if (!chbAgree.isChecked() || !chbConfirm.isChecked()) {
            isValidate = false;
        }

        if (!isValidate) {
            showMessage(getString(R.string.err_book_preview_not_agree), null);
        }

        return isValidate;
    }

    final void showMessage(String message, DialogInterface.OnClickListener listener) {
        if (mDialog == null){
            // The OK listener given here is a placeholder; showMessage replaces it on every call.
            mDialog = new AlertDialog.Builder(getContext()).setPositiveButton("OK", null).create();
        }
        // Each message sets the OK button's listener, so an earlier one never runs again; a
        // message with a listener can't be dismissed another way.
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listener);
        // Cancelable only when there is no listener, so the back key or an outside tap can't skip
        // a required action.
        mDialog.setCancelable(listener == null);
        mDialog.setMessage(message);
        mDialog.show();
    }

    @Override
    public int getTitle() {
        return R.string.title_book_preview;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mParent = null;
    }

    /**
     * A static nested class holds no hidden reference to the fragment. The context is held weakly,
     * so run does nothing if the activity has been collected.
     */
    public static class SendMailTask implements Runnable {

        private WeakReference<Context> mWeakRef;
        private BookModel mBookModel;

        public SendMailTask(Context context, BookModel bookModel){
            mWeakRef = new WeakReference<>(context);
            this.mBookModel = bookModel;
        }

        @Override
        public void run() {
            Context context = mWeakRef.get();
            if (context == null) return;

            // Builds "city:address", e.g. city "CityA" with address "12 Main St" gives "CityA:12
            // Main St".
            String receipt = String.format("%s:%s", mBookModel.getReceiveCity(context), mBookModel.getReceiveAddress(context));
            // A null city means pickup at the office, so the text is replaced; String.format alone
            // would print "null".
            if (mBookModel.getReceiveCity(context) == null){
                receipt = "At KeyOn office";
            }

            String returnItem = String.format("%s:%s", mBookModel.getReturnCity(context), mBookModel.getReturnAddress(context));
            if (mBookModel.getReturnCity(context) == null) {
                returnItem = "At KeyOn office";
            }

            String payment = mBookModel.getPayment(context);

            StringBuilder builder = new StringBuilder();
            InputStream inputStream = null;
            try {
                // The template is read from the app's assets as UTF-8.
                inputStream = context.getAssets().open("template_email.html");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so the template lines are joined with no
                    // separator.
                    builder.append(line);
                }

                String email = builder.toString();
                // String.replace changes every occurrence of a placeholder, and user values are
                // HTML-encoded before they go into the markup.
                email = email.replace("key_text_full_name", TextUtils.htmlEncode(AppData.user.full_name));
                email = email.replace("kBookingStatus", "Pending");
                email = email.replace("key_text_full_name ", TextUtils.htmlEncode(AppData.user.full_name));
                email = email.replace("key_text_email", TextUtils.htmlEncode(AppData.user.email_address));
                email = email.replace("key_text_phone", TextUtils.htmlEncode(AppData.user.phone));
                email = email.replace("kDuration", TextUtils.htmlEncode(mBookModel.duration));
                email = email.replace("kReceipt", TextUtils.htmlEncode(receipt));
                email = email.replace("kReturn", TextUtils.htmlEncode(returnItem));
                email = email.replace("kPayment", TextUtils.htmlEncode(payment));
                // The cost is a number, so it is inserted without encoding.
                email = email.replace("kCost", String.valueOf(mBookModel.amount));

                GMailSender sender = new GMailSender("booking.desk@mail.example", "YOUR_MAIL_PASSWORD");
                // The recipients are a comma-separated list: the booking desk followed by the
                // user's own address.
                sender.sendMail("[KeyOn]: Carry Wifi Booking", email, "booking.desk@mail.example", "booking.desk@mail.example," + AppData.user.email_address);

            } catch (Exception e) {
                // Any failure, such as a missing asset or a mail error, is only printed; the user
                // gets no feedback on this thread.
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not reading and sending succeeded, and errors
                // from closing are ignored.
                if (inputStream != null){
                    try {
                        inputStream.close();
                    }catch (Exception ignored){

                    }
                }
            }

        }
    }

}
