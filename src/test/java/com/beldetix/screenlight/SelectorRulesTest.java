/*
 * Tests the value rules of the selector views on views laid out by hand, without an activity: the
 * blink, gradation and light bars map each pixel column to a value and back, and the colour picker
 * clamps its hue marker onto the ring and its saturation and brightness marker onto the triangle.
 * Each bar test walks every column of a 320 px wide view, checks that values only go one way and
 * that each value's own line gives that value back.
 */
package com.beldetix.screenlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectorRulesTest {

    /**
     * One application context serves for making every view.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    static <T extends View> T laidOut(T view, int width, int height) {
        // layout() sets the bounds at once, so getWidth() and the views' positions are known
        // without a measure pass.
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void blinkSlotsRunFromSteadyToFastAndClampInMargins() {
        BlinkView view = laidOut(new BlinkView(context, null), 320, 40);
        // Columns past either side clamp to the bar's ends: Integer.MAX_VALUE (steady) on the
        // left, 50 on the right.
        assertEquals(Integer.MAX_VALUE, view.getValueFromLine(-100));
        assertEquals(50, view.getValueFromLine(view.getWidth() + 100));

        int previous = Integer.MAX_VALUE;
        for (int x = 0; x < view.getWidth(); x++) {
            int value = view.getValueFromLine(x);
            // Values may repeat across columns but never rise from left to right.
            assertTrue(value <= previous);
            previous = value;
            // Each value's bar sits on a line that gives the value back.
            view.setSelectValue(value);
            assertEquals(value, view.getValueFromLine(view.getSelectLine()));
        }
        view.setSelectValue(Integer.MAX_VALUE);
        int steadyLine = view.getSelectLine();
        // A 10 is off the right end of 50 yet must still get a line inside the view, right of the
        // steady line.
        view.setSelectValue(10);
        assertTrue(view.getSelectLine() > steadyLine && view.getSelectLine() < view.getWidth());
    }

    @Test
    public void gradationSlotsHaveCentreDeadZoneAndClampInMargins() {
        GradationView view = laidOut(new GradationView(context, null), 320, 40);
        int centre = view.getWidth() / 2;
        // The range is -1800 to 1800, clamped past the edges.
        assertEquals(-1800, view.getValueFromLine(-100));
        assertEquals(1800, view.getValueFromLine(view.getWidth() + 100));
        // Every column within 20 px of the centre gives 0.
        for (int x = centre - 20; x <= centre + 20; x++) {
            assertEquals(0, view.getValueFromLine(x));
        }
        assertTrue(view.getValueFromLine(centre - 40) < 0);
        assertTrue(view.getValueFromLine(centre + 40) > 0);

        int previous = Integer.MIN_VALUE;
        for (int x = 0; x < view.getWidth(); x++) {
            int value = view.getValueFromLine(x);
            assertTrue(value >= previous);
            previous = value;
            view.setSelectValue(value);
            assertEquals(value, view.getValueFromLine(view.getSelectLine()));
        }
        view.setSelectValue(0);
        // Value 0 must sit within 2 px of the centre, in the middle of the dead zone.
        assertTrue(Math.abs(view.getSelectLine() - centre) <= 2);
    }

    @Test
    public void lightValueRisesFromFiveToHundredAcrossColumns() {
        LightView view = laidOut(new LightView(context, null), 320, 40);
        view.setSelect(0);
        assertEquals(5, view.getSelectValue());
        int previous = 5;
        for (int x = 1; x < view.getWidth(); x++) {
            view.setSelect(x);
            assertTrue(view.getSelectValue() >= previous);
            previous = view.getSelectValue();
        }
        assertEquals(100, previous);
        view.setSelect(view.getWidth() / 2);
        // Values rise from 5 at column 0 to 100 at the last column, and the middle column falls
        // between 40 and 60.
        assertTrue(view.getSelectValue() > 40 && view.getSelectValue() < 60);
    }

    @Test
    public void lightSetSelectValueBeforeAndAfterLayout() {
        LightView view = new LightView(context, null);
        // Set before layout, when there are no columns yet; the value must still apply once the
        // view is laid out.
        view.setSelectValue(50);
        laidOut(view, 320, 40);
        // The chosen line is the first one whose value reaches 50: it gives at least 50, and the
        // column left of it gives less.
        int line = view.getSelect();
        assertTrue(view.getSelectValue() >= 50);
        view.setSelect(line - 1);
        assertTrue(view.getSelectValue() < 50);

        view.setSelectValue(1);
        // Out-of-range values clamp: 1 becomes 5 and 500 becomes 100.
        assertEquals(5, view.getSelectValue());
        view.setSelectValue(500);
        assertEquals(100, view.getSelectValue());
        view.setSelectValue(50);
        assertEquals(line, view.getSelect());
    }

    /** Distance of (x, y) from the line through the triangle's top corner at 30° from vertical. */
    static double fromEdge(HSVView view, Point point, int side) {
        // (cos 30°, -side * sin 30°) is a unit normal of the edge that leaves the top corner
        // downward toward side; e.g. for side 1 a point t along it has dx = t sin 30°, dy = t cos
        // 30°, and the result is 0.
        double dx = point.x - view.centerX;
        double dy = point.y - (view.centerY - view.triangleSize);
        return Math.abs(dx * Math.cos(Math.toRadians(30)) - side * dy * Math.sin(Math.toRadians(30)));
    }

    @Test
    public void saturationBrightnessMarkerIsClampedOntoTriangle() {
        HSVView view = laidOut(new HSVView(context, null), 320, 160);
        // The top corner is triangleSize above the centre and the base half that below it, as in
        // an equilateral triangle centred there.
        int top = view.centerY - view.triangleSize;
        int base = view.centerY + view.triangleSize / 2;

        // Below the base: onto the base, and past its ends onto the corners.
        view.setSelectSV(view.centerX + 1000, base + 1000);
        assertEquals(base, view.getSelectSV().y);
        assertEquals(Color.WHITE, view.getSelectColor());
        view.setSelectSV(view.centerX - 1000, base + 1000);
        assertEquals(Color.BLACK, view.getSelectColor());
        // Below the base but within its span, the marker moves straight up onto the base.
        view.setSelectSV(view.centerX + 5, base + 1000);
        assertEquals(new Point(view.centerX + 5, base), view.getSelectSV());

        // Beside the triangle: onto the nearest point of the edge, where it then stays.
        for (int side : new int[] {-1, 1}) {
            Point touch = new Point(view.centerX + side * view.triangleSize, view.centerY);
            view.setSelectSV(touch.x, touch.y);
            Point marker = view.getSelectSV();
            assertTrue(fromEdge(view, marker, side) <= 1);
            // With sin 30° = 0.5, this is how far touch minus marker runs along the edge; near
            // zero means the marker is the foot of the perpendicular.
            double along = (touch.x - marker.x) * side * 0.5 + (touch.y - marker.y) * Math.cos(Math.toRadians(30));
            assertTrue(Math.abs(along) <= 2);
            // Selecting the marker's own point must leave it where it is.
            view.setSelectSV(marker.x, marker.y);
            assertEquals(marker, view.getSelectSV());
        }

        view.setSelectSV(view.centerX - 1000, view.centerY);
        assertEquals(Color.BLACK, view.getSelectColor());

        // Above the top: onto the top corner. Inside: where touched.
        view.setSelectSV(view.centerX, top - 50);
        assertEquals(new Point(view.centerX, top), view.getSelectSV());
        view.setSelectSV(view.centerX + 3, view.centerY);
        assertEquals(new Point(view.centerX + 3, view.centerY), view.getSelectSV());
    }

    @Test
    public void hueMarkerIsProjectedOntoRingMiddle() {
        HSVView view = laidOut(new HSVView(context, null), 320, 160);
        int ringRadius = (view.circleSizeMax + view.circleSizeMin) / 2;
        view.setSelectSV(view.centerX, view.centerY - view.triangleSize);

        // The touch is projected onto the ring's middle radius; with the corner at full colour,
        // the right point gives rgb(127, 255, 0), hue 90°, and the bottom gives rgb(0, 255, 255),
        // hue 180°.
        view.setSelectH(view.centerX + 10, view.centerY);
        assertEquals(new Point(view.centerX + ringRadius, view.centerY), view.getSelectH());
        assertEquals(Color.rgb(127, 255, 0), view.getSelectColor());
        view.setSelectH(view.centerX, view.centerY + 1000);
        assertEquals(new Point(view.centerX, view.centerY + ringRadius), view.getSelectH());
        assertEquals(Color.rgb(0, 255, 255), view.getSelectColor());

        // A touch at the exact centre has no direction, so the marker stays at the centre.
        view.setSelectH(view.centerX, view.centerY);
        assertEquals(new Point(view.centerX, view.centerY), view.getSelectH());
    }
}
