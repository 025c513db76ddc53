/*
 * Runs a four-page booking wizard in a ViewPager, with the pages for dates, pickup, return and
 * payment shown by a stepper indicator. The fields on the pages are looked up only on the first
 * page scroll, because the pager builds its pages after layout; until then the Next and Previous
 * buttons are null. Radio listeners record the choices as integer codes, and the validate methods
 * check them page by page and copy them into one BookModel. Once every page passes, that model is
 * passed to BookPreviewFragment. A sticky UserModel event delivered through EventBus removes the
 * loading overlay.
 */
package com.milelor.keyon.ui.main.booknow;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.badoualy.stepperindicator.StepperIndicator;
import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseFragment;
import com.milelor.keyon.model.BookModel;
import com.milelor.keyon.model.UserModel;
import com.milelor.keyon.ui.main.booknow.widget.OfficeView;
import com.milelor.keyon.ui.main.booknow.widget.PlaceView;
import com.milelor.keyon.ui.main.booknow.widget.SingleChildView;
import com.milelor.keyon.util.AmountCalculator;
import com.milelor.keyon.util.DateUtils;
import com.milelor.keyon.util.ViewUtils;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookNowFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "BookNowFragment";

    private StepperIndicator mStepView;
    private ViewPager mPager;
    private BookNowPagerAdapter mPagerAdapter;

    private TextView tvFrom;
    private AppCompatImageView ivPickFrom;
    private TextView tvTo;
    private AppCompatImageView ivPickTo;

    private RadioGroup rbgReceive;
    private RadioButton rbReceivePlace;
    private RadioButton rbReceiveOffice;
    private RadioButton rbReceiveOther;

    private RadioGroup rbgReturn;
    private RadioButton rbReturnPlace;
    private RadioButton rbReturnOffice;
    private RadioButton rbReturnOther;

    private SingleChildView scvReceive;
    private SingleChildView scvReturn;

    private TextView tvPreviewBook;

    private RadioGroup rbgPay;
    private RadioButton rbPaypal;
    private RadioButton rbBank;
    private RadioButton rbCash;

    /**
     * Ensures bindView and the stepper hookup run exactly once, on the first onPageScrolled
     * callback.
     */
    private boolean init;

    /**
     * These labels follow pager positions 0 to 3, the same order as the cases in the Next button's
     * switch.
     */
    private static final String[] STEP_NAME = {"Date", "Receive", "Return", "Payment"};
    /**
     * Mirrors the pager's selected page, and the Next and Previous buttons decide their action
     * from it.
     */
    private int currentIndex;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_book_now, container, false);

        initView(mRootView);

        return mRootView;
    }

    private void initView(View view) {
        mPager = view.findViewById(R.id.vpg_book_now);
        mPagerAdapter = new BookNowPagerAdapter();

        mPager.setAdapter(mPagerAdapter);
        // A limit of 4 keeps all four pages alive, so the views found in bindView stay attached
        // and keep what the user entered.
        mPager.setOffscreenPageLimit(4);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // page views exist only after the first layout pass
                if (!init) {
                    // The flag is set before bindView so that later scroll callbacks skip this
                    // block. The stepper is linked only once the pages exist.
                    init = true;
                    bindView();
                    mStepView.setViewPager(mPager);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;

                // Page changes before bindView has run leave the buttons alone, since they have
                // not been looked up yet.
                if (ivNext == null || ivPrevious == null) return;
                // Page 0 hides Previous and every other page shows both buttons. Next stays
                // visible on page 3, where it opens the preview.
                if (position == 0) {
                    if (ivNext.getVisibility() == View.GONE) {
                        ivNext.setVisibility(View.VISIBLE);
                    }
                    if (ivPrevious.getVisibility() == View.VISIBLE) {
                        ivPrevious.setVisibility(View.GONE);
                    }
                } else {
                    if (ivNext.getVisibility() == View.GONE) {
                        ivNext.setVisibility(View.VISIBLE);
                    }
                    if (ivPrevious.getVisibility() == View.GONE) {
                        ivPrevious.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mStepView = view.findViewById(R.id.step_view);
        mStepView.setLabels(STEP_NAME);
        // Tapping a step label only moves the indicator; this listener makes no call on mPager.
        mStepView.addOnStepClickListener(step -> mStepView.setCurrentStep(step));

        flOverlay = view.findViewById(R.id.fl_overlay);
    }

    /**
     * Looks up views on every page from the root view, which works only because all pages are
     * already built when the first scroll arrives.
     */
    private void bindView() {
        tvFrom = mRootView.findViewById(R.id.tv_from);
        ivPickFrom = mRootView.findViewById(R.id.iv_pick_from);
        tvTo = mRootView.findViewById(R.id.tv_to);
        ivPickTo = mRootView.findViewById(R.id.iv_pick_to);

        rbgReceive = mRootView.findViewById(R.id.rbg_receive);
        rbReceivePlace = mRootView.findViewById(R.id.rb_receive_place);
        rbReceiveOffice = mRootView.findViewById(R.id.rb_receive_office);
        rbReceiveOther = mRootView.findViewById(R.id.rb_receive_other);

        rbgReturn = mRootView.findViewById(R.id.rbg_return);
        rbReturnPlace = mRootView.findViewById(R.id.rb_return_place);
        rbReturnOffice = mRootView.findViewById(R.id.rb_return_office);
        rbReturnOther = mRootView.findViewById(R.id.rb_return_other);

        scvReceive = mRootView.findViewById(R.id.scv_receive);
        scvReturn = mRootView.findViewById(R.id.scv_return);

        tvPreviewBook = mRootView.findViewById(R.id.tv_preview_book);

        rbgPay = mRootView.findViewById(R.id.rbg_pay);
        rbPaypal = mRootView.findViewById(R.id.rb_paypal);
        rbBank = mRootView.findViewById(R.id.rb_bank);
        rbCash = mRootView.findViewById(R.id.rb_cash);

        ivNext = mRootView.findViewById(R.id.iv_next);
        ivPrevious = mRootView.findViewById(R.id.iv_previous);

        ivPickFrom.setOnClickListener(this);
        ivPickTo.setOnClickListener(this);
        tvFrom.setOnClickListener(this);
        tvTo.setOnClickListener(this);
        tvPreviewBook.setOnClickListener(this);

        rbgReceive.setOnCheckedChangeListener((group, checkedId) -> {
            // cash payment is only possible when receiving at the office
            boolean isReceiveToOffice = checkedId == rbReceiveOffice.getId();
            // Switching the receive option away from the office disables the cash button and drops
            // an earlier cash choice.
            rbCash.setEnabled(isReceiveToOffice);
            if (isReceiveToOffice) {
                tvCashSub.setTextColor(Color.BLACK);
            } else {
                tvCashSub.setTextColor(Color.GRAY);
                if (rbCash.isChecked()) {
                    rbgPay.clearCheck();
                    // clearCheck reports checkedId -1 to the pay listener, which matches none of
                    // its branches, so payType is reset here by hand.
                    payType = -1;
                }
            }

            // Receive codes are 0 for a place, 1 for the office and 2 for other. Each subview is
            // created only on first use, and the same instance is reused after that.
            if (checkedId == rbReceivePlace.getId()) {
                if (placeViewReceive == null)
                    placeViewReceive = new PlaceView(getActivity());
                scvReceive.replace(placeViewReceive);
                receiveType = 0;
            } else if (checkedId == rbReceiveOffice.getId()) {
                if (officeViewReceive == null) {
                    officeViewReceive = new OfficeView(getActivity());
                }
                scvReceive.replace(officeViewReceive);
                receiveType = 1;
            } else if (checkedId == rbReceiveOther.getId()) {
                // The "other" option shows no subview, and validateReceive reads no fields for
                // code 2.
                scvReceive.removeAll();
                receiveType = 2;
            }
        });

        rbgReturn.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rbReturnPlace.getId()) {
                if (placeViewReturn == null) {
                    placeViewReturn = new PlaceView(getActivity());
                }
                scvReturn.replace(placeViewReturn);
                returnType = 0;

            } else if (checkedId == rbReturnOffice.getId()) {
                if (officeViewReturn == null) {
                    officeViewReturn = new OfficeView(getActivity());
                }
                scvReturn.replace(officeViewReturn);
                returnType = 1;
            } else if (checkedId == rbReturnOther.getId()) {
                scvReturn.removeAll();
                returnType = 2;
            }
        });

        // Pay codes are 0 for PayPal, 1 for bank and 2 for cash. A -1 from clearCheck leaves
        // payType as it was.
        rbgPay.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rbPaypal.getId()) {
                payType = 0;
            } else if (checkedId == rbBank.getId()) {
                payType = 1;
            } else if (checkedId == rbCash.getId()) {
                payType = 2;
            }
        });

        // This single model is filled step by step by the validate methods and is the one handed
        // to the preview.
        bookModel = new BookModel();
        tvCashSub = mRootView.findViewById(R.id.tv_cash_sub);

        flOverlay = mRootView.findViewById(R.id.fl_overlay);

        // Each page has to pass its own check before the pager moves on. On the last page a
        // passing check opens the preview instead.
        ivNext.setOnClickListener((v) -> {
            switch (currentIndex) {
                case 0:
                    if (validateDuration())
                        mPager.setCurrentItem(1);
                    break;

                case 1:
                    if (validateReceive())
                        mPager.setCurrentItem(2);
                    break;

                case 2:
                    if (validateReturn())
                        mPager.setCurrentItem(3);
                    break;
                case 3:
                    if (validatePay())
                        tryPreviewBook();
                    break;
                default:
                    break;
            }
        });

        ivPrevious.setOnClickListener((v) -> {
            // The pre-decrement updates currentIndex straight away. onPageSelected then sets it
            // again to the same value.
            if (currentIndex != 0)
                mPager.setCurrentItem(--currentIndex);
        });
    }

    private PlaceView placeViewReceive;
    private PlaceView placeViewReturn;

    private OfficeView officeViewReceive;
    private OfficeView officeViewReturn;

    private TextView tvCashSub;

    /**
     * dateFrom and dateTo are null until picked, and validateDuration rejects a booking until both
     * are set.
     */
    private Date dateFrom;
    private String strDateFrom;
    private Date dateTo;
    private String strDateTo;
    /**
     * Set just before a picker opens to the date that picker should start on, which is null when
     * nothing has been picked yet.
     */
    private Date dateCurrent;
    private boolean isPickFrom;
    private BookModel bookModel;
    BookPreviewFragment previewFragment;

    /**
     * -1 means the user has not chosen anything in the matching radio group.
     */
    private int payType = -1;
    private int receiveType = -1;
    private int returnType = -1;

    private void showFromPicker() {
        isPickFrom = true;
        dateCurrent = dateFrom;
        showDatePicker(mFromListener);
    }

    private void showToPicker() {
        isPickFrom = false;
        dateCurrent = dateTo;
        showDatePicker(mToListener);
    }

    private DatePickerDialog.OnDateSetListener mFromListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            dateFrom = DateUtils.getDate(year, month, day);
            strDateFrom = DateUtils.getDateString(year, month, day);
            tvFrom.setText(strDateFrom);
        }
    };

    private DatePickerDialog.OnDateSetListener mToListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            dateTo = DateUtils.getDate(year, month, day);
            strDateTo = DateUtils.getDateString(year, month, day);
            tvTo.setText(strDateTo);
        }
    };

    /**
     * currentTimestamp is read before the calendar is moved to dateCurrent, so the From picker's
     * minimum is always now. The To picker's minimum is dateFrom when it is set; otherwise it is
     * the date the dialog opens on. For example, if From is the 10th, the earliest To is the 10th.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        long currentTimestamp = calendar.getTimeInMillis();
        if (dateCurrent != null)
            calendar.setTime(dateCurrent);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, year, month, day);
        if (isPickFrom) {
            dialog.getDatePicker().setMinDate(currentTimestamp);
        } else {
            if (dateFrom != null) {
                dialog.getDatePicker().setMinDate(dateFrom.getTime());
            } else {
                dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            }
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The date text and its icon open the same picker, and the preview button runs the same
        // check as Next on the last page.
        switch (v.getId()) {
            case R.id.tv_from:
            case R.id.iv_pick_from:
                showFromPicker();
                break;

            case R.id.tv_to:
            case R.id.iv_pick_to:
                showToPicker();
                break;
            case R.id.tv_preview_book:
                if (validatePay())
                    tryPreviewBook();
                break;
        }
    }

    private void tryPreviewBook() {
        // Swiping skips the Next checks, so the earlier steps are checked again here.
        if (!validateDuration() || !validateReceive() || !validateReturn()) return;
        // The model goes in under the key "book" as a Parcelable, and setParent gives the preview
        // a reference back to this fragment.
        Bundle args = new Bundle();
        args.putParcelable("book", bookModel);
        previewFragment = BookPreviewFragment.getInstance(args);
        previewFragment.setParent(this);
        // The preview gets bookModel as it stands now, after every step has been checked.
        addFragment(R.id.fl_content, previewFragment);
    }

    private boolean validateDuration() {
        if (dateFrom == null) {
            showErrorMessage(getString(R.string.err_book_from_empty));
            return false;
        }
        if (dateTo == null) {
            showErrorMessage(getString(R.string.err_book_to_empty));
            return false;
        }
        // Adding one makes the count include both ends. A difference of 2 becomes 3 days, and a
        // same-day booking with a difference of 0 becomes 1.
        int diffDates = DateUtils.getDateDiff(dateFrom, dateTo);
        diffDates++;
        // After the increment, only a difference of -1 or less reaches this branch, which means a
        // To date earlier than the From date.
        if (diffDates <= 0) {
            showErrorMessage(getString(R.string.err_book_invalid_date));
            return false;
        }
        // Validation also writes the model: the amount comes from the day count, and duration
        // holds both dates as text.
        bookModel.amount = AmountCalculator.calculate(diffDates);
        bookModel.duration = String.format("%s - %s", DateUtils.getDateString(dateFrom), DateUtils.getDateString(dateTo));
        return true;
    }

    private boolean validateReceive() {
        if (receiveType == -1) {
            showErrorMessage(getString(R.string.err_book_receive_option_empty));
            return false;
        }
        // The chosen code is stored before the subview is checked, so a failed check still leaves
        // the new code on the model.
        bookModel.receiveType = receiveType;
        switch (receiveType) {
            case 0:
                // placeViewReceive is non-null here because receiveType becomes 0 only after the
                // listener has created it.
                EditText editText = placeViewReceive.validate();
                if (editText != null) {
                    editText.requestFocus();
                    ViewUtils.showSoftKeyboard(getContext());
                    // The returned field's tag names which input is empty. Only these three tags
                    // produce a message, and the tag must not be null for toString to work.
                    if (editText.getTag().toString().equals("city"))
                        showErrorMessage(getString(R.string.err_book_receive_city_empty));
                    if (editText.getTag().toString().equals("address"))
                        showErrorMessage(getString(R.string.err_book_receive_address_empty));
                    if (editText.getTag().toString().equals("contact_number"))
                        showErrorMessage(getString(R.string.err_book_receive_contact_number_empty));
                    return false;
                }
                bookModel.receivePlace = placeViewReceive.getPlace();
                break;

            case 1:
                // The office choice is taken as it stands, with no check.
                bookModel.receiveOffice = officeViewReceive.getOffice();
                break;
        }
        return true;
    }

    private boolean validateReturn() {
        if (returnType == -1) {
            showErrorMessage(getString(R.string.err_book_return_option_empty));
            return false;
        }
        // The steps match validateReceive, using the return-side views and messages.
        bookModel.returnType = returnType;
        switch (returnType) {
            case 0:
                EditText editText = placeViewReturn.validate();
                if (editText != null) {
                    editText.requestFocus();
                    ViewUtils.showSoftKeyboard(getContext());
                    if (editText.getTag().toString().equals("city"))
                        showErrorMessage(getString(R.string.err_book_return_city_empty));
                    if (editText.getTag().toString().equals("address"))
                        showErrorMessage(getString(R.string.err_book_return_address_empty));
                    if (editText.getTag().toString().equals("contact_number"))
                        showErrorMessage(getString(R.string.err_book_return_contact_number_empty));
                    return false;
                }
                bookModel.returnPlace = placeViewReturn.getPlace();
                break;

            case 1:
                bookModel.returnOffice = officeViewReturn.getOffice();
                break;
        }
        return true;
    }

    /**
     * Copies payType into the model only when a payment option is selected; otherwise it shows an
     * error and returns false.
     */
    private boolean validatePay() {
        boolean isSelected = payType != -1;
        if (isSelected) {
            bookModel.payType = payType;
        } else {
            showErrorMessage(getString(R.string.err_book_pay_option_empty));
        }
        return isSelected;
    }

    /**
     * One dialog is created lazily and reused. Each error replaces its message, so a second error
     * while it is open only changes the text.
     */
    private AlertDialog mDialog;

    private void showErrorMessage(String message) {
        if (mDialog == null)
            mDialog = new AlertDialog.Builder(getContext())
                    .setPositiveButton("OK", null)
                    .create();

        mDialog.setMessage(message);

        mDialog.show();
    }

    /**
     * Opens the PDF viewer in the same container the preview uses.
     */
    public void gotoPdf() {
        addFragment(R.id.fl_content, new PdfViewerFragment());
    }

    @Override
    public int getTitle() {
        return R.string.title_book_now;
    }

    private ImageView ivNext;
    private ImageView ivPrevious;

    private FrameLayout flOverlay;

    @Override
    protected void onViewCreatedFirstSight(View view) {
        // The check prevents a second registration when this callback runs again, since EventBus
        // refuses to register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Because the event is sticky, a UserModel posted before registration is still delivered when
     * registration happens. MAIN mode lets the handler touch views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UserModel model) {
        // Unregistering after the first event means the overlay is hidden once and later UserModel
        // posts are ignored.
        EventBus.getDefault().unregister(this);
        flOverlay.setVisibility(View.GONE);
    }
}
