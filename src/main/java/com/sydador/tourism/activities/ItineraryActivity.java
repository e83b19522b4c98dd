package com.sydador.tourism.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sydador.tourism.R;

/**
 * Shows the map layout with the stop list menu.
 */
public class ItineraryActivity extends AppCompatEngagementActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_map);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stop_list_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles no menu items itself; all of them go to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
