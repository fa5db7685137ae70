/*
 * Robolectric tests of helper calls the app uses: text compression, looking up view ids, the
 * hit-flash bitmap filter, and the crash reporter that DailyRecord.loadDailyRecord installs. Each
 * test builds its own activity or bitmap. The crash test swaps the default uncaught-exception
 * handler and restores the original in finally, so later tests keep it.
 */
package com.belsavel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.IxraRex.game.beyondthewar.R;
import com.a.a.graphics.Texture;
import com.belsavel.core.io.Compressor;
import com.belsavel.core.ui.ResourceIds;
import com.game.engine.data.DailyRecord;
import com.game.engine.filter.BitmapFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.zip.Inflater;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void deflateGivesTheTextBackThroughInflateAndNullForNothing() throws Exception {
        String text = "Device model: robolectric, Brand: robolectric";
        // The packed bytes are read back with a plain java.util.zip.Inflater, so deflate must
        // produce a zlib stream that Inflater accepts; the 200-byte buffer is larger than the
        // text.
        byte[] packed = Compressor.deflate(text, "UTF-8");
        Inflater inflater = new Inflater();
        inflater.setInput(packed);
        byte[] out = new byte[200];
        int length = inflater.inflate(out);
        assertEquals(text, new String(out, 0, length, "UTF-8"));
        // An empty string yields null, not an empty array.
        assertNull(Compressor.deflate("", "UTF-8"));
    }

    @Test
    public void resourceIdsFindTheIdsByName() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals(R.id.umeng_common_progress_text, ResourceIds.progressTextId(activity));
        assertEquals(R.id.umeng_common_progress_bar, ResourceIds.progressBarId(activity));
        assertEquals(R.id.umeng_common_title, ResourceIds.titleId(activity));
    }

    @Test
    public void hitFlashMovesBlueToRedAndKeepsAlpha() {
        // Pixel 0 is 0xFF123456 and pixel 1 stays transparent 0. The filtered 0xFF560000 moves the
        // old blue byte 0x56 into red, clears green and blue, and keeps alpha FF. Transparent
        // pixel 1 stays 0, and the source bitmap keeps its colour, so the filter writes into a
        // separate bitmap.
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, 0xFF123456);
        Texture flash = BitmapFilter.applyFilter(new Texture(bitmap));
        assertEquals(0xFF560000, flash.getBitmap().getPixel(0, 0));
        assertEquals(0, flash.getBitmap().getPixel(1, 0));
        assertEquals(0xFF123456, bitmap.getPixel(0, 0));
    }

    @Test
    public void anUncaughtExceptionMailsABugReportThenReachesThePreviousHandler() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // The recording handler is set before loadDailyRecord, so the reporter installed there has
        // it as the previous handler. The test then fetches the new default as the reporter.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).get();
            DailyRecord.loadDailyRecord(activity);
            Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
            IllegalStateException crash = new IllegalStateException("boom");

            reporter.uncaughtException(Thread.currentThread(), crash);

            // The first crash must start a SENDTO mail intent whose body begins with device data
            // and includes the exception's toString. The same Throwable must then reach the
            // recording handler.
            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:bugreport@mail.example", mail.getDataString());
            assertEquals("Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            String body = mail.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(body.startsWith("Device model: "));
            assertTrue(body.contains("java.lang.IllegalStateException: boom"));
            assertSame(crash, handedOn[0]);

            // With checkActivities(true), Robolectric refuses to start activities that nothing
            // resolves. The second report therefore finds no mail app and must show the toast
            // instead.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            reporter.uncaughtException(Thread.currentThread(), crash);
            assertEquals("No mail app could send the bug report", ShadowToast.getTextOfLatestToast());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
