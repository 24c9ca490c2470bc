package com.briredor.api;

import com.briredor.api.result.BaseResult;
import com.briredor.app.UserManager;
import com.briredor.event.FlagEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands a server reply to its callback, synchronously: exactly one callback method has run when
 * dispatch returns (login chains read what it set right after).
 * Codes:
 * 200 success -> onSuccess(data);
 * 401 not authorised for this operation -> onUnauthorized() of a StatusResultCallback;
 * 402 failure carrying data -> onDataError(data) of a StatusResultCallback;
 * 403 token invalid: the login has expired -> the user is logged out and FlagEvent(true) is posted
 * (MainActivity shows "login expired"), then onError;
 * anything else (and 401/402 for a plain ResultCallback) -> onError(code, message).
 */
public class ResultDispatcher {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_UNAUTHORIZED = 401;
    public static final int CODE_DATA_ERROR = 402;
    public static final int CODE_TOKEN_INVALID = 403;

    public static <T> void dispatch(BaseResult<T> result, ResultCallback<T> callback) {
        int code = result.getCode();
        if (code == CODE_SUCCESS) {
            callback.onSuccess(result.getData());
        } else if (code == CODE_UNAUTHORIZED && callback instanceof StatusResultCallback) {
            ((StatusResultCallback<T>) callback).onUnauthorized();
        } else if (code == CODE_DATA_ERROR && callback instanceof StatusResultCallback) {
            ((StatusResultCallback<T>) callback).onDataError(result.getData());
        } else {
            if (code == CODE_TOKEN_INVALID && UserManager.isLoggedIn()) {
                UserManager.logout();
                EventBus.getDefault().post(new FlagEvent(true));
            }
            callback.onError(code, result.getMessage());
        }
    }
}
