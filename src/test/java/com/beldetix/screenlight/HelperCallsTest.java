/*
 * Checks under Robolectric that a few small helper calls hand their arguments straight to the
 * platform objects they build or change: a crypto pattern's block counts, an editor's content MIME
 * types, a window's cutout mode, and a string joiner's delimiter, prefix and suffix.
 */
package com.beldetix.screenlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.media.MediaCodec;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import androidx.tracing.PlatformApiHelper;

import kotlin.streams.jdk8.StreamsKt$$ExternalSyntheticApiModelOutline6;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.StringJoiner;

@RunWith(RobolectricTestRunner.class)
public class HelperCallsTest {

    @Test
    public void helpersPassArgumentsAsWritten() {
        // Encrypt count 1 and skip count 9 differ, so swapped arguments would fail one of the two
        // asserts below.
        MediaCodec.CryptoInfo.Pattern pattern = PlatformApiHelper.createPattern(1, 9);
        assertEquals(1, pattern.getEncryptBlocks());
        assertEquals(9, pattern.getSkipBlocks());

        EditorInfo editorInfo = new EditorInfo();
        String[] mimeTypes = {"image/png"};
        PlatformApiHelper.setContentMimeTypes(editorInfo, mimeTypes);
        // assertSame checks identity, so the very array passed in must end up in the field.
        assertSame(mimeTypes, editorInfo.contentMimeTypes);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        PlatformApiHelper.setLayoutInDisplayCutoutMode(layoutParams,
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                layoutParams.layoutInDisplayCutoutMode);

        // Delimiter ", ", prefix "[" and suffix "]" must land in that order: joining "a" and "b"
        // gives "[a, b]".
        StringJoiner joiner = StreamsKt$$ExternalSyntheticApiModelOutline6.m(", ", "[", "]");
        assertEquals("[a, b]", joiner.add("a").add("b").toString());
        // The no-argument m() must hand back an object whose isDone() is false straight after it
        // is made.
        assertFalse(StreamsKt$$ExternalSyntheticApiModelOutline6.m().isDone());
    }
}
