/*
 * Tests the password-gated settings screens. SettingActivity opens SettingDetailActivity only when
 * a link is up and the password is right. The detail screen reads the sensor's settings into six
 * fields, fills protocol and baud rate from pickers, and rejects bad input one field at a time.
 * Valid input is applied as eight timed register writes while a progress ring is shown. openDetail
 * is the usual path in: connect, open settings, type the password and confirm.
 */
package com.obmemex.fuelguard;

import static com.obmemex.fuelguard.Phone.assertToast;
import static com.obmemex.fuelguard.Phone.broadcasts;
import static com.obmemex.fuelguard.Phone.click;
import static com.obmemex.fuelguard.Phone.tap;
import static com.obmemex.fuelguard.Phone.text;
import static com.obmemex.fuelguard.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obmemex.fuelguard.stubs.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Detail fields in the order the settings are shown: protocol, baud rate, net address, both
     * sonic speeds and the Bluetooth id; fill and shown both use this order.
     */
    private static final int[] FIELDS = {R.id.editTextProtocol, R.id.editTextVolume, R.id.editTextNetaddres,
            R.id.editTextSoundSpeed5C, R.id.editTextSoundSpeed55C, R.id.editTextBLEId};
    private Phone phone;
    /**
     * Kept from openDetail so that a test can go back from the detail screen to the gate.
     */
    private ActivityController<SettingActivity> setting;

    @Before
    public void start() throws Exception {
        phone = new Phone();
    }

    private ActivityController<SettingActivity> openSetting() {
        ActivityController<SettingActivity> setting = tap(phone.main, R.id.imageViewSetting, SettingActivity.class);
        Host.idle(500);
        return setting;
    }

    private ActivityController<SettingDetailActivity> openDetail() throws Exception {
        // The link has to come first, because the gate refuses to open the detail screen without
        // one.
        phone.connect();
        setting = openSetting();
        type(setting, R.id.editTextPassword, "52381");
        ActivityController<SettingDetailActivity> detail = tap(setting, R.id.imageButtonConfirm, SettingDetailActivity.class);
        Host.idle(300);
        return detail;
    }

    private static void fill(ActivityController<? extends Activity> screen, String... values) {
        // Types the values into FIELDS in order; when there are fewer values than fields, the rest
        // stay as they are.
        for (int i = 0; i < values.length; i++) type(screen, FIELDS[i], values[i]);
    }

    private static List<String> shown(ActivityController<? extends Activity> screen) {
        List<String> values = new ArrayList<>();
        for (int field : FIELDS) values.add(text(screen, field));
        return values;
    }

    @Test
    public void gateOpensDetailOnlyForThePasswordAndALinkAndItsIconsNavigate() throws Exception {
        ActivityController<SettingActivity> setting = openSetting();
        type(setting, R.id.editTextPassword, "52381");
        // Right password but no link: a toast and the visible warning both show
        // connectdevicefirst, and no screen starts.
        click(setting, R.id.imageButtonConfirm);
        assertToast(setting, R.string.connectdevicefirst);
        assertEquals(View.VISIBLE, setting.get().findViewById(R.id.textViewConnectWarn).getVisibility());
        assertEquals(setting.get().getString(R.string.connectdevicefirst), text(setting, R.id.textViewConnectWarn));
        assertNull(shadowOf(setting.get()).getNextStartedActivity());
        // The data icon closes the gate and goes back to the status screen.
        click(setting, R.id.imageViewData);
        assertTrue(setting.get().isFinishing());
        Host.back(setting, phone.main);

        phone.connect();
        setting = openSetting();
        // With a link up, a wrong password is refused with inputvalidpass.
        type(setting, R.id.editTextPassword, "52380");
        click(setting, R.id.imageButtonConfirm);
        assertToast(setting, R.string.inputvalidpass);
        assertNull(shadowOf(setting.get()).getNextStartedActivity());
        type(setting, R.id.editTextPassword, "52381");
        tap(setting, R.id.imageButtonConfirm, SettingDetailActivity.class);
        // The config icon opens TankConfigActivity and also finishes the gate.
        tap(setting, R.id.imageViewConfig, TankConfigActivity.class);
        assertTrue(setting.get().isFinishing());
    }

    @Test
    public void readFillsTheFieldsFromTheSensorAndNeedsALink() throws Exception {
        ActivityController<SettingDetailActivity> detail = openDetail();
        Host.idle(300);
        // Changed after the screen opened, so the field still shows the earlier 6 until Read is
        // pressed.
        phone.sensor.setRegister(0x0109, 14);
        assertEquals("6", text(detail, R.id.editTextProtocol));
        click(detail, R.id.imageButtonRead);
        Host.idle(300);
        assertEquals(List.of("14", "9600", "1", "1440", "1260", "UL0001"), shown(detail));

        // Drops the link from the status screen while the detail screen stays open.
        phone.main.get().findViewById(R.id.imageViewBLE).performClick();
        Host.idle(100);
        click(detail, R.id.imageButtonRead);
        assertToast(detail, R.string.disconnecterror);
    }

    @Test
    public void pickersFillProtocolAndBaudRate() throws Exception {
        ActivityController<SettingDetailActivity> detail = openDetail();
        click(detail, R.id.buttonChooseProtocol);
        // Item 2 in the protocol list gives 12 and item 8 in the baud list gives 115200; the baud
        // rate goes into editTextVolume.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(detail, R.id.buttonChooseBaudRate);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        assertEquals("12", text(detail, R.id.editTextProtocol));
        assertEquals("115200", text(detail, R.id.editTextVolume));
    }

    @Test
    public void applyRefusesEachEmptyOrOutOfRangeFieldWithItsOwnMessage() throws Exception {
        ActivityController<SettingDetailActivity> detail = openDetail();
        // Each case is an index into FIELDS, the bad text and the expected toast, given as a
        // string resource or as literal text; an empty second sonic field expects the literal
        // "Invalid Sonic speed " rather than a resource.
        Object[][] cases = {
                {0, "", R.string.invalidprotocol}, {1, "", R.string.invalidbaudrate}, {2, "", R.string.invalidnetaddress},
                {3, "", R.string.invalidsonic5c}, {3, "65536", R.string.invalidsonic5c}, {4, "", "Invalid Sonic speed "},
                {4, "65536", R.string.invalidsonic55c}, {2, "65536", R.string.invalidnetaddress},
                {5, "!!!!!!", R.string.invalidbluetoothid}, {5, "UL01", R.string.invalidbluetoothid},
                {0, "99999999999", R.string.invalidprotocol}, {1, "99999999999", R.string.invalidbaudrate},
                {2, "99999999999", R.string.invalidnetaddress}, {3, "99999999999", R.string.invalidsonic5c},
                {4, "99999999999", R.string.invalidsonic55c}};
        int writes = broadcasts("WRITE").size();
        for (Object[] bad : cases) {
            // Refills valid values first so that each case has exactly one bad field.
            fill(detail, "14", "19200", "3", "1400", "1300", "ULTEST");
            type(detail, FIELDS[(int) bad[0]], (String) bad[1]);
            click(detail, R.id.imageButtonApply);
            Object message = bad[2] instanceof Integer ? detail.get().getString((int) bad[2]) : bad[2];
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        }
        Host.idle(1000);
        // No case may send a WRITE broadcast, and the progress ring must stay hidden.
        assertEquals(writes, broadcasts("WRITE").size());
        assertEquals(View.INVISIBLE, detail.get().findViewById(R.id.circle_bar).getVisibility());
    }

    @Test
    public void applySendsEightWritesHalfASecondApartThenTheNextReadShowsThem() throws Exception {
        ActivityController<SettingDetailActivity> detail = openDetail();
        fill(detail, "14", "19200", "3", "1400", "1300", "ULTEST");
        click(detail, R.id.imageButtonApply);
        View bar = detail.get().findViewById(R.id.circle_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // whenSensorHolds returns the looper time at which each write landed; a baud rate of 19200
        // is held as 192.
        long first = phone.whenSensorHolds(0x0109, 14);
        long second = phone.whenSensorHolds(0x0108, 192);
        // Writes go out about 500 ms apart, and anything from 450 to 600 ms is accepted.
        assertTrue(second - first >= 450 && second - first < 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // Drawn in the middle of applying, the ring shows 25% and a 90-degree arc, the sweep
        // onDraw gives for 25 (360 × 25 / 100).
        bar.draw(canvas);
        assertEquals("25%", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertEquals(90, shadowOf(canvas).getDrawnArc(0).sweepAngle, 0.01);
        // Enough looper time for the remaining writes, the success toast and the screen closing.
        Host.idle(3600);
        assertToast(detail, R.string.applysuccess);
        assertTrue(detail.get().isFinishing());
        int[] registers = {0x0109, 0x0108, 0x0106, 0x0104, 0x0105, 0x0119, 0x011A, 0x011B};
        // ULTEST is packed two characters per register, with the first character in the high byte.
        int[] held = {14, 192, 3, 1400, 1300, 'U' << 8 | 'L', 'T' << 8 | 'E', 'S' << 8 | 'T'};
        for (int i = 0; i < registers.length; i++) assertEquals(held[i], phone.sensor.getRegister(registers[i]));

        Host.back(detail, setting);
        // Back at the gate, confirming again opens a fresh detail screen, and its Read returns the
        // values just applied.
        detail = tap(setting, R.id.imageButtonConfirm, SettingDetailActivity.class);
        click(detail, R.id.imageButtonRead);
        Host.idle(300);
        assertEquals(List.of("14", "19200", "3", "1400", "1300", "ULTEST"), shown(detail));
    }
}
