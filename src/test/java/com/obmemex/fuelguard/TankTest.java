/*
 * Drives the tank configuration screens under Robolectric through Phone, tapping icons and typing
 * into fields as a user would. It then checks toasts, started screens and the values the sensor
 * ends up holding. Each test gets a fresh Phone. Editor tests connect before opening the menu from
 * the status screen, and they finish by dropping the link so that Apply is refused. Register
 * 0x010A carries the mode: 0 from the shape editors and 1 from the custom table. The data follows
 * from 0x010B.
 */
package com.obmemex.fuelguard;

import static com.obmemex.fuelguard.Phone.assertToast;
import static com.obmemex.fuelguard.Phone.click;
import static com.obmemex.fuelguard.Phone.tap;
import static com.obmemex.fuelguard.Phone.text;
import static com.obmemex.fuelguard.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obmemex.fuelguard.stubs.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TankTest {
    private Phone phone;

    @Before
    public void start() throws Exception {
        phone = new Phone();
    }

    private ActivityController<TankConfigActivity> openMenu() {
        // Advancing the main looper 100 ms lets the new screen finish its start work before a test
        // reads or taps it.
        ActivityController<TankConfigActivity> menu = tap(phone.main, R.id.imageViewConfig, TankConfigActivity.class);
        Host.idle(100);
        return menu;
    }

    /** Connects, then opens the editor behind the menu's button. */
    private <T extends Activity> ActivityController<T> openEditor(int button, Class<T> type) throws Exception {
        phone.connect();
        ActivityController<T> editor = tap(openMenu(), button, type);
        Host.idle(100);
        return editor;
    }

    /** Drops the link from the status screen's Bluetooth icon; Apply then refuses. */
    private void assertApplyNeedsALink(ActivityController<? extends Activity> editor) {
        // Tapping the Bluetooth icon while linked is expected to drop the link, and the idle lets
        // that settle before Apply is tried.
        phone.main.get().findViewById(R.id.imageViewBLE).performClick();
        Host.idle(100);
        click(editor, R.id.imageButtonApply);
        assertToast(editor, R.string.disconnecterror);
    }

    @Test
    public void menuOpensEachEditorOnlyWithALinkAndItsIconsNavigate() throws Exception {
        // The order must match the editors list below, because the loop pairs each button with its
        // editor by index.
        int[] buttons = {R.id.buttonBox, R.id.buttonCylinder, R.id.buttonNormal};
        ActivityController<TankConfigActivity> menu = openMenu();
        for (int button : buttons) {
            click(menu, button);
            assertToast(menu, R.string.connectdevicefirst);
        }
        // Refused taps leave only toasts, so no screen may have been started.
        assertNull(shadowOf(menu.get()).getNextStartedActivity());
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.textViewConnectWarn).getVisibility());
        click(menu, R.id.imageViewData);
        assertTrue(menu.get().isFinishing());
        // The menu is only finishing, so back destroys it and resumes the status screen so that
        // openMenu can tap again.
        Host.back(menu, phone.main);

        phone.connect();
        menu = openMenu();
        List<Class<? extends Activity>> editors =
                List.of(RectangleTankConfigActivity.class, CylinderTankConfigActivity.class, CustomTankConfigActivity.class);
        for (int i = 0; i < buttons.length; i++) tap(menu, buttons[i], editors.get(i));
        tap(menu, R.id.imageViewSetting, SettingActivity.class);
        assertTrue(menu.get().isFinishing());
    }

    /**
     * The shape editors send mode 0, the length from editTextWidth and the other value, 500 ms
     * apart, and refuse a value over 65535 with their own message.
     */
    private void assertShapeEditorSends(int button, Class<? extends Activity> type, int otherField, int invalid)
            throws Exception {
        // Presetting the mode to 1 lets the check after the refusals prove that nothing was
        // written, and it lets the later wait for 0 prove that a write happened.
        phone.sensor.setRegister(0x010A, 1);
        ActivityController<? extends Activity> editor = openEditor(button, type);
        type(editor, R.id.editTextWidth, "1200");
        // 65536 is one past the 16-bit maximum, and 99999999999 is past the int range as well;
        // both must give the same refusal.
        for (String tooLarge : new String[] {"65536", "99999999999"}) {
            type(editor, otherField, tooLarge);
            click(editor, R.id.imageButtonApply);
            assertToast(editor, invalid);
        }
        // A full second gives any delayed write time to land before the register is read.
        Host.idle(1000);
        assertEquals(1, phone.sensor.getRegister(0x010A));

        type(editor, otherField, "800");
        click(editor, R.id.imageButtonApply);
        long mode = phone.whenSensorHolds(0x010A, 0);
        long length = phone.whenSensorHolds(0x010B, 1200);
        // The returned values are compared as times, so mode at t and length at t + 500 gives 500,
        // which lies inside [450, 600).
        assertTrue(length - mode >= 450 && length - mode < 600);
        phone.whenSensorHolds(0x010C, 800);
        assertApplyNeedsALink(editor);
    }

    @Test
    public void rectangleSendsModeLengthAndWidth() throws Exception {
        assertShapeEditorSends(R.id.buttonBox, RectangleTankConfigActivity.class, R.id.editTextHeight, R.string.invalidheightwidth);
    }

    @Test
    public void cylinderSendsModeLengthAndDiameter() throws Exception {
        assertShapeEditorSends(R.id.buttonCylinder, CylinderTankConfigActivity.class, R.id.editTextDiameter,
                R.string.invalidlengthdiameter);
    }

    @Test
    public void customTableTakesSevenRowsThatCanBeSelectedAndDeleted() throws Exception {
        ActivityController<CustomTankConfigActivity> custom = openEditor(R.id.buttonNormal, CustomTankConfigActivity.class);
        RecyclerView rows = custom.get().findViewById(R.id.recyclerView);
        // A valid volume leaves the height as the only field that can trigger the refusal.
        type(custom, R.id.editTextVolume, "10");
        for (String tooLarge : new String[] {"65536", "99999999999"}) {
            type(custom, R.id.editTextHeight, tooLarge);
            click(custom, R.id.imageButtonAdd);
            assertToast(custom, R.string.invalidheightvolume);
        }
        // Row i gets height 100·i and volume 1000·i, so each volume is ten times its height, as
        // the final register check expects.
        for (int i = 1; i <= 8; i++) {
            type(custom, R.id.editTextHeight, String.valueOf(100 * i));
            type(custom, R.id.editTextVolume, String.valueOf(1000 * i));
            click(custom, R.id.imageButtonAdd);
        }
        Host.idle(100);
        assertEquals(8, rows.getChildCount());
        // Row 0's left title is the height label rather than a value.
        assertEquals(custom.get().getString(R.string.height), text(rows.getChildAt(0), R.id.textViewTitleLeft));

        click(custom, R.id.imageButtonDelete);
        assertToast(custom, R.string.Selectpositionfirst);
        // The row at child 3 held 300; after its delete, 400 moves into that slot, and 300 is
        // missing from the heights checked below.
        rows.getChildAt(3).performClick();
        Host.idle(100);
        // Selection shows viewBg only on the tapped row, and its neighbour stays invisible.
        assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.viewBg).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(2).findViewById(R.id.viewBg).getVisibility());
        click(custom, R.id.imageButtonDelete);
        Host.idle(100);
        assertEquals(7, rows.getChildCount());
        assertEquals("400", text(rows.getChildAt(3), R.id.textViewTitleLeft));
        click(custom, R.id.imageButtonApply);
        assertToast(custom, R.string.positionmin7);

        // The fields still hold 800 and 8000 from the last loop pass, so Add repeats that pair.
        click(custom, R.id.imageButtonAdd);
        click(custom, R.id.imageButtonApply);
        assertToast(custom, R.string.applysuccess);
        int[] heights = {100, 200, 400, 500, 600, 700, 800};
        phone.whenSensorHolds(0x010A, 1);
        for (int i = 0; i < heights.length; i++) {
            // Pairs sit two registers apart: for i = 2, 0x010F must hold 400 and 0x0110 must hold
            // 4000.
            phone.whenSensorHolds(0x010B + 2 * i, heights[i]);
            phone.whenSensorHolds(0x010C + 2 * i, 10 * heights[i]);
        }
        assertApplyNeedsALink(custom);
    }
}
