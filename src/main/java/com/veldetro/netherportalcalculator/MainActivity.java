package com.veldetro.netherportalcalculator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Calculator screen. It converts x and z between overworld and nether at 8 to 1 and keeps y as
 * entered. It appends named results to the private file "SavedCoords", and the record count is
 * kept in the "UsageLog" preference "coordsnum".
 */
public class MainActivity extends ActionBarActivity {

    //class elements
    public EditText x_editText, y_editText, z_editText, loc_editText;
    public TextView x_textView, y_textView, z_textView;
    public TableLayout main_layout;
    public Spinner direction_spinner;
    public InputMethodManager inputManager;
    public Button Calc_Button, Reset_Button;
    SharedPreferences uselog;
    SharedPreferences.Editor logeditor;

    //variables
    public int in_x, in_y, in_z, out_x, out_y, out_z, dir;
    /**
     * The direction of the last calculation that reached the text views. writeToFile orders the
     * record by it, so a later spinner change does not swap overworld and nether values.
     */
    public int calc_dir;
    /**
     * coordsfilled gates saving. It is set only after a calculation that reaches the text views,
     * and cleared by Reset and when a calculation starts to overwrite the values.
     */
    public boolean y_in_use, coordsfilled;
    final Context context = this;
    AlertDialog y_error_box, missing_number_box, save_loc_dialog;
    /**
     * Set by the "continue" answer to the build-limit warning so an out-of-range y is accepted. It
     * stays set until Reset.
     */
    public boolean y_ok = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        defineActivityVars();
        createMissingNumber();
        createDisplayYerror();
        createSaveLoc();
    }// end onCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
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
            // This screen is the calculator, so the item is consumed with no action.
            case R.id.action_calcCoords:
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /*
        Enters inputted values into variables then performs math based on calculation direction and
        updates textViews with results
     */
    public void CalculateCoords(View view) {
        //Hide keyboard
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        //Make sure x and z have been entered
        if (!x_editText.getText().toString().equals("") && !z_editText.getText().toString().equals("")) {

            //sets if y was entered
            y_in_use = !y_editText.getText().toString().equals("");
            coordsfilled = false;

            //make nums
            try {
                in_x = Integer.parseInt(x_editText.getText().toString());
                in_z = Integer.parseInt(z_editText.getText().toString());
            } catch (NumberFormatException e) {
                // A lone "-" or a number beyond int range is not a coordinate.
                missing_number_box.show();
                return;
            }

            //perform calculations depending on direction
            if (dir == 0) {
                // Integer division truncates toward zero: 100 gives 12, -100 gives -12 and 7 gives
                // 0.
                out_x = in_x / 8;
                out_z = in_z / 8;
            } else {
                // Example: nether 12 gives overworld 96.
                out_x = in_x * 8;
                out_z = in_z * 8;
            }//end if/else dir

            //If y is entered, keep it unchanged and make sure it is within build limit
            if (y_in_use) {
                //read y
                try {
                    in_y = Integer.parseInt(y_editText.getText().toString());
                } catch (NumberFormatException e) {
                    y_error_box.show();
                    return;
                }

                //check if in build limit
                if ((in_y >= 0 && in_y <= 255) || y_ok) {
                    //set out_y to be in_y and move on to update textViews
                    out_y = in_y;
                } else {
                    //display y_error_box
                    System.out.println("build limit error");
                    // Returns before any text view changes, with saving off. Choosing "continue"
                    // reruns the calculation with y_ok set.
                    y_error_box.show();
                    return;
                }//end y in build limit if

            }//end y_in_use if


            //Setting textViews to reflect results
            x_textView.setText(Integer.toString(out_x));

            //update y if y in use
            if (y_in_use) {
                y_textView.setText(Integer.toString(out_y));
            } else {
                // Blank rather than "0" shows that no y was entered.
                y_textView.setText("");
            }//end y_in_use if/else

            z_textView.setText(Integer.toString(out_z));

            //allow you to save
            calc_dir = dir;
            coordsfilled = true;

        } else {
            //if something is missing display missing number dialog
            System.out.println("Running dispMissingNum");
            missing_number_box.show();
        }//end if nums are entered

    }//end CalculateCoords

    /*
        Resets all editTexts to blank, reset textViews to 0 and y_ok false
     */
    public void Reset(View view) {

        //reset y_ok
        y_ok = false;
        // Clearing coordsfilled stops a reset screen from being saved.
        coordsfilled = false;

        //editText reset
        x_editText.setText("");
        y_editText.setText("");
        z_editText.setText("");

        //textView reset
        x_textView.setText("0");
        y_textView.setText("0");
        z_textView.setText("0");

    }// end Reset

    public void openSavedCoords(){

        //launches savedCoords Activity if there are numbers saved

        if(uselog.getInt("coordsnum", 0) > 0){ //if statement runs if there are saved coordinates

            // The stored count, not the file, decides whether the list opens. SavedCoordsActivity
            // parses exactly that many records.
            Intent savedCoordsintent = new Intent(this, SavedCoordsActivity.class);
            this.startActivity(savedCoordsintent);

        }else{ //else statement runs if there are no saved coordinates

            Toast toast = Toast.makeText(this, "No coordinates saved", Toast.LENGTH_LONG);
            toast.show();

        }//end saved variables if/else

    }// end openSavedCoords

    /**
     * Save button handler. It only opens the naming dialog once a calculation has succeeded.
     */
    public void saveName(View view) {
        // If values are filled, name them
        if (coordsfilled) {
            save_loc_dialog.show();
        } else {
            Toast toast = Toast.makeText(this, "Must fill in coordinates first", Toast.LENGTH_LONG);
            toast.show();
        }//end if
    }// end saveName


    public void closeSaveLoc(View view) {
        //close prompt and cancel naming location
        loc_editText.setText("");
        save_loc_dialog.dismiss();
    }// end closeSaveLoc

    /**
     * Appends one record to "SavedCoords" using the in_ and out_ values of the last calculation,
     * not the current field text. The file is ";" followed by records of the form
     * name;overX;overY;overZ;netherX;netherY;netherZ; with a ";" after each field. Overworld
     * values always come first whatever the direction, and y is "NA" when none was entered.
     * Example first save, overworld 100, 64, -40: ";Home;100;64;-40;12;64;-5;". Later records need
     * no leading ";" because every record already ends with one. The name must be non-empty and
     * free of ";", since ";" separates fields and the reader cannot parse an empty field.
     */
    public void writeToFile(View view) {

        //StringBuffer for the output results (coordinates)
        StringBuffer out_string = new StringBuffer();

        //dismisses save coordinates dialog
        save_loc_dialog.dismiss();

        //setting the name of the location the user wants to set
        String name = loc_editText.getText().toString();

        //if statements to check name for errors
        if(name.equals("")){ //if no name entered

            //display error
            Toast toast = Toast.makeText(this, "Must Enter a name", Toast.LENGTH_LONG);
            toast.show();

        }else if (name.contains(";")){ //if semicolon in name

            //display error
            Toast toast = Toast.makeText(this, "Name may not contain semicolon (;)", Toast.LENGTH_LONG);
            toast.show();
            loc_editText.setText("");

        }else{ //name is suitable to save (progress continues)

            //Read existing saved locations
            if(uselog.getInt("coordsnum", 0) > 0){ //if statement runs only if there are existing saved locations

                // The whole existing file is read first because openFileOutput with MODE_PRIVATE
                // below replaces its contents rather than appending.
                FileInputStream fin = null;
                try {
                    fin = openFileInput("SavedCoords");
                    // Read as text in the charset that getBytes() below writes with.
                    InputStreamReader reader = new InputStreamReader(fin);
                    int readchar;
                    while((readchar = reader.read()) != -1){
                        out_string.append((char) readchar);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }// end existing saved coordinates read

            }// end if (num of coords > 0)

            //separator character
            char separator = ';';

            //adds a semicolon to the start of the file if it is first entry
            if(uselog.getInt("coordsnum", 0) < 1)
                out_string.append(separator);

            //adding name of location to buffer
            out_string.append(name);

            //adds coordinates to buffer depending on direction and if y is in use
            if(calc_dir == 0){ //if going from over world to nether
                if(y_in_use){ //if y is entered

                    // calc_dir 0 means the input was overworld, so the inputs are written first.
                    out_string.append(";" + in_x +";" + in_y + ";" +  in_z);
                    out_string.append(";" + out_x + ";" + out_y + ";" + out_z + ";");

                }else{ //if y is not being considered
                    out_string.append(";" + in_x +";NA;" + in_z);
                    out_string.append(";" + out_x + ";NA;" + out_z + ";");
                }//end y_in_use if

            }else{ //else account for going from nether to over world
                if(y_in_use){

                    // Going nether to overworld, the outputs are the overworld values, so they are
                    // written first to keep the record order fixed.
                    out_string.append(";" + out_x +";" + out_y + ";" +  out_z);
                    out_string.append(";" + in_x + ";" + in_y + ";" + in_z + ";");

                }else{
                    out_string.append(";" + out_x +";NA;" + out_z);
                    out_string.append(";" + in_x + ";NA;" + in_z + ";");
                }//end y_in_use if

            }//end if regarding overworld to nether and vise versa

            //writing to the file
            FileOutputStream fout = null;
            try {
                fout = openFileOutput("SavedCoords", Context.MODE_PRIVATE);
                fout.write(out_string.toString().getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //increments number of locations saved and commits
            logeditor.putInt("coordsnum", (uselog.getInt("coordsnum", 0)) + 1);
            // The count rises only after the write. It must equal the number of records in the
            // file, because the reader parses exactly that many.
            logeditor.commit();

            //Toast displayed to user so they know their location has been saved, clears editText
            Toast toast = Toast.makeText(this, "Coordinates saved", Toast.LENGTH_LONG);
            toast.show();
            loc_editText.setText("");

            //resets the app UI
            Reset_Button.performClick();

        }//end if no name
    }// end writeToFile

    /**
     * Called from the spinner listener each time dir changes.
     */
    public void changeBackground(){
        //detects the selected direction of conversion and changes the background
        if(dir == 0){
            main_layout.setBackgroundResource(R.drawable.over_nether);
        }else{
            main_layout.setBackgroundResource(R.drawable.nether_over);
        }//end if over to/from nether

    }// end changeBackground

    public void defineActivityVars(){
        coordsfilled = false;
        uselog = getSharedPreferences("UsageLog", Context.MODE_PRIVATE);
        logeditor = uselog.edit();
        //Define layout objects
        main_layout = (TableLayout) findViewById(R.id.mainLayout);
        Calc_Button = (Button) findViewById(R.id.Calc_Button);
        Reset_Button = (Button) findViewById(R.id.Reset_Button);

        //Define editText objects
        x_editText = (EditText) findViewById(R.id.x_editText);
        y_editText = (EditText) findViewById(R.id.y_editText);
        z_editText = (EditText) findViewById(R.id.z_editText);

        //Define textView objects
        x_textView = (TextView) findViewById(R.id.x_textView);
        y_textView = (TextView) findViewById(R.id.y_textView);
        z_textView = (TextView) findViewById(R.id.z_textView);

        //Define Spinner object
        direction_spinner = (Spinner) findViewById(R.id.spinner);
        direction_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // dir is the spinner position: 0 converts overworld to nether, and any other value
                // converts nether to overworld.
                dir = position;
                changeBackground();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //defines the keyboard input manager
        inputManager = (InputMethodManager) this.getSystemService(MainActivity.INPUT_METHOD_SERVICE);

        //Makes pushing done in the z coordinate, call the calculate function
        z_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action presses Calculate. Other actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Calc_Button.performClick();
                    handled = true;
                }
                return handled;
            }
        });// end listener
    }// end defineActivityVars

    /**
     * Built once in onCreate and reused for every missing x or z.
     */
    public void createMissingNumber(){
        // creating dialog that pops up if x and z aren't filled
        AlertDialog.Builder missing_num_builder = new AlertDialog.Builder(context);

        //set title
        missing_num_builder.setTitle("Error:");

        //Set possible responses
        missing_num_builder.setMessage("Both x and z coordinates must be entered")
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });//end ok

        missing_number_box = missing_num_builder.create();

    }// end createMissingNumber

    public void createDisplayYerror(){
        // creating dialog that pops up if y is invalid(outside of build limit)
        AlertDialog.Builder y_error_builder = new AlertDialog.Builder(context);

        //set title
        y_error_builder.setTitle("Warning:");

        //Set possible responses
        y_error_builder.setMessage("Your y coordinate may be outside build limit (0 to 255)")
                .setCancelable(false)
                .setPositiveButton("fix", new DialogInterface.OnClickListener() {
                    // "fix" clears only y so it can be re-entered; x and z are kept.
                    public void onClick(DialogInterface dialog, int id) {
                        y_editText.setText("");
                        dialog.cancel();
                    }
                })//end fix
                .setNegativeButton("continue", new DialogInterface.OnClickListener() {
                    // y_ok must be set before the click so the rerun skips the build-limit check.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        y_ok = true;
                        Calc_Button.performClick();
                    }
                });//end continue

        y_error_box = y_error_builder.create();

    }// end createDisplayYerror

    public void createSaveLoc(){
        // get dialog_save_loc view
        LayoutInflater inflater = LayoutInflater.from(context);
        // loc_editText lives inside this inflated dialog view, so it exists only after
        // createSaveLoc has run in onCreate.
        View promptsView = inflater.inflate(R.layout.dialog_save_loc, null);

        // create alert dialog builder
        AlertDialog.Builder create_save_builder = new AlertDialog.Builder(context);

        //set title
        create_save_builder.setTitle("Save Location");

        // set dialog_save_loc view to alertdialog builder
        create_save_builder.setView(promptsView);

        //define loc_editText
        loc_editText = (EditText) promptsView.findViewById(R.id.loc_editText);

        //create a save_loc_dialog to add location to saved list
        save_loc_dialog = create_save_builder.create();

    }// end createSaveLoc

}// end class
