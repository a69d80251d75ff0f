/*
 * Reads weibo.json from the assets as a JSON array of objects with name and uid, and lists the
 * names. A tap saves that row's uid and name into the "taldano" preferences as citycode and
 * cityname, then closes the screen. The names and uids lists are filled in the same order, so a
 * list position picks matching entries from both.
 */
package net.taldano.highway;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The traffic-police accounts that Home can show. A tap stores the account as the city that
 * HomeFragment loads on its next resume, and closes the list.
 */
public class WeiboListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tellist);
        TextView title = findViewById(R.id.navigation_title);
        title.setText("选择城市");

        final List<String> names = new ArrayList<>();
        final List<String> uids = new ArrayList<>();
        // A read or parse error keeps the items added before it, so a bad entry cuts the list
        // short instead of failing the screen.
        try {
            JSONArray array = new JSONArray(StreamTools.streamToString(getAssets().open("weibo.json")));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                names.add(item.getString("name"));
                uids.add(item.getString("uid"));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sp = getSharedPreferences("taldano", Context.MODE_PRIVATE);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the screen below reads the new city when it resumes.
                sp.edit().putString("citycode", uids.get(position))
                        .putString("cityname", names.get(position)).apply();
                finish();
            }
        });
    }

    public void onBackClick(View view) {
        finish();
    }
}
