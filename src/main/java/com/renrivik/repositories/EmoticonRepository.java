/*
 * Stores emoticons and the emoticon version, converting between Emoticon models and cache rows
 * through EmoticonDataMapper. The version is not kept with the emoticons. It lives on the first
 * group record returned by the group repository, where getVersion reads it and setVersion rewrites
 * it.
 */
package com.renrivik.repositories;

import com.renrivik.RenriVikApplication;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.model.EmoticonData;
import com.renrivik.hipstor.model.GroupData;
import com.renrivik.hipstor.repo.EmoticonDataRepository;
import com.renrivik.hipstor.repo.GroupDataRepository;
import com.renrivik.model.Emoticon;
import com.renrivik.model.EmoticonDataMapper;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class EmoticonRepository {

    private final RenriVikApplication application;

    EmoticonDataRepository dataRepo;

    private final GroupDataRepository groupRepo;


    public EmoticonRepository(RenriVikApplication application, Hipstor cache) {
        this.application = application;

        dataRepo = cache.emoticons();

        groupRepo = cache.groups();
    }

    public Observable<EmoticonData> addItem(Emoticon item) {
        return dataRepo.add(EmoticonDataMapper.toData(item));
    }

    public Observable<Integer> addItems(Collection<Emoticon> items) {
        return dataRepo.add(EmoticonDataMapper.MAP_TO_DATA_LIST.call(items));
    }

    public Observable<List<Emoticon>> observe() {
        return dataRepo.observe().map(EmoticonDataMapper.MAP_FROM_DATA_LIST);
    }

    /**
     * Looks up one emoticon by its shortcut text and maps the row back to an Emoticon.
     */
    public Observable<Emoticon> get(String shortcut) {
        return dataRepo.getByShortcut(shortcut).map(EmoticonDataMapper.MAP_FROM_DATA);
    }

    public Observable<Boolean> contains(String shortcut) {
        return dataRepo.contains(shortcut);
    }

    public Observable<String> getVersion() {
        Observable<List<GroupData>> allGroups = groupRepo.getAllGroups();
        return allGroups.map(new Func1<List<GroupData>, String>() {
            @Override
            public String call(List<GroupData> groupDatas) {
                // Reads only the first group; with no groups, get(0) throws inside map and RxJava
                // delivers the exception as an error.
                return groupDatas.get(0).getEmoticonVersion();
            }
        });
    }

    public Observable<Void> setVersion(final String version) {
        Observable<List<GroupData>> allGroups = groupRepo.getAllGroups();

        return allGroups
                .flatMap(new Func1<List<GroupData>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(List<GroupData> groupDatas) {
                        // Copies the first group with only the emoticon version replaced and
                        // writes it back through the group repository. The result emits whatever
                        // that add emits.
                        GroupData old = groupDatas.get(0);

                        GroupData updated = GroupData.newBuilder(old)
                                .emoticonVersion(version)
                                .build();

                        return groupRepo.add(updated);
                    }
                });
    }

}
