/*
 * Edits one attribute of a sub-account: the password, email, phone, description or enabled state.
 * The attribute is chosen by the integer status in the launching intent, which also carries a
 * parcelable Jingxiaoshangbean for the account. onCreate reads both, falling back to saved state,
 * and initView reveals only the widgets for that status. On confirm the input is checked and
 * turned into a query that Utils.venderfomaturl makes into the request URL. Each URL is kept in
 * its own field, and the shared handler routes a reply by comparing msg.what with their hash
 * codes; a successful field edit or enable/disable sets RESULT_OK.
 */
package com.calmeto.smartclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class EditSubAccountActivity extends Activity implements View.OnClickListener {

    /**
     * Key for the Jingxiaoshangbean being edited, used both in the launching intent and in the
     * saved-state bundle.
     */
    public static final String EXTRA_DATA = "com.calmeto.smartclient.EditSubAccountActivity.EXTRA_DATA";
    /**
     * Key for which attribute to edit, one of the STATUS_ constants below; any other value,
     * including the default 0, reveals no input widget and makes confirm do nothing.
     */
    public static final String EXTRA_STATUS = "com.calmeto.smartclient.EditSubAccountActivity.EXTRA_STATUS";
    public static final int STATUS_PWD_RESET = 1;
    public static final int STATUS_EMAIL = 2;
    public static final int STATUS_DESC = 3;
    public static final int STATUS_PHONE = 4;
    public static final int STATUS_ACCOUNT_ENABLE = 5;

    private TextView titleTv;
    private Button confirmBtn;
    private View backRl;

    // 输入框
    private EditText pwdEt;
    /**
     * Only the widgets for the current status are looked up in initView; the rest stay null, so
     * code must touch only the widget that matches status.
     */
    private EditText pwdAgainEt;
    private EditText phoneEt;
    private EditText emailEt;
    private EditText descEt;
    private RadioGroup enableStatusRg;

    /**
     * Last URL sent for each kind of request, overwritten on every send; the handler compares
     * their hash codes with msg.what, so replies are matched against the most recent URL of each
     * kind.
     */
    private String editSubAccountPhoneUrl = "";
    private String editSubAccountEmailUrl = "";
    private String editSubAccountDescUrl = "";
    private String resetSubUsrPasswordUrl = "";
    private String enableAccountsUrl = "";
    private String disableAccountsUrl = "";
    /**
     * Target enabled state for STATUS_ACCOUNT_ENABLE, seeded from data.isEnable() and then kept in
     * step with the radio group by its listener.
     */
    private boolean enableStatus;

    private int status;
    private Jingxiaoshangbean data;

    // Responses are matched to requests by the hash code of the request URL.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == resetSubUsrPasswordUrl.hashCode()) {
                handleResetPwdResult(msg);

            } else if (msg.what == enableAccountsUrl.hashCode() || msg.what == disableAccountsUrl.hashCode()) {
                handleAccountResult(msg);

            } else if (msg.what == editSubAccountPhoneUrl.hashCode() || msg.what == editSubAccountEmailUrl.hashCode()
                    || msg.what == editSubAccountDescUrl.hashCode()) {
                handleResult(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sub_account);
        Intent intent = getIntent();
        if (intent != null) {
            data = intent.getParcelableExtra(EXTRA_DATA);
            status = intent.getIntExtra(EXTRA_STATUS, 0);
        }
        // Saved state is consulted only when the intent gave no account; status is then also taken
        // from the saved bundle.
        if (savedInstanceState != null && data == null) {
            data = savedInstanceState.getParcelable(EXTRA_DATA);
            status = savedInstanceState.getInt(EXTRA_STATUS, 0);
        }
        // Must run after data and status are set, because widgets are chosen by status and the
        // enable screen reads data.isEnable().
        initView();

        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when there is no account.
        if (data != null) {
            outState.putParcelable(EXTRA_DATA, data);
            outState.putInt(EXTRA_STATUS, status);
        }

    }

    private void initView() {
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        titleTv = (TextView) findViewById(R.id.tv_title);
        backRl = findViewById(R.id.rl_back);

        // The branches are separate ifs, but status holds one value, so at most one set of widgets
        // and one title is applied.
        if (status == STATUS_PWD_RESET) {
            pwdEt = (EditText) findViewById(R.id.et_pwd);
            pwdAgainEt = (EditText) findViewById(R.id.et_pwd_again);
            pwdEt.setVisibility(View.VISIBLE);
            pwdAgainEt.setVisibility(View.VISIBLE);
            // Both password fields get the default typeface, whatever face their input type would
            // otherwise bring.
            pwdEt.setTypeface(Typeface.DEFAULT);
            pwdAgainEt.setTypeface(Typeface.DEFAULT);
            titleTv.setText(R.string.admin_resetpas);
        }
        if (status == STATUS_EMAIL) {
            emailEt = (EditText) findViewById(R.id.et_email);
            emailEt.setVisibility(View.VISIBLE);
            titleTv.setText(R.string.admin_emil);
        }
        if (status == STATUS_PHONE) {
            phoneEt = (EditText) findViewById(R.id.et_phone);
            phoneEt.setVisibility(View.VISIBLE);
            titleTv.setText(R.string.admin_phone);
        }
        if (status == STATUS_DESC) {
            descEt = (EditText) findViewById(R.id.et_desc);
            descEt.setVisibility(View.VISIBLE);
            titleTv.setText(R.string.admin_beizhu);
        }
        if (status == STATUS_ACCOUNT_ENABLE) {
            enableStatusRg = (RadioGroup) findViewById(R.id.rg_account_enable_status);
            enableStatusRg.setVisibility(View.VISIBLE);
            // Needs data to be non-null; the initial radio choice mirrors the account's current
            // state.
            enableStatus = data.isEnable();
            enableStatusRg.check(enableStatus ? R.id.rb_enable : R.id.rb_disable);
            enableStatusRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rb_enable) {
                        enableStatus = true;
                    }
                    if (checkedId == R.id.rb_disable) {
                        enableStatus = false;
                    }
                }
            });
            titleTv.setText(R.string.admin_status);
        }
    }

    /**
     * Both buttons share this activity as listener; onClick tells them apart by reference.
     */
    private void initData() {
        confirmBtn.setOnClickListener(this);
        backRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backRl) {
            finish();
        } else if (v == confirmBtn) {
            confirmBtnClicked();
        }
    }

    /**
     * Stores the full URL in editSubAccountPhoneUrl before sending, so the handler can recognise
     * the reply; the phone is Uri-encoded into the mobile parameter.
     */
    private void editSubAccountPhone(String phone) {

        String Url = Misc.printf2Str("&action=editSubAccount&uid=%s&mobile=%s", data.getUid(), Uri.encode(phone));
        editSubAccountPhoneUrl = Utils.venderfomaturl(this, Url);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(EditSubAccountActivity.this, handler,
                editSubAccountPhoneUrl, false, "");
    }

    private void editSubAccountEmail(String email) {

        String Url = Misc.printf2Str("&action=editSubAccount&uid=%s&email=%s", data.getUid(), Uri.encode(email));
        editSubAccountEmailUrl = Utils.venderfomaturl(this, Url);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(EditSubAccountActivity.this, handler,
                editSubAccountEmailUrl, false, "");
    }

    /**
     * Unlike phone and email, desc is inserted as given, because confirmBtnClicked has already
     * URL-encoded it.
     */
    private void editSubAccountDesc(String desc) {

        String Url = Misc.printf2Str("&action=editSubAccount&uid=%s&desc=%s", data.getUid(), desc);
        editSubAccountDescUrl = Utils.venderfomaturl(this, Url);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(EditSubAccountActivity.this, handler,
                editSubAccountDescUrl, false, "");
    }

    /**
     * The typed password is not sent: it is SHA-1 hashed to lowercase hex, that hex text is
     * RC4-encrypted with the bytes of the vensecret value from SharedPreferences, and the
     * ciphertext goes out as lowercase hex in newpwd.
     */
    private void resetSubUsrPassword(String pwd) {
        String secret = SharedPreferencesUtils.getData(EditSubAccountActivity.this, "vensecret");
        byte[] secretSha1 = secret.getBytes();
        pwd = Misc.sha1StrLowerCase(pwd.getBytes());
        byte[] rc = Misc.rc4enc(secretSha1, pwd.getBytes());
        String rdStr = Misc.byte2HexStr(rc).toLowerCase();

        String Url = Misc.printf2Str("&action=resetSubUsrPassword&uid=%s&newpwd=%s", data.getUid(), rdStr);
        resetSubUsrPasswordUrl = Utils.venderfomaturl(this, Url);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(EditSubAccountActivity.this, handler,
                resetSubUsrPasswordUrl, false, "");
    }

    /**
     * members fills the uid parameter; confirmBtnClicked passes the account's uid as a string.
     */
    private void enableAccounts(String members) {
        String Url = Misc.printf2Str("&action=disableOrEnableAccount&uid=%s&enable=true", members);
        enableAccountsUrl = Utils.venderfomaturl(this, Url);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(EditSubAccountActivity.this, handler,
                enableAccountsUrl, false, "");
    }

    /**
     * Mirror of enableAccounts with enable=false and its own URL field, which the handler routes
     * to the same result method.
     */
    private void disableAccounts(String members) {
        String Url = Misc.printf2Str("&action=disableOrEnableAccount&uid=%s&enable=false", members);
        disableAccountsUrl = Utils.venderfomaturl(this, Url);
        NetWorkUtil.getInstance().startMultiHttpRequestWithParams(EditSubAccountActivity.this, handler,
                disableAccountsUrl, false, "");
    }

    /**
     * Parses the reply in msg.obj as JSON; only desc equal to ERR_NONE counts as success. A body
     * that is not JSON, or a null obj, ends in the empty catch and shows nothing.
     */
    private void handleResult(Message msg) {
        try {
            JSONObject json = new JSONObject(msg.obj.toString());
            if (json.optString("desc").equals("ERR_NONE")) {
                Utils.showToast(EditSubAccountActivity.this, R.string.sub_info_set_success);
                setResult(RESULT_OK);
            } else {
                Utils.showToast(EditSubAccountActivity.this, R.string.sub_info_set_failed);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same success test as handleResult, but a successful reset sets no result code, so the caller
     * gets no RESULT_OK from it.
     */
    private void handleResetPwdResult(Message msg) {
        try {
            JSONObject json = new JSONObject(msg.obj.toString());
            if (json.optString("desc").equals("ERR_NONE")) {
                Utils.showToast(EditSubAccountActivity.this, R.string.reset_pwd_success);
            } else {
                Utils.showToast(EditSubAccountActivity.this, R.string.reset_pwd_failed);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Success sets RESULT_OK, the same as a field edit.
     */
    private void handleAccountResult(Message msg) {
        try {
            JSONObject json = new JSONObject(msg.obj.toString());
            if (json.optString("desc").equals("ERR_NONE")) {
                Utils.showToast(EditSubAccountActivity.this, R.string.account_enable_disable_ok);
                setResult(RESULT_OK);
            } else {
                Utils.showToast(EditSubAccountActivity.this, R.string.account_enable_disable_tip);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Validates input for the current status and sends at most one request; a failed check only
     * shows a toast.
     */
    private void confirmBtnClicked() {
        if (status == STATUS_PWD_RESET) {
            String pass = pwdEt.getText().toString().trim();
            String passAgain = pwdAgainEt.getText().toString().trim();
            // Equality is checked before length, so 'abc' and 'abcd' give the mismatch toast,
            // while 'abc' typed twice gives the length toast.
            if (!pass.equals(passAgain)) {
                Toast.makeText(EditSubAccountActivity.this, R.string.regpage_pwd_inconstent_tip, Toast.LENGTH_LONG)
                        .show();
            } else {
                // Accepted length is 6 to 32 characters after trimming both ends.
                if (TextUtils.isEmpty(pass) || pass.length() < 6 || pass.length() > 32) {
                    Toast.makeText(EditSubAccountActivity.this, R.string.regpage_pwd_length_tip, Toast.LENGTH_LONG)
                            .show();
                } else {
                    resetSubUsrPassword(pass);
                }

            }

        } else if (status == STATUS_ACCOUNT_ENABLE) {

            // Sends the state the radio group last selected, even when it equals the account's
            // current state.
            if (enableStatus == true) {
                enableAccounts("" + data.getUid());
            } else {
                disableAccounts("" + data.getUid());
            }

        } else if (status == STATUS_PHONE) {
            String phone = phoneEt.getText().toString().trim();
            // Phone must be 6 to 32 characters after trimming; no digit check is made here.
            if (TextUtils.isEmpty(phone) || phone.length() < 6 || phone.length() > 32) {
                Utils.showToast(EditSubAccountActivity.this, R.string.regpage_phone_length_tip);
            } else {
                editSubAccountPhone(phone);
            }
        } else if (status == STATUS_EMAIL) {
            String email = emailEt.getText().toString().trim();
            // Email is only checked for being non-empty; no format check is made here.
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(EditSubAccountActivity.this, R.string.regpage_email_length_tip, Toast.LENGTH_LONG)
                        .show();
            } else {
                editSubAccountEmail(email);
            }

        } else if (status == STATUS_DESC) {
            String desc = descEt.getText().toString().trim();
            try {
                // Encoded with URLEncoder as UTF-8, so 'a b' becomes 'a+b'; if encoding throws,
                // the trimmed raw text is sent. An empty description is not rejected.
                desc = URLEncoder.encode(desc, "UTF-8");
            } catch (Exception e) {

            }
            editSubAccountDesc(desc);
        }

    }

}
