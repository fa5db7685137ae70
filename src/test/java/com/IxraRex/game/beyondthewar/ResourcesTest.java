/*
 * Inflates the score layout with the application context. The test checks that the Gamescore view
 * exists and carries RelativeLayout.LayoutParams, so it sits directly in a RelativeLayout, and
 * that the bug-report title string resolves to its expected text.
 */
package com.IxraRex.game.beyondthewar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void scoreLayoutHoldsTheAdContainer() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.score, null);
        View container = root.findViewById(R.id.Gamescore);
        assertNotNull(container);
        assertEquals(RelativeLayout.LayoutParams.class, container.getLayoutParams().getClass());
        assertEquals("Bug report", context.getString(R.string.title_bug_report));
    }
}
