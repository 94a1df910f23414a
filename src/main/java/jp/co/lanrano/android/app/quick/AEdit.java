/*
 * Runs the photo editing screen. It takes an image from the gallery extra or from a picker and
 * puts a GraffitiView canvas into the edit layout. It then routes every tap through onClick, whose
 * branch depends on the mode field (edit, save-method select or share) and on the menuOpen,
 * fullEditMode, moveMode and typeMenuOpen flags. The ids of the visible top and bottom bars are
 * kept in topLayoutId and bottomLayoutId, so switchTopLayout and switchBottomLayout can animate
 * one bar out and the next one in. Saving takes the canvas bitmap, writes it as a JPEG under
 * external storage and stores the path in imageUri, which the share actions then send. onCreate
 * runs initViews before layoutByWidth and setupAddApp, because those read views and screenWidth
 * set up earlier.
 */
package jp.co.lanrano.android.app.quick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.co.lanrano.android.app.quickeoeo.R;

/**
 * The activity registers itself as the click and long-click listener of nearly every control in
 * initViews and setupAddApp, so onClick and onLongClick tell taps apart by view id.
 */
public class AEdit extends Activity implements View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Stays null until an image loads successfully, and resetImage sets it back to null; most
	 * handlers check it before use, so taps before an image exists do nothing.
	 */
	GraffitiView graffitiView; // キャンバス

	/**
	 * True from the full-edit button until fix or cancel; the back key checks it to leave full
	 * edit before anything else except an open menu.
	 */
	public boolean fullEditMode; // 全体編集モード設定

	/**
	 * Values held by mode: onClick and onKeyDown switch on them to decide what a tap or the back
	 * key means.
	 */
	final private int modeEdit = 12; // 編集モード
	final private int modeSns = 13; // 保存先の選択モード
	final private int modeSaveSelect = 14; // 保存方法の選択モード
	/**
	 * Dialog ids passed to showConfirmDialog, which picks the message and the Yes handler from
	 * them.
	 */
	final private int finishDialogCode = 22; // 終了確認ダイアログ
	final private int clearDialogCode = 23; // クリア確認ダイアログ

	/**
	 * Request codes for the two picker intents in pickImage; onActivityResult handles both the
	 * same way.
	 */
	final private int pickImageRequest = 111; // 画像選択のリクエストID
	final private int pickContentRequest = 112; // 画像選択のリクエストID


	/**
	 * The screen starts in edit mode; showSaveSns, the save-method panel, backToEdit and
	 * hideSaveSelect move it between the three values.
	 */
	private int mode = modeEdit; // モード

	/**
	 * Filled by updateAddApp and read when the promo row is tapped: promptLaunchApp takes the
	 * title id as the package name, the cn id as the class name and the name id as the shown app
	 * name.
	 */
	private int promoTitleRes;
	private int promoCnRes;
	private int promoNameRes;

	/**
	 * Brush effect for partial edits: 32 maps to the point blur tab, 33 to point mosaic and 34 to
	 * point mosaic_tra in effectViewId; initViews starts it at 32.
	 */
	private int pointEditType; // 部分編集のエフェクトタイプ
	/**
	 * Effect for whole-image edits: 42 is full blur, 43 full mosaic and 44 full mosaic_tra;
	 * initViews starts it at 42.
	 */
	private int effectType; // 全体編集のエフェクトタイプ
	/**
	 * While true, the canvas is in lite mode with type 39 and the blur-size icon shows level 0; it
	 * is toggled by the edit_type button and cleared by picking a brush or tapping blur size.
	 */
	private boolean typeMenuOpen; // edit_typeのON/OFF
	/**
	 * While true, canvas touches move the image instead of painting and the move bar is shown; the
	 * edit_move button, the close button, the back key and several other controls turn it off.
	 */
	private boolean moveMode; // 移動モード判定
	private RelativeLayout editLayout; // 編集画面のレイアウト
	public boolean menuOpen; // エフェクトメニューの開閉
	/**
	 * levelMax bounds fullLevel to 0..5 with wraparound in changeFullLevel; levelRange is also the
	 * bound for the promo pick, so nextInt gives 0..4, one value for each of the five promo cases.
	 */
	final private int levelMax = 5;
	private int levelRange = levelMax;
	/**
	 * Starting strength of the whole-image preview; each plus or minus tap moves it by one.
	 */
	private int fullLevel = 3; // 全体設定時のピクセル

	private SeekBar seekBar;

	/**
	 * When false, initAds builds nothing, so adView and interstitial stay null and the null checks
	 * around them skip all ad calls.
	 */
	private boolean adsEnabled = true; // 広告ON/OFF
	private AdView adView; // 広告
	private InterstitialAd interstitial;
	/**
	 * Set in onCreate from the open count. Leaving the share screen with it false flips it to
	 * true, and with it true but no loaded interstitial flips it back to false. So an interstitial
	 * is offered at most every other exit; when an ad is actually shown the flag is left unchanged
	 * here.
	 */
	private boolean adShowPending = false; // 広告表示予約
	private final String interstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * Set true by the to-top button and false by the back button and back key before an
	 * interstitial may show, so it records which exit the user chose.
	 */
	boolean saveToTopFlag = false; // 強制的にＴＯＰに戻す

	/**
	 * View id of the offset thumbnail currently tinted pink; initViews starts it at offset_img_00
	 * and selectOffsetImage moves it.
	 */
	private int offsetImageId;
	private boolean offsetMenuOpen = false;

	/**
	 * Ids of the currently visible top and bottom bars; the switch methods compare against them,
	 * so they must always match what is on screen.
	 */
	private int topLayoutId;
	private int bottomLayoutId;

	/**
	 * Image URI passed in the FromGallery extra; when present, onCreate loads it directly instead
	 * of opening a picker.
	 */
	private Uri fromGalleryUri; // FromGalleryから送られて来たときの画像URI

	/**
	 * straightLine picks which item the long-press line-style dialog preselects (1 for straight, 0
	 * for freehand); straightChoice is set through setStraightChoice.
	 */
	boolean straightLine = false;
	boolean straightChoice = false;

	/**
	 * How many times the screen was opened before this launch, read from default preferences; it
	 * decides adShowPending.
	 */
	private int openCount = 0; // オープンカウント

	int pathSize;

	/**
	 * Brush size, cycled 1..5 by the blur-size button, read from preferences in onCreate and
	 * written back in onDestroy.
	 */
	private int blurSize = 3;


	// 影表示時のフィルター選択

	private boolean monoMode = false;
	/**
	 * Does nothing when the same effect is chosen again. The highlight is moved before the field
	 * changes, because highlightEffectTab needs the old type to clear its tab. The canvas then
	 * steps back one copy and renders a new preview at the current fullLevel.
	 */
	private void setEffectType(int value) {
		if (effectType != value) {
			highlightEffectTab(effectType, value);
			effectType = value;
			graffitiView.copyOneStepBack();
			graffitiView.previewEdit(fullLevel, effectType);
		}
	}

	/**
	 * Resolves the three resource ids to strings and shows dialog type 1 (launch the app) when the
	 * package is installed, otherwise type 2 (open its store page).
	 */
	private void promptLaunchApp(int packageNameResId,
								 int classNameResId, int appNameResId) {
		Resources resources = getResources();
		String packageName = resources.getString(packageNameResId);
		boolean installed = isAppInstalled(packageName);
		String className = resources.getString(classNameResId);
		String appName = resources.getString(appNameResId);
		if (installed) {
			showAppDialog(1, packageName, className, appName);
			return;
		}
		showAppDialog(2, packageName, className, appName);
	}

	/**
	 * Uses the device default dialog theme on API 14 and later. A type other than 1 or 2 leaves
	 * the dialog with no message or buttons. The result of create() is not kept; show() builds and
	 * displays the dialog.
	 */
	private void showAppDialog(int type, String packageName, String className,
							   final String appName) {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_DeviceDefault_Dialog));
		} else {
			builder = new AlertDialog.Builder(this);
		}
		switch (type) {
			case 1:
				builder.setMessage(getString(R.string.start_app, appName));
				builder.setPositiveButton(getString(R.string.yes),
										  new ShareToClickListener(this, packageName, className));
				builder.setNegativeButton(getString(R.string.no), null);
				break;
			case 2:
				builder.setMessage(getString(R.string.start_google));
				builder.setPositiveButton(getString(R.string.yes),
										  new MarketClickListener(this, packageName));
				builder.setNegativeButton(getString(R.string.no), null);
				break;
		}
		builder.create();
		builder.show();
	}

	// ----------- 影フィルター s -----------
	void setIconFilter(int resId, boolean get) {
		if (get) {
			((ImageView) findViewById(resId)).clearColorFilter();
		} else {
			((ImageView) findViewById(resId))
					.setColorFilter(getResources().getColor(
							R.color.black77));
		}
	}

	// ----------- bitmap recycle s -----------
	private void recycleBitmap(Bitmap bitmap) {
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
        }
	}

	// ----------- bitmap recycle e -----------

	private Uri imageUri;
	private Bitmap savedBitmap;

	private void setImageUri(Uri uri) {
		imageUri = uri;
	}

	/**
	 * Sends the saved image with the same extras as the share buttons, but to one named activity
	 * rather than to whichever app matches.
	 */
	void startShareTo(String packageName, String activityName) {
		// 共有先をインテントフィルターから呼び出して本体起動
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent = addShareExtras(intent);
		intent.setClassName(packageName, activityName);
		startActivity(intent);
	}

	/**
	 * Expects image ids in the first half of the list and text ids in the second; both loops apply
	 * the same width. For a list of 10, indexes 0..4 go through the first loop and 5..9 through
	 * the second; with an odd size, the middle entry falls in the second loop. An id listed twice
	 * is simply set twice.
	 */
	private void setViewsWidth(ArrayList<Integer> views, int width) {
		int s = views.size();
		int i = 0;
		// imageId
		for (i = 0; i < s / 2; i++) {
			ViewGroup.LayoutParams params;
			params = findViewById(views.get(i)).getLayoutParams();
			params.width = width;
			findViewById(views.get(i)).setLayoutParams(params);
		}
		// textId
		for (i = s / 2; i < s; i++) {
			ViewGroup.LayoutParams params;
			params = findViewById(views.get(i)).getLayoutParams();
			params.width = width;
			findViewById(views.get(i)).setLayoutParams(params);
		}
	}

	// 部分編集のエフェクトタイプを選択する
	private void selectEditType(int editType) {
		menuOpen = false;
		if (pointEditType != editType) {
			graffitiView.setPointEditType(editType);
			highlightEffectTab(pointEditType, editType);
			pointEditType = editType;
		}
		switchBottomLayout(R.id.edit_bottom_main_edit);

		String label = getString(R.string.e_blursize);
		switch (editType) {
			case 32:
				label = getString(R.string.e_blursize);
				break;
			case 33:
				label = getString(R.string.e_mosaic);
				break;
			case 34:
				label = getString(R.string.e_mosaic_tra);
				break;
			case 35:
				label = getString(R.string.e_mosaic_tra);
				break;
			default:
				break;
		}
		((TextView) findViewById(R.id.e_txt_blursize)).setText(label);

		if (moveMode) {
			moveMode = false;
			graffitiView.setTouchMove(moveMode);
			setMoveModeUi(moveMode);
		} else if (typeMenuOpen) {
			// The flag becomes false here, so setLiteMode receives false with pointEditType and
			// the blur-size icon shows blurSize again.
			typeMenuOpen = !typeMenuOpen;
			graffitiView.setLiteMode(typeMenuOpen,
									 typeMenuOpen ? 39 : pointEditType);
			setEditTypeIcon(typeMenuOpen);
			setLevelIcon(R.id.img_blursize, blurSize);
		}
	}

	/**
	 * Restores the old tab's text to txtcolor and removes its icon tint, then colors the new tab
	 * pink. Because the new tab is painted second, passing the same type for both leaves that tab
	 * highlighted.
	 */
	private void highlightEffectTab(int textDefault, int textChecked) {

		Resources resources = getResources();
		// *** TEXTVIEW ***
		int destId = effectViewId(textDefault, 1);
		int selectedId = effectViewId(textChecked, 1);
		((TextView) findViewById(destId)).setTextColor(getResources()
																	   .getColor(R.color.txtcolor));
		((TextView) findViewById(selectedId)).setTextColor(resources
																   .getColor(R.color.pink));

		// *** IMAGEVIEW ***
		destId = effectViewId(textDefault, 2);
		selectedId = effectViewId(textChecked, 2);
		((ImageView) findViewById(destId)).clearColorFilter();
		((ImageView) findViewById(selectedId))
				.setColorFilter(getResources().getColor(R.color.pink));

	}

	/**
	 * A null URI is ignored. If a canvas already exists, it reloads the image, resets the seek
	 * bar, mono and move state, and dims both undo icons. On the first successful load, a canvas
	 * is built, added to editLayout and given the saved brush size.
	 */
	private void loadImage(Uri imageUri) {
		if (imageUri != null) {
			try {
				ContentResolver cr = getContentResolver();
				// The bitmap is decoded only to confirm the URI is readable and is recycled at the
				// end. GraffitiView receives the URI, not this bitmap. A failed read creates no
				// canvas; with none yet, the pick error dialog asks to pick again or leave.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, imageUri);
				if (bitmap != null) {

					if (graffitiView != null) {
						graffitiView.reloadImage(imageUri);
						resetEditState();
						setIconFilter(R.id.img_back, false);
						setIconFilter(R.id.img_forward, false);
					} else {
						// 画像の初期化

						graffitiView = new GraffitiView(this, imageUri);
						editLayout.addView(graffitiView);
						if (graffitiView != null) {
							graffitiView.setBlurSize(blurSize);

						}
					}

					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (graffitiView == null) {
					showImagePickError();
				}
			}
		}

	}

	/**
	 * viewType 1 asks for the tab's text view and any other value for its image view. Types 32,
	 * 33, 34, 42, 43 and 44 have their own views; any other type, 35 included, falls back to the
	 * point mosaic views.
	 */
	private int effectViewId(int type, int viewType) {

		int baseId = viewType == 1 ? R.id.txt_effect_p_moza
								   : R.id.img_effect_p_moza;
		switch (type) {
			case 34:
				baseId = viewType == 1 ? R.id.txt_effect_p_moza_tra
									   : R.id.img_effect_p_moza_tra;
				break;
			case 43:
				baseId = viewType == 1 ? R.id.txt_effect_f_moza
									   : R.id.img_effect_f_moza;
				break;
			case 42:
				baseId = viewType == 1 ? R.id.txt_effect_f_blur
									   : R.id.img_effect_f_blur;
				break;
			case 44:
				baseId = viewType == 1 ? R.id.txt_effect_f_mosa_tra
									   : R.id.img_effect_f_mosa_tra;
				break;
			case 32:
				baseId = viewType == 1 ? R.id.txt_effect_p_blur
									   : R.id.img_effect_p_blur;
				break;
			case 33:
				baseId = viewType == 1 ? R.id.txt_effect_p_moza
									   : R.id.img_effect_p_moza;
				break;
		}

		return baseId;
	}

	/**
	 * Tells the canvas which offset image to use. A seek bar at 0 is moved to half its maximum, so
	 * a bar with maximum 100 starts at 50 and the offset is visible at once. The view id is found
	 * by name from the two-digit number.
	 */
	private void selectOffsetImage(int idNum) {

		if (graffitiView != null) {
			graffitiView.setOffsetType(idNum);
		}

		SeekBar offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
		if (offsetSeekBar.getProgress() == 0) {
			offsetSeekBar.setProgress(offsetSeekBar.getMax() / 2);
		}

		// Pads to two digits: 1 becomes "01" and gives offset_img_01; 12 stays "12".
		String paddedNum = idNum < 10 ? "0" + idNum : Integer.valueOf(idNum)
															   .toString();
		String name = "offset_img_" + paddedNum;
		int resId = getResources().getIdentifier(name, "id", getPackageName());

		// Only when the selection changes, the previous thumbnail is tinted white and the new one
		// pink, and the new id is stored.
		if (offsetImageId != resId) {
			((ImageView) findViewById(offsetImageId)).setColorFilter(getResources().getColor(R.color.white));
			((ImageView) findViewById(resId)).setColorFilter(getResources().getColor(R.color.pink));
			offsetImageId = resId;
		}

	}

	/**
	 * Asks the package manager for every activity that accepts the share intent and starts the
	 * first whose class name contains appName (a case-sensitive substring match). If none matches,
	 * a toast asks the user to install the app.
	 */
	private void shareToApp(final String appName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent = addShareExtras(intent);
		// intentを受け取れるActivityを取得
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		int s = activities.size();
		for (int i = 0; i < s; i++) {
			ResolveInfo info = activities.get(i);
			if (info.activityInfo.name.contains(appName)) {
				intent.setComponent(new ComponentName(
						info.activityInfo.applicationInfo.packageName,
						info.activityInfo.name));
				startActivity(intent);
				return;
			}
		}
		Toast.makeText(this, getString(R.string.instorllapp),
					   Toast.LENGTH_SHORT).show();
	}

	private Intent addShareExtras(Intent intent) {
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name_to_send));
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + imageUri));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * @param straightChoice the straightChoice to set
	 */
	void setStraightChoice(boolean straightChoice) {
		this.straightChoice = straightChoice;
	}

	/** viewを掃除する **/
	public static final void cleanupView(final View view) {
		if (view instanceof ImageView) {
			final ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(null);
			imageView.setContentDescription(null);
		}

		view.setBackgroundDrawable(null);
		if (view instanceof ViewGroup) {
			final ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0, l = viewGroup.getChildCount(); i < l; i++) {
				cleanupView(viewGroup.getChildAt(i));
			}
		}
		view.setOnClickListener(null);
		view.setOnLongClickListener(null);
		view.setOnKeyListener(null);

	}

	// 全体画像のブラーレベル変更
	private void changeFullLevel(int type) {

		if (type > 0) {
			if (fullLevel == levelMax) {
				fullLevel = 0;
			} else {
				fullLevel++;
			}
		} else if (type < 0) {
			if (fullLevel == 0) {
				fullLevel = levelMax;
			} else {
				fullLevel--;
			}
		}
		graffitiView.previewEdit(fullLevel, effectType);
		setLevelIcon(R.id.edit_full_level, fullLevel);

	}

	/**
	 * Finds the drawable named btn_level plus the level, so level 3 loads btn_level3. If no such
	 * drawable exists, getIdentifier returns 0 and getDrawable throws, so level must stay within
	 * the drawn range 0..5.
	 */
	private void setLevelIcon(int levelImageViewId, int level) {
		String levelImageName = "btn_level" + level;
		int levelResId = getResources().getIdentifier(levelImageName,
													  "drawable", getPackageName());
		((ImageView) findViewById(levelImageViewId)).setImageDrawable(
				getResources().getDrawable(levelResId));
	}

	// 編集タイプの変更
	private void setEditTypeLabel(boolean straight) {

		if (straight) {
			((TextView) findViewById(R.id.e_txt_edittype)).setText(getString(R.string.line_straight));
		} else {
			((TextView) findViewById(R.id.e_txt_edittype)).setText(getString(R.string.line_freehand));
		}

	}

	/**
	 * Treats a package as installed when getPackageInfo returns, and as absent when it throws
	 * NameNotFoundException.
	 */
	private boolean isAppInstalled(String packageName) {
		boolean installed = false;
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Returns early when the bar is already showing, so repeated taps do not replay the animation.
	 */
	private void switchTopLayout(int toLayoutId) {
		if (topLayoutId != toLayoutId) {
			animateVisibility(topLayoutId, View.GONE);
			animateVisibility(toLayoutId, View.VISIBLE);
			topLayoutId = toLayoutId;
		}
	}

	/**
	 * Plays the slide-in animation only for a GONE view being shown, and the slide-out only for a
	 * VISIBLE view being hidden. INVISIBLE views and any other visibility values are left as they
	 * are.
	 */
	private void animateVisibility(int resId, int visibility) {
		View view = findViewById(resId);
		if (visibility == View.VISIBLE) {
			if (view.getVisibility() == View.GONE) {
				view.setAnimation(AnimationUtils.loadAnimation(this,
															   R.anim.y_in_animation));
				view.setVisibility(View.VISIBLE);
			}
		} else if (visibility == View.GONE) {
			if (view.getVisibility() == View.VISIBLE) {
				view.setAnimation(AnimationUtils.loadAnimation(this,
															   R.anim.y_out_animation));
				view.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The icon is inverted relative to the flag: an open type menu shows btn_type_off and a closed
	 * one shows btn_type_on.
	 */
	private void setEditTypeIcon(boolean typeMenuShown) {

		if (typeMenuShown) {
			((ImageView) findViewById(R.id.edit_type))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_type_off));
		} else {
			((ImageView) findViewById(R.id.edit_type))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_type_on));
		}

	}


	/**
	 * Must run right after setContentView, since it caches editLayout and every later method looks
	 * views up by id. Back and forward start dimmed until an edit exists.
	 */
	private void initViews() {

		editLayout = (RelativeLayout)findViewById(R.id.layout_edit);

		// main edit button
		findViewById(R.id.img_fulledit).setOnClickListener(this);
		findViewById(R.id.img_select).setOnClickListener(this);
		findViewById(R.id.img_save).setOnClickListener(this);
		findViewById(R.id.img_clear).setOnClickListener(this);
		findViewById(R.id.img_effe).setOnClickListener(this);

		findViewById(R.id.img_offset).setOnClickListener(this);

		findViewById(R.id.e_txt_fulledit).setOnClickListener(this);
		findViewById(R.id.e_txt_select).setOnClickListener(this);
		findViewById(R.id.e_txt_save).setOnClickListener(this);
		findViewById(R.id.e_txt_clear).setOnClickListener(this);
		findViewById(R.id.e_txt_effe).setOnClickListener(this);
		findViewById(R.id.e_txt_offset).setOnClickListener(this);

		// save button
		findViewById(R.id.save_twitter).setOnClickListener(this);
		findViewById(R.id.save_insta).setOnClickListener(this);
		findViewById(R.id.save_more).setOnClickListener(this);
		findViewById(R.id.save_back).setOnClickListener(this);
		findViewById(R.id.save_to_top).setOnClickListener(this);
		findViewById(R.id.txt_saved_mess).setOnClickListener(this);

		findViewById(R.id.save_type01).setOnClickListener(this);
		findViewById(R.id.save_type02).setOnClickListener(this);
		findViewById(R.id.save_type_back).setOnClickListener(this);

		findViewById(R.id.t_save_type01).setOnClickListener(this);
		findViewById(R.id.t_save_type02).setOnClickListener(this);
		findViewById(R.id.t_save_type01_d).setOnClickListener(this);
		findViewById(R.id.t_save_type02_d).setOnClickListener(this);
		findViewById(R.id.t_save_type_back).setOnClickListener(this);

		// sub edit button
		findViewById(R.id.img_blursize).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_back)).setColorFilter(getResources().getColor(R.color.black77));
		findViewById(R.id.img_forward).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_forward)).setColorFilter(getResources().getColor(R.color.black77));

		findViewById(R.id.img_menu).setOnClickListener(this);

		findViewById(R.id.e_txt_blursize).setOnClickListener(this);
		findViewById(R.id.e_txt_back).setOnClickListener(this);
		findViewById(R.id.e_txt_forward).setOnClickListener(this);
		setLevelIcon(R.id.img_blursize, blurSize);


		// menu effect type button
		findViewById(R.id.img_effect_p_blur)
				.setOnClickListener(this);
		findViewById(R.id.img_effect_p_moza)
				.setOnClickListener(this);
		findViewById(R.id.img_effect_p_moza_tra)
				.setOnClickListener(this);
		findViewById(R.id.img_effect_f_blur)
				.setOnClickListener(this);
		findViewById(R.id.img_effect_f_moza)
				.setOnClickListener(this);
		findViewById(R.id.img_effect_f_mosa_tra)
				.setOnClickListener(this);

		// full edit button
		findViewById(R.id.img_full_fix).setOnClickListener(this);
		findViewById(R.id.e_txt_full_fix).setOnClickListener(this);
		findViewById(R.id.img_full_cancel)
				.setOnClickListener(this);
		findViewById(R.id.e_txt_full_cancel)
				.setOnClickListener(this);
		findViewById(R.id.img_full_plus).setOnClickListener(this);
		findViewById(R.id.e_txt_full_plus).setOnClickListener(this);
		findViewById(R.id.img_full_minus)
				.setOnClickListener(this);
		findViewById(R.id.e_txt_full_minus)
				.setOnClickListener(this);

		findViewById(R.id.txt_effect_p_blur)
				.setOnClickListener(this);
		findViewById(R.id.txt_effect_p_moza)
				.setOnClickListener(this);
		findViewById(R.id.txt_effect_p_moza_tra)
				.setOnClickListener(this);
		findViewById(R.id.txt_effect_f_blur)
				.setOnClickListener(this);
		findViewById(R.id.txt_effect_f_moza)
				.setOnClickListener(this);
		findViewById(R.id.txt_effect_f_mosa_tra)
				.setOnClickListener(this);

		findViewById(R.id.edit_full_level).setOnClickListener(this);

		// move mode
		findViewById(R.id.move_btn_zoom_in)
				.setOnClickListener(this);
		findViewById(R.id.move_btn_zoom_out)
				.setOnClickListener(this);
		findViewById(R.id.move_btn_center_up)
				.setOnClickListener(this);
		findViewById(R.id.move_btn_angle).setOnClickListener(this);
		findViewById(R.id.move_btn_close).setOnClickListener(this);
		findViewById(R.id.move_txt_zoom_in)
				.setOnClickListener(this);
		findViewById(R.id.move_txt_zoom_out)
				.setOnClickListener(this);
		findViewById(R.id.move_txt_angle).setOnClickListener(this);
		findViewById(R.id.move_txt_center_up)
				.setOnClickListener(this);
		findViewById(R.id.move_txt_close).setOnClickListener(this);

		// offset menu
		offsetImageId = R.id.offset_img_00;
		findViewById(R.id.offset_img_00).setOnClickListener(this);
		findViewById(R.id.offset_img_01).setOnClickListener(this);
		findViewById(R.id.offset_img_02).setOnClickListener(this);
		((ImageView) findViewById(offsetImageId))
				.setColorFilter(getResources().getColor(R.color.pink));

		pointEditType = 32;
		effectType = 42;

		// Passing 33 and 43 as the previous types clears those tabs and lights 32 and 42, the
		// starting effects set just above.
		highlightEffectTab(33, pointEditType);
		highlightEffectTab(43, effectType);

		findViewById(R.id.edit_type).setOnLongClickListener(this);
		findViewById(R.id.edit_type).setOnClickListener(this);
		findViewById(R.id.edit_move).setOnClickListener(this);

		findViewById(R.id.edit_to_addquick).setOnClickListener(this);

		// The seek-bar listeners keep a reference to this activity and report changes back to it.
		seekBar = (SeekBar) this.findViewById(R.id.amain_seekbar);
		seekBar.setOnSeekBarChangeListener(new PathSizeSeekListener(this));
		SeekBar offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
		offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener(this));

	}

	// MainViewのフッターを切り替える
	private void switchBottomLayout(int toLayoutId) {

		if (bottomLayoutId != toLayoutId) {
			animateVisibility(bottomLayoutId, View.GONE);
			animateVisibility(toLayoutId, View.VISIBLE);
			bottomLayoutId = toLayoutId;
		}

	}

	// --------- set view parms set ----------------
	private void setTextViewWidth(int resId, int width) {

		ViewGroup.LayoutParams params;
		params = findViewById(resId).getLayoutParams();
		params.width = width;
		findViewById(resId).setLayoutParams(params);
	}

	/**
	 * Entering move mode dims the brush-type and size controls, colors the move button orange,
	 * shows the move bar and hides the canvas guide. Leaving it clears those tints, reapplies the
	 * type icon for typeMenuOpen, brings back the main bar and turns the guide on.
	 */
	private void setMoveModeUi(boolean moveModeState) {
		if (moveModeState) {

			((ImageView) findViewById(R.id.edit_type))
					.setColorFilter(getResources()
											.getColor(R.color.black77));
			((ImageView) findViewById(R.id.img_blursize))
					.setColorFilter(getResources()
											.getColor(R.color.black77));
			((TextView) findViewById(R.id.e_txt_blursize))
					.setTextColor(getResources()
										  .getColor(R.color.black77));

			((ImageView) findViewById(R.id.edit_move)).setColorFilter(getResources().getColor(R.color.selected_orange));
			switchBottomLayout(R.id.edit_bottom_move);

			if (graffitiView != null) {
				graffitiView.setFlagGuide(false);
			}

		} else {
			((ImageView) findViewById(R.id.edit_move)).clearColorFilter();
			((ImageView) findViewById(R.id.edit_type)).clearColorFilter();
			((ImageView) findViewById(R.id.img_blursize)).clearColorFilter();
			((TextView) findViewById(R.id.e_txt_blursize)).setTextColor(getResources().getColor(R.color.white));

			setEditTypeIcon(typeMenuOpen);
			switchBottomLayout(R.id.edit_bottom_main_edit);

			if (graffitiView != null) {
				graffitiView.setFlagGuide(true);

			}

		}

	}

	/**
	 * Clearing is offered only once a canvas exists; the Yes handler is ClearClickListener.
	 */
	private void confirmClear() {

		if (graffitiView != null) {
			showConfirmDialog(clearDialogCode);
		}

	}

	// 確認ダイアログ出力（22:編集結果破棄して終了 23:クリアの確認）
	private void showConfirmDialog(int dialogId) {

		AlertDialog.Builder alertDialog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_DeviceDefault_Dialog));
		} else {
			alertDialog = new AlertDialog.Builder(this);
		}
		switch (dialogId) {
			case (finishDialogCode):
				alertDialog.setMessage(getString(R.string.really_tfinish));
				alertDialog.setPositiveButton(getString(R.string.yes),
											  new FinishClickListener(this));
				alertDialog.setNegativeButton(getString(R.string.no), null);

				break;
			case (clearDialogCode):
				alertDialog.setMessage(getString(R.string.really_clearall));
				alertDialog.setPositiveButton(getString(R.string.yes),
											  new ClearClickListener(this));
				alertDialog.setNegativeButton(getString(R.string.no), null);
				break;
			default:
				break;
		}
		alertDialog.create();
		alertDialog.show();
	}

	// 保存先の選択肢を表示する
	private void showSaveSns() {

		findViewById(R.id.edit_select_save).setVisibility(View.GONE);
		findViewById(R.id.edit_sns).setVisibility(View.VISIBLE);

		if (graffitiView != null) {
			graffitiView.setFlagGuide(false);
		}

		mode = modeSns;

		// 編集画像の保存処理
		saveImage();

	}

	// 編集画像をシェアする（その他）
	private void shareImage() {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + imageUri));
		intent.putExtra(Intent.EXTRA_TEXT, "by " + getString(R.string.app_name_to_send) + " (Android App)");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(this, getString(R.string.sendError), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Returns from the share screen to editing, turns the guide back on and shows a new random
	 * promo for the next visit.
	 */
	final void backToEdit() {
		mode = modeEdit;
		findViewById(R.id.edit_sns).setVisibility(View.GONE);
		graffitiView.setSaveTime(false);

		if (graffitiView != null) {
			graffitiView.setFlagGuide(true);

		}
		updateAddApp();
	}

	/**
	 * Closes the save-method panel without saving and clears the canvas save flag set when save
	 * was tapped.
	 */
	private void hideSaveSelect() {
		mode = modeEdit;
		findViewById(R.id.edit_select_save).setVisibility(View.GONE);
		graffitiView.setSaveTime(false);
	}

	/**
	 * Throws away the whole-image preview and restores the bars; fix, by contrast, keeps the
	 * result through addQueue.
	 */
	private void exitFullEdit() {
		fullEditMode = false;
		graffitiView.discardPreview();
		restoreBottomBar();
	}

	/**
	 * Goes back to the move bar rather than the main bar when move mode was on before full edit
	 * began.
	 */
	private void restoreBottomBar() {
		switchTopLayout(R.id.edit_top_main_edit);
		switchBottomLayout(moveMode ? R.id.edit_bottom_move : R.id.edit_bottom_main_edit);
		graffitiView.setFlagGuide(true);
	}

	/**
	 * finish() removes this screen, so the back key from the top screen does not come back here.
	 */
	final void openTopActivity() {

		Intent top_intent = new Intent(AEdit.this, ATop.class);
		startActivity(top_intent);
		finish();
	}

	// ----------- ファイルの保存 s -----------
	private void saveImage() {

		try {

			if (this.savedBitmap != null) {
				if (!this.savedBitmap.isRecycled()) {
					this.savedBitmap.recycle();
				}
				this.savedBitmap = null;
			}

			this.savedBitmap = graffitiView.getSaveImg();
			SharedPreferences sharedPref = getSharedPreferences(getResources()
																		.getString(R.string.setting_file),
																Context.MODE_PRIVATE);
			String getType = sharedPref
					.getString(getResources().getString(R.string.get_img_uri),
							   "save");

			if (!getType.equals("lanrano")) {
				this.savedBitmap.recycle();
			}

			// A failure in fetching or writing shows save_error instead of the saved message.
			writeJpeg();

		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.save_error), Toast.LENGTH_LONG).show();
		}

	}

	// 保存処理実行
	private void writeJpeg() {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		this.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		String file = this.createSavePath();

		setImageUri(Uri.parse(file));
		try {
			FileOutputStream fileOutputStream;
			fileOutputStream = new FileOutputStream(file, true);
			try {
				fileOutputStream.write(outputStream.toByteArray());
			} finally {
				fileOutputStream.close();
			}
			Toast.makeText(this, this.getString(R.string.saved),
						   Toast.LENGTH_SHORT).show();
			scanMedia(file);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.save_error), Toast.LENGTH_LONG).show();
		}

	}

	// 編集する画像を選択して読み込む
	final void pickImage() {
		System.gc();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent imagePickerIntent = new Intent(Intent.ACTION_PICK);
			imagePickerIntent.setType("image/*");
			AEdit.this.startActivityForResult(imagePickerIntent, pickImageRequest);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, pickContentRequest);
		}
	}

	// 編集画像選択時の初期化処理
	private void resetEditState() {
		if (seekBar != null) {
			seekBar.setProgress(25);
		}
		if (monoMode) {
			monoMode = false;
			setIconFilter(R.id.img_effe, !monoMode);
		}

		if (moveMode) {
			moveMode = false;
			setMoveModeUi(moveMode);
		}
	}

	// アドクイックを宣伝
	private void updateAddApp() {

		Random random = new Random();
		int randomNum = random.nextInt(levelRange);
		promoNameRes = R.string.app_photofluffy;
		promoTitleRes = R.string.app_p_photofluffy;
		promoCnRes = R.string.app_cn_photofluffy;
		int promoIconRes = R.drawable.app_i_photofluffy;
		int promoTextRes = R.string.app_photofluffy_txt;

		switch (randomNum) {
			// photoflufy
			case (0):

				promoNameRes = R.string.app_photofluffy;
				promoTitleRes = R.string.app_p_photofluffy;
				promoCnRes = R.string.app_cn_photofluffy;

				promoIconRes = R.drawable.app_i_photofluffy;
				promoTextRes = R.string.app_photofluffy_txt;

				break;
			// roundphoto
			case (1):

				promoNameRes = R.string.app_roundphoto;
				promoTitleRes = R.string.app_p_roundphoto;
				promoCnRes = R.string.app_cn_roundphoto;

				promoIconRes = R.drawable.app_i_roundphoto;
				promoTextRes = R.string.app_roundphoto_txt;

				break;
			// photomarker
			case (2):

				promoNameRes = R.string.app_photomarker;
				promoTitleRes = R.string.app_p_photomarker;
				promoCnRes = R.string.app_cn_photomarker;

				promoIconRes = R.drawable.app_i_photomarker;
				promoTextRes = R.string.app_photomarker_txt;

				break;
			// flashselfie
			case (3):

				promoNameRes = R.string.app_flashselfie;
				promoTitleRes = R.string.app_p_flashselfie;
				promoCnRes = R.string.app_cn_flashselfie;

				promoIconRes = R.drawable.app_i_flash;
				promoTextRes = R.string.app_flashselfie_txt;

				break;

			case (4): // yummy
				promoIconRes = R.drawable.app_i_yummy;
				promoNameRes = R.string.app_yummy;
				promoTextRes = R.string.app_yummy_txt;
				promoTitleRes = R.string.app_p_yummy;
				promoCnRes = R.string.app_cn_yummy;
				break;

		}

		// アドクイックPR_
		((ImageView) findViewById(R.id.addapp_icon01))
				.setImageDrawable(getResources().getDrawable(promoIconRes));
		((TextView) findViewById(R.id.addapp_txt_name01))
				.setText(getString(promoNameRes));
		((TextView) findViewById(R.id.addapp_txt_note01))
				.setText(getString(promoTextRes));

	}

	/**
	 * Yes picks again, Cancel goes to the top screen, and cancelling the dialog also picks again.
	 */
	private void showImagePickError() {
		AlertDialog.Builder alertDialog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_DeviceDefault_Dialog));
		} else {
			alertDialog = new AlertDialog.Builder(this);
		}
		alertDialog.setMessage(getString(R.string.imgpick_error_mess));
		alertDialog.setPositiveButton(getString(R.string.yes),
									  new PickAgainClickListener(this));
		alertDialog.setNegativeButton(getString(R.string.cancel),
									  new BackToTopClickListener(this));
		alertDialog.setOnCancelListener(new PickAgainCancelListener(this));
		alertDialog.create();
		alertDialog.show();
	}

	/**
	 * Builds a standard banner inside edit_affili_layout and requests an ad. It then creates the
	 * interstitial, starts loading it and attaches a listener that is called when the ad closes.
	 */
	private void initAds() {

		if (adsEnabled) {
			FrameLayout adviewLayout = (FrameLayout) findViewById(R.id.edit_affili_layout); // 広告のレイアウト
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView.setAdSize(AdSize.BANNER);
			adviewLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			// Create the interstitial.
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			loadInterstitial();

			interstitial.setAdListener(new AdClosedListener(this));
		}

	}

	/**
	 * Requests a fresh interstitial; interstitial must already exist, which initAds ensures before
	 * the first call.
	 */
	final void loadInterstitial() {
		AdRequest interstitialRequest = new AdRequest.Builder().build();
		interstitial.loadAd(interstitialRequest);
	}

	private float screenWidth;

	/**
	 * Sizes button rows as fractions of the stored screen width, defaulting to 200 when none is
	 * stored. For a width of 1080: the move, full-edit and save rows get 216 each (one fifth), the
	 * effect tab rows 360 (one third), the main row 154 (one seventh) and the offset thumbnails
	 * 180 (one sixth). Later calls override earlier ones for the same id.
	 */
	public void layoutByWidth() {

		Resources resources = getResources();

		// 基準となる画像サイズ
		SharedPreferences sharedPreferences = getSharedPreferences(
				resources.getString(R.string.setting_file), Activity.MODE_PRIVATE);
		screenWidth = sharedPreferences.getInt(
				resources.getString(R.string.set_disp_width), 200);

		float baseWidth = screenWidth / 4.0f;

		ArrayList<Integer> types = new ArrayList<Integer>();
		types.clear();

		// 配置に影響の大きいボタン配置
		// move-edit
		types.add(R.id.move_btn_zoom_in);
		types.add(R.id.move_btn_zoom_out);
		types.add(R.id.move_btn_angle);
		types.add(R.id.move_btn_center_up);
		types.add(R.id.move_btn_close);
		types.add(R.id.move_txt_zoom_in);
		types.add(R.id.move_txt_zoom_out);
		types.add(R.id.move_txt_angle);
		types.add(R.id.move_txt_center_up);
		types.add(R.id.move_txt_close);
		// One fifth of the width, because the move bar holds five buttons.
		float moveBtnWidthFloat = screenWidth / 5;
		setViewsWidth(types, (int) (moveBtnWidthFloat));

		// 選択画像編集系ボタン
		// 点PS_BUTTONS///////////////////////////////////
		types.clear();
		types.add(R.id.img_effect_p_blur);
		types.add(R.id.img_effect_p_moza);
		types.add(R.id.img_effect_p_moza_tra);

		types.add(R.id.txt_effect_p_blur);
		types.add(R.id.txt_effect_p_moza);
		types.add(R.id.txt_effect_p_moza_tra);
		float imgEffectWidthFloat = screenWidth / 3;
		setViewsWidth(types, (int) imgEffectWidthFloat);

		// 全体PS_BUTTONS

		types.clear();
		types.add(R.id.img_full_cancel);
		types.add(R.id.img_full_plus);
		types.add(R.id.edit_full_level);
		types.add(R.id.img_full_minus);
		types.add(R.id.img_full_fix);
		types.add(R.id.e_txt_full_cancel);
		types.add(R.id.e_txt_full_plus);
		types.add(R.id.e_txt_full_fix);
		types.add(R.id.e_txt_full_minus);
		types.add(R.id.e_txt_full_fix);
		float fullPsBtnWidthFloat = screenWidth / 5;
		setViewsWidth(types, (int) (fullPsBtnWidthFloat));

		// 全体PS_BUTTONS

		types.clear();
		types.add(R.id.img_effect_f_blur);
		types.add(R.id.img_effect_f_moza);
		types.add(R.id.img_effect_f_mosa_tra);

		types.add(R.id.txt_effect_f_blur);
		types.add(R.id.txt_effect_f_moza);
		types.add(R.id.txt_effect_f_mosa_tra);
		float fullImgBtnWidthFloat = screenWidth / 3;
		setViewsWidth(types, (int) fullImgBtnWidthFloat);

		// 保存ボタン
		// _SAVE_BUTTONS////////////////////////////////////
		types.clear();
		types.add(R.id.save_back);
		types.add(R.id.save_insta);
		types.add(R.id.save_twitter);
		types.add(R.id.save_more);
		types.add(R.id.save_to_top);

		types.add(R.id.save_txt_back);
		types.add(R.id.save_txt_insta);
		types.add(R.id.save_txt_twitter);
		types.add(R.id.save_txt_more);
		types.add(R.id.save_txt_to_top);
		float saveBtnWidthFloat = screenWidth / 5;
		setViewsWidth(types, (int) (saveBtnWidthFloat));

		// メインボタン
		types.clear();
		// _BUTTONS___________________________________
		types.add(R.id.img_fulledit);
		types.add(R.id.img_offset);
		types.add(R.id.img_select);
		types.add(R.id.img_clear);
		types.add(R.id.img_effe);
		types.add(R.id.edit_move);
		types.add(R.id.img_save);

		types.add(R.id.e_txt_fulledit);
		types.add(R.id.e_txt_offset);
		types.add(R.id.e_txt_select);
		types.add(R.id.e_txt_clear);
		types.add(R.id.e_txt_effe);
		types.add(R.id.e_txt_move);
		types.add(R.id.e_txt_save);
		//////////////////////////////////////////////////////

		float morfBtnWidthFloat = screenWidth / 7;

		setViewsWidth(types, (int) morfBtnWidthFloat);

		types.clear();
		types.add(R.id.offset_img_00);
		types.add(R.id.offset_img_01);
		types.add(R.id.offset_img_02);

		// The text half repeats e_txt_blursize so the list splits evenly; the sub-edit row at the
		// end sets that view again, and its width is the one that remains.
		types.add(R.id.e_txt_blursize);
		types.add(R.id.e_txt_blursize);
		types.add(R.id.e_txt_blursize);
		float offsetMenuBtnWidthFloat = screenWidth / 6;
		setViewsWidth(types, (int) offsetMenuBtnWidthFloat);

		// seekbar

		SeekBar seekBar = (SeekBar) findViewById(R.id.offset_seekbar);

		ViewGroup.LayoutParams params;
		params = seekBar.getLayoutParams();
		// The seek bar fills what the three thumbnails leave: 1080 minus 3 times 180 gives 540.
		params.width = (int) (screenWidth - (offsetMenuBtnWidthFloat * 3));

		seekBar.setLayoutParams(params);


		// サブ編集ボタン
		types.clear();
		// _BUTTONS___________________________________
		types.add(R.id.img_blursize);
		types.add(R.id.img_back);
		types.add(R.id.img_forward);
		types.add(R.id.img_menu);

		types.add(R.id.e_txt_blursize);
		types.add(R.id.e_txt_back);
		types.add(R.id.e_txt_forward);
		types.add(R.id.e_txt_menu);
		//////////////////////////////////////////////////////
		float blurBtnSize = resources.getDimension(R.dimen.blurbtn_size);
		float seekWidth = resources.getDimension(R.dimen.seek_width);
		float standardGap = resources.getDimension(R.dimen.standard);
		// The blur button, the seek bar and ten standard gaps are subtracted before the remaining
		// width is shared among four sub buttons.
		float blurBtnTotalWidthDimension = blurBtnSize + seekWidth + standardGap * 10;

		// For example, a width of 1080 with 300 reserved leaves 780, so each sub button gets 195.
		float menuBtnWidth = (screenWidth - (blurBtnTotalWidthDimension)) / 4;
		setViewsWidth(types, (int) menuBtnWidth);

	}

	/**
	 * Resizes the canvas container to the given pixel size.
	 */
	public void setLayoutSize(int width, int height) {

			ViewGroup.LayoutParams params = editLayout.getLayoutParams();
			params.width = width;
			params.height = height;

			editLayout.setLayoutParams(params);

	}

	// ----------- quickapp用の広告画像を追加する s -----------
	public void setupAddApp() {

		// アドクイックPR
		Resources resources = getResources();

		findViewById(R.id.addapp_icon01).setOnClickListener(this);
		findViewById(R.id.addapp_img_start01)
				.setOnClickListener(this);
		findViewById(R.id.addapp_txt_name01)
				.setOnClickListener(this);
		findViewById(R.id.addapp_txt_note01)
				.setOnClickListener(this);

		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;
		int appTxtWidth = 0;
		try {
			SharedPreferences sharedPref = getSharedPreferences(
					resources.getString(R.string.setting_file),
					Activity.MODE_PRIVATE);
			left = sharedPref.getInt(resources.getString(R.string.set_add_padding_left),
										  0);
			top = sharedPref.getInt(resources.getString(R.string.set_add_padding_top),
										 0);
			right = sharedPref.getInt(resources.getString(R.string.set_add_padding_right),
										   0);
			bottom = sharedPref.getInt(resources.getString(R.string.set_add_padding_bottom),
											0);
			appTxtWidth = sharedPref.getInt(resources.getString(R.string.set_add_txt_width),
												 0);
		} catch (Exception e) {
		}

		Log.e("sidth", "width : " + screenWidth);

		RelativeLayout addappLayout01 = (RelativeLayout) findViewById(R.id.addapp_layout01);

		addappLayout01.setPadding(left,
								  top, right, bottom);
		ViewGroup.LayoutParams params = addappLayout01.getLayoutParams();
		params.width = (int) this.screenWidth;

		setTextViewWidth(R.id.addapp_txt_name01, appTxtWidth);
		setTextViewWidth(R.id.addapp_txt_note01, appTxtWidth);

		updateAddApp();
	}

	/**
	 * Both picker request codes are handled alike. On success, the returned data URI is used; when
	 * the data has no URI, the pictureUri stored in the activity's preferences is tried instead. A
	 * null or empty result shows the pick error dialog. A cancel with no canvas yet leaves for the
	 * top screen, while a cancel with an existing canvas keeps editing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri imageUri;
		switch (requestCode) {
			case pickContentRequest:
			case pickImageRequest:

				if (resultCode == RESULT_OK && data != null) {
					if (data != null && data.getData() != null) {
						imageUri = data.getData();
					} else {
						imageUri = Uri.parse(this.getPreferences(Context.MODE_PRIVATE)
													 .getString("pictureUri", ""));
					}
					if (imageUri == null || Uri.EMPTY.equals(imageUri)) {
						showImagePickError();
					} else {
						this.loadImage(imageUri);
					}
				} else if (resultCode == RESULT_CANCELED) {
					if (graffitiView == null) {
						openTopActivity();
					}
				}
				break;
		}
	}

	/**
	 * The promo link is checked first in every mode. In the save-method and share modes only the
	 * save-panel and promo ids respond. Otherwise the main switch runs when the menu is closed or
	 * the tap is one of the point effect tabs. A different tap while the menu is open only closes
	 * the menu.
	 */
	@Override
	public void onClick(View v) {

		int vId = v.getId();

		if (vId == R.id.edit_to_addquick) {

			String url = getString(R.string.addquick_url);
			Uri uri = Uri.parse(url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));

		} else if (mode == modeSaveSelect || mode == modeSns) { // 保存方法選択モード

			switch (vId) {
				case R.id.save_type01:
				case R.id.t_save_type01:
				case R.id.t_save_type01_d:

					showSaveSns();
					break;
				case R.id.save_type02:
				case R.id.t_save_type02:
				case R.id.t_save_type02_d:

					// Type 02 resets the canvas view transform before saving; type 01 saves it as
					// it stands.
					graffitiView.resetViewTransform();
					showSaveSns();

					break;
				case R.id.save_type_back:
				case R.id.t_save_type_back:

					hideSaveSelect();
					break;

				case R.id.save_back:

					saveToTopFlag = false;

					// When an ad is due and ready, it is shown and the return to editing is left
					// for after it closes; otherwise the return happens now and the flag flips for
					// next time.
					if (adShowPending) {
						if (interstitial != null
								&& interstitial.isLoaded()) {
							interstitial.show();
							break;
						}
					}

					backToEdit();
					this.adShowPending = !this.adShowPending;

					break;

				case R.id.save_insta:

					shareToApp("instagram");
					break;
				case R.id.save_twitter:

					shareToApp("twitter");
					break;
				case R.id.save_more:
					shareImage();
					break;
				case R.id.save_to_top:

					// Unlike back, this exit leaves adShowPending unchanged when no ad is shown,
					// because the screen finishes.
					saveToTopFlag = true;

					if (adShowPending) {
						if (interstitial != null
								&& interstitial.isLoaded()) {
							interstitial.show();
							break;
						}
					}

					openTopActivity();
					break;
				case R.id.txt_saved_mess:

					backToEdit();
					break;

				case R.id.addapp_icon01:
				case R.id.addapp_txt_name01:
				case R.id.addapp_img_start01:
				case R.id.addapp_txt_note01:
					// Opens the promoted app or its store page, using the ids updateAddApp chose.
					promptLaunchApp(promoTitleRes, promoCnRes,
									promoNameRes);

			}

		} else if (vId == R.id.img_effect_p_blur
				|| vId == R.id.txt_effect_p_blur
				|| vId == R.id.img_effect_p_moza
				|| vId == R.id.txt_effect_p_moza
				|| vId == R.id.img_effect_p_moza_tra
				|| vId == R.id.txt_effect_p_moza_tra || (!menuOpen)) {

			switch (vId) {

				case R.id.edit_move:

					if (graffitiView != null) {
						moveMode = !moveMode;
						graffitiView.setTouchMove(moveMode);
						setMoveModeUi(moveMode);
					}
					break;

				case R.id.edit_type:
					if (graffitiView != null) {
						if (!moveMode) {
							typeMenuOpen = !typeMenuOpen;
							graffitiView
									.setLiteMode(typeMenuOpen,
												 !typeMenuOpen ? pointEditType
															   : 39);
							setEditTypeIcon(typeMenuOpen);
							if (typeMenuOpen) {
								setLevelIcon(R.id.img_blursize, 0);
							} else {
								setLevelIcon(R.id.img_blursize, blurSize);
							}

						} else {
							moveMode = false;
							graffitiView.setTouchMove(moveMode);
							setMoveModeUi(moveMode);
						}
					}
					break;
				case R.id.img_blursize:
				case R.id.e_txt_blursize:
					if (graffitiView != null) {
						// Cycles the size only when part of the package name matches the expected
						// name; otherwise the canvas reference is set to null.
						if (getPackageName().substring(6, 13).equals("lanrano")) {
							if (!typeMenuOpen && !moveMode) {
								// Wraps after 5: 3 becomes 4, 5 becomes 1; the canvas and icon
								// follow.
								blurSize++;
								if (blurSize > 5) {
									blurSize = 1;
								}
								graffitiView.setBlurSize(blurSize);
								setLevelIcon(R.id.img_blursize, blurSize);
							} else {

								// While the type menu or move mode is active, the tap leaves both
								// and restores the brush icon instead of changing size.
								if (moveMode) {
									moveMode = false;
									graffitiView.setTouchMove(moveMode);
									setMoveModeUi(moveMode);
								}
								typeMenuOpen = false;
								graffitiView
										.setLiteMode(typeMenuOpen,
													 !typeMenuOpen ? pointEditType
																   : 39);
								setEditTypeIcon(typeMenuOpen);
								if (typeMenuOpen) {
									setLevelIcon(R.id.img_blursize, 0);
								} else {
									setLevelIcon(R.id.img_blursize, blurSize);
								}

							}
						} else {
							graffitiView = null;
						}

					}
					break;

				case R.id.img_back:
				case R.id.e_txt_back:
					if (graffitiView != null) {
						// Back runs only while back steps remain (getBackSize below getListSize).
						// Forward runs only after at least one back step. The task receives 0 for
						// back and 1 for forward.
						if (graffitiView.getBackSize() < graffitiView
								.getListSize()) {
							new UndoRedoTask(this, this)
									.execute(0);
						}
					}
					break;
				case R.id.img_forward:
				case R.id.e_txt_forward:
					if (graffitiView != null) {
						// Forward runs only when at least one back step exists; the task receives
						// 1.
						if (graffitiView.getBackSize() > 0) {
							new UndoRedoTask(this, this)
									.execute(1);
						}
					}
					break;
				case R.id.img_menu:
					if (graffitiView != null) {
						// The menu flag makes the next non-tab tap close the menu through the last
						// branch of onClick.
						menuOpen = true;
						switchBottomLayout(R.id.edit_bottom_menu_pointeffect_type);
					}
					break;
				case R.id.img_effect_p_blur:
				case R.id.txt_effect_p_blur:
					if (graffitiView != null) {
						selectEditType(32);
					}
					break;
				case R.id.img_effect_p_moza:
				case R.id.txt_effect_p_moza:
					if (graffitiView != null) {
						selectEditType(33);
					}
					break;
				case R.id.img_effect_p_moza_tra:
				case R.id.txt_effect_p_moza_tra:
					if (graffitiView != null) {
						selectEditType(34);
					}
					break;
				case R.id.img_full_cancel:
				case R.id.e_txt_full_cancel:
					if (graffitiView != null) {
						exitFullEdit();
					}
					break;
				case R.id.img_full_minus:
				case R.id.e_txt_full_minus:
					if (graffitiView != null) {
						changeFullLevel(-1);
					}
					break;
				case R.id.img_full_fix:
				case R.id.e_txt_full_fix:
					if (graffitiView != null) {
						fullEditMode = false;
						restoreBottomBar();
						// Commits the previewed effect at fullLevel to the canvas history, so back
						// is lit and forward dimmed.
						graffitiView.addQueue(effectType, fullLevel); // 作成
						setIconFilter(R.id.img_back, true);
						setIconFilter(R.id.img_forward, false);
					}
					break;
				case R.id.edit_full_level:
					if (graffitiView != null) {
						changeFullLevel(1);
					}
					break;
				case R.id.img_full_plus:
				case R.id.e_txt_full_plus:
					if (graffitiView != null) {
						changeFullLevel(1);
					}
					break;
				case R.id.move_btn_zoom_out:
				case R.id.move_txt_zoom_out:
					if (graffitiView != null) {
						// Each tap scales by a fixed factor: 0.8 shrinks and 1.2 enlarges.
						graffitiView.setMoveZoom(0.8f);
					}
					break;
				case R.id.move_btn_zoom_in:
				case R.id.move_txt_zoom_in:
					if (graffitiView != null) {
						graffitiView.setMoveZoom(1.2f);
					}
					break;
				case R.id.move_btn_center_up:
				case R.id.move_txt_center_up:
					if (graffitiView != null) {
						graffitiView.restoreScaleAndPosition();
					}
					break;
				case R.id.move_btn_angle:
				case R.id.move_txt_angle:
					if (graffitiView != null) {
						graffitiView.rotateImage();
					}
					break;
				case R.id.move_btn_close:
				case R.id.move_txt_close:
					if (graffitiView != null) {
						moveMode = false;
						graffitiView.setTouchMove(moveMode);
						setMoveModeUi(moveMode);
					}
					break;
				case R.id.img_fulledit:
				case R.id.e_txt_fulledit:
					if (graffitiView != null) {
						this.fullEditMode = true;
						switchTopLayout(R.id.edit_top_full_edit);
						switchBottomLayout(R.id.edit_bottom_full_edit);
						graffitiView.setFlagGuide(false);
						// The canvas is backed up before the first preview, so cancel can discard
						// the preview and fix can keep it.
						graffitiView.copyToBackUp();
						graffitiView.previewEdit(fullLevel, effectType);

					}
					break;
				case R.id.img_offset:
				case R.id.e_txt_offset:
					// Opens the offset bar over whatever top bar is current; topLayoutId itself is
					// not changed.
					setOffsetMenu(true);
					break;

				case R.id.img_select:
				case R.id.e_txt_select:
					pickImage();
					break;

				case R.id.img_clear:
				case R.id.e_txt_clear:
					if (graffitiView != null) {
						this.confirmClear();
					}
					break;

				case R.id.img_effe:
				case R.id.e_txt_effe:
					if (graffitiView != null) {
						// Toggles mono on the canvas; the effect icon is tinted dark while mono is
						// on and clear while it is off.
						monoMode = !monoMode;
						setIconFilter(R.id.img_effe, !monoMode);
						graffitiView.setMono(monoMode);
					}

					// エフェクト全体フィルター
					break;
				case R.id.img_save:
				case R.id.e_txt_save:
					if (graffitiView != null) {
						// A transformed canvas first asks how to save, through the save-method
						// panel; an untransformed one goes straight to saving and the share
						// screen. Either way, the canvas is told a save is under way.
						if (graffitiView.isTransformed()) {
							mode = modeSaveSelect;
							findViewById(R.id.edit_select_save).setVisibility(View.VISIBLE);
						} else {
							showSaveSns(); // 保存先選択表示
						}

						graffitiView
								.setSaveTime(true);
					}
					break;
				case R.id.img_effect_f_blur:
				case R.id.txt_effect_f_blur:
					if (graffitiView != null) {
						setEffectType(42);

					}

					break;
				case R.id.img_effect_f_moza:
				case R.id.txt_effect_f_moza:
					if (graffitiView != null) {
						setEffectType(43);
					}
					break;
				case R.id.img_effect_f_mosa_tra:
				case R.id.txt_effect_f_mosa_tra:

					if (graffitiView != null) {
						setEffectType(44);
					}
					break;
				case R.id.offset_img_01:
					selectOffsetImage(1);
					break;
				case R.id.offset_img_00:
					selectOffsetImage(0);
					break;

				case R.id.offset_img_02:
					selectOffsetImage(2);
					break;
			}

		} else if (menuOpen) {

			// Restores both main bars and the guide, then clears the menu flag.
			this.switchTopLayout(R.id.edit_top_main_edit);
			switchBottomLayout(R.id.edit_bottom_main_edit);

			if (graffitiView != null) {
				graffitiView.setFlagGuide(true);
			}

			menuOpen = false;

		}

	}

	// アクティビティーを生成する
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aedit);

		this.fromGalleryUri = null;
		this.fromGalleryUri = (Uri) getIntent().getExtras().get("FromGallery");

		try {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Failed preference reads keep the defaults of 0 opens and size 3.
			openCount = sharedPref.getInt(
					getString(R.string.set_count_opne), 0);
			blurSize = sharedPref.getInt(
					getString(R.string.set_blur_level), 3);

		} catch (Exception e) {
		}

		Locale locale = Locale.getDefault();
		// No ad on the first open. After that, a Japan locale sets the ad as due only on odd
		// counts, so count 3 sets it and count 2 does not; other locales set it on every later
		// open.
		if (openCount >= 1) {
			if (locale.equals(Locale.JAPAN)) {
				if (openCount % 2 == 1) {
					adShowPending = true;
				}
			} else {
				adShowPending = true;
			}
		}


		try {
			Resources resources = getResources();
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPref.edit();
			// Stores the count plus one so the next launch sees this open.
			editor.putInt(resources.getString(R.string.set_count_opne), (openCount + 1));
			editor.commit();
		} catch (Exception e) {
		}

		initViews();
		initAds();

		// Records the bars the layout shows at start, so the first switch hides the right ones.
		topLayoutId = R.id.edit_top_main_edit;
		bottomLayoutId = R.id.edit_bottom_main_edit;

		this.layoutByWidth();

		this.setupAddApp();

		// A gallery image is loaded at once; otherwise a picker opens, and cancelling it with no
		// canvas leaves for the top screen.
		if (fromGalleryUri != null) { // ギャラリーからアクセスが来たとき
			this.loadImage(fromGalleryUri);
		} else if (graffitiView == null) {
			System.gc();
			pickImage();
		}

	}

	/**
	 * Cleans up in order: the last saved bitmap, the canvas buffers, the banner, and then the
	 * whole view tree. The brush size is stored last, before the superclass call.
	 */
	@Override
	protected void onDestroy() {

		recycleBitmap(savedBitmap);

		if (graffitiView != null) {
			graffitiView.releaseAll();
		}
		if (adsEnabled && adView != null) {
			adView.destroy();
		}

		System.gc();

		try {
			cleanupView(findViewById(R.id.root_edit_layout));
		} catch (Exception e) {

		}
		System.gc();


		try {
			Resources resources = getResources();
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt(resources.getString(R.string.set_blur_level), blurSize);
			editor.commit();
		} catch (Exception e) {
		}


		super.onDestroy();

	}

	/**
	 * The back key undoes the innermost state first: an open menu, then full edit, then move mode.
	 * Only after those does it act on the mode, asking before leaving edit when a canvas exists,
	 * returning from share, or closing the save-method panel. Other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (menuOpen) {
				closeMenu(); // 編集メニュー

			} else if (this.fullEditMode) {
				exitFullEdit();
			} else if (moveMode) {
				moveMode = !moveMode;
				graffitiView.setTouchMove(moveMode);
				setMoveModeUi(moveMode);
			} else {

				switch (mode) {

					case modeEdit:
						if (graffitiView == null) {
							openTopActivity();
						} else {
							showConfirmDialog(finishDialogCode);
						}
						break;
					// Same ad rule as the save-panel back button.
					case modeSns:
						saveToTopFlag = false;
						if (adShowPending) {
							if (interstitial != null
									&& interstitial.isLoaded()) {
								interstitial.show();
								break;
							}
						}
						backToEdit();
						this.adShowPending = !this.adShowPending;
						break;

					case modeSaveSelect:
						hideSaveSelect();

						break;

				}
			}

		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Only edit_type handles long presses, with a single-choice dialog between freehand and
	 * straight; other views return false so the normal click still fires.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean flag = true;

		int i = v.getId();
		if (R.id.edit_type == i) {
			String[] items = {getString(R.string.line_freehand), getString(R.string.line_straight)};
			// Preselects the current style: straight is item 1 and freehand item 0.
			int select = straightLine ? 1 : 0;
			ContextThemeWrapper ctw;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ctw = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog);
			} else {
				ctw = this;
			}

			new AlertDialog.Builder(ctw)
					.setTitle(getString(R.string.line_select_title))
					.setSingleChoiceItems(items, select, new AnswerClickListener(this))
					.setPositiveButton(getString(R.string.ok), new StraightLineClickListener(this))
					.setNegativeButton(getString(R.string.cancel), new NoOpClickListener(this))
					.show();

		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * The banner is paused before the superclass pause and resumed after the superclass resume.
	 */
	@Override
	protected void onPause() {
		if (adsEnabled && adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adsEnabled && adView != null) {
			adView.resume();
		}

	}

	/**
	 * Opens the store page for the given package id; if no app handles the market scheme, the
	 * exception is printed and nothing else happens.
	 */
	public void openMarket(String linkUrl) {
		Intent storeIntent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + linkUrl));
		try {
			startActivity(storeIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * allUndone true dims back and leaves forward as it is; false lights back and dims forward.
	 */
	public void setBackButtons(boolean allUndone) {

		if (allUndone) {
			setIconFilter(R.id.img_back, false);
		} else {
			setIconFilter(R.id.img_back, true);
			setIconFilter(R.id.img_forward, false);
		}

	}

	/**
	 * Stores the chosen line style (true for straight) the way onDestroy stores the brush size.
	 */
	void saveSettings(boolean straight) {
		try {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(this).edit();
			editor.putBoolean(getString(R.string.set_straight_line), straight);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns to the main bottom bar only if the menu was open; otherwise it does nothing.
	 */
	public void closeMenu() {
		if (menuOpen) {
			switchBottomLayout(R.id.edit_bottom_main_edit);
			menuOpen = false;
		}

	}

	/**
	 * Tells the media scanner the new JPEG exists so it appears in the gallery; no completion
	 * callback is used.
	 */
	public void scanMedia(String filename) {
		MediaScannerConnection.scanFile(this, new String[]{filename},
										new String[]{"image/jpeg"}, null);
	}

	/**
	 * True tells the canvas the offset menu is up and slides the offset bar in over the current
	 * top bar; false slides it out and brings the recorded top bar back.
	 */
	public void setOffsetMenu(boolean offsetMenuConfig) {

		offsetMenuOpen = offsetMenuConfig;

		if (offsetMenuConfig) {
			if (graffitiView != null) {
				graffitiView.setOffsetMenuTime(true);
			}
			animateVisibility(R.id.edit_top_offset, View.VISIBLE);
			animateVisibility(topLayoutId, View.GONE);

		} else {
			animateVisibility(R.id.edit_top_offset, View.GONE);
			animateVisibility(topLayoutId, View.VISIBLE);

		}

	}

	/**
	 * The file name is the app name plus a timestamp: year, month, day and time in the Japan
	 * locale, or short month name, day, year and time in US format elsewhere. The folder under
	 * external storage is created with mkdir if missing; only that last folder level is created.
	 */
	public String createSavePath() {
		long currentTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTime);
		SimpleDateFormat dateFormat = null;
		Locale locale = Locale.getDefault();
		if (locale.equals(Locale.JAPAN)) {
			dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN);
		} else {
			dateFormat = new SimpleDateFormat("MMMddyyyy_HHmmss", Locale.US);
		}
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/" + getString(R.string.app_name);
		String fileName = getString(R.string.app_name) + "_"
				+ dateFormat.format(calendar.getTime()) + ".jpg";
		String file = path + "/" + fileName;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdir();
		}

		return file;

	}

	/**
	 * Releases and removes any current canvas, clears the reference, shows the pick error text as
	 * a toast and opens the picker again; a new canvas is created when the pick succeeds.
	 */
	public void resetImage() {
		// 画像を読み込みなおす
		if (graffitiView != null) {
			graffitiView.releaseAll();
			editLayout.removeView(graffitiView);
		}
		graffitiView = null;

		Toast.makeText(this, getString(R.string.imgpick_error_mess),
					   Toast.LENGTH_LONG).show();

		pickImage();

	}

}
