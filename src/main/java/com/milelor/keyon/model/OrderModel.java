/*
 * Parcelable order record whose fields are all strings. fromBookModel builds a pending order from
 * a BookModel and the user in AppData, resolving locations to text and turning codes and amounts
 * into decimal strings. Status is checked against three constants, and equality and hashing use
 * only orderId.
 */
package com.milelor.keyon.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.milelor.keyon.data.AppData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderModel implements Parcelable {

    /**
     * Status values compared by isPending, isConfirmed and isRejected; any other status, including
     * null, makes all three false.
     */
    public static final String STATUS_PENDING = "Pending";
    public static final String STATUS_CONFIRMED = "Confirmed";
    public static final String STATUS_REJECTED = "Rejected";

    public String date;
    public String duration;

    public String fullName;
    public String loyaltyPoints;

    public String paymentType;

    public String receiveAddress;
    public String receiveCity;
    public String receiveOptionType;

    public String returnAddress;
    public String returnCity;
    public String returnOptionType;

    public String status;
    public String totalPayment;
    public String userID;
    public String orderId;

    public OrderModel() {

    }

    /**
     * Field order must match writeToParcel exactly, since Parcel data is read back by position.
     */
    protected OrderModel(Parcel in) {
        date = in.readString();
        duration = in.readString();
        fullName = in.readString();
        loyaltyPoints = in.readString();
        paymentType = in.readString();
        receiveAddress = in.readString();
        receiveCity = in.readString();
        receiveOptionType = in.readString();
        returnAddress = in.readString();
        returnCity = in.readString();
        returnOptionType = in.readString();
        status = in.readString();
        totalPayment = in.readString();
        userID = in.readString();
        orderId = in.readString();
    }

    /**
     * Rebuilds orders from a Parcel through the protected constructor.
     */
    public static final Creator<OrderModel> CREATOR = new Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel in) {
            return new OrderModel(in);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };

    /**
     * AppData.user must be set before this call. For payType 1 and amount 250, paymentType becomes
     * "1" and totalPayment "250"; loyaltyPoints and orderId stay null.
     */
    public static OrderModel fromBookModel(Context context,
                                           BookModel bookModel) {
        OrderModel orderModel = new OrderModel();
        orderModel.date = getCurrentDate();
        orderModel.duration = bookModel.duration;
        // fullName and userID come from AppData.user rather than from the BookModel.
        orderModel.fullName = AppData.user.full_name;
        orderModel.paymentType = String.valueOf(bookModel.payType);
        // These getters return null for receive or return types other than 0 and 1.
        orderModel.receiveAddress = bookModel.getReceiveAddress(context);
        orderModel.receiveCity = bookModel.getReceiveCity(context);
        orderModel.receiveOptionType = String.valueOf(bookModel.receiveType);
        orderModel.returnAddress = bookModel.getReturnAddress(context);
        orderModel.returnCity = bookModel.getReturnCity(context);
        orderModel.returnOptionType = String.valueOf(bookModel.returnType);
        orderModel.status = STATUS_PENDING;
        orderModel.userID = AppData.user.uid;
        orderModel.totalPayment = String.valueOf(bookModel.amount);

        return orderModel;
    }

    private static String getCurrentDate() {
        // 14-digit local timestamp, year first, the same format MessageModel uses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.getDefault());
        return sdf.format(new Date());
    }

    public boolean isPending() {
        // Calling equals on the constant keeps a null status from throwing.
        return STATUS_PENDING.equals(this.status);
    }

    public boolean isConfirmed() {
        return STATUS_CONFIRMED.equals(this.status);
    }

    public boolean isRejected() {
        return STATUS_REJECTED.equals(this.status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(duration);
        dest.writeString(fullName);
        dest.writeString(loyaltyPoints);
        dest.writeString(paymentType);
        dest.writeString(receiveAddress);
        dest.writeString(receiveCity);
        dest.writeString(receiveOptionType);
        dest.writeString(returnAddress);
        dest.writeString(returnCity);
        dest.writeString(returnOptionType);
        dest.writeString(status);
        dest.writeString(totalPayment);
        dest.writeString(userID);
        dest.writeString(orderId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrderModel)) return false;

        OrderModel that = (OrderModel) o;

        // Two orders with the same orderId are equal whatever their other fields, and two orders
        // whose orderId are both null are also equal; hashCode follows the same rule, returning 0
        // for a null orderId.
        return orderId != null ? orderId.equals(that.orderId)
                : that.orderId == null;
    }

    @Override
    public int hashCode() {
        return orderId != null ? orderId.hashCode() : 0;
    }
}
