/*
 * Checks the saved-locations list opened from the calculator's menu, the detail screen a row tap
 * opens, and the list's delete mode. Each test first saves locations through
 * MainActivityTest.saveLocation, which uses the real calculator and save dialog, then opens the
 * list with the intent the menu started, so the list reads what the calculator wrote. Rows are
 * tapped through the ListView shadow and confirmations are answered through
 * MainActivityTest.answer. Results are read back from the adapter, the save file and the saved
 * count.
 */
package com.veldetro.netherportalcalculator;

import static com.veldetro.netherportalcalculator.MainActivityTest.answer;
import static com.veldetro.netherportalcalculator.MainActivityTest.idle;
import static com.veldetro.netherportalcalculator.MainActivityTest.press;
import static com.veldetro.netherportalcalculator.MainActivityTest.saveLocation;
import static com.veldetro.netherportalcalculator.MainActivityTest.savedCount;
import static com.veldetro.netherportalcalculator.MainActivityTest.savedFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavedCoordsActivityTest {

    /** Picks the calculator's saved-locations menu item and returns what it started, if anything. */
    private static Intent pickSavedLocations() {
        // A fresh calculator on each call, so the started-activity queue holds only what this menu
        // pick started.
        MainActivity main = MainActivityTest.open();
        shadowOf(main).clickMenuItem(R.id.action_savedCoords);
        // Null when the menu started nothing, which the empty-list cases check.
        return shadowOf(main).getNextStartedActivity();
    }

    private static SavedCoordsActivity openList() {
        Intent intent = pickSavedLocations();
        assertEquals(SavedCoordsActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the list from the menu's own intent, so any extras it carries reach the list.
        return Robolectric.buildActivity(SavedCoordsActivity.class, intent).setup().get();
    }

    private static String names(SavedCoordsActivity list) {
        ListAdapter adapter = list.listview.getAdapter();
        StringBuilder names = new StringBuilder();
        // Joins each row's item text with spaces; an empty list gives an empty string after trim.
        for (int i = 0; i < adapter.getCount(); i++) names.append(adapter.getItem(i)).append(' ');
        return names.toString().trim();
    }

    private static int buttonColour(SavedCoordsActivity list) {
        // Compares by source drawable resource, as for the calculator's background.
        return shadowOf(list.delete_button.getBackground()).getCreatedFromResId();
    }

    private static void tap(SavedCoordsActivity list, int row) {
        shadowOf(list.listview).performItemClick(row);
        idle();
    }

    private static void delete(SavedCoordsActivity list, int row) {
        // Delete mode is switched on before each deletion because a completed deletion switches it
        // off.
        press(list.delete_button.getRootView(), "Delete");
        tap(list, row);
        answer(AlertDialog.BUTTON_POSITIVE); // yes
    }

    @Test
    public void menuOpensTheListOnlyWhenSomethingIsSaved() {
        assertNull(pickSavedLocations());
        assertEquals("No coordinates saved", ShadowToast.getTextOfLatestToast());
        // Opened directly with nothing saved, the list finishes at once.
        assertTrue(Robolectric.buildActivity(SavedCoordsActivity.class).setup().get().isFinishing());

        saveLocation("Home", 0, "100", "64", "-40");
        // A non-ASCII name checks that names come back from the save file intact and in save
        // order.
        saveLocation("Café", 0, "8", "", "8");
        saveLocation("Fort", 1, "2", "", "-3");
        assertEquals("Home Café Fort", names(openList()));
    }

    @Test
    public void tappingANameShowsTheLocation() {
        saveLocation("Home", 0, "100", "64", "-40");
        saveLocation("Fort", 1, "2", "", "-3");
        SavedCoordsActivity list = openList();
        // Row 1 is the second saved location, Fort.
        tap(list, 1);

        Intent intent = shadowOf(list).getNextStartedActivity();
        // The extra holds the name, then the overworld values, then the nether values, in the same
        // order as the save file record.
        assertArrayEquals(new String[] {"Fort", "16", "NA", "-24", "2", "NA", "-3"},
                intent.getStringArrayExtra(SavedCoordsActivity.LOC_VALUES));
        DisplayCoordsActivity display = Robolectric.buildActivity(DisplayCoordsActivity.class, intent).setup().get();
        int[] ids = {R.id.loc_name_textView, R.id.over_x_textView, R.id.over_y_textView, R.id.over_z_textView,
                R.id.nether_x_textView, R.id.nether_y_textView, R.id.nether_z_textView};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) shown.append(((TextView) display.findViewById(id)).getText()).append(' ');
        // The detail screen shows the name upper-cased and the values as stored, NA included.
        assertEquals("FORT 16 NA -24 2 NA -3", shown.toString().trim());

        Menu menu = new RoboMenu(display);
        display.onCreateOptionsMenu(menu);
        // Picking saved locations from the detail screen finishes it rather than starting another
        // list.
        assertTrue(display.onOptionsItemSelected(menu.findItem(R.id.action_savedCoords)));
        assertTrue(display.isFinishing());
    }

    @Test
    public void deleteModeAsksThenDeletes() throws Exception {
        saveLocation("Home", 0, "100", "64", "-40");
        saveLocation("Fort", 1, "2", "", "-3");
        SavedCoordsActivity list = openList();
        assertEquals(R.drawable.greenbutton, buttonColour(list));

        press(list.delete_button.getRootView(), "Delete");
        assertEquals(R.drawable.redbutton, buttonColour(list));
        assertEquals("Select items to delete", ShadowToast.getTextOfLatestToast());

        tap(list, 0);
        // The confirmation quotes the tapped row's name.
        assertEquals("Would you like to delete \"Home\"", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(AlertDialog.BUTTON_NEGATIVE); // cancel
        assertEquals("Home Fort", names(list));
        assertEquals(2, savedCount());

        tap(list, 0);
        answer(AlertDialog.BUTTON_POSITIVE); // yes
        assertEquals("Fort", names(list));
        assertEquals(";Fort;16;NA;-24;2;NA;-3;", savedFile());
        assertEquals(1, savedCount());
        // After a deletion the mode returns to 0 and the button returns to green.
        assertEquals(R.drawable.greenbutton, buttonColour(list));
        assertEquals(0, list.mode);

        press(list.delete_button.getRootView(), "Delete");
        // In delete mode Back only leaves the mode; a second Back, outside it, closes the list.
        press(list.delete_button.getRootView(), "Back");
        assertEquals(R.drawable.greenbutton, buttonColour(list));
        assertFalse(list.isFinishing());
        press(list.delete_button.getRootView(), "Back");
        assertTrue(list.isFinishing());
    }

    @Test
    public void deletingOneOfSeveralKeepsTheRestInOrderAndDeletingTheLastEmptiesAll() throws Exception {
        saveLocation("Home", 0, "100", "64", "-40");
        saveLocation("Fort", 1, "2", "", "-3");
        saveLocation("Farm", 0, "-9", "70", "17");
        SavedCoordsActivity list = openList();

        delete(list, 1);
        assertEquals("Home Farm", names(list));
        assertEquals(";Home;100;64;-40;12;64;-5;Farm;-9;70;17;-1;70;2;", savedFile());
        // The per-field arrays shift along with the names, so index 1 now holds Farm: -9 / 8 =
        // -1.125 and 17 / 8 = 2.125 truncate to -1 and 2, and y 70 is kept.
        assertEquals("-9 70 17 -1 70 2", list.over_x[1] + " " + list.over_y[1] + " " + list.over_z[1] + " "
                + list.nether_x[1] + " " + list.nether_y[1] + " " + list.nether_z[1]);

        delete(list, 0);
        delete(list, 0);
        assertEquals("", names(list));
        // Deleting the last entry leaves the file in place but empty and the count at 0, so the
        // menu refuses to open the list again.
        assertEquals("", savedFile());
        assertEquals(0, savedCount());
        assertNull(pickSavedLocations());
        assertEquals("No coordinates saved", ShadowToast.getTextOfLatestToast());
    }
}
