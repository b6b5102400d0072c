/*
 * Dashboard view for a group of plants: it inflates R.layout.mainfar and shows live output power
 * against nominal capacity on a dial. It also plots day, month, year and all-time energy on a line
 * or bar chart chosen by four tab buttons. After initview wires the widgets, it starts a chain of
 * HTTP requests sent one at a time. Each reply reaches handler, whose branch is chosen by matching
 * msg.what to the hashCode of a stored request URL; that branch fills fields and views and then
 * sends the next request. When the last reply is handled, the view switches to the day tab,
 * dismisses the progress dialog and posts run five minutes later, which starts the chain again
 * from the live-power query. remocallback removes that pending restart.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.AlarmAct;
import com.calmeto.smartclient.bean.Kv;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mainfar extends LinearLayout{

	/**
	 * Replaced by the argument of initview; used by every request method, the broadcasts sent from
	 * the title-bar buttons and the alarm screen launch.
	 */
	private Context context;
	private RelativeLayout back_lays;
	private ImageButton top_rightview,top_leftview;
	
	private TextView allrepowertv,allzhuangjirltv,daysum,leijifdsum,dayshouyi,leijisy;
	private TextView co2,so2;
	
	private TextView daybtn,yuebtn,yearbtn,totalbtn, daytv, daytv1,title;
	/**
	 * The line chart is shown only on the day tab; the bar chart is shown on the month, year and
	 * total tabs, and each click hides the other one.
	 */
	private MLineChart plantline;
	private PlantBarChartLayout plantbar;

	private DialChart05View chartview1;
	/**
	 * Time labels in HH:mm and the matching power values for the day line chart, refilled by the
	 * one-day output branch of handler on every pass.
	 */
	private List<String>xlist=new ArrayList<String>();
	private List<Float>ylist=new ArrayList<Float>();
	private List<Kv>daydatals=new ArrayList<Kv>();
	/**
	 * Bar data for the month tab (day-of-month keys), the year tab (month-number keys) and the
	 * total tab (year keys); the handler rewrites their values into the unit held by the matching
	 * unit field.
	 */
	private List<Kv>monthdatals=new ArrayList<Kv>();
	private List<Kv>yeardatals=new ArrayList<Kv>();
	private List<Kv>totalls=new ArrayList<Kv>();

	private int dayuint=0;
	/**
	 * Unit index set by the handler: 1 means values were divided by 1000 and labelled MWh, 2 by
	 * 1000000 for GWh, 3 by 1000000000 for TWh, and otherwise the bars are labelled kWh.
	 */
	private int monthunit=0;
	private int yearunit=0;
	private int totalunit=0;
	private ImageView dayIncomeIv,totalIncomeIv;
	
	/**
	 * Nominal capacity as text; it is parsed as a float for the dial ratio, so it must stay
	 * numeric.
	 */
	String alllonglaing="0";
	String alldata="";
	/**
	 * Live output power as text, written by the first reply of each pass and read by the capacity
	 * reply to work out the dial ratio.
	 */
	private String allgonglv="0.0";
	
	private String total = "0.0";
	private String totalsy = "0.0";
	private String co2s = "0.0";
	private String so2s = "0.0";
	/**
	 * Energy figures that daysum shows for the day, month and year tabs; each stays null until its
	 * reply arrives.
	 */
	private String days;
	private String mounth;
	private String yeardata;
	
	/**
	 * Each URL field holds the full URL of the latest request of one kind, and handler tells
	 * replies apart by its hashCode, so the field is assigned before the request is sent.
	 */
	private String queryPlantsActiveOuputPowerCurrentUrl="";//实时功率
	String QuerytotalRoomurl="";//设备总容量
	private String queryPlantsEnergyMonthUrl="";
	private String queryPlantsEnergyYearUrl="";
	String Querymontheverydaypowerurl="";
	String Queryyeareverymonthpowerurl=" ";
	
	String queryPlantActiveOuputPowerOneDayurl="";
	String queryPlantsEnergyTotalPerYearurl="";
	
	String queryPlantsProfitStatisticurl="";
	String queryPlantsProfitStatisticOneDayurl="";
	
	private String queryPlantsProfitStatisticMonthUrl="";
	private String queryPlantsProfitStatisticYearUrl="";
	
	/**
	 * Last ratio and capacity drawn on the dial, kept so refreshDialChart can redraw it without a
	 * new query.
	 */
	private float dialRatio=0.0f;
	private float dialNominalPower=0.0f;
	
	/**
	 * Shown in initview and dismissed only when the per-year reply is handled, so it stays up for
	 * the whole first pass of the chain.
	 */
	CustomProgressDialog dialog;
	
	public Mainfar(Context context) {
		super(context);
		setContentView();
	}

	public Mainfar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContentView();
	}
	
	/**
	 * Both constructors only inflate the layout; widgets are looked up later in initview or
	 * intpar, so one of those must run before any method that touches a view field.
	 */
	void setContentView() {
		context = this.getContext();
		View.inflate(getContext(), R.layout.mainfar, this);
	}
	
    /**
     * Removes the pending five-minute restart only; a request already in flight still reaches
     * handler, and if that pass reaches the per-year branch it posts run again.
     */
    public void remocallback(){
     handler.removeCallbacks(run);
     
    }

	/**
	 * Lighter setup: it resets the dial to zero and sets the title from the stored "username"
	 * entry, while initview reads "username1"; it wires no listeners and sends no queries.
	 */
	public void intpar(Context context) {
		chartview1 = (DialChart05View)findViewById(R.id.chartview1);
		chartview1.setCurrentStatus(0, 0, context, true);
		chartview1.invalidate();
		
		title = (TextView)findViewById(R.id.title);
		title.setText(SharedPreferencesUtils.getData(context, "username"));
	}
	/**
	 * Redraws the dial from the cached ratio and capacity written by the capacity branch of
	 * handler, or zeros if no reply has arrived yet.
	 */
	public void refreshDialChart(){
		chartview1 = (DialChart05View)findViewById(R.id.chartview1);
		chartview1.setCurrentStatus(dialRatio, dialNominalPower, context, true);
		chartview1.invalidate();
	}
	/**
	 * warsize chooses the alarm icon and iscanback shows the back bar; the handler branches write
	 * into the views looked up here, so this must run before any reply is handled.
	 */
	public void initview(Context context,int warsize,boolean iscanback) {
		
		this.context=context;
		chartview1 = (DialChart05View)findViewById(R.id.chartview1);
		chartview1.setCurrentStatus(0, 0, context, true);
		chartview1.invalidate();
		
		plantline = (MLineChart)findViewById(R.id.chartlin);
		
		back_lays = (RelativeLayout)findViewById(R.id.back_lays);
		
		dialog=new CustomProgressDialog(context,getResources().getString(R.string.wanming),R.anim.frame);
		dialog.show();
		
		
		if(iscanback){
			back_lays.setVisibility(View.VISIBLE);
		}
		top_rightview = (ImageButton)findViewById(R.id.top_rightview);
		
		plantbar=(PlantBarChartLayout)findViewById(R.id.chartbar);
		
		top_leftview = (ImageButton)findViewById(R.id.top_leftview);
		daytv= (TextView)findViewById(R.id.daytv);
		daytv1= (TextView)findViewById(R.id.daytv1);
		title = (TextView)findViewById(R.id.title);
		title.setText(SharedPreferencesUtils.getData(context, "username1"));
		// Stops the refresh and then asks the host, through a "HomeActaction" broadcast carrying
		// "finish", to close.
		back_lays.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				handler.removeCallbacks(run);
				Intent i = new Intent("HomeActaction");
				i.putExtra("message", "finish");
				context.sendBroadcast(i);
			}
		});
		
		// Sends the same broadcast action with a different message and then stops the refresh; the
		// order differs from the back bar, but both remove run.
		top_leftview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent("HomeActaction");
				i.putExtra("message", "收到广播");
				context.sendBroadcast(i);
				handler.removeCallbacks(run);
			}
		});

		allrepowertv=(TextView)findViewById(R.id.allrepowertv);

		allzhuangjirltv=(TextView)findViewById(R.id.allzhuangjirltv);
		daysum=(TextView)findViewById(R.id.daysum);
		leijifdsum=(TextView)findViewById(R.id.leijifdsum);
		dayshouyi=(TextView)findViewById(R.id.dayshouyi);
		leijisy=(TextView)findViewById(R.id.leijisy);
		co2=(TextView)findViewById(R.id.co2);
		so2=(TextView)findViewById(R.id.so2);
		daybtn=(TextView)findViewById(R.id.daybtn);
		yuebtn=(TextView)findViewById(R.id.yuebtn);
		yearbtn=(TextView)findViewById(R.id.yearbtn);
		totalbtn=(TextView)findViewById(R.id.totalbtn);

		plantline.setVisibility(View.VISIBLE);
		plantbar.setVisibility(View.INVISIBLE);
	
		//收益
		dayIncomeIv = (ImageView) findViewById(R.id.iv1);
		totalIncomeIv = (ImageView) findViewById(R.id.iv2);
		// Income icons follow the device language: Chinese, Portuguese and Swedish have their own
		// drawables, and every other language uses the English set.
		String lang = Locale.getDefault().getLanguage();
		if(lang.equals("zh")){
			dayIncomeIv.setBackgroundResource(R.drawable.mainfar_dayshouyi);
			totalIncomeIv.setBackgroundResource(R.drawable.mainfar_leijisy);
		}else if(lang.equals("pt")){
			dayIncomeIv.setBackgroundResource(R.drawable.mainfar_dayshouyi_pt);
			totalIncomeIv.setBackgroundResource(R.drawable.mainfar_leijisy_pt);
		}else if (lang.equals("sv")){
			dayIncomeIv.setBackgroundResource(R.drawable.mainfar_dayshouyi_sv);
			totalIncomeIv.setBackgroundResource(R.drawable.mainfar_leijisy_sv);
		}else{
			dayIncomeIv.setBackgroundResource(R.drawable.mainfar_dayshouyi_en);
			totalIncomeIv.setBackgroundResource(R.drawable.mainfar_leijisy_en);
		}
		
		// A warsize of zero selects mainfar_alarm_wi and any other value selects mainfar_alarm;
		// the button opens AlarmAct either way.
		if (warsize == 0) {
			top_rightview.setBackgroundDrawable(getResources().getDrawable(R.drawable.mainfar_alarm_wi));
		} else {
			top_rightview.setBackgroundDrawable(getResources().getDrawable(R.drawable.mainfar_alarm));
		}
		
		top_rightview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,AlarmAct.class);
				context.startActivity(intent);
			}
		});
		daybtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dayBtnClick();
			}
		});
		
		// Month tab: bars of per-day energy, labelled from monthunit (for example, monthunit 2
		// gives "GWh"), with mounth shown as the headline figure.
		yuebtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				plantline.setVisibility(View.INVISIBLE);
			    plantbar.setVisibility(View.VISIBLE);
			    if(monthunit==3)
			    	plantbar.initView(monthdatals, false,false,"TWh");
			    else if(monthunit==2)
			    	plantbar.initView(monthdatals, false,false,"GWh");
			     else if(monthunit==1)
				     plantbar.initView(monthdatals, false,false,"MWh");	
			     else
					   plantbar.initView(monthdatals, false,false,"kWh");	
				    	
				 daybtn.setBackgroundDrawable(null);
			     yuebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.littleshapeborder));
			     yearbtn.setBackgroundDrawable(null);
			     totalbtn.setBackgroundDrawable(null);
				 daybtn.setTextColor(getResources().getColor(R.color.green));
			     yuebtn.setTextColor(getResources().getColor(R.color.white));
			     yearbtn.setTextColor(getResources().getColor(R.color.green));
			     totalbtn.setTextColor(getResources().getColor(R.color.green));
			     daytv.setText(getResources().getString(R.string.mounthfdl));															    
			     daysum.setText(mounth);
			}
		});
		// Year tab: bars of per-month energy, labelled from yearunit, with yeardata as the
		// headline figure.
		yearbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				plantline.setVisibility(View.INVISIBLE);
			    plantbar.setVisibility(View.VISIBLE);

			    if(yearunit==3)
			    	plantbar.initView(yeardatals, true,true,"TWh");
			    else if(yearunit==2)
			    	plantbar.initView(yeardatals, true,true,"GWh");
			   else if(yearunit==1)
				   plantbar.initView(yeardatals, true,true,"MWh");
			   else
				  plantbar.initView(yeardatals, true,true,"kWh");

				 daybtn.setBackgroundDrawable(null);
			     yuebtn.setBackgroundDrawable(null);
			     yearbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.littleshapeborder));
			     totalbtn.setBackgroundDrawable(null);
			     daybtn.setTextColor(getResources().getColor(R.color.green));
			     yuebtn.setTextColor(getResources().getColor(R.color.green));
			     yearbtn.setTextColor(getResources().getColor(R.color.white));
			     totalbtn.setTextColor(getResources().getColor(R.color.green));
			     daytv.setText(getResources().getString(R.string.yearfdl));															    
			     daysum.setText(yeardata);
			}
		});
		// Total tab: bars of per-year energy labelled from totalunit; it does not touch daytv or
		// daysum, so they keep the text of the tab chosen before.
		totalbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				plantline.setVisibility(View.INVISIBLE);
			    plantbar.setVisibility(View.VISIBLE);
			    if(totalunit==3)
			    	plantbar.initView(totalls, true,true,"TWh");
			    else if(totalunit==2)
			    	plantbar.initView(totalls, true,true,"GWh");
			     else if(totalunit==1)
					    plantbar.initView(totalls, true,true,"MWh");
			     else
					    plantbar.initView(totalls, true,true,"kWh");
				 daybtn.setBackgroundDrawable(null);
			     yuebtn.setBackgroundDrawable(null);
			     yearbtn.setBackgroundDrawable(null);
			     totalbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.littleshapeborder));
			     daybtn.setTextColor(getResources().getColor(R.color.green));
			     yuebtn.setTextColor(getResources().getColor(R.color.green));
			     yearbtn.setTextColor(getResources().getColor(R.color.green));
			     totalbtn.setTextColor(getResources().getColor(R.color.white));
			}
		});
		
		// Starts the request chain; the rest of the chain runs from the handler branches.
		queryPlantsActiveOuputPowerCurrent();
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs this view, and all view updates below run on that thread.
	 */
	Handler handler = new Handler() {
		// Chain order: live power, nominal capacity, lifetime statistic, one-day statistic, month
		// energy, year energy, one-day power curve, per-day energy of the month, per-month energy
		// of the year, then per-year totals.
		public void handleMessage(Message msg) {

			// If the per-year branch throws, the chain stops there. The other branches also send
			// the next request from their catch blocks.
			if(msg.what==queryPlantsActiveOuputPowerCurrentUrl.hashCode()){
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// When desc is not ERR_NONE, the views keep their old values, but the next
					// query is still sent.
					if(object.optString("desc").equals("ERR_NONE")){
						JSONObject obj=object.optJSONObject("dat");
						String outputPower=obj.optString("outputPower");
						if (!TextUtils.isEmpty(outputPower)) {

							// Keeps one digit after the decimal point, so "12.345" becomes "12.3"
							// and "1500" stays whole. The same cut is applied to every figure below.
							allgonglv = Utils.cutDecimals(outputPower, 1);
						}else allgonglv="0.0";
						allrepowertv.setText(allgonglv);
					}
					// Capacity is queried after live power because the dial ratio in the next
					// branch divides the allgonglv written here.
					QuerytotalRoom();
				}catch (Exception e) {
					e.printStackTrace();
					QuerytotalRoom();
				}
			}else if(QuerytotalRoomurl.hashCode()==msg.what){
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						String room = obj.optString("nominalPower");
						// An empty capacity falls back to "0.0".
						if(!room.equals("")&&room!=null){
						  alllonglaing = Utils.cutDecimals(room, 1);
						}else alllonglaing=	"0.0";
						allzhuangjirltv.setText(alllonglaing);
						// Example: power 30.0 and capacity 50.0 give 0.6, and power above capacity
						// is capped at 1.0. With capacity 0.0, a positive power gives Infinity,
						// which the cap also turns into 1.0. Non-numeric text throws and skips the
						// dial update.
						float count=Float.parseFloat(allgonglv)/Float.parseFloat(alllonglaing);
						if(count>=1.0f){
							count=1.0f;
						}
						
						dialRatio=count;
						dialNominalPower=Float.parseFloat(alllonglaing);
						
						chartview1.setCurrentStatus(count, Float.parseFloat(alllonglaing), context, true);
						chartview1.invalidate();
					}
					queryPlantsProfitStatistic();
				} catch (Exception e) {
					e.printStackTrace();
					queryPlantsProfitStatistic();
				}
			}
			else if(queryPlantsProfitStatisticurl.hashCode()==msg.what){
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						// Lifetime energy, profit and co2 go to leijifdsum, leijisy and the so2
						// view; the local co2s hides the field of the same name.
						String energy = obj.optString("energy");
						String profit = obj.optString("profit");
						String co2s = obj.optString("co2");
						
						profit = Utils.cutDecimals(profit, 1);
						co2s = Utils.cutDecimals(co2s, 1);
						energy = Utils.cutDecimals(energy, 1);

						leijifdsum.setText(energy);
						leijisy.setText(profit);
						so2.setText(co2s);
					}
					queryPlantsProfitStatisticOneDay();
					
				} catch (Exception e) {
					e.printStackTrace();
					queryPlantsProfitStatisticOneDay();
				}
				
			}
			else if(queryPlantsProfitStatisticOneDayurl.hashCode()==msg.what){
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						// One-day profit and co2 are shown at once, but the day's energy is only
						// kept in days until dayBtnClick writes it to daysum.
						String profit = obj.optString("profit");
						String co2s = obj.optString("co2");
						String energy = obj.optString("energy");
						profit = Utils.cutDecimals(profit, 1);
						co2s = Utils.cutDecimals(co2s, 1);
						days= Utils.cutDecimals(energy, 1);
						
						dayshouyi.setText(profit);
						co2.setText(co2s);
					}
					queryPlantsEnergyMonth();
				} catch (Exception e) {
					queryPlantsEnergyMonth();
					e.printStackTrace();
				}
				
				
			}
			
			else if(queryPlantsEnergyMonthUrl.hashCode()==msg.what){
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if(object.optString("desc").equals("ERR_NONE")){
						JSONObject obj=object.optJSONObject("dat");
						String energy=obj.optString("energy");
						// Kept for the month tab; it is not shown until yuebtn is clicked.
						mounth = Utils.cutDecimals(energy, 1);
					}
					queryPlantsEnergyYear();
				} catch (Exception e) {
					queryPlantsEnergyYear();
					e.printStackTrace();
				}
				
			}
			else if(queryPlantsEnergyYearUrl.hashCode()==msg.what){
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
						String energy = obj.optString("energy");
						// Kept for the year tab; it is not shown until yearbtn is clicked.
						yeardata= Utils.cutDecimals(energy, 1);
					}
					queryPlantActiveOuputPowerOneDay();
				} catch (Exception e) {
					queryPlantActiveOuputPowerOneDay();
					e.printStackTrace();
				}
			}
			
			else if (queryPlantsProfitStatisticMonthUrl.hashCode() == msg.what) {
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						if (object.optString("desc").equals("ERR_NONE")) {
						   JSONObject obj = object.optJSONObject("dat");
							String profit = obj.optString("profit");
							String co2s = obj.optString("co2");
							String energy = obj.optString("energy");
							
							 profit = Utils.cutDecimals(profit, 1);
							 co2s = Utils.cutDecimals(co2s, 1);
							 mounth = Utils.cutDecimals(energy, 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			
			
			else if (queryPlantsProfitStatisticYearUrl.hashCode() == msg.what) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.optString("desc").equals("ERR_NONE")) {
						JSONObject obj = object.optJSONObject("dat");
								String profit = obj.optString("profit");
								String co2s = obj.optString("co2");
								String energy = obj.optString("energy");
								profit = Utils.cutDecimals(profit, 1);
								co2s = Utils.cutDecimals(co2s, 1);
								yeardata = Utils.cutDecimals(energy, 1);
							}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			else if(queryPlantActiveOuputPowerOneDayurl.hashCode()==msg.what){

				// Cleared before parsing, so if parsing fails at entry i, only the first i points
				// stay for the chart.
				xlist.clear();
				ylist.clear();
				try {
					JSONObject object = new JSONObject(msg.obj.toString());

					JSONObject obj=object.optJSONObject("dat");
					JSONArray array=obj.optJSONArray("outputPower");
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob=array.optJSONObject(i);
						// ts is rewritten from "yyyy-MM-dd HH:mm:ss" to "HH:mm" for the x axis;
						// this branch does not check desc, and a missing dat or outputPower throws
						// into the catch below.
						String key=Utils.getFormatDate(ob.optString("ts"),"yyyy-MM-dd HH:mm:ss","HH:mm");
						xlist.add(key);
						float val=Float.parseFloat(ob.optString("val"));
						ylist.add(val);
						
					}
					Querymontheverydaypower();
				} catch (Exception e) {
					e.printStackTrace();
					Querymontheverydaypower();
				}
				
				
			}
			
			else if(Querymontheverydaypowerurl.hashCode()==msg.what){
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// Cleared before desc is checked, so a reply that is not ERR_NONE leaves the
					// month tab with no bars.
					monthdatals.clear();
					if(object.optString("desc").equals("ERR_NONE")){
						JSONObject obj=object.optJSONObject("dat");
						JSONArray array=obj.optJSONArray("perday");
						for (int i = 0; i < array.length(); i++) {
							Kv kv=new Kv();
							JSONObject ob=array.optJSONObject(i);
							String va=ob.optString("val");
							String key=Utils.getFormatDate(ob.optString("ts"),"yyyy-MM-dd HH:mm:ss","dd");
							kv.setVal(va);
							kv.setKey(key);
							monthdatals.add(kv);
						}
						// Three passes with rising thresholds, where the last threshold any value
						// crosses sets the flags. Example: 500 and 2500000 first set MWh, then
						// GWh, so monthunit becomes 2.
						boolean mwh=false;
						boolean gwh=false;
						boolean twh=false;
						for(int i=0;i<monthdatals.size();i++){
							float va=Float.parseFloat(monthdatals.get(i).getVal());
							if (va>1000) {
								mwh=true;
								twh=false;
								gwh=false;
								monthunit=1;
							}
						}
						for(int i=0;i<monthdatals.size();i++){
							float va=Float.parseFloat(monthdatals.get(i).getVal());
							if (va>1000000) {
								gwh=true;
								twh=false;
								mwh=false;
								monthunit=2;
							}
						}
						
						for(int i=0;i<monthdatals.size();i++){
							float va=Float.parseFloat(monthdatals.get(i).getVal());
							if (va>1000000000) {
								gwh=false;
								twh=true;
								mwh=false;
								monthunit=3;
							}
						}
						// Every value is divided by the one chosen factor: with GWh, 2500000
						// becomes 2.5 and 500 becomes 0.0005.
						for(int i=0;i<monthdatals.size();i++){
							float va=Float.parseFloat(monthdatals.get(i).getVal());
							if (mwh) {
								va=(float)(va/1000);
							}
							if (gwh) {
								va=(float)(va/1000000);
							}
							if (twh) {
								va=(float)(va/1000000000);
							}
							// Stored back as text through string concatenation of a float, so
							// small results can come out in exponent form such as "5.0E-4".
							monthdatals.get(i).setVal(""+va);
						}
					}
					Queryyeareverymonthpower();
				} catch (Exception e) {
					e.printStackTrace();
					Queryyeareverymonthpower();
				}
				
				
			}
			
			
			else if(Queryyeareverymonthpowerurl.hashCode()==msg.what){
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// Same unit scheme as the month branch, applied to per-month values with
					// month-number keys and recorded in yearunit.
					yeardatals.clear();
					if(object.optString("desc").equals("ERR_NONE")){
				    JSONObject obj=object.optJSONObject("dat");
					JSONArray array=obj.optJSONArray("permonth");
						for (int i = 0; i < array.length(); i++) {
							Kv kv=new Kv();
							JSONObject ob=array.optJSONObject(i);
							String va=ob.optString("val");
							String key=Utils.getFormatDate(ob.optString("ts"),"yyyy-MM-dd HH:mm:ss","MM");
							kv.setVal(va);
							kv.setKey(key);
							yeardatals.add(kv);
						}
						boolean mwh=false;
						boolean gwh=false;
						boolean twh=false;
						for(int i=0;i<yeardatals.size();i++){
							float va=Float.parseFloat(yeardatals.get(i).getVal());
							if (va>1000) {
								mwh=true;
								twh=false;
								gwh=false;
								yearunit=1;
							}
						}
						
						for(int i=0;i<yeardatals.size();i++){
							float va=Float.parseFloat(yeardatals.get(i).getVal());
							if (va>1000000) {
								gwh=true;
								twh=false;
								mwh=false;
								yearunit=2;
							}
						}
						
						for(int i=0;i<yeardatals.size();i++){
							float va=Float.parseFloat(yeardatals.get(i).getVal());
							if (va>1000000000) {
								gwh=false;
								twh=true;
								mwh=false;
								yearunit=3;
							}
						}
						for(int i=0;i<yeardatals.size();i++){
							float va=Float.parseFloat(yeardatals.get(i).getVal());
							if (mwh) {
								va=(float)(va/1000);
							}
							if (gwh) {
								va=(float)(va/1000000);
							}
							if (twh) {
								va=(float)(va/1000000000);
							}
							yeardatals.get(i).setVal(""+va);
						}
						
					}
					queryPlantsEnergyTotalPerYear();
				} catch (Exception e) {
					// A failure here still moves on to the per-year query.
					queryPlantsEnergyTotalPerYear();
				}
				
				
			}
			
			else if(queryPlantsEnergyTotalPerYearurl.hashCode()==msg.what){
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// Same unit scheme again, for per-year values keyed by four-digit year and
					// recorded in totalunit.
					totalls.clear();
					if(object.optString("desc").equals("ERR_NONE")){
				    JSONObject obj=object.optJSONObject("dat");
					JSONArray array=obj.optJSONArray("peryear");
						for (int i = 0; i < array.length(); i++) {
							Kv kv=new Kv();
							JSONObject ob=array.optJSONObject(i);
							String va=ob.optString("val");
							String key=Utils.getFormatDate(ob.optString("ts"),"yyyy-MM-dd HH:mm:ss","yyyy");
							kv.setVal(va);
							kv.setKey(key);
							totalls.add(kv);
						}
						
						boolean mwh=false;
						boolean gwh=false;
						boolean twh=false;
						for(int i=0;i<totalls.size();i++){
							float va=Float.parseFloat(totalls.get(i).getVal());
							if (va>1000) {
								mwh=true;
								twh=false;
								gwh=false;
								totalunit=1;
							}
						}
						for(int i=0;i<totalls.size();i++){
							float va=Float.parseFloat(totalls.get(i).getVal());
							if (va>1000000) {
								gwh=true;
								twh=false;
								mwh=false;
								totalunit=2;
							}
						}
						for(int i=0;i<totalls.size();i++){
							float va=Float.parseFloat(totalls.get(i).getVal());
							if (va>1000000000) {
								gwh=false;
								twh=true;
								mwh=false;
								totalunit=3;
							}
						}
						
						for(int i=0;i<totalls.size();i++){
							float va=Float.parseFloat(totalls.get(i).getVal());
							if (mwh) {
								va=(float)(va/1000);
							}
							if (gwh) {
								va=(float)(va/1000000);
							}
							if (twh) {
								va=(float)(va/1000000000);
							}
							totalls.get(i).setVal(""+va);
						}
						
						// Pads the total tab to at least three bars by adding zero-valued entries
						// at the front with the fixed keys "2015" and "2016". Example: one entry
						// becomes "2015", "2016", then that entry.
						if (totalls.size()==1) {
							Kv k=new Kv();
							k.setKey("2016");
							k.setVal("0.0");
							totalls.add(0, k);
							Kv kk=new Kv();
							kk.setKey("2015");
							kk.setVal("0.0");
							totalls.add(0, kk);
						}else if (totalls.size()==2) {
							Kv k=new Kv();
							k.setKey("2015");
							k.setVal("0.0");
							totalls.add(0, k);
						}
						
						
					}
					// Runs at the end of every pass, so each five-minute refresh switches the view
					// back to the day tab whichever tab was open.
					dayBtnClick();
					// Schedules the next pass 300000 ms (five minutes) later; this is the only
					// place run is posted.
					handler.postDelayed(run,1000*60*5);
					if(dialog!=null){
						dialog.dismiss();
					}
				} catch (Exception e) {
					// A failure here also skips the day-tab redraw and leaves the progress dialog
					// showing.
					e.printStackTrace();
				}
			}
			
		};
	};

	/**
	 * Each run restarts the whole chain from the live-power query and does not repost itself; the
	 * per-year branch does that.
	 */
	Runnable run=new Runnable() {
		
		@Override
		public void run() {
			queryPlantsActiveOuputPowerCurrent();
		}
	};
	
	/**
	 * Each request method builds the action query with Misc.printf2Str, turns it into a full URL
	 * with Utils.ownervenderfomaturl, and stores it in its field before sending so the handler can
	 * match the reply.
	 */
	private void queryPlantsActiveOuputPowerCurrent() {//实时总功率
		String str=Misc.printf2Str("&action=queryPlantsActiveOuputPowerCurrent","");
		queryPlantsActiveOuputPowerCurrentUrl = Utils.ownervenderfomaturl(context,str);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsActiveOuputPowerCurrentUrl, false, "...");
	}

	/**
	 * Sent only after the live-power reply, so the dial ratio uses the fresh power figure.
	 */
	private void QuerytotalRoom() {//设备总容量
		String str=Misc.printf2Str("&action=queryPlantsNominalPower","");
		QuerytotalRoomurl = Utils.ownervenderfomaturl(context,str);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, QuerytotalRoomurl, false, "电站数据加载中...");
	}
 
	private void queryPlantsEnergyMonth() {
		String str=Misc.printf2Str("&action=queryPlantsEnergyMonth","");
		queryPlantsEnergyMonthUrl = Utils.ownervenderfomaturl(context,str);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsEnergyMonthUrl, false, "电站数据加载中...");	
	}
	private void queryPlantsEnergyYear() {
		String str=Misc.printf2Str("&action=queryPlantsEnergyYear","");
		queryPlantsEnergyYearUrl = Utils.ownervenderfomaturl(context,str);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsEnergyYearUrl, false, "电站数据加载中...");	
	}
	
	private void Querymontheverydaypower() {//当月每日发电量
		String str=Misc.printf2Str("&action=queryPlantsEnergyMonthPerDay","");
		Querymontheverydaypowerurl = Utils.ownervenderfomaturl(context,str);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, Querymontheverydaypowerurl, false, "电站数据加载中...");
	}
	private void Queryyeareverymonthpower() {//当年每月发电量
		String str=Misc.printf2Str("&action=queryPlantsEnergyYearPerMonth","");
		Queryyeareverymonthpowerurl = Utils.ownervenderfomaturl(context,str);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, Queryyeareverymonthpowerurl, false, "电站数据加载中...");
	}

	private void queryPlantActiveOuputPowerOneDay() {//当日输出功率情况
		String str=Misc.printf2Str("&action=queryPlantsActiveOuputPowerOneDay","");
		queryPlantActiveOuputPowerOneDayurl = Utils.ownervenderfomaturl(context,str);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantActiveOuputPowerOneDayurl, false, "电站数据加载中...");
	}
	
	/**
	 * The last request of the chain; its reply fills the total tab, ends the pass and schedules
	 * the next one.
	 */
	private void queryPlantsEnergyTotalPerYear() {//每年产生电量情况
		String str=Misc.printf2Str("&action=queryPlantsEnergyTotalPerYear","");
		queryPlantsEnergyTotalPerYearurl = Utils.ownervenderfomaturl(context,str);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsEnergyTotalPerYearurl, false, "电站数据加载中...");
	}
	
	private void queryPlantsProfitStatistic() {//电站统计数据
		String str=Misc.printf2Str("&action=queryPlantsProfitStatistic","");
		queryPlantsProfitStatisticurl = Utils.ownervenderfomaturl(context,str);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsProfitStatisticurl, false, "电站数据加载中...");
	}
	private void queryPlantsProfitStatisticOneDay() {//当日统计数据
		String str=Misc.printf2Str("&action=queryPlantsProfitStatisticOneDay","");
		queryPlantsProfitStatisticOneDayurl = Utils.ownervenderfomaturl(context,str);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsProfitStatisticOneDayurl, false, "电站数据加载中...");
	}
	
	private void queryPlantsProfitStatisticMonth() {//当月统计数据
		String str=Misc.printf2Str("&action=queryPlantsProfitStatisticMonth","");
		queryPlantsProfitStatisticMonthUrl = Utils.ownervenderfomaturl(context,str);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsProfitStatisticMonthUrl, false, "电站数据加载中...");
	}
	
	private void queryPlantsProfitStatisticYear() {//当年统计数据
		String str=Misc.printf2Str("&action=queryPlantsProfitStatisticYear","");
		queryPlantsProfitStatisticYearUrl = Utils.ownervenderfomaturl(context,str);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler, queryPlantsProfitStatisticYearUrl, false, "电站数据加载中...");
	}
	
	/**
	 * Day tab: a filled line chart of today's power points in kW, with the day's energy as the
	 * headline figure; called by the day button and at the end of each pass.
	 */
	private void dayBtnClick(){
		plantline.setVisibility(View.VISIBLE);
        plantbar.setVisibility(View.INVISIBLE);
	    plantline.initview(xlist, ylist, "", "kW");		    	
	    plantline.setDrawFilled(true);
		daybtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.littleshapeborder));
	    yuebtn.setBackgroundDrawable(null);
		yearbtn.setBackgroundDrawable(null);
		totalbtn.setBackgroundDrawable(null);
		daybtn.setTextColor(getResources().getColor(R.color.white));
		yuebtn.setTextColor(getResources().getColor(R.color.green));
		yearbtn.setTextColor(getResources().getColor(R.color.green));
        totalbtn.setTextColor(getResources().getColor(R.color.green));
        daytv.setText(getResources().getString(R.string.dayfdl));
        // days is null until the one-day statistic reply has arrived, so before that daysum shows
        // no figure.
        daysum.setText(days);
	}
	
}
