/*
 * Shows a dialog with a title, one text field, and confirm and cancel buttons, built from the
 * dialog_group_add layout with the MessageDialog style. onCreate sets the layout first, then finds
 * the views through protected init methods, which a subclass can override to supply another layout
 * and other view ids. After that it applies the title and the button listeners. Button taps go to
 * the listener set with setOnBtnClickListener, if any, and the dialog does not dismiss itself on
 * either tap.
 */
package com.calmeto.smartclient.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.aiduopv.R;

public class SingleInputDialog extends Dialog implements View.OnClickListener {

    private OnDialogButtonClickListener btnClickListener;
    private TextView titleTv;
    private Button negativeBtn;
    private Button positiveBtn;
    private EditText inputEt;
    /**
     * A value of 0 keeps the layout's own title text.
     */
    private int titleResId;

    public SingleInputDialog(Context context) {
        super(context, R.style.MessageDialog);
    }

    /**
     * custom the title by set title String Resource Id.
     *
     * @param context context.
     * @param titleResId title String Resource Id.
     */
    public SingleInputDialog(Context context, int titleResId) {
        this(context);
        this.titleResId = titleResId;
    }

    public void setOnBtnClickListener(OnDialogButtonClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every init method looks its view up in it.
        setContentView(initLayoutResId());
        initView();
        initData();
    }

    private void initData() {
        if (titleResId != 0) {
            titleTv.setText(titleResId);
        }
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
    }

    private void initView() {
        titleTv = initDialogTitleTv();
        positiveBtn = initPositiveBtn();
        negativeBtn = initNegativeBtn();
        inputEt = initInputEt();
    }

    protected EditText initInputEt() {
        return (EditText) findViewById(R.id.et_group_name);
    }

    /**
     * Valid only after onCreate has run, since inputEt is found there.
     */
    public String getInputText() {
        return inputEt.getText().toString();
    }

    protected TextView initDialogTitleTv() {
        return (TextView) findViewById(R.id.tv_title);
    }

    protected Button initNegativeBtn() {
        return (Button) findViewById(R.id.btn_cancel);
    }

    protected Button initPositiveBtn() {
        return (Button) findViewById(R.id.btn_confirm);
    }

    protected int initLayoutResId() {
        return  R.layout.dialog_group_add;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when no listener has been set.
        if (v == positiveBtn) {
            if (btnClickListener != null) {
                btnClickListener.onPositiveBtnClicked(v);
            }
        } else if (v == negativeBtn) {
            if (btnClickListener != null) {
                btnClickListener.onNegativeBtnClicked(v);
            }
        }
    }

    public interface OnDialogButtonClickListener {

        void onPositiveBtnClicked(View v);
        void onNegativeBtnClicked(View v);

    }

}
