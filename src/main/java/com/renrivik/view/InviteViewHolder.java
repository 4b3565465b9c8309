/*
 * Holds the views for one invited user: an optional small avatar, and an optional chip showing a
 * large avatar and the normalized name. A delete overlay showing the title, an @mention and the
 * avatar is built lazily the first time it is toggled. After that it is added to or removed from
 * the chip on each toggle. The delete button's listener is captured when the overlay is built, so
 * setOnClickListeners must run before the first toggle for the button to respond.
 */
package com.renrivik.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivik.beta.R;
import com.renrivik.search.UserSearchItem;
import com.renrivik.util.AvatarProvider;

public class InviteViewHolder {
    public UserSearchItem item;
    public ImageView smallAvatar;
    public ViewGroup chip;
    public ImageView largeAvatar;
    public TextView name;

    private ViewGroup deleteChip;
    private boolean showingDelete;
    private View.OnClickListener onDeleteClick;

    /**
     * A null parent leaves smallAvatar null, and a null chipHolder leaves chip, largeAvatar and
     * name null. Views are inflated with attachToRoot false, so the caller must add them to their
     * containers.
     */
    public static InviteViewHolder from(Context ctx, UserSearchItem item, AvatarProvider avatarProvider, ViewGroup parent, ViewGroup chipHolder) {
        InviteViewHolder holder = new InviteViewHolder();

        holder.item = item;

        if (parent != null) {
            holder.smallAvatar = (ImageView) LayoutInflater.from(ctx).inflate(R.layout.small_avatar, parent, false);
            avatarProvider.setAvatarOnImageView(item.getJid(), holder.smallAvatar);
        }

        if (chipHolder != null) {
            holder.chip = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.invite_chip, chipHolder, false);

            holder.largeAvatar = (ImageView) holder.chip.findViewById(R.id.avatar);
            holder.name = (TextView) holder.chip.findViewById(R.id.name);

            avatarProvider.setAvatarOnImageView(item.getJid(), holder.largeAvatar);
            holder.name.setText(item.getNormalizedTitle());
        }

        return holder;
    }

    /**
     * Only the chip listener is applied now; the delete listener is stored and used when the
     * overlay is next built, so changing it does not affect an overlay that already exists.
     */
    public void setOnClickListeners(View.OnClickListener onChipClick, View.OnClickListener onDeleteClick) {
        if (chip != null) {
            chip.setOnClickListener(onChipClick);
        }

        this.onDeleteClick = onDeleteClick;
    }

    /**
     * Needs a non-null chip, since the overlay is inflated against it and added to it. Repeated
     * calls alternate between adding and removing the same overlay instance.
     */
    public void toggleDeleteChip(Context ctx, AvatarProvider avatarProvider) {
        if (deleteChip == null) {
            deleteChip = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.delete_chip, chip, false);

            TextView name = (TextView) deleteChip.findViewById(R.id.delete_name);
            TextView mention = (TextView) deleteChip.findViewById(R.id.delete_mention);
            ImageView avatar = (ImageView) deleteChip.findViewById(R.id.delete_avatar);
            View deleteButton = deleteChip.findViewById(R.id.delete_x);

            name.setText(item.getTitle());
            mention.setText("@" + item.mentionName);
            avatarProvider.setAvatarOnImageView(item.getJid(), avatar);

            deleteButton.setOnClickListener(onDeleteClick);
        }

        if (showingDelete) {
            chip.removeView(deleteChip);
            showingDelete = false;
        } else {
            // The overlay is added with wrap-content size pinned to the top of the chip.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP;

            chip.addView(deleteChip, lp);
            showingDelete = true;
        }
    }

    /**
     * Dropping the overlay means the next toggle rebuilds it, picking up the current item data and
     * delete listener.
     */
    public void destroyDeleteChip() {
        chip.removeView(deleteChip);
        showingDelete = false;
        deleteChip = null;
    }
}
