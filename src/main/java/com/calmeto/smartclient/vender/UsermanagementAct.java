/*
 * Shows a user statistics screen with four line charts filled with random sample data, and two
 * header labels that switch between a scrolling group of three charts and a separate growth panel.
 * onCreate inflates the layout, then initv builds the series before binding views, hands each list
 * to its chart and wires the listeners. The four range buttons only recolor themselves; their
 * handler does not touch the chart data.
 */
package com.calmeto.smartclient.vender;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.Kv;
import com.calmeto.smartclient.bean.Morelinebean;
import com.calmeto.smartclient.ui.Morlineview;

import java.util.ArrayList;
import java.util.List;

public class UsermanagementAct extends Activity implements View.OnClickListener {
	private TextView activeUserTv;//活跃用户
	private TextView userGrowthTv;// 用户增长
	private Button sevenDayBtn;
	private Button fourthDayBtn;
	private Button monthBtn;
	private Button yearBtn;
	private View view1;
	private View view2;
	private Morlineview loginTrendChart;//用户登录趋势
	private Morlineview activeTrendChart;//用户活跃折线图
	private Morlineview inactiveTrendChart;//用户未活跃折线图
	private Morlineview userGrowthChart;//用户增长趋势
	private RelativeLayout backlay;
	private ScrollView scrollview;
	private LinearLayout linear1;
	/**
	 * All four lists are filled by initdata; loginqushi and adminzz hold the same single
	 * Morelinebean, and huoyuequshi and buhuoyuequshi hold the same three beans.
	 */
	private List<Morelinebean> loginqushi=new ArrayList<>();
	private List<Morelinebean> huoyuequshi=new ArrayList<>();
	private List<Morelinebean> buhuoyuequshi=new ArrayList<>();
	private List<Morelinebean> adminzz=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermanagement);
		initv();
	}
	
	private void initv() {
		// Runs first so every list already has its series when it is passed to initview below.
		initdata();
		scrollview=(ScrollView) findViewById(R.id.scrollview);
		linear1=(LinearLayout) findViewById(R.id.linear1);
		activeUserTv = (TextView)findViewById(R.id.huoyudutv);
        userGrowthTv = (TextView)findViewById(R.id.yponghuzztv);
        view1=findViewById(R.id.view1);
        view2=findViewById(R.id.view2);
        loginTrendChart=(Morlineview) findViewById(R.id.linchar1);
		activeTrendChart=(Morlineview) findViewById(R.id.linchar2);
		inactiveTrendChart=(Morlineview) findViewById(R.id.linchar3);
		sevenDayBtn = (Button)findViewById(R.id.sevenday);
        fourthDayBtn = (Button)findViewById(R.id.fourthday);
        monthBtn = (Button)findViewById(R.id.onemonth);
        yearBtn = (Button)findViewById(R.id.year);
        userGrowthChart=(Morlineview) findViewById(R.id.linchar4);
        backlay=(RelativeLayout) findViewById(R.id.back_lay);
        // 初始化数据
		loginTrendChart.initview(loginqushi, "", "");
		activeTrendChart.initview(huoyuequshi, "", "");
		inactiveTrendChart.initview(buhuoyuequshi, "", "");
        userGrowthChart.initview(adminzz,"","");
        
        initListener();
	}
	private void initdata() {
		List<Kv> kvs=new ArrayList<>();
		// Builds 30 points keyed "1" to "30"; Math.random() is in [0,1), so the int cast of
		// random*90+10 lies in 10..99, e.g. 0.5 gives 55.
		for (int i = 1; i < 31; i++) {
			 Kv k=new Kv();
			 k.setKey(i+"");
			 int y = (int) (Math.random()*90+10);
			 k.setVal(y+"");
			 kvs.add(k);
		}
        Morelinebean mm=new Morelinebean();
        mm.setKv(kvs);
        mm.setStatus(0);
        loginqushi.add(mm);
        // The same bean object goes into both lists, so the login and growth charts draw identical
        // data.
        adminzz.add(mm);
        //第二个折线图
        for (int j = 0; j < 3; j++) {
        	 Morelinebean m1=new Morelinebean();
		     List<Kv> kvs1=new ArrayList<>();
        	for (int i = 1; i < 26; i++) {
        		 Kv k=new Kv();
        		 k.setKey(i+"");
        		 int y = (int) (Math.random()*90+10);
        		 k.setVal(y+"");
        		 kvs1.add(k);
        	}
        	m1.setKv(kvs1);
        	int s = j%3;
        	m1.setStatus(s);
        	huoyuequshi.add(m1);
        	buhuoyuequshi.add(m1);
		}
       
	}

	private void initListener() {
		
		// Selecting "active users" shows the scroll view of three charts and hides the growth
		// panel; view1/view2 mark the chosen label, and INVISIBLE keeps the other marker's layout
		// space, unlike GONE.
		activeUserTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				scrollview.setVisibility(View.VISIBLE);
				linear1.setVisibility(View.GONE);
				view1.setVisibility(View.VISIBLE);
				view2.setVisibility(View.INVISIBLE);
			}
		});
		
		userGrowthTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				scrollview.setVisibility(View.GONE);
				linear1.setVisibility(View.VISIBLE);
				view1.setVisibility(View.INVISIBLE);
				view2.setVisibility(View.VISIBLE);
			}
		});
		
		backlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
        // The four range buttons share the activity's own onClick below.
        sevenDayBtn.setOnClickListener(this);
        fourthDayBtn.setOnClickListener(this);
        monthBtn.setOnClickListener(this);
        yearBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each case resets all four buttons before coloring the tapped one, so at most one is
		// green at a time.
		switch (v.getId()) {
		case R.id.sevenday: {
            setAllLabelUnSelected();
            setSelectedColor(sevenDayBtn);
        } break;
		case R.id.fourthday: {
            setAllLabelUnSelected();
            setSelectedColor(fourthDayBtn);
        } break;
        case R.id.onemonth: {
            setAllLabelUnSelected();
            setSelectedColor(monthBtn);
        } break;
        case R.id.year: {
            setAllLabelUnSelected();
            setSelectedColor(yearBtn);
        } break;
		default:
			break;
		}
	}
	private void setAllLabelUnSelected() {
		setUnselectedColor(sevenDayBtn);
		setUnselectedColor(fourthDayBtn);
		setUnselectedColor(monthBtn);
		setUnselectedColor(yearBtn);
    }

    /**
     * Takes a TextView, which accepts the Buttons since Button extends TextView.
     */
    private void setSelectedColor(TextView v) {
	v.setTextColor(getResources().getColor(R.color.green));
    }

    private void setUnselectedColor(TextView v) {
	v.setTextColor(getResources().getColor(R.color.text_color));
    }

}
