/*
 * Base activity for third-party payment screens that turns each outcome into an activity result
 * for the caller. Success gives RESULT_OK, cancel gives RESULT_CANCELED, and an error gives
 * RESULT_FIRST_USER with "code" and "msg" extras. Each helper sets the result before calling
 * finish, so the caller's onActivityResult receives it.
 */
package com.baijiahulian.pay.sdk.third;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.activity.BaseCashierActivity;

/**
 * 第三方支付Activity,其他的第三方都要继承此Activity
 */
public class BasePayActivity extends BaseCashierActivity {

    private static final String TAG = BasePayActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_sdk_third_pay;
    }

    protected void finishWithSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }


    protected void finishWithCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    protected void finishWithError(final int code, final String msg) {
        Intent data = new Intent();
        data.putExtra("code", code);
        // A null or empty message is replaced with the generic failure string, so the caller
        // always finds a non-empty "msg".
        data.putExtra("msg", TextUtils.isEmpty(msg) ? getString(R.string.pay_sdk_pay_result_fail) : msg);
        setResult(Activity.RESULT_FIRST_USER, data);
        finish();
    }

}
