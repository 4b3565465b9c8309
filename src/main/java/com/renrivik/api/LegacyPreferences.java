/*
 * Holds a user's notification preferences as mapped by Gson, plus a lookup from local push-setting
 * keys to the server's notification type names. Each notification type carries a list of client
 * names. A type counts as enabled here when its list contains NOTIFICATION_CLIENT_MOBILE. The map
 * values are the same strings as the type constants, so a result of getServerKeyForSharedPrefKey
 * can be passed straight to Notifications.isEnabled.
 */
package com.renrivik.api;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LegacyPreferences {
    public static final String NOTIFICATION_CLIENT_MOBILE = "ios";
    public static final String NOTIFICATION_CLIENT_EMAIL = "email";
    public static final String NOTIFICATION_OTO_MESSAGE = "oto_message";
    public static final String NOTIFICATION_OTO_CALL = "oto_call";
    public static final String NOTIFICATION_MENTION = "mention";
    public static final String NOTIFICATION_ROOM_INVITE = "room_invite";

  /**
   * Wrapped as unmodifiable at the end of the static block, so the four key pairs stay fixed for
   * the life of the class.
   */
  private static final Map<String, String> SHARED_PREF_TO_SERVER_KEY;
  static {
    Map<String, String> temp = new HashMap<String, String>();
    temp.put("pushRoomMentions", LegacyPreferences.NOTIFICATION_MENTION);
    temp.put("pushOtoCalls", LegacyPreferences.NOTIFICATION_OTO_CALL);
    temp.put("pushOtoMessages", LegacyPreferences.NOTIFICATION_OTO_MESSAGE);
    temp.put("pushRoomInvites", LegacyPreferences.NOTIFICATION_ROOM_INVITE);
    SHARED_PREF_TO_SERVER_KEY = Collections.unmodifiableMap(temp);
  }

  /**
   * For example, "pushOtoCalls" gives "oto_call", while any key not in the map gives null.
   */
  public static String getServerKeyForSharedPrefKey(String sharedPrefKey) {
    return SHARED_PREF_TO_SERVER_KEY.get(sharedPrefKey);
  }

  public static class Notifications {
    @SerializedName("mention")
    private final List<String> mention;
    @SerializedName("oto_call")
    private final List<String> otoCall;
    @SerializedName("oto_message")
    private final List<String> otoMessage;
    @SerializedName("room_invite")
    private final List<String> roomInvite;

    Notifications(List<String> mention, List<String> otoCall,
      List<String> otoMessage, List<String> roomInvite) {
      this.mention = mention;
      this.otoCall = otoCall;
      this.otoMessage = otoMessage;
      this.roomInvite = roomInvite;
    }
    
    /**
     * A null messageType makes the string switch throw NullPointerException, and an unknown type
     * throws RuntimeException. A null list for a known type also throws, since contains is called
     * on it directly.
     */
    public boolean isEnabled(String messageType) {
      switch(messageType) {
        case NOTIFICATION_MENTION:
          return mention.contains(NOTIFICATION_CLIENT_MOBILE);
        case NOTIFICATION_OTO_CALL:
          return otoCall.contains(NOTIFICATION_CLIENT_MOBILE);
        case NOTIFICATION_OTO_MESSAGE:
          return otoMessage.contains(NOTIFICATION_CLIENT_MOBILE);
        case NOTIFICATION_ROOM_INVITE:
          return roomInvite.contains(NOTIFICATION_CLIENT_MOBILE);
        default:
          throw new RuntimeException("invalid notification pref " + messageType);
      }
    }

    @Override public String toString() {
      return "Notifications{" +
        "mention=" + mention +
        ", otoCall=" + otoCall +
        ", otoMessage=" + otoMessage +
        ", roomInvite=" + roomInvite +
        '}';
    }
  }

  /**
   * Its notifications field is null, so callers must check for that before calling isEnabled.
   */
  public static LegacyPreferences INVALID = new LegacyPreferences(null);

  public final Notifications notifications;

  public LegacyPreferences(Notifications notifications) {
    this.notifications = notifications;
  }

  @Override public String toString() {
    return "LegacyPreferences{" +
      "notifications=" + notifications +
      '}';
  }
}
