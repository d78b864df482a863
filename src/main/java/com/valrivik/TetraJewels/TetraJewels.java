/*
 * Hosts the game in a portrait, full-screen activity. onCreate and onNewIntent both call
 * StartVersusPanel, which builds a vertical layout holding a clickable banner, an InMobi ad view
 * and a new TetraJewelsView, then makes that layout the content. The InMobi listener callbacks
 * swap the banner and the ad inside that shared layout, so the banner shows until an ad loads and
 * comes back when a request fails. Chartboost is optional: if its shared instance cannot be
 * obtained, cb stays null and each lifecycle forward is skipped. A dim wake lock is held while the
 * activity is resumed, and menu events go to the current game view.
 */
package com.valrivik.TetraJewels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chartboost.sdk.Chartboost;
import com.facebook.android.Facebook;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

/**
 * Implements IMAdListener itself so ad results can switch between the fallback banner and the ad
 * view.
 */
public class TetraJewels extends Activity implements IMAdListener 
{
	/**
	 * Rebuilt on every StartVersusPanel call; the menu callbacks return false while it is null.
	 */
	private TetraJewelsView mMainView;	
	/**
	 * Root layout shared with the ad callbacks, which remove the banner or the ad view from it.
	 */
	private LinearLayout rl;
	PowerManager pm;
	PowerManager.WakeLock wl;	
	private ImageView mImage; 
	
    // InMobi
    public IMAdView advertisingInMobi;
    private String MY_AD_INMOBI_ID = "YOUR_INMOBI_APP_ID";
    
   			
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Must run before any setContentView, because requestWindowFeature is rejected once
		// content has been added.
		setFullScreen();

		// Replaced almost at once by setContentView(rl) inside StartVersusPanel.
		setContentView(R.layout.main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Intent i = getIntent();
		Bundle levelBundle = i.getExtras();     
		
        StartVersusPanel(levelBundle);

		// We use only sharedChartboost with this version :
        try
        {
        	// A failure here leaves cb null, and every Chartboost call in the other lifecycle
        	// methods is then skipped.
        	cb = Chartboost.sharedChartboost();
        }
        catch (Exception e)
        {
        	cb = null;
        }
        if (cb != null)
        {
        	// The order matters: onCreate registers the credentials, then the session is started
        	// before an interstitial is requested.
        	cb.onCreate(this, CHARTBOOST_APP_ID, CHARTBOOST_APP_SIGN, null);
            cb.startSession();   
            cb.showInterstitial();
        }

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on, dimmed, while held; onPause releases it and onResume takes it again.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag"); 
        wl.acquire();  		
	}
	
	
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (cb != null)
			cb.onDestroy(this);
	}
	
	protected void onPause()
	{
	    super.onPause();
	    // Wake locks are reference counted by default, and releasing one that is not held throws,
	    // hence the check.
	    if (wl.isHeld())
	    	wl.release();
	}

	protected void onResume()
	{
	    super.onResume();
	    // onCreate already holds the lock on the first resume
	    if (!wl.isHeld())
	    	wl.acquire();
	}
		
	@Override
	protected void onStart() 
	{
	    super.onStart();
	    if (cb != null)
	    	cb.onStart(this);
	}	
	
	@Override
	protected void onStop() 
	{
	    super.onStop();		
	    if (cb != null)
	    	cb.onStop(this);
	}
			
	public void onBackPressed() 
	{
		// If an interstitial is on screen, close it. Otherwise continue as normal.
		if (cb == null || !cb.onBackPressed())
			super.onBackPressed();
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the activity result to the Facebook SDK so it can finish a pending authorization.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	public void setFullScreen()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
	}

	public Menu mMenu;

	// back to mainView for score menu refresh
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returning false stops the menu from being shown until the game view exists.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mMainView != null)
		{
			mMainView.RefreshOptionsMenu();
			return true;
		}
		else
			return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mMainView != null) 
		{
			mMainView.OptionsItemSelected(item);
			return true;
		}
		else
			return false;
	}
		
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Without setIntent, getIntent would still return the intent the activity was first
		// started with.
		setIntent(intent);
		Intent i = getIntent();
		Bundle levelBundle = i.getExtras();     
		
	    Log.e(">>> onNewIntent", "ENTER");
		
		// Rebuilds the whole panel, so the game view and ad view from before are dropped.
		StartVersusPanel(levelBundle); 
		
	    Log.e(">>> onNewIntent", "LEAVE");
	}

	// --- for inmobi ---//	
    public void StartVersusPanel(Bundle l_Extras)
    {
    	Log.e(">>> StartVersusPanel", "ENTER");
    	
        // If the ad view cannot be built it stays null, and the panel is laid out with only the
        // banner and the game view.
        try
        {
        	// 320x50 ad unit
        	advertisingInMobi = new IMAdView(this, 15, MY_AD_INMOBI_ID);
        }
        catch (Exception e1)
        {
        	Log.e("StartVersusPanel", "advertisingInMobi FAILURE");
        	advertisingInMobi = null;
        }
        
	    // Converts dp to pixels, rounding to nearest: at density 1.5, 320 gives 480.5, so 480, and
	    // 50 gives 75.5, so 75.
	    final float scale = getResources().getDisplayMetrics().density;
	    final int l_width = (int)(320 * scale + 0.5f);  
	    final int l_height = (int)(50 * scale + 0.5f);  
	    
	    if (advertisingInMobi != null)
	    {
	    	advertisingInMobi.setLayoutParams(new LinearLayout.LayoutParams(l_width, l_height));
	    	advertisingInMobi.setIMAdListener(this);   
	    	// Kept hidden until onAdRequestCompleted or onShowAdScreen makes it visible.
	    	advertisingInMobi.setVisibility(View.INVISIBLE);
	    }
	    else
	    	Log.e("StartVersusPanel", "advertisingInMobi null");
	    
	    
	    mImage = new ImageView(this);
	    mImage.setImageResource(R.drawable.bandeau_sb);
	    mImage.setVisibility(View.VISIBLE);
	    
		mMainView = new TetraJewelsView(this);
		mMainView.setActivity(this);
		
		rl = new LinearLayout(this); 
		rl.setOrientation(LinearLayout.VERTICAL);
		
	    if (advertisingInMobi != null)
	    {
	    	Log.e("StartVersusPanel", "AV loadNewAd");
	    	// rl and mImage are already assigned at this point, so the listener callbacks that
	    	// change them find them set.
	    	advertisingInMobi.loadNewAd();
	    	Log.e("StartVersusPanel", "AP loadNewAd");
	    }
	    
	    mImage.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View view)
	    	{			
		    	Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.valrivik.bubblebuster"));
		    	startActivity(browserIntent);
	    	}
	    });     
	    
	    // Child order gives the vertical stack: banner, then ad, then the game view filling the
	    // rest.
	    rl.addView(mImage);
	    
	    if (advertisingInMobi != null)
	    {
	    	rl.addView(advertisingInMobi);
	    	Log.e("StartVersusPanel", "rl.addView(advertisingInMobi)");
	    	
	    	advertisingInMobi.setVisibility(View.INVISIBLE);
	    	Log.e("StartVersusPanel", "advertisingInMobi INVISIBLE");
	    }
	    
	    
	    rl.addView(mMainView);
	    
	    setContentView(rl);		  
	    
		Log.e(">>> StartVersusPanel", "LEAVE");
    }
      

    /**
     * Takes the banner out of the layout so the ad holds the top of the screen.
     */
    public void onAdRequestCompleted(IMAdView adView) 
    {
    	Log.e(">>> onAdRequestCompleted", "ENTER");
    	
    	rl.removeView(mImage);
    	   	
    	mImage.setVisibility(View.INVISIBLE);
    	
    	if (advertisingInMobi != null)
    		advertisingInMobi.setVisibility(View.VISIBLE);
    	
    	Log.e(">>> onAdRequestCompleted", "LEAVE");
    }
 
    /**
     * Shows the banner again and removes the ad view from the layout, then logs the error code.
     */
    public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) 
    {
    	Log.e(">>> onAdRequestFailed", "ENTER");
    	
		mImage.setVisibility(View.VISIBLE); 
     	
    	Log.e("onAdRequestFailed", "-1-");
    	
		if (advertisingInMobi != null)
		{
	    	Log.e("onAdRequestFailed", "-3-");

	    	advertisingInMobi.setVisibility(View.INVISIBLE);
	    	
	    	Log.e("onAdRequestFailed", "-4-");
	    	
	    	rl.removeView(advertisingInMobi);
	    	
	    	Log.e("onAdRequestFailed", "-5-");
		}
    	
    	Log.e("TETRA oOo>>", "onAdRequestFailed");
    	Log.e(">>", "InMobi failure (" + errorCode + ")");
    	Log.e(">>> onAdRequestFailed", "LEAVE");
    }

    /**
     * Does the same swap as onAdRequestCompleted.
     */
    public void onShowAdScreen(IMAdView adView) 
    {
    	Log.e(">>> onShowAdScreen", "ENTER");
    	
    	rl.removeView(mImage);
    	   	
    	mImage.setVisibility(View.INVISIBLE);
    	
    	advertisingInMobi.setVisibility(View.VISIBLE);
    	
    	Log.e(">>> onShowAdScreen", "ENTER");
    }
 
    /**
     * Both this method and onLeaveApplication only log.
     */
    public void onDismissAdScreen(IMAdView adView) 
    {
    	Log.e(">>> onDismissAdScreen", "ENTER");
    	Log.e(">>> onDismissAdScreen", "LEAVE");
    }
 
    public void onLeaveApplication(IMAdView adView) 
    {
    	Log.e(">>> onDismissAdScreen", "ENTER");
    	Log.e(">>> onDismissAdScreen", "LEAVE");
    }

	/**
	 * Used in this class only by onActivityResult.
	 */
	public Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");	
	
	// --- ChartBoost --- //
	public Chartboost cb;
	/**
	 * Both values are passed to cb.onCreate in onCreate.
	 */
	private String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
	private String CHARTBOOST_APP_SIGN = "YOUR_CHARTBOOST_APP_SIGNATURE";
}
