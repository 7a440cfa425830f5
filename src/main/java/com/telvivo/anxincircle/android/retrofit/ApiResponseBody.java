/*
 * Wraps every backend reply: Gson fills the status key, message, typed result and two extra ints,
 * and the helper methods classify the key.
 */
package com.telvivo.anxincircle.android.retrofit;

import com.google.gson.annotations.SerializedName;

public class ApiResponseBody<T> {

    /**
     * Gson accepts either name, so replies using code or key both land here; with neither present,
     * key stays 0, which isOk rejects.
     */
    @SerializedName(value = "key", alternate = "code")
    private int key;

    @SerializedName(value = "message", alternate = "mMessage")
    private String message;

    @SerializedName(value = "result")
    private T result;

    //接口返回类型
    @SerializedName("returntype")
    private int returntype;

    @SerializedName("status")
    private int status;

    public int getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOk() {
        // Keys 1, 3 and 10003 all count as success, so an empty-data reply (key 3) passes isOk
        // too.
        return key == 1 || key == 3 || key == 10003;
    }

    public boolean isTokenInvalid() {
        return key == 7;
    }

    //返回空数据，但是请求成功
    public boolean isDataEmpty() {
        return key == 3;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public int getReturntype() {
        return returntype;
    }

    public void setReturntype(int returntype) {
        this.returntype = returntype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
