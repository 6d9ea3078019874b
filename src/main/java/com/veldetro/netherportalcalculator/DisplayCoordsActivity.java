package com.veldetro.netherportalcalculator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows one saved location passed in by SavedCoordsActivity. Nothing here reads or writes the save
 * file.
 */
public class DisplayCoordsActivity extends ActionBarActivity {

    public TextView locname, overx, overy, overz, netherx, nethery, netherz;
    String[] loc_values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_coords);
        Intent intent = getIntent();
        // Expects seven strings in this order: name, overworld x, y, z, then nether x, y, z.
        // Either y may be "NA" when no y was entered.
        loc_values = intent.getStringArrayExtra(SavedCoordsActivity.LOC_VALUES);
        declareAllViews();
        setAllTextFields();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_display_coords, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_savedCoords:
                openSavedCoords();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    public void declareAllViews(){

        locname = (TextView) findViewById(R.id.loc_name_textView);
        overx = (TextView) findViewById(R.id.over_x_textView);
        overy = (TextView) findViewById(R.id.over_y_textView);
        overz = (TextView) findViewById(R.id.over_z_textView);
        netherx = (TextView) findViewById(R.id.nether_x_textView);
        nethery = (TextView) findViewById(R.id.nether_y_textView);
        netherz = (TextView) findViewById(R.id.nether_z_textView);

    }// end declareAllViews

    public void setAllTextFields(){

        // Only the displayed name is upper-cased; the stored name keeps its case.
        locname.setText(loc_values[0].toUpperCase());
        overx.setText(loc_values[1]);
        overy.setText(loc_values[2]);
        overz.setText(loc_values[3]);
        netherx.setText(loc_values[4]);
        nethery.setText(loc_values[5]);
        netherz.setText(loc_values[6]);

    }// end setAllTextFields

    /**
     * Finishing returns to the saved-locations list, the only screen shown starting this one.
     */
    public void openSavedCoords(){
        finish();
    }

}// end class
