/*
 * Lists the locations VpnManager holds by display name; tapping one makes it the current location
 * and closes the screen.
 */
package pro.rennotec.onevpnandroid.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vpn.superfastvpn.vpn.fast.R;

import java.util.ArrayList;
import java.util.List;

import pro.rennotec.onevpnandroid.manager.VpnManager;
import pro.rennotec.onevpnandroid.object.Location;

// This is the screen to choose the location to connect to

public class ServerListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);

        // Read once when the screen opens, so locations loaded later show only when it opens
        // again; final so the click listener can use it.
        final List<Location> locations = VpnManager.getInstance().getLocations();
        List<String> names = new ArrayList<>();
        // Names are added in list order, so a row's position indexes the same entry in locations,
        // e.g. row 1 is locations.get(1).
        for (Location location : locations) {
            names.add(location.getDisplayName());
        }

        ListView listView = (ListView) findViewById(R.id.server_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VpnManager.getInstance().setCurrentLocation(locations.get(position));
                finish();
            }
        });
    }
}
