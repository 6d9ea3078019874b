/*
 * Drives the calculator screen under Robolectric the way a user would: fields take the focus
 * before typing, buttons are found by their label and clicked, and the latest alert dialog is
 * answered. The main looper is idled after each step so posted work runs before anything is
 * checked. The tests then read the three result views, the save file in the app's files directory
 * and the saved-count preference to check the portal arithmetic, the input warnings and the save
 * dialog. The static helpers are package-visible so SavedCoordsActivityTest can seed saved
 * locations through the same save path a user takes.
 */
package com.veldetro.netherportalcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs the activity through create, start and resume, so its views and listeners are ready
     * before a test touches them.
     */
    static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Robolectric queues main-looper work rather than running it at once; idling runs the
        // queued tasks so clicks, spinner changes and dialog callbacks take effect before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the field, which takes the focus, and types into it. */
    static void type(MainActivity activity, EditText field, String text) {
        field.requestFocus();
        // The activity shadow's current focus is set by hand to match what a real tap on the field
        // would leave behind.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Presses the button showing this word, through its android:onClick. */
    static void press(View root, String word) {
        // Searches only the tree it is given, so passing a dialog's root view finds that dialog's
        // buttons rather than the screen's.
        Button button = find(root, word);
        assertNotNull("no button " + word, button);
        button.performClick();
        idle();
    }

    private static Button find(View view, String word) {
        // getText returns a CharSequence, so contentEquals compares the label's characters rather
        // than relying on String equality.
        if (view instanceof Button && word.contentEquals(((Button) view).getText())) return (Button) view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        Button found = null;
        // Depth first with children in order; the found == null condition stops at the first
        // match, so of two same-labelled buttons in one tree the earlier one is pressed.
        for (int i = 0; i < group.getChildCount() && found == null; i++) found = find(group.getChildAt(i), word);
        return found;
    }

    static void calculate(MainActivity activity, int direction, String x, String y, String z) {
        // Position 0 is overworld to nether and 1 is nether to overworld, as the launch test
        // checks; idling lets the selection listener run before typing starts.
        activity.direction_spinner.setSelection(direction);
        idle();
        type(activity, activity.x_editText, x);
        type(activity, activity.y_editText, y);
        type(activity, activity.z_editText, z);
        press(activity.main_layout, "Calculate");
    }

    /** Names the last calculation in the save dialog and presses its Save button. */
    static void saveAs(MainActivity activity, String name) {
        press(activity.main_layout, "Save");
        // Fails fast when Save was refused, for example after Reset, instead of typing into a
        // dialog that is not shown.
        assertTrue(activity.save_loc_dialog.isShowing());
        activity.loc_editText.setText(name);
        // The dialog's Save button lives in the dialog window, whose root differs from
        // main_layout; searching main_layout here would press the screen's Save again.
        press(activity.loc_editText.getRootView(), "Save");
    }

    /** Saves one location from a fresh calculator screen, as a user does. */
    static void saveLocation(String name, int direction, String x, String y, String z) {
        MainActivity activity = open();
        calculate(activity, direction, x, y, z);
        saveAs(activity, name);
        assertEquals("Coordinates saved", ShadowToast.getTextOfLatestToast());
    }

    static String savedFile() throws Exception {
        // Reads the whole save file as one string; the read throws if the file was never created,
        // so tests call this only after a save.
        return new String(Files.readAllBytes(new File(app().getFilesDir(), "SavedCoords").toPath()));
    }

    static int savedCount() {
        // Returns 0 when the count has never been written.
        return app().getSharedPreferences("UsageLog", Context.MODE_PRIVATE).getInt("coordsnum", 0);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String results(MainActivity activity) {
        return activity.x_textView.getText() + "|" + activity.y_textView.getText() + "|" + activity.z_textView.getText();
    }

    private static String fields(MainActivity activity) {
        return activity.x_editText.getText() + "|" + activity.y_editText.getText() + "|" + activity.z_editText.getText();
    }

    private static int background(MainActivity activity) {
        // getCreatedFromResId reports which drawable resource the background was loaded from, so
        // it can be compared with R.drawable ids.
        return shadowOf(activity.main_layout.getBackground()).getCreatedFromResId();
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails unless a dialog has been created and is still on screen.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    static void answer(int which) {
        shownDialog().getButton(which).performClick();
        idle();
    }

    @Test
    public void launchIntentOpensTheCalculator() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Confirms that the launch intent for the package targets MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(2, activity.direction_spinner.getCount());
        assertEquals("overworld to nether", activity.direction_spinner.getItemAtPosition(0));
        assertEquals("nether to overworld", activity.direction_spinner.getItemAtPosition(1));
        assertEquals("0|0|0", results(activity));
        assertEquals("||", fields(activity));
        for (String word : new String[] {"Calculate", "Reset", "Save"}) assertNotNull(find(activity.main_layout, word));

        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_savedCoords));
        // Picking the calculator item while already on the calculator returns true, starts nothing
        // and keeps the activity open.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_calcCoords)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void overworldToNetherDividesByEightTowardZeroAndBlanksY() {
        MainActivity activity = open();
        calculate(activity, 0, "-100", "", "-7");
        // -100 / 8 = -12.5 and -7 / 8 = -0.875 truncate to -12 and 0, not -13 and -1, and the
        // empty y stays empty.
        assertEquals("-12||0", results(activity));
        assertEquals(R.drawable.over_nether, background(activity));
    }

    @Test
    public void netherToOverworldMultipliesByEightAndKeepsY() {
        MainActivity activity = open();
        calculate(activity, 1, "12", "64", "-3");
        // 12 * 8 = 96 and -3 * 8 = -24, while y 64 passes through unchanged.
        assertEquals("96|64|-24", results(activity));
        assertEquals(R.drawable.nether_over, background(activity));
    }

    @Test
    public void missingZShowsTheDialogAndChangesNoResult() {
        MainActivity activity = open();
        calculate(activity, 0, "100", "64", "");
        assertEquals("Both x and z coordinates must be entered", shadowOf(shownDialog()).getMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0|0|0", results(activity));

        // A lone minus sign in x counts as a missing coordinate, just like an empty field.
        calculate(activity, 0, "-", "64", "8");
        assertEquals("Both x and z coordinates must be entered", shadowOf(shownDialog()).getMessage());
        assertEquals("0|0|0", results(activity));
    }

    @Test
    public void buildLimitFixClearsYAndContinueAcceptsItUntilReset() {
        MainActivity activity = open();
        calculate(activity, 0, "16", "300", "24");
        assertEquals("Your y coordinate may be outside build limit (0 to 255)", shadowOf(shownDialog()).getMessage());
        answer(AlertDialog.BUTTON_POSITIVE); // fix
        // Choosing fix empties only the y field and calculates nothing.
        assertEquals("16||24", fields(activity));
        assertEquals("0|0|0", results(activity));

        type(activity, activity.y_editText, "-5");
        press(activity.main_layout, "Calculate");
        answer(AlertDialog.BUTTON_NEGATIVE); // continue
        // Choosing continue calculates with y as typed: 16 / 8 = 2, 24 / 8 = 3, and -5 is kept.
        assertEquals("2|-5|3", results(activity));

        // y_ok stays set: another out-of-range y calculates with no warning until Reset.
        ShadowAlertDialog.reset();
        calculate(activity, 0, "16", "400", "24");
        // The earlier dialog was cleared by ShadowAlertDialog.reset, so null here proves no new
        // warning appeared.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("2|400|3", results(activity));
        press(activity.main_layout, "Reset");
        // After Reset the same out-of-range input warns again.
        calculate(activity, 0, "16", "400", "24");
        assertTrue(shownDialog().isShowing());

        answer(AlertDialog.BUTTON_POSITIVE); // fix
        // A lone minus sign in y brings up the build-limit warning, not the missing-coordinates
        // one.
        calculate(activity, 0, "16", "-", "24");
        assertEquals("Your y coordinate may be outside build limit (0 to 255)", shadowOf(shownDialog()).getMessage());
    }

    @Test
    public void doneInZCalculates() {
        MainActivity activity = open();
        type(activity, activity.x_editText, "80");
        type(activity, activity.z_editText, "8");
        // Done on the z field's keyboard runs the calculation: 80 / 8 = 10 and 8 / 8 = 1, with y
        // blank.
        activity.z_editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("10||1", results(activity));
    }

    @Test
    public void resetBlanksTheScreenAndRefusesSaving() {
        MainActivity activity = open();
        calculate(activity, 0, "100", "64", "-40");
        press(activity.main_layout, "Reset");
        assertEquals("0|0|0", results(activity));
        assertEquals("||", fields(activity));
        // Reset also clears the stored result, so Save is refused with a toast and no dialog.
        press(activity.main_layout, "Save");
        assertEquals("Must fill in coordinates first", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.save_loc_dialog.isShowing());
    }

    @Test
    public void saveLocation() throws Exception {
        MainActivity activity = open();
        press(activity.main_layout, "Save");
        assertEquals("Must fill in coordinates first", ShadowToast.getTextOfLatestToast());

        calculate(activity, 0, "100", "64", "-40");
        press(activity.main_layout, "Save");
        assertTrue(activity.save_loc_dialog.isShowing());
        // Cancel closes the dialog without writing, so the save below produces the only record.
        press(activity.loc_editText.getRootView(), "Cancel");
        assertFalse(activity.save_loc_dialog.isShowing());

        // The record follows the calculation's direction, not a later change of the spinner.
        activity.direction_spinner.setSelection(1);
        idle();
        saveAs(activity, "Home");
        // Record layout is a leading semicolon, then the name, overworld x, y, z and nether x, y,
        // z, each followed by a semicolon; here -40 / 8 = -5.
        assertEquals(";Home;100;64;-40;12;64;-5;", savedFile());
        assertEquals(1, savedCount());
        assertEquals("Coordinates saved", ShadowToast.getTextOfLatestToast());
        // A successful save resets the screen's results and fields.
        assertEquals("0|0|0", results(activity));
        assertEquals("", activity.x_editText.getText().toString());
    }

    @Test
    public void badNamesAreRefused() {
        MainActivity activity = open();
        calculate(activity, 0, "100", "64", "-40");
        saveAs(activity, "");
        assertEquals("Must Enter a name", ShadowToast.getTextOfLatestToast());
        saveAs(activity, "a;b");
        assertEquals("Name may not contain semicolon (;)", ShadowToast.getTextOfLatestToast());
        // The refused name is cleared from the field; neither refusal writes the file or raises
        // the count, which relies on each Robolectric test starting with a fresh files directory.
        assertEquals("", activity.loc_editText.getText().toString());
        assertEquals(0, savedCount());
        assertFalse(new File(app().getFilesDir(), "SavedCoords").exists());
    }

    @Test
    public void laterSaveAppendsAndNetherSaveStoresOverworldFirst() throws Exception {
        saveLocation("Home", 0, "100", "64", "-40");
        saveLocation("Fort", 1, "2", "", "-3");
        // The nether entry 2, blank, -3 is stored overworld first as 16;NA;-24 then 2;NA;-3, with
        // the blank y written as NA, and it follows straight after the first record's final
        // semicolon.
        assertEquals(";Home;100;64;-40;12;64;-5;Fort;16;NA;-24;2;NA;-3;", savedFile());
        assertEquals(2, savedCount());
    }
}
