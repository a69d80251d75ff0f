/*
 * Fetches the current user's orders through ApiService.getPayList and lists one line per order,
 * reusing the hotline list layout. The adapter wraps the rows list directly, so the callback
 * appends to rows and then notifies the adapter to redraw. ApiService delivers that callback on
 * the main thread, where touching the adapter is allowed.
 */
package net.taldano.highway;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;

import net.taldano.highway.api.ApiService;
import net.taldano.highway.model.PayListResp;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The signed-in user's orders from the backend: amount in yuan and whether it is paid. */
public class PayListActivity extends AppCompatActivity {

    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tellist);
        ((TextView) findViewById(R.id.navigation_title)).setText("支付记录");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);

        AGConnectUser user = AGConnectAuth.getInstance().getCurrentUser();
        // With no signed-in user the request still goes out, with an empty uid.
        String uid = (user != null) ? user.getUid() : "";
        ApiService.getInstance().getPayList(uid).enqueue(new Callback<PayListResp>() {
            @Override
            public void onResponse(Call<PayListResp> call, Response<PayListResp> response) {
                for (PayListResp.Order order : response.body().orders) {
                    // Price is in fen, so dividing by 100.0 gives yuan: 1500 becomes "15.00元". Any
                    // status other than 1 shows as unpaid.
                    rows.add(String.format("%.2f元  ", order.price / 100.0) + (order.status == 1 ? "已支付" : "未支付"));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<PayListResp> call, Throwable t) {
                // On a network failure the list simply stays empty.
                t.printStackTrace();
            }
        });
    }

    public void onBackClick(View view) {
        finish();
    }
}
