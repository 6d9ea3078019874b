package com.veldetro.netherportalcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Lists saved locations from "SavedCoords". In mode 0 a tap opens the location in
 * DisplayCoordsActivity. In mode 1 it asks to delete the tapped one, and selection -1 means none
 * is chosen.
 */
public class SavedCoordsActivity extends Activity implements AdapterView.OnItemClickListener{

    /**
     * Extra key shared with DisplayCoordsActivity for the seven-string location array.
     */
    public static final  String LOC_VALUES = "com.veldetro.netherportalcalculator.LOC_MESSAGE";

    ListView listview;
    Button delete_button;

    public StringBuffer in_string = new StringBuffer();
    public StringBuffer out_string;

    public Context context = this;
    public AlertDialog delete_box;
    public SharedPreferences uselog;
    public SharedPreferences.Editor logeditor;

    //name and coordinates of each location
    public String[] Name, over_x, over_y, over_z, nether_x, nether_y, nether_z;

    //number of savedCoordinates, current mode and selected item
    public int num_coords, mode, selection;

    //used for finding each name and coordinate
    public int j1 = 0, j2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_coords);

        //setting mode
        mode = 0;

        //select item -1 is none selected
        selection = -1;

       delete_button = (Button) findViewById(R.id.delete_button);

        //Define usage log
        uselog = getSharedPreferences("UsageLog", MODE_PRIVATE);
        logeditor = uselog.edit();

        //create delete dialog box
        createDeleteDialog();

        //read the saved coordinates file
        readCoordsFile();

        //set the values into the string arrays
        setValues();

        //creating listview
        listview = (ListView) findViewById(R.id.listview);
        //creating array adapter
        ArrayAdapter<String> locations = new ArrayAdapter<String>(this, R.layout.single_row, R.id.name_textView, Name);
        //setting the adapter
        listview.setAdapter(locations);
        listview.setOnItemClickListener(this);

    }

    /**
     * Replaces in_string with the whole file, read as text in the charset that writeToFile uses.
     * With no file the activity finishes and in_string is left as it was.
     */
    public void readCoordsFile(){
        //reading saved locations from file

        StringBuffer read_file = new StringBuffer();

        FileInputStream fin = null;
        try {
            fin = openFileInput("SavedCoords");
            InputStreamReader reader = new InputStreamReader(fin);
            int readchar;

            //reading the file into read_file
            while((readchar = reader.read()) != -1){
                read_file.append((char) readchar);
            }//end while

        } catch (FileNotFoundException e) {
            finish();
            return;
        } catch (IOException e) {
            finish();
        }

        try {
            fin.close();
        } catch (IOException e) {
            finish();
        }

        in_string = read_file;

    }// end readCoordsFile

    /**
     * Parses exactly "coordsnum" records, so the count and the file must agree. Each record has
     * seven fields: name, overworld x, y, z, then nether x, y, z.
     */
    public void setValues(){

        //setting the number of locations saved in the log
        num_coords = uselog.getInt("coordsnum", 0);

        //initializing all arrays to be the length of num_coords
        Name = new String[num_coords];
        over_x = new String[num_coords];
        over_y = new String[num_coords];
        over_z = new String[num_coords];
        nether_x = new String[num_coords];
        nether_y = new String[num_coords];
        nether_z = new String[num_coords];

        /*
        Iterates through the in_string and finds the the name and each coordinate between two semicolons
        sets j2 to place semicolon, set j1 to previous semicolon (this is place before semicolon + 1
        and juts before value of interest), then looks for j2 until next semicolon
         */
        for(int j = 0; j < num_coords; j++){
            //location name
            findIndex();
            Name[j] = in_string.substring(j1, j2);
            j1 = j2;


            //overworld x coordinate
            findIndex();
            over_x[j] = in_string.substring(j1, j2);
            j1 = j2;

            //overworld y coordinate
            findIndex();
            over_y[j] = in_string.substring(j1, j2);
            j1 = j2;

            //overworld z coordinate
            findIndex();
            over_z[j] = in_string.substring(j1, j2);
            j1 = j2;

            //nether x coordinate
            findIndex();
            nether_x[j] = in_string.substring(j1, j2);
            j1 = j2;

            //nether y coordinate
            findIndex();
            nether_y[j] = in_string.substring(j1, j2);
            j1 = j2;

            //nether z coordinate
            findIndex();
            // j1 is not advanced here. The next findIndex starts inside this field and scans to
            // the ";" after it.
            nether_z[j] = in_string.substring(j1, j2);

        }//end for
    }// end setValues

    /**
     * j1 is the read position in in_string and persists between calls, so it must be 0 before a
     * fresh parse. This moves j1 to the first character after the next ";" and j2 to the ";" that
     * follows. j2 starts one past j1, so every field must be at least one character long. Example:
     * in ";Home;100;" from j1 = 0, j1 becomes 1 and j2 becomes 5, giving "Home".
     */
    public void findIndex(){
        //finding first semicolon
        while(in_string.charAt(j1) != ';')
            j1++;

        //moves j1 past the semicolon and places j2 at the next semicolon
        j1++;
        j2 = j1 + 1;

        while(in_string.charAt(j2) != ';')
            j2++;

    }// end findIndex

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //if mode is 0 display coordinates, else delete coordinate

        if(mode == 0){ //if mode = 0, display coordinates

            //launch activity to display coordinates
            Intent displayCoordsIntent = new Intent(this, DisplayCoordsActivity.class);
            //creates the string array of relevant data to be used in next activity
            String[] loc_values = {Name[position], over_x[position], over_y[position], over_z[position], nether_x[position], nether_y[position], nether_z[position]};
            // The array order must match what DisplayCoordsActivity reads.
            displayCoordsIntent.putExtra(LOC_VALUES, loc_values);
            startActivity(displayCoordsIntent);

        }else{ // prompt user to see if they want to delete location
            // Kept so the dialog's "yes" handler knows which row to drop.
            selection = position;
            delete_box.setMessage("Would you like to delete \"" + Name[position] + "\"");
            delete_box.show();
        } //end mode decision


    }//end onItemClick

    public void goBack(View view){
        //if delete mode, switch back to view mode, else close saved coordinate activity
        if(mode == 0){
            finish();
        }else{
            mode = 0;
            delete_button.setBackgroundResource(R.drawable.greenbutton);
        }//end go back or change mode

    }//end go back

    public void changeMode(View view){
        //if not selecting locations for delete, change mode to 1, else change mode to 0

        if(mode == 0){
            mode = 1;
            delete_button.setBackgroundResource(R.drawable.redbutton);
            Toast toast = Toast.makeText(this, "Select items to delete", Toast.LENGTH_LONG);
            toast.show();
        }else{
            mode = 0;
            delete_button.setBackgroundResource(R.drawable.greenbutton);
        }//end if mode

    }// end changeMode

    public void createDeleteDialog(){
        // creating dialog that asks to confirm deleting the selected location
        AlertDialog.Builder delete_builder = new AlertDialog.Builder(context);

        //set title
        delete_builder.setTitle("Warning!");

        //Set possible responses
        delete_builder.setMessage("Would you like to delete seleted location?")
                .setCancelable(false)
                .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //delete from both the list and coordinates save file, then leave delete mode
                        deleteSelectedItem();
                        delete_button.performClick();
                        dialog.cancel();
                    }// end delete selected item
                })//end yes
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //clears the selection and cancels
                        selection = -1;
                        dialog.cancel();
                    }//end go back
                });//end cancel

        delete_box = delete_builder.create();

    }// end createDeleteDialog

    /**
     * Rebuilds the file without the selected record and lowers the count. It then rereads and
     * reparses so the arrays and the list match the new file.
     */
    public void deleteSelectedItem(){
        System.out.println("num of coords: " + num_coords);
        System.out.println("selection: " + selection);
        System.out.println("Out String: " + out_string);
        out_string = new StringBuffer();
        //appending all values to string buffer except for the selection value

        for(int i = 0; i < num_coords; i++){

            if(i != selection){ //if i is not the selection add all corresponding values

                // Each kept record starts with ";", so records join as "...;netherZ;Name;..." with
                // no extra separator.
                out_string.append(";" + Name[i] + ";");
                out_string.append(over_x[i] + ";" + over_y[i] + ";" + over_z[i] + ";");
                out_string.append(nether_x[i] + ";" + nether_y[i] + ";" + nether_z[i]);

            }//end if not selection

        }//end for

        //adds a trailing semicolon if file will not be empty after write
        if(num_coords > 1)
            out_string.append(";");

        // With one record left the file becomes ";A;1;2;3;4;5;6;". Deleting the last record leaves
        // an empty file and a count of 0.
        logeditor.putInt("coordsnum", (num_coords - 1));
        logeditor.commit();

        writeToFile();

        System.out.println("num of coords " + uselog.getInt("coordsnum", -1));
        System.out.println("new string: " + out_string);

        // Parsing restarts from the beginning of the rewritten contents.
        j1 = 0;

        readCoordsFile();

        setValues();

        //creating array adapter
        ArrayAdapter<String> locations = new ArrayAdapter<String>(this, R.layout.single_row, R.id.name_textView, Name);
        //setting the adapter
        listview.setAdapter(locations);

    }// end deleteSelectedItem

    /**
     * MODE_PRIVATE replaces the whole file with out_string.
     */
    public void writeToFile(){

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

    }

}
