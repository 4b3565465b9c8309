/*
 * Feeds a list view with annotations grouped under page headings. The constructor flattens the
 * annotations into items, adding a page item before each run of annotations with the same page
 * index. getView binds either kind into one recycled row layout: icon, title and info line for
 * annotations, only a page title for page items. The public colour fields are applied on every
 * bind.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AnnotationListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Page items, whose annotation and title are null, mixed with annotation items in display
     * order.
     */
    private List<AnnotationListItem> items;
    public int titleColor;
    public int infoColor;

    public AnnotationListAdapter(Context context, List<Annotation> annotations) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Twice the annotation count covers the worst case of one page item per annotation.
        this.items = new ArrayList<>(annotations.size() * 2);
        this.updateItems(annotations);
    }

    /**
     * Input is not sorted, so a page that reappears gets another heading. Pages 0, 0, 1, 0 give
     * heading 0, two annotations, heading 1, one annotation, heading 0, one annotation.
     */
    private void updateItems(List<Annotation> annotations) {
        this.items.clear();
        // Starting at -1 makes the first annotation get a heading unless its own page index is -1.
        int pageIndex = -1;
        for (Annotation annotation : annotations) {
            if (annotation.getPageIndex() != pageIndex) {
                pageIndex = annotation.getPageIndex();
                this.items.add(new AnnotationListItem(pageIndex));
            }
            this.items.add(new AnnotationListItem(annotation));
        }
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.getAnnotationAt(position);
    }

    /**
     * Returns annotation or page marker at selected position.
     */
    public final AnnotationListAdapter.AnnotationListItem getAnnotationAt(int position) {
        // Out-of-range positions return null instead of throwing.
        return position >= 0 && position < this.items.size() ? this.items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, so they change whenever items shift.
        return (long) position;
    }

    @Override
    @SuppressLint("InflateParams")
    public final View getView(int position, View convertView, ViewGroup parent) {
        AnnotationListAdapter.AnnotationItemViewHolder holder;
        // A new row is inflated only when none is passed in for reuse; its holder is kept in the
        // view tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.pspdf__outline_pager_annotation_list_item, null);
            holder = new AnnotationItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AnnotationListAdapter.AnnotationItemViewHolder) convertView.getTag();
        }

        AnnotationListAdapter.AnnotationListItem item = this.items.get(position);
        Annotation annotation = item.annotation;

        String time;
        String date = null;
        if (annotation != null) {
            // Visibility 0 and 8 are View.VISIBLE and View.GONE. The icon is made visible again
            // each time because a recycled row may have shown a page item.
            holder.icon.setVisibility(0);
            Integer resId = AnnotationUtils.getAnnotationIconRes(annotation);
            // Without an icon resource, the icon is cleared so a recycled view shows no previous drawable.
            if (resId != null) {
                Drawable drawable = AppCompatDrawableManager.get().getDrawable(this.context, resId);
                holder.icon.setImageDrawable(drawable);
                holder.icon.setColorFilter(annotation.getColor());
            } else {
                holder.icon.setImageDrawable(null);
                holder.icon.clearColorFilter();
            }

            holder.titleView.setText(item.title);

            String user = annotation.getCreator();
            Date creationDate = annotation.getCreatedDate();
            // Without a creation date both date and time stay null.
            if (creationDate != null) {
                date = DateFormat.getMediumDateFormat(this.context).format(creationDate);
                time = DateFormat.getTimeFormat(this.context).format(creationDate);
            } else {
                time = null;
            }

            // The info line is hidden only when creator, date and time are all empty.
            if (!TextUtils.isEmpty(user) || !TextUtils.isEmpty(date) || !TextUtils.isEmpty(time)) {
                holder.infoView.setVisibility(0);
                holder.infoView.setText(ObjectUtils.join(", ", user, date, time));
                holder.infoView.setTextColor(this.infoColor);
            } else {
                holder.infoView.setVisibility(8);
            }
        } else {
            holder.icon.setVisibility(8);
            holder.infoView.setVisibility(8);
            // The zero-based page index is shown plus one, so index 0 reads as page 1.
            holder.titleView.setText(this.context.getString(R.string.pspdf__annotation_list_page, new Object[]{item.pageIndex + 1}));
        }

        // Changes to titleColor or infoColor show only on rows bound afterwards.
        holder.titleView.setTextColor(this.titleColor);
        return convertView;
    }

    /**
     * Either an annotation with its page index and display title, or a page heading with only a
     * page index.
     */
    public final class AnnotationListItem {

        public final int pageIndex;
        public final Annotation annotation;
        public final String title;

        public AnnotationListItem(Annotation annotation) {
            this.pageIndex = annotation.getPageIndex();
            this.annotation = annotation;
            this.title = AnnotationUtils.getAnnotationDisplayText(AnnotationListAdapter.this.context, annotation);
        }

        public AnnotationListItem(int index) {
            this.pageIndex = index;
            this.annotation = null;
            this.title = null;
        }
    }

    /**
     * Keeps the three child views of a row so rebinding skips findViewById.
     */
    static final class AnnotationItemViewHolder {
        ImageView icon;
        TextView titleView;
        TextView infoView;

        public AnnotationItemViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.pspdf__annotation_list_item_icon);
            this.titleView = (TextView) view.findViewById(R.id.pspdf__annotation_list_item_title);
            this.infoView = (TextView) view.findViewById(R.id.pspdf__annotation_list_item_info);
        }
    }
}
