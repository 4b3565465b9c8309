/*
 * Builds menu rows from two resource arrays paired by index: one of labels and one of icon
 * drawables. The constructor resolves the icon ids into a plain int array and releases the
 * TypedArray. Each row reuses simple_list_item_1 with the icon drawn to the left of the text.
 */
package com.renrivik.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrivik.beta.R;

public class MenuOptionsAdapter extends BaseAdapter {
    private Context context;

    private final String[] data;
    private final int[] icons;


    public MenuOptionsAdapter(Context context, int textArrayId, int iconArrayId) {
        this.context = context;
        Resources res = context.getResources();

        data = res.getStringArray(textArrayId);

        TypedArray icons = res.obtainTypedArray(iconArrayId);
        // The row count comes from the label array, so the icon array needs at least as many
        // entries. An entry with no resource reads as 0, which draws no icon.
        this.icons = new int[icons.length()];

        for (int k = 0; k < this.icons.length; k++) {
            this.icons[k] = icons.getResourceId(k, 0);
        }
        // The TypedArray must be recycled once read. The ids copied above stay usable after that.
        icons.recycle();
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int i) {
        return data[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, viewGroup, false);

        TextView textView = (TextView)convertView.findViewById(android.R.id.text1);

        // If there's an icon use it, otherwise use CLEAR
        textView.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
        // The padding sets the gap between the icon and the label.
        textView.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.list_icon_padding));
        textView.setText(data[i]);

        return convertView;
    }


}
