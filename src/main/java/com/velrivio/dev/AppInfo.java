/*
 * Gathers device and app identity into static fields once, counts per-session usage, and reports
 * it as tracking query strings through ServerTrack. The private constructor, reached through
 * getInstance, fills in identity, loads persisted state from the "config" preferences, reads GPS
 * on a first run and can start RegisterGCM. setAppStart resets the session counters and flushes
 * the tracker queue. setAppEnd reports once, saves the config and drops the instance. Stage timing
 * goes through setGameStageStart, pause/resume and end, and each report drains the finished
 * stages. Since context is set only in getInstance, getInstance must run before any static method
 * that reads context.
 */
package com.velrivio.dev;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.velrivio.banner_system.BannerDirectUrl;
import com.velrivio.gcm.RegisterGCM;
import com.velrivio.server_track.ServerTrack;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AppInfo {
	// SDK Version
	public static final String ICSDK_VERSION="3.9";
	/**
	 * Used with UTC for both formatting and parsing, so GetUTCdatetimeAsString output parses back
	 * through StringDateToDate at one-second precision.
	 */
	static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The extra-event list is pre-filled with this many slots, so indexes 0..9 are valid, and the
	 * reports map slot i to parameter S(i+21), giving S21..S30.
	 */
	private static final int MAX_EXTRA_EVEN_NUM = 10;
	/**
	 * Also the number of power-tool slots, so power ids 0..9 are valid, although the reports only
	 * read ids 0, 1 and 2.
	 */
	private static final int MAX_POWER_TOO_TIP_NUM = 10;
	public static final String SERVER_LOCATION = "http://t.gamestudio.example:8080";
	// Basic Information
	public static final String TAG="VelrivioSDK";
	/**
	 * Gates most Log.d output; the FB_USER_ID and tracking-flush logs are written regardless.
	 */
	public static boolean DEBUG=true;
	public static String APP_NAME=null;
	public static String APP_VERSION=null;
	public static String DEVICE_UDID=null;
	public static String PACKAGE_NAME = null;
	public static String USER_DEVICE_LANGUAGE=null;
	public static String DEVICE_MODEL=null;
	public static String FB_USER_ID=null;
	
	// Remote Push Notification
	public static boolean isGcmSuccess = false;
	public static String GcmMessageString = null;
	
	// App Tracking
	public static boolean isCheckNetwork=false;
	/**
	 * Last page marker written by the page setters below, with values 1 to 8.
	 */
	public static int appPageID = 0;
	/**
	 * Reset when a session starts, raised only while a connection is present, and reported as S06.
	 */
	public static int bannerRequestCounter=0;
	/**
	 * Loaded with a default of true; saveConfigure forces it false, so only reports before the
	 * first saved session carry FirstRun=1.
	 */
	public static boolean isFirstRun=true;
	public static boolean isFinalGame=false;
	public static int lastGameUnlockStage=0;
	public static String lastGameUnlockStageString=null;
	/**
	 * Persisted as float, so a reloaded coordinate keeps only float precision.
	 */
	public static double mLatitude=0.0;		
	public static double mLongitude=0.0;
	public static List<InfoPowerTool> infoPowerTipData = null;
	public static List<InfoExtraEven> infoExtraEvenData = null;
	/**
	 * Together these let the setAppStart reset and the setAppEnd report each run once per session;
	 * setAppEnd re-arms the start flag only when another package is on top.
	 */
	public static boolean startAppTrackFlag,endAppTrackFlag;
	public static ServerTrack tracker=null;
	// GCM service control
	public static boolean sdkEnableGCM = true;
	private static RegisterGCM gcmService = null;
	private static AppInfo instance=null;
	/**
	 * UTC start of the current session, set by setAppStart and encoded by both senders as
	 * StartPlayTime.
	 */
	static String startTime;
	private static boolean appTrackEnable=true;
	
	
	/**
	 * Finished stages waiting to be reported; getGameStageTimeString empties it on every report.
	 */
	private static ArrayList <GameStageInfoList> GameStagePlayData = new ArrayList<GameStageInfoList>();
	/**
	 * A single object reused for every stage; playTime accumulates whole seconds across pauses.
	 */
	private static GameStageInfoList currentStagePlayData = new GameStageInfoList();
	private static boolean isGameStartPlay = false;
	
	/**
	 * Application context stored by getInstance and read by every static helper here.
	 */
	private static Context context;
	
	public static void setGcmMessageString(String messageString)
	{
		GcmMessageString = messageString;
	}
	
	public static String getGcmMessageString()
	{
		return GcmMessageString;
	}
	
	/**
	 * Per-power-id counters indexed by id in infoPowerTipData; only useCount is cleared at session
	 * start, so triggerCount keeps growing across sessions.
	 */
	static public class InfoPowerTool {
	    public int triggerCount;
	    public int useCount;
	    public InfoPowerTool()
	    {
	    	triggerCount = 0;
	    	useCount = 0;
	    }
	}

	/**
	 * A slot holds a string or a count; when both are set the string is what gets reported.
	 */
	static public class InfoExtraEven {
		public String evenString;
		public int evenIntger;
		InfoExtraEven()
	    {
			evenString = null;
			evenIntger = 0;
	    }
	}
	
	/**
	 * Does nothing until the constructor has built the list; an index above 9 throws
	 * IndexOutOfBoundsException.
	 */
	public static void setExtraEven(int index, String eventString)
	{
		if ( infoExtraEvenData != null )
		{
			infoExtraEvenData.get(index).evenString = eventString;
			if(DEBUG)Log.d(TAG,"Status: setExtraEven("+index+")="+infoExtraEvenData.get(index).evenString);
		}
	}
	
	/**
	 * Clears the string so the count is what gets reported; for example, two calls on slot 3 give
	 * S24=2.
	 */
	public static void setExtraEven(int index)
	{
		if ( infoExtraEvenData != null )
		{
			infoExtraEvenData.get(index).evenString = null;
			infoExtraEvenData.get(index).evenIntger++;
			if(DEBUG)Log.d(TAG,"Status: setExtraEven("+index+")="+infoExtraEvenData.get(index).evenIntger);
		}
	}

	
	/**
	 * Needs context already set by getInstance. The lists are created only when null, so they
	 * survive the instance being dropped by setAppEnd and rebuilt later.
	 */
	private AppInfo()
	{
		Log.i(TAG,"SDK Version="+ICSDK_VERSION);
		if(infoPowerTipData==null)
		{
			infoPowerTipData = new ArrayList<InfoPowerTool>();
			for ( int i = 0; i < MAX_POWER_TOO_TIP_NUM; i++ )
			{
				InfoPowerTool temp = new InfoPowerTool();
				infoPowerTipData.add(temp);
			}
		}
		if(infoExtraEvenData==null)
		{
			infoExtraEvenData = new ArrayList<InfoExtraEven>();
			for ( int i = 0; i < MAX_EXTRA_EVEN_NUM; i++ )
			{
				InfoExtraEven temp = new InfoExtraEven();
				infoExtraEvenData.add(temp);
			}
		}
		
		if(APP_NAME==null)
		{
			// Takes the last dot-separated segment, so a package "a.b.game" yields "game".
			String[] split_str=context.getPackageName().split("\\.");
			APP_NAME=split_str[split_str.length-1];
		}
		PACKAGE_NAME = context.getPackageName();
		SharedPreferences sdk_config = context.getSharedPreferences(
				"velrivio-sdk-data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sdk_config.edit();
		editor.putString("com.velrivio.sdk.package", PACKAGE_NAME);
		editor.commit();
		// If the package lookup fails, APP_VERSION keeps its earlier value, which is null the
		// first time.
		try {
			APP_VERSION = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName;
		} catch (PackageManager.NameNotFoundException t) {
		}
		
		DEVICE_UDID=UtilUniqueId.getId(context);
		USER_DEVICE_LANGUAGE=Locale.getDefault().toString();
		DEVICE_MODEL=Build.MANUFACTURER+"("+Build.MODEL+")";
		if(DEBUG)Log.d(TAG,"DEVICE_MODEL="+DEVICE_MODEL);
		
		// Must come before the GPS step because isFirstRun is read from preferences; later runs
		// use the stored coordinates instead of asking GPS again.
		loadConfigure();
		if(isFirstRun)
		{
			GPSTracker mGPS = new GPSTracker(context);
			if(mGPS.canGetLocation){
				mLatitude=mGPS.getLatitude();
				mLongitude=mGPS.getLongitude();
	        }
		}
		
		// Arms the next setAppStart to reset counters and stamp a new startTime.
		startAppTrackFlag=true;

		if (sdkEnableGCM) {
			if (DEBUG) Log.d(TAG, "Enable InsterchanSDK GCM Service");
			gcmService = new RegisterGCM(context);
		} else {
			if (DEBUG) Log.d(TAG, "Disable InsterchanSDK GCM Service");
		}
		
		if(DEBUG)Log.d(TAG,"New AppInfo Instance");
	}
	private void loadConfigure()
	{
		// Coordinates are read through getFloat because saveConfigure stores them as floats.
		SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		isFirstRun=settings.getBoolean("firstRun", true);
		isFinalGame=settings.getBoolean("isFinalGame", false);
		mLatitude=settings.getFloat("Latitude", 0f);
		mLongitude=settings.getFloat("Longitude", 0f);
		isGcmSuccess=settings.getBoolean("gcmSuccess", false);
	}
	private static void saveConfigure()
	{
        // Set before writing so the stored firstRun is always false after the first saved session;
        // commit writes synchronously.
        isFirstRun=false;
		SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("firstRun", isFirstRun);
		editor.putBoolean("isFinalGame", isFinalGame);
		editor.putFloat("Latitude", (float) mLatitude);
		editor.putFloat("Longitude", (float) mLongitude);
		editor.putBoolean("gcmSuccess", isGcmSuccess);
		editor.commit();
	}
	/**
	 * Reuses the existing instance but always replaces the stored context.
	 */
	public static AppInfo getInstance(Context c)
	{
		context = c.getApplicationContext();
		if(instance==null)instance=new AppInfo();
		return instance;
	}
	
	/**
	 * Always builds a fresh instance, rerunning the whole constructor with the chosen GCM setting.
	 */
	public static AppInfo getInstance(Context c, boolean enableGCM)
	{
		context = c.getApplicationContext();
		sdkEnableGCM = enableGCM;
		instance = new AppInfo();
		return instance;
	}
	
	public static void setAppStart()
	{
		// isCheckNetwork is only ever raised here; the senders can lower it but never raise it.
		if (BannerDirectUrl.connectionPresent(context)) isCheckNetwork = true;
		// Runs on every start, even with no stage in play, so time spent in the background is
		// never added to a stage.
		setGameStageResume();
		if(startAppTrackFlag)
		{
			bannerRequestCounter=0;
			if(infoPowerTipData!=null)
			{
				for ( int i = 0; i < MAX_POWER_TOO_TIP_NUM; i++ )
				{
					infoPowerTipData.get(i).useCount=0;
				}
			}
			if(infoExtraEvenData!=null)
			{
				for ( int i = 0; i < MAX_EXTRA_EVEN_NUM; i++ )
				{
					infoExtraEvenData.get(i).evenString=null;
					infoExtraEvenData.get(i).evenIntger=0;
				}
			}
			startAppTrackFlag=false;
			startTime=GetUTCdatetimeAsString();
			endAppTrackFlag=false;
			
			// init & flush track
			if (appTrackEnable) {
				if (tracker == null) {
					Log.d(TAG, "Initialize Tracking Module");
					// Created lazily here or in setTrackEnable; sendHttpRequest sends nothing
					// while this is null.
					tracker = ServerTrack.getInstance(context);
				}
				
				Log.d(TAG,"Flush Tracking Data Queue");
				tracker.flushTrackQueue();
			}
			
			if(DEBUG)
			{
				Log.d(TAG,"Status: setAppStart FirstRUN="+isFirstRun);
				Log.d(TAG,"PackageName="+PACKAGE_NAME+" AppName="+APP_NAME);
				Log.d(TAG,"UDID="+DEVICE_UDID+" Language="+USER_DEVICE_LANGUAGE);
				Log.d(TAG,"mLatitude="+mLatitude+" mLongitude="+mLongitude);
			}
		}
	}
	
	/**
	 * Ends GCM and pauses the stage timer on every call, but reports only once per session because
	 * of endAppTrackFlag.
	 */
	public static void setAppEnd(String fb_user_id)
	{
		if (gcmService!= null) {
			gcmService.end();
		}
		
		setGameStagePause();
		if(!endAppTrackFlag)
		{
			if(DEBUG)Log.d(TAG,"Status: setAppEnd");
			FB_USER_ID=fb_user_id;
			endAppTrackFlag=true;
			// With another package's activity on top, the session counts as left, so the next
			// setAppStart starts a new one; otherwise counters carry on.
			if(isApplicationSentToBackground()){startAppTrackFlag=true;}
			if (!appTrackEnable) { 
				// Returning here also skips saveConfigure and the instance reset below, so with
				// tracking off the instance is kept.
				return;
			}
			sendHttpRequest();
			saveConfigure();
		}
		
		// Makes the next getInstance(Context) build a new instance and rerun the constructor.
		AppInfo.instance = null;
	}
	
	public static void setAppEnd()
	{
		setAppEnd(null);
	}

	/**
	 * Compares the package of the top task's activity with this app's; an empty task list counts
	 * as foreground.
	 */
	public static boolean isApplicationSentToBackground() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	public static void setBannerRequest()
	{
		if (BannerDirectUrl.connectionPresent(context))
		{
			bannerRequestCounter++;
		} 
	}

	/**
	 * Enabling creates the tracker if needed and flushes queued data; disabling only stops later
	 * reports.
	 */
	public static void setTrackEnable(boolean set) {
		appTrackEnable = set;
		if (appTrackEnable) {
			if (tracker == null) {
				tracker = ServerTrack.getInstance(context);
			}
			tracker.flushTrackQueue();
		}
	}
	
	public static void setAppName(String appName) {
		
	}
	
	public static void setStartLandingPage() {
		appPageID = 1;
	}
	
	public static void setCrossSellingPage() {
		appPageID = 2;
	}
	
	public static void setMoreCrossSellingPage() {
		appPageID = 8;
	}
	
	public static void setEndCrossSellingPage() {
		appPageID = 7;
	}
	
	public static void setGameMenuPage() {
		appPageID = 3;
	}
	
	public static void setGameAboutPage() {
		appPageID = 6;
	}
	
	public static void setGameStageStart(int stage_no)
	{
	    // Resets playTime and starts the clock; isGameStartPlay lets pause and end add time.
	    appPageID = 4;
		currentStagePlayData.stageNum = stage_no;
		currentStagePlayData.startTime = new Date();
		currentStagePlayData.playTime = 0;
	    isGameStartPlay = true;
		if(DEBUG)Log.d(TAG,"setGameStageStart:" + stage_no + " startTime:" + currentStagePlayData.startTime);
	}
	
	/**
	 * Formats each finished stage as T<stage><S|F><seconds>, so stage 3 won in 95 s and then stage
	 * 4 lost in 40 s give "T3S95,T4F40,". Clearing the list means each stage is reported once.
	 */
	static String getGameStageTimeString()
	{
		StringBuilder stringBuilder = new StringBuilder();
		String success = "";
		for( GameStageInfoList stage : GameStagePlayData ) {
			success = (stage.isSuccess) ? "S" : "F" ;
			stringBuilder.append( "T" + stage.stageNum + success + stage.playTime + "," );
		}
		// A stage still being played keeps its time until it ends
		if (!isGameStartPlay) currentStagePlayData.playTime = 0;
		GameStagePlayData.clear();
		return stringBuilder.toString();
	}
	
	public static void setGameStagePause()
	{
    	if ( isGameStartPlay ) {
            Date endTime = new Date();
            // Adds the elapsed time truncated to whole seconds, so 2.9 s counts as 2. Moving
            // startTime up to now stops a later pause from counting the same span twice.
            long diffInMis = endTime.getTime() - currentStagePlayData.startTime.getTime();
            currentStagePlayData.playTime += TimeUnit.MILLISECONDS.toSeconds(diffInMis);
            currentStagePlayData.startTime = endTime;
        	if(DEBUG)Log.d(TAG,"setGameStagePause: playTime:" + currentStagePlayData.playTime);
    	}
	}
	
	public static void setGameStageResume()
	{
        // Only moves the start point; time spent between pause and resume is never counted.
        currentStagePlayData.startTime = new Date();
    	if(DEBUG)Log.d(TAG,"setGameStageResume: playTime:" + currentStagePlayData.playTime);
	}

	
	public static void setGameStageEnd(int stage_no, boolean isSuccess)
	{
    	// Ignored unless setGameStageStart ran first, so a second end for the same stage adds
    	// nothing.
    	if ( isGameStartPlay ) {
	    	appPageID = 5;
	    	isGameStartPlay = false;
			currentStagePlayData.isSuccess = isSuccess;
	    	
	        Date endTime = new Date();
	        long diffInMis = endTime.getTime() - currentStagePlayData.startTime.getTime();
	        currentStagePlayData.playTime += TimeUnit.MILLISECONDS.toSeconds(diffInMis);
	        currentStagePlayData.startTime = endTime;
	
	        // Copies the fields because currentStagePlayData is reused by the next stage.
	        GameStageInfoList gameData = new GameStageInfoList();
	        gameData.startTime = currentStagePlayData.startTime;
	        gameData.playTime = currentStagePlayData.playTime;
	        gameData.stageNum = currentStagePlayData.stageNum;
	        gameData.isSuccess = currentStagePlayData.isSuccess;
			GameStagePlayData.add(gameData);
			
			if(DEBUG)Log.d(TAG,"Level:" + currentStagePlayData.stageNum + " PlayTime: " + currentStagePlayData.playTime + " isSuccess: " + currentStagePlayData.isSuccess);
    	}
	}
	
	public static void setUnlockGameStage(int stage_no)
	{
		// Only raises the value, so the highest stage number seen is kept.
		if(lastGameUnlockStage<stage_no)
		{
			lastGameUnlockStage=stage_no;
		}
	}
	
	public static void setUnlockGameStage(String unlock_string)
	{
		lastGameUnlockStageString=unlock_string;
	}
	
	public static void setFinalGame()
	{
		if(DEBUG)Log.d(TAG,">>>>> setFinalGame:true");
		isFinalGame = true;
	}
	
	public static void setUsePowerToolTip(int power_id)
	{
		// power_id must be 0..9; only ids 0..2 are reported, as S07..S09.
		if(infoPowerTipData!=null)
		{
			infoPowerTipData.get(power_id).useCount++;
			if(DEBUG)Log.d(TAG,"Status: setUsePowerToolTip("+power_id+")="+infoPowerTipData.get(power_id).useCount);
		}
	}
	
	public static void triggerPowerToolTip(int power_id)
	{
		if(infoPowerTipData!=null)
		{
			infoPowerTipData.get(power_id).triggerCount++;
			if(DEBUG)Log.d(TAG,"Status: triggerPowerToolTip("+power_id+")="+infoPowerTipData.get(power_id).triggerCount);
		}
	}
    
    /**
     * Going through the string drops milliseconds and returns null if parsing fails.
     */
    public static Date GetUTCdatetimeAsDate()
    {
        //Current UTC time string parsed back into a Date
    	return StringDateToDate(GetUTCdatetimeAsString());
    }
    
    public static String GetUTCdatetimeAsString()
    {
    	SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }
    
    public static Date StringDateToDate(String StrDate)
    {
        Date dateToReturn = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        
        try
        {
            // On a ParseException the stack trace is printed and null is returned.
            dateToReturn = dateFormat.parse(StrDate);
        }
        catch (ParseException e)
        {
        	e.printStackTrace();
        }
        return dateToReturn;
    }
    
    public static boolean isTablet(Context context) {
        // Both large and xlarge screen layouts count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
    
    public static void sendHttpRequest() {
		// Needs tracking enabled and a tracker created by setAppStart or setTrackEnable; otherwise
		// nothing is built or sent.
		if (appTrackEnable && tracker != null) {
			// S05 is true only if a connection existed at session start and still exists now.
			if (!isCheckNetwork || !BannerDirectUrl.connectionPresent(context)) isCheckNetwork = false;
			else isCheckNetwork = true;
			
			StringBuilder buf = new StringBuilder(SERVER_LOCATION+"/TrackData/Receiver?");
			try{
				buf.append("AppName=" + URLEncoder.encode(APP_NAME, "UTF-8"));
				buf.append("&Platform=Android&");
				buf.append("&Version=" + URLEncoder.encode(APP_VERSION, "UTF-8"));
				buf.append("&DeviceId=" + URLEncoder.encode(DEVICE_UDID, "UTF-8"));
				buf.append("&UserLanguage=" + URLEncoder.encode(USER_DEVICE_LANGUAGE, "UTF-8"));
				buf.append("&StartPlayTime=" + URLEncoder.encode(startTime, "UTF-8"));
				buf.append("&EndPlayTime=" + URLEncoder.encode(AppInfo.GetUTCdatetimeAsString(), "UTF-8"));
				
				Map<String, String> currentReferral = ReferralReceiver.retrieveReferralParams(context);
				
				if (currentReferral.get("Promotion")!=null)
		        {
				  buf.append("&Promotion=" + URLEncoder.encode(currentReferral.get("Promotion"), "UTF-8"));    
		        } 
				if (currentReferral.get("CampaignId")!=null)
		        {
				buf.append("&S01=" + URLEncoder.encode(currentReferral.get("CampaignId"), "UTF-8"));    
		        } 
				
				buf.append("&S02=" + (AppInfo.isTablet(context)?"1":"0") );
				
				if (currentReferral.get("PackageName")!=null)
		        {
				buf.append("&S03=" + URLEncoder.encode(currentReferral.get("PackageName"), "UTF-8"));    
		        } 
				if (currentReferral.get("PageId")!=null)
		        {
				buf.append("&S04=" + URLEncoder.encode(currentReferral.get("PageId"), "UTF-8"));
		        } 
				buf.append("&S05=" + isCheckNetwork);
				buf.append("&S06=" + bannerRequestCounter);
				
				// Game State Data
				buf.append("&S15=" + isFinalGame);
				
				// A numeric unlock stage takes precedence; the string form is sent only while no
				// number above zero was set.
				if(lastGameUnlockStage>0)
				{
					buf.append("&S10=" + lastGameUnlockStage);
				}
				else if (lastGameUnlockStageString!=null)
				{
					buf.append("&S10=" + URLEncoder.encode(lastGameUnlockStageString, "UTF-8"));
				}
				
				buf.append("&S11=" + URLEncoder.encode(mLatitude+","+mLongitude, "UTF-8"));
				buf.append("&Remark=" + URLEncoder.encode(DEVICE_MODEL, "UTF-8"));
				buf.append("&FirstRun=" + (isFirstRun?"1":"0") );
				
				if(infoPowerTipData!=null)
				{
					// Zero counts are left out, so ids that were never used or triggered add no
					// parameter.
					if(infoPowerTipData.get(0).useCount>0)
					buf.append("&S07=" + URLEncoder.encode(""+infoPowerTipData.get(0).useCount, "UTF-8"));
					if(infoPowerTipData.get(1).useCount>0)
					buf.append("&S08=" + URLEncoder.encode(""+infoPowerTipData.get(1).useCount, "UTF-8"));
					if(infoPowerTipData.get(2).useCount>0)
					buf.append("&S09=" + URLEncoder.encode(""+infoPowerTipData.get(2).useCount, "UTF-8"));
					
					// Trigger count
					if(infoPowerTipData.get(0).triggerCount>0)
					buf.append("&S12=" + URLEncoder.encode(""+infoPowerTipData.get(0).triggerCount, "UTF-8"));
					if(infoPowerTipData.get(1).triggerCount>0)
					buf.append("&S13=" + URLEncoder.encode(""+infoPowerTipData.get(1).triggerCount, "UTF-8"));
					if(infoPowerTipData.get(2).triggerCount>0)
					buf.append("&S14=" + URLEncoder.encode(""+infoPowerTipData.get(2).triggerCount, "UTF-8"));
				}
				
				if(FB_USER_ID!=null)
				{
					Log.d(TAG,"FB_USER_ID = " + FB_USER_ID);
					buf.append("&S07=" + FB_USER_ID);
				}
				
				if(infoExtraEvenData!=null)
				{
					// Slot i becomes S(i+21); a slot with neither a string nor a positive count is
					// skipped.
					for ( int i = 0; i < MAX_EXTRA_EVEN_NUM; i++ )
					{
						if ( infoExtraEvenData.get(i).evenString!= null )
						{
							int idx = i+21;
							buf.append("&S" + idx + "=" + URLEncoder.encode(""+infoExtraEvenData.get(i).evenString, "UTF-8"));
						}
						else if(infoExtraEvenData.get(i).evenIntger>0)
						{
							int idx = i+21;
							buf.append("&S" + idx + "=" + infoExtraEvenData.get(i).evenIntger);
						}
					}
				}
				
				// Appended last and drains the finished-stage list, so those stages are not
				// repeated in later reports.
				buf.append("&S08=" + getGameStageTimeString());

			}catch(Exception e){
				e.printStackTrace();
				if(DEBUG)Log.d(TAG,"Status: sendHttpRequest URLEncoder ERROR");
			}
			tracker.track(buf.toString());
			if(DEBUG)Log.d(TAG,"Status: sendHttpRequest="+buf.toString());
		}
	}
    
    
    /**
     * Checks only that the tracker exists, not appTrackEnable. On an exception nothing is sent,
     * because track is called inside the try.
     */
    public static void sendTrack(Context context, String trackStr) 
    {
    	if (tracker!= null ) 
		{
			if (!isCheckNetwork || !BannerDirectUrl.connectionPresent(context)) isCheckNetwork = false;
			else isCheckNetwork = true;
			
			try {
				StringBuilder buf = new StringBuilder(
						SERVER_LOCATION + "/TrackData/Receiver?");
				buf.append("AppName=" + URLEncoder.encode(APP_NAME, "UTF-8"));
				buf.append("&Platform=Android&");
				buf.append("&Version=" + URLEncoder.encode(APP_VERSION, "UTF-8"));
				buf.append("&DeviceId=" + URLEncoder.encode(DEVICE_UDID, "UTF-8"));
				buf.append("&UserLanguage="
						+ URLEncoder.encode(USER_DEVICE_LANGUAGE, "UTF-8"));
				buf.append("&StartPlayTime="
						+ URLEncoder.encode(startTime, "UTF-8"));
				buf.append("&EndPlayTime="
						+ URLEncoder.encode(AppInfo.GetUTCdatetimeAsString(),
								"UTF-8"));
				buf.append("&S11="
						+ URLEncoder.encode(mLatitude+","+mLongitude,"UTF-8"));
				buf.append("&FirstRun=" + (isFirstRun?"1":"0"));
				
				Map<String, String> currentReferral = ReferralReceiver.retrieveReferralParams(context);
				
				if (currentReferral.get("Promotion")!=null)
		        {
				  buf.append("&Promotion=" + URLEncoder.encode(currentReferral.get("Promotion"), "UTF-8"));    
		        } 
				if (currentReferral.get("CampaignId")!=null)
		        {
				buf.append("&S01=" + URLEncoder.encode(currentReferral.get("CampaignId"), "UTF-8"));    
		        } 
				
				buf.append("&S02=" + (AppInfo.isTablet(context)?"1":"0") );
				
				if (currentReferral.get("PackageName")!=null)
		        {
				buf.append("&S03=" + URLEncoder.encode(currentReferral.get("PackageName"), "UTF-8"));    
		        } 
				if (currentReferral.get("PageId")!=null)
		        {
				buf.append("&S04=" + URLEncoder.encode(currentReferral.get("PageId"), "UTF-8"));
		        } 
				buf.append("&S05=" + isCheckNetwork);
				buf.append("&S06=" + bannerRequestCounter);
				if (FB_USER_ID != null) {
					Log.d(TAG, "FB_USER_ID = " + FB_USER_ID);
					buf.append("&S07=" + FB_USER_ID);
				}
				// Also drains the finished-stage list, so stages reported here are missing from
				// the next sendHttpRequest.
				buf.append("&S08=" + getGameStageTimeString());
					
				buf.append("&S15=" + isFinalGame);
				if (lastGameUnlockStage > 0) {
					buf.append("&S10=" + lastGameUnlockStage);
				}

				if (infoExtraEvenData != null) {
					for (int i = 0; i < MAX_EXTRA_EVEN_NUM; i++) {
						if (infoExtraEvenData.get(i).evenString != null) {
							int idx = i + 21;
							buf.append("&S"
									+ idx
									+ "="
									+ URLEncoder.encode(
											""
													+ infoExtraEvenData.get(i).evenString,
											"UTF-8"));
						} else if (infoExtraEvenData.get(i).evenIntger > 0) {
							int idx = i + 21;
							buf.append("&S" + idx + "="
									+ infoExtraEvenData.get(i).evenIntger);
						}
					}
				}
				
				// Appended as given without encoding, so callers pass text that starts with "&"
				// and is already URL-encoded.
				buf.append(trackStr);
				tracker.track(buf.toString());
				if (DEBUG) {
					Log.d(TAG, "Status: sendTrack="
							+ URLEncoder.encode(buf.toString(), "UTF-8"));
				}
			} catch (Exception e) {
				if (DEBUG) {
					Log.d(TAG, "Status: sendTrack URLEncoder ERROR");
				}
			}
		}
	}

}
