/*
 * Implements all three Facebook callback methods as empty bodies, so subclasses override only the
 * outcomes they handle.
 */
package com.milelor.keyon.util.listner;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class SimpleFacebookCallback<T> implements FacebookCallback<T> {

    @Override

    public void onSuccess(T result) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {

    }

}
