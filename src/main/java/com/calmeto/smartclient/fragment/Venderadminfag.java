/*
 * Drives a vendor account screen with three tabs (plant owners without a group, distributors
 * without a group, and account groups) plus a search list that takes the place of the active tab.
 * Each request builds a URL, stores it in a field and hands it to NetWorkUtil together with one of
 * two Handlers. The handlers expect the reply Message's what to equal that URL's hashCode, so each
 * branch compares msg.what with a stored URL to tell which request answered. Groups load as a
 * chain: the group list first, then one group's members at a time through the shared childIndex,
 * with extra member pages tracked in loadMoreMap. Each list keeps its own page index and total,
 * with a fixed page size of 10. The XListView callbacks read currentMode and currentType to choose
 * which list to reload or extend.
 */
package com.calmeto.smartclient.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.AdddislActivity;
import com.calmeto.smartclient.GroupsManageAct;
import com.calmeto.smartclient.HomeActivi;
import com.calmeto.smartclient.VenderSubAccountManageActivity;
import com.calmeto.smartclient.VenderedadminAct;
import com.calmeto.smartclient.adapter.GroupAccountExpandableAdapter;
import com.calmeto.smartclient.adapter.JingxiaoshangAdapter;
import com.calmeto.smartclient.bean.GroupBean;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;
import com.calmeto.smartclient.ui.CustomProgressDialog;
import com.calmeto.smartclient.utils.Misc;
import com.calmeto.smartclient.utils.NetWorkUtil;
import com.calmeto.smartclient.utils.SharedPreferencesUtils;
import com.calmeto.smartclient.utils.Utils;
import com.calmeto.smartclient.vender.UsermanagementAct;
import com.calmeto.smartclient.xlistview.XListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Venderadminfag extends Fragment implements XListView.IXListViewListener {
	private static final String TAG = Venderadminfag.class.getSimpleName();
	//搜索属性start
	private EditText edtext;
	/**
	 * Tapping this runs the search on the text in edtext; blank text returns to the current tab
	 * instead.
	 */
	private TextView sousuo;
	/**
	 * Shown only while currentMode is MODE_SEARCH, and it shares one adapter and one data list for
	 * all three tab types.
	 */
	private XListView searchResultLv;
	/**
	 * currentMode decides whether onRefresh and onLoadMore page the search list or the tab lists;
	 * setTitleSelected resets it to MODE_NORMAL and switchToSearchMode sets MODE_SEARCH.
	 */
	private static final int MODE_NORMAL = 1;
	private static final int MODE_SEARCH = 2;
	private int currentMode = MODE_NORMAL;
	//搜索属性end
	public static final int TYPE_OWNER = 1;
	/**
	 * These tab codes select the visible list, and also go to VenderedadminAct as EXTRA_TYPE, so
	 * their values are shared with that screen.
	 */
	public static final int TYPE_DISTRIBUTOR = 2;
	public static final int TYPE_GROUP = 3;
	private ImageView iv;
	private RelativeLayout top_lfet, topright_view;
	private TextView jingxiaos, dianzhanyezhu, jxslb;
	private XListView jingxiaolistview;
	private TextView guanlitv;
	private ImageView manageIv;
	/**
	 * Each JingxiaoshangAdapter is built around one of these lists, so they are only cleared and
	 * appended to in place; assigning a new list would leave the adapter showing the old one.
	 */
	private List<Jingxiaoshangbean> yezhudata = new ArrayList<Jingxiaoshangbean>();
	private Context context;
	private XListView yezhulistview;
	private JingxiaoshangAdapter jingadapter, yezhuadapter;
	private List<Jingxiaoshangbean> jingxiaodata = new ArrayList<Jingxiaoshangbean>();
	/**
	 * Server-reported total for the paged distributor query, compared against the page index to
	 * decide whether loading more stays enabled.
	 */
	private int alldistsize;
	/**
	 * True only while the distributor tab is selected; passed to AdddislActivity as the
	 * "usertyple" extra.
	 */
	private boolean usertyple=false;
	private JingxiaoshangAdapter searchResultAdapter;
	private List<Jingxiaoshangbean> searchResultData = new ArrayList<Jingxiaoshangbean>();
	/**
	 * Set only in the queryDists and queryPlantOwners reply branches, where it decides whether the
	 * next step of the start-up chain runs or the progress dialog closes.
	 */
	private boolean isfirst=true;
	private int allownersize;
	/**
	 * Sent as the "qid" extra when HomeActivi is opened after a browse-permission reply.
	 */
	private int uid;
	/**
	 * Both group member queries pass ORDER_BY_ASC; the descending value is declared alongside it.
	 */
	private static final String ORDER_BY_ASC="ascAccountName";
	private static final String ORDER_BY_DESC="descAccountName";
	private Dialog addGroupDialog;
	private ImageView groupAddIv;
	private TextView groupTitleTv;
	private PullToRefreshExpandableListView groupListView;
	private GroupAccountExpandableAdapter groupExpandAdapter;
	/**
	 * Group headers in server order; childIndex indexes into this list while members load.
	 */
	private List<GroupBean> groupData=new ArrayList<GroupBean>();
	/**
	 * Member lists keyed by group id. The expandable adapter reads this map, so entries are added
	 * in place.
	 */
	private Map<String, List<Jingxiaoshangbean>> childData=new HashMap<String, List<Jingxiaoshangbean>>();
	/**
	 * Starts as TYPE_OWNER; it only changes through setTitleSelected.
	 */
	private int currentType = TYPE_OWNER;
	/**
	 * Each URL field holds the most recent request of its kind. A later request of the same kind
	 * overwrites it, so a reply to an older one no longer matches any branch.
	 */
	private String addNewGroupUrl = "";
	private String queryAllAccountUrl = "";
	private String queryDistsByNameUrl = "";
	/**
	 * Page indices start at 0. The unclassified ones are reset to 0 on refresh and on a RESULT_OK
	 * return from a child activity.
	 */
	private int distpage = 0;
	private int ownerpage = 0;
	private int unclassfiedDistPageIndex = 0;
	private int unclassfiedOwnersPageIndex = 0;
	String queryDistsurl="";
	private String name="";
	private String queryPlantOwnersByNameUrl = "";
	String queryPlantOwnersurl="";
	String applyBrowsePermissionurl="";
	/**
	 * Totals from the last unclassified replies. onLoadMore compares them against the next page
	 * index before it requests another page.
	 */
	private int unclassifiedDistsSize;
	private int unclassifiedOwnersSize;
	private String queryUnclassfiedDistsUrl = "";
	private String queryUnclassfiedOwnersUrl = "";
	private String queryGroupUrl = "";
	private String queryGroupMemberUrl = "";
	private String queryLoadMoreUrl = "";
	CustomProgressDialog dialog;
	/**
	 * Maps a load-more URL to the group id it pages, so the reply, which carries only msg.what,
	 * can be routed to the right child list.
	 */
	private HashMap<String, String> loadMoreMap=new HashMap<String,String>();
	/**
	 * Position in groupData whose members are being fetched. Only one member request runs at a
	 * time, and this index advances after each reply.
	 */
	private int childIndex=0;
	/**
	 * Receives the group list, group member and add-group replies. The chain of member requests
	 * runs entirely through this handler.
	 */
	private Handler groupHandler = new Handler () {
		
		@Override
		public void handleMessage(Message msg) {
			// The group list reply resets all group state, including pending load-more entries,
			// before rebuilding, so a reload replaces the old groups instead of adding to them.
			if (msg.what == queryGroupUrl.hashCode()) {		
                try {
                	groupData.clear();
                	childData.clear();
                	loadMoreMap.clear();
                    childIndex=0;
                	JSONObject object = new JSONObject(msg.obj.toString());
                    String desc = object.optString("desc");
                    if(desc.equals("ERR_NONE")){
                    	JSONObject dat = object.optJSONObject("dat");
                    	JSONArray groupJArr = dat.optJSONArray("group");
                    	// A missing or failed reply leaves groupData empty, which takes the else
                    	// branch below and ends the refresh without member requests.
                    	for(int i = 0; i < groupJArr.length(); i++) {
                    		JSONObject groupObj = groupJArr.optJSONObject(i);
                    		String id = groupObj.optString("id");
                    		// This local name hides the search-term field name inside the loop;
                    		// the field keeps its value.
                    		String name = groupObj.optString("name");
                    		long memberCount = groupObj.optLong("memberCount");
                    		GroupBean groupBean = new GroupBean();
                    		groupBean.id = id;
                    		groupBean.name = name;
                    		groupBean.memberCount = memberCount;
                    		groupData.add(groupBean);
                    	}
                    }
                    // With at least one group, the first member page of group 0 is requested, and
                    // the member branch continues the chain. Example: with 3 groups, the requests
                    // run for index 0, then 1, then 2.
                    if(groupData.size()>0){
                    	queryGroupMember(groupData.get(childIndex).id,ORDER_BY_ASC,0);
                    }else{
	                	// No groups means no member chain, so the pull-to-refresh spinner has to
	                	// be stopped here.
	                	groupListView.onRefreshComplete();
	                	groupListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.xlistview_header_last_time)+ Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
	                	
                    }
                    groupExpandAdapter.notifyDataSetChanged();
                    dismissDialog();
                } catch (Exception e) {
                	// A parse error stops the chain here: no member request is sent, and the
                	// spinner and dialog are cleared.
                	Log.e(TAG, "" + e.toString());
                	groupListView.onRefreshComplete();
                	groupExpandAdapter.notifyDataSetChanged();
                    dismissDialog();
                }
			} else if(msg.what == queryGroupMemberUrl.hashCode()){
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					// The reply is credited to groupData[childIndex]. The index is advanced only
					// after this point, so the next request's reply lands on the next group.
					List<Jingxiaoshangbean> child = childData.get(groupData.get(childIndex).id);
					if(child==null){
						child=new ArrayList<Jingxiaoshangbean>();
		        		childData.put(groupData.get(childIndex).id, child);
					}
					String desc = object.optString("desc");
                    if(desc.equals("ERR_NONE")){
                    	JSONObject dat = object.optJSONObject("dat");
                    	JSONArray accountArr = dat.optJSONArray("account");
                		// Only the first page of 10 members is appended per group; further pages
                		// come from the child click load-more path.
                		for(int i = 0; i < accountArr.length(); i++) {
                			JSONObject obj = accountArr.getJSONObject(i);
                			Jingxiaoshangbean bean = newInstance(obj);
                			child.add(bean);
                		}
						// Go on while a later group exists. Example: with 3 groups and childIndex
						// 1, 3 > 2 holds, so the index moves to 2 and group 2 is queried; at 2, 3
						// > 3 fails and the chain ends.
						if(groupData.size()>childIndex+1){
							childIndex++;
							queryGroupMember(groupData.get(childIndex).id,ORDER_BY_ASC,0);
						}else{
	                		groupListView.onRefreshComplete();
	                		groupListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.xlistview_header_last_time)+ Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		                	groupExpandAdapter.notifyDataSetChanged();
	                        dismissDialog();
						}
                	} else {
                    	// A non-success reply still moves on to the next group, so one failing
                    	// group does not leave the others unloaded.
                    	if(groupData.size()>childIndex+1){
							childIndex++;
							queryGroupMember(groupData.get(childIndex).id,ORDER_BY_ASC,0);
						}else{
	                		groupListView.onRefreshComplete();
	                		groupListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.xlistview_header_last_time)+ Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		                	groupExpandAdapter.notifyDataSetChanged();
	                        dismissDialog();
						}
                	}
				} catch (Exception e) {
					Log.e(TAG, "" + e.toString());
                	// An exception ends the chain at the current group; the later groups get no
                	// member request.
                	groupListView.onRefreshComplete();
                	groupExpandAdapter.notifyDataSetChanged();
                    dismissDialog();
				}
			} else if(msg.what == addNewGroupUrl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					String desc = object.optString("desc");
					// On success the dialog is closed and the whole group list is reloaded, so the
					// new group appears in order. On failure the dialog stays open so the name can
					// be corrected.
					if(desc.equals("ERR_NONE")){
						if(addGroupDialog!=null && addGroupDialog.isShowing()) {
							addGroupDialog.dismiss();
						}
						queryAccountGroup();
					} else {
						Utils.showToast(context, R.string.group_add_fail_tip);
					}	
				} catch (Exception e) {
					Log.e(TAG, "" + e.toString());
				}
			}
		}
	};
	/**
	 * Handles the paged account lists, the search queries, the browse-permission reply and group
	 * load-more pages. Branches are tested in order and the first URL whose hashCode matches wins.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Paged distributor query. Its rows are appended to the same jingxiaodata list that
			// the unclassified distributor query fills.
			if (msg.what == queryDistsurl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					String desc = object.optString("desc");

					if (desc.equals("ERR_NONE")) {
						jingxiaolistview.stopLoadMore();
						jingxiaolistview.stopRefresh();
						JSONObject obje = object.optJSONObject("dat");
						// The total is read only when desc is ERR_NONE, so a failed reply leaves
						// the previous total in place.
						alldistsize = obje.optInt("total");

						JSONArray array = obje.optJSONArray("dist");
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.optJSONObject(i);
							Jingxiaoshangbean bean =newInstance(ob);
							jingxiaodata.add(bean);
						}
						// Load more is disabled once the pages fetched cover the total. Example:
						// total 25, page 1 gives 20 < 25 and stays enabled; page 2 gives 30 >= 25
						// and is disabled.
						if (alldistsize <= (distpage + 1) * 10) {
							jingxiaolistview.setPullLoadEnable (false);
						}
						Log.e("dwb", "jingxiaodata.size:"+jingxiaodata.size());
					}

					jingadapter.notifyDataSetChanged();
					// On the first pass this starts the group list load, which closes the dialog
					// itself, and then clears isfirst; afterwards the dialog is closed here.
					if(isfirst){
						queryAccountGroup();
						isfirst=false;
					}else{
						dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
					Log.e("dwb", "出异常了");
				}
			}else if(queryPlantOwnersurl.hashCode()==msg.what){
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					yezhulistview.stopLoadMore ();
					yezhulistview.stopRefresh ();
					String desc = object.optString("desc");
					if (desc.equals("ERR_NONE")) {
						JSONObject obje = object.optJSONObject("dat");
						allownersize = obje.optInt("total");
						JSONArray plantOwne = obje.optJSONArray("plantOwner");
						for (int i = 0; i < plantOwne.length(); i++) {
							JSONObject obj = plantOwne.optJSONObject(i);
							Jingxiaoshangbean bean =newInstance(obj);
							yezhudata.add(bean);
						}
					}
					yezhuadapter.notifyDataSetChanged ();
					dismissDialog();
					if(allownersize <= (ownerpage + 1) * 10){
						yezhulistview.setPullLoadEnable (false);
					}
				// During the first pass this reply starts the distributor query, which in turn
				// starts the group load; after that it only closes the dialog.
				if (isfirst) {
					queryDists(distpage);
				} else {
					dismissDialog();
				}
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
				}
			} else if (applyBrowsePermissionurl.hashCode()== msg.what) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					String desc = object.optString("desc");
					if (desc.equals("ERR_NONE")) {
						SharedPreferencesUtils.setData(context, "token", object.optJSONObject("dat").optString("token"));
						SharedPreferencesUtils.setData(context, "secret", object.optJSONObject("dat").optString("secret"));
						SharedPreferencesUtils.setData(context, "dat", object.optString("dat").toString());
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("canback", true);
						bundle.putInt("qid", uid);
						intent.putExtras(bundle);
						intent.setClass(context, HomeActivi.class);
						context.startActivity(intent);
					}
					dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (msg.what == queryPlantOwnersByNameUrl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					searchResultLv.stopLoadMore ();
					searchResultLv.stopRefresh ();
					String desc = object.optString("desc");
					if (desc.equals("ERR_NONE")) {
						JSONObject obje = object.optJSONObject("dat");
						// searchResultSize is shared by all three search branches, and onLoadMore
						// reads it to decide whether to fetch the next search page.
						searchResultSize = obje.optInt("total");
						JSONArray plantOwne = obje.optJSONArray("plantOwner");
						for (int i = 0; i < plantOwne.length(); i++) {
							JSONObject obj = plantOwne.optJSONObject(i);
							Jingxiaoshangbean bean =newInstance(obj);
							searchResultData.add(bean);
						}
					}
					// Same cover test as the tab lists. Example: total 8 at page 0 gives 10 >= 8,
					// so loading more is turned off.
					if(searchResultSize <= (searchPageIndex + 1) * 10){
						searchResultLv.setPullLoadEnable (false);
					}else{
						searchResultLv.setPullLoadEnable (true);
					}
					searchResultAdapter.notifyDataSetChanged();
					dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
				}
			}else if (msg.what == queryDistsByNameUrl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());

					String desc = object.optString("desc");

					// Unlike the owner search, this branch stops the footers and updates the
					// load-more flag only on success.
					if (desc.equals("ERR_NONE")) {
						searchResultLv.stopLoadMore();
						searchResultLv.stopRefresh();
						JSONObject obje = object.optJSONObject("dat");
						searchResultSize = obje.optInt("total");

						JSONArray array = obje.optJSONArray("dist");
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.optJSONObject(i);
							Jingxiaoshangbean bean =newInstance(ob);
							searchResultData.add(bean);
						}
						if (searchResultSize <= (searchPageIndex + 1) * 10) {
							searchResultLv.setPullLoadEnable (false);
						}else{
							searchResultLv.setPullLoadEnable (true);
						}
					}
					searchResultAdapter.notifyDataSetChanged();
					dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
					Log.e("dwb", "出异常了");
				}
			} else if (msg.what == queryAllAccountUrl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					searchResultLv.stopLoadMore ();
					searchResultLv.stopRefresh ();
					String desc = object.optString("desc");
					if (desc.equals("ERR_NONE")) {
						JSONObject obje = object.optJSONObject("dat");
						searchResultSize = obje.optInt("total");
						JSONArray plantAll = obje.optJSONArray("account");
						for (int i = 0; i < plantAll.length(); i++) {
							JSONObject obj = plantAll.optJSONObject(i);
							Jingxiaoshangbean bean =newInstance(obj);
							searchResultData.add(bean);
						}
					}
					searchResultAdapter.notifyDataSetChanged ();
					dismissDialog();
					if(searchResultSize <= (searchPageIndex + 1) * 10){
						searchResultLv.setPullLoadEnable (false);
					}else{
						searchResultLv.setPullLoadEnable (true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
				}
			}  else if (msg.what == queryUnclassfiedDistsUrl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());

					String desc = object.optString("desc");
					jingxiaolistview.stopLoadMore();
					jingxiaolistview.stopRefresh();
					// Page 0 means a refresh, so old rows are dropped before the new ones are
					// added; later pages append.
					if (unclassfiedDistPageIndex == 0) {
						jingxiaodata.clear();
					}
					if (desc.equals("ERR_NONE")) {
						JSONObject obje = object.optJSONObject("dat");
						unclassifiedDistsSize = obje.optInt("total");
						JSONArray array = obje.optJSONArray("account");
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.optJSONObject(i);
							Jingxiaoshangbean bean =newInstance(ob);
							jingxiaodata.add(bean);
						}
					}
					// Example: total 35 with page 2 gives 30 < 35, so loading more stays on; at
					// page 3, 40 >= 35 turns it off.
					if (unclassifiedDistsSize <= (unclassfiedDistPageIndex + 1) * 10) {
						jingxiaolistview.setPullLoadEnable (false);
					}else{
						jingxiaolistview.setPullLoadEnable (true);
					}
					Log.e("dwb", "jingxiaodata.size:"+jingxiaodata.size());
					jingadapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
					Log.e("dwb", "出异常了");
				}
			}else if (msg.what == queryUnclassfiedOwnersUrl.hashCode()) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					yezhulistview.stopLoadMore ();
					yezhulistview.stopRefresh ();
					if (unclassfiedOwnersPageIndex == 0) {
						yezhudata.clear();
					}
					String desc = object.optString("desc");
					if (desc.equals("ERR_NONE")) {
						JSONObject obje = object.optJSONObject("dat");
						unclassifiedOwnersSize = obje.optInt("total");
						JSONArray plantOwne = obje.optJSONArray("account");
						for (int i = 0; i < plantOwne.length(); i++) {
							JSONObject obj = plantOwne.optJSONObject(i);
							Jingxiaoshangbean bean =newInstance(obj);
							yezhudata.add(bean);
						}
					}
					yezhuadapter.notifyDataSetChanged ();
					dismissDialog();
					if(unclassifiedOwnersSize <= (unclassfiedOwnersPageIndex + 1) * 10){
						yezhulistview.setPullLoadEnable (false);
					}else{
						yezhulistview.setPullLoadEnable (true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
				}
			}else {
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					String groupId = null;
					Iterator<Map.Entry<String, String>> iterator=loadMoreMap.entrySet().iterator();
					while(iterator.hasNext()){
						Map.Entry<String, String> entry=iterator.next();
						String url=entry.getKey();
						if(url!=null){
							// The entry must match both the hash and the latest load-more URL. It
							// is removed once matched, so a repeated reply is ignored and an
							// older, superseded page is dropped.
							if(msg.what==url.hashCode() && entry.getKey().equals(queryLoadMoreUrl)){
								groupId=entry.getValue();
								iterator.remove();
							}
						}
					}
					// groupId stays null when the map was cleared by a group reload or the URL was
					// superseded; the reply is then discarded without touching the lists.
					if(groupId!=null){
						List<Jingxiaoshangbean> child = childData.get(groupId);
						if(child==null){
							child=new ArrayList<Jingxiaoshangbean>();
			        		childData.put(groupId, child);
						}
						String desc = object.optString("desc");
	                    if(desc.equals("ERR_NONE")){
	                    	JSONObject dat = object.optJSONObject("dat");
	                    	JSONArray accountArr = dat.optJSONArray("account");
	                		for(int i = 0; i < accountArr.length(); i++) {
	                			JSONObject obj = accountArr.optJSONObject(i);
	                			Jingxiaoshangbean bean = newInstance(obj);	                			
	                			child.add(bean);
	                		}
	                		groupExpandAdapter.notifyDataSetChanged();
	                        dismissDialog();
	                	} else {
		                	groupExpandAdapter.notifyDataSetChanged();
	                        dismissDialog();
	                	}
					}
				} catch (Exception e) {
					Log.e(TAG, "load more query error:" + e.toString());
                	groupExpandAdapter.notifyDataSetChanged();
                    dismissDialog();
				}
			}

		}
	};

	/**
	 * Builds all four lists and their adapters, wires the listeners, shows the progress dialog and
	 * starts the owner, distributor and group loads. context is set in onAttach, which the
	 * fragment lifecycle runs before this method.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View venderadmin = inflater.inflate(R.layout.vender_admin, container,
				false);
		top_lfet = (RelativeLayout) venderadmin.findViewById(R.id.top_lfet);
		topright_view = (RelativeLayout) venderadmin.findViewById(R.id.topright_view);
		jingxiaos = (TextView) venderadmin.findViewById(R.id.jingxiaos);
		dianzhanyezhu = (TextView) venderadmin.findViewById(R.id.dianzhanyezhu);
		groupTitleTv = (TextView) venderadmin.findViewById(R.id.tv_group);
		jxslb = (TextView) venderadmin.findViewById(R.id.jxslb);
		jingxiaolistview = (XListView) venderadmin
				.findViewById(R.id.jingxiaolistview);
		guanlitv = (TextView) venderadmin.findViewById(R.id.guanlitv);
		manageIv = (ImageView) venderadmin.findViewById(R.id.iv_manage);
		iv = (ImageView) venderadmin.findViewById(R.id.iv);
		groupAddIv = (ImageView) venderadmin.findViewById(R.id.iv_add_group);
		edtext = (EditText) venderadmin.findViewById(R.id.edtext);
		sousuo = (TextView) venderadmin.findViewById(R.id.sousuo);
		yezhulistview = (XListView) venderadmin.findViewById(R.id.yezhulistview);
		searchResultLv = (XListView) venderadmin.findViewById(R.id.xlv_search_result);
		groupListView = (PullToRefreshExpandableListView) venderadmin.findViewById(R.id.pull_refresh_expandable_list);
		// The divider, its height and the child divider are set on the inner ExpandableListView
		// that the pull-to-refresh wrapper returns.
		groupListView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.horizontallinecolor)));
		groupListView.getRefreshableView().setDividerHeight(Utils.dip2px(getActivity(),1.0F));
		groupListView.getRefreshableView().setChildDivider(new ColorDrawable(getResources().getColor(R.color.horizontallinecolor)));
		groupListView.getRefreshableView().setCacheColorHint(0);
		// Only pull-down refresh is enabled on the group list; more members are paged through
		// child clicks instead.
		groupListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		groupListView.setEmptyView(newEmptyView());
		groupListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.xlistview_header_last_time)+ Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		// Pull-down on the group tab reloads groups here; the XListView onRefresh below does not
		// handle TYPE_GROUP.
		groupListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				queryAccountGroup();
			}
        	
        });
		// A null child marks a load-more row rather than an account. Its page index of -1 only
		// redraws the list, and any other value fetches that page for this group.
		groupListView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Jingxiaoshangbean childData = groupExpandAdapter.getChild(groupPosition, childPosition);
				if(childData==null){
					long loadMorePageIndex=groupExpandAdapter.getLoadMorePageIndex(groupPosition, childPosition);
					if(loadMorePageIndex==-1){
						groupExpandAdapter.notifyDataSetChanged();
					}else{
						queryMoreGroupMember(groupData.get(groupPosition).id,ORDER_BY_ASC,loadMorePageIndex);
					}
				}else{
					startAccountDetailPage(childData);
				}
				// Returning true tells ExpandableListView the click was handled.
				return true;
			}
		});
		groupListView.getRefreshableView().setGroupIndicator(null);
		// The adapter reads groupData and childData directly, so the handlers call
		// notifyDataSetChanged after they change those collections.
		groupExpandAdapter = new GroupAccountExpandableAdapter(context,groupData,childData,new GroupAccountExpandableAdapter.MyClickListener() {
			
			@Override
			public void myOnClick(int position, View v) {
				try {
					// Opens the management screen for that group with the current tab type. An
					// exception from the adapter lookup is only logged.
					startVenderAdminAct(currentType,groupExpandAdapter.getGroup(position).id);
				} catch (Exception e) {
					Log.e(TAG,"group member manage error:" + e.toString());
				}
				
			}
		});
		groupListView.getRefreshableView().setAdapter(groupExpandAdapter);

		setOnclick();
		dialog = new CustomProgressDialog(context,
				getResources().getString(R.string.wanming), R.anim.frame);
		// Shown before the first requests; the reply branches close it through dismissDialog.
		dialog.show();
		jingadapter = new JingxiaoshangAdapter(jingxiaodata, context);
		jingxiaolistview.setAdapter(jingadapter);
		// The two tab lists allow pull-to-refresh and load more; the search list starts with both
		// off until results arrive.
		jingxiaolistview.setPullRefreshEnable (true);
		jingxiaolistview.setPullLoadEnable(true);
		jingxiaolistview.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		jingxiaolistview.setXListViewListener(this);
		
		yezhuadapter=new JingxiaoshangAdapter(yezhudata, context);
		yezhulistview.setAdapter(yezhuadapter);
		yezhulistview.setPullRefreshEnable (true);
		yezhulistview.setPullLoadEnable(true);
		yezhulistview.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		yezhulistview.setXListViewListener(this);
		
		searchResultAdapter=new JingxiaoshangAdapter(searchResultData, getActivity());
		searchResultLv.setAdapter(searchResultAdapter);
		searchResultLv.setPullRefreshEnable (false);
		searchResultLv.setPullLoadEnable(false);
		searchResultLv.setRefreshTime(Utils.DateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		searchResultLv.setXListViewListener(this);

		// The add-group icon starts hidden and is shown only on the group tab by setTitleSelected.
		groupAddIv.setVisibility(View.GONE);
		// The three loads run without waiting on each other; each reply updates only its own list.
		queryUnclassfiedOwners(0);
		queryUnclassfiedDists(0);
		queryAccountGroup();
		return venderadmin;
	}

	/**
	 * Shown by the group list when it has no rows.
	 */
	private View newEmptyView() {
		TextView emptyView = new TextView(context);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(R.string.no_data);
		return emptyView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("dwb","oncreate");
	}
	/**
	 * Clears the previous search results and paging, then shows only the search list; the tab
	 * lists keep their data for when search mode ends.
	 */
	private  void switchToSearchMode(){
		currentMode=MODE_SEARCH;
		searchPageIndex=0;
		searchResultSize=0;
		searchResultData.clear();
		searchResultAdapter.notifyDataSetChanged();
		searchResultLv.setPullLoadEnable (false);
		searchResultLv.setVisibility (View.VISIBLE);
		jingxiaolistview.setVisibility(View.GONE);
		yezhulistview.setVisibility(View.GONE);
		groupListView.setVisibility(View.GONE);
	}
	/**
	 * Wires every click and item listener. It runs once from onCreateView after all views are
	 * found.
	 */
	private void setOnclick() {
		  groupAddIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new dialog is built on each tap and stored in addGroupDialog, so the
					// add-group reply can close it.
					addGroupDialog =new Dialog(getActivity(), R.style.MessageDialog);
					View view = View.inflate(context, R.layout.dialog_group_add, null);
					Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
					Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
					final EditText groupNameEt = (EditText) view.findViewById(R.id.et_group_name);
					confirmBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(groupNameEt!=null){
								String groupName = groupNameEt.getText().toString().trim();
								// A blank name shows a toast and sends no request. The name is
								// URL-encoded for the query string; if encoding fails, the raw
								// name is sent.
								if(TextUtils.isEmpty(groupName)){
									Utils.showToast(context, R.string.group_name_not_empty_tip);
								} else {
									try {
										groupName=URLEncoder.encode(groupName,"UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									addNewGroup(groupName);
									
								}
							}
						}
					});
					cancelBtn.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							if(addGroupDialog!=null){
								addGroupDialog.dismiss();
							}
						}
					});
					addGroupDialog.setContentView(view);
					addGroupDialog.show();
				}
			});
		sousuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				name=edtext.getText().toString();
				// Blank input leaves search mode by reselecting the current tab, which also clears
				// the text box.
				if(TextUtils.isEmpty(name.trim())){
					setTitleSelected(currentType);
				}else{
					switchToSearchMode();
					try {
						name=URLEncoder.encode(name,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The search query depends on the tab: distributors by name, plant owners by
					// name, or all accounts on the group tab. The encoded name is kept in name for
					// later pages.
					if(currentType==TYPE_DISTRIBUTOR)
						queryDistsByName(0, name);
					else if(currentType==TYPE_OWNER)
						queryPlantOwnersByName(0, name);
					else if(currentType==TYPE_GROUP)
						queryAllAccount(0, name);
					
				}
			}
		});
		
		top_lfet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(context, UsermanagementAct.class);
				startActivity(intent);
			}
		});
		topright_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, AdddislActivity.class);
				Bundle bundle=new Bundle();
				// Tells AdddislActivity whether the distributor tab is selected.
				bundle.putBoolean ("usertyple", usertyple);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		jingxiaolistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is not a data row, so row n maps to jingxiaodata[n-1]. The same
				// offset applies to the owner and search lists below.
				if(arg2!=0){
					Jingxiaoshangbean bean=jingxiaodata.get(arg2-1);
					Intent intent=new Intent(context, VenderSubAccountManageActivity.class);
					intent.putExtra("com.calmeto.smartclient.VenderSubAccountManageActivity.EXTRA_USER",bean);
					startActivity(intent);
				}
			}	
		});
		yezhulistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(arg2!=0){		
					Jingxiaoshangbean bean=yezhudata.get(arg2-1);
		            Intent intent= new Intent(context, VenderSubAccountManageActivity.class);
		            intent.putExtra("com.calmeto.smartclient.VenderSubAccountManageActivity.EXTRA_USER",bean);
		            startActivity(intent);
				}
	}

	});
		searchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position!=0){
					Jingxiaoshangbean itemData = searchResultData.get(position-1);
					startAccountDetailPage(itemData);
				}
			}	
		});
		// Each tab tap updates the list title and icon after setTitleSelected switches visibility
		// and highlights.
		jingxiaos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setTitleSelected(TYPE_DISTRIBUTOR);
				jxslb.setText(context.getResources().getString(R.string.group_unclassified_dist));
				iv.setImageResource(R.drawable.jingxiaoshang);
			}
		});
		dianzhanyezhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setTitleSelected(TYPE_OWNER);
				jxslb.setText(context.getResources().getString(R.string.group_unclassified_plant_owner));
				iv.setImageResource(R.drawable.yezhutitle);
			}
		});
		groupTitleTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTitleSelected(TYPE_GROUP);
				jxslb.setText(context.getResources().getString(R.string.group_list));
				iv.setImageResource(R.drawable.icon_group);
			}
		});
		// The text and the icon share this choice: group management on the group tab, otherwise
		// the vendor admin screen for the current type without a group id.
		guanlitv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(currentType==TYPE_GROUP) {
					startGroupsManageAct();
				} else {
					startVenderAdminAct(currentType);
				}
			}
		});
		manageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentType==TYPE_GROUP) {
					startGroupsManageAct();
				} else {
					startVenderAdminAct(currentType);
				}
			}
		});
	}
	/**
	 * Shared by both management screens, so a RESULT_OK from either one triggers the full reload
	 * in onActivityResult.
	 */
	private static final int REQUEST_CODE=2;
	private void startGroupsManageAct(){
		Intent intent = new Intent(context,GroupsManageAct.class);
		startActivityForResult(intent, REQUEST_CODE);
	}
	private void startVenderAdminAct(int type){
		startVenderAdminAct(type, null);
	}
	/**
	 * The group id extra is added only when one is given; the single-argument overload passes
	 * null.
	 */
	private void startVenderAdminAct(int type,String groupId){
		Intent intent=new Intent(context,VenderedadminAct.class);
		intent.putExtra("com.calmeto.smartclient.VenderedadminAct.EXTRA_TYPE", type);
		if(groupId!=null){
			intent.putExtra("com.calmeto.smartclient.VenderedadminAct.EXTRA_GROUP_ID", groupId);
		}
		startActivityForResult(intent,REQUEST_CODE);
	}
	/**
	 * After a child screen reports a change, both unclassified lists restart at page 0, which
	 * clears them in their reply branches, and the groups reload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_CODE&&resultCode==Activity.RESULT_OK){
			unclassfiedOwnersPageIndex = 0;
			queryUnclassfiedOwners(unclassfiedOwnersPageIndex);
			unclassfiedDistPageIndex = 0;
			queryUnclassfiedDists(unclassfiedDistPageIndex);
			queryAccountGroup();
		}
	}
	private void startAccountDetailPage(Jingxiaoshangbean data){
		Intent intent=new Intent(context, VenderSubAccountManageActivity.class);
		intent.putExtra("com.calmeto.smartclient.VenderSubAccountManageActivity.EXTRA_USER",data);
		startActivity(intent);
	}
	/**
	 * Sets the tab type, leaves search mode and updates highlights, text colours and list
	 * visibility so that exactly one tab list is visible.
	 */
	private void setTitleSelected(int pageType){
		currentType=pageType;
		currentMode=MODE_NORMAL;
		int selectedBgColorRes=R.drawable.greenshapeborder;
		int unselectedBgColorRes=android.R.color.transparent;
		dianzhanyezhu.setBackgroundResource(pageType==TYPE_OWNER?selectedBgColorRes:unselectedBgColorRes);
		jingxiaos.setBackgroundResource(pageType==TYPE_DISTRIBUTOR?selectedBgColorRes:unselectedBgColorRes);
		groupTitleTv.setBackgroundResource(pageType==TYPE_GROUP?selectedBgColorRes:unselectedBgColorRes);
		int selectedTextColor=getResources().getColor(R.color.white);
		int unselectedTextColor=getResources().getColor(R.color.green);
		dianzhanyezhu.setTextColor(pageType==TYPE_OWNER?selectedTextColor:unselectedTextColor);
		jingxiaos.setTextColor(pageType==TYPE_DISTRIBUTOR?selectedTextColor:unselectedTextColor);
		groupTitleTv.setTextColor(pageType==TYPE_GROUP?selectedTextColor:unselectedTextColor);
		yezhulistview.setVisibility(pageType==TYPE_OWNER?View.VISIBLE:View.GONE);
		jingxiaolistview.setVisibility(pageType==TYPE_DISTRIBUTOR?View.VISIBLE:View.GONE);
		groupListView.setVisibility(pageType==TYPE_GROUP?View.VISIBLE:View.GONE);
		edtext.setText("");
		searchResultLv.setVisibility(View.GONE);
		// The add-group icon appears only on the group tab, and the top-right view only on the
		// other two.
		usertyple=pageType==TYPE_DISTRIBUTOR;
		groupAddIv.setVisibility(pageType==TYPE_GROUP?View.VISIBLE:View.GONE);
		topright_view.setVisibility(pageType==TYPE_GROUP?View.GONE:View.VISIBLE);
	}
	/**
	 * The name arrives already URL-encoded, and the reply goes to groupHandler.
	 */
	private void addNewGroup(String groupName){
		String action = Misc.printf2Str("&action=addAccountGroup&groupName=%s",groupName);
		addNewGroupUrl= Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, groupHandler,addNewGroupUrl, false, "");
	}
	/**
	 * Every request builder keeps its URL in a field before sending, because the handler branch
	 * matches the reply against that field.
	 */
	private void queryAllAccount(int pageIndex,String username){
		String action = Misc.printf2Str("&action=webQueryAccounts&page=%s&pagesize=10&usr=%s", pageIndex,username);
		queryAllAccountUrl= Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler,queryAllAccountUrl, false, "");
	}
	private void queryDistsByName(int pageIndex,String username){
		String action = Misc.printf2Str("&action=queryDists&page=%s&pagesize=10&usr=%s", pageIndex,username);
		queryDistsByNameUrl= Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler,queryDistsByNameUrl, false, "");
	}
	/**
	 * The paged distributor and plant owner requests pass a loading message to NetWorkUtil; the
	 * other requests pass an empty string.
	 */
	private void queryDists(int page){
		String action = Misc.printf2Str("&action=queryDists&page=%s&pagesize=10", page);
		queryDistsurl= Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler,queryDistsurl, false, "电站数据加载中...");
	}
	private void queryPlantOwnersByName(int pageIndex,String name){
		String action = Misc.printf2Str("&action=queryPlantOwners&page=%s&pagesize=10&usr=%s", pageIndex,name);
		queryPlantOwnersByNameUrl= Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler,queryPlantOwnersByNameUrl, false, "");
	}
	private void queryPlantOwners(int page){
		String action = Misc.printf2Str("&action=queryPlantOwners&page=%s&pagesize=10", page);
		queryPlantOwnersurl= Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler,queryPlantOwnersurl, false, "电站数据加载中...");
	}
	/**
	 * The reply opens HomeActivi with the stored uid field, not this parameter.
	 */
	private void QueryapplyBrowsePermission(int uid){
		String action = Misc.printf2Str("&action=applyBrowsePermission&uid=%s", uid);
		applyBrowsePermissionurl= Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(context, handler,applyBrowsePermissionurl, false, "电站数据加载中...");
	}
	/***************************************用户分组数据获取**********************************************/
	private void queryUnclassfiedDists(int pageIndex){
		// role=2 selects distributors and role=0 plant owners in the two no-group queries. %d is
		// used here where the other builders use %s.
		String action = Misc.printf2Str("&action=queryAccountNoGroup&page=%d&pagesize=10&role=2", pageIndex);
		queryUnclassfiedDistsUrl= Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler,queryUnclassfiedDistsUrl, false, "");
	}
	private void queryUnclassfiedOwners(int pageIndex){
		String action = Misc.printf2Str("&action=queryAccountNoGroup&page=%d&pagesize=10&role=0", pageIndex);
		queryUnclassfiedOwnersUrl= Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler,queryUnclassfiedOwnersUrl, false, "");
	}
	/**
	 * Starts the group chain. Calling it again while a chain is running resets childIndex, and the
	 * later replies then follow the new chain.
	 */
	private void queryAccountGroup(){
		String action = Misc.printf2Str("&action=queryAccountGroup");
		queryGroupUrl= Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, groupHandler,queryGroupUrl, false, "");
	}
	/**
	 * Its reply goes to groupHandler, where the URL field identifies it as part of the member
	 * chain.
	 */
	private void queryGroupMember(String id,String orderBy,long page){
		String action = Misc.printf2Str("&action=queryAccountFromGroup&id=%s&orderBy=%s&page=%d&pagesize=10",id,orderBy,page);
		queryGroupMemberUrl= Utils.venderfomaturl(context, action);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, groupHandler,queryGroupMemberUrl, false, "");
	}
	
	/**
	 * Sent through handler rather than groupHandler, and recorded in loadMoreMap, so its reply
	 * reaches the final branch and does not advance the member chain.
	 */
	private void queryMoreGroupMember(String id,String orderBy,long page){
		String action = Misc.printf2Str("&action=queryAccountFromGroup&id=%s&orderBy=%s&page=%d&pagesize=10",id,orderBy,page);
		queryLoadMoreUrl= Utils.venderfomaturl(context, action);
		loadMoreMap.put(queryLoadMoreUrl, id);
		NetWorkUtil.getInstance().startMultiHttpRequestWithParams(context, handler,queryLoadMoreUrl, false, "");
	}
	/**
	 * Converts one JSON account into a bean, using opt getters, so missing keys give empty or
	 * default values.
	 */
	private Jingxiaoshangbean newInstance(JSONObject obj){
		Jingxiaoshangbean bean=new Jingxiaoshangbean();
		int uid = obj.optInt("uid");
		String uesr = obj.optString("usr");
		String qname = obj.optString("qname");
		boolean enable = obj.optBoolean("enable");
		int role = obj.optInt("role");
		String groupId = obj.optString("groupid");
		String groupName = obj.optString("group");
		String mobile = obj.optString("mobile");
		String email = obj.optString("email");
		String desc = obj.optString("desc");
		String photo = obj.optString("photo");
		bean.setGroupId(groupId);
		bean.setGroupName(groupName);
		bean.setMobile(mobile);
		bean.setEmail(email);
		bean.setDesc(desc);
		bean.setPhoto(photo);
		bean.setEnable(enable);
		bean.setUid(uid);
		bean.setRole(role);
		bean.setQname(qname);
		// Role 2 is labelled as a distributor; every other role gets the plant owner label.
		if(role==2){
			bean.setTyple(getString(R.string.jinxiaos));
		}else{
			bean.setTyple(getString(R.string.dianzhanyezhu));
		}
		// The vcode list is filled only when a "dist" object is present; otherwise it is left
		// unset.
		JSONObject vendor=obj.optJSONObject("dist");
		if(vendor!=null){
			List<String> data=new ArrayList<String>();
			JSONArray vcode=vendor.optJSONArray("vcode");
			for(int j=0;j<vcode.length();j++){
				String s= vcode.optString(j);
				data.add(s);
			}
			bean.setVcode(data);
		}
		bean.setUser(uesr);
		return bean;
	}

	/**
	 * Checks that the dialog is showing before dismissing it. An exception from dismiss is only
	 * printed, so handlers can call this freely.
	 */
	private void dismissDialog(){
		if(dialog!=null&&dialog.isShowing()){
			try{
				dialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Search paging state, reset by switchToSearchMode and advanced by onLoadMore.
	 */
	private int searchPageIndex=0;
	private int searchResultSize=0;
	@Override
	public void onRefresh() {
		if(currentMode!=MODE_SEARCH){
			if (currentType == TYPE_DISTRIBUTOR) {
				unclassfiedDistPageIndex = 0;
				queryUnclassfiedDists(unclassfiedDistPageIndex);
			} else if (currentType == TYPE_OWNER) {
				unclassfiedOwnersPageIndex = 0;
				queryUnclassfiedOwners(unclassfiedOwnersPageIndex);
			}
		}
	}
	@Override
	public void onLoadMore() {
		// The index is advanced before the check. Example: total 25, page 2 gives 25 < 20 false,
		// so page 2 is fetched; page 3 gives 25 < 30 true, so the footer stops.
		if(currentMode==MODE_SEARCH){
			searchPageIndex++;
			if(searchResultSize < (searchPageIndex*10)){
				searchResultLv.stopLoadMore();
			}else{
				if(currentType==TYPE_OWNER)
					queryPlantOwnersByName(searchPageIndex, name);
				else if(currentType==TYPE_DISTRIBUTOR)
					queryDistsByName(searchPageIndex, name);
				else if(currentType==TYPE_GROUP)
					queryAllAccount(searchPageIndex, name);
			}
		}
		// Normal mode pages only the owner and distributor lists; group members page through child
		// clicks.
		if(currentMode==MODE_NORMAL){
			if (currentType == TYPE_OWNER) {
				unclassfiedOwnersPageIndex++;
				// Example: total 25 and the index now 2 gives 25 >= 20, so page 2 is requested; at
				// 3, 25 >= 30 fails and the footer stops.
				if (unclassifiedOwnersSize >= unclassfiedOwnersPageIndex * 10) {
					queryUnclassfiedOwners(unclassfiedOwnersPageIndex);
				} else {
					yezhulistview.stopLoadMore();
				}
			} else if(currentType == TYPE_DISTRIBUTOR) {
				unclassfiedDistPageIndex++;
				if (unclassifiedDistsSize >= unclassfiedDistPageIndex * 10) {
					queryUnclassfiedDists(unclassfiedDistPageIndex);
				} else {
					jingxiaolistview.stopLoadMore();
				}
			}
		}
	}
}
