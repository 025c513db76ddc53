/*
 * Static slot for the current user, read by OrderModel.fromBookModel.
 */
package com.milelor.keyon.data;

import com.milelor.keyon.model.UserModel;

public class AppData {
    public static UserModel user;
}
