/*
 * Turns a JSON response body into an error value made of a numeric code and a message, and carries
 * that value across Android parcels. parseResponse decides whether the body reports an error at
 * all, from an "error" array or from a non-zero code, status_code or status value, and hands the
 * chosen object to parseError. parseError takes the message from the first non-empty key in a
 * fixed order and sets a negative code naming that key; parseResponse may then overwrite the code
 * with the server's value.
 */
package com.ixlara.corelibrary.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorVo implements Parcelable {

    /**
     * Negative category codes that parseError sets to record which JSON key supplied the message.
     */
    public static final int ERR_KEY = -1;
    public static final int ERR_KEY_ERROR = -2;
    public static final int ERR_MESSAGE = -3;
    public static final int ERR_DETAIL = -4;
    public static final int ERR_ERROR = -5;
    public static final int ERR_TOKEN = -6;
    public static final int ERR_PARAM = -7;
    public static final int ERR_USER = -8;
    public static final int ERR_PHONE = -9;
    public static final int ERR_MOBILE = -10;
    public static final int ERR_LOGIN = -11;
    public static final int ERR_PASSWORD = -12;
    public static final int ERR_SUCCESS = -13;
    public static final int ERR_REASON = -14;

    private int code;
    private String message;

    public ErrorVo() {
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.message);
    }

    public ErrorVo(int code, String message) {
        this.code = code;
        this.message = message;
    }


    /**
     * Returns null when the body reports no error. An "error" array takes precedence over the code
     * fields; otherwise code, status_code and status are checked in that order, and the first
     * non-zero one selects the branch.
     */
    public static ErrorVo parseResponse(JSONObject jResponse) throws JSONException {
        JSONArray jErrorArr = jResponse.optJSONArray("error");
        if (jErrorArr != null) {
            // Requires a "code" value readable as an int whenever "error" is an array; getInt
            // throws JSONException if it is missing.
            int status_int = jResponse.getInt("code");
            // An empty array counts as no error.
            if (jErrorArr.length() == 0)
                return null;
            // Only the first entry of the array is parsed.
            JSONObject jError = jErrorArr.getJSONObject(0);

            ErrorVo errorVo = parseError(jError);
            return errorVo;
        } else {
            //解析API错误
            if (jResponse.optInt("code") != 0) {
                int statusCodeInt = jResponse.optInt("code");
                ErrorVo errorVo = parseError(jResponse);
                if (errorVo != null)
                    errorVo.setCode(statusCodeInt);
                return errorVo;
            } else if (jResponse.optInt("status_code") != 0) {
                int statusCodeInt = jResponse.optInt("status_code");
                ErrorVo errorVo = parseError(jResponse);
                return errorVo;
            } else if (jResponse.optInt("status") != 0) {
                int statusCodeInt = jResponse.optInt("status");
                ErrorVo errorVo = parseError(jResponse);
                return errorVo;
            }
        }
        return null;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Checks keys in a fixed order and returns on the first non-empty string, so a body with both
     * "key" and "message" yields ERR_KEY. Returns null when none of the keys holds text.
     */
    public static ErrorVo parseError(JSONObject json) {
        // A nested "error" object is parsed on its own; if it holds none of the keys the result is
        // null, and the outer object's keys are not consulted.
        JSONObject jErrorObj = json.optJSONObject("error");
        if (jErrorObj != null) {
            return parseError(jErrorObj);
        }
        ErrorVo errorVo = new ErrorVo();

        // optString gives an empty string for a missing key and turns non-string values into text,
        // so a number 3 becomes "3".
        String key = json.optString("key");
        if (!TextUtils.isEmpty(key)) {
            errorVo.setCode(ERR_KEY);
            errorVo.setMessage(key);
            return errorVo;
        }

        String key_error = json.optString("keyError");
        if (!TextUtils.isEmpty(key_error)) {
            errorVo.setCode(ERR_KEY_ERROR);
            errorVo.setMessage(key_error);
            return errorVo;
        }

        String message = json.optString("message");
        if (!TextUtils.isEmpty(message)) {
            errorVo.setCode(ERR_MESSAGE);
            errorVo.setMessage(message);
            return errorVo;
        }

        String detail = json.optString("detail");
        if (!TextUtils.isEmpty(detail)) {
            errorVo.setCode(ERR_DETAIL);
            errorVo.setMessage(detail);
            return errorVo;
        }

        // Reached only when "error" is not a JSON object, for example a plain string.
        String error = json.optString("error");
        if (!TextUtils.isEmpty(error)) {
            errorVo.setCode(ERR_ERROR);
            errorVo.setMessage(error);
            return errorVo;
        }

        String token = json.optString("token");
        if (!TextUtils.isEmpty(token)) {
            errorVo.setCode(ERR_TOKEN);
            errorVo.setMessage(token);
            return errorVo;
        }

        String param = json.optString("param");
        if (!TextUtils.isEmpty(param)) {
            errorVo.setCode(ERR_PARAM);
            errorVo.setMessage(param);
            return errorVo;
        }

        String user = json.optString("user");
        if (!TextUtils.isEmpty(user)) {
            errorVo.setCode(ERR_USER);
            errorVo.setMessage(user);
            return errorVo;
        }

        String phone = json.optString("phone");
        if (!TextUtils.isEmpty(phone)) {
            errorVo.setCode(ERR_PHONE);
            errorVo.setMessage(phone);
            return errorVo;
        }

        String mobile = json.optString("mobile");
        if (!TextUtils.isEmpty(mobile)) {
            errorVo.setCode(ERR_MOBILE);
            errorVo.setMessage(mobile);
            return errorVo;
        }

        String login = json.optString("login");
        if (!TextUtils.isEmpty(login)) {
            errorVo.setCode(ERR_LOGIN);
            errorVo.setMessage(login);
            return errorVo;
        }

        String password = json.optString("password");
        if (!TextUtils.isEmpty(password)) {
            errorVo.setCode(ERR_PASSWORD);
            errorVo.setMessage(password);
            return errorVo;
        }

        String success = json.optString("success");
        if (!TextUtils.isEmpty(success)) {
            errorVo.setCode(ERR_SUCCESS);
            errorVo.setMessage(success);
            return errorVo;
        }

        String reason = json.optString("reason");
        if (!TextUtils.isEmpty(reason)) {
            errorVo.setCode(ERR_REASON);
            errorVo.setMessage(reason);
            return errorVo;
        }

        // "balance" shares ERR_REASON and "book" below shares ERR_ERROR, so these codes alone do
        // not identify the key.
        String balance = json.optString("balance");
        if (!TextUtils.isEmpty(balance)) {
            errorVo.setCode(ERR_REASON);
            errorVo.setMessage(balance);
            return errorVo;
        }

        String book = json.optString("book");
        if (!TextUtils.isEmpty(book)) {
            errorVo.setCode(ERR_ERROR);
            errorVo.setMessage(book);
            return errorVo;
        }

        return null;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, code first and then message;
     * changing one order without the other corrupts the restored value.
     */
    protected ErrorVo(Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ErrorVo> CREATOR = new Creator<ErrorVo>() {
        @Override
        public ErrorVo createFromParcel(Parcel source) {
            return new ErrorVo(source);
        }

        @Override
        public ErrorVo[] newArray(int size) {
            return new ErrorVo[size];
        }
    };
}
