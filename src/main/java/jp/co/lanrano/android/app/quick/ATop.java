/*
 * Runs the top screen, which shows five app pages side by side in a horizontal scroll view, with
 * five selector views to jump between them, and routes taps to share, edit, app-launch and store
 * actions. onCreate reads an optional shared image Uri from the launching intent, attaches every
 * click to onClick, adds a banner ad and measures the display. saveSettings then computes pixel
 * sizes into SharedPreferences, and initLayout reads them back to pad each page. screenWidth and
 * screenHeight must be measured before either of those runs. selectView and initLayout keep
 * pageIndex, scrollOffset and selectedViewId in step, and fullSize is stored for the edit screen.
 */
package jp.co.lanrano.android.app.quick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import thirdparty.sdk.launcher.core.LaunchHook;

import java.util.Random;

import jp.co.lanrano.android.app.quickeoeo.R;

public class ATop extends Activity implements View.OnClickListener {

	// AD
	private AdView adView;
	private final String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	/**
	 * Gates both ad creation in setupAds and every lifecycle call on adView; when false, adView
	 * stays null.
	 */
	private boolean adsEnabled = true;

	// GAnalytics
	private boolean analyticsEnabled = true;

	// 表示関係
	private Uri imageUri;
	/**
	 * Resource id of the highlighted selector view; initLayout sets it, and selectView reads it to
	 * clear the old highlight.
	 */
	private int selectedViewId = 0;
	HorizontalScrollView appScrollView;
	/**
	 * Page count; initLayout draws the start page from 0 to appCount-1, which must stay within the
	 * five cases of viewIdForIndex.
	 */
	int appCount = 5;
	/**
	 * Display width in pixels, set by measureScreen; it is also the width of one page, so page n
	 * starts at n * screenWidth.
	 */
	float screenWidth;
	float screenHeight;
	/**
	 * Pixel offset of the current page, kept equal to pageIndex * screenWidth.
	 */
	float scrollOffset = 0;

	// シェア関係
	private Intent prepareShareIntent(Intent share) {
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name_to_send));
		// This second setType replaces "text/plain", so the intent goes out with an image type and
		// the text rides along as an extra.
		share.setType("image/*");
		// imageUri is null when the activity was started without a shared stream.
		share.putExtra(Intent.EXTRA_STREAM, imageUri);
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return share;
	}

	// 編集モード
	boolean fullSize;

	// ランダム
	int pageIndex = 0;

	/**
	 * Clears the highlight on the old view before selectedViewId is overwritten. The scroll is
	 * posted so it runs after pending layout.
	 */
	void selectView(int id) {
		// Clearing must use the old selectedViewId, which is why the field is overwritten only
		// afterwards.
		setViewHighlight(false, selectedViewId);
		setViewHighlight(true, id);
		selectedViewId = id;
		int page = indexForViewId(id);
		// The next swipe starts from the page scrolled to here.
		pageIndex = page;
		// Example: page 3 on a 1080-pixel-wide screen gives an offset of 3240.
		scrollOffset = page * screenWidth;
		appScrollView.post(new ScrollToPageRunnable(this, page));
	}

	/**
	 * Inverse of viewIdForIndex; any id other than the five selector views maps to page 0.
	 */
	private int indexForViewId(int id) {
		int page = 0;

		switch (id) {
		case R.id.view01:
			page = 0;
			break;
		case R.id.view02:
			page = 1;
			break;
		case R.id.view03:
			page = 2;
			break;
		case R.id.view04:
			page = 3;
			break;
		case R.id.view05:
			page = 4;
			break;
		default:
			page = 0;
			break;
		}

		return page;
	}

	/**
	 * An index outside 0 to 4 falls back to view01.
	 */
	final int viewIdForIndex(int index) {
		int viewId = R.id.view01;
		switch (index) {
			case 0 :
				viewId = R.id.view01;
				break;
			case 1 :
				viewId = R.id.view02;
				break;
			case 2 :
				viewId = R.id.view03;
				break;
			case 3 :
				viewId = R.id.view04;
				break;
			case 4 :
				viewId = R.id.view05;
				break;
			default :
				break;
		}

		return viewId;
	}

	/**
	 * The selected view gets the white color resource and a deselected one gets white55; the id
	 * must exist in the layout, as the findViewById result is used unchecked.
	 */
	private void setViewHighlight(boolean hl, int id) {
		Resources r = getResources();

		if (hl) {
			findViewById(id).setBackgroundColor(r.getColor(R.color.white));
		} else {
			findViewById(id).setBackgroundColor(r.getColor(R.color.white55));
		}
	}

	/**
	 * Every listener goes to this activity's onClick. This also caches appScrollView, so it must
	 * run before initLayout and selectView, which post to it.
	 */
	private void setClickListeners() {

		// Share リスナー
		findViewById(R.id.top_toshaer).setOnClickListener(this);
		// More リスナー
		findViewById(R.id.top_tomore).setOnClickListener(this);
		// Edit main リスナー
		findViewById(R.id.top_toedit).setOnClickListener(this);
		// Edit main リスナー
		findViewById(R.id.top_toedit_full).setOnClickListener(this);
		// Edit sub リスナー
		findViewById(R.id.top_txt_edit).setOnClickListener(this);
		// Edit sub リスナー
		findViewById(R.id.top_txt_edit_full).setOnClickListener(this);

		// 背景
		appScrollView = (HorizontalScrollView) findViewById(R.id.app_add_sc);

		// view リスナー
		findViewById(R.id.view01).setOnClickListener(this);
		findViewById(R.id.view02).setOnClickListener(this);
		findViewById(R.id.view03).setOnClickListener(this);
		findViewById(R.id.view04).setOnClickListener(this);
		findViewById(R.id.view05).setOnClickListener(this);

		// app01 リスナー
		findViewById(R.id.addapp_icon01).setOnClickListener(this);
		findViewById(R.id.addapp_img_start01).setOnClickListener(this);
		findViewById(R.id.addapp_txt_name01).setOnClickListener(this);
		findViewById(R.id.addapp_txt_note01).setOnClickListener(this);

		// app02 リスナー
		findViewById(R.id.addapp_icon02).setOnClickListener(this);
		findViewById(R.id.addapp_img_start02).setOnClickListener(this);
		findViewById(R.id.addapp_txt_name02).setOnClickListener(this);
		findViewById(R.id.addapp_txt_note02).setOnClickListener(this);

		// app03 リスナー
		findViewById(R.id.addapp_icon03).setOnClickListener(this);
		findViewById(R.id.addapp_img_start03).setOnClickListener(this);
		findViewById(R.id.addapp_txt_name03).setOnClickListener(this);
		findViewById(R.id.addapp_txt_note03).setOnClickListener(this);

		// app04 リスナー
		findViewById(R.id.addapp_icon04).setOnClickListener(this);
		findViewById(R.id.addapp_img_start04).setOnClickListener(this);
		findViewById(R.id.addapp_txt_name04).setOnClickListener(this);
		findViewById(R.id.addapp_txt_note04).setOnClickListener(this);

		// app05 リスナー
		findViewById(R.id.addapp_icon05).setOnClickListener(this);
		findViewById(R.id.addapp_img_start05).setOnClickListener(this);
		findViewById(R.id.addapp_txt_name05).setOnClickListener(this);
		findViewById(R.id.addapp_txt_note05).setOnClickListener(this);

		// addquick リスナー
		findViewById(R.id.top_to_addquick).setOnClickListener(this);
	}

	/**
	 * Resolves a package name, class name and display name from string resources; whether the
	 * package is installed picks dialog type 1 (launch) or 2 (store).
	 */
	private void showAppDialog(int pNameId, int cNameId, int nameId) {
		Resources r = getResources();
		String pName = r.getString(pNameId);
		if (isPackageInstalled(pName)) {
			// アプリが入っていたらダイアログ
			showLaunchDialog(1, pName, r.getString(cNameId), r.getString(nameId));
		} else {
			// アプリが入っていなかったらplayストアに飛ばす
			showLaunchDialog(2, pName, r.getString(cNameId), r.getString(nameId));
		}
	}

	private void showLaunchDialog(int type, final String pName, final String cName, final String name) {
		AlertDialog.Builder adb = null;

		// From API 14 the builder uses the device default dialog theme; older versions use the
		// activity's own theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			adb = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_DeviceDefault_Dialog));
		} else {
			adb = new AlertDialog.Builder(this);
		}

		// A type other than 1 or 2 leaves the builder without a message or buttons.
		switch (type) {
		case 1:
			// すでに入ってる場合にダイアログを出す
			adb.setMessage(getString(R.string.start_app, name));
			adb.setPositiveButton(getString(R.string.yes)
					, new ShareToAppClickListener(this, pName, cName, name));
			adb.setNegativeButton(getString(R.string.no), null);

			break;
		case 2:
			// インストールされていない場合GooglePlay
			adb.setMessage(getString(R.string.start_google));
			adb.setPositiveButton(getString(R.string.yes)
					, new GooglePlayClickListener(this, pName, name));
			adb.setNegativeButton(getString(R.string.no), null);

			break;
		}

		adb.create();
		adb.show();
	}

	/**
	 * Installation is judged only by whether getPackageInfo throws NameNotFoundException; the
	 * GET_ACTIVITIES flag only shapes the returned info.
	 */
	private boolean isPackageInstalled(String packageName){
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Logs a screen view, then opens the market: URI for the package; a failure such as no store
	 * app is printed and swallowed.
	 */
	public void openGooglePlay(String pName, String name) {
		sendScreenView(" to " + name + " GooglePlay ");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + pName));
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the image-and-text share intent to the explicit activity pName/cName; unlike
	 * openGooglePlay, startActivity here is not wrapped in a try.
	 */
	void shareToApp(String pName, String cName, String name) {
		sendScreenView(" to " + name);
		Intent shareIntent = prepareShareIntent(new Intent(Intent.ACTION_SEND));
		shareIntent.setClassName(pName, cName);
		startActivity(shareIntent);
	}

	/**
	 * saveSettings runs first so the edit screen reads the current fullSize and view sizes;
	 * imageUri goes along as "FromGallery", and finish removes this screen from the back stack.
	 */
	private void openEdit(boolean fs) {
		saveSettings();

		Intent intent = new Intent(this,AEdit.class);
		intent.putExtra("FromGallery", imageUri);
		startActivity(intent);
		finish();
	}

	private void openAddQuick() {
		// Opens the addquick_url resource with ACTION_VIEW; nothing catches a missing handler
		// here.
		Uri uri = Uri.parse(getString(R.string.addquick_url));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Shares plain text made of the app name and a store link; if no activity can take it, a
	 * sendError toast is shown.
	 */
	private void shareApp() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.app_name_to_send)
				+ " (Android App)"+ "\n"
				+"https://play.google.com/store/apps/details?id=com.example.android.app.quick");
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.sendError),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {

		// Ids not listed below are ignored; top_tomore and top_to_addquick both open the same URL.
		int vId = v.getId();

		switch (vId) {
			case R.id.top_tomore:
				openAddQuick();
				break;
			case R.id.top_toshaer:
				shareApp();
				break;
			case R.id.top_toedit:
			case R.id.top_txt_edit:
				// fullSize must be set before openEdit, because saveSettings stores it and sizes
				// the view from it.
				fullSize = false;
				sendScreenView(fullSize ? " to Edit Full." : " to Edit Square.");
				openEdit(fullSize);
				break;
			case R.id.top_toedit_full:
			case R.id.top_txt_edit_full:
				fullSize = true;
				sendScreenView(fullSize ? " to Edit Full." : " to Edit Square.");
				openEdit(fullSize);
				break;
			case R.id.view01:
			case R.id.view02:
			case R.id.view03:
			case R.id.view04:
			case R.id.view05:
				selectView(vId);
				break;
			case R.id.addapp_icon01:
			case R.id.addapp_txt_name01:
			case R.id.addapp_img_start01:
			case R.id.addapp_txt_note01:
				showAppDialog(R.string.app_p_roundphoto,
						R.string.app_cn_roundphoto,
						R.string.app_roundphoto);
				break;
			case R.id.addapp_icon02:
			case R.id.addapp_txt_name02:
			case R.id.addapp_img_start02:
			case R.id.addapp_txt_note02:
				showAppDialog(R.string.app_p_photofluffy,
						R.string.app_cn_photofluffy,
						R.string.app_photofluffy);
				break;
			case R.id.addapp_icon03:
			case R.id.addapp_txt_name03:
			case R.id.addapp_img_start03:
			case R.id.addapp_txt_note03:
				showAppDialog(R.string.app_p_memo,
						R.string.app_cn_memo,
						R.string.app_memo);
				break;
			case R.id.addapp_icon04:
			case R.id.addapp_txt_name04:
			case R.id.addapp_img_start04:
			case R.id.addapp_txt_note04:
				showAppDialog(R.string.app_p_yummy,
						R.string.app_cn_yummy,
						R.string.app_yummy);
				break;
			case R.id.addapp_icon05:
			case R.id.addapp_txt_name05:
			case R.id.addapp_img_start05:
			case R.id.addapp_txt_note05:
				showAppDialog(R.string.app_p_flashselfie,
						R.string.app_cn_flashselfie,
						R.string.app_flashselfie);
				break;
			case R.id.top_to_addquick:
				openAddQuick();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// external startup hook
		LaunchHook.attach(this);

		setContentView(R.layout.activity_atop);

		imageUri = null;
		// Missing extras, a missing EXTRA_STREAM or a null value all throw inside this try and
		// leave imageUri null.
		try {
			imageUri = Uri.parse(getIntent().getExtras().get(Intent.EXTRA_STREAM)
					.toString());
		} catch (Exception e) {}

		// listener
		setClickListeners();

		// ads
		setupAds();

		// Setting informations
		measureScreen();
		// Needs the screen size from measureScreen; initLayout below reads back the values written
		// here.
		saveSettings();

		// initiation
		initLayout();

		// GA Setting
		sendScreenView("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adView is null when ads are disabled, so each lifecycle call checks both.
		if (adsEnabled && adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {
		if (adsEnabled && adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adsEnabled && adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Creates a banner ad, adds it to the top_affili_layout frame and loads a default request.
	 */
	private void setupAds() {
		FrameLayout adFrame = (FrameLayout)findViewById(R.id.top_affili_layout);
		if (adsEnabled) {
			adView = new AdView(this);
	        adView.setAdUnitId(adUnitId);
	        adView.setAdSize(AdSize.BANNER);

	        adFrame.addView(adView);

	        AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
		}
	}

	@SuppressLint("NewApi")
	private void measureScreen() {
		// Above API 13, getSize is used; if it throws, or on older versions, the deprecated
		// getWidth and getHeight are used instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				screenWidth = size.x;
				screenHeight = size.y;
			} catch (Exception e) {
				Display display = getWindowManager().getDefaultDisplay();
				screenWidth = display.getWidth();
				screenHeight = display.getHeight();
			}
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
	}

	@SuppressLint("NewApi")
	private void saveSettings() {
		float viewWidth = 0;
		float viewHeight = 0;
		float maxHeight = 0;
		Resources r = getResources();

		try {
			// maxHeight is the screen height minus the top, bottom and button dimensions: with a
			// 1920 height and 150+150+120, it is 1500. Full mode on a 1080-wide screen gives
			// 1080x1500, and square mode gives 1080x1080. A landscape 1920x1080 screen gives
			// maxHeight 660, so square mode gives 660x660.
			maxHeight = screenHeight
					- (getResources().getDimension(R.dimen.top) + getResources().getDimension(R.dimen.bottom)
					+ getResources().getDimension(R.dimen.btn_n_size));

			if (fullSize) {
				viewWidth = screenWidth;
				viewHeight = maxHeight;
			} else if (screenWidth <= maxHeight) {
				viewWidth = screenWidth;
				viewHeight = screenWidth;
			} else {
				viewWidth = maxHeight;
				viewHeight = maxHeight;
			}
		} catch (Exception e) {
			// Used only if a dimension lookup throws.
			viewWidth = 500;
			viewHeight = 600;
		}

		// add Position
		// 中心に持ってくる
		float paddingLeft;
		float paddingRight;
		float paddingTop = 0;

		float standard = r.getDimension(R.dimen.standard);
		// Truncated to int; it is the width left beside the banner, halved below to center the
		// content.
		int spaceWidth = (int)(screenWidth - r.getDimension(R.dimen.banner_width));

		// Example: standard 3, screen 1080 and banner 960 give a space of 120, so paddingLeft = 30
		// + 60 = 90. paddingRight is then 90 - 48 = 42, and with a 144 icon the text width is 1080
		// - (90 + 42 + 288) = 660.
		if (spaceWidth == 0) {
			paddingLeft = 10 * standard;
		} else {
			paddingLeft = 10 * standard + (spaceWidth / 2.0F);
		}

		// レイアウト
		paddingTop = (int)r.getDimension(R.dimen.top_app_padding);
		// Bottom padding mirrors top padding.
		float paddingBottom = paddingTop;

		// アイコンのサイズ等
		float iconSize = r.getDimension(R.dimen.top_app_icon);
		// Two icon widths are reserved when the text width is computed.
		float addComps = 2 * iconSize;
		// 左右のパディング (一括で入れるから 中央にできる)
		paddingRight = paddingLeft - (16*standard);
		// txtWidth = テキストの横幅
		int txtWidth = (int)(screenWidth - (paddingLeft + paddingLeft - (16*standard) + addComps));

		// SharedPreferencesにデータを格納する
		try {
			// Shared Preferences set
			SharedPreferences settings =
					getSharedPreferences(r.getString(R.string.setting_file), MODE_PRIVATE);
			// Any exception in this block abandons the edit, so nothing is committed; commit
			// writes synchronously.
			SharedPreferences.Editor e = settings.edit();

			e.putInt(r.getString(R.string.set_disp_width), (int)screenWidth);
			e.putInt(r.getString(R.string.set_disp_height), (int)screenHeight);
			e.putInt(r.getString(R.string.set_max_height), (int)maxHeight);

			e.putInt(r.getString(R.string.set_view_width), (int)viewWidth);
			e.putInt(r.getString(R.string.set_view_height), (int)viewHeight);
			e.putBoolean(r.getString(R.string.edit_img_full), fullSize);

			e.putInt(r.getString(R.string.set_add_padding_left), (int)paddingLeft);
			e.putInt(r.getString(R.string.set_add_padding_right), (int)paddingRight);
			e.putInt(r.getString(R.string.set_add_padding_top), (int)paddingTop);
			e.putInt(r.getString(R.string.set_add_padding_bottom), (int)paddingBottom);
			e.putInt(r.getString(R.string.set_add_txt_width), txtWidth);

			e.putString(r.getString(R.string.get_img_uri), ImageUtils.getPackageSuffix(this));

			e.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the paddings and text width saved by saveSettings; missing keys default to 0, which
	 * gives no padding and zero-width text views.
	 */
	public void initLayout() {
		Resources r = getResources();

		int pLeft = 0;
		int pTop = 0;
		int pRight = 0;
		int pBottom = 0;
		int txtW = 0;

		try {
			// Shared Preferences set
			SharedPreferences settings =
					getSharedPreferences(r.getString(R.string.setting_file), MODE_PRIVATE);

			pLeft = settings.getInt(r.getString(R.string.set_add_padding_left), 0);
			pTop = settings.getInt(r.getString(R.string.set_add_padding_top), 0);
			pRight = settings.getInt(r.getString(R.string.set_add_padding_right), 0);
			pBottom = settings.getInt(r.getString(R.string.set_add_padding_bottom), 0);
			txtW = settings.getInt(r.getString(R.string.set_add_txt_width), 0);

		} catch (Exception e) {

		}

		Log.e("sidth", "width : " + screenWidth);

		RelativeLayout rl01 = (RelativeLayout) findViewById(R.id.addapp_layout01);
		rl01.setPadding(pLeft, pTop, pRight, pBottom);
		// Each page is exactly one screen wide, so page n lines up with the offset n *
		// screenWidth.
		rl01.getLayoutParams().width = (int)screenWidth;

		RelativeLayout rl02 = (RelativeLayout) findViewById(R.id.addapp_layout02);
		rl02.setPadding(pLeft, pTop, pRight, pBottom);
		rl02.getLayoutParams().width = (int)screenWidth;

		RelativeLayout rl03 = (RelativeLayout) findViewById(R.id.addapp_layout03);
		rl03.setPadding(pLeft, pTop, pRight, pBottom);
		rl03.getLayoutParams().width = (int)screenWidth;

		RelativeLayout rl04 = (RelativeLayout) findViewById(R.id.addapp_layout04);
		rl04.setPadding(pLeft, pTop, pRight, pBottom);
		rl04.getLayoutParams().width = (int)screenWidth;

		RelativeLayout rl05 = (RelativeLayout) findViewById(R.id.addapp_layout05);
		rl05.setPadding(pLeft, pTop, pRight, pBottom);
		rl05.getLayoutParams().width = (int)screenWidth;

		setTextViewWidth(R.id.addapp_txt_name01, txtW);
		setTextViewWidth(R.id.addapp_txt_note01, txtW);

		setTextViewWidth(R.id.addapp_txt_name02, txtW);
		setTextViewWidth(R.id.addapp_txt_note02, txtW);

		setTextViewWidth(R.id.addapp_txt_name03, txtW);
		setTextViewWidth(R.id.addapp_txt_note03, txtW);

		setTextViewWidth(R.id.addapp_txt_name04, txtW);
		setTextViewWidth(R.id.addapp_txt_note04, txtW);

		setTextViewWidth(R.id.addapp_txt_name05, txtW);
		setTextViewWidth(R.id.addapp_txt_note05, txtW);

		Log.e("sidth", "txtW : " + txtW);

		// 背景を移動させる
		pageIndex = new Random().nextInt(appCount);
		// Example: a random page 2 starts at 2 * screenWidth.
		scrollOffset = screenWidth * pageIndex;

		// Posted because the scroll view has not been laid out yet during onCreate.
		appScrollView.post(new ScrollPositionRunnable(this, pageIndex));

		// ハイライト
		selectedViewId = viewIdForIndex(pageIndex);
		// Only sets a highlight, since no earlier selection exists to clear.
		setViewHighlight(true, selectedViewId);

		appScrollView.setOnTouchListener(new PageSwipeTouchListener(this));
	}

	/**
	 * The params are set again so the new width takes effect in layout.
	 */
	private void setTextViewWidth(int id, int width) {
		ViewGroup.LayoutParams params = findViewById(id).getLayoutParams();
		params.width = width;
		findViewById(id).setLayoutParams(params);
	}

	/**
	 * The screen name is app_name_to_send + " : " + the class's simple name + the suffix, e.g. "
	 * to Edit Full."; the application object must be an AnalyticsSampleApp, or the cast throws.
	 */
	private void sendScreenView(String postScreenName) {

		if (analyticsEnabled) {
			AnalyticsSampleApp application = (AnalyticsSampleApp) getApplication();
			// Get tracker.
			Tracker t = application.getTracker(TrackerType.APP_TRACKER);

			// Set screen name.
			String screenName = this.getResources().getString(R.string.app_name_to_send)
					+ " : " + getClass().getSimpleName() + postScreenName;
			t.setScreenName(screenName);
			t.enableAdvertisingIdCollection(true);
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}

}
