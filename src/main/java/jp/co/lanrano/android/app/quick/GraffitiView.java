/*
 * Displays a decoded photo through a view matrix and lets the user paint strokes whose area is
 * handed, with the image, to native routines that rewrite the edited bitmap. setImage decodes into
 * source and copies it to backImg, then fitImageToView picks scale and offsets and creates backUp,
 * the stroke mask, with viewCanvas drawing into it. A one-finger touch builds a Path in image
 * pixels through graPointMapper and paints it on viewCanvas. On release the stroke is appended to
 * dataList as an EditAction and applied at once through applyAction. Undo counts the trailing
 * entries of dataList as undone in backSize and replays the rest from source, while redo applies
 * the next one. Touches are ignored unless source, backImg and backUp all exist.
 */
package jp.co.lanrano.android.app.quick;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import jp.co.lanrano.android.app.quickeoeo.R;

/**
 * Acts as its own OnTouchListener, registered at the end of the constructor, so onTouch sees every
 * touch on the view.
 */
public class GraffitiView extends View implements View.OnTouchListener {
	
	private Context cxt;
	// source: decoded original, backImg: edited image, backUp: stroke mask drawn by viewCanvas
	private Bitmap source, backImg, backUp;
	/**
	 * viewBitmap holds the drawing cache taken by getViewSS and saveImage its rotated copy; both
	 * are recycled before the next snapshot and by reloadImage and releaseAll.
	 */
	private Bitmap viewBitmap, saveImage;
	/**
	 * Draws into backUp; it is replaced whenever backUp is recreated (resetCanvas,
	 * fitImageToView), so it must not be kept across those calls.
	 */
	private Canvas viewCanvas;
	
	private Paint paint_mono;
	
	private ColorMatrixColorFilter psColorFilter;
	private float strokePathSize;
	/**
	 * Ordered edit history; the last backSize entries are undone ones that stay in the list for
	 * redo until a new edit truncates them.
	 */
	private ArrayList<EditAction> dataList;
	private float startX, startY;

	/**
	 * Cleared as soon as two pointers are down, so a pinch does not finish as a stroke; set again
	 * on the next ACTION_DOWN, or on a move more than 100 ms after the pinch ended.
	 */
	private boolean drawingAllow = true;
	private boolean useLiteColor = false;
	private boolean useMoveMode = false;
	private boolean useLineMode = false;
	
	/**
	 * Brush width in view pixels at the fitted zoom; dividing by baseScale turns it into image
	 * pixels, the unit of the stroke paths.
	 */
	private float defaultPathSize = 50f;
	
	private GraffitiPointMapper graPointMapper;	
	/**
	 * onDraw overlays the backUp mask only while this is set, that is between a drawing
	 * ACTION_DOWN and its ACTION_UP.
	 */
	private boolean mStrokeStarted;
	/**
	 * Level recorded with every stroke action and passed to the effect when it is applied.
	 */
	private int blurSize = 1;

	public final int blurLevelMin = 5;
	public final int blurLevelMax = 10;
	
	/**
	 * sampleSize and blurRadius are written by setSampleScale and read straight after by the blur
	 * methods, so each blur pass must call setSampleScale first.
	 */
	int sampleSize;
	int blurRadius;
	/**
	 * Event time of the last two-finger pointer-up; a later single-finger move is allowed to draw
	 * again once more than 100 ms have passed.
	 */
	public long lastTouchTime;
	/**
	 * Maps image pixels to view pixels; rebuilt from scaleImage, rotateAngle, scrollX and scrollY
	 * by updateMatrix and used by onDraw, by the save path and for its inverse on pointer-up.
	 */
	public Matrix mDrawMatrix;

	private Paint paint, maskPaint;
	private int pathColor;
	private Paint mLinePaint;
	private Path viewPath;
	private float mDisplayHeight;
	private float mDisplayWidth;

	private float mScaleOffsetX;
	private float mScaleOffsetY;

	private float mNowX;
	private float mNowY;

	private float touchX;
	private float touchY;

	/**
	 * Scale and finger distance captured at ACTION_POINTER_DOWN; the pinch scale is mStartScale
	 * times the current distance divided by mPinchDistance.
	 */
	private float mStartScale;
	private float baseScale;
	private float mPinchDistance;

	private Matrix mInvert;
	private float mLastAngle;
	private float[] mMapPoint;
	private float mSourceWidth, mSourceHeight;

	/**
	 * Current view transform, changed by drags, pinches, rotations and zoom calls; the self*
	 * fields below hold the baseline it is compared with and restored to.
	 */
	private float scrollX = 0;
	private float scrollY = 0;
	private float scaleImage = 1;
	private float rotateAngle = 0;

	// transform saved after fitting or rotating the image
	private float selfScaleImage = 1;
	private float selfScrollX = 0;
	private float selfScrollY = 0;
	private float selfRotate = 0;
	
	private boolean isMono = false;
	private boolean isSelectedImg = true;
	private boolean saveNow = false;
	private boolean isLowMemory = false;
	/**
	 * Number of undone actions at the end of dataList; 0 means nothing can be redone.
	 */
	private int backSize = 0;
	/**
	 * Effect type stored with each new stroke; 32 unless setLiteMode or setPointEditType changes
	 * it.
	 */
	private int pointEditNo = 32;
	private boolean isFlagGetSnapShot = false;
	private boolean isOffsetMenuTime = false;
	
	/**
	 * 0 means no horizontal brush offset, 1 shifts x by the same amount as y, any other value by
	 * the negated amount.
	 */
	private int offsetMode = 0;
	/**
	 * Brush offset in image pixels; drawing code multiplies it by scaleImage to get view pixels.
	 */
	private float offsetY = 0;
	private float offsetX = 0;
	private boolean useGuideLine = true;
	
	/**
	 * Saved view size, default 300 by 300, used as the box the image is fitted into.
	 */
	private float prefWidth;
	private float prefHeight;
	private boolean isFullPhoto;	

	/**
	 * Last finger position in view pixels and the centre of the brush guide; the constructor seeds
	 * it before any touch.
	 */
	private float pointX;
	private float pointY;

	static {
		// Loads the native library when the class is first used; every native method below needs
		// it before its first call.
		System.loadLibrary("LanraNoNDK");
	}
	
	public native void nativeLanraNo(Bitmap bitTarget, Bitmap bitBuff, Bitmap bitOut, int intBlurSize);
	public native void nativePointGaussianBlur(Bitmap bitTarget, Bitmap bitBuff, Bitmap bitOut, int intBlurSize, int intBlurLv);
	public native void nativePointEraser(Bitmap bitTarget, Bitmap bitOut, Bitmap bitOriginal);
	public native void nativePointMosaic(Bitmap bitTarget, Bitmap bitBuff, Bitmap bitOut, int intMosaicSize);	
	public native void nativePointMosaicTriangle(Bitmap bitTarget, Bitmap bitBuff, Bitmap bitOut, int intMosaicSize);	

	public native void nativePutBlurImg(Bitmap bitOut, Bitmap bitOriginal);
	

	/**
	 * initPaints runs before setImage because fitImageToView calls updateMatrix, which skips its
	 * work while mDrawMatrix is still null. Preferences fill both the pref fields and the starting
	 * display size, which the not-full-photo fit centres against.
	 */
	public GraffitiView(Context c, Uri uri) {
		
		super(c);
		
		cxt = c;
		
		SharedPreferences pref = cxt.getSharedPreferences(cxt.getResources().getString(R.string.setting_file), Context.MODE_PRIVATE);
		prefWidth = pref.getInt(cxt.getResources().getString(R.string.set_view_width), 300);
		prefHeight = pref.getInt(cxt.getResources().getString(R.string.set_view_height), 300);
		mDisplayWidth = pref.getInt(cxt.getResources().getString(R.string.set_view_width), 300);
		mDisplayHeight = pref.getInt(cxt.getResources().getString(R.string.set_view_height), 300);
		isFullPhoto = pref.getBoolean(cxt.getResources().getString(R.string.edit_img_full), true);
		
		initPaints();
		setImage(uri);

		// The guide starts at half the scaled width and a third of the scaled height; an 800×600
		// image at scale 0.5 gives 200, 100.
		pointX = (selfRotate == 0 ? mSourceWidth : mSourceHeight) * scaleImage / 2;
		pointY = (selfRotate == 0 ? mSourceHeight : mSourceWidth) * scaleImage / 3;
		
		setOnTouchListener(this);
	}
	
	
	/**
	 * Returns how far the line between the first two pointers has turned since the last call, in
	 * whole degrees wrapped into -180..180. Turning from 170 to -175 gives -345, which becomes
	 * +15. A stored mLastAngle of 0 counts as no previous reading, so that call returns 0; onTouch
	 * sets it to 0 on pointer-up to start each gesture fresh.
	 */
	private float getRotateAngle(MotionEvent event) {
		float touchX1 = event.getX(0);
		float touchY1 = event.getY(0);
		float touchX2 = event.getX(1);
		float touchY2 = event.getY(1);
		
		float x = touchX2 - touchX1;
		float y = touchY2 - touchY1;
		double angle = Math.atan2(y, x);
		float degree = Math.round(Math.toDegrees(angle));
		if (mLastAngle == 0) {
			mLastAngle = degree;
		}
		
		float rotation = degree - mLastAngle;
		
		if (rotation < -180) {
			rotation = rotation + 360;
		} else if (rotation > 180) {
			rotation = rotation - 360;
		}
		mLastAngle = degree;
		
		return rotation;
	}
	
	/**
	 * Ignores null or already recycled bitmaps and swallows any exception from recycling, so it
	 * can be called freely during cleanup.
	 */
	private void recycle(Bitmap s) {
		try {
			if (s != null && !s.isRecycled()) {
				s.recycle();
			}
		} catch (Exception e) {
			
		}
	}
	
	// applies one recorded edit; type 32-44 selects the effect, level its strength
	private void applyAction(Bitmap target, Bitmap mask, EditAction action) {
		// Nothing happens unless target and mask are non-null. The target and mask arguments are
		// passed on only for type 39; the other cases work on the backImg and backUp fields. Types
		// 42 to 44 copy backImg into backUp before applying the effect and then replace backUp
		// with a blank mask; any other type is ignored.
		int type = action.type;
		if (target != null && mask != null) {
			switch (type) {
			case 32:
				setBlurImg(false, action.level, false);
				Log.e("", "call setBlurImg");
				break;
			case 33:
				setMosaicImg(action.level);
				break;
			case 34:
				setMosaicTraImg(action.level);
				break;
			case 35:
				setBlurGaussImg(false, action.level, false);
				Log.e("", "call setBlurGaussImg");
				break;
			case 39:
				nativePointEraser(target, mask, source);
				break;
			case 42:
				copyToBackUp();
				setBlurImg(false, action.level, true);
				resetCanvas();
				break;
			case 43:
				copyToBackUp();
				setMosaicImg(action.level);
				resetCanvas();
				break;
			case 44:
				copyToBackUp();
				setMosaicTraImg(action.level);
				resetCanvas();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Square caps mark straight-line mode and round caps freehand. The paint uses alpha 77 and SRC
	 * mode, which replaces destination pixels rather than blending, so redrawing the whole path on
	 * every move keeps overlapping segments at the same translucency. The width is strokePathSize
	 * in image pixels, because the path coordinates are image pixels.
	 */
	private void drawPath(Canvas canvas, Path path) {
		// Each call stores a new Paint in the field, and ACTION_UP records that field with the
		// stroke.
		paint = new Paint();
		paint.setColor(pathColor);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		if (useLineMode) {
			paint.setStrokeCap(Paint.Cap.SQUARE);
			paint.setStrokeJoin(Paint.Join.ROUND);
		} else {
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}
		paint.setAlpha(77);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		paint.setStrokeWidth(strokePathSize);
		canvas.drawPath(path, paint);
	}
	
	/**
	 * isFlagGetSnapShot is set while the drawing cache is built, so onDraw leaves out the brush
	 * guide. When the baseline rotation is 90 the capture is turned by 270 degrees so it comes out
	 * upright. Returns null if no cache could be made.
	 */
	private Bitmap getViewSS() {
		isFlagGetSnapShot = true;
		invalidate();
		recycle(viewBitmap);
		recycle(saveImage);
		System.gc();
		setDrawingCacheEnabled(true);
		viewBitmap = getDrawingCache();
		Bitmap snapShot;
		if (viewBitmap == null) {
			snapShot = null;
		} else {
			Matrix matrix = new Matrix();
			matrix.setRotate(selfRotate == 90 ? 270 : 0);
			saveImage = Bitmap.createScaledBitmap(viewBitmap, viewBitmap.getWidth(), viewBitmap.getHeight(), true);
			saveImage = Bitmap.createBitmap(saveImage, 0, 0, saveImage.getWidth(), saveImage.getHeight(), matrix, true);
			snapShot = saveImage;
		}
		setDrawingCacheEnabled(false);
		isFlagGetSnapShot = false;
		return snapShot;
	}
	
	/**
	 * The grey matrix gives each colour channel the same weighted sum of red, green and blue, with
	 * weights adding up to about 1, and leaves alpha unchanged. Pure red 255 becomes about 76 in
	 * all three channels.
	 */
	private void initPaints() {
		
		mDrawMatrix = new Matrix();
		dataList = new ArrayList<EditAction>();

		pathColor = getResources().getColor(R.color.pink);

		maskPaint = new Paint(Paint.DITHER_FLAG);
		paint_mono = new Paint(Paint.DITHER_FLAG);
		
		maskPaint.setFilterBitmap(true);
		paint_mono.setFilterBitmap(true);
		
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.set(new float[] {
				0.298912f, 0.586611f, 0.114478f, 0, 0,
				0.298912f, 0.586611f, 0.114478f, 0, 0,
				0.298912f, 0.586611f, 0.114478f, 0, 0,
				0, 0, 0, 1f, 0});
		psColorFilter = new ColorMatrixColorFilter(colorMatrix);
		paint_mono.setColorFilter(psColorFilter);
		
		mLinePaint = new Paint();
		mLinePaint.setColor(Color.WHITE);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setAlpha(255);
		mLinePaint.setAntiAlias(true);	
	}
	
	// rebuilds the image from the source with all actions that are not undone
	private void replayActions() {
		// When every action is undone the loop below does not run, so backImg is reset to source
		// here. Otherwise the first replayed action resets it. With 5 actions and backSize 2,
		// indices 0 to 2 are replayed.
		if (backSize == dataList.size()) {
			backImg = source.copy(Bitmap.Config.ARGB_8888, true);
		}
		for (int i = 0; i < dataList.size() - backSize; i++) {
			EditAction action = dataList.get(i);
			setCanvasDraw(action);
			if (i == 0) {
				backImg = source.copy(Bitmap.Config.ARGB_8888, true);
			}
			applyAction(backImg, backUp, action);
		}
	}
	
	/**
	 * Called by redo after backSize was decremented, so this index is the first undone action;
	 * with 5 actions and backSize dropping from 2 to 1 it is index 3.
	 */
	private void applyNextAction() {
		EditAction action = dataList.get(dataList.size() - backSize - 1);
		setCanvasDraw(action);
		applyAction(backImg, backUp, action);
	}
	
	/**
	 * Replaces the mask with a blank bitmap the size of backImg and points viewCanvas at it, so
	 * the canvas never draws into a recycled bitmap.
	 */
	private void resetCanvas() {
		recycle(backUp);
		backUp = Bitmap.createBitmap(backImg.getWidth(), backImg.getHeight(), Bitmap.Config.ARGB_8888);
		viewCanvas = null;
		viewCanvas = new Canvas(backUp);
	}
	
	/**
	 * Exact comparison, so any angle left by a pinch rotation counts as not a right angle.
	 */
	private boolean isRightAngle() {
		return rotateAngle == 0 || rotateAngle == 90 || rotateAngle == 180 || rotateAngle == 270;
	}
	
	/**
	 * Because of the pre/post order, an image point is first scaled, then rotated about the centre
	 * of the scaled image, then shifted by scrollX and scrollY.
	 */
	private void updateMatrix() {
		if (mDrawMatrix != null) {
			mDrawMatrix.reset();
			mDrawMatrix.preRotate(rotateAngle, mSourceWidth * scaleImage / 2, mSourceHeight * scaleImage / 2);
			mDrawMatrix.preScale(scaleImage, scaleImage);
			mDrawMatrix.postTranslate(scrollX, scrollY);
		}
	}
	
	private void resetTransform() {
		scaleImage = 1;
		rotateAngle = 0;
		scrollX = 0;
		scrollY = 0;
		isMono = false;
		useMoveMode = false;
	}
	
	/**
	 * Rebuilds the mask for a replayed action. With neither path nor paint, drawColor(0) in its
	 * default source-over mode leaves the mask as it is. With only a paint the whole mask is
	 * filled with it, and with a path the mask is cleared and the path drawn.
	 */
	private void setCanvasDraw(EditAction action) {
		if (action.path == null) {
			if (action.paint == null) {
				viewCanvas.drawColor(0);
			} else {
				viewCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				viewCanvas.drawPaint(action.paint);
			}
		} else {
			viewCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			viewCanvas.drawPath(action.path, action.paint);
		}
	}
	
	private void setImage(Uri uri) {
		
		// Starting cap on the longer decoded side; older platforms start lower.
		float maxSize = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 1800f : 3000f;
		final ActivityManager activityManager = 
				(ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		final int memoryClass = activityManager.getMemoryClass();
		
		// shrink the decode size until it fits in the memory class
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Shrinks maxSize until maxSize squared times 32 fits under a share of the memory
			// class in bytes. With memoryClass 64 on the newer branch the limit is 26,843,520;
			// 3000 shrinks by 10% steps to about 847, because 941 still gives about 28.4 million.
			while (maxSize * maxSize * 4 * 8 > memoryClass * 1024 * 1024 / 100 * 35) {
				maxSize = maxSize * 0.8f;
			}
		} else {
			while (maxSize * maxSize * 4 * 8 > memoryClass * 1024 * 1024 / 100 * 40) {
				maxSize = maxSize * 0.9f;
			}
		}

		recycle(backImg);
		mLastAngle = rotateAngle;
		if (mMapPoint != null) {
			mMapPoint = null;
		}
		mMapPoint = new float[] {0, 0};
		mInvert = null;
		mInvert = new Matrix();
		source = ImageUtils.loadScaledBitmap(cxt, uri, maxSize);
		
		// On a failed decode only resetImage runs; backImg was already recycled above.
		if (source == null) {
			((AEdit) cxt).resetImage();
		} else {
			if (source != null) {
				mSourceWidth = source.getWidth();
				mSourceHeight = source.getHeight();
				// From here maxSize only sets the size below which a decoded image is enlarged:
				// 640 on older platforms, 740 on newer ones.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					if (maxSize > 640) {
						maxSize = 640;
					}
				} else if (maxSize > 740) {
					maxSize = 740;
				}
				// enlarge small images
				if (Math.max(mSourceWidth, mSourceHeight) < maxSize) {
					// The ratio is chosen so that the shorter side reaches maxSize; 400×300 with
					// maxSize 740 gives max(1.85, 2.47) and becomes 986×740. mSourceWidth and
					// mSourceHeight are not updated here; fitImageToView reads them again from
					// backImg.
					float ratio = Math.max(maxSize / Math.max(mSourceWidth, mSourceHeight), maxSize / Math.min(mSourceWidth, mSourceHeight));
					source = Bitmap.createScaledBitmap(source, (int) (mSourceWidth * ratio), (int) (ratio * mSourceHeight), true);
				}
				// Converts source to ARGB_8888 to match backImg and the masks, which are copied or
				// created in that format.
				if (source.getConfig() != Bitmap.Config.ARGB_8888) {
					source = source.copy(Bitmap.Config.ARGB_8888, true);
				}
			}
			backImg = source.copy(Bitmap.Config.ARGB_8888, true);
			fitImageToView();
		}
	}
	
	/**
	 * Level 0 puts the backUp snapshot back into backImg instead of applying anything. Otherwise
	 * the size handed to nativePointMosaic grows with the pixel count: a 1200×900 image (1,080,000
	 * pixels) at level 2 gets 16 × 2 = 32.
	 */
	private void setMosaicImg(int level) {
		if (level == 0) {
			copyOneStepBack();
		} else {	
		int width = backImg.getWidth();
		int height = backImg.getHeight();
		setSampleScale( level);
		int cellFactor = 2;
		if (width * height > 80000) {
			cellFactor = 3;
		}
		if (width * height > 200000) {
			cellFactor = 4;
		}
		if (width * height > 400000) {
			cellFactor = 8;
		}
		if (width * height  > 1000000) {
			cellFactor = 16;
		}
		
		Bitmap bmp;
		bmp = Bitmap.createBitmap(backImg.getWidth(), backImg.getHeight(), Bitmap.Config.ARGB_8888);

		if (backUp.getConfig() != Bitmap.Config.ARGB_8888) {
			backUp = backUp.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (source.getConfig() != Bitmap.Config.ARGB_8888) {
			source = source.copy(Bitmap.Config.ARGB_8888, true);
		}
		// The native call reads source, the unedited image, together with backUp; its output goes
		// through nativePutBlurImg onto backImg.
		nativePointMosaic(source, backUp, bmp, cellFactor * level);
		nativePutBlurImg(bmp, backImg);
		}
	}
	
	/**
	 * Same as setMosaicImg except that 200,001 to 400,000 pixels gives 6 rather than 4; a 640×480
	 * image (307,200 pixels) at level 3 passes 18 to nativePointMosaicTriangle.
	 */
	private void setMosaicTraImg(int level) {
		if (level == 0) {
			copyOneStepBack();
		} else {	
		int width = backImg.getWidth();
		int height = backImg.getHeight();
		setSampleScale( level);
		int cellFactor = 2;
		if (width * height > 80000) {
			cellFactor = 3;
		}
		if (width * height > 200000) {
			cellFactor = 6;
		}
		if (width * height > 400000) {
			cellFactor = 8;
		}
		if (width * height > 1000000) {
			cellFactor = 16;
		}

		Bitmap bmp;
		bmp = Bitmap.createBitmap(backImg.getWidth(), backImg.getHeight(), Bitmap.Config.ARGB_8888);

		if (backUp.getConfig() != Bitmap.Config.ARGB_8888) {
			backUp = backUp.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (source.getConfig() != Bitmap.Config.ARGB_8888) {
			source = source.copy(Bitmap.Config.ARGB_8888, true);
		}
		
		nativePointMosaicTriangle(source, backUp, bmp, cellFactor * level);
		nativePutBlurImg(bmp, backImg);
		}
	}
	
	/**
	 * Level 0 puts the backUp snapshot back into backImg. With all set and isFirst
	 * false, backUp is passed as the first bitmap and backImg as the second. Follow-up passes set
	 * isFirst, so they use the normal order.
	 */
	private void setBlurImg(boolean isFirst, int level, boolean all) {
		if (level != 0) {
			int width = backImg.getWidth();
			int height = backImg.getHeight();
			setSampleScale(level);
			
			Bitmap bmp;
			// With sampleSize 1 the effect runs at full size with no scaling.
			if (sampleSize == 1) {
				bmp = Bitmap.createBitmap(backImg.getWidth(), backImg.getHeight(), Bitmap.Config.ARGB_8888);
				if (all && !isFirst) {
					nativeLanraNo( backUp, backImg, bmp, blurRadius);
				} else {
					nativeLanraNo(backImg, backUp, bmp, blurRadius);
				}
			} else {
				// blur on a downscaled copy and scale the result back
				Bitmap smallImg;
				// Both image and mask are scaled by the same factor so they stay aligned; 1200×900
				// with sampleSize 5 becomes 240×180.
				smallImg = Bitmap.createScaledBitmap(backImg, width / sampleSize, height / sampleSize, true);
				if (smallImg.getConfig() != Bitmap.Config.ARGB_8888) {
					smallImg = smallImg.copy(Bitmap.Config.ARGB_8888, true);
				}
				Bitmap smallMask;
				smallMask = Bitmap.createScaledBitmap(backUp, width / sampleSize, height / sampleSize, true);
				if (smallMask.getConfig() != Bitmap.Config.ARGB_8888) {
					smallMask = smallMask.copy(Bitmap.Config.ARGB_8888, true);
				}
				Bitmap smallOut;
				smallOut = Bitmap.createBitmap(smallImg.getWidth(), smallImg.getHeight(), Bitmap.Config.ARGB_8888);
				if (all && !isFirst) {
					nativeLanraNo(smallMask, smallImg, smallOut, blurRadius);
				} else {
					nativeLanraNo(smallImg, smallMask, smallOut, blurRadius);
				}
				
				if (smallImg.getWidth() != width) {
					bmp = Bitmap.createScaledBitmap(smallOut, width, height, true);
				} else {
					bmp = smallOut.copy(Bitmap.Config.ARGB_8888, true);
				}
			}
			// Hands the full-size result and backImg to nativePutBlurImg, which writes into
			// backImg.
			nativePutBlurImg(bmp, backImg);
			
			// strong levels get an extra smoothing pass
			if (level >= 5) {
				// Follow-up passes use levels 2 or 3, which never recurse, so a call adds at most
				// one extra pass. A first call at level 6 with isFirst false runs its own pass,
				// then one at level 3.
				if (isFirst) {
					setBlurImg(true, 2, all);
				} else {
					setBlurImg(true, 3, all);
				}
			}
			if (level == 4) {
				setBlurImg(true, 2, all);
			}
		} else {
			// Level 0 turns a preview back into the backUp snapshot.
			backImg = backUp.copy(Bitmap.Config.ARGB_8888, true);
		}
	}

	/**
	 * Works like setBlurImg but calls nativePointGaussianBlur and also passes the level. Its extra
	 * passes for levels 4 and above go through setBlurImg, so they use nativeLanraNo.
	 */
	private void setBlurGaussImg(boolean isFirst, int level, boolean all) {
		Log.e("", "called set Blur GaussImg");
		if (level != 0) {
		
			int width = backImg.getWidth();
			int height = backImg.getHeight();
			setSampleScale(level);
			// The Gaussian path downscales one step less than setSampleScale picks,
			// with a floor of 1: sampleSize 4 becomes 3.
			sampleSize = sampleSize > 1 ? sampleSize - 1 : 1;
			
			Log.e("", "scaledEriaSize is " + blurRadius + "/// " + sampleSize);
			
			Bitmap bmp;
			if (sampleSize == 1) {
				bmp = Bitmap.createBitmap(backImg.getWidth(), backImg.getHeight(), Bitmap.Config.ARGB_8888);
				if (all && !isFirst) {
					nativePointGaussianBlur(backUp, backImg, bmp, blurRadius, level );
				} else {
					nativePointGaussianBlur(backImg, backUp, bmp, blurRadius, level);
				}
			} else {
				Bitmap smallImg;
				smallImg = Bitmap.createScaledBitmap(backImg, width / sampleSize, height / sampleSize, true);
				if (smallImg.getConfig() != Bitmap.Config.ARGB_8888) {
					smallImg = smallImg.copy(Bitmap.Config.ARGB_8888, true);
				}
				Bitmap smallMask;
				smallMask = Bitmap.createScaledBitmap(backUp, width / sampleSize, height / sampleSize, true);
				if (smallMask.getConfig() != Bitmap.Config.ARGB_8888) {
					smallMask = smallMask.copy(Bitmap.Config.ARGB_8888, true);
				}
				Bitmap smallOut;
				smallOut = Bitmap.createBitmap(smallImg.getWidth(), smallImg.getHeight(), Bitmap.Config.ARGB_8888);
				if (all && !isFirst) {
					nativePointGaussianBlur(smallMask, smallImg, smallOut, blurRadius, level);
				} else {
					nativePointGaussianBlur(smallImg, smallMask, smallOut, blurRadius, level);
				}
				
				if (smallImg.getWidth() != width) {
					bmp = Bitmap.createScaledBitmap(smallOut, width, height, true);
				} else {
					bmp = smallOut.copy(Bitmap.Config.ARGB_8888, true);
				}
			}
			nativePutBlurImg(bmp, backImg);
			
			if (level >= 5) {
				if (isFirst) {
					setBlurImg(true, 2, all);
				} else {
					setBlurImg(true, 3, all);
				}
			}
			if (level == 4) {
				setBlurImg(true, 2, all);
			}
		} else {
			backImg = backUp.copy(Bitmap.Config.ARGB_8888, true);
		}
	}

	// picks the downscale factor and radius for a blur level
	private void setSampleScale(int blurLv) {
		// Example: a 1200×900 image (1,080,000 pixels) at level 5 ends with sampleSize 5 and
		// blurRadius 8. A 640×480 image (307,200 pixels) at level 3 gets sampleSize 2 and radius
		// 3.
		sampleSize = 1;
		blurRadius = blurLv;
		int width = backImg.getWidth();
		int height = backImg.getHeight();
		
		if (width * height > 200000) {
			sampleSize++;
		}
		if (width * height > 1000000) {
			sampleSize++;
		}
		if (blurLv >= 4 && width * height > 200000) {
			sampleSize++;
			blurRadius = blurLv - 1;
		}
		if (blurLv >= 5 && width * height > 200000) {
			sampleSize++;
			blurRadius = blurLv + 3;
		}
		
		// Lowers sampleSize until both downscaled sides exceed blurRadius squared. A 2000×110
		// image at level 5 starts at 4 with radius 8 (limit 64); 110/4 = 27, 110/3 = 36 and 110/2
		// = 55 all fail, so it ends at 1.
		while (sampleSize > 1 && (width / sampleSize <= blurRadius * blurRadius
				|| height / sampleSize <= blurRadius * blurRadius)) {
			sampleSize--;
		}
		
		// Floors keep the divisor and radius valid for any input level, including 0 or negative
		// ones.
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		if (blurRadius < 0) {
			blurRadius = 0;
		}
	}
	
	// shrinks the images after running out of memory
	private void shrinkImages() {
		// Runs after an OutOfMemoryError while applying a stroke. source and backImg are both
		// rescaled to 80% of backImg's size, so 1000×800 becomes 800×640. fitImageToView then
		// rebuilds the mask and transform at the new size. isLowMemory stays set until the end, so
		// onDraw and onTouch do nothing meanwhile.
		float scaleWidth = 0.80f;
		float scaleHeight = 0.80f;
		
		float nowWidth = backImg.getWidth();
		float nowHeight = backImg.getHeight();
		source = Bitmap.createScaledBitmap(source, (int)(nowWidth * scaleWidth), (int)(nowHeight * scaleHeight), true);
		if (source.getConfig() != Bitmap.Config.ARGB_8888) {
			source = source.copy(Bitmap.Config.ARGB_8888, true);
		}
		backImg = Bitmap.createScaledBitmap(backImg, (int)(nowWidth * scaleWidth), (int)(nowHeight * scaleHeight), true);
		if (backImg.getConfig() != Bitmap.Config.ARGB_8888) {
			backImg = backImg.copy(Bitmap.Config.ARGB_8888, true);
		}
		System.gc();
		fitImageToView();
		
		isLowMemory = false;
	}
	
	/**
	 * Image size is read from backImg, so this also serves after shrinking. In full-photo mode the
	 * scale fits the image inside the saved box and the view is resized to the scaled image, which
	 * makes both scroll offsets 0: 1200×900 in 300×300 gives scale 0.25 and a 300×225 view.
	 * Otherwise the scale fills the box and the image is centred, which can make the offsets
	 * negative: 1200×900 gives scale 0.333, 400×300 shown, and scrollX −50.
	 */
	private void fitImageToView() {
		mSourceWidth = backImg.getWidth();
		mSourceHeight = backImg.getHeight();
		graPointMapper = new GraffitiPointMapper(this, mSourceWidth, mSourceHeight);
		if (mSourceWidth > mSourceHeight) {
			if (isFullPhoto) {
				scaleImage = Math.min(prefWidth / mSourceWidth, prefHeight / mSourceHeight);
				mDisplayWidth = mSourceWidth * scaleImage;
				mDisplayHeight = mSourceHeight * scaleImage;
				scrollX = (mDisplayWidth - mSourceWidth * scaleImage) / 2;
				scrollY = (mDisplayHeight - mSourceHeight * scaleImage) / 2;
				((AEdit) cxt).setLayoutSize((int) mDisplayWidth, (int) mDisplayHeight);
			} else {
				scaleImage = Math.max(prefHeight / mSourceWidth, prefWidth / mSourceHeight);
				scrollX = (mDisplayWidth - mSourceWidth * scaleImage) / 2;
				scrollY = (mDisplayHeight - mSourceHeight * scaleImage) / 2;
			}
		} else if (isFullPhoto) {
			scaleImage = Math.min(prefWidth / mSourceWidth, prefHeight / mSourceHeight);
			mDisplayWidth = mSourceWidth * scaleImage;
			mDisplayHeight = mSourceHeight * scaleImage;
			scrollX = (mDisplayWidth - mSourceWidth * scaleImage) / 2;
			scrollY = (mDisplayHeight - mSourceHeight * scaleImage) / 2;
			((AEdit) cxt).setLayoutSize((int) mDisplayWidth, (int) mDisplayHeight);
		} else {
			scaleImage = Math.max(prefWidth / mSourceWidth, prefHeight / mSourceHeight);
			scrollX = (mDisplayWidth - mSourceWidth * scaleImage) / 2;
			scrollY = (mDisplayHeight - mSourceHeight * scaleImage) / 2;
		}
		// When ImageUtils.isOriginalPackage returns false, the offsets are recomputed with
		// scaleImage applied twice.
		if (!ImageUtils.isOriginalPackage(cxt)) {
			scrollX = (mDisplayWidth - mSourceWidth * scaleImage * scaleImage) / 2;
			scrollY = (mDisplayHeight - mSourceHeight * scaleImage * scaleImage) / 2;
		}
		// Stores the fitted transform as the baseline used by isTransformed,
		// restoreScaleAndPosition, resetViewTransform and getSaveImg.
		selfRotate = rotateAngle;
		selfScaleImage = scaleImage;
		selfScrollX = scrollX;
		selfScrollY = scrollY;
		updateMatrix();
		// The brush keeps its on-screen width at the fitted zoom: 50 view pixels at scale 0.25 is
		// 200 image pixels.
		baseScale = scaleImage;
		if (baseScale != 0) {
			strokePathSize = defaultPathSize / baseScale;
		} else {
			strokePathSize = defaultPathSize;
		}
		// A new blank mask sized like backImg replaces the old one, so masks and paths from the
		// previous size are not reused.
		recycle(backUp);
		backUp = Bitmap.createBitmap(backImg.getWidth(), backImg.getHeight(), Bitmap.Config.ARGB_8888);
		viewCanvas = null;
		viewCanvas = new Canvas(backUp);
		viewCanvas.drawColor(Color.argb(0, 0, 0, 0));
		invalidate();
	}
	
	public void copyToBackUp() {
		// Snapshots the current edited image into backUp, the base that level-0 previews and
		// discardPreview return to.
		backUp = Bitmap.createBitmap(backImg);
		if (backUp.getConfig() != Bitmap.Config.ARGB_8888) {
			backUp = backUp.copy(Bitmap.Config.ARGB_8888, true);
		}
	}
	
	/**
	 * Applies a whole-image effect to backImg without recording it; addQueue records it, or
	 * discards it when the level is 0.
	 */
	public void previewEdit(int level, int type) {
		switch (type) {
		case 42:
			setBlurImg(false, level, true);
			break;
		case 43:
			setMosaicImg(level);
			break;
		case 44:
			setMosaicTraImg(level);
			break;
		default:
			break;
		}
		invalidate();
	}
	
	/**
	 * Frees every bitmap and clears the history, undo count and transform before decoding, so the
	 * old image's memory can be reclaimed before the new one is loaded.
	 */
	public void reloadImage(Uri selectUri) {
		recycle(source);
		recycle(backUp);
		recycle(backImg);
		recycle(saveImage);
		recycle(viewBitmap);
		dataList.clear();
		backSize = 0;
		viewCanvas = null;
		System.gc();
		resetTransform();
		setImage(selectUri);
		invalidate();
	}
	
	/**
	 * The new colour applies to strokes drawn after this call; strokes already recorded keep their
	 * own Paint.
	 */
	public void setLiteMode(boolean isLite, int pointEditType) {
		useLiteColor = isLite;
		pointEditNo = pointEditType;
		if (!useLiteColor) {
			pathColor = getResources().getColor(R.color.pink);
		} else {
			pathColor = getResources().getColor(R.color.liteblue);
		}
		invalidate();
	}
	
	public void copyOneStepBack() {
		// Replaces backImg with a copy of backUp, dropping any preview applied since the snapshot.
		backImg = Bitmap.createBitmap(backUp);
		if (backImg.getConfig() != Bitmap.Config.ARGB_8888) {
			backImg = backImg.copy(Bitmap.Config.ARGB_8888, true);
		}
		invalidate();
	}
	
	/**
	 * Level 0 means cancel: the preview is dropped and nothing is recorded. Otherwise the undone
	 * tail is removed first: 5 actions with backSize 2 shrink to 3, and the new entry makes 4. The
	 * entry has no path or paint, so a replay leaves the mask untouched and applyAction rebuilds
	 * it from backImg.
	 */
	public void addQueue(int type, int level) {
		if (level == 0) {
			discardPreview();
		} else {
			resetCanvas();
			// drop actions that were undone
			if (backSize != 0) {
				int size = dataList.size();
				while (dataList.size() > size - backSize && dataList.size() != 0) {
					dataList.remove(dataList.size() - 1);
				}
				backSize = 0;
			}
			dataList.add(new EditAction(this, type, null, null, level));
			((AEdit) cxt).setBackButtons(false);
		}
	}
	
	public void discardPreview() {
		// Restores backImg from the snapshot and gives the mask a blank bitmap again.
		backImg = backUp.copy(Bitmap.Config.ARGB_8888, true);
		resetCanvas();
		invalidate();
	}
	
	public boolean isTransformed() {
		// Exact comparison with the baseline, so even a tiny drag or pinch counts as transformed.
		return rotateAngle != selfRotate || scaleImage != selfScaleImage || scrollX != selfScrollX || scrollY != selfScrollY;
	}
	
	public void rotateImageCustom() {
		// Steps 90 degrees from any right angle, wrapping 270 to 0. An angle left by a pinch snaps
		// back to the baseline instead.
		if (isRightAngle()) {
			rotateAngle += 90;
			if (rotateAngle == 360) {
				rotateAngle = 0;
			}
		} else {
			rotateAngle = selfRotate;
		}
		updateMatrix();
		invalidate();
	}
	
	/**
	 * In full-photo mode, with a non-square image, each call turns the baseline 90 degrees and
	 * resizes the view to the rotated bounds. Scale stays min(300/1200, 300/900) = 0.25 for a
	 * 1200×900 image in 300×300, and the 90 and 270 steps swap the view to 225×300. scrollX = (225
	 * − 300)/2 = −37.5 and scrollY = 37.5 move the box, rotated about its centre (150, 112.5),
	 * exactly onto 0..225 by 0..300.
	 */
	public void rotateImage() {
		if (!isFullPhoto) {
			rotateImageCustom();
		} else {
			mSourceWidth = backImg.getWidth();
			mSourceHeight = backImg.getHeight();
			
			if (mSourceWidth == mSourceHeight) {
				rotateImageCustom();
				updateMatrix();
				invalidate();
			} else {
				graPointMapper = new GraffitiPointMapper(this, mSourceWidth, mSourceHeight);
				// Going by how the baseline advances (0, 90, 180, 270), this branch covers the
				// steps to 180 and to 0 and keeps width and height; the else branch covers the
				// steps to 90 and 270 and swaps them.
				if (selfRotate != 0 && rotateAngle != 180) {
					rotateAngle = selfRotate + 90;
					if (rotateAngle == 360) {
						rotateAngle = 0;
					}
					scaleImage = Math.min(prefWidth / mSourceWidth, prefHeight / mSourceHeight);
					mDisplayWidth = mSourceWidth * scaleImage;
					mDisplayHeight = mSourceHeight * scaleImage;
					scrollX = (mDisplayWidth - mSourceWidth * scaleImage) / 2;
					scrollY = (mDisplayHeight - mSourceHeight * scaleImage) / 2;
					((AEdit)cxt).setLayoutSize((int)mDisplayWidth, (int)mDisplayHeight);
				} else {
					rotateAngle = selfRotate + 90;
					if (rotateAngle == 360) {
						rotateAngle = 0;
					}
					scaleImage = Math.min(prefHeight / mSourceWidth, prefWidth / mSourceHeight);
					mDisplayHeight = mSourceWidth * scaleImage;
					mDisplayWidth = mSourceHeight * scaleImage;
					scrollX = (mDisplayWidth - mSourceWidth * scaleImage) / 2;
					scrollY = (mDisplayHeight - mSourceHeight * scaleImage) / 2;
					((AEdit)cxt).setLayoutSize((int)mDisplayWidth, (int)mDisplayHeight);
				}
				
				((AEdit)cxt).setLayoutSize((int)mDisplayWidth, (int)mDisplayHeight);

				selfRotate = rotateAngle;
				selfScaleImage = scaleImage;
				selfScrollX = scrollX;
				selfScrollY = scrollY;
				updateMatrix();
			}
		}
	}
	
	/**
	 * Restores baseline scale and offsets but keeps a right-angle rotation; only an off-axis angle
	 * is reset.
	 */
	public void restoreScaleAndPosition() {
		if (!isRightAngle()) {
			rotateAngle = selfRotate;
		}
		scaleImage = selfScaleImage;
		scrollX = selfScrollX;
		scrollY = selfScrollY;
		updateMatrix();
		invalidate();
	}
	
	public boolean getFlagSelectedImg() {
		return isSelectedImg;
	}
	
	public int getListSize() {
		return dataList.size();
	}
	
	/**
	 * An untransformed full-photo image is returned as a copy of backImg. Otherwise the current
	 * view is redrawn at source resolution: with 1200×900 shown at a baseline 0.25 in 300×225, the
	 * output is 1200×900 and the matrix uses scaleImage/0.25. If the source is smaller than the
	 * view, or memory runs out, a snapshot of the view is returned instead, and may be null.
	 */
	public Bitmap getSaveImg() {
		Bitmap rImg;
		
		System.gc();
		try {
		
		if (isTransformed() || isMono || !isFullPhoto) {
			if (Math.max(mSourceWidth, mSourceHeight) < Math.max(mDisplayWidth, mDisplayHeight)) {
				rImg = getViewSS();
			} else {
				// render the current view transform at source resolution
				rImg = Bitmap.createBitmap(Math.round(mDisplayWidth / selfScaleImage), 
						Math.round(mDisplayHeight / selfScaleImage), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(rImg);
				Matrix matrix = new Matrix();
				float scale = scaleImage / selfScaleImage;
				matrix.preRotate(rotateAngle, mSourceWidth * scale / 2, mSourceHeight * scale / 2);
				matrix.preScale(scale, scale);
				// Offsets are in view pixels, so dividing by the baseline scale turns them into
				// output pixels.
				matrix.postTranslate(scrollX / selfScaleImage, scrollY / selfScaleImage);
				if (isMono) {
					canvas.drawBitmap(backImg, matrix, paint_mono);
				} else {
					canvas.drawBitmap(backImg, matrix, maskPaint);
				}
			}
		} else {
			if (Math.max(mSourceWidth, mSourceHeight) < Math.max(mDisplayWidth, mDisplayHeight)) {
				rImg = getViewSS();
			} else {
				rImg = backImg.copy(Bitmap.Config.ARGB_8888, true);
			}
		}
		} catch (OutOfMemoryError e) {
			rImg = getViewSS();
		}

		return rImg;
	}
	
	public int getBackSize() {
		return backSize;
	}
	
	/**
	 * Drops all edits, undone ones included, and returns to the baseline transform; the mask is
	 * left as it is.
	 */
	public void resetToSource() {
		backImg = source.copy(Bitmap.Config.ARGB_8888, true);
		dataList.clear();
		backSize = 0;
		resetViewTransform();
		invalidate();
	}
	
	/**
	 * dataList is null afterwards, so undo, addQueue, getListSize and touch-drawing throw; call
	 * this only when the view is being discarded.
	 */
	public void releaseAll() {
		recycle(backUp);
		recycle(backImg);
		recycle(saveImage);
		recycle(source);
		recycle(viewBitmap);
		dataList.clear();
		dataList = null;
		viewCanvas = null;
		cxt = null;
	}
	
	/**
	 * Returns 21 when this undo left every action undone, 10 when some remain applied, and 20 when
	 * there was nothing to undo. With 3 actions and backSize 2, backSize becomes 3, backImg is
	 * reset to source, and 21 is returned.
	 */
	public int undo() {
		int result;
		if (backSize < dataList.size()) {
			backSize++;
			replayActions();
			result = backSize == dataList.size() ? 21 : 10;
		} else {
			result = 20;
		}
		return result;
	}
	
	/**
	 * Returns 30 when undone actions remain after this redo, otherwise 40, which also covers the
	 * case where there was nothing to redo.
	 */
	public int redo() {
		int result = 40;
		if (backSize > 0) {
			backSize--;
			applyNextAction();
			if (backSize != 0) {
				result = 30;
			}
		}
		return result;
	}
	
	public void resetViewTransform() {
		rotateAngle = selfRotate;
		scaleImage = selfScaleImage;
		scrollX = selfScrollX;
		scrollY = selfScrollY;
		updateMatrix();
		invalidate();
	}
	
	/**
	 * Nothing is drawn while isLowMemory is set. The mask is drawn with the same matrix as the
	 * image, so a stroke in progress lines up with the pixels it will affect.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (!isLowMemory) {
			if (backImg != null) {
				if (isMono) {
					canvas.drawBitmap(backImg, mDrawMatrix, paint_mono);
				} else {
					canvas.drawBitmap(backImg, mDrawMatrix, maskPaint);
				}
				if (backUp != null && mStrokeStarted) {
					canvas.drawBitmap(backUp, mDrawMatrix, null);
				}
			}
			// brush guide
			if (!isFlagGetSnapShot && !useMoveMode && useGuideLine) {
				mLinePaint.setStyle(Paint.Style.STROKE);
				mLinePaint.setColor(Color.WHITE);
				mLinePaint.setAlpha(130);
				mLinePaint.setStrokeWidth(2f);
				if (useLineMode) {
					// Guide size is half the stroke width scaled to view pixels: strokePathSize
					// 200 at scale 0.25 gives a half-side of 25.
					float left = pointX - offsetX * scaleImage - strokePathSize / 2 * scaleImage;
					float top = pointY - offsetY * scaleImage - strokePathSize / 2 * scaleImage;
					float centerX = pointX - offsetX * scaleImage;
					float right = strokePathSize / 2 * scaleImage + centerX;
					float centerY = pointY - offsetY * scaleImage;
					canvas.drawRect(left, top, right, strokePathSize / 2 * scaleImage + centerY, mLinePaint);
				} else {
					canvas.drawCircle(pointX - offsetX * scaleImage, pointY - offsetY * scaleImage, strokePathSize / 2 * scaleImage, mLinePaint);
				}
				// marker at the finger when the brush is offset
				if (offsetY != 0) {
					mLinePaint.setStyle(Paint.Style.STROKE);
					mLinePaint.setAlpha(100);
					mLinePaint.setStrokeWidth(3f);
					// Radius 20 view pixels at the baseline zoom, growing and shrinking with later
					// zoom.
					canvas.drawCircle(pointX, pointY, 10f / selfScaleImage * scaleImage * 2f, mLinePaint);
					mLinePaint.setStyle(Paint.Style.STROKE);
					mLinePaint.setColor(pathColor);
					mLinePaint.setAlpha(80);
					canvas.drawLine(pointX, pointY, pointX - offsetX * scaleImage, pointY - offsetY * scaleImage, mLinePaint);
					mLinePaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(pointX, pointY, 10f / selfScaleImage * scaleImage * 2f, mLinePaint);
				}
			}
			super.onDraw(canvas);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints; the view is always measured at the display size set by
		// the fitting and rotation code.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension((int) mDisplayWidth, (int) mDisplayHeight);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean handled;
		if (backImg != null && backUp != null && source != null) {
			if (!saveNow && !isLowMemory) {
				// An open menu swallows the touch by closing itself, and the event is reported as
				// not handled.
				if (((AEdit) cxt).menuOpen) {
					((AEdit) cxt).closeMenu();
					handled = false;
				} else if (((AEdit) cxt).fullEditMode) {
					handled = false;
				} else {
					if (isOffsetMenuTime) {
						((AEdit) cxt).setOffsetMenu(false);
					}
					int actionMasked = event.getActionMasked();
					int pointerCount = event.getPointerCount();
					int actionIndex = event.getActionIndex();
					if (pointerCount == 1) {
						int action = event.getAction();
						if (useMoveMode) {
							// drag the image
							mNowX = event.getX();
							mNowY = event.getY();
							switch (action) {
							case MotionEvent.ACTION_DOWN:
								drawingAllow = true;
								touchX = event.getX();
								touchY = event.getY();
								// The offset from finger to image origin is kept, so the image
								// follows the finger: scroll 10 with the finger down at 100 gives
								// −90, and moving to 150 makes scroll 60.
								mScaleOffsetX = scrollX - touchX;
								mScaleOffsetY = scrollY - touchY;
								return true;
							case MotionEvent.ACTION_UP:
								if (drawingAllow) {
									touchX = event.getX() - scrollX;
									touchY = event.getY() - scrollY;
								}
								break;
							case MotionEvent.ACTION_MOVE:
								if (drawingAllow) {
									scrollX = touchX - (touchX - mNowX) + mScaleOffsetX;
									scrollY = touchY - (touchY - mNowY) + mScaleOffsetY;
									updateMatrix();
									invalidate();
								}
								break;
							default:
								break;
							}
						} else {
							// draw a stroke
							pointX = event.getX();
							pointY = event.getY();
							switch (action) {
							case MotionEvent.ACTION_DOWN:
								drawingAllow = true;
								mStrokeStarted = true;
								// Each stroke starts from an empty mask, so the mask holds only
								// the stroke being drawn.
								viewCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
								viewPath = new Path();
								// A tap with no move shows nothing, so until drawPath builds the
								// stroke's paint it is one that draws nothing.
								paint = new Paint();
								paint.setColor(Color.TRANSPARENT);
								// Removes scroll and the brush offset, then maps through scale and
								// rotation into image pixels, truncated to whole pixels.
								graPointMapper.mapPoint(rotateAngle, pointX - scrollX - offsetX * scaleImage, pointY - scrollY - offsetY * scaleImage, scaleImage);
								startX = (int) graPointMapper.mappedX;
								startY = (int) graPointMapper.mappedY;
								viewPath.moveTo(startX, startY);
								return true;
							case MotionEvent.ACTION_UP:
								mStrokeStarted = false;
								// If a pinch happened during this touch, the path is discarded
								// instead of being recorded.
								if (drawingAllow) {
									graPointMapper.mapPoint(rotateAngle, pointX - scrollX - offsetX * scaleImage, pointY - scrollY - offsetY * scaleImage, scaleImage);
									viewPath.lineTo((int) graPointMapper.mappedX, (int) graPointMapper.mappedY);
									// A new stroke removes the undone tail, so redo is no longer
									// possible past this point.
									if (backSize != 0) {
										int size = dataList.size();
										while (dataList.size() > size - backSize && dataList.size() != 0) {
											dataList.remove(dataList.size() - 1);
										}
										backSize = 0;
									}
									// The stroke is recorded with its own paint and
									// blurSize as its level, then applied at once. An
									// OutOfMemoryError shrinks the images and fits them again.
									dataList.add(new EditAction(this, pointEditNo, viewPath, paint, blurSize));
									((AEdit) cxt).setBackButtons(false);
									try {
										applyAction(backImg, backUp, dataList.get(dataList.size() - 1));
									} catch (OutOfMemoryError e) {
										isLowMemory = true;
										shrinkImages();
									}
								} else {
									viewPath.reset();
								}
								invalidate();
								break;
							case MotionEvent.ACTION_MOVE:
								// allow drawing again a short time after a pinch ended
								if (!drawingAllow && event.getEventTime() - lastTouchTime > 100L) {
									drawingAllow = true;
								}
								if (drawingAllow) {
									graPointMapper.mapPoint(rotateAngle, pointX - scrollX - offsetX * scaleImage, pointY - scrollY - offsetY * scaleImage, scaleImage);
									// Straight-line mode clears the mask and redraws one segment
									// from the start point on every move; freehand extends the
									// path and redraws it whole.
									if (useLineMode) {
										viewPath.reset();
										viewCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
										viewPath.moveTo(startX, startY);
										viewPath.lineTo(graPointMapper.mappedX, graPointMapper.mappedY);
									} else {
										viewPath.lineTo(graPointMapper.mappedX, graPointMapper.mappedY);
									}
									drawPath(viewCanvas, viewPath);
								}
								invalidate();
								break;
							default:
								break;
							}
						}
					} else if (pointerCount == 2) {
						// pinch zoom and rotate
						drawingAllow = false;
						float dx = event.getX(0) - event.getX(1);
						float dy = event.getY(0) - event.getY(1);
						float distance = FloatMath.sqrt(dx * dx + dy * dy);
						mNowX = (event.getX(0) + event.getX(1)) / 2;
						mNowY = (event.getY(0) + event.getY(1)) / 2;
						switch (actionMasked) {
						case MotionEvent.ACTION_MOVE:
							// The scale follows the pinch ratio from its start: distance 200
							// growing to 300 gives 1.5 × mStartScale. The offset is scaled too, so
							// the point under the pinch centre stays put.
							if (distance > 0 && mPinchDistance > 0) {
								float ratio = distance / mPinchDistance;
								scaleImage = mStartScale * ratio;
								scrollX = touchX - (touchX - mNowX) + mScaleOffsetX * ratio;
								scrollY = touchY - (touchY - mNowY) + mScaleOffsetY * ratio;
							}
							// The angle is accumulated each move, so it can end at any value, not
							// only right angles.
							rotateAngle += getRotateAngle(event);
							updateMatrix();
							invalidate();
							break;
						case MotionEvent.ACTION_POINTER_DOWN:
							touchX = (event.getX(0) + event.getX(1)) / 2;
							touchY = (event.getY(0) + event.getY(1)) / 2;
							mStartScale = scaleImage;
							mPinchDistance = distance;
							mScaleOffsetX = scrollX - touchX;
							mScaleOffsetY = scrollY - touchY;
							break;
						case MotionEvent.ACTION_POINTER_UP:
							// 1 − actionIndex is the finger still down, so a later single-finger
							// drag starts from it; mLastAngle 0 makes the next rotation start from
							// its own first reading.
							touchX = event.getX(1 - actionIndex) - scrollX;
							touchY = event.getY(1 - actionIndex) - scrollY;
							mLastAngle = 0;
							mDrawMatrix.invert(mInvert);
							mInvert.mapPoints(mMapPoint);
							invalidate();
							lastTouchTime = event.getEventTime();
							break;
						default:
							break;
						}
					}
					handled = true;
				}
			} else {
				handled = false;
			}
		} else {
			handled = false;
		}
		return handled;
	}
	
	public void setBlurSize(int size) {
		blurSize = size;
	}
	
	public void setFlagGuide(boolean onOff) {
		useGuideLine = onOff;
		invalidate();
	}
	
	public void setFlagStraightLine(boolean isStraight) {
		useLineMode = isStraight;
		invalidate();
	}
	
	public void setMono(boolean onOff) {
		isMono = onOff;
		invalidate();
	}
	
	/**
	 * Refits the image centred in the saved box, then zooms around that centre. 1200×900 in a
	 * 300×225 view at zoom 2 gives scale 0.5 with offsets −150 and −112.5.
	 */
	public void setMoveMargin(float zoom) {
		if (!isRightAngle()) {
			rotateAngle = selfRotate;
		}
		scaleImage = Math.min(prefWidth / mSourceWidth, prefHeight / mSourceHeight);
		scrollX = (mDisplayWidth - mSourceWidth * scaleImage) / 2;
		scrollY = (mDisplayHeight - mSourceHeight * scaleImage) / 2;
		float mNowWidth = mSourceWidth * scaleImage;
		float mNowHeight = mSourceHeight * scaleImage;
		scaleImage *= zoom;
		scrollX -= (mSourceWidth * scaleImage - mNowWidth) / 2;
		scrollY -= (mSourceHeight * scaleImage - mNowHeight) / 2;
		updateMatrix();
		invalidate();
	}
	
	/**
	 * Multiplies the current scale and shifts by half the growth, keeping the centre of the
	 * unrotated scaled image in place.
	 */
	public void setMoveZoom(float zoom) {
		float mNowWidth = mSourceWidth * scaleImage;
		float mNowHeight = mSourceHeight * scaleImage;
		scaleImage *= zoom;
		scrollX -= (mSourceWidth * scaleImage - mNowWidth) / 2;
		scrollY -= (mSourceHeight * scaleImage - mNowHeight) / 2;
		updateMatrix();
		invalidate();
	}
	
	/**
	 * The offset is given in view pixels at the baseline zoom and stored in image pixels: 50 at
	 * baseline 0.25 becomes 200.
	 */
	public void setOffset(int oValue) {
		offsetY = oValue / selfScaleImage;
		offsetX = offsetMode == 0 ? 0 : offsetMode == 1 ? offsetY : offsetY * -1;
		invalidate();
	}
	
	public void setOffsetMenuTime(boolean menuTime) {
		isOffsetMenuTime = menuTime;
	}
	
	/**
	 * Recomputes offsetX from the current offsetY, so mode and amount can be set in either order.
	 */
	public void setOffsetType(int position) {
		offsetMode = position;
		offsetX = offsetMode == 0 ? 0 : offsetMode == 1 ? offsetY : offsetY * -1;
		invalidate();
	}
	
	/**
	 * The size is in view pixels at the fitted zoom, converted to image pixels as in
	 * fitImageToView.
	 */
	public void setPathSize(int size) {
		strokePathSize = size / baseScale;
		invalidate();
	}
	
	public void setPointEditType(int pointEditType) {
		pointEditNo = pointEditType;
	}
	
	/**
	 * While set, onTouch ignores all touches.
	 */
	public void setSaveTime(boolean save) {
		saveNow = save;
	}
	
	public void setTouchMove(boolean move) {
		useMoveMode = move;
	}

}
