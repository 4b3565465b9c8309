/*
 * Supplies one fixed text as a single row that cannot be selected while enabled, and no rows while
 * disabled. The item is always that text and the id is always the one given. A background colour
 * other than white is set on the row view.
 */
package com.renrivik.controls;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.beta.R;

public class SingleValueAdapter extends BaseAdapter
{
    private static final String TAG = "SingleValueAdapter";

    private final String textToShow;
    private final long id;
    private int backgroundColor;
    private final int layout;
    private final int textId;
    private boolean enabled;

    public SingleValueAdapter(String textToShow, long id, int layout, int textId)
    {
        this.textToShow = textToShow;
        this.id = id;
        backgroundColor = Color.WHITE;
        this.layout = layout;
        this.textId = textId;
    }

    public SingleValueAdapter(String textToShow, long id, int layout, int textId, int backgroundColor)
    {
        this(textToShow, id, layout, textId);
        this.backgroundColor = backgroundColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // A recycled view is reused only if it contains a TextView with id name; otherwise the
        // configured layout is inflated.
        if (v == null || !(v.findViewById(R.id.name) instanceof TextView))
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            try
            {
                v = inflater.inflate(layout, null);
            }
            catch (Exception e)
            {
                // An inflation failure is logged and rethrown unchecked.
                Sawyer.e(TAG, e, "Could not inflate chat cell");
                throw new RuntimeException(e);
            }
        }
        final TextView label = (TextView)v.findViewById(textId);
        label.setText(textToShow);
        // White counts as no custom colour, so it is never set and a reused view keeps its current
        // background.
        if (backgroundColor != Color.WHITE)
        {
            v.setBackgroundColor(backgroundColor);
        }
        return v;
    }

    @Override
    public Object getItem(int i)
    {
        return textToShow;
    }

    @Override
    public long getItemId(int i)
    {
        return id;
    }

    @Override
    public int getCount()
    {
        return enabled ? 1 : 0;
    }

    /**
     * Changes the count but does not notify observers, so the list sees the change at its next
     * data refresh.
     */
    public void enable()
    {
        enabled = true;
    }

    public void disable()
    {
        enabled = false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Every row reports disabled, so the list does not let it be selected or clicked.
        return false;
    }

    public boolean isAdapterEnabled()
    {
        return enabled;
    }
}
