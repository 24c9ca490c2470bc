package com.briredor.api.result;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply envelope: {"code": int, "message": String, "data": T}.
 * ResultDispatcher tells the codes apart.
 */
public class BaseResult<T> {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
