package com.renrivik.controls;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.beta.R;
import com.renrivik.model.ChatHost;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.model.UserStatus;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.DrawableUtils;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Adapts a collection of ChatHost model objects into rows for displaying in a ListView.
 */
public class ChatHostCellAdapter extends ArrayAdapter<ChatHost> implements SectionIndexer {

  /**
   * Log tag used by Sawyer for the inflation failure and the blank-row warnings.
   */
  private static final String TAG = "ChatHostCellAdapter";

  private PresenceTracker presenceTracker;
  private UnreadTracker unreadTracker;
  private AvatarProvider avatarProvider;
  private boolean unreadEnabled = false;
  private boolean isAutoComplete = false;

  private final AppStateManager appStateManager;
  private final Typeface regularTypeface;
  private final Typeface mediumTypeface;
  private final Typeface boldTypeface;

  private boolean fastScrollEnabled = false;
  private boolean badgeCountShouldAnimate = true;
  /**
   * Last sync state the badges have seen. It starts false, so the first synchronized state counts
   * as a change and animates.
   */
  private boolean currentBadgeCountState;

  //Used if your fast scroll indexes are static (meaning they can be generated without looping over all items in adapter)
  //eg: 1 fast scroll section containing all /commands or section "@all @here"
  //for this to work, staticSection must be >= 0
  private int staticSection = -1;

  private List<String> sections = new ArrayList<>();
  private SparseIntArray sectionToPositionMap = new SparseIntArray();
  private SparseIntArray positionToSectionMap = new SparseIntArray();
  /**
   * Zero or less means no owner is set; the owner check in getView never matches then.
   */
  private int roomOwnerId;

  public ChatHostCellAdapter(Context context, AppStateManager appState, PresenceTracker presenceTracker, List<ChatHost> chatHosts, AvatarProvider avatarProvider) {
    super(context, 0, chatHosts);
    this.presenceTracker = presenceTracker;
    appStateManager = appState;

    regularTypeface = Typeface.create("sans-serif-regular", Typeface.NORMAL);
    mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    boldTypeface = Typeface.create("sans-serif-regular", Typeface.BOLD);
    this.avatarProvider = avatarProvider;
  }

  public void setUnreadTracker(UnreadTracker unreadTracker) {
    this.unreadTracker = unreadTracker;
  }

  public void setAvatarUtils (AvatarProvider avatarProvider) {
    this.avatarProvider = avatarProvider;
  }


  public void setUnreadEnabled(boolean unreadEnabled) {
    this.unreadEnabled = unreadEnabled;
  }

  public void setAutocomplete(boolean isAutoComplete) {
    this.isAutoComplete = isAutoComplete;
  }

  public boolean isFastScrollEnabled() {
    return fastScrollEnabled;
  }

  public void setFastScrollEnabled(boolean fastScrollEnabled) {
    this.fastScrollEnabled = fastScrollEnabled;
  }

  public void setStaticSection(int section) {
    this.staticSection = section;
  }

  public void setRoomOwnerId(int jid) {
    this.roomOwnerId = jid;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    // A recycled row without a name TextView comes from another layout, so a fresh chat_cell is
    // inflated instead.
    if (row == null || !(row.findViewById(R.id.name) instanceof TextView)) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      try {
        row = inflater.inflate(R.layout.chat_cell, parent, false);
      } catch (Exception e) {
        Sawyer.e(TAG, e, "Could not inflate chat cell");
        throw new RuntimeException(e);
      }
    }

    ChatHost chat = getItem(position);

    // Empty rather than null so the equals and JID checks below still work when the item is null.
    String jid = "";
    if (chat != null) {
      jid = chat.jid;
    }

    // Highlight the background view if this cell is listed in the currently focused JID
    row.setActivated(getContext().getResources().getBoolean(R.bool.is_dual_pane) && jid.equals(appStateManager.getFocusedJid()));

    TextView label = (TextView) row.findViewById(R.id.name);
    ImageView icon = (ImageView) row.findViewById(R.id.icon);
    TextView subtext = (TextView) row.findViewById(R.id.subtext);
    ImageView presenceIcon = (ImageView) row.findViewById(R.id.presence_icon);

    // Rows without a label or icon, or with a null item, are returned without any field being set.
    if (label == null) {
      Sawyer.w(TAG, "A ChatHost cell was created without a valid name label. Returning blank row.");
    } else if (icon == null) {
      Sawyer.w(TAG, "A ChatHost cell was created without a valid icon label. Returning blank row");
    } else if (chat == null) {
      Sawyer.w(TAG, "A ChatHost cell was created for a null chat. Returning blank row.");
    } else {
      if (isAutoComplete) {
        label.setText(chat.getAutocompleteName());
      } else {
        label.setText(chat.name);
      }

      // A provider avatar wins for room and user JIDs. The @all and @here placeholders are matched
      // by identity, not equality.
      if (avatarProvider != null && (JIDUtils.isRoomJid(jid) || JIDUtils.isUserJid(jid))) {
        avatarProvider.setAvatarOnImageView(jid, icon);
      } else if (UserRepository.FAKE_ALL_USER == chat) {
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.avatar_all_here));
      } else if (UserRepository.FAKE_HERE_USER == chat) {
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.avatar_all_here));
      } else {
        icon.setImageBitmap(null);
      }

      if (JIDUtils.isRoomJid(jid)) {
        Room room = (Room) chat;
        subtext.setText(room.topic);
        if (StringUtils.isNotEmpty(room.topic)) {
          subtext.setText(room.topic);
          subtext.setVisibility(View.VISIBLE);
        } else {
          subtext.setVisibility(View.GONE);
        }
      } else if (JIDUtils.isUserJid(jid)) {
        User user = (User) chat;
        UserStatus status = presenceTracker.getUserStatus(chat.id);
        presenceIcon.setImageDrawable(DrawableUtils.getPresenceIcon(getContext(), status));
        subtext.setText(status.getAvailabilityText());
      } else {
        subtext.setText(null);
        presenceIcon.setImageBitmap(null);
      }

      int unreadCount = unreadTracker.getUnreadCount(jid);
      boolean hasUnreadMention = unreadTracker.hasUnreadMentions(jid);
      int colorId, unreadBackgroundResource;

      // The blue badge needs both unread messages and a mention; a mention with zero unread falls
      // back to black.
      if (unreadCount > 0 && hasUnreadMention) {
        colorId = R.color.unread_message;
        // Counts of 10 or more take the wider box for two digits. Above 99 the text is capped at
        // "99+".
        if (unreadCount >= 10) {
          unreadBackgroundResource = R.drawable.unread_blue_box_extra;
        } else {
          unreadBackgroundResource = R.drawable.unread_blue_box;
        }
      } else {
        colorId = R.color.black;
        if (unreadCount >= 10) {
          unreadBackgroundResource = R.drawable.unread_box_extra;
        } else {
          unreadBackgroundResource = R.drawable.unread_box;
        }
      }

      int textColor = ContextCompat.getColor(getContext(), colorId);
      label.setTextColor(textColor);

      if (unreadEnabled && unreadCount > 0) {
        boldLabel(label);
        boldLabel(subtext);
      } else {
        label.setTypeface(regularTypeface);
        subtext.setTypeface(regularTypeface);
      }

      // Bolds the room owner's row even with nothing unread.
      if (roomOwnerId > 0 && roomOwnerId == JIDUtils.getJidUserId(jid)) {
        boldLabel(label);
      }

      if (unreadEnabled) {
        TextView countLabel = (TextView) row.findViewById(R.id.unread_count_text);

        if (unreadCount > 0) {
          countLabel.setText(unreadCount > 99 ? "99+" : Integer.toString(unreadCount));
          countLabel.setTextColor(textColor);
          countLabel.setBackgroundResource(unreadBackgroundResource);
          countLabel.setVisibility(View.VISIBLE);
          boldLabel(countLabel);
        } else {
          countLabel.setVisibility(View.GONE);
        }

        // Alpha is only touched when it differs from its target, so rows bound after the fade do
        // not restart it.
        if (countAlphaNeedsUpdated(countLabel)) {
          renderCountAlpha(countLabel);
        }
      }

      row.setTag(jid);
    }

    return row;
  }

  /**
   * True when counts are synchronized but the badge is dimmed, or when they are not synchronized
   * but the badge is brighter than 0.3.
   */
  private boolean countAlphaNeedsUpdated(TextView countLabel) {
    return countLabel.getAlpha() < 1f && unreadTracker.hasSynchronizedCounts()
        || countLabel.getAlpha() > .3f && !unreadTracker.hasSynchronizedCounts();
  }

  /**
   * Fades the badge to 1 when counts are synchronized and to 0.3 when not. The fade runs once per
   * change of sync state; once it ends, rows drawn later get the alpha set directly.
   */
  private void renderCountAlpha(final TextView countLabel) {
    final float alpha = unreadTracker.hasSynchronizedCounts() ? 1f : .3f;

    if (unreadTracker.hasSynchronizedCounts() != currentBadgeCountState) {
      currentBadgeCountState = unreadTracker.hasSynchronizedCounts();
      badgeCountShouldAnimate = true;
    }

    if (badgeCountShouldAnimate) {
      countLabel.animate().alpha(alpha).setListener(new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          badgeCountShouldAnimate = false;
        }
      }).setDuration(300).start();
    } else {
      countLabel.setAlpha(alpha);
    }
  }

  /**
   * Redraws the list only when the state flips, which arms the fade for the visible badges.
   */
  public void setCountSyncState(boolean inSync) {
    badgeCountShouldAnimate = inSync != currentBadgeCountState;
    currentBadgeCountState = inSync;
    if (badgeCountShouldAnimate) {
      notifyDataSetChanged();
    }
  }

  /**
   * Medium weight on Lollipop and later; older versions get the bold style of the regular face.
   */
  private void boldLabel(TextView label) {
    if (VersionUtils.isBuildVersionLollipopOrLater()) {
      label.setTypeface(mediumTypeface);
    } else {
      label.setTypeface(boldTypeface);
    }
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  /**
   * Must be rerun after the data changes, and does nothing while fast scroll is off. Sections
   * follow runs of the uppercased first letter of each name, so an unsorted list such as Amy, Bob,
   * Ann gives sections A, B, A.
   */
  public void refreshFastScrollSections() {
    if (isFastScrollEnabled()) {
      int index = 0;
      String lastSection = null;
      sections.clear();
      sectionToPositionMap.clear();
      positionToSectionMap.clear();

      String thisSection;
      int currentSection = -1;
      int size = getCount();

      ChatHost item;
      for (int position = 0; position < size; position++) {

        item = getItem(position);
        thisSection = StringUtils.upperCase(StringUtils.left(item.name, 1));

        // Index 0 always opens a section: a null name gives a null thisSection, and notEqual(null,
        // null) is false.
        if ((index == 0) || (ObjectUtils.notEqual(lastSection, thisSection))) {
          currentSection++;
          sections.add(thisSection);
          // Keys arrive in increasing order, which is the case SparseIntArray.append handles
          // cheaply.
          sectionToPositionMap.append(currentSection, position);
          lastSection = thisSection;
        }
        positionToSectionMap.append(position, currentSection);
        index++;
      }
    }
  }

  @Override
  public int getPositionForSection(int section) {
    // With a static section every section maps to position 0. Otherwise an unknown section also
    // yields 0, the SparseIntArray default.
    return (staticSection >= 0) ? 0 : sectionToPositionMap.get(section);
  }

  @Override
  public int getSectionForPosition(int position) {
    return (staticSection >= 0) ? staticSection : positionToSectionMap.get(position);
  }

  @Override
  public Object[] getSections() {
    // The static case reports a single section whose label is the staticSection number itself.
    return (staticSection >= 0) ? new Object[] {staticSection} : sections.toArray();
  }

}
