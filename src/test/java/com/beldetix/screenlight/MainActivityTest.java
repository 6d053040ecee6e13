/*
 * Drives MainActivity end to end under Robolectric, sending touches and keys through the activity
 * as a user would and reading back the screen colour, window brightness, view states, toasts and
 * the "setting" preferences. Frame work runs on a thread apart from the main looper, so tests poll
 * with await, which idles the looper between checks until a condition holds or ten seconds pass.
 * Each test starts fresh activities, and the @After hook pauses the frame loop so it does not run
 * into the next test.
 */
package com.beldetix.screenlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetix.screenlight.util.LogUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Polls the condition every 5 ms for up to 10 s, idling the main looper first each time so
     * posted UI updates are applied before the check.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        // Failing here, rather than returning, keeps a test from passing on a state it never
        // reached.
        throw new AssertionError("condition not reached in 10 s");
    }

    @After
    public void pauseFrames() {
        // Game's frames keep going across activities, so they are paused after each test to stop
        // one test's frames from changing the next test's views.
        Game.onPause();
    }

    static MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully
        // shown and laid out.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static int color(MainActivity activity) {
        // The screen colour is read from the ColorDrawable background of screenView, so this cast
        // fails if another drawable is set.
        return ((ColorDrawable) activity.findViewById(R.id.screenView).getBackground()).getColor();
    }

    static float brightness(MainActivity activity) {
        // A window brightness of 1.0f is full; the light bar's value divided by 100 ends up here,
        // e.g. 5 gives 0.05f.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /** DOWN then UP at (x, y) inside the view, through the activity as a finger would. */
    static void tap(MainActivity activity, View view, int x, int y) {
        int[] at = new int[2];
        // Offsets (x, y) are made window coordinates, since dispatchTouchEvent on the activity
        // expects positions in the window.
        view.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
    }

    static void showSettings(MainActivity activity) {
        // (160, 120) lands in the open screen area; the assert makes sure that tap really showed
        // the settings.
        tap(activity, activity.findViewById(R.id.screenView), 160, 120);
        assertFalse(activity.isInvisible());
    }

    static void key(MainActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The x of the first column of a bar whose slot holds value. */
    static int slotX(IntUnaryOperator valueFromLine, int value) {
        // The value must occur on some column; the scan has no upper bound, so a value no column
        // gives never returns.
        int x = 0;
        while (valueFromLine.applyAsInt(x) != value) x++;
        return x;
    }

    static SharedPreferences prefs(Context context) {
        // Same file name and mode the app saves its choices in, e.g. the light column under
        // "Light_selectLine".
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsFullWhiteLightAndRunsFrames() throws Exception {
        // Only create() has run here, so the checks below see the state set before start and
        // resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();

        assertEquals(Color.WHITE, color(activity));
        assertEquals(1.0f, brightness(activity), 0f);
        int flags = activity.getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The settings begin hidden.
        assertTrue(activity.isInvisible());

        // The remaining lifecycle steps start the frames, which then fill the clock text.
        controller.start().postCreate(null).resume().visible();
        TextView watch = activity.findViewById(R.id.watchTextView);
        await(() -> watch.getText().length() > 0);
        assertEquals(Color.WHITE, color(activity));
    }

    static Set<Thread> frameThreads() {
        // A thread counts as a frame thread when any frame of its stack is in a class whose name
        // ends with ".GameThread".
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().endsWith(".GameThread")))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    @Test
    public void recreateStopsTheOldFrameThread() throws Exception {
        // Threads alive before setup are set aside, so frame threads left from earlier tests do
        // not count.
        Set<Thread> before = frameThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until at least one thread appears that was not there before: this activity's frame
        // thread.
        await(() -> !before.containsAll(frameThreads()));
        Set<Thread> first = frameThreads();
        first.removeAll(before);

        controller.recreate();
        // recreate() destroys the old activity, so its frame threads must end, and the new
        // activity must then fill its clock.
        await(() -> first.stream().noneMatch(Thread::isAlive));
        TextView watch = controller.get().findViewById(R.id.watchTextView);
        await(() -> watch.getText().length() > 0);
    }

    @Test
    public void tapShowsSettingsWhichFadeOutAndSave() {
        MainActivity activity = start();
        View adView = activity.findViewById(R.id.adView);
        BlinkView blinkView = activity.findViewById(R.id.blinkView);
        LightView lightView = activity.findViewById(R.id.lightView);
        assertEquals(View.INVISIBLE, adView.getVisibility());

        // Hidden: a touch on a selector only shows the settings.
        tap(activity, blinkView, slotX(blinkView::getValueFromLine, 500), 20);
        assertFalse(activity.isInvisible());
        assertEquals(View.VISIBLE, adView.getVisibility());
        // Still Integer.MAX_VALUE, the steady value the blink bar starts at, so the first touch
        // selected nothing.
        assertEquals(Integer.MAX_VALUE, blinkView.getSelectValue());
        // Shown: touches select.
        tap(activity, blinkView, slotX(blinkView::getValueFromLine, 500), 20);
        assertEquals(500, blinkView.getSelectValue());
        tap(activity, lightView, 100, 20);

        // Ten idle seconds let the settings' fade-out timer run; when it ends, the settings hide,
        // the banner hides and the light column is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(activity.isInvisible());
        assertEquals(View.INVISIBLE, adView.getVisibility());
        assertEquals(lightView.getSelect(), prefs(activity).getInt("Light_selectLine", -1));

        // A tap while it shows hides it, and so does Back.
        showSettings(activity);
        // With the settings shown, a tap on the open screen hides them at once.
        tap(activity, activity.findViewById(R.id.screenView), 160, 120);
        assertTrue(activity.isInvisible());
        showSettings(activity);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isInvisible());
        assertEquals(View.INVISIBLE, adView.getVisibility());
    }

    @Test
    public void ringTopAndTriangleTopGiveRedScreen() throws Exception {
        MainActivity activity = start();
        HSVView hsvView = activity.findViewById(R.id.hsvView);
        showSettings(activity);

        // The mid radius between the ring's inner and outer sizes puts the tap inside the ring,
        // here at its top.
        int ringRadius = (hsvView.circleSizeMax + hsvView.circleSizeMin) / 2;
        tap(activity, hsvView, hsvView.centerX, hsvView.centerY - ringRadius);
        // The triangle's top corner is centerY - triangleSize; with the ring's top hue it gives
        // pure red.
        tap(activity, hsvView, hsvView.centerX, hsvView.centerY - hsvView.triangleSize);

        assertEquals(Color.RED, hsvView.getSelectColor());
        await(() -> color(activity) == Color.RED);
    }

    @Test
    public void lightBarAndVolumeDownSetBrightness() throws Exception {
        MainActivity activity = start();
        LightView lightView = activity.findViewById(R.id.lightView);
        showSettings(activity);

        // Column 0 is the bar's low end, value 5, which becomes brightness 0.05.
        tap(activity, lightView, 0, 20);
        assertEquals(5, lightView.getSelectValue());
        await(() -> brightness(activity) == 0.05f);
        tap(activity, lightView, lightView.getWidth() - 1, 20);
        await(() -> brightness(activity) == 1.0f);

        // Volume down from 100 drops to 5; from any value under 100 it goes to 100, as the steps
        // below show.
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(5, lightView.getSelectValue());
        await(() -> brightness(activity) == 0.05f);
        tap(activity, lightView, lightView.getWidth() / 2, 20);
        assertTrue(lightView.getSelectValue() < 100);
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(100, lightView.getSelectValue());

        // With the settings hidden, volume down saves at once.
        key(activity, KeyEvent.KEYCODE_BACK);
        // Brightness was 100 before this key, so it drops to 5, and the new column is in the
        // preferences with no fade-out wait.
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(5, lightView.getSelectValue());
        assertEquals(lightView.getSelect(), prefs(activity).getInt("Light_selectLine", -1));
    }

    @Test
    public void blinkAlternatesColourAndBlackAtHalfPeriod() throws Exception {
        MainActivity activity = start();
        BlinkView blinkView = activity.findViewById(R.id.blinkView);
        showSettings(activity);

        // The slot whose value is 250 starts blinking, first to black.
        tap(activity, blinkView, slotX(blinkView::getValueFromLine, 250), 20);
        await(() -> color(activity) == Color.BLACK);
        long black = System.nanoTime();
        await(() -> color(activity) == Color.WHITE);
        long white = System.nanoTime();
        await(() -> color(activity) == Color.BLACK);
        long blackAgain = System.nanoTime();
        // Each black and each white phase must last at least 240 ms, 10 ms under 250, and less
        // than one second.
        assertTrue(white - black >= 240_000_000L && white - black < 1_000_000_000L);
        assertTrue(blackAgain - white >= 240_000_000L && blackAgain - white < 1_000_000_000L);

        // Column 0 is the steady end of the bar, so blinking stops and the screen goes back to
        // white.
        tap(activity, blinkView, 0, 20);
        await(() -> color(activity) == Color.WHITE);
        // For 600 ms, more than two of the old phases, the looper is idled and the colour checked
        // each time, so a late black frame would fail.
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, color(activity));
        }
    }

    @Test
    public void gradationTurnsColourRoundRingUntilCentre() throws Exception {
        MainActivity activity = start();
        HSVView hsvView = activity.findViewById(R.id.hsvView);
        GradationView gradationView = activity.findViewById(R.id.gradationView);
        showSettings(activity);
        // The triangle's top corner with the ring's starting hue gives red, which is the base
        // colour here.
        tap(activity, hsvView, hsvView.centerX, hsvView.centerY - hsvView.triangleSize);
        await(() -> color(activity) == Color.RED);

        // Gradation value 360 keeps turning the shown hue, so the colour leaves red and then
        // changes again.
        tap(activity, gradationView, slotX(gradationView::getValueFromLine, 360), 20);
        await(() -> color(activity) != Color.RED);
        int moved = color(activity);
        await(() -> color(activity) != moved && color(activity) != Color.RED);

        // The middle of the bar is its dead zone, value 0, which stops the turning and brings back
        // the chosen red.
        tap(activity, gradationView, gradationView.getWidth() / 2, 20);
        assertEquals(0, gradationView.getSelectValue());
        await(() -> color(activity) == Color.RED);
    }

    @Test
    public void lockPanelDisablesSettingsUntilVolumeUp() {
        MainActivity activity = start();
        View adView = activity.findViewById(R.id.adView);
        View screenView = activity.findViewById(R.id.screenView);
        showSettings(activity);

        // Tapping the lock panel hides the settings, shows the disable toast, pauses the banner
        // (pause() disables it) and hides the navigation bar.
        tap(activity, activity.findViewById(R.id.noSettingView), 24, 24);
        assertTrue(activity.isInvisible());
        assertEquals(activity.getString(R.string.disable_setting), ShadowToast.getTextOfLatestToast());
        assertFalse(adView.isEnabled());
        int hideNavigation = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(hideNavigation, screenView.getRootView().getSystemUiVisibility() & hideNavigation);
        // While locked, a tap on the screen no longer shows the settings.
        tap(activity, screenView, 160, 120);
        assertTrue(activity.isInvisible());

        // Volume up unlocks: enable toast, banner resumed and enabled, navigation bar shown again.
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(activity.getString(R.string.enable_setting), ShadowToast.getTextOfLatestToast());
        assertTrue(adView.isEnabled());
        assertEquals(0, screenView.getRootView().getSystemUiVisibility() & hideNavigation);
        showSettings(activity);

        // With the settings shown, volume up locks again and hides them.
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(activity.isInvisible());
        assertEquals(activity.getString(R.string.disable_setting), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clockShowsTimeAndBatteryShowsPercent() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView watch = activity.findViewById(R.id.watchTextView);
        TextView battery = activity.findViewById(R.id.batteryTextView);

        SimpleDateFormat format = new SimpleDateFormat("H:mm", Locale.US);
        // The time is taken before and after the wait, so the test also passes when the minute
        // turns in between.
        String before = format.format(new Date());
        await(() -> watch.getText().length() > 0);
        String shown = watch.getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(format.format(new Date())));

        // Level 45 of scale 50 is 90 percent, shown with no percent sign.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90", battery.getText().toString());

        // After pause, a new battery broadcast (10 of 100) must leave the text at "90", so battery
        // updates stop while paused.
        controller.pause();
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90", battery.getText().toString());
    }

    @Test
    public void choicesComeBackInNextStart() {
        MainActivity first = start();
        HSVView hsvView = first.findViewById(R.id.hsvView);
        LightView lightView = first.findViewById(R.id.lightView);
        assertEquals(Color.WHITE, hsvView.getSelectColor());
        assertEquals(100, lightView.getSelectValue());

        showSettings(first);
        // Two pixels inside the ring's outer edge, on its left side, picks a hue there.
        tap(first, hsvView, hsvView.centerX - hsvView.circleSizeMax + 2, hsvView.centerY);
        // Left of the triangle: the marker goes onto its left edge.
        tap(first, hsvView, hsvView.centerX - hsvView.triangleSize, hsvView.centerY);
        tap(first, lightView, 100, 20);
        // Waiting out the fade-out saves every choice to the preferences.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(first.isInvisible());
        Point hue = hsvView.getSelectH();
        Point sv = hsvView.getSelectSV();
        int color = hsvView.getSelectColor();

        // A new activity in the same test reads the saved preferences, so hue point, triangle
        // point, colour and light column must all match.
        MainActivity second = start();
        HSVView hsvView2 = second.findViewById(R.id.hsvView);
        assertEquals(hue, hsvView2.getSelectH());
        assertEquals(sv, hsvView2.getSelectSV());
        assertEquals(color, hsvView2.getSelectColor());
        assertEquals(lightView.getSelect(), ((LightView) second.findViewById(R.id.lightView)).getSelect());
    }

    @Test
    public void navigationBarInsetBecomesSettingsBottomMargin() {
        MainActivity activity = start();
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build();
        // A navigation bar inset of 48 at the bottom must become the settings panel's bottom
        // margin of 48.
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(insets);

        View settings = activity.findViewById(R.id.settings);
        assertEquals(48, ((RelativeLayout.LayoutParams) settings.getLayoutParams()).bottomMargin);
    }

    @Test
    public void logUtilLogsOnlyWhenDebuggable() {
        // The app is not debuggable here, so LogUtil.d must write nothing.
        start();
        ShadowLog.clear();
        LogUtil.d("LogUtilTest", "hidden");
        assertTrue(ShadowLog.getLogsForTag("LogUtilTest").isEmpty());

        MainActivity activity = start();
        // FLAG_DEBUGGABLE is the same bit DeployUtil.isDebuggable reads; the activity is then
        // started once more before logging.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        start();
        LogUtil.d("LogUtilTest", "shown");
        assertEquals(1, ShadowLog.getLogsForTag("LogUtilTest").size());
        // The one record must be at DEBUG level.
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("LogUtilTest").get(0).type);
    }
}
