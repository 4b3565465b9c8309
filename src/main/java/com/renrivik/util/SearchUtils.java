/*
 * Turns users and rooms into one list of search result items, users first and then rooms. Each
 * item carries an auto-join flag, set when its jid appears among the user's auto-join entries, and
 * users also carry a presence status. getSearchResults does this reactively from the three
 * repositories with a caller's filter. mapSearchResultListItems does it synchronously from lists
 * it is given and keeps every item. Both share mapUsers, mapRooms and the jid lookup map.
 */
package com.renrivik.util;

import com.renrivik.hipstor.model.AutoJoinData;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.search.RoomSearchItem;
import com.renrivik.search.SearchResultListItem;
import com.renrivik.search.UserSearchItem;
import com.renrivik.services.PresenceTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func3;

public class SearchUtils {
    /**
     * Predicate applied to each built item; returning false drops the item from the results.
     */
    public interface Filter<T> {
        boolean accept(T value);
    }

    private SearchUtils() {
    }

    /**
     * Returns an Observable that loads all users, all rooms and the logged-in user's auto-join
     * entries, then combines them into filtered search items.
     */
    public static Observable<List<SearchResultListItem>> getSearchResults(RoomRepository roomRepository, UserRepository userRepository,
                                                                          final PresenceTracker presenceTracker, final AutoJoinRepository autoJoinRepository,
                                                                          final Filter<SearchResultListItem> filter, final int loggedInUserId) {
        // zip waits until each of the three sources has emitted and pairs their emissions in
        // order, so one result list is produced per matched triple.
        return Observable
                .zip(userRepository.getAll(),
                        roomRepository.getAll(),
                        autoJoinRepository.getAll(loggedInUserId),
                        new Func3<List<User>, List<Room>, List<AutoJoinData>, List<SearchResultListItem>>() {
                            @Override
                            public List<SearchResultListItem> call(List<User> users, List<Room> rooms, List<AutoJoinData> autoJoin) {

                                List<SearchResultListItem> allData = new ArrayList<>();
                                final List<User> allUsers = users;
                                final List<Room> allRooms = rooms;
                                final List<AutoJoinData> autoJoinJids = (autoJoinRepository != null ? autoJoin : Collections
                                        .<AutoJoinData>emptyList());
                                // Builds the jid lookup once, so each user or room check is a hash
                                // lookup rather than a scan of the auto-join list.
                                Map<String, AutoJoinData> autoJoinMap = getStringAutoJoinDataMap(autoJoinJids);

                                allData.addAll(mapUsers(presenceTracker, allUsers, autoJoinMap, filter));
                                allData.addAll(mapRooms(allRooms, autoJoinMap, filter));
                                return allData;
                            }

                        });
    }

    /**
     * Keys auto-join entries by jid. With duplicate jids the later entry wins, which does not
     * change any flag, since callers only test whether a key is present.
     */
    private static Map<String, AutoJoinData> getStringAutoJoinDataMap(List<AutoJoinData> autoJoinJids) {
        Map<String, AutoJoinData> autoJoinMap = new HashMap<>();
        for (AutoJoinData autoJoinData : autoJoinJids) {
            autoJoinMap.put(autoJoinData.getJid(), autoJoinData);
        }
        return autoJoinMap;
    }

    /**
     * Synchronous variant for data already in memory. A null auto-join list counts as empty, so
     * every item gets autoJoin false.
     */
    public static List<SearchResultListItem> mapSearchResultListItems(final List<Room> rooms, final List<User> users,
                                                                      final PresenceTracker presenceTracker, final List<AutoJoinData> autoJoin) {

        List<SearchResultListItem> allData = new ArrayList<>();
        final List<User> allUsers = users;
        final List<Room> allRooms = rooms;
        final List<AutoJoinData> autoJoinJids =(autoJoin == null ? Collections
                .<AutoJoinData>emptyList() : autoJoin);
        final Map<String, AutoJoinData> autoJoinMap = getStringAutoJoinDataMap(autoJoinJids);
        // Accept-all filter, so the shared mappers keep every item.
        final Filter<SearchResultListItem> filter = new Filter<SearchResultListItem>() {
            @Override
            public boolean accept(SearchResultListItem value) {
                return true;
            }
        };

        allData.addAll(mapUsers(presenceTracker, allUsers, autoJoinMap, filter));
        allData.addAll(mapRooms(allRooms, autoJoinMap, filter));
        return allData;
    }

    /**
     * Skips User.FakeUser entries. Each remaining user's status comes from presenceTracker by id
     * and the auto-join flag from the map by jid. Filtered-out users are not added.
     */
    public static List<SearchResultListItem> mapUsers(PresenceTracker presenceTracker, List<User> users,
                                                      Map<String, AutoJoinData> autoJoinJids, Filter<SearchResultListItem> filter) {
        List<SearchResultListItem> usersSearch = new ArrayList<>();
        for (User u : users) {
            if (!(u instanceof User.FakeUser)) {
                boolean autoJoin = autoJoinJids.containsKey(u.jid);
                UserSearchItem newUser = UserSearchItem.createUserSearchItem(presenceTracker.getUserStatus(u.id), u,
                        autoJoin);
                if (filter.accept(newUser)) {
                    usersSearch.add(newUser);
                }
            }
        }

        return usersSearch;

    }

    /**
     * Same as mapUsers for rooms, minus the presence status and the fake-entry skip.
     */
    public static List<SearchResultListItem> mapRooms(List<Room> rooms, Map<String, AutoJoinData> autoJoinJids,
                                                      Filter<SearchResultListItem> filter) {
        List<SearchResultListItem> roomsSearch = new ArrayList<>();

        for (Room r : rooms) {
            boolean autoJoin = autoJoinJids.containsKey(r.jid);
            RoomSearchItem newRoom = RoomSearchItem.createRoomSearchItem(r, autoJoin);
            if (filter.accept(newRoom)) {
                roomsSearch.add(newRoom);
            }
        }

        return roomsSearch;

    }

}
