/*
 * Pops up a full-width panel over a translucent dark background, holding a grid of tariff packages
 * and a recharge button. The constructor inflates pop_tariff, finds the grid and the button, and
 * makes the window focusable. The setters store the caller's adapter and listeners and attach them
 * straight to those views. A touch released above the panel's main area closes the window.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.calmeto.aiduopv.R;

public class TariffPackagePopupWindow extends PopupWindow {

    private Context context;
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener itemListener;
    private View.OnClickListener listener;

    private View contentView;
    private GridView packagesGv;
    private Button rechargeBtn;

    public TariffPackagePopupWindow(Context context) {
        this.context = context;
        contentView = View.inflate(context, R.layout.pop_tariff, null);
        packagesGv = (GridView) contentView.findViewById(R.id.gv_tariff);
        rechargeBtn = (Button) contentView.findViewById(R.id.btn_recharge);
        this.setContentView(contentView);
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // The colour is ARGB with alpha 0xb0, which is 176 of 255, so the backdrop is mostly
        // opaque black.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch y is compared with the top of ll_pop_main. A release above it, such as
                // y 100 against a top of 300, dismisses the window and consumes the event, and any
                // other touch is passed on.
                int height = contentView.findViewById(R.id.ll_pop_main).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        if (packagesGv != null) {
            packagesGv.setAdapter(adapter);
        }
    }

    public void setItemOnClickListener(AdapterView.OnItemClickListener itemListener) {
        this.itemListener = itemListener;
        if (packagesGv != null) {
            packagesGv.setOnItemClickListener(itemListener);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        if (rechargeBtn != null) {
            rechargeBtn.setOnClickListener(listener);
        }
    }
}
