/*
 * Cashier screen that loads an order, lets the user pick one payment channel and starts the
 * payment before a countdown runs out. The order number and pay type come from the launching
 * intent, or from SharedPreferences after the activity is recreated; OrderApi.openCashier then
 * fills the order views and the channel list. A background thread posts one message per second to
 * a main-thread handler, which redraws the remaining time and shows a timeout dialog at zero. The
 * pay button dispatches on the selected channel's action: Alipay and WeChat go through
 * ThirdPayManager with request codes that onActivityResult maps to finish results, while friend
 * pay queries a URL and returns it directly. Every exit path stops the countdown before finishing.
 */
package com.baijiahulian.pay.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.OrderApi;
import com.baijiahulian.pay.sdk.api.model.CashierDeskModel;
import com.baijiahulian.pay.sdk.api.model.DaifuModel;
import com.baijiahulian.pay.sdk.api.request.ApiError;
import com.baijiahulian.pay.sdk.api.request.BaseCallback;
import com.baijiahulian.pay.sdk.api.request.ResultCallback;
import com.baijiahulian.pay.sdk.image.GlideImageLoader;
import com.baijiahulian.pay.sdk.callback.OnActionListener;
import com.baijiahulian.pay.sdk.constants.PaySdkConstants;
import com.baijiahulian.pay.sdk.dialog.LoadingDialog;
import com.baijiahulian.pay.sdk.fragment.PayOutTimeDialog;
import com.baijiahulian.pay.sdk.third.ThirdPayManager;
import com.baijiahulian.pay.sdk.util.ToastUtils2;
import com.baijiahulian.pay.sdk.PayExtraKeys;
import com.baijiahulian.pay.sdk.view.AdaptationListView;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;

import java.util.HashMap;

public class CashierDeskActivity extends BaseCashierActivity {
    private static final String TAG = CashierDeskActivity.class.getSimpleName();
    /**
     * Tag for the loading dialog shown during the order load; it holds the same simple class name
     * as TAG, which the friend-pay branch uses.
     */
    private static String dialogTag = CashierDeskActivity.class.getSimpleName();
    final LoadingDialog loadingDialog = LoadingDialog.getInstance();
    private CashierDeskModel cashierDeskModel;
    private TextView payMoneyTv;
    private TextView orderNumberTv, orderNameTv;
    private AdaptationListView payWayListView;
    private PayChannelAdapter payChannelAdapter;

    private LinearLayout huabeiLayout, huabeiContentLayout;
    private ImageView huabeiCloseIcon;
    /**
     * Starts true, so the pay button dispatches even before the countdown thread starts; the
     * timeout tick, dialog cancel and stopCountdown clear it, and the thread loop exits once it is
     * false.
     */
    private boolean countingDown = true;
    private CountdownThread countdownThread;
    /**
     * Seconds left to pay, taken from the order's expire_time and lowered by one on each handler
     * tick.
     */
    private int remainingSeconds = 0;
    private TextView countdownTv, payOkView;
    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views. Trace from 2: shows 2 and drops to 1, then
     * shows 1 and drops to 0; the next tick sees 0, clears the flag, shows the dialog, shows 0
     * seconds and drops to -1, and the thread leaves its loop after its sleep.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (remainingSeconds == 0) {
                countingDown = false;//停止倒计时
                showPayOutTimeDialog();
            }
            countdownTv.setText(formatCountdown());
            remainingSeconds--;
        }
    };
    private PayOutTimeDialog payOutTimeDialog;
    private SharedPreferences prefs;
    /**
     * Scratch fields written by formatCountdown on each tick.
     */
    int seconds, minutes;
    private String orderNumber;
    private String payType;

    // 格式化倒计时文字
    private String formatCountdown() {
        // Splits the seconds into whole minutes and a remainder: 125 gives 2 and 5, so
        // "剩余支付时间:2分5秒"; 42 gives 0 and 42, so the minutes part is left out.
        minutes = remainingSeconds / 60;
        seconds = remainingSeconds % 60;
        if (minutes == 0) {
            return "剩余支付时间:" + seconds + "秒";
        }
        return "剩余支付时间:" + minutes + "分" + seconds + "秒";

    }

    /**
     * Created in loadOrder, filled once the order loads, and sent with the channel-selection and
     * pay-button events.
     */
    private HashMap<String, String> statsParams;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cashier_desk_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged on every creation, including when the activity is recreated.
        HubbleStatisticsSDK.onEvent(this, EventType.PAGE.getType(), PaySdkConstants.FLOW_ID_5, null, null);
        // Private preferences named after the class; onSaveInstanceState writes the order number
        // and pay type here and loadOrder reads them back after recreation.
        prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        setTitleText("");
        // The navigation arrow and the back key both go through confirmExit.
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        initViews();
        loadOrder(savedInstanceState);
    }

    private void initViews() {
        payMoneyTv = findViewById(R.id.cashier_desk_pay_order_money_tv);
        orderNumberTv = findViewById(R.id.cashier_desk_order_number_tv);
        orderNameTv = findViewById(R.id.cashier_desk_order_name_tv);
        payWayListView = findViewById(R.id.cashier_desk_pay_way_lv);
        countdownTv = findViewById(R.id.layout_pay_sdk_time_countdown);
        huabeiLayout = findViewById(R.id.cashier_desk_use_huabei_ll);
        huabeiContentLayout = findViewById(R.id.cashier_desk_use_huabei_content_ll);
        huabeiCloseIcon = findViewById(R.id.cashier_desk_use_huabei_content_close_iv);
        // The two listeners swap the collapsed Huabei row and its expanded content, so exactly one
        // of them is visible after each tap.
        huabeiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huabeiLayout.setVisibility(View.GONE);
                huabeiContentLayout.setVisibility(View.VISIBLE);
            }
        });
        huabeiCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huabeiLayout.setVisibility(View.VISIBLE);
                huabeiContentLayout.setVisibility(View.GONE);
            }
        });

        payOkView = findViewById(R.id.layout_pay_sdk_pay_ok);
        payChannelAdapter = new PayChannelAdapter();
        // Starts the payment for the selected channel while the countdown runs; once it has
        // stopped, each press only reopens the timeout dialog.
        payOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countingDown) {
                    ThirdPayManager.PayChannel payChannel = ThirdPayManager.PayChannel.PAY_WEIXIN;
                    // An empty action, returned when nothing is selected or the model has not
                    // loaded, falls through to the "no such payment method" toast.
                    switch (getSelectedPayAction()) {
                        // The order number is parsed as a long and the amount as a float; request
                        // code 401 has to match a case in onActivityResult.
                        case "alipay": {
                            payChannel = ThirdPayManager.PayChannel.PAY_ALIPAY;
                                            /*预设回调错误码*/
                            ThirdPayManager.startPay(CashierDeskActivity.this, Long.parseLong(cashierDeskModel.data.order_info.order_number), Float.parseFloat(cashierDeskModel.data.order_info.pay_money),
                                    payChannel, 401);
                            break;
                        }
                        case "weixinpay": {
                            // Request code 402 likewise has to match a case in onActivityResult.
                            payChannel = ThirdPayManager.PayChannel.PAY_WEIXIN;
                                            /*预设回调错误码*/
                            ThirdPayManager.startPay(CashierDeskActivity.this, Long.parseLong(cashierDeskModel.data.order_info.order_number), Float.parseFloat(cashierDeskModel.data.order_info.pay_money),
                                    payChannel, 402);
                            break;

                        }
                        case "friendpay": {
                            // The loading dialog covers the daifu query and is dismissed on both
                            // success and error.
                            loadingDialog.show(getSupportFragmentManager(), TAG);
                            OrderApi.queryDaifuPay(CashierDeskActivity.this, Long.parseLong(cashierDeskModel.data.order_info.order_number), new BaseCallback<DaifuModel>() {
                                @Override
                                public void onSuccess(DaifuModel data, int code) {
                                    Intent intent = new Intent();
                                    intent.putExtra(PayExtraKeys.EXTRA_MSG, data.data.payUrl);
                                    // On success the pay URL goes back to the caller under
                                    // EXTRA_MSG with a dedicated result code, and the countdown is
                                    // stopped before finishing.
                                    CashierDeskActivity.this.setResult(1003023902, intent);
                                    loadingDialog.dismiss();
                                    stopCountdown();
                                    CashierDeskActivity.this.finish();
                                }

                                @Override
                                public void onError(ApiError error, int code) {
                                    // On failure the page stays open and the countdown keeps
                                    // running, so the user can retry.
                                    Toast.makeText(CashierDeskActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                }
                            });
                            break;
                        }
                        default: {
                            ToastUtils2.showToast(CashierDeskActivity.this, "暂无该支付方式，请刷新重试");
                        }
                    }
                } else {
                    showPayOutTimeDialog();
                }
                // Logged after every press, whatever the branch above did.
                HubbleStatisticsSDK.onEvent(CashierDeskActivity.this, PaySdkConstants.PAY_TYPE_C, PaySdkConstants.FLOW_ID_4, null, statsParams);
            }
        });
    }

    private void showPayOutTimeDialog() {
        // A new dialog is built on each call; commitAllowingStateLoss lets it be added even when a
        // tick arrives after the activity's state has been saved.
        payOutTimeDialog = new PayOutTimeDialog();
        payOutTimeDialog.setListener(new OnActionListener() {

            @Override
            public void onConfirm() {
                // Confirm only closes the dialog; the countdown stays stopped, so further pay
                // presses reopen it.
                payOutTimeDialog.dismiss();

            }

            @Override
            public void onCancel() {
                // Cancel ends the page with the timeout result.
                countingDown = false;//停止倒计时
                finishWithTimeout();

            }
        });
        getSupportFragmentManager().beginTransaction().add(payOutTimeDialog,
                "payOutTimeDialog").commitAllowingStateLoss();


    }

    /**
     * 加载支付订单
     */
    private void loadOrder(Bundle savedInstanceState) {
        statsParams = new HashMap<>();
        // A non-null bundle means the activity is being recreated, so the values saved in
        // onSaveInstanceState are used, defaulting to "" if none were stored.
        if (savedInstanceState != null) {
            orderNumber = prefs.getString("order_number", "");
            payType = prefs.getString("pay_type", "");
        } else {
            orderNumber = getIntent().getStringExtra("order_number");
            payType = getIntent().getStringExtra("pay_type");
        }
        loadingDialog.show(getSupportFragmentManager(), dialogTag);
        OrderApi.openCashier(CashierDeskActivity.this, orderNumber, payType, new ResultCallback<CashierDeskModel>() {
            @Override
            public void onSuccess(CashierDeskModel data, int code) {
                try {
                    cashierDeskModel = data;
                    // The first channel is marked before the adapter is attached, so the first
                    // render shows it checked; an empty pay_list throws here and is handled by the
                    // catch below.
                    selectFirstPayChannel(cashierDeskModel);
                    /*界面处理数据*/
                    orderNumberTv.setText(cashierDeskModel.data.order_info.purchase_id);
                    orderNameTv.setText(cashierDeskModel.data.order_info.title);
                    payMoneyTv.setText(cashierDeskModel.data.order_info.pay_money);
                    payWayListView.setAdapter(payChannelAdapter);
                    /*开始倒计时*/
                    remainingSeconds = Integer.parseInt(data.data.order_info.expire_time);
                    if (remainingSeconds < 0) {
                        remainingSeconds = 0;
                    }
                    // Reached only if every step above succeeded, so a parse failure leaves the
                    // countdown unstarted.
                    startCountdown();
                    /*  添加统计用订单参数**/
                    if (statsParams != null) {
                        statsParams.put("order_number", cashierDeskModel.data.order_info.purchase_id);
                        statsParams.put("purchase_id", cashierDeskModel.data.order_info.order_number);
                    }
                } catch (Exception e) {
                    ToastUtils2.showToast(CashierDeskActivity.this, "系统异常，请稍后重试");
                } finally {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(ApiError error, int code) {
                // The error toast shows the API code and message joined by a colon.
                loadingDialog.dismiss();
                ToastUtils2.showToast(CashierDeskActivity.this, error.getCode() + ":" + error.getMessage());
            }
        });
    }

    //设置第一种为选中支付渠道
    private void selectFirstPayChannel(CashierDeskModel cashierDeskModel) {
        // Only index 0 is set; the other entries keep the flags they arrived with.
        cashierDeskModel.data.pay_list.get(0).selectState = true;
    }

    private void startCountdown() {
        countdownThread = new CountdownThread();
        countdownThread.start();
    }

    /**
     * No prompt is shown; a null message makes cancelPayment finish right away with the cancel
     * result.
     */
    private void confirmExit() {
        cancelPayment(null);
    }


    /**
     * 选中某支付项
     */
    private void selectPayChannel(int which) {
        // Leaves exactly one channel selected: with three channels and which = 1 the flags become
        // false, true, false.
        for (int i = 0; i < cashierDeskModel.data.pay_list.size(); i++) {
            if (which == i) {
                cashierDeskModel.data.pay_list.get(i).selectState = true;
            } else {
                cashierDeskModel.data.pay_list.get(i).selectState = false;
            }
        }
        /*  统计点击支付方式**/
        switch (cashierDeskModel.data.pay_list.get(which).action) {
            case "weixinpay":
                HubbleStatisticsSDK.onEvent(CashierDeskActivity.this, PaySdkConstants.PAY_TYPE_C, PaySdkConstants.FLOW_ID_1, null, statsParams);
                break;
            case "alipay":
                HubbleStatisticsSDK.onEvent(CashierDeskActivity.this, PaySdkConstants.PAY_TYPE_C, PaySdkConstants.FLOW_ID_2, null, statsParams);
                break;

            case "friendpay":
                HubbleStatisticsSDK.onEvent(CashierDeskActivity.this, PaySdkConstants.PAY_TYPE_C, PaySdkConstants.FLOW_ID_3, null, statsParams);
                break;
            default:
                break;

        }

    }

    /**
     * Returns the first selected channel's action, or "" when the model, its data or pay_list is
     * missing or no channel is selected.
     */
    private String getSelectedPayAction() {
        if (cashierDeskModel != null && cashierDeskModel.data != null && cashierDeskModel.data.pay_list != null) {
            for (int i = 0; i < cashierDeskModel.data.pay_list.size(); i++) {
                if (cashierDeskModel.data.pay_list.get(i).selectState) {
                    return cashierDeskModel.data.pay_list.get(i).action;
                }
            }
        }
        return "";
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("order_number", orderNumber);
            editor.putString("pay_type", payType);
            editor.apply();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 401 to 404 are handled; 401 and 402 are the codes the pay button
        // passes.
        switch (requestCode) {
            case 401:
            case 402:
            case 403:
            case 404:
                // RESULT_OK finishes with success and RESULT_CANCELED finishes with cancel;
                // resultCode 1 toasts the returned msg and keeps the page open, and finishes as a
                // cancel only when msg is absent.
                if (resultCode == RESULT_OK) {
                    finishWithSuccess();
                } else if (resultCode == RESULT_CANCELED) {
                    cancelPayment(null);
                } else if (resultCode == 1) {
                    cancelPayment(data.getStringExtra("msg"));
                } else {
                    // Other result codes finish with the returned code and msg, with the code
                    // defaulting to -1 when no code extra is present.
                    finishWithError(data.getIntExtra("code", -1), data.getStringExtra("msg"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped before super.onDestroy so no further ticks reach this
        // activity's views.
        stopCountdown();
        super.onDestroy();
    }

    /**
     * Each finish path sets its own result code (success, cancel, error with extras, or timeout),
     * stops the countdown and then finishes.
     */
    private void finishWithSuccess() {
        setResult(1003023900);
        stopCountdown();
        finish();
    }

    /**
     * A null message finishes with the cancel result; a non-null message is only shown as a toast,
     * and the page stays open.
     */
    private void cancelPayment(String msg) {
        if (msg == null) {
            setResult(1003023901);
            stopCountdown();
            finish();
        } else {
            ToastUtils2.showToast(CashierDeskActivity.this, msg);
        }
    }

    private void finishWithError(int code, String msg) {
        Intent intent = new Intent();
        intent.putExtra(PayExtraKeys.EXTRA_CODE, code);
        intent.putExtra(PayExtraKeys.EXTRA_MSG, msg);
        setResult(-1003023900, intent);
        stopCountdown();
        finish();
    }

    /**
     * 支付超时，以超时结果关闭页面
     */
    private void finishWithTimeout() {
        setResult(-1003023902);
        stopCountdown();
        finish();
    }

    /**
     * Clears the flag, drops pending ticks and nulls the handler so the thread's next check breaks
     * out; repeat calls only reset the flag, since the handler is already null.
     */
    private void stopCountdown() {
        countingDown = false;
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        countdownHandler = null;
    }

    private class CountdownThread extends Thread {

        @Override
        public void run() {
            while (countingDown) {
                try {
                    // The field is copied to a local because the main thread can null it in
                    // stopCountdown between the check and the send.
                    Handler handler = countdownHandler;
                    if (handler == null) {
                        break;
                    }
                    Message message = handler.obtainMessage(1);
                    handler.sendMessage(message);
                    // About one tick per second; the pause comes after the send, so the first tick
                    // is immediate.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class PayChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 until the model and its list exist, which keeps getItem and getView from
            // being asked for rows before the order loads.
            return cashierDeskModel == null || cashierDeskModel.data == null || cashierDeskModel.data.pay_list == null ? 0 :
                    cashierDeskModel.data.pay_list.size();

        }

        @Override
        public Object getItem(int position) {
            return cashierDeskModel.data.pay_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ChannelViewHolder channelViewHolder;
            // The row view and its child lookups are made once per recycled view and kept in the
            // tag as a holder.
            if (convertView == null) {
                channelViewHolder = new ChannelViewHolder();
                convertView = LayoutInflater.from(CashierDeskActivity.this).inflate(R.layout.item_pay_sdk_pay_channel, null, false);
                channelViewHolder.icon = convertView.findViewById(R.id.item_cashier_desk_pay_type_iv);
                channelViewHolder.name = convertView.findViewById(R.id.item_cashier_desk_pay_type_tv);
                channelViewHolder.checkBox = convertView.findViewById(R.id.item_cashier_desk_pay_type_cb);
                channelViewHolder.convertLayout = convertView.findViewById(R.id.item_cashier_desk_convert_rl);
                convertView.setTag(channelViewHolder);
                view = convertView;
            } else {
                view = convertView;
                channelViewHolder = (ChannelViewHolder) view.getTag();
            }

            GlideImageLoader.with(CashierDeskActivity.this)
                    .diskCacheStrategy(0)
                    .placeholder(R.drawable.ic_pay_img_loading)
                    .error(R.drawable.ic_pay_img_loading)
                    .load(cashierDeskModel.data.pay_list.get(position).icon, channelViewHolder.icon);
            channelViewHolder.name.setText(cashierDeskModel.data.pay_list.get(position).name);
            // The listener is set again on every bind because rows are recycled, so it always
            // captures the row's current position; notifyDataSetChanged redraws every checkbox
            // after the selection changes.
            channelViewHolder.convertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPayChannel(position);
                    notifyDataSetChanged();
                }
            });
            // The checkbox is driven only by selectState, so each redraw resets it to the model.
            if (cashierDeskModel.data.pay_list.get(position).selectState) {
                channelViewHolder.checkBox.setChecked(true);
            } else {
                channelViewHolder.checkBox.setChecked(false);
            }

            return view;
        }

        class ChannelViewHolder {
            ImageView icon;
            TextView name;
            CheckBox checkBox;
            RelativeLayout convertLayout;
        }

    }

}
