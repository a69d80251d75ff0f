/*
 * ArrayAdapter that draws each TelMenuBean with the row layout id given to the constructor,
 * setting the icon, name and number views.
 */
package net.taldano.highway;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TelItemAdapter extends ArrayAdapter {
    /**
     * Row layout id saved for getView to inflate.
     */
    private final int resourceId;
    public TelItemAdapter(Context context, int textViewResourceId, List<TelMenuBean> objects) {
        super(context, textViewResourceId, objects);
        resourceId=textViewResourceId;
    }
    /**
     * Inflates a new row on every call and binds it from the item at position; items must be
     * TelMenuBean, or the cast throws ClassCastException.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TelMenuBean telMenuBean =(TelMenuBean)getItem(position);
        View view= LayoutInflater.from(getContext()).inflate(resourceId,null);
        ImageView imgView= view.findViewById(R.id.icon);
        TextView tvName= view.findViewById(R.id.name);
        TextView tvTel= view.findViewById(R.id.tel);

        imgView.setImageResource(telMenuBean.iconId);
        tvName.setText(telMenuBean.name);
        tvTel.setText(telMenuBean.tel);
        return view;
    }
}
