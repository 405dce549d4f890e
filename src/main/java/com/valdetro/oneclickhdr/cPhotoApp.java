/*
 * Runs a one-shot camera capture screen that switches between a live preview mode and a viewer
 * mode showing the processed picture. A shutter press plays a sound and autofocuses, then takes a
 * JPEG about 1.5 s after the press; the JPEG goes to a background task that rotates it and runs
 * two RenderScript passes. The first pass builds 256-bin histograms for a 10x10 tile grid, the CPU
 * clips them and turns them into cumulative curves, and the second pass rewrites the bitmap from
 * those curves. The fields mBusy, mViewing and mCamera are shared by the touch listeners,
 * lifecycle callbacks and the task. allocateResources opens the camera and freeResources releases
 * it; viewerstart frees it and viewerstop reopens it.
 */
package com.valdetro.oneclickhdr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * In viewer mode the first three buttons become share, save and return to preview; in preview mode
 * the first two open the purchase screen and the third is the shutter.
 */
public class cPhotoApp extends Activity
{
	private Camera mCamera = null; 
	cCameraPreview mCameraPreview = null; 
	Runnable mShutterRunnable;
	FrameLayout mPreview;
	/**
	 * mBusy is set from the shutter press until processing ends and blocks new captures and screen
	 * changes; mViewing is true while the captured bitmap replaces the preview;
	 * mHasAlreadyBeenSaved keeps repeated saves of one capture from using up more than one daily
	 * save.
	 */
	boolean mBusy,mViewing,mHasAlreadyBeenSaved;
	MediaPlayer mMedPlayCharge, mMedPlayShutter;
	/**
	 * Multiplies mScreenSize to give the target picture size; viewerstop only picks a
	 * second-button image for the values 1, 2 and 4.
	 */
	float mResolutionFactor;
	float mTargetAspectRatio; 
	/**
	 * mSavingsLeft holds the last value returned by cImageTools.updateCounter and decides whether
	 * saving is offered.
	 */
	int mScreenSize,mZoomLevel,mSavingsLeft;
	Handler mHandler = null;
	Animation mAnimationFadeOut;
	ImageView mIvFlash; 
	Bitmap mBmCaptured;
	String mTimeStamp, mCurrFilename;
	int mFactorIn,mWidth,mHeight; 
	/**
	 * Consumed by the next onPause, so the camera stays open while the purchase screen is in
	 * front.
	 */
	boolean mSkipFreeResources;
	List<String> mSupportedFocusModes;
	int mTopDisplay;
	/**
	 * Snapshot of mOrient taken at the shutter press and passed to saveImage, so turning the
	 * device during processing does not change the saved rotation.
	 */
	int mRotate=0;
	OrientationEventListener mOrientationEventListener = null;
	/**
	 * Last device orientation rounded to 0, 90, 180 or 270 by the listener made in
	 * allocateResources.
	 */
	int mOrient=0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		mPreview = findViewById(R.id.flCameraPreview);
		mMedPlayCharge = MediaPlayer.create(this, R.raw.charge);
		mMedPlayShutter = MediaPlayer.create(this, R.raw.shutter);
		mAnimationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fadeout);
		mIvFlash = findViewById(R.id.ivFlash);
		
		// Decide randomly what the top text shows
		mTopDisplay = (Math.random()>0.5) ? 1:0;		
		TextView toptext = findViewById(R.id.btWebsite);
		if(mTopDisplay==0)toptext.setText(getResources().getString(R.string.toptextwww));
		if(mTopDisplay==1)toptext.setText(getResources().getString(R.string.toptextemail));
		
		// Initialise values
		mSkipFreeResources=false;
		Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        // For a 1920x1080 display mScreenSize is 1920, giving a preview target of 960 and a
        // picture target of 1920 at factor 1.
        mScreenSize = Math.max(size.x, size.y); // camera always in landscape

		connectListeners();
		mTargetAspectRatio = 1.3333f;	// landscape
		mResolutionFactor = 1.0f;	
		allocateResources(mTargetAspectRatio, 0.5f*mScreenSize,mScreenSize*mResolutionFactor);
		mHandler = new Handler();
		mBusy=false;
		mZoomLevel=0;		// 0 means no zoom applied
		// Called with a delta of 0 here and -1 after a save; the returned value is kept as the
		// remaining save count.
		mSavingsLeft = cImageTools.updateCounter(getApplicationContext(),0); 

		// Posted by the autofocus callback; takePicture delivers the JPEG to mPicture, and the
		// white overlay fading out gives a visible flash at the same moment.
		mShutterRunnable =  new Runnable() 
		{
			public void run() 
			{
				mIvFlash.setBackgroundColor(Color.WHITE);
				mCamera.takePicture(null, null, mPicture);
				mIvFlash.setVisibility(View.VISIBLE);
				mMedPlayShutter.start();
				mIvFlash.bringToFront();
				mIvFlash.startAnimation(mAnimationFadeOut);
			}		           
		};
	}	

	/**
	 * Does nothing when the camera is null or reports no zoom support; level is a zoom index, 0
	 * meaning none.
	 */
	void setCameraZoom(Camera c,int level)
	{
		if(c!=null)
		{
			Camera.Parameters params = c.getParameters();
			if(params.isZoomSupported())
			{
				params.setZoom(level);		// note: not supported by all cameras
				c.setParameters(params);		
			}
		}
	}
	
	/**
	 * On failure the activity is finished but mCamera stays null, so callers must still expect a
	 * null camera.
	 */
	private void safeCameraOpen()
	{
	    try 
	    {
	    	mCamera = Camera.open();
	    }
	    catch (Exception e)
	    {
	    	finish();
	    } 
	}
	
    @Override
    protected void onResume() 
    {
        super.onResume();
        // After a pause that released the camera, this reopens it; while viewing,
        // allocateResources only re-enables orientation tracking.
        if (mCamera==null)allocateResources(mTargetAspectRatio, 0.5f*mScreenSize,mScreenSize*mResolutionFactor);
    } 
    
	@Override
	protected void onPause() 
	{
	    super.onPause();
	    // The flag skips exactly one release, the one caused by showFullDialog starting the
	    // purchase screen.
	    if(mSkipFreeResources)mSkipFreeResources=false;
	    else freeResources();
	}
	
	@Override
	public void onDestroy() 
	{
	    super.onDestroy();
	    // freeResources is safe to repeat after onPause because it checks mCamera and the listener
	    // for null.
	    freeResources();
	    if(mMedPlayCharge !=null)mMedPlayCharge.release();
	    if(mMedPlayShutter !=null)mMedPlayShutter.release();
	}

	/**
	 * Clears mBusy unless a picture is being viewed, replaces the orientation listener on every
	 * call, and opens the camera and attaches a new preview only when none is open and the viewer
	 * is not showing.
	 */
	private void allocateResources(float targetAspectRatio, float targetPreviewSize, float targetPictureSize)
	{
		if(!mViewing)mBusy=false;

		mOrientationEventListener = 	// tracks device orientation in 90 degree steps
			    new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) 
					{
	        			@Override
	        			public void onOrientationChanged(int orientation) 
	        			{
	        				// Values wrap around 0, for example 350 and 20 both give 0 and 100
	        				// gives 90; an unknown orientation of -1 is below 45 and so also gives
	        				// 0.
	        				if( (orientation >= 315) || (orientation < 45) ) 
	    					{
	    						mOrient=0;
	    					}
	    					else if( (orientation >= 45) && (orientation < 135) ) 
	    					{
	    						mOrient=90;
	    					}
	    					else if( (orientation >= 135) && (orientation < 225) ) 
	    					{
	    						mOrient=180;
	    					}
	    					else if( (orientation >= 225) && (orientation < 315) ) 
	    					{
	    						mOrient=270;
	    					}
	        			}
					};

		if (mOrientationEventListener.canDetectOrientation()) 
		{
			mOrientationEventListener.enable();
		}
		else mOrientationEventListener.disable();
		
		try
	    {
	    	// An exception from a null camera in the lines below is caught and ends the activity.
	    	if(mCamera==null && !mViewing)
	    	{
				safeCameraOpen();
				mCameraPreview = new cCameraPreview(this, mCamera, targetAspectRatio, targetPreviewSize, targetPictureSize); 
	
				setCameraZoom(mCamera,mZoomLevel);

				mPreview.addView(mCameraPreview);			
				Camera.Parameters parameters = mCamera.getParameters();
				// Kept for the shutter press, which only selects auto focus when this list
				// contains it.
				mSupportedFocusModes = parameters.getSupportedFocusModes();
	    	}
	  	}
	    catch (Exception e)
	    {
	    	finish();
	    } 
	}

	/**
	 * Safe to call when nothing is open; the preview views and surface callback are detached
	 * before the camera is released.
	 */
	private void freeResources()
	{
    	if(mCamera!=null)
    	{
	    	mPreview.removeAllViews();
	    	// Stops surface events from reaching the preview object after the camera below is
	    	// released.
	    	mCameraPreview.getHolder().removeCallback(mCameraPreview);
	    	mCameraPreview=null;
	    	mCamera.release();
	      	mCamera=null;
	      	// A shutter still pending from a press would fire the released camera, so it is dropped.
	      	mHandler.removeCallbacks(mShutterRunnable);
    	}

    	if(mOrientationEventListener!=null)mOrientationEventListener.disable();
	    System.gc();
	}

	/**
	 * mViewing is set first so that an onResume during viewing does not reopen the camera.
	 */
	void viewerstart()
	{
		mViewing=true;
		mHasAlreadyBeenSaved=false;
		
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(mBmCaptured);
		
        // Must run before addView, since freeResources removes every child of mPreview and would
        // drop the image view.
        freeResources();
		mPreview.addView(iv);

		final ImageView firstButton = findViewById(R.id.btFirst);
		final ImageView secondButton = findViewById(R.id.btSecond);
		final ImageView thirdButton = findViewById(R.id.btThird);
		TextView tv = findViewById(R.id.btWebsite);

		thirdButton.setImageResource(R.drawable.slide1);
		secondButton.setImageResource(R.drawable.slide7);
		firstButton.setImageResource(R.drawable.slide3);
		
		// The marquee text tells the user how many daily saves remain, or that none do.
		if(mSavingsLeft>0)tv.setText("  FREE VERSION - You can save "+mSavingsLeft+" more photo(s) today (free version allows 3 photos every day)");
		else tv.setText("  You have already saved 3 photos today - upgrade to full version (sharing online still possible)!");

		// Add marquee
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setHorizontallyScrolling(true);
        tv.setFocusableInTouchMode(true);
        // A marquee only scrolls while the view is selected or focused, so this line starts the
        // scrolling.
        tv.setSelected(true);
        tv.setMarqueeRepeatLimit(100);
	}

	/**
	 * Restores the preview-mode texts and button images; mViewing must be cleared before
	 * allocateResources or it would skip opening the camera.
	 */
	void viewerstop()
	{
		final ImageView secondButton = findViewById(R.id.btSecond);
		final ImageView firstButton = findViewById(R.id.btFirst);
		final ImageView thirdButton = findViewById(R.id.btThird);
		TextView tv = findViewById(R.id.btWebsite);
		if(mTopDisplay==0)tv.setText(getResources().getString(R.string.toptextwww));
		if(mTopDisplay==1)tv.setText(getResources().getString(R.string.toptextemail));
		
		firstButton.setImageResource(R.drawable.slide41);
		thirdButton.setImageResource(R.drawable.slide25);
		if(mResolutionFactor==1)secondButton.setImageResource(R.drawable.slide21);
		if(mResolutionFactor==2)secondButton.setImageResource(R.drawable.slide23);
		if(mResolutionFactor==4)secondButton.setImageResource(R.drawable.slide29);
		
		mPreview.removeAllViews();
		mViewing=false;
        allocateResources(mTargetAspectRatio, 0.5f*mScreenSize,mScreenSize*mResolutionFactor);
	}
	
	public void showFullDialog()
	{
		// Set before startActivity so the onPause it triggers keeps the camera.
		mSkipFreeResources=true;
		Intent nextScreen = new Intent(getApplicationContext(), cPurchase.class);
		startActivity(nextScreen);
	}

	private void shareImage()
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/*");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.postsubject));
		// mCurrFilename is the path returned by the saveImage call just before this method is
		// called.
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mCurrFilename)));
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.postdescription));
		startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.postchooser)));
	}

	// Returns true if a WiFi or mobile connection is up
	public boolean isOnNetwork() 
	{
	  boolean haveConnectedWifi = false;
	  boolean haveConnectedMobile = false;

	  ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	  NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	  // Returns false when the list is empty; only connected entries of type WIFI or MOBILE count.
	  for (NetworkInfo ni : netInfo) 
	  {
	    if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	      if (ni.isConnected())haveConnectedWifi = true;
	    if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	      if (ni.isConnected())haveConnectedMobile = true;
	  }
	  return haveConnectedWifi || haveConnectedMobile;
	}

	private void connectListeners()
	{
		final ImageView firstButton = findViewById(R.id.btFirst);					// Sharing
		final ImageView secondButton = findViewById(R.id.btSecond);			// Save
		final ImageView thirdButton = findViewById(R.id.btThird);				// Shutter
		final ImageView fourthButton = findViewById(R.id.btFourth);			// Cloud
		final ImageView fifthButton = findViewById(R.id.btFifth);				// Help
		final TextView topButton = findViewById(R.id.btWebsite);
		
		topButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Both links are ignored while a capture is being processed.
				if(!mBusy)
				{
					if(mTopDisplay==0)
					{
						// Open the website
						String url = "http://www.photo-tools.example";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
					if(mTopDisplay==1)
					{
						// Give feedback by email
				        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" +"feedback@photo-tools.example"));
				        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback HDR Mood Pro");
				        startActivity(Intent.createChooser(emailIntent, "Send feedback using"));
					}
				}
			}
		});

		// In viewer mode, down shows the pressed image and up writes the bitmap to tmp.jpg and
		// shares it if a path came back; in preview mode a down event opens the purchase screen.
		firstButton.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event)
		    {
	    		if(mViewing)
	    		{
	    			if(event.getAction()==MotionEvent.ACTION_DOWN)
	    			{
	    				firstButton.setImageResource(R.drawable.slide4);
	    			    return true;
	    			}
	    			else if(event.getAction()==MotionEvent.ACTION_UP)
	    			{
	    				firstButton.setImageResource(R.drawable.slide3);	    				
	    				mCurrFilename = cImageTools.saveImage(getApplicationContext(),"tmp.jpg",mBmCaptured,mRotate);
	    				if(mCurrFilename!=null)shareImage();
					    return true;
	    			}
	    		}
	    		
	    		if(!mViewing && event.getAction()==MotionEvent.ACTION_DOWN)
	    		{
	    			showFullDialog();
	    			return true;
	    		}
	    		
	    		return false;
		    }
		});
        
		// In viewer mode with saves left, down shows the pressed image and up saves under the
		// capture's timestamp; with none left, every event opens the purchase screen and shows a
		// toast.
		secondButton.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event)
		    {
	    		if(mViewing && mSavingsLeft<=0)showFullDialog();

	    		if(mViewing && mSavingsLeft>0)
	    		{
	    			if(event.getAction()==MotionEvent.ACTION_DOWN)
	    			{
	    				secondButton.setImageResource(R.drawable.slide8);
	    				return true;
	    			}

	    			else if(event.getAction()==MotionEvent.ACTION_UP)
	    			{
	    				secondButton.setImageResource(R.drawable.slide7);
	    				mCurrFilename = cImageTools.saveImage(getApplicationContext(),mTimeStamp+".jpg",mBmCaptured,mRotate);	    				
	    				if(mCurrFilename!=null)
	    				{
	    					Toast.makeText(getApplicationContext(),getString(R.string.imagesaved),Toast.LENGTH_SHORT).show();
	    					// Only the first successful save of a capture uses up a daily save;
	    					// later saves of the same image write the file again without counting.
	    					if(!mHasAlreadyBeenSaved)mSavingsLeft=cImageTools.updateCounter(getApplicationContext(),-1);
	    					mHasAlreadyBeenSaved = true;
	    				}
					    return true;
	    			}
	    		}	
	    			    		
	    		if(mSavingsLeft<=0)Toast.makeText(getApplicationContext(),getString(R.string.nosavingleft),Toast.LENGTH_SHORT).show();
	    		
	    		if(!mViewing && event.getAction()==MotionEvent.ACTION_DOWN)
	    		{
	    			showFullDialog();
	    			return true;
	    		}

	    		return false;
		    }
		});

		// A down event in the viewer returns to preview; otherwise it starts a capture unless one
		// is already running.
		thirdButton.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event)
		    {
	    		if(event.getAction()==MotionEvent.ACTION_DOWN)
	    		{
	    			if(mViewing)
	    			{
						viewerstop();
						return true;
	    			}					

	    			if(!mBusy && !mViewing)
	    			{
	    				mMedPlayCharge.start();
						// Capture start time, used by the focus callback to time the shutter.
						final long acquisitionMS = System.currentTimeMillis();
						
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						mBusy=true;
						// Freezes the orientation used when the image is later saved.
						mRotate = mOrient;
						mTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
						
						final Camera.Parameters params = mCamera.getParameters();
	
						// Without auto focus support the current focus mode is kept.
						if(mSupportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

						mCamera.setParameters(params);								
	
						mCamera.autoFocus(new Camera.AutoFocusCallback()
						{
						    public void onAutoFocus(boolean success, Camera camera) 
						    {
								// Aims the shutter at 1500 ms after the press, but at least 50 ms
								// after focus: focus done in 400 ms gives 1100 ms, focus done in
								// 2000 ms gives 50 ms.
								final long delayMS = Math.max(50,1500-(System.currentTimeMillis()-acquisitionMS));							
						    	if(success)
								{
									mHandler.postDelayed(mShutterRunnable,delayMS);
								}
						    	else
						    	{
									// On failed focus the camera is switched to infinity focus and
									// the picture is still taken after the same delay.
									params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
						        	mCamera.setParameters(params);
						        	mCamera.autoFocus(null);
									mHandler.postDelayed(mShutterRunnable,delayMS);
						    	}
						    }
						});
					    return true;
	    			}
				}
	    		return false;
		    }
		});	
		
		fourthButton.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event)
		    {
	    		// The network is checked on every touch event; with no network the button shows
	    		// its offline image and a warning toast.
	    		if(isOnNetwork())
	    		{			    		
	    			if(event.getAction()==MotionEvent.ACTION_DOWN)
	    			{
		    			fourthButton.setImageResource(R.drawable.slide10);
					    return true;
	    			}
	    			else if(event.getAction()==MotionEvent.ACTION_UP)
	    			{
	    				// The network is checked again on release, so the example screen opens
	    				// only if the connection is still up and no capture is running.
	    				if(!mBusy && isOnNetwork())
	    				{	    					
	    					Intent nextScreen = new Intent(getApplicationContext(), cExampleScreen.class);
		    				startActivity(nextScreen);
	    				}
	    				fourthButton.setImageResource(R.drawable.slide11);
					    return true;					
	    			}

	    		}
	    		else
	    		{
	    			fourthButton.setImageResource(R.drawable.slide9);
	    			Toast.makeText(getApplicationContext(),getString(R.string.warningWIFI),Toast.LENGTH_SHORT).show();
	    		}

	    		return false;
		    }
		});

		fifthButton.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event)
		    {
	    		if(event.getAction()==MotionEvent.ACTION_DOWN)
	    		{
	    			fifthButton.setImageResource(R.drawable.slide28);
				    return true;
	    		}
	    		else if(event.getAction()==MotionEvent.ACTION_UP)
	    		{
	    			// The button image is restored on release even when the help screen is not
	    			// opened.
	    			if(!mBusy)
	    			{
						Intent nextScreen = new Intent(getApplicationContext(), cHelpScreen.class);
						startActivity(nextScreen);
	    			}
    				fifthButton.setImageResource(R.drawable.slide27);
				    return true;
				}	  
	    		return false;
		    }
		});
	}
	    

	////////////////////////////////////////////////////////////////	    
	// Processing part
	////////////////////////////////////////////////////////////////


    Camera.PictureCallback mPicture = new Camera.PictureCallback()
    { 
        // Registered as the JPEG callback of takePicture, so data holds the compressed picture;
        // decoding and filtering run off the UI thread.
        public void onPictureTaken(byte[] data, Camera camera) 
        {       	
        	try 
        	{ 
      			cProcessing processingTask = new cProcessing();
      			processingTask.execute(data);
        	} 
    		catch (Exception e) 
    		{ 
    		} 
        } 
    };
     
    /**
     * Runs on a background thread and fills mBmCaptured; onPostExecute then switches the screen to
     * the viewer.
     */
    private class cProcessing extends AsyncTask<byte[], Integer, Boolean> 
    {
		@Override
    	protected void onPreExecute() 
    	{
		} 

		@Override
	    protected void onPostExecute(final Boolean success) 
	    {
		    // Runs on the UI thread after processing and clears mBusy so the shutter can be used
		    // again.
		    mBusy=false;
			mIvFlash.clearAnimation();
			mIvFlash.setVisibility(View.GONE);
		    viewerstart();
	    }

        @Override 
        protected Boolean doInBackground(byte[]... data) 
        {       	
		   	  /////////////////////////
			  // Captured image
		   	  /////////////////////////
			  
				mBmCaptured = cImageTools.loadBitmapFromByteArray(data[0],0,0);
				
				// Obtain rotation direction
				boolean rotdir=false;
				// The model name plus a trailing space is searched for in a string resource, so a
				// model only matches a whole entry; a match flips the rotation direction.
				if(getResources().getString(R.string.UpsideDownPhones).contains(Build.MODEL+" "))rotdir=true;
		        mBmCaptured = cImageTools.rotateBitmap90(mBmCaptured,rotdir);

				mWidth = mBmCaptured.getWidth();
			    mHeight = mBmCaptured.getHeight();

		        // Define allocation objects (share block in memory)
		        Allocation mAllocIn = null;
		        Allocation mAllocHist = null;
		   
				///////////////////////////
				// Prepare arrays		
				///////////////////////////

				int mDivision = 10;
				// One is added so ten tiles cover every pixel: a width of 1920 gives tiles 193
				// wide, and 10*193 = 1930 ≥ 1920.
				int mTileW = mWidth / mDivision +1;
				int mTileH = mHeight / mDivision +1;
				
				// Create generic histogram : 25600 = 100*256 unsigned int
				int [] mHistogram = new int[25600];
				int [] mHistogramCum1 = new int[25600];
				
				for(int j=0; j<mHistogram.length; j++)mHistogram[j] = 0;
				
			  	  /////////////////////////
				  // Activate RenderScript
			   	  /////////////////////////
				RenderScript mRs = RenderScript.create(getApplicationContext());

				try
				{
					// Access captured image
					mAllocIn = Allocation.createFromBitmap(mRs, mBmCaptured, Allocation.MipmapControl.MIPMAP_NONE,Allocation.USAGE_SCRIPT);
					  
					// Histogram generation
					mAllocHist = Allocation.createSized(mRs,Element.I32(mRs),mHistogram.length);
					// Uploads the zeroed histogram, so the script's counts start from zero.
					mAllocHist.copyFrom(mHistogram);
				}
				catch (OutOfMemoryError e) 
				{
					 // A toast needs the UI thread; without the allocations processing cannot go on.
					 runOnUiThread(new Runnable()
					 {
						 public void run()
						 {
							 Toast.makeText(getApplicationContext(),getString(R.string.memoryerror), Toast.LENGTH_SHORT).show();
						 }
					 });
					 // The activity is closed, and the false result still reaches onPostExecute.
					 finish();
					 return false;
				}	

			   	  ///////////////////////////
				  // Histogram accumulation
			   	  ///////////////////////////

				// Script which holds the routine to be executed
				ScriptC_histogram script = new ScriptC_histogram(mRs, getResources(), R.raw.histogram);
				  
				// Transmit values to RenderScript code
				script.set_tileH(mTileH);
				script.set_tileW(mTileW);
				script.set_division(mDivision);
			  
				// Bind allocation to script
				script.bind_gOutarray(mAllocHist);
				script.set_gScript(script);
				  
				script.set_gIn(mAllocIn);
				// Input and output are the same allocation, so the scripts read and write the
				// captured image in place.
				script.set_gOut(mAllocIn);
				  
				// Run processing MT-style
				script.invoke_filter();
				  
				// Copy back histogram into mHistogram
				mAllocHist.copyTo(mHistogram);

				// Kill script to free up memory				
				script.destroy();
			  
				//////////////////////////
				// Clip histogram 
				//////////////////////////

		    	int thres1 = (6*mTileW*mTileH)/255;
			    for(int cid=0; cid<100; cid++)
			    {
			    	int offset = (cid)*256;
			    	int exceed1=0;
			    	// Sum of the counts above the limit in this tile.
			    	for(int i=0; i<=255; i++)exceed1 = exceed1 + Math.max(mHistogram[offset+i]-thres1,0);
				    double distributeperbin1 = (double)exceed1 / 255;
				    double histoacctmp1,accperbin1;
				    histoacctmp1=0;
				    for(int i=0; i<=255; i++)
				    {
				    	// Each bin keeps at most thres1 and receives an equal share of the excess;
				    	// for an excess of 510 every bin gains 2.
				    	accperbin1=distributeperbin1 + Math.min(mHistogram[offset+i],thres1);
				    	histoacctmp1 += accperbin1;
				    	// Running sum, floored, so each tile's curve never decreases from bin 0 to
				    	// bin 255.
				    	mHistogramCum1[offset+i]=(int)Math.floor(histoacctmp1);
				    }
			    }				

		   	  ///////////////////////////
			  // Bilinear interpolation
		   	  ///////////////////////////

			  // Script which holds the routine to be executed
			  ScriptC_hdrfunction script2 = new ScriptC_hdrfunction(mRs, getResources(), R.raw.hdrfunction);

			  // Transmit values to RenderScript code
			  script2.set_tileH(mTileH);
			  script2.set_tileW(mTileW);
			  script2.set_division(mDivision);
			  
			  // Copy clipped cumulative histogram into the allocation
			  mAllocHist.copy1DRangeFrom(0, mHistogramCum1.length, mHistogramCum1);

			  // Bind allocation to script
			  script2.bind_gOutarray(mAllocHist);
			  script2.set_gScript(script2);
			  script2.set_gIn(mAllocIn);
			  script2.set_gOut(mAllocIn);

			  // Run processing MT-style
			  script2.invoke_filter();
			  
			  // Copy back results into mBmCaptured
			  mAllocIn.copyTo(mBmCaptured);
			  
			  // Kill script to free up memory				
			  script2.destroy();

			  mRs.destroy();
	
	        return true;
        }
    }    
}
