/*
 * Backs a list of emoticon suggestions that can be narrowed by shortcut text. subscribeToRepo
 * subscribes to the emoticon observable on the io scheduler and handles each emitted collection on
 * the main thread. populateEmoticons adds the static emoticons, keeps the delimited ones, sorts
 * them and shows all of them. updateShortcutNameFilter narrows the shown list by a
 * case-insensitive substring of the shortcut. The list stays empty until subscribeToRepo has
 * delivered a collection, and onDestroy stops further updates.
 */
package com.renrivik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.beta.R;
import com.renrivik.data.EmoticonAutocompleteLoader;
import com.renrivik.model.Emoticon;
import com.renrivik.repositories.StaticEmoticons;
import com.renrivik.util.LogErrorAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EmoticonAdapter extends BaseAdapter {

    private static final String TAG = EmoticonAdapter.class.getSimpleName();

    EmoticonAutocompleteLoader loader;
    private Observable<? extends Collection<Emoticon>> emoticons;
    /**
     * Subscription work runs on the io scheduler. Results arrive on the Android main thread, so
     * the lists change and notifyDataSetChanged is called on the UI thread.
     */
    Scheduler mainThread = AndroidSchedulers.mainThread();
    Scheduler separateThread = Schedulers.io();

    private List<Emoticon> allEmoticons = new ArrayList<>(0);
    private List<Emoticon> filteredEmoticons = new ArrayList<>(0);

    private CompositeSubscription subscriptions = new CompositeSubscription();


    public EmoticonAdapter(Observable<? extends Collection<Emoticon>> emoticons, EmoticonAutocompleteLoader loader) {
        this.loader = loader;
        this.emoticons = emoticons;
    }

    public void subscribeToRepo() {
        Subscription sub = emoticons.subscribeOn(separateThread)
                                .observeOn(mainThread)
                                .subscribe(new Action1<Collection<Emoticon>>() {
                                    @Override
                                    public void call(Collection<Emoticon> emoticons) {
                                        populateEmoticons(emoticons);
                                    }
                                }, new LogErrorAction(TAG, "Error getting emoticon update."));

        // The subscription is kept so onDestroy can cancel it. Each call to subscribeToRepo adds
        // another subscription.
        subscriptions.add(sub);
    }

    /**
     * The filter always rescans allEmoticons, so a shorter query widens the list again. For
     * example, "sm" keeps "smile" and "SMirk". A null name matches nothing under
     * containsIgnoreCase.
     */
    public void updateShortcutNameFilter(String shortcutName) {
        Sawyer.d(TAG, "Filtering emoticon list with: %s", shortcutName);
        filteredEmoticons.clear();
        for (Emoticon e: allEmoticons) {
            if (StringUtils.containsIgnoreCase(e.shortcut, shortcutName)) {
                filteredEmoticons.add(e);
            }
        }
        notifyDataSetChanged();
    }

    private void populateEmoticons(Collection<Emoticon> emoticons) {
        // The static emoticons are added into the emitted collection itself, so that collection
        // must support addAll.
        emoticons.addAll(StaticEmoticons.EMOTICONS);
        allEmoticons.clear();
        for (Emoticon e: emoticons) {
            if (e.isDelimited()) {
                allEmoticons.add(e);
            }
        }
        // The order comes from Emoticon's natural ordering.
        Collections.sort(allEmoticons);
        // Each new emission resets any active filter to the full list.
        filteredEmoticons.clear();
        filteredEmoticons.addAll(allEmoticons);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredEmoticons.size();
    }

    @Override
    public Emoticon getItem(int position) {
        return filteredEmoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the shortcut's hash, so emoticons with equal shortcuts share an
        // id.
        return filteredEmoticons.get(position).shortcut.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoticon_list_row, null);
            EmoticonViewHolder viewHolder = new EmoticonViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.emoticon_preview);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        }

        EmoticonViewHolder vh = ((EmoticonViewHolder) convertView.getTag());

        Emoticon emoticon = getItem(position);
        if (emoticon != null) {
            vh.nameView.setText(emoticon.toString());
            loader.loadEmoticonIntoView(emoticon, vh.imageView);
        }

        return convertView;
    }

    /**
     * A CompositeSubscription that has been unsubscribed also unsubscribes anything added later. A
     * subscribeToRepo call after this therefore delivers nothing.
     */
    public void onDestroy() {
        subscriptions.unsubscribe();
    }

    static class EmoticonViewHolder {
        ImageView imageView;
        TextView nameView;
    }
}
