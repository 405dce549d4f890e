package com.valdetro.oneclickhdr;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

//SurfaceView for Camera preview
public class cCameraPreview extends SurfaceView implements
        SurfaceHolder.Callback {
	
    private Context mContext;
    private List<Size> mSupportedPreviewSizes = null;
    private List<Size> mSupportedPictureSizes = null;
    private Size mCameraOptimalPreviewSize = null;
    private Size mCameraOptimalPictureSize = null;
    private Camera mCamera;
    float mTargetRatio, mTargetPreviewSize, mTargetPictureSize;
    int mDisplayOrientation;

    /**
     * Ratio and sizes are targets used to pick preview and picture sizes during measuring, not
     * exact values.
     */
    public cCameraPreview(Context context, Camera camera, float targetRatio, float targetPreviewSize, float targetPictureSize) {
        super(context);
        mContext = context;
        mCamera = camera;
        mTargetRatio = targetRatio;
        mTargetPreviewSize = targetPreviewSize;
        mTargetPictureSize = targetPictureSize;
        
        // Rotation is needed for some devices which display upside down
        mDisplayOrientation = 90; // normal case
        // The trailing space in the match keeps a model name from matching a longer name that
        // starts with it.
        if (getResources().getString(R.string.UpsideDownPhones).contains(Build.MODEL+" ")) {
        	mDisplayOrientation = 270;
        }

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

  	@Override
  	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Must run before the division below, which needs mCameraOptimalPreviewSize to be set.
        getOptimalPreviewAndPictureSize(mTargetRatio, mTargetPreviewSize, mTargetPictureSize);
        // Preview width and height are swapped here because the preview is shown rotated by 90 or
        // 270 degrees.
        int nWidthWhenScrHeightSet = height * mCameraOptimalPreviewSize.height / mCameraOptimalPreviewSize.width;
       
        int nDeltaWidth = height;
        int nDeltaHeight = nWidthWhenScrHeightSet;
        
        // Make sure we fit on screen horizontal at least, vertically optimally make a cut, shouldn't hurt too much
        if (nDeltaHeight > width) {
        	nDeltaWidth = (height * width ) / nDeltaHeight ;
        	nDeltaHeight = width;
        }      
	    // Arguments are passed as height then width, matching the swapped sides computed above.
	    setMeasuredDimension(nDeltaHeight, nDeltaWidth);
	    
	    // configure new preview size and picture sizes
	    Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewSize(mCameraOptimalPreviewSize.width, mCameraOptimalPreviewSize.height);
        parameters.setPictureSize(mCameraOptimalPictureSize.width, mCameraOptimalPictureSize.height);
        parameters.setJpegQuality(100);
        mCamera.setParameters(parameters);
    }

    /**
     * Picks the preview size closest to the target ratio that also has a picture size within 0.02
     * of its height/width ratio, then the picture size of that ratio whose longer side is nearest
     * minPictureSize.
     */
    private void getOptimalPreviewAndPictureSize(float aspectRatio, float minPreviewSize, float minPictureSize) { 
  	    double minRatioDelta = Double.MAX_VALUE;
	    
  	    Log.d("SC ","targetRatio "+aspectRatio+" //  targetPreviewSize "+minPreviewSize+" //  targetPictureSize "+minPictureSize);

	    if (mSupportedPreviewSizes == null) {
	    	// only do it once, list of supported sizes does not change at runtime
	    	mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
	    }
        if (mSupportedPictureSizes == null) {
            mSupportedPictureSizes = mCamera.getParameters().getSupportedPictureSizes();
        }
	    
        for (Size s : mSupportedPreviewSizes) {
	        int currHeight = s.height;
	        int currWidth = s.width;
	
	        boolean bPossibleSize = false;
	        
	        // 1st check to make sure the preview size and the picture size is supported
            for (Size ps: mSupportedPictureSizes) {
                
                // Ratios are compared as height/width with a tolerance of 0.02, since the reported
                // sizes seldom match exactly.
                if (Math.abs((float) ps.height / (float) ps.width - (float) currHeight / (float) currWidth) < .02) {
                    bPossibleSize = true;
                }
            }
            
            // Taking the larger of both ratios makes portrait and landscape sizes compare alike,
            // e.g. 1920x1080 and 1080x1920 both give about 1.78.
            float thisRatio = Math.max((float) currWidth / (float) currHeight, (float) currHeight
                    / (float) currWidth);
            double ratioDiff = Math.abs(thisRatio - aspectRatio);

            Log.d("SCCC", "Available Ratios " + thisRatio + "  goal: " + aspectRatio + "  width " + currWidth);

            // The 0.99 factor means only a ratio at least 1% closer replaces the current best, so
            // the first size found wins a near tie.
            if ( (ratioDiff < minRatioDelta * 0.99f) && bPossibleSize) {
                // Either side may pass the size limit; a size is accepted if its larger side
                // exceeds 90% of the target.
                if (currHeight > 0.9f * minPreviewSize || currWidth > 0.9f * minPreviewSize) {
                    mCameraOptimalPreviewSize = s;
                    minRatioDelta = Math.abs(thisRatio - aspectRatio);
                    Log.d("SCCC", "Found new best " + thisRatio + "  goal: " + aspectRatio + "  width " + currWidth
                            + "  height " + currHeight);
                }
            }
        }
  	   	
        // Reached when no size passed the ratio and size checks; the first listed size is used and
        // the user is warned.
        if (mCameraOptimalPreviewSize == null) {
            // *something* still must be done - choose at least first value from the list. Non-optimal results are better than none
            mCameraOptimalPreviewSize = mSupportedPreviewSizes.get(0);
            Toast.makeText(mContext, mContext.getString(R.string.cameraproblem), Toast.LENGTH_LONG).show();
            Log.d("SC ","No optimal preview size was found, continue with  "+mCameraOptimalPreviewSize.width+" x "+mCameraOptimalPreviewSize.height);
        }

  	   	Log.d("SC ", "mCameraOptimalPreviewSize " + mCameraOptimalPreviewSize.width + " x "
                + mCameraOptimalPreviewSize.height);
        
        // Picture sizes - must be the same ratio, and the larger side nearest to the target picture size
        minRatioDelta = Double.MAX_VALUE;
        // If no picture size matches the preview ratio, the first listed picture size is used.
        for (Size s : mSupportedPictureSizes) {
            // first check if ratio is same as for the preview size
            if (Math.abs((float) s.height / (float) s.width - (float) mCameraOptimalPreviewSize.height
                    / (float) mCameraOptimalPreviewSize.width) < .02) {
                int thisSize = Math.max(s.height, s.width);
                if (Math.abs(thisSize - minPictureSize) < minRatioDelta) {
                    minRatioDelta = Math.abs(thisSize - minPictureSize);
                    mCameraOptimalPictureSize = s;
                }
            }
        }
        if (mCameraOptimalPictureSize == null) {
            mCameraOptimalPictureSize = mSupportedPictureSizes.get(0);
        }
  	     
  	    Log.d("SC ","mCameraOptimalPictureSize "+mCameraOptimalPictureSize.width+" x "+mCameraOptimalPictureSize.height);
   }
    
    /**
     * Orientation is set before attaching the surface and starting the preview.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, tell the camera where to draw.
        try {
            if (mCamera != null) {
            	mCamera.setDisplayOrientation(mDisplayOrientation);
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
        } catch (IOException exception) {
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) 
    {
        // Surface will be destroyed when we return, so stop the preview.
        if (mCamera != null) {
            mCamera.stopPreview();
            // The camera is dropped here; later callbacks skip it through the null checks.
            mCamera = null;
        }
        // Clearing the cached list makes the next measure fetch the supported sizes again.
        if (mSupportedPreviewSizes != null) {
            mSupportedPreviewSizes.clear();
            mSupportedPreviewSizes = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
    {
        // Now that the size is known, set up the camera parameters and begin
        // the preview.
        try {
        	// Any failure here, including a released camera, is swallowed so the preview simply
        	// does not start.
        	Camera.Parameters parameters = mCamera.getParameters();

            if (mCameraOptimalPreviewSize != null) 
            {	
            	parameters.setPreviewSize(mCameraOptimalPreviewSize.width, mCameraOptimalPreviewSize.height);
            	// Same resolutions for picture and preview
            	parameters.setPictureSize(mCameraOptimalPreviewSize.width, mCameraOptimalPreviewSize.height);
            	parameters.setJpegQuality(100);
            }

            mCamera.setDisplayOrientation(mDisplayOrientation);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) { }
    }
}
