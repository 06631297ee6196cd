/*
 * Shows promotional banners from a server reply in one of two layouts, chosen by
 * NPPlayGameSDK.memo: a swiping pager with dots (2), or a split view with one large image and a
 * list (1 and 3). onCreate reads the size and orientation arguments and registers both HTTP
 * listeners. onCreateView then sends the banner request and builds the empty layout, and
 * processBannerJsonData fills it when the reply arrives. A tap routes by link type: a browser
 * dialog, an in-fragment WebView, a pre-registration query whose reply swaps in a binding view, or
 * nothing. The static clickable gate and the loading overlay from progressbar are shared by all
 * these paths.
 */
package com.aldatia.toollist_three.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.data.NPBannerData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPDialogFragment.onNegativeButtonListener;
import com.aldatia.toollist_three.tool.NPDialogFragment.onPositiveButtonListener;
import com.aldatia.toollist_three.tool.NPImgListAdapter;
import com.aldatia.toollist_three.tool.NPPagerAdapter;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.aldatia.toollist_three.tool.ToolListHttpClient.OnBannerHttpListener;
import com.aldatia.toollist_three.tool.ToolListHttpClient.OnPreLoginListener;
import com.aldatia.toollist_three.view.NPPreRegistrationPage;
import com.aldatia.toollist_three.view.NPPreRegistrationPage.OnPreRegListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPBannerFragment extends Fragment {
	private static final String TAG = "ToollistBannerPage";
	public static String PreAppID = "";
	private Activity mAct;
	private ViewPager viewPager = null;
	private NPPagerAdapter npPagerAdapter;
	private NPImgListAdapter npImgListAdapter;
	/**
	 * On any message it moves the pager to the page stored in currentItem, so viewPager must exist
	 * when a message arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			viewPager.setCurrentItem(currentItem);
		}
	};
	/**
	 * Index of the pager page last selected; for layout 2 webviewcheck uses it to pick which
	 * banner's URL to load. onDestroyView resets it to 0.
	 */
	private int currentItem = 0;
	/**
	 * Filled in reply order and then sorted by Index; the pager and list adapters are both built
	 * on this list. Null until the first reply and again after onDestroyView.
	 */
	private List<NPBannerData> npBannerDataList = null;	
	private RelativeLayout bannerFragmentLayout = null;
	private ToolListHttpClient toollistHttpclient;
	private int bannerHeight;
	private int bannerWidth;
	/**
	 * 1 or 2 from the arguments. The sizing and direction code below has branches for only these
	 * two values, so any other value leaves those layout params unset there.
	 */
	private int npToolListOrientation;
	private NPDialogFragment npDialogFragment = null;
	/**
	 * Set in onCreate from width and height according to orientation, and passed to the
	 * pre-registration page; both stay -1 when no arguments were given.
	 */
	private int bannershortside = -1;
	private int bannerlongside = -1;
	/**
	 * Static, so one gate is shared by every instance of this fragment; the first-image click
	 * handler in initFragmentUI explains when it closes and reopens.
	 */
	public static Boolean clickable = true;
	/**
	 * 100 until a pre-login reply arrives, then 1 for code 1 or 0 for code -103; createBindingView
	 * receives it together with binddata.
	 */
	private int bindsuccess = 100;
	/**
	 * Static: holds the jsonData of the latest reply with code 1 or -103, and it survives
	 * onDestroyView and new instances.
	 */
	private static String binddata = "";
	private NPPreRegistrationPage npPreRegistrationPage = null;
	private View preRegistrationView = null;
	/**
	 * Layout kind read from NPPlayGameSDK.memo in onCreate. 2 is the pager with dots; 1 and 3 are
	 * both the split layout and differ only in the banner image heights. Any other value builds
	 * neither layout.
	 */
	private int BanPicUItype = 0;
	private String weburl = "";
	private String listweburl = "";
	private WebView mWebView = null;
	private ProgressBar progressBar = null;
	private LinearLayout dotLinearLayout = null;  
	private LinearLayout divideLinearLayout = null;
	private RelativeLayout firstpartPicsv = null;
	private RelativeLayout secondpartPicsv = null;
	private RelativeLayout baseLodingRelativeLayout = null;
	private ImageView firstpartPiciv = null;
	private String firstparturl = null;
	/**
	 * The default 2 means a tap on the first image before any reply only reopens the gate;
	 * processBannerJsonData overwrites it from the first banner.
	 */
	private int firstpartlinktype = 2;
	private String firstpartPreAppID = "";
	private ListView secondpartPiclv = null;
	/**
	 * App id of the last type 4 tap; it is handed to createBindingView when the pre-login reply
	 * builds the binding view.
	 */
	private String mPreAppID = "";
	
	/**
	 * This overload exists from API 23 on; the level check in the Activity overload below keeps
	 * older levels working through that one instead. mAct stays null for a context that is not an
	 * Activity.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity){
			mAct = (Activity)context;
	    }
	}
	
	/**
	 * Before API 23 only this overload is called, so it is the one that sets mAct there.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {   
			mAct = activity;
		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// This must run first, because layout building and reply handling both branch on
		// BanPicUItype. parseInt throws on a memo that is not a number, which ends onCreate at
		// this point.
		BanPicUItype = Integer.parseInt(NPPlayGameSDK.memo);
		Log.d("memotest ", "memo = " + NPPlayGameSDK.memo);
		
		// Example: orientation 1 with width 720 and height 1280 gives short side 720 and long side
		// 1280, and orientation 2 with 1280 by 720 gives the same pair. With no arguments, all
		// sizes stay 0 and both sides stay -1.
		if (getArguments() != null) {
			bannerWidth = getArguments().getInt("bannerWidth");
            bannerHeight = getArguments().getInt("bannerHeight");
            npToolListOrientation = getArguments().getInt("npToolListOrientation");
            if(npToolListOrientation == 1){
            	bannershortside = bannerWidth;
            	bannerlongside = bannerHeight;
            }else {
            	bannershortside = bannerHeight;
            	bannerlongside = bannerWidth;
            }
        }
		// Both listeners are registered here, before onCreateView sends the banner request, so the
		// reply always finds a handler.
		createBannerHttpClient();
		PreBind();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The request goes out before the layout is built. Its reply comes through the listener
        // from createBannerHttpClient and fills the views that initFragmentUI creates below.
        aldaTiaToollistApiConnection(ToolListCommandType.GetToollistBanner);
		return initFragmentUI();
	}
	
	/**
	 * Creates the client only if it is missing, so PreBind can reuse it. Only reply code 1 is
	 * handled; every other code is just logged.
	 */
	private void createBannerHttpClient() {
		if(toollistHttpclient == null){
			toollistHttpclient = new ToolListHttpClient(mAct);
		}
		
		toollistHttpclient.setBannerHttpListener(new OnBannerHttpListener() {
			@Override
			public void onEvent(int Code, String Message, String jsonData, int type) {
				switch(Code) {
				case 1:
					// A reply that comes after the view was destroyed has no views to fill.
					if(getView() != null) {
						processBannerJsonData(jsonData, type);
					}
					break;
				default:
					Log.d(TAG, "callback code default");
					break;
				}
			}
		});
	}
	
	 /**
	  * Public and safe to call again: it reuses the existing client and only replaces the
	  * pre-login listener.
	  */
	 public void PreBind(){
    	if(toollistHttpclient == null){
			toollistHttpclient = new ToolListHttpClient(mAct);
		}
    	
    	// Reply to queryPREDialogData. Codes 1 and -103 replace the banner views with the
    	// pre-registration view. -1 and -2 only show the server message. Any other code just drops
    	// the loading overlay. Every reply opens the banner taps again.
    	toollistHttpclient.setPreLoginListener(new OnPreLoginListener( ) {
			@Override
			public void onEvent(int Code, String Message, String jsonData, int type) {
				// Removes the overlay that progressbar added before the query was sent.
				if(progressBar != null) {
					bannerFragmentLayout.removeView(progressBar);
		        	bannerFragmentLayout.removeView(baseLodingRelativeLayout);
		        	progressBar = null;
	    		}
				clickable = true;
				switch(Code) {
				case 1:
				case -103:
					// 1 = bound, -103 = not bound
					bindsuccess = (Code == 1) ? 1 : 0;
					binddata = jsonData;
					if(BanPicUItype == 2){
						BanUione();
					}
					if(BanPicUItype == 1 || BanPicUItype == 3){
						BanUitwothr();
					}
					break;
				case -2:
					Toast.makeText(mAct, Message, Toast.LENGTH_LONG).show();
					break;
				case -1:
					Toast.makeText(mAct, Message, Toast.LENGTH_LONG).show();
					break;
				}	  	
			}
		});
    }
	
	/**
	 * Parses the reply's Data array into NPBannerData, sizes one ImageView per banner for the
	 * current layout, and then attaches the matching adapter. Entries are appended, so a second
	 * reply without onDestroyView in between adds to the existing list.
	 */
	private void processBannerJsonData(String jsonData, int type) {
		if(npBannerDataList == null) {
			npBannerDataList = new ArrayList<NPBannerData>();
		}
		try {				        
	        NPGameLog.d(TAG, "BannerJson = " + jsonData);
	        JSONObject reply = new JSONObject(jsonData);
	        // Data is read as a string and parsed again as an array. A missing key or bad JSON
	        // jumps to the catch, which keeps the entries added so far, and the adapter setup
	        // below still runs.
	        JSONArray banners = new JSONArray(reply.getString("Data"));
	        
	        for (int i = 0; i < banners.length(); i++) {	        	
	        	JSONObject bannerObj = new JSONObject(banners.get(i).toString());
	        	NPBannerData npBannerData = new NPBannerData();
	        	npBannerData.setIndex(bannerObj.getInt("Index"));
	        	npBannerData.setBannerUrl(bannerObj.getString("PicUrl"));
	        	npBannerData.setWebViewUrl(bannerObj.getString("Url")); 
	        	npBannerData.setLinkType(bannerObj.getInt("LinkType"));
	        	npBannerData.setPreAppID(bannerObj.getString("PreAppID"));
	        	
	            ImageView imageView = new ImageView(mAct);
	            
	            // Image size per layout: 2 fills the whole banner. Layout 1 gives 640 by 180 at
	            // orientation 2 with 1280 by 720, and 720 by 160 at orientation 1 with 720 by
	            // 1280. Layout 3 gives 640 by 360 and 720 by 320 for the same sizes.
	            if(BanPicUItype == 2){
	            	imageView.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth, bannerHeight));
	            }else if(BanPicUItype == 1){
	            	if(npToolListOrientation == 2) {
	            		imageView.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth/2, bannerHeight/4));
	            	}else if(npToolListOrientation == 1) {
	                	imageView.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth, (int) (bannerHeight * 0.125)));
	                }
	            }else if(BanPicUItype == 3){
	            	if(npToolListOrientation == 2) {
	            		imageView.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth/2, bannerHeight/2));
	            	}else if(npToolListOrientation == 1) {
	            		imageView.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth, bannerHeight/4));
	                }
	            }
	            npBannerData.setImageView(imageView);      
	            
	            // Each banner owns its dot, so onPageSelected can recolour the dots by list
	            // position.
	            View dotView = new View(mAct);
	            npBannerData.setDotView(dotView);
	            
	            npBannerDataList.add(npBannerData);
	            Log.d("abc", "npBannerDataList size = " + npBannerDataList.size());
				Log.d("abc", "npBannerDataList BannerUrl = " + npBannerDataList.get(i).getBannerUrl());
	            
	        }
			// The first image takes entry 0 in reply order, before the sort below, so it need not
			// be the banner with the lowest Index. An empty Data array makes get(0) throw into the
			// catch.
			if(BanPicUItype == 1 || BanPicUItype == 3){
				NPToolListActivity.npBitmapUtils.disPlay(firstpartPiciv, npBannerDataList.get(0).getBannerUrl());
				firstpartlinktype = npBannerDataList.get(0).getLinkType();
				firstparturl = npBannerDataList.get(0).getWebViewUrl();
				firstpartPreAppID = npBannerDataList.get(0).getPreAppID();
			}
	       
			// Sorts ascending by Index, so 3, 1, 2 becomes 1, 2, 3; the adapters and dots follow
			// this order.
			Collections.sort(npBannerDataList, new Comparator<NPBannerData>() {  
	            @Override
	            public int compare(NPBannerData o1, NPBannerData o2) {
	            	return o1.getIndex() - o2.getIndex();  
	            }  
	        });  
	        
		} catch (Exception e) {
			 Log.i("ToolClient", e.toString());
	    }
		
		if(BanPicUItype == 2){
			// The adapter and its listener are created once per view, but setAdapter runs again on
			// every reply.
			if(npPagerAdapter == null) {
				npPagerAdapter = new NPPagerAdapter(mAct, npBannerDataList);
				npPagerAdapter.setPreEventListener( new NPPagerAdapter.OnPreEventListener() {
					
					@Override
					public void onProcessDoneEvent(int code, String message,int bantype,String preAppID,String weburl,long uid) {
						Log.d("listimgUrl", "PreAppID = " + preAppID);
						 // bantype is the tapped banner's link type. 2 only reopens the gate, 1
						 // asks before opening a browser, 3 opens the WebView, and 4 queries
						 // pre-registration data.
						 switch (bantype){ 
			        	 	case 2:
			        	 		clickable = true;
			        	 		break;
			        	 	case 1:
			        	 		progressbar();
			        	 		webcheck(weburl);
			        	 		break;
			        	 	case 3:
			        	 		progressbar();
			        	 		webviewcheck(weburl);
			        	 		break;
			        	 	case 4:
			        	 		mPreAppID = preAppID;
			        	 		progressbar();
		        	 			toollistHttpclient.queryPREDialogData(preAppID);
		        	 			// The dots are taken down while the query runs; closing BanUione
		        	 			// puts them back together with the pager.
		        	 			bannerFragmentLayout.removeView(dotLinearLayout);
		        	 			break;
		        	 		default:
		        	 			break;
						 }
					}
				});
			}
			viewPager.setAdapter(npPagerAdapter);
			viewPager.setOnPageChangeListener(onPageChangeListener);
		    // One spacer per banner holds a centred dot. Example at orientation 2 with width 1280:
		    // the spacer is 32 px wide and the dot is 19 by 19 px. Orientation 1 uses the height
		    // for both sizes.
		    for(int i=0; i<npBannerDataList.size();++i){
		    	RelativeLayout relativeLayout = new RelativeLayout(mAct);
	        	relativeLayout.setGravity(Gravity.CENTER);
		    	if(npToolListOrientation == 2) {
		    		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth/40, RelativeLayout.LayoutParams.MATCH_PARENT));
		    	}else if(npToolListOrientation == 1) {
		            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(bannerHeight/40, RelativeLayout.LayoutParams.MATCH_PARENT));
		        }
	        	dotLinearLayout.addView(relativeLayout);
	        	
	        	View dot = npBannerDataList.get(i).getDotView();
	        	if(npToolListOrientation == 2) {
	        		dot.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth/65, bannerWidth/65));
		        }else if(npToolListOrientation == 1) {
		        	dot.setLayoutParams(new RelativeLayout.LayoutParams(bannerHeight/65, bannerHeight/65));
		        }

	            // Page 0 starts selected, which matches currentItem starting at 0.
	            if(i == 0){
	            	dot.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "dot_black"));
	            }else{
	            	dot.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "dot_white"));
	            }
	            relativeLayout.addView(dot);
		    }
		}else if(BanPicUItype == 1 || BanPicUItype == 3){
			// Same dispatch as the pager, except that no dots are removed, because the split
			// layout has none.
			if(npImgListAdapter == null) {
				npImgListAdapter = new NPImgListAdapter(mAct,npBannerDataList);
				npImgListAdapter.setPreEventListListener( new NPImgListAdapter.OnPreEventListListener() {
					
					@Override
					public void onProcessListDoneEvent(int code, String message,int bantype,String preAppID,String listweburl,long uid) {
						Log.d("listimgUrl", "BanPicUItype = " + BanPicUItype);
						Log.d("listimgUrl", "bantype = " + bantype);
						Log.d("listimgUrl", "listimgUrl = " + listweburl);
						 switch (bantype){ 
				        	 case 2:
				        		clickable = true;
							 	 break;
				        	 case 1:
				        		 progressbar();
				        		 webcheck(listweburl);
				        		 break;
				        	 case 3:
								 if(clickable){
									 Log.d("clickable","true");
								 }
								 if(clickable == false){
									 Log.d("clickable","false");
								 }
				        		 progressbar();
				        		 webviewcheck(listweburl);
				        		 break;
				        	 case 4:
								 mPreAppID = preAppID;
				        		 progressbar();
				        		 toollistHttpclient.queryPREDialogData(preAppID);
				        		 break;
				        	 default:
				        		 break;
						 }
					}
				});
			}		
			secondpartPiclv.setAdapter(npImgListAdapter);
		}
		// Drops any loading overlay that is still shown once the reply has been applied.
		if(progressBar != null) {
			bannerFragmentLayout.removeView(progressBar);
        	bannerFragmentLayout.removeView(baseLodingRelativeLayout);
        	progressBar = null;
		}
	}

	/**
	 * Only onPageSelected does anything. It records the page for webviewcheck and recolours the
	 * dots so that only the selected one is black.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        
        @Override  
        public void onPageScrollStateChanged(int state) {
            switch (state) { 
                case ViewPager.SCROLL_STATE_DRAGGING:
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:	
                    break;
                case ViewPager.SCROLL_STATE_IDLE:	
                    break;
            }
        }
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        
        @Override  
        public void onPageSelected(int position) {
            currentItem = position;
            // Example with three banners and position 1: dots 0 and 2 turn white and dot 1 turns
            // black.
            for(int i=0;i< npBannerDataList.size();i++){
            	if(i == position) {
            		npBannerDataList.get(position).getDotView().setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "dot_black"));
            	} else {
            		npBannerDataList.get(i).getDotView().setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "dot_white"));
            	}
            }
        }

		 
	};
	
	/**
	 * Every command sent from here passes -1 and an empty string as its last two arguments.
	 */
	private void aldaTiaToollistApiConnection( ToolListCommandType command) {
		toollistHttpclient.toolListHttpConnection(mAct,command,-1,""); 
	}
	
	/**
	 * Builds the root RelativeLayout for the current layout kind; its views stay empty until
	 * processBannerJsonData fills them. Several views are reused when not null, because they are
	 * cleared only in onDestroyView.
	 */
	private View initFragmentUI() {
		if(bannerFragmentLayout==null) {
			bannerFragmentLayout = new RelativeLayout(mAct);
		}
		
		RelativeLayout.LayoutParams bannerFragmentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		bannerFragmentLayout.setLayoutParams(bannerFragmentLayoutParams);
		
		if(BanPicUItype == 2){
			if(viewPager == null) {
				viewPager = new ViewPager(mAct);
			}
			
			RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			viewPager.setLayoutParams(viewPagerParams);
			viewPager.setFocusable(true);
			bannerFragmentLayout.addView(viewPager);
			
			// A new dot row is made on every build and pinned to the bottom, over the pager.
			dotLinearLayout = new LinearLayout(mAct);
			
			RelativeLayout.LayoutParams dotLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			dotLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			dotLinearLayout.setLayoutParams(dotLayoutParams);
			dotLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			dotLinearLayout.setGravity(Gravity.CENTER);
			dotLinearLayout.setPadding(5, 5, 5, 25);
			
			bannerFragmentLayout.addView(dotLinearLayout);
		}else if(BanPicUItype == 1 || BanPicUItype == 3){
			divideLinearLayout = new LinearLayout(mAct);
			RelativeLayout.LayoutParams divideLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			divideLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			divideLinearLayout.setLayoutParams(divideLayoutParams);
			// Orientation 2 puts the two parts side by side, and orientation 1 stacks them.
			if (npToolListOrientation == 2) {
				divideLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				divideLinearLayout.setGravity(Gravity.CENTER);
			} else if (npToolListOrientation == 1) {
				divideLinearLayout.setOrientation(LinearLayout.VERTICAL);
				divideLinearLayout.setGravity(Gravity.CENTER);
			}
			bannerFragmentLayout.addView(divideLinearLayout);
			if(firstpartPicsv==null){
				firstpartPicsv = new RelativeLayout(mAct);
			}
			LinearLayout.LayoutParams firstsvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Example at orientation 2 with 1280 by 720: the first part is 640 by 720. At
			// orientation 1 with 720 by 1280 it is 720 by 640, for both layout 1 and layout 3.
			if (npToolListOrientation == 2) {
				firstsvParams.width = bannerWidth/2;
				firstsvParams.height = bannerHeight;
			} else if (npToolListOrientation == 1) {
				firstsvParams.width = bannerWidth;
				if(BanPicUItype == 1) {
					firstsvParams.height = bannerHeight/2;
				} else if(BanPicUItype == 3) {
					firstsvParams.height = bannerHeight/2;
				}
			}
			firstpartPicsv.setLayoutParams(firstsvParams);
			divideLinearLayout.addView(firstpartPicsv);
			if (firstpartPiciv == null) {
				firstpartPiciv = new ImageView(mAct);
			} 
			
			// A flag set by NPImgListAdapter reopens the gate here once and is then cleared.
			if(NPImgListAdapter.imglistclick) {
				clickable = true;
				NPImgListAdapter.imglistclick = false;
			}
			firstpartPiciv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickable){
						Log.d("clickable","true");
					}
					if(clickable == false){
						Log.d("clickable","false");
					}
					
					// clickable is a static gate shared by all banner taps. The first tap clears
					// it so that repeated taps cannot open several dialogs or WebViews. It comes
					// back on when a dialog button is pressed, on link type 2, in refreshPage, on
					// the pre-login reply and at the end of UI setup.
					if(clickable) {
						clickable = false;
						// Before any reply the URL is null, so link types 1 and 3 do nothing; with
						// the default type 2, the gate is reopened just below.
						if(firstparturl != null) {
							if(firstpartlinktype == 1){
								progressbar();
								webcheck(firstparturl);
							}				
							if(firstpartlinktype == 3){
								progressbar();
								webviewcheck(firstparturl);
							}
					    }
						if(firstpartlinktype == 2){
							clickable = true;
						}
						
						if(firstpartlinktype == 4){
							// Type 4 on the first image uses the app id read with its URL and link
							// type, before the sort.
							mPreAppID = firstpartPreAppID;
							progressbar();
							toollistHttpclient.queryPREDialogData(firstpartPreAppID);
						}
					}		
				}
			});
			// The same params object sizes both the holder and the image inside it.
			firstpartPiciv.setLayoutParams(firstsvParams);
			firstpartPicsv.setGravity(Gravity.CENTER);
			firstpartPicsv.addView(firstpartPiciv);
			// Clears any WebView left open, and reopens the gate if one was open, before the list
			// part is added.
			refreshPage();
			if(secondpartPicsv==null){
				secondpartPicsv = new RelativeLayout(mAct);
			}
			RelativeLayout.LayoutParams secondpartPiclvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);	
			if (npToolListOrientation == 2) {
				firstsvParams.width = bannerWidth/2;
				firstsvParams.height = bannerHeight;
			} else if (npToolListOrientation == 1) {
				firstsvParams.width = bannerWidth;
				if(BanPicUItype == 1) {
					firstsvParams.height = bannerHeight/2;
				} else if(BanPicUItype == 3) {
					firstsvParams.height = bannerHeight/2;
				}
			}
			secondpartPicsv.setLayoutParams(secondpartPiclvParams);
			if(secondpartPiclv==null){
				secondpartPiclv = new ListView(mAct);
			}
			secondpartPiclv.setDividerHeight(0);
			secondpartPiclv.setLayoutParams(secondpartPiclvParams);	
			secondpartPicsv.addView(secondpartPiclv);
			
			divideLinearLayout.addView(secondpartPicsv);
		} 
		// Every build leaves the gate open, whatever state an earlier view left it in.
		clickable = true;
		return bannerFragmentLayout;
	}
    /**
     * Used for the pager layout. It takes down the pager and split layout and shows the binding
     * view built from the last pre-login reply. Code 0 from that page removes the binding view
     * again and puts the pager and its dots back.
     */
    public void BanUione(){
    	// The close listener handles only code 0; any other code leaves the binding view in place.
    	npPreRegistrationPage = new NPPreRegistrationPage(mAct,npToolListOrientation,bannershortside,bannerlongside, NPGameInfo.toollistPreListener, new OnPreRegListener() {
			@Override
			public void onEvent(int Code, String Message) {
				if(Code == 0) {
					bannerFragmentLayout.removeView(preRegistrationView);
					bannerFragmentLayout.addView(viewPager);
					bannerFragmentLayout.addView(dotLinearLayout);
				}
			}
		});
		
    	// It is called from the pre-login listener right after bindsuccess and binddata are set,
    	// and it uses the app id of the last type 4 tap.
    	preRegistrationView = npPreRegistrationPage.createBindingView(bindsuccess, binddata, mPreAppID);
		bannerFragmentLayout.removeView(viewPager);
		bannerFragmentLayout.removeView(divideLinearLayout);
		bannerFragmentLayout.addView(preRegistrationView);
    }
    
    /**
     * Same as BanUione for layouts 1 and 3; closing puts the split layout back.
     */
    public void BanUitwothr(){
    	// On close only the split layout comes back, after the binding view has been removed.
    	npPreRegistrationPage = new NPPreRegistrationPage(mAct,npToolListOrientation,bannershortside,bannerlongside, NPGameInfo.toollistPreListener, new OnPreRegListener() {
			@Override
			public void onEvent(int Code, String Message) {
				if(Code == 0) {
					bannerFragmentLayout.removeView(preRegistrationView);
					bannerFragmentLayout.addView(divideLinearLayout);
				}
			}
		});
		
    	preRegistrationView = npPreRegistrationPage.createBindingView(bindsuccess, binddata,mPreAppID);
    	bannerFragmentLayout.removeView(secondpartPiclv);
    	bannerFragmentLayout.removeView(divideLinearLayout);
		bannerFragmentLayout.addView(preRegistrationView);
    }
    
    /**
     * Asks before leaving the app. The dialog cannot be cancelled, so only a button closes it, and
     * both buttons reopen the gate.
     */
    private void webcheck(final String weburl) {
    	if(progressBar != null) {
    		bannerFragmentLayout.removeView(progressBar);
        	bannerFragmentLayout.removeView(baseLodingRelativeLayout);
        	progressBar = null;
		}
    	final NPDialogFragment npDialogFragment = new NPDialogFragment();
    	Bundle args = new Bundle();
    	args.putString("content", NPToolUtils.getStringFromXml(mAct, "to_browser_dialog_content"));
    	args.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
    	args.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
    	npDialogFragment.setArguments(args);
    	npDialogFragment.setCancelable(false);
    	npDialogFragment.setNegativeButtonListener(new onNegativeButtonListener() {      		
			@Override
			public void onClick(DialogInterface dialog, int id) {
				clickable = true;
				npDialogFragment.dismiss();
			}			
		});
    	
    	npDialogFragment.setPositiveButtonListener(new onPositiveButtonListener() {      		
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String url				= weburl;
				if (!weburl.contains("http")) {
					url = "http://" + weburl;
				}
				clickable = true;
				Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				NPBannerFragment.this.startActivity(ie);
				npDialogFragment.dismiss();
			}			
		});
        npDialogFragment.show(mAct.getFragmentManager(), "TAG");
	}
   
    /**
     * Loading the URL and returning true keeps followed links inside this WebView instead of
     * handing them to another app; the request overload is the one called from API 24 on.
     */
    private WebViewClient		webViewClient		= new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 view.loadUrl(url);
			return true;
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			 view.loadUrl(request.getUrl().toString());
			 return true;
		}
	};
	
    /**
     * Opens the link inside the fragment, over the banner views. The WebView is reused until
     * refreshPage or onDestroyView drops it.
     */
    private void webviewcheck(String weburl) {
    	if (mWebView == null) {
    		mWebView = new WebView(mAct);
    	}
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			NPToolUtils.settingToolListLanguage(mAct);
		}
    	
    	// A generated id lets refreshPage find this view before removing it.
    	mWebView.setId(WebView.generateViewId());
    	
    	RelativeLayout.LayoutParams	webViewParams	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	mWebView.setLayoutParams(webViewParams);
    	// JavaScript and zoom are turned on, and the wide viewport lets pages lay out at their own
    	// width.
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	mWebView.getSettings().setSupportZoom(true);
    	mWebView.getSettings().setBuiltInZoomControls(true);
    	mWebView.getSettings().setUseWideViewPort(true);
    	mWebView.requestFocus();
    	mWebView.setWebViewClient(webViewClient);
    	
    	// For the pager, the URL comes from the selected page rather than from the argument.
    	if(BanPicUItype == 2){
    		mWebView.loadUrl(npBannerDataList.get(currentItem).getWebViewUrl());
    	}
    	if(BanPicUItype == 1 || BanPicUItype == 3){
    		mWebView.loadUrl(weburl);
    	}
    	bannerFragmentLayout.addView(mWebView);
		if(progressBar != null) {
			bannerFragmentLayout.removeView(progressBar);
			bannerFragmentLayout.removeView(baseLodingRelativeLayout);
			progressBar = null;
		}
		// The tracked item is the URL that was loaded.
		eventTrackBanner(BanPicUItype == 2 ? npBannerDataList.get(currentItem).getWebViewUrl() : weburl,"Banner");
	}
    
    /**
     * Puts a full-size overlay with a centred spinner over the banner. webcheck, webviewcheck, the
     * pre-login reply and the end of processBannerJsonData take it down again.
     */
    public void progressbar() {
    	if(progressBar == null) {
			progressBar = new ProgressBar(mAct);
		} 
		if(baseLodingRelativeLayout==null){
			baseLodingRelativeLayout = new RelativeLayout(mAct);
		}
		LinearLayout.LayoutParams baseLodingParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		baseLodingParams.weight = 1.0f;
		baseLodingRelativeLayout.setLayoutParams(baseLodingParams);
		bannerFragmentLayout.addView(baseLodingRelativeLayout);
    	if(progressBar == null) {
			progressBar = new ProgressBar(mAct);
		} 
		progressBar.setId(ProgressBar.generateViewId());
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressBarParams);
		// The spinner image is looked up by its name at run time.
		progressBar.setIndeterminateDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
		baseLodingRelativeLayout.addView(progressBar);
    }
    
    /**
     * Removes the open WebView, pauses, destroys and drops it so the next link builds a new one.
     * onPause is called through reflection, and any failure is only logged.
     */
    public void refreshPage() {
    	if(progressBar != null) {
    		bannerFragmentLayout.removeView(progressBar);
    		progressBar = null;
		}
    	if(mWebView != null) {
    		if(bannerFragmentLayout.findViewById(mWebView.getId()) !=null)
    			bannerFragmentLayout.removeView(mWebView);
    		try {
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
			mWebView.destroy();
			mWebView = null;
			// The gate reopens only when a WebView was actually closed.
			clickable = true;
		}
	}
    
    /**
     * Releases every view and adapter so the next onCreateView builds fresh ones, and resets
     * currentItem to 0 so the new pager and its dots start on the same page. The static clickable
     * and binddata are left as they are.
     */
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	bannerFragmentLayout.removeAllViews();
    	currentItem = 0;
    	firstparturl = null;
        npPreRegistrationPage = null;
        baseLodingRelativeLayout = null;
        if(mWebView != null) {
        	mWebView.destroy();
        }
        mWebView = null;   
        viewPager = null;
        weburl = null;
        listweburl = null;
        npPagerAdapter = null;
        npImgListAdapter = null;
    	progressBar = null;
        npBannerDataList = null;
        dotLinearLayout = null;  
		divideLinearLayout = null;
		secondpartPicsv = null;
		firstpartPiciv = null;
		firstpartPicsv = null;
		secondpartPiclv = null;
    	preRegistrationView = null;
    }

	/**
	 * Sends one EventFiveStarTrackBanner event carrying the game uid, the app id, the item and the
	 * type.
	 */
	private void eventTrackBanner(String item,String type) {
		AldaTiaEvent logger = new AldaTiaEvent(mAct);
		Bundle b = new Bundle();
		b.putString("gameuid", LocalData.getNPGameUid(mAct,true));
		b.putString("NPAPPID", AuthHttpClient.AppID);
		b.putString("Item", item);
		b.putString("Type", type);
		logger.logEvent("EventFiveStarTrackBanner", b);
	}
	
}
