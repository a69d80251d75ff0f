/*
 * Draws each SetBean by inflating the layout passed to the constructor and filling its icon and
 * name views. That layout must contain views with the ids icon and name.
 */
package net.taldano.highway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.taldano.highway.R;
import net.taldano.highway.bean.SetBean;

import java.util.List;

/**
 * ArrayAdapter of SetBean rows, drawn with the given layout's icon and name views.
 */
public class SetAdapter extends ArrayAdapter<SetBean> {
    private final int resourceId;

    public SetAdapter(Context context, int textViewResourceId, List<SetBean> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SetBean setBean = getItem(position);
        // A new row is inflated on every call and convertView is not used. With a null parent, the
        // layout root's own layout parameters are not applied.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        ImageView imgView = view.findViewById(R.id.icon);
        TextView tvName = view.findViewById(R.id.name);

        imgView.setImageResource(setBean.iconId);
        tvName.setText(setBean.menuName);
        return view;
    }
}
