/*
 * Startup activity that shows a landing page, then a cross-selling page, then launches the app's
 * main activity and finishes. The main class comes from the "StartMainClass" intent extra when it
 * names an exported activity of this app; otherwise it comes from this activity's manifest
 * meta-data. A Handler runnable, armed after the first layout, moves from landing (3000 ms) to
 * cross-selling (5000 ms) and then to startApp. The close button, a return from pause and the
 * stored "DisableStartup" flag each jump straight to startApp. The flags cancelTimeSchedule,
 * startCrosselling and isAlreadyStartApp keep the launch to one per instance.
 */
package com.velrivio.banner_system;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.velrivio.banner_system.store.BannerItem;
import com.velrivio.banner_system.store.BannerStore;
import com.velrivio.dev.AppInfo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public class StartBannerSystem extends Activity{
	    
	private static final int CROSS_SELLING_PAGE_TIME = 5000;
	private static final int LOADING_PAGE_TIME = 3000;
	/**
	 * Application context set in onCreate; removeStart reads it, so it only works after an
	 * onCreate has run.
	 */
	static Context context;
	List<BannerItem> bannerItems;
	public static String mainClassName = null;  
	LandingPageLayout land_layout;
	ListView listView;

	private Handler handler = new Handler();
	private Runnable scheduleRunnable = null;
	
	private PageAttribute mPageAttribute = PageAttribute.LANDING_PAGE;
	private boolean cancelTimeSchedule = false;
	private boolean startCrosselling = false;
	
	/**
	 * Timer, close button and onResume can all call startApp; this flag lets only the first call
	 * start the main activity.
	 */
	private boolean isAlreadyStartApp = false;
	  
	/**
	 * Stores DisableStartup, so later launches skip both pages and go straight to startApp.
	 */
	public static void removeStart(){
		SharedPreferences settings = context.getSharedPreferences("startup", Context.MODE_PRIVATE);
		SharedPreferences.Editor PrefEditor = settings.edit();
		PrefEditor.putBoolean("DisableStartup", true);
		PrefEditor.commit();
		
		if(BannerConfiguration.DEBUG)
			Log.d("VelrivioBanner","disable Velrivio StartBannerSystem");
	}
	
	private void initTimeSchedule(){
		// Called on every layout pass, so the null check arms the timer once, and startCrosselling
		// blocks re-arming after the switch; the app starts about 8000 ms after the first layout.
		if(scheduleRunnable==null && !startCrosselling){
			scheduleRunnable = new Runnable() {
				
				@Override
				public void run() {
					// Set by the close button or a disabled startup, it turns any run still
					// pending into a no-op.
					if(!cancelTimeSchedule){
						if(mPageAttribute == PageAttribute.LANDING_PAGE){
							AppInfo.setCrossSellingPage();
							land_layout.release();
							
							startCrosselling = true;
							mPageAttribute = PageAttribute.CROSSELLING_PAGE;
							UpdateContentView();
							
							// The same runnable is reposted, and its second run takes the else
							// branch.
							handler.postDelayed(this, CROSS_SELLING_PAGE_TIME);
						}
						else{
							handler.removeCallbacks(this);
							startApp();
						}
					}
				}
			};
			
			if(mPageAttribute == PageAttribute.LANDING_PAGE)
				handler.postDelayed(scheduleRunnable, LOADING_PAGE_TIME);
			else
				handler.postDelayed(scheduleRunnable, CROSS_SELLING_PAGE_TIME);
		}
	}
	
	private boolean initializeBanner() {
		BannerConfiguration.bannerStore = BannerStore.getInstance(this);
		// The result lands in the shared BannerConfiguration.bannerStore; onCreate ignores the
		// returned flag.
		return BannerConfiguration.bannerStore != null ? true : false;
	}
	
	private boolean isExportedActivity(String className) {
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(this, className), 0);
			return info.exported;
		} catch (PackageManager.NameNotFoundException e) {
			// A class not declared as an activity of this package counts as not exported.
			return false;
		}
	}
	  
	  /** Called when the activity is first created. */
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	  	// The context is set first because the SharedPreferences read below goes through it.
	  	context = getApplicationContext();
		mPageAttribute = PageAttribute.LANDING_PAGE;
		cancelTimeSchedule = false;
		isAlreadyStartApp = false;
		startCrosselling = false;
		  
	    super.onCreate(savedInstanceState);
	  	
	    Bundle bundle = getIntent().getExtras();
    	if(bundle != null){
    		mainClassName = bundle.getString("StartMainClass");
    		if(mainClassName!=null){
    			if(BannerConfiguration.DEBUG)
    			Log.d("VelrivioBanner","StartMainClass");
    			getIntent().removeExtra("StartMainClass");
    			// A class that is not an exported activity is dropped, so the meta-data value
    			// below is used instead.
    			if(!isExportedActivity(mainClassName))
    				mainClassName = null;
    		}
    	}
	    if(mainClassName == null){
		    try {
				// metaData is null when none is declared; the NullPointerException catch then
				// leaves mainClassName null and sdkEnableGCM unchanged, and VelrivioGCM defaults
				// to true when absent.
				ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
				mainClassName = ai.metaData.getString("StartMainClass");
					
				AppInfo.sdkEnableGCM=ai.metaData.getBoolean("VelrivioGCM",true);
			}catch(PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
	    }else{
	    	try {
	    		ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
	    		AppInfo.sdkEnableGCM=ai.metaData.getBoolean("VelrivioGCM",true);				
			}catch(PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
	    }	    
		if(BannerConfiguration.DEBUG)
			Log.d("VelrivioBanner","mainClassName="+mainClassName);
	    
	    SharedPreferences settings = context.getSharedPreferences("startup", Context.MODE_PRIVATE);
	    boolean isDisableStartup = settings.getBoolean("DisableStartup",false);
	    // With startup disabled, no page is shown: the app start is recorded, the schedule is
	    // cancelled and startApp runs at once.
	    if(isDisableStartup){
			AppInfo.getInstance(this);
			AppInfo.setAppStart();
			
	    	handler.removeCallbacks(scheduleRunnable);
	    	cancelTimeSchedule = true;
			if(BannerConfiguration.DEBUG)
				Log.d("VelrivioBanner","cancel Velrivio StartBannerSystem");
	    	
	    	startApp();
	    }else{
	    	if(startCrosselling)
	    		mPageAttribute = PageAttribute.CROSSELLING_PAGE;
	    	
	    	initializeBanner();

	        // The window feature must be requested before setContentView, which UpdateContentView
	        // calls.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
	        UpdateContentView();
	    }
	  }
	  
	  /**
	   * Banners are recycled before each rebuild; onCreate, the timer and configuration changes
	   * call this to redraw the current page.
	   */
	  void UpdateContentView(){
		  if(BannerConfiguration.bannerStore != null)
			  BannerConfiguration.bannerStore.recycleBanners();

		  if(mPageAttribute == PageAttribute.LANDING_PAGE){
			  AppInfo.getInstance(this);
			  AppInfo.setAppStart();
			  AppInfo.setStartLandingPage();
			  
			  land_layout = new LandingPageLayout(this); 
	        setContentView(land_layout);
	        
			ViewTreeObserver vto = land_layout.getViewTreeObserver(); 
		    // The listener is never removed and fires on each layout; initTimeSchedule's guard
		    // keeps the timer single.
		    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		        @Override 
		        public void onGlobalLayout() { 
		        	initTimeSchedule();
		        } 
		   }); 
		  }else{
			  CrossSellingPageLayout crossPage = new CrossSellingPageLayout(this);
			  setContentView(crossPage.getView());
			  final ImageView close = crossPage.getCloseBotton();
			  close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// close_button onPress
						
						if(cancelTimeSchedule == false){
							int duration = 500;
							// Over 500 ms the button fades from alpha 1 to 0 and grows to twice
							// its size in both axes, all at once.
							ObjectAnimator animation1 = ObjectAnimator.ofFloat(close, "alpha", 1f, 0f).setDuration(duration);
							ObjectAnimator animation2 = ObjectAnimator.ofFloat(close, "scaleX", 1f, 2f).setDuration(duration);
							ObjectAnimator animation3 = ObjectAnimator.ofFloat(close, "scaleY", 1f, 2f).setDuration(duration);
							AnimatorSet animation = new AnimatorSet();
							animation.playTogether(animation1,animation2,animation3);
							animation.addListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationCancel(Animator animator) {

								}

								@Override
								public void onAnimationEnd(Animator animator) {
								
									// The pending timer is removed so it cannot reach startApp a
									// second time.
									handler.removeCallbacks(scheduleRunnable);
									cancelTimeSchedule = true;
									if(BannerConfiguration.DEBUG)
										Log.d("VelrivioBanner","cancelTimeSchedule");
									
									startApp();
								}

								@Override
								public void onAnimationRepeat(Animator animator) {

								}

								@Override
								public void onAnimationStart(Animator animator) {

								}

								});
							animation.start();
						}
					}
				});  
		  }
	  }
	  
	  /**
	   * If the class cannot be loaded, no activity starts, but every call still recycles banners
	   * and finishes this one.
	   */
	  private void startApp(){
		  if(!isAlreadyStartApp){
			  isAlreadyStartApp = true;
			  
			  Intent mainIntent = null;
			  Class<?> c = null;
			  if(mainClassName != null)	    
				  try {
					  c = Class.forName(mainClassName);
				  } catch (ClassNotFoundException e) {
					  e.printStackTrace();
				  }	
			  
			  if(c!=null){
				  mainIntent =new Intent(this,c);
				  if(BannerConfiguration.DEBUG)
					  Log.d("VelrivioBanner","Start "+mainClassName);
				  startActivity(mainIntent);
			  }else{
				  if(BannerConfiguration.DEBUG)
					  Log.d("VelrivioBanner","Error StartUp Class");
			  }
		  }
		  
		  startCrosselling = false;
		  if(BannerConfiguration.bannerStore != null)
			  BannerConfiguration.bannerStore.recycleBanners();

		    finish();
	  }

	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	        // Android calls this only for configuration changes the manifest declares as handled;
	        // the page is rebuilt, and the timer is not re-armed once it exists.
	        super.onConfigurationChanged(newConfig);
	        UpdateContentView();
	  }
	  
	  @Override
      protected void onPause() {
          super.onPause();
          
          // Stopping the timer here and setting appPaused makes the next onResume go straight to
          // the app instead of resuming the pages.
          handler.removeCallbacks(scheduleRunnable);
          appPaused = true;
      }
	  
	  private boolean appPaused = false;
	  
	  @Override
	  protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate.
		AppInfo.setAppStart();
		
		if(appPaused)
			startApp();
	  }
	  
	  enum PageAttribute {
			LANDING_PAGE, CROSSELLING_PAGE;
		}
	}
