package com.renrivik.model;

import com.renrivik.hipstor.model.EmoticonData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.functions.Func1;

/**
 * Class for mapping between EmoticonData and Emoticon.
 */
public class EmoticonDataMapper {

    /**
     * Map function to map {@link com.renrivik.hipstor.model.EmoticonData} to {@link Emoticon}.
     */
    public static final Func1<? super EmoticonData, Emoticon> MAP_FROM_DATA = new Func1<EmoticonData, Emoticon>() {
        public Emoticon call(EmoticonData emo) {
            return EmoticonDataMapper.fromData(emo);
        }
    };

    /**
     * Map function to map  a list of {@link com.renrivik.hipstor.model.EmoticonData} to
     * a list of {@link Emoticon}.
     */
    public static final Func1<? super List<EmoticonData>, List<Emoticon>> MAP_FROM_DATA_LIST = new Func1<List<EmoticonData>, List<Emoticon>>() {
        public List<Emoticon> call(List<EmoticonData> emotes) {
            // A null list throws NullPointerException; null elements become null entries.
            List<Emoticon> emoticons = new ArrayList<Emoticon>(emotes.size());
            for (EmoticonData emo : emotes) {
                emoticons.add(EmoticonDataMapper.fromData(emo));
            }

            return emoticons;
        }
    };

    /**
     * Map function to map a list of {@link Emoticon} to a list of
     * {@link com.renrivik.hipstor.model.EmoticonData}.
     */
    public static final Func1<Collection<Emoticon>, List<EmoticonData>> MAP_TO_DATA_LIST = new Func1<Collection<Emoticon>, List<EmoticonData>>() {
        public List<EmoticonData> call(Collection<Emoticon> emotes) {
            // Output follows the collection's iteration order; null elements become null entries.
            List<EmoticonData> emoticons = new ArrayList<EmoticonData>(emotes.size());
            for (Emoticon emote : emotes) {
                emoticons.add(EmoticonDataMapper.toData(emote));
            }

            return emoticons;
        }
    };

    /**
     * Holds only static helpers and is not instantiated.
     */
    private EmoticonDataMapper() {
        super();
    }

    /**
     * Converts an {@link com.renrivik.hipstor.model.EmoticonData} to an {@link Emoticon}.
     * 
     * @param data The emoticon to map.
     * @return A new {@link Emoticon}.
     */
    public static Emoticon fromData(EmoticonData data) {
        // pattern and isDelimited are not mapped, so the result always uses the default delimited
        // "(shortcut)" pattern. Null maps to null.
        return data == null ? null : Emoticon.newBuilder()
            .groupId(data.getGroupId())
            .path(data.getPath())
            .shortcut(data.getShortcut())
            .width(data.getWidth())
            .height(data.getHeight())
            .build();
    }

    /**
     * Converts an {@link Emoticon} to an {@link EmoticonData}.
     * 
     * @param emote The emoticon to map.
     * @return A new {@link EmoticonData}.
     */
    public static EmoticonData toData(Emoticon emote) {
        // pattern and isDelimited are dropped here too; a round trip through EmoticonData restores
        // their defaults.
        return emote == null ? null : EmoticonData.newBuilder()
            .groupId(emote.groupId)
            .path(emote.path)
            .shortcut(emote.shortcut)
            .width(emote.width)
            .height(emote.height)
            .build();
    }
}
