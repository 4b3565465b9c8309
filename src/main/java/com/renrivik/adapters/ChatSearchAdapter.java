/*
 * Shows chat search results, rooms and users, in a RecyclerView and narrows them as the user
 * types. The constructor copies the items, builds a searcher over that copy, and fills visibleData
 * with every item, sorted and decorated as for an empty query. The Filter from getFilter searches
 * and sorts in performFiltering. publishResults then decorates the results for the same query,
 * swaps visibleData and redraws. Rows bind from visibleData. Clicks and the check mark go through
 * the OnItemClickListener, which must be set before rows bind because it is used without a null
 * check.
 */
package com.renrivik.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivik.beta.R;
import com.renrivik.search.ChatItemHighlighter;
import com.renrivik.search.ChatItemSearcher;
import com.renrivik.search.ChatItemSorter;
import com.renrivik.search.RoomSearchItem;
import com.renrivik.search.SearchResultDecorator;
import com.renrivik.search.SearchResultListItem;
import com.renrivik.search.UserSearchItem;
import com.renrivik.services.AppStateManager;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.DrawableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings({"unchecked"})
public class ChatSearchAdapter extends RecyclerView.Adapter<ChatSearchAdapter.SearchResultViewHolder> implements Filterable {

    // onItemClick receives the undecorated item and the row view. isItemSelected decides whether a
    // user row shows its check mark.
    public interface OnItemClickListener {

        void onItemClick(SearchResultListItem item, View v);

        boolean isItemSelected(SearchResultListItem item);

    }

    // data is the full, unfiltered copy. visibleData holds one decorator per shown item, in
    // display order, and every position refers to it.
    List<SearchResultListItem> data = Collections.emptyList();
    List<SearchResultDecorator> visibleData = Collections.emptyList();

    private LayoutInflater inflater;
    private Context context;
    private Filter filter;
    private OnItemClickListener listener;
    private ChatItemSearcher searcher;
    private AvatarProvider avatarProvider;
    // Extra margin in pixels, applied only to the last row. It stays zero until setBottomMargin is
    // called.
    private int bottomMargin;

    public ChatSearchAdapter(Context context, List<SearchResultListItem> data, AppStateManager appState, AvatarProvider avatarProvider) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Sort the data and create our initial list
        this.data = new ArrayList(data);
        // The searcher is built over the adapter's own copy, not the caller's list.
        searcher = new ChatItemSearcher(this.data);
        // Sorting and decorating with an empty query fills the list before any filter has run.
        visibleData = highlightItemsForQuery(new ChatItemSorter().sortSearchResults(this.data, ""), "");

        this.avatarProvider = avatarProvider;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the extra space given below the last row of the list.
     */
    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
        // Rebinding every row lets the current last row pick up the new margin.
        notifyDataSetChanged();
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_custom_row, parent, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchResultViewHolder holder, int position) {

        // The decorator is captured for the click listener, so a click reports the item this row
        // was bound to.
        final SearchResultDecorator current = visibleData.get(position);
        setUpViewHolder(holder, current);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(current.getItem(), holder.itemView);
            }
        });


        // Only the last row gets the extra bottom margin
        ViewGroup.MarginLayoutParams mlp = ((ViewGroup.MarginLayoutParams) holder.layout.getLayoutParams());
        // Holders are recycled, so every other row must be reset to 0. Otherwise a holder once
        // used for the last row would keep the extra margin. For example, with 5 rows only
        // position 4 gets bottomMargin.
        if (position == (visibleData.size()- 1)) {
            mlp.bottomMargin = bottomMargin;
        } else {
            mlp.bottomMargin = 0;
        }


        DrawableUtils.addRipplesToView(context, holder.layout);

    }


    // The type code picks the row layout: 1 is treated as a room and 2 as a user. The casts rely
    // on getType matching the item's class.
    private void setUpViewHolder(SearchResultViewHolder holder, SearchResultDecorator current) {
        SearchResultListItem item = current.getItem();

        // Set the avatar
        avatarProvider.setAvatarOnImageView(item.getJid(), holder.avatar);

        holder.checked.setColorFilter(context.getResources().getColor(R.color.colorPrimary));

        holder.title.setText(current.getDisplayTitle());
        switch (item.getType()) {
            case 1: // room
                RoomSearchItem roomSearchItem = ((RoomSearchItem) item);
                holder.presence.setVisibility(View.GONE);
                holder.checked.setVisibility(View.GONE);
                String topic = roomSearchItem.getTopic();
                // A null or empty topic hides the subtext instead of showing a blank line.
                if (StringUtils.isNotEmpty(topic)) {
                    holder.subText.setText(topic);
                    holder.subText.setVisibility(View.VISIBLE);
                } else {
                    holder.subText.setVisibility(View.GONE);
                }
                break;
            case 2: // user
                UserSearchItem userSearchItem = ((UserSearchItem) item);
                holder.presence.setVisibility(View.VISIBLE);
                holder.presence.setImageResource(DrawableUtils.getPresenceIcon(userSearchItem.getStatus()));
                holder.subText.setText(userSearchItem.getStatus().getAvailabilityText());
                holder.subText.setVisibility(View.VISIBLE);
                // Only user rows can show the check mark, and the listener decides it on each
                // bind.
                holder.checked.setVisibility(listener.isItemSelected(item) ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    // The index is a position in the filtered, displayed list, not in the full data.
    public SearchResultDecorator getItem(int index) {
        return visibleData.get(index);
    }

    @Override
    public int getItemCount() {
        return visibleData.size();
    }

    @Override
    public Filter getFilter() {
        // The Filter is created on first request and reused afterwards, so every query goes
        // through the same searcher.
        if(filter == null) {

            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String charText = constraint.toString();
                    FilterResults filterResults = new FilterResults();

                    // This is where we do the filtering. The filtering is done in the background!
                    // Use the searcher to get the filtered list and run it through the sorter
                    List<SearchResultListItem> results = searcher.itemsMatchingQuery(charText);

                    // The sorter is given the query, so the ordering can depend on what was typed.
                    results = new ChatItemSorter().sortSearchResults(results, charText);

                    filterResults.count = results.size();
                    filterResults.values = results;
                    return filterResults;
                }

                // publishResults replaces visibleData with a new list rather than editing the one
                // being displayed. Highlighting uses the same constraint the search used.
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Add any highlighting to the filtered results
                    visibleData = highlightItemsForQuery((List<SearchResultListItem>) results.values, constraint.toString());

                    // This is where we tell the adapter to update the views with the newly filtered data
                    notifyDataSetChanged();
                }
            };
        }

        return filter;
    }

    // Builds one decorator per item, in the same order, with a single highlighter for the query.
    // An empty list yields an empty list.
    private List<SearchResultDecorator> highlightItemsForQuery(List<SearchResultListItem> list, String query) {
        List<SearchResultDecorator> highlightedList = new ArrayList(list.size());
        ChatItemHighlighter highlighter = new ChatItemHighlighter(query);

        for (SearchResultListItem item : list) {
            highlightedList.add(highlighter.decorateItem(item));
        }

        return highlightedList;
    }

    // Looks up the row's child views once, by id from search_custom_row, so binds do not search
    // the view tree again.
    class SearchResultViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subText;
        ImageView avatar;
        RelativeLayout layout;

        ImageView presence;
        ImageView checked;

        public SearchResultViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.name);
            subText = (TextView) itemView.findViewById(R.id.subtext);
            avatar = (ImageView) itemView.findViewById(R.id.icon);
            layout = (RelativeLayout) itemView.findViewById(R.id.search_cell_layout);
            presence = (ImageView)itemView.findViewById(R.id.presence_icon);
            checked = (ImageView) itemView.findViewById(R.id.checked);
        }
    }
}
