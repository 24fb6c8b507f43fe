/*
 * Drives MainActivity under Robolectric the way a user would, by filling the six on-screen fields,
 * clicking buttons and answering menu dialogs, then reading every field back. The helpers type,
 * screen and calc share one activity, which most tests keep throughout; the heat-capacity test
 * swaps in a fresh one to check that a setting outlives it. Each calculation case leaves one
 * different set of fields blank and expects the solver to fill them so the screen ends as MIX.
 */
package com.oblaro.watermixcalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // m1, m2, m, T1, T2, T as they stand on the screen
    private static final int[] FIELDS = {R.id.editTextM1, R.id.editTextM2, R.id.editTextM,
            R.id.editTextT1, R.id.editTextT2, R.id.editTextT};

    // 2 kg at 10 degrees mixed with 3 kg at 40 degrees (c1 = c2 = 4.2), each job solves for part of it
    private static final String[] MIX = {"2.0", "3.0", "5.0", "10.0", "40.0", "28.0"};

    /**
     * JUnit makes a new test instance per test method, so every test starts from a freshly set-up
     * activity with empty fields.
     */
    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Needs six values in FIELDS order, since fewer throw ArrayIndexOutOfBoundsException. Empty
     * strings are written too, so nothing left from an earlier type call survives.
     */
    private void type(String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    private String[] screen() {
        String[] values = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = ((EditText) activity.findViewById(FIELDS[i])).getText().toString();
        }
        return values;
    }

    private Button button(int id) {
        return activity.findViewById(id);
    }

    private String[] calc(String... values) {
        type(values);
        // Checking the button first keeps a click on a disabled button from passing silently with
        // the fields unchanged.
        assertTrue(button(R.id.calcButton).isEnabled());
        button(R.id.calcButton).performClick();
        return screen();
    }

    private AlertDialog openMenu(int id) {
        shadowOf(activity).clickMenuItem(id);
        // The menu item is expected to show a dialog, and the shadow hands back the most recently
        // shown one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The dialog delivers the click through a main-looper message, so idling runs the listener
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithEmptyFieldsDisabledCalcAndBanner() {
        assertArrayEquals(new String[] {"", "", "", "", "", ""}, screen());
        assertFalse(button(R.id.calcButton).isEnabled());
        assertNotNull(activity.findViewById(R.id.adView));
    }

    @Test
    public void calcIsEnabledByFourSetFieldsWhereZeroMassesAndLonePointsDoNotCount() {
        // Three usable values (2, 3, 10) are one short; adding 40 makes four and enables the
        // button.
        type("2", "3", "", "10", "", "");
        assertFalse(button(R.id.calcButton).isEnabled());
        type("2", "3", "", "10", "40", "");
        assertTrue(button(R.id.calcButton).isEnabled());
        // A zero mass is not counted, which brings the total back down to three.
        type("0", "3", "", "10", "40", "");
        assertFalse(button(R.id.calcButton).isEnabled());
        type(".", "3", "", "10", "40", "");
        assertFalse(button(R.id.calcButton).isEnabled());
    }

    @Test
    public void calcGivesMixingTemperatureAndTotalMass() {
        assertArrayEquals(MIX,
                calc("2", "3", "", "10", "40", ""));
        // A lone "." in T counts as blank and is overwritten with the solved 28.0.
        assertArrayEquals(MIX,
                calc("2", "3", "", "10", "40", "."));
    }

    @Test
    public void calcGivesMissingMasses() {
        assertArrayEquals(MIX,
                calc("", "3", "", "10", "40", "28"));
        assertArrayEquals(MIX,
                calc("2", "", "", "10", "40", "28"));
        // With only the total of 5, both masses are split from the temperatures: 5·(40−28)/(40−10)
        // gives 2.
        assertArrayEquals(MIX,
                calc("", "", "5", "10", "40", "28"));
    }

    @Test
    public void calcGivesMissingSourceTemperature() {
        assertArrayEquals(MIX,
                calc("2", "3", "", "", "40", "28"));
        assertArrayEquals(MIX,
                calc("2", "3", "", "10", "", "28"));
    }

    @Test
    public void clearEmptiesAllFieldsAndDisablesCalc() {
        calc("2", "3", "", "10", "40", "");
        button(R.id.clearButton).performClick();
        assertArrayEquals(new String[] {"", "", "", "", "", ""}, screen());
        assertFalse(button(R.id.calcButton).isEnabled());
    }

    @Test
    public void aboutShowsTheVersion() {
        AlertDialog dialog = openMenu(R.id.about);
        assertEquals("About", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("\n< v1.0 >"));
    }

    @Test
    public void heatCapacitiesAreShownUsedAndKept() {
        AlertDialog c1 = openMenu(R.id.heatCapacityC1);
        EditText input = (EditText) shadowOf(c1).getView();
        assertEquals("4.2", input.getText().toString());
        input.setText("");
        // Key events go through the field's key handling, which setText would skip, so this shows
        // that digits and the period are accepted.
        for (int key : new int[] {KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_1}) {
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("2.1", input.getText().toString());
        press(c1, AlertDialog.BUTTON_POSITIVE);

        AlertDialog c2 = openMenu(R.id.heatCapacityC2);
        ((EditText) shadowOf(c2).getView()).setText("1");
        press(c2, AlertDialog.BUTTON_NEGATIVE);

        // c1 = 2.1 and a cancelled c2 that stays at 4.2 give (2·2.1·10 + 3·4.2·40)/(2·2.1 + 3·4.2)
        // = 546/16.8 = 32.5.
        assertEquals("32.5", calc("2", "3", "", "10", "40", "")[5]);

        // A new activity still showing 2.1 proves that c1 is kept beyond the activity instance.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        c1 = openMenu(R.id.heatCapacityC1);
        input = (EditText) shadowOf(c1).getView();
        assertEquals("2.1", input.getText().toString());
        input.setText("");
        // Confirming an empty entry leaves c1 at 2.1, as the unchanged 32.5 shows.
        press(c1, AlertDialog.BUTTON_POSITIVE);
        assertEquals("32.5", calc("2", "3", "", "10", "40", "")[5]);

        c2 = openMenu(R.id.heatCapacityC2);
        ((EditText) shadowOf(c2).getView()).setText("8.4");
        press(c2, AlertDialog.BUTTON_POSITIVE);
        // c2 = 8.4 gives 1050/29.4 ≈ 35.714, which is shown rounded to one decimal.
        assertEquals("35.7", calc("2", "3", "", "10", "40", "")[5]);
    }
}
