/*
 * Inflates the plantmap layout into this LinearLayout from either constructor and adds no
 * behaviour of its own.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calmeto.aiduopv.R;

public class Plantmapview extends LinearLayout  {
 
 public Plantmapview(Context context) {
  super(context);
  this.setContentView();
  
 }

 public Plantmapview(Context context, AttributeSet attrs) {
  super(context, attrs);
  this.setContentView();

 }
 void setContentView() {
  View.inflate(this.getContext(), R.layout.plantmap, this);
 }
 
}
