/*
 * Serves user lookups and writes on top of the Hipstor user table, mapping stored UserData to User
 * through UserDataMapper. getUserInfo answers three fixed pseudo-users for the all, here and app
 * mentions from memory instead of the table. The constructor fills those static pseudo-users from
 * string resources and starts a subscription that rebuilds mentionRegex whenever the user table
 * emits, so getMentionRegex returns null until the first debounced rebuild. associateDisplayName
 * and generateLocalUserVersionHash block the calling thread; every other method returns an
 * Observable from the cache.
 */
package com.renrivik.repositories;

import android.content.Context;

import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.model.UserData;
import com.renrivik.hipstor.model.VersionIDPair;
import com.renrivik.hipstor.repo.UserDataRepository;
import com.renrivik.model.User;
import com.renrivik.model.UserDataMapper;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.PatternUtils;
import com.renrivik.util.VersionHasher;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserRepository {
  private static final String TAG = UserRepository.class.getSimpleName();
  private static final String FAKE_ALL_USER_JID = "all@special.mention.renrivik.com";
  private static final String FAKE_HERE_USER_JID = "here@special.mention.renrivik.com";
  private static final String FAKE_DORY_USER_JID = "dory@special.mention.renrivik.com";

  /**
   * Quiet period in milliseconds before a table change rebuilds the mention regex. Being
   * package-private and non-final, it must be set before construction to affect the subscription.
   */
  static int MENTION_REGEX_DEBOUNCE = 1000;

  private final UserDataRepository userCache;
  private final Scheduler mainThread;
  private final Scheduler separateThread;
  /**
   * These static fields are overwritten by each new UserRepository, so the newest instance's
   * context strings win; they are null before any instance exists.
   */
  public static User FAKE_ALL_USER;
  public static User FAKE_HERE_USER;
  public static User FAKE_DORY_USER;
  private VersionHasher hasher = new VersionHasher();
  /**
   * Written from the subscription in subscribeToMentionRegex on mainThread and read by
   * getMentionRegex; null until the first rebuild.
   */
  private Pattern mentionRegex;

  /**
   * The schedulers and userCache must be assigned before subscribeToMentionRegex runs, because it
   * reads all three. The two-argument constructor supplies the Android main thread and the io
   * scheduler.
   */
  public UserRepository(Context context, Hipstor cache, Scheduler mainThread, Scheduler separateThread) {
    this.mainThread = mainThread;
    this.separateThread = separateThread;

    FAKE_ALL_USER = new User.FakeUser(
        context.getString(com.renrivik.beta.R.string.at_all_description),
        "all",
        FAKE_ALL_USER_JID);
    FAKE_HERE_USER = new User.FakeUser(
        context.getString(com.renrivik.beta.R.string.at_here_description),
        "here",
        FAKE_HERE_USER_JID);
    FAKE_DORY_USER = new User.FakeUser(
        context.getString(com.renrivik.beta.R.string.at_renrivik_description),
        "RenriVik",
        FAKE_DORY_USER_JID);

    userCache = cache.users();
    subscribeToMentionRegex();
  }

  public UserRepository(Context context, Hipstor cache) {
    this(context, cache, AndroidSchedulers.mainThread(), Schedulers.io());
  }

  /**
   * Debounce drops rapid emissions and keeps the last list. For example, three table changes 200
   * ms apart trigger one rebuild, about 1000 ms after the third. The waiting happens on
   * separateThread, while the mention-name extraction and regex build run on mainThread.
   */
  void subscribeToMentionRegex() {
    userCache.observe()
        .map(UserDataMapper.MAP_FROM_DATA_LIST)
        .debounce(MENTION_REGEX_DEBOUNCE, TimeUnit.MILLISECONDS, separateThread)
        .subscribeOn(separateThread)
        .observeOn(mainThread)
        .map(new Func1<List<User>, List<String>>() {
          @Override
          public List<String> call(List<User> data) {
            List<String> result = new ArrayList<>(data.size());
            for (User user : data) {
              result.add(user.mentionName);
            }
            return result;
          }
        })
        .subscribe(new Action1<List<String>>() {
          @Override
          public void call(List<String> userMentionNames) {
            mentionRegex = PatternUtils.buildMentionRegexForNames(userMentionNames);
          }
        });
  }

  /**
   * The pseudo-user JIDs are matched exactly against the raw argument before JIDUtils.bare is
   * applied; any other JID goes through bare() before the table lookup.
   */
  public Observable<User> getUserInfo(String jid) {
    if (FAKE_ALL_USER_JID.equals(jid)) {
      return Observable.just(FAKE_ALL_USER);
    }
    if (FAKE_HERE_USER_JID.equals(jid)) {
      return Observable.just(FAKE_HERE_USER);
    }
    if (FAKE_DORY_USER_JID.equals(jid)) {
      return Observable.just(FAKE_DORY_USER);
    }
    return userCache.getByJid(JIDUtils.bare(jid))
        .map(UserDataMapper.MAP_FROM_DATA);
  }

  public Observable<User> getUserByMentionName(String mentionName) {
    return userCache.getByMentionName(mentionName).map(UserDataMapper.MAP_FROM_DATA);
  }

  public Observable<User> getUserByUserId(int userId) {
    return userCache.get(String.valueOf(userId)).map(UserDataMapper.MAP_FROM_DATA);
  }

  public Observable<List<User>> observe() {
    return userCache.observe()
        .map(UserDataMapper.MAP_FROM_DATA_LIST);
  }

  public Observable<List<User>> getAll() {
    return userCache.getAll().map(UserDataMapper.MAP_FROM_DATA_LIST);
  }

  public Observable<SqlBrite.Query> watch() {
    return userCache.watch();
  }

  public Observable<Boolean> containsJid(String bare) {
    return userCache.contains(JIDUtils.bare(bare));
  }

  public Observable<String> getJidForNickname(String nick) {
    return userCache.getByName(nick)
        .map(UserDataMapper.MAP_FROM_DATA)
        .map(new Func1<User, String>() {
          @Override
          public String call(User user) {
            // Maps a null user to an empty string, so callers get "" rather than null.
            return user == null ? "" : user.jid;
          }
        });
  }

  public Observable<User> getUserByEmail(String email) {
    return userCache.getByEmail(email).map(UserDataMapper.MAP_FROM_DATA);
  }

  /**
   * Blocks the caller until the lookup finishes. A row is rewritten only when it exists and its
   * stored name is null or differs from name; in every other case nothing is written. name must
   * not be null, since it is compared with equals. The result is thrown away.
   */
  public void associateDisplayName(String jid, final String name) {
    userCache.getByJid(JIDUtils.bare(jid))
        .flatMap(new Func1<UserData, Observable<Boolean>>() {
          @Override
          public Observable<Boolean> call(UserData userData) {
            Observable<Boolean> result;
            if (userData == null) {
              result = Observable.empty();
            } else if (userData.getName() == null || !name.equals(userData.getName())) {
              userData = UserData.newBuilder(userData).name(name).build();
              result = userCache.add(userData);
            } else {
              result = Observable.empty();
            }
            return result;
          }
        })
        .toBlocking()
        .firstOrDefault(null);
  }

  public Observable<Boolean> add(User user) {
    return userCache.add(UserDataMapper.toData(user));
  }

  public Observable<Integer> remove(Collection<Integer> ids) {
    // Turns each integer id into the string keys the cache uses; an empty collection yields an
    // empty array.
    String[] arg = new String[ids.size()];
    int i = 0;
    for (Integer id : ids) {
      arg[i++] = String.valueOf(id);
    }
    return userCache.remove(arg);
  }

  public Observable<Boolean> addRaw(Collection<UserData> data) {
    // Turns every emitted count into true, dropping the number.
    return userCache.add(data).map(new Func1<Integer, Boolean>() {
      @Override
      public Boolean call(Integer integer) {
        return true;
      }
    });
  }

  public Observable<Integer> add(Collection<User> users) {
    // The input is copied when the method is called, so later changes to the caller's collection
    // don't change what is written; the mapping to UserData waits until subscription.
    final ArrayList<User> copy = new ArrayList<>(users);
    return Observable.defer(new Func0<Observable<Integer>>() {
      @Override
      public Observable<Integer> call() {
        Collection<UserData> userDataList = new ArrayList<>(copy.size());
        for (User user : copy) {
          userDataList.add(UserDataMapper.toData(user));
        }
        return userCache.add(userDataList);
      }
    });
  }

  public Observable<Boolean> isEmpty() {
    return userCache.size().map(new Func1<Integer, Boolean>() {
      @Override
      public Boolean call(Integer size) {
        return size == 0;
      }
    });
  }

  public Observable<String> getDisplayName(String jid) {
    return userCache.getByJid(JIDUtils.bare(jid)).map(new Func1<UserData, String>() {
      @Override
      public String call(UserData user) {
        // An unknown JID gives an empty string, but a known user whose name is unset still yields
        // null.
        return user == null ? "" : user.getName();
      }
    });
  }

  public Observable<List<User>> getUsers(Observable<Integer> ids) {
    return userCache.getById(ids)
        .map(UserDataMapper.MAP_FROM_DATA_LIST);
  }

  public Observable<List<VersionIDPair>> getVersions() {
    return userCache.getVersions();
  }

  public String generateLocalUserVersionHash() {
    // Blocks until the version list arrives; if the stream completes without emitting, an empty
    // list is hashed instead.
    List<VersionIDPair> versionIDPairs = getVersions().toBlocking()
        .firstOrDefault(Collections.<VersionIDPair>emptyList());
    return hasher.createVersionHash(versionIDPairs);
  }

  /**
   * Returns null until subscribeToMentionRegex has done its first debounced rebuild.
   */
  public Pattern getMentionRegex() {
    return mentionRegex;
  }

  public Observable<Integer> invalidate() {
    return userCache.clear();
  }

  public Observable<Integer> size() {
    return userCache.size();
  }
}
