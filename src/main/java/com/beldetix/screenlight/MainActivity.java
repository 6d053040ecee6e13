/*
 * Runs a full-screen light: one full-screen view takes a color from the HSV picker, and the window
 * brightness follows the light picker; the color can also blink or cycle through a gradation. A
 * settings panel of MyBaseView pickers fades in on a touch and hides when its fade animation ends,
 * and hiding it saves the picker positions to SharedPreferences. frameWork compares the pickers
 * with cached selections and calls changeScreenColor or changeScreenLight, which both post their
 * work to the UI thread. Volume up locks or unlocks the panel, and volume down steps the
 * brightness. The battery receiver is registered in onResume and unregistered in onPause.
 */
package com.beldetix.screenlight;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.beldetix.screenlight.util.DeployUtil;
import com.beldetix.screenlight.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnTouchListener {

	/**
	 * Set to this activity in onCreate; saveSettings reads the package version name through it.
	 */
	public static Context context;
	public static boolean isDebugMode = false;

	/**
	 * Brightness steps for volume down, which must stay in ascending order because
	 * dispatchKeyEvent searches them from the top down and wraps from the last step to the first.
	 */
	private final static int[] keyLight = new int[] { 5, 100 };		// 光量ボタンを押した時の光量

	private AdView adView;

	/**
	 * Filled in onCreate; reDrawMySurfaceViews invalidates each entry so that the views can react
	 * to a change in isInvisible.
	 */
	private final ArrayList<MyBaseView> myBaseViews = new ArrayList<MyBaseView>();	// My*View派生Viewのリスト

	private TextView watchTextView = null;
	private TextView batteryTextView = null;
	private View screenView = null;			// 色を変える全画面View
	private BlinkView blinkView = null;
	private GradationView gradationView = null;
	private HSVView hsvView = null;
	private LightView lightView = null;
	private NoSettingView noSettingView = null;

	private LinearLayout llSettings = null;

	private float screenBright = 1.0f;			// スクリーンの明るさ
	/**
	 * Set on the calling thread and cleared inside the posted runnable, so while one color update
	 * is still queued, further calls are dropped.
	 */
	private volatile boolean workingChangeScreenColor = false;	// スクリーン色を変更中フラグ
	private int selectColor = Color.WHITE;
	private int selectLight = 100;
	/**
	 * Blink period in milliseconds (it is multiplied by 1000000L to get nanoseconds);
	 * Integer.MAX_VALUE means steady light with no blinking.
	 */
	private int selectBlink = Integer.MAX_VALUE;
	/**
	 * Zero means a fixed HSV color; any other value is passed to hsvView as the gradation speed,
	 * and the color then comes from getGradationColor.
	 */
	private int selectGradation = 0;
	/**
	 * System.nanoTime at which the current blink phase started; changeScreenColor advances it one
	 * whole period at a time.
	 */
	private long lastBlinkTimeNano = 0;
	private boolean isBlinkOn = true;
	private boolean isInvisible = true;
	/**
	 * Stays true from the moment the panel is hidden until a touch reopens it; onTouch uses it to
	 * swallow the whole gesture that reveals the panel.
	 */
	private boolean isInvisibledNoUp = true;
	/**
	 * False while the panel is locked (by volume up or NoSettingView); while locked, fadeSettings
	 * returns at once.
	 */
	private boolean isEnableSetting = true;
	private boolean isAdLoaded = false;

	private String watch = "";

	/**
	 * 次に時計を更新する残りカウント
	 */
	private int watchCount = 0;
	/**
	 * このカウントで更新する
	 */
	private int watchCountInit = 60;

	// 時計SimpleDateFormat
	SimpleDateFormat sdf = new SimpleDateFormat("H:mm", Locale.US);

	public boolean isInvisible() {
		return isInvisible;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned before anything else runs, because saveSettings (reached from invisibleSettings
		// later in this method) uses context.
		context = this;
		isDebugMode = DeployUtil.isDebuggable(this);

		// 全画面を設定
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// On API 28 and above, the window is laid out into the display cutout on the short edges,
		// so the light covers the whole panel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}

		setContentView(R.layout.main);

		// Lifts the settings panel above the navigation bar by the bottom inset. This relies on
		// llSettings having been looked up below by the time insets are dispatched.
		ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
				int bottom = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llSettings.getLayoutParams();
				layoutParams.setMargins(0,0,0, bottom);
				llSettings.setLayoutParams(layoutParams);

				return windowInsets;
			}
		});

		watchTextView = findViewById(R.id.watchTextView);
		batteryTextView = findViewById(R.id.batteryTextView);

		llSettings = findViewById(R.id.settings);
		llSettings.setOnTouchListener(this);

		screenView = findViewById(R.id.screenView);
		// 最初は白にする
		screenView.setBackgroundColor(Color.WHITE);

		// ブリンク
		blinkView = findViewById(R.id.blinkView);
		// Each picker gets this activity as its touch listener, so touching it keeps the panel
		// alive through onTouch; setMainActivity gives the view its callbacks.
		blinkView.setOnTouchListener(this);
		blinkView.setMainActivity(this);
		myBaseViews.add(blinkView);

		// 階調
		gradationView = findViewById(R.id.gradationView);
		gradationView.setOnTouchListener(this);
		gradationView.setMainActivity(this);
		myBaseViews.add(gradationView);

		// 色相
		hsvView = findViewById(R.id.hsvView);
		hsvView.setOnTouchListener(this);
		hsvView.setMainActivity(this);
		myBaseViews.add(hsvView);

		// 光量
		lightView = findViewById(R.id.lightView);
		lightView.setOnTouchListener(this);
		lightView.setMainActivity(this);
		myBaseViews.add(lightView);

		// 設定無し時
		noSettingView = findViewById(R.id.noSettingView);
		noSettingView.setOnTouchListener(this);
		noSettingView.setMainActivity(this);
		myBaseViews.add(noSettingView);

		// admob
		adView = findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				isAdLoaded = true;
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdOpened() {
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setOnTouchListener(this);

		// Must run before invisibleSettings, which saves the settings; in the other order, the
		// default picker positions would overwrite the stored ones.
		loadSettings();
		// screenBright is still 1.0 here, so the window starts at full brightness.
		changeScreenLight();

		// 設定を消去
		invisibleSettings();

		// バー表示
		showNavigationBar();

		// ゲームスレッド開始
		new Game(this);
	}

	/**
	 * Sticky immersive mode, used while settings are locked so that the navigation bar stays
	 * hidden.
	 */
	private void hideNavigationBar() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Clears only the four flags that hideNavigationBar sets and keeps any other visibility bits.
	 */
	private void showNavigationBar() {
		View decorView = getWindow().getDecorView();
		int uiOptions = decorView.getSystemUiVisibility();
		uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
		uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
		uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);
	}

	/**
	 * Makes the panel and the ad visible and restarts the fade on the root layout. Each call
	 * restarts the animation, so the panel stays until a full fade completes without further
	 * touches, and then invisibleSettings hides it.
	 */
	private void fadeSettings() {
		if (isEnableSetting == false) {
			return;
		}
		isInvisible = false;
		adView.setVisibility(View.VISIBLE);
		RelativeLayout all = findViewById(R.id.all);
		Animation alphaMaxMinAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_max_min);
		alphaMaxMinAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// 完全に透明にしアニメーションを無効にする
				invisibleSettings();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		all.startAnimation(alphaMaxMinAnimation);
		reDrawMySurfaceViews();
	}

	/**
	 * Hides the panel with the alpha_min animation and redraws the pickers so that they see
	 * isInvisible. It also saves the settings each time, so every hide persists the current
	 * positions.
	 */
	private void invisibleSettings() {
		isInvisible = true;
		isInvisibledNoUp = true;
		// 透明に
		RelativeLayout all = findViewById(R.id.all);
		Animation alphaMinAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_min);

		all.startAnimation(alphaMinAnimation);
		reDrawMySurfaceViews();

		adView.setVisibility(View.INVISIBLE);
		saveSettings();
	}

	public void reDrawMySurfaceViews() {
		for(MyBaseView myBaseView:myBaseViews) {
			myBaseView.draw();
		}
	}

	/**
	 * Acts only when the value actually changes, so repeated calls with the same value do not show
	 * another toast or pause or resume the ad again.
	 */
	public void setEnableSetting(boolean isEnable) {
		if (this.isEnableSetting == false && isEnable == true) {
			this.isEnableSetting = true;
			showNavigationBar();
			Toast.makeText(this, R.string.enable_setting, Toast.LENGTH_SHORT).show();
			adView.resume();
		} else if (this.isEnableSetting == true && isEnable == false) {
			this.isEnableSetting = false;
			invisibleSettings();
			hideNavigationBar();
			Toast.makeText(this, R.string.disable_setting, Toast.LENGTH_SHORT).show();
			adView.pause();
		}
	}

	// 画面の明るさを変更
	public void changeScreenLight() {
		// Posted with runOnUiThread so it can be called from any thread; on the UI thread it runs
		// immediately.
		runOnUiThread(() -> {
			Window wnd = getWindow();
			WindowManager.LayoutParams lp = wnd.getAttributes();
			lp.screenBrightness = screenBright;
			wnd.setAttributes(lp);
		});
	}

	// 全画面の色替え：タッチ操作に合わせて画面の色を変える
	public void changeScreenColor() {
		// Drops the call while an earlier update is still queued; the next frameWork call checks
		// again.
		if (workingChangeScreenColor) {
			return;
		}
		if (screenView == null) {
			return;
		}

		workingChangeScreenColor = true;

		runOnUiThread(() -> {
			long currentTime = 0;
			selectGradation = gradationView.getSelectValue();
			hsvView.setGradationSpeed(selectGradation);
			if (selectGradation == 0) {
				selectColor = hsvView.getSelectColor();
			} else {
				selectColor = hsvView.getGradationColor();
			}
			// The branch depends on whether the previous update was blinking, because entering
			// blink mode resets the phase timer while staying in blink mode toggles by elapsed
			// time.
			if (selectBlink != Integer.MAX_VALUE) {	// 前回が点滅モード
				selectBlink = blinkView.getSelectValue();
				if (selectBlink == Integer.MAX_VALUE) {
					// 点灯モードに変わった
					screenView.setBackgroundColor(selectColor);
				} else {
					currentTime = System.nanoTime();
					// With selectBlink 500, the phase toggles once 500,000,000 ns have passed
					// since lastBlinkTimeNano.
					if(lastBlinkTimeNano + selectBlink * 1000000L <= currentTime) {
						// After toggling, the loop below moves lastBlinkTimeNano forward in whole
						// periods to the start of the current period. With last=0, period 0.5 s
						// and now 1.2 s, it stops at last=1.0 s, so the next toggle is at 1.5 s
						// and missed periods do not cause a burst of toggles.
						isBlinkOn = !isBlinkOn;
						if (isBlinkOn) {
							screenView.setBackgroundColor(selectColor);
						} else {
							screenView.setBackgroundColor(Color.BLACK);
						}

						// 次の切り替え時刻を現在時刻より後まで進める
						while ((lastBlinkTimeNano += selectBlink * 1000000L) + selectBlink * 1000000L <= currentTime) {
						}
					} else {
						// 点灯中は階調の色を更新する
						if (isBlinkOn && selectGradation != 0) {
							screenView.setBackgroundColor(selectColor);
						}
					}
				}
			} else {	// 前回が点灯モード
				selectBlink = blinkView.getSelectValue();
				if (selectBlink == Integer.MAX_VALUE) {
					// 点灯モードのまま
					screenView.setBackgroundColor(selectColor);
				} else {
					// Switching from steady into blink mode starts a dark phase now.
					lastBlinkTimeNano = System.nanoTime();
					isBlinkOn = false;
					screenView.setBackgroundColor(Color.BLACK);
				}
			}
			// Cleared only once the posted work has run, which lets the next changeScreenColor
			// call through.
			workingChangeScreenColor = false;
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		Game.onPause();
		// Pairs with the registration in onResume.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Game.onResume();
		// 電池残量を再取得を登録
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(broadcastReceiver, intentFilter);

		// Reapplies the bar state after resuming; when locked, it also makes sure the panel is
		// hidden.
		if (isEnableSetting) {
			showNavigationBar();
		} else {
			invisibleSettings();
			hideNavigationBar();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives only the touches that no view consumed, and a touch-down toggles the panel
		// between shown and hidden.
		if (event.getAction() == MotionEvent.ACTION_DOWN)		// 画面を押したら
		{
			if (isInvisible) {
				// メニューを出す
				fadeSettings();
				isInvisibledNoUp = false;
			} else {
				// メニューを消す
				invisibleSettings();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Once the panel is open and the revealing gesture has ended, returning false lets the
		// picker handle the touch itself, while fadeSettings keeps the panel alive.
		if (!isInvisible && !isInvisibledNoUp) {
			fadeSettings();
			return false;
		}

		// While the panel is being revealed, every event of that gesture is consumed, so the touch
		// that shows the panel never moves a picker; the ACTION_UP ends this state.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isInvisibledNoUp = false;
		}

		// 各部をタッチ
		fadeSettings();
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		// The lock is toggled on key down only, but both down and up are consumed so that the
		// system volume never changes.
		case KeyEvent.KEYCODE_VOLUME_UP:	// 音量UP→展開・収納
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				setEnableSetting(!isEnableSetting);
			}
			return true;
		case KeyEvent.KEYCODE_BACK:
			// Back hides a visible panel; otherwise the default back handling runs.
			if (!isInvisible) {
				invisibleSettings();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				int nowLight = lightView.getSelectValue();
				LogUtil.d("test", String.valueOf(nowLight));
				// With keyLight {5, 100}: 50 finds 5 ≤ 50 and becomes 100, and 100 wraps to 5. A
				// value below 5 matches no step and is left unchanged.
				if(nowLight < keyLight[keyLight.length - 1]) {
					for (int i = keyLight.length - 2; i >= 0; --i) {
						if (keyLight[i] <= nowLight) {
							lightView.setSelectValue(keyLight[i + 1]);
							break;
						}
					}
				} else {
					lightView.setSelectValue(keyLight[0]);
				}

				// A hidden panel never runs a hide cycle, so the new level is saved here. A
				// visible panel gets its fade restarted instead, and the save happens when it
				// hides.
				if (isInvisible) {
					saveSettings();
				} else {
					fadeSettings();
				}
			}
			return true;
		}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * フレームごとの動作
	 */
	public void frameWork() {
		// The clock is refreshed only once every watchCountInit calls.
		updateWatch();

		int hsvSelectColor = hsvView.getSelectColor();
		int blinkSelectvalue = blinkView.getSelectValue();
		int gradationSelectValue = gradationView.getSelectValue();
		long time = System.nanoTime();
		// An update is needed when any picker changed, on every call while a gradation runs (the
		// color keeps moving), or when a blink is due. Because && binds tighter than ||, the time
		// test applies only to the blink case.
		if (selectColor != hsvSelectColor || selectBlink != blinkSelectvalue || selectGradation != gradationSelectValue || selectGradation != 0 || selectBlink != Integer.MAX_VALUE && lastBlinkTimeNano + selectBlink * 1000000L <= time) {
			changeScreenColor();
		}

		// 光量
		int lightSelectValue = lightView.getSelectValue();
		if (selectLight != lightSelectValue) {
			selectLight = lightSelectValue;
			// Maps the percentage onto window brightness: 50 gives 0.5f, and anything above 100 is
			// capped at 1.0f.
			screenBright = Math.min(100, selectLight) / 100.0f;
			changeScreenLight();
		}
	}

	/**
	 * ゲーム開始時の動作
	 */
	public void firstWork() {
	}

	/**
	 * 設定の復旧
	 */
	public void loadSettings() {
		// A stored value of -1 means the value is missing, and a position is restored only when
		// both of its coordinates are stored.
		SharedPreferences prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);

		// 前回のxyを復旧
		if(hsvView != null) {
			int x = prefs.getInt("HSV_selectHX", -1);
			int y = prefs.getInt("HSV_selectHY", -1);
			if(x >= 0 && y >= 0) {
				hsvView.setSelectH(x, y);
			}

			x = prefs.getInt("HSV_selectSVX", -1);
			y = prefs.getInt("HSV_selectSVY", -1);
			if(x >= 0 && y >= 0) {
				hsvView.setSelectSV(x, y);
			}
		}

		// 前回の場所を復旧
		if(lightView != null) {
			int line = prefs.getInt("Light_selectLine", -1);
			if(line >= 0) {
				lightView.setSelect(line);
			}
		}
	}

	/**
	 * 設定の保存
	 */
	public void saveSettings() {
		SharedPreferences prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// version
		try {
			// Records the current version name; a lookup failure is only logged, and the rest is
			// still saved.
			editor.putString("lastVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.d("beldetix", "cannotGetVersionName");
		}

		// HSV
		if(hsvView != null) {
			Point point = hsvView.getSelectH();
			editor.putInt("HSV_selectHX", point.x);
			editor.putInt("HSV_selectHY", point.y);

			point = hsvView.getSelectSV();
			editor.putInt("HSV_selectSVX", point.x);
			editor.putInt("HSV_selectSVY", point.y);
		}

		// Light
		if(lightView != null) {
			int line = lightView.getSelect();
			editor.putInt("Light_selectLine", line);
		}

		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * 電池量
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Converts to a percentage: level 45 with scale 50 shows 90. The default scale of
				// 1 avoids dividing by zero when the extra is absent.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 1);
				batteryTextView.setText(String.valueOf(level * 100 / scale));
			}
		}
	};

	/**
	 * watchCount starts at 0, so the first call formats the time at once; the text view is updated
	 * only when the "H:mm" string differs from the last one shown.
	 */
	private void updateWatch() {
		if (watchCount <= 0) {
			Calendar calendar = Calendar.getInstance();
			String watch = sdf.format(calendar.getTime());
			if (!watch.equals(this.watch)) {
				this.watch = watch;
				runOnUiThread(() -> watchTextView.setText(this.watch));
			}
			watchCount = watchCountInit;
		}
		--watchCount;
	}
}
