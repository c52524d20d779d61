/*
 * Checks the first screen after launch: the app starts MainActivity under MyApplication with
 * status Disconnected, and shows one row per ROWS entry with its label and "-" as its value.
 */
package com.obmemex.fuelguard;

import static com.obmemex.fuelguard.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.fuelguard.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Labels of the status rows in screen order; the values asserted in the other tests follow the
     * same order.
     */
    static final int[] ROWS = {R.string.realtimeheight, R.string.smoothheight, R.string.signalstrength,
            R.string.validsignal, R.string.angle, R.string.softcode, R.string.hardcode, R.string.realtimevolume,
            R.string.realtimevolumepercent, R.string.protocoltype, R.string.baudrate, R.string.netaddress};

    @Test
    public void startsOnTheStatusScreenWithEmptyRowsAndNoLink() throws Exception {
        Activity main = Host.start().get();
        // Lets posted start-up work finish before the screen is read.
        Host.idle(100);
        assertTrue(main instanceof MainActivity);
        assertTrue(main.getApplication() instanceof MyApplication);
        assertEquals(main.getString(R.string.disconnected), text(main.getWindow().getDecorView(), R.id.textViewStatus));
        RecyclerView rows = main.findViewById(R.id.recycleview);
        assertEquals(ROWS.length, rows.getChildCount());
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(main.getString(ROWS[i]), text(rows.getChildAt(i), R.id.textViewTitleLeft));
            // With no link, every value cell shows "-".
            assertEquals("-", text(rows.getChildAt(i), R.id.textViewTitleRight));
        }
    }
}
