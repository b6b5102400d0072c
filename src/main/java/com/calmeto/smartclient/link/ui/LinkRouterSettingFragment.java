/*
 * Takes a router name and password from the user, checks them, and sends them to a collector
 * through the activity's Modbus TCP service as a chain of three requests: name (code 41), password
 * (code 43), then reboot (code 29). Each request's DefaultResponseHandler posts its result to
 * mHandler, and the success handler of one step sends the next. mResponseCountDownTimer covers the
 * whole chain, and every final outcome cancels it. After a successful reboot, mReconnectTimer
 * shows a countdown dialog, watches for the collector to come back in standby on storedSSID, and
 * tries once to rejoin that WiFi. storedSSID and storedPwd are loaded in onHiddenChanged, and
 * every callback returns early once mAttached is false.
 */
package com.calmeto.smartclient.link.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.link.collector.DefaultResponseHandler;
import com.calmeto.smartclient.link.extra.CountDownTimer;
import com.calmeto.smartclient.link.modbus.ModBusMsg;
import com.calmeto.smartclient.link.modbus.SetCollectorRsp;
import com.calmeto.smartclient.link.modbus.wrapper.LinkSetCollectorReq;
import com.calmeto.smartclient.link.service.ModbusTCPService;
import com.calmeto.smartclient.link.util.WiFiAdmin;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 路由器参数 */
public class LinkRouterSettingFragment extends BaseFragment implements View.OnClickListener,
        WiFiListDialogFragment.WiFiListDialogListener {
    /**
     * The four values are the message what codes. DefaultResponseHandler is given a step's own
     * code for success and RESULT_FAILED for errors, and mHandler dispatches on them.
     */
    private static final int RESULT_SSID_SET = 0;
    private static final int RESULT_PWD_SET = 1;
    private static final int RESULT_REBOOT = 2;
    private static final int RESULT_FAILED = 3;
    private static final String TAG = "com.calmeto.smartclient.link.ui.LinkRouterSettingFragment";
    private TextView mHeaderTitleTv;
    private TextView mHeaderActionTv;
    private TextView mHeaderBackTv;
    private EditText mSSIDEt;
    private EditText mPwdEt;
    private LinearLayout mSavingProgressView;
    private ImageView mPwdVisibleSwitcherIv;
    // 输入的ssid与密码
    private String ssid;
    private String pwd;
    private ImageView mSSIDSelectorIv;
    // 保存的WiFi信息
    private HashMap<String, String> storedWifiResult;
    private String storedSSID;
    private String storedPwd;
    /**
     * Assigned in reconnect before mReconnectTimer starts, because onTick and onFinish call it
     * without a null check.
     */
    RouterTipDialogFragment routerTipDialogFragment;
    /**
     * Makes the tick loop call connectEnhanced at most once per reconnect window. It is reset in
     * onFinish and in both branches of onHiddenChanged.
     */
    private boolean mReconnected;
    private WiFiAdmin mWifiAdmin;
    /**
     * Runs on the thread that created the fragment, so the result handlers can touch views
     * directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Results that arrive after the fragment detaches are dropped, since each handler uses
            // views, getString or getFragmentManager.
            if (!mAttached) {
                return;
            }
            int what = msg.what;
            if (what == RESULT_SSID_SET) {
                handleSSIDResult(msg);
            } else if (what == RESULT_PWD_SET) {
                handlePwdResult(msg);
            } else if (what == RESULT_REBOOT) {
                handleRebootResult(msg);
            } else if (what == RESULT_FAILED) {
                handleFailed(msg);
            }
        }
    };
    /**
     * Total 40000 ms with a tick every 1000 ms. The first ticks only update the dialog, and
     * polling starts once fewer than 25000 ms remain.
     */
    private CountDownTimer mReconnectTimer = new CountDownTimer(40000, 1000) {
        public void onTick(long millisUntilFinished) {
            if (!mAttached) {
                return;
            }
            // For example, 24000 ms left shows "24s". Integer division truncates, so 24999 ms also
            // shows "24s".
            routerTipDialogFragment.countdownTime(millisUntilFinished / 1000 + "s");
            // Polling runs only in the last 25000 ms, which is about 15 ticks after start.
            if (millisUntilFinished < 25000) {

                // If the activity has no service yet, the standby check is skipped for this tick,
                // but the WiFi scan below still runs.
                ModbusTCPService service = ((LinkMainActivity) mActivity).getService();
                if (service != null) {
                    Log.e(TAG, "service not null next judge standby storedSSID="+ storedSSID );
                    // 如果已经还原成待连接状态，且有采集器连接，即可保存配置信息并重连
                    if (service.isCollectorStandby(storedSSID)) {
                        Log.e(TAG, "current init collecor success storedSSID=" + storedSSID);
                        // Stops the countdown once the collector reports standby, then shows
                        // success and switches to tab 2.
                        this.cancel();
                        routerTipDialogFragment.dismiss();
                        setUIEnable();
                        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(getString(R.string.network_set_resp_tip_success));
                        messageDialogFragment.show(getFragmentManager(), getClass().getName());
                        // 跳转到采集器页面
                        ((LinkMainActivity) mActivity).selectTab(2);
                    }
                }

                if (!mReconnected) {
                    // 判断所扫描到的所有WiFi中是否有配置的WiFi热点，如果有，则登录
                    List<HashMap<String, String>> wiFiScanResult = mWifiAdmin.getWiFiScanResult();
                    // Only the first scan entry whose name matches is used, because the loop
                    // breaks after it.
                    for (HashMap<String, String> result : wiFiScanResult) {
                        String ssid = result.get("SSID");
                        Log.e(TAG, String.format("stored ssid = %s;each ssid=%s", storedSSID, ssid));
                        // storedSSID may hold the name wrapped in double quotes while scan results
                        // hold it bare, so both forms are compared.
                        if (storedSSID.equals(ssid) || storedSSID.equals("\"" + ssid + "\"")) {
                            Log.e(TAG, String.format("match success ...stored ssid = %s;each ssid=%s", storedSSID,
                                    ssid));
                            // Joins using the matching scan entry's map and the password saved by
                            // the activity, not the one typed in this form.
                            mWifiAdmin.connectEnhanced(result, storedPwd);
                            // Set even though connectEnhanced's result is not checked, so later
                            // ticks do not retry the join.
                            mReconnected = true;
                            break;
                        }
                    }
                }
            }
        }

        // Reached when standby was not seen within the 40000 ms. The stored name is passed to the
        // activity and tab 3 is selected.
        public void onFinish() {
            if (!mAttached) {
                return;
            }
            // Clears the flag so the next reconnect window can try to join again.
            mReconnected = false;
            mSavingProgressView.setVisibility(View.GONE);
            routerTipDialogFragment.dismiss();
            setUIEnable();
            // 如果重连后扔没有联网，跳转到联网页面
            ((LinkMainActivity) mActivity).setReconnectSSID(storedSSID);
            ((LinkMainActivity) mActivity).selectTab(3);
        }

    };

    /**
     * Guards the whole name, password and reboot chain for 10000 ms. If no handler cancels it in
     * time, onFinish re-enables the form and shows the timeout message.
     */
    private CountDownTimer mResponseCountDownTimer = new CountDownTimer(10000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            if (!mAttached) {
                return;
            }
            mSavingProgressView.setVisibility(View.GONE);
            setUIEnable();
            String collectorTimeoutTip = getString(R.string.network_set_resp_tip_request_timeout);
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(collectorTimeoutTip);
            messageDialogFragment.show(getFragmentManager(), getClass().getName());
        }
    };

    /**
     * Inflates with no parent, so the layout's root layout parameters are not applied here.
     */
    protected View initRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_link_router_setting, null);
    }

    /**
     * Caches the views that initData, the handlers and the timers dereference later.
     */
    protected void initViews(View rootView) {
        mHeaderTitleTv = (TextView) rootView.findViewById(R.id.tv_main_title);
        mHeaderActionTv = (TextView) rootView.findViewById(R.id.tv_action);
        mHeaderBackTv = (TextView) rootView.findViewById(R.id.tv_back);
        mSSIDEt = (EditText) rootView.findViewById(R.id.et_ssid);
        mPwdEt = (EditText) rootView.findViewById(R.id.et_password);
        mSavingProgressView = (LinearLayout) rootView.findViewById(R.id.ll_saving_progress);
        mPwdVisibleSwitcherIv = (ImageView) rootView.findViewById(R.id.iv_pwd_visible_switcher);
        mSSIDSelectorIv = (ImageView) rootView.findViewById(R.id.iv_ssid_selector);
    }

    /**
     * Sets up the header, hides the password by default, wires the click listeners and creates the
     * WiFiAdmin used by the reconnect loop.
     */
    protected void initData() {
        mRootView.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
        mRootView.findViewById(R.id.tv_sub_title_v).setVisibility(View.GONE);
        mHeaderActionTv.setVisibility(View.VISIBLE);
        mHeaderTitleTv.setVisibility(View.VISIBLE);
        mHeaderBackTv.setVisibility(View.VISIBLE);
        mHeaderActionTv.setText(getString(R.string.collector_setting));
        mHeaderTitleTv.setText(getString(R.string.network_network_setting));
        mHeaderBackTv.setText(getString(R.string.back));
        mSavingProgressView.setVisibility(View.GONE);
        // This hidden state includes the text class flag, so it never equals the bare visible
        // variation that switchPwdVisibleState tests for.
        mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Resets the typeface, which a password input type can switch to monospace.
        mPwdEt.setTypeface(Typeface.DEFAULT);
        mPwdVisibleSwitcherIv.setOnClickListener(this);
        mHeaderActionTv.setOnClickListener(this);
        mHeaderBackTv.setOnClickListener(this);
        mSSIDSelectorIv.setOnClickListener(this);
        // 获取WiFi管理类
        mWifiAdmin = new WiFiAdmin(mActivity, "ALL");
        mReconnected = false;
    }

    public void onResume() {
        super.onResume();
        Log.e(TAG, "Collector Fragment resume");
    };

    /** 处理设置请求失败的情况 */
    private void handleFailed(Message msg) {
        // arg1 carries the failure kind from DefaultResponseHandler. Each branch ends the wait the
        // same way: timer cancelled, progress hidden, form enabled.
        int errorCode = msg.arg1;
        String tip = "";
        if (errorCode == DefaultResponseHandler.FAILED_BUSY) {
            tip = getString(R.string.collector_result_tip_busy);
        } else if (errorCode == DefaultResponseHandler.FAILED_ERROR) {
            tip = getString(R.string.collector_result_tip_error_status);
        } else if (errorCode == DefaultResponseHandler.FAILED_TIMEOUT) {
            tip = getString(R.string.collector_result_tip_timeout);
        }
        mResponseCountDownTimer.cancel();
        mSavingProgressView.setVisibility(View.GONE);
        setUIEnable();
        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(tip);
        messageDialogFragment.show(getFragmentManager(), getClass().getName());
    }

    /**
     * Handles the last step of the chain. A nonzero arg1 does nothing here, so the response timer
     * keeps running and later reports a timeout.
     */
    private void handleRebootResult(Message msg) {
        Log.e(TAG, "reboot handleResult=" + msg.toString());
        int errorCode = msg.arg1;
        if (errorCode == 0) {
            SetCollectorRsp resp = (SetCollectorRsp) msg.obj;
            byte status = resp.status;
            if (status == 0) {
                // 重启成功，进行多次重连
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                reconnect();
            } else {
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                setUIEnable();
                String tip = getString(R.string.network_set_resp_tip_failed);
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(tip);
                messageDialogFragment.show(getFragmentManager(), getClass().getName());
            }
        }
    }

    /**
     * Removes any earlier "routerDialog" in the same transaction so only one countdown dialog
     * exists. The dialog is assigned before the timer starts because every tick uses it.
     */
    private void reconnect() {
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // 清除其它对话框片段
        Fragment prev = mFragmentManager.findFragmentByTag("routerDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // 创建并显示对话框
        routerTipDialogFragment = RouterTipDialogFragment.newInstance(true);
        routerTipDialogFragment.show(ft, "routerDialog");
        mReconnectTimer.start();
    }

    /** 设置ui可用 */
    private void setUIEnable() {
        // Reverses setUIDisable for all six controls. It is called on every final outcome of a
        // save.
        mSSIDEt.setEnabled(true);
        mPwdEt.setEnabled(true);
        mHeaderActionTv.setEnabled(true);
        mHeaderBackTv.setEnabled(true);
        mPwdVisibleSwitcherIv.setEnabled(true);
        mSSIDSelectorIv.setEnabled(true);
    }

    /** 禁用ui */
    private void setUIDisable() {
        // Locks the form while a save is in progress, so configRouter cannot start a second chain.
        mSSIDEt.setEnabled(false);
        mPwdEt.setEnabled(false);
        mHeaderActionTv.setEnabled(false);
        mHeaderBackTv.setEnabled(false);
        mPwdVisibleSwitcherIv.setEnabled(false);
        mSSIDSelectorIv.setEnabled(false);
    }

    /** 处理路由器密码设置结果 */
    protected void handlePwdResult(Message msg) {
        // Second step. On success it sends the reboot request (code 29, value "1"). A rejected
        // write ends the wait at once and shows a toast instead of a dialog.
        Log.e(TAG, "pwd handleResult=" + msg.toString());
        int errorCode = msg.arg1;
        // 如果连接成功，判断响应是否成功
        if (errorCode == 0) {
            SetCollectorRsp resp = (SetCollectorRsp) msg.obj;
            byte status = resp.status;
            if (status == 0) {
                ModbusTCPService service = ((LinkMainActivity) mActivity).getService();
                if (service != null) {
                    // 发送重启采集器请求
                    ModBusMsg rebootReq = new LinkSetCollectorReq((byte) 29, String.valueOf(1));
                    boolean result = service.writeFrame(rebootReq, new DefaultResponseHandler(RESULT_REBOOT, RESULT_FAILED, mHandler));
                    if (!result) {
                        setUIEnable();
                        mResponseCountDownTimer.cancel();
                        mSavingProgressView.setVisibility(View.GONE);
                        toastTip(getString(R.string.collector_result_tip_error_status));
                    }
                }
            } else { // 如果设置密码失败，显示错误
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                setUIEnable();
                String tip = getString(R.string.network_set_resp_tip_failed);
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(tip);
                messageDialogFragment.show(getFragmentManager(), getClass().getName());
            }
        }
    }

    /** 处理路由器名称设置结果 */
    private void handleSSIDResult(Message msg) {
        // First step. On success it sends the password held in pwd, which configRouter captured
        // when the save began, so later edits to the field have no effect.
        Log.e(TAG, "ssid handleResult=" + msg.toString());
        int errorCode = msg.arg1;
        // 如果连接成功，判断响应是否成功
        if (errorCode == 0) {
            SetCollectorRsp resp = (SetCollectorRsp) msg.obj;
            byte status = resp.status;
            if (status == 0) {
                // 请求成功，发送设置密码请求
                ModbusTCPService service = ((LinkMainActivity) mActivity).getService();
                if (service != null) {
                    ModBusMsg pwdSetReq = new LinkSetCollectorReq((byte) 43, pwd);
                    boolean result = service.writeFrame(pwdSetReq, new DefaultResponseHandler(RESULT_PWD_SET, RESULT_FAILED, mHandler));
                    if (!result) {
                        setUIEnable();
                        mResponseCountDownTimer.cancel();
                        mSavingProgressView.setVisibility(View.GONE);
                        toastTip(getString(R.string.collector_result_tip_error_status));
                    }
                }
            } else {
                mResponseCountDownTimer.cancel();
                mSavingProgressView.setVisibility(View.GONE);
                setUIEnable();
                String tip = getString(R.string.network_set_resp_tip_failed);
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(tip);
                messageDialogFragment.show(getFragmentManager(), getClass().getName());
            }
        }
    }

    /**
     * peekDecorView returns null before the window decor exists, so the keyboard is only hidden
     * once there is a window token to use.
     */
    public void hideInputKeyboard() {
        if (mAttached) {
            View mv = getActivity().getWindow().peekDecorView();
            if (mv != null) {
                InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);
            }
        }
    }

    /**
     * When shown, clears both inputs and reloads the stored name and password from the activity.
     * When hidden, aborts any pending response wait and releases the form.
     */
    public void onHiddenChanged(boolean hidden) {
        if (hidden == false) {
            mReconnected = false;
            mSSIDEt.setText("");
            mPwdEt.setText("");
            LinkMainActivity mainActivity = (LinkMainActivity) mActivity;
            HashMap<String, String> storedWifiResult = mainActivity.getStoredWifiResult();
            storedPwd = mainActivity.getStoredPwd();
            storedSSID = mainActivity.getStoredSSID();
            if (storedWifiResult != null) {
                // Wraps the scanned name in double quotes, which is why the reconnect loop
                // compares storedSSID to both the bare and the quoted form.
                storedSSID = "\"" + storedWifiResult.get("SSID") + "\"";
            }

        } else {
            mReconnected = false;
            mResponseCountDownTimer.cancel();
            mSavingProgressView.setVisibility(View.GONE);
            mSSIDEt.setEnabled(true);
            mPwdEt.setEnabled(true);
            mHeaderActionTv.setEnabled(true);
            mHeaderBackTv.setEnabled(true);
            hideInputKeyboard();
        }
    }

    /**
     * Dispatches the header and icon taps. The name picker's choice comes back through
     * onDialogPositiveClick, because this fragment is registered as the listener.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:
                configRouter();
                break;
            case R.id.tv_back:
                ((LinkMainActivity) mActivity).selectTab(0);
                break;
            case R.id.iv_pwd_visible_switcher:
                switchPwdVisibleState();
                break;
            case R.id.iv_ssid_selector:
                // Replaces any earlier "dialog" fragment in one transaction and adds it to the
                // back stack, so Back closes the list.
                FragmentManager mFragmentManager = getFragmentManager();
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                // 清除其它对话框片段
                Fragment prev = mFragmentManager.findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                // 创建并显示对话框
                WiFiListDialogFragment newFragment = WiFiListDialogFragment.newInstance();
                newFragment.setWiFiListDialogListener(this);
                newFragment.show(ft, "dialog");
                break;
            default:
                break;
        }
    }

    // 切换密码可见状态
    private void switchPwdVisibleState() {
        // The visible state is set without the class flag, so an exact compare tells the two
        // states apart.
        if (mPwdEt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mPwdVisibleSwitcherIv.setImageResource(R.drawable.link_pwd_invisible);
            mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mPwdVisibleSwitcherIv.setImageResource(R.drawable.link_pwd_visible);
            mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Puts the cursor back at the end of the text after the input type changes.
        mPwdEt.setSelection(mPwdEt.getText().length());
        mPwdEt.setTypeface(Typeface.DEFAULT);
    }

    // 配置路由器
    private void configRouter() {
        // Rules are checked in order, and only the first failing one shows a toast. For example,
        // the password "abc=12345" passes the 8 to 30 length check (9 characters) but fails on
        // '='.
        if (!mAttached) {
            return;
        }
        ssid = mSSIDEt.getText().toString().trim();
        pwd = mPwdEt.getText().toString().trim();
        // ssid至少1个字节
        if (TextUtils.isEmpty(ssid) || ssid.length() < 1) {
            // After trim an empty name fails here, so a name made only of spaces is rejected.
            Toast.makeText(mActivity, getString(R.string.network_ssid_set_tip_length_short_illegal),
                    Toast.LENGTH_SHORT).show();
        }
        // ssid至多30字节
        else if (ssid.length() > 30) {
            Toast.makeText(mActivity, getString(R.string.network_ssid_set_tip_length_long_illegal), Toast.LENGTH_SHORT)
                    .show();
        }
        // ssid 包含所有字符，?不需要; 不支持,=
        else if (!matchASCII(ssid) || ssid.contains("?") || ssid.contains(",") || ssid.contains("=")) {
            // Because accepted text must be printable ASCII, its character count equals its byte
            // count, so the 30-character limits match the byte limits in the comments above.
            Toast.makeText(mActivity, getString(R.string.network_ssid_set_tip_illegal), Toast.LENGTH_SHORT).show();
        }
        // 密码长度至少8个字节
        else if (TextUtils.isEmpty(pwd) || pwd.length() < 8) {
            Toast.makeText(mActivity, getString(R.string.network_password_set_tip_length_short_illegal),
                    Toast.LENGTH_SHORT).show();
        }
        // 密码长度至多30个字节
        else if (pwd.length() > 30) {
            Toast.makeText(mActivity, getString(R.string.network_password_set_tip_length_long_illegal),
                    Toast.LENGTH_SHORT).show();
        }// 密码包含所有字符，?不需要; 不支持,=
        else if (!matchASCII(pwd) || pwd.contains("?") || pwd.contains(",") || pwd.contains("=")) {
            Toast.makeText(mActivity, getString(R.string.network_password_set_tip_illegal), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // A null service skips the send but still falls through, locking the form and starting
            // the timer.
            Log.e(TAG, String.format("ssid=%s", ssid));
            ModbusTCPService service = ((LinkMainActivity) mActivity).getService();
            if (service != null) {
                // 发送设置路由器名称请求
                ModBusMsg msg = new LinkSetCollectorReq((byte) 41, ssid);
                boolean result = service.writeFrame(msg, new DefaultResponseHandler(RESULT_SSID_SET, RESULT_FAILED, mHandler));
                // Returns before locking the form, so a write the service refuses leaves the form
                // editable and no timer running.
                if (!result) {
                    toastTip(getString(R.string.collector_result_tip_error_status));
                    return;
                }
            }
            // Runs only after the first request is queued. It locks the form and starts the
            // response timer that the handlers cancel.
            setUIDisable();
            mSavingProgressView.setVisibility(View.VISIBLE);
            mResponseCountDownTimer.start();
        }

    }

    /**
     * Drops the toast once the fragment has detached from its activity.
     */
    private void toastTip(CharSequence tip) {
        if (mAttached) {
            Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The pattern covers space through tilde, and "+" needs at least one character, so an empty
     * string fails. "Wi Fi_1" passes, but a name with "é" fails.
     */
    private boolean matchASCII(String input) {
        String regex = "[ -~]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    /** 实现WiFi列表对话框接口方法 */
    public void onDialogPositiveClick(WiFiListDialogFragment dialog) {
        // An empty choice leaves the typed name unchanged.
        String ssid = dialog.getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            mSSIDEt.setText(ssid);
        }
    }

    /**
     * Cancelling the WiFi list leaves the form as it is.
     */
    public void onDialogNegativeClick(WiFiListDialogFragment dialog) {
    }
}
