/*
 * Shows image thumbnails for a fixed list of file paths, copied at construction. Each bind loads
 * the file through Glide, with a gray placeholder and a fade-in. Tapping a thumbnail hands that
 * item's path to the item's own picker listener.
 */
package com.renrivik.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrivik.beta.R;
import com.renrivik.model.AttachmentThumbnailItem;
import com.renrivik.util.DrawableUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.FilePreviewViewHolder> {


    private List<AttachmentThumbnailItem> items = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public ImagePickerAdapter(Context context, List<AttachmentThumbnailItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // The caller's list is copied, so later changes to it do not reach the adapter.
        this.items = new ArrayList(data);
    }

    @Override
    public FilePreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.file_preview_custom_row, parent, false);
        return new FilePreviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilePreviewViewHolder holder, int position) {
        final AttachmentThumbnailItem current = items.get(position);

        setUpViewHolder(holder, current);

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) holder.thumbnail.getLayoutParams();

        // Ripples are added to the thumbnail on every bind, including when a view is recycled.
        DrawableUtils.addRipplesToView(context, holder.thumbnail);

    }


    /**
     * The click listener is replaced on each bind, so a recycled holder reports the path of its
     * current item.
     */
    private void setUpViewHolder(FilePreviewViewHolder holder, final AttachmentThumbnailItem current) {

        // A null path fails here, because the File constructor rejects null.
        File file = new File(current.getPath());
        Glide.with(context).load(file)
                .placeholder(R.color.ash_gray)
                .animate(android.R.anim.fade_in)
                .into(holder.thumbnail);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // when asked, we'll just send the image we have
                current.getPickerAttachmentListener().onImagePicked(current.getPath());
            }
        });

    }

    public AttachmentThumbnailItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the thumbnail and check views once per inflated row.
     */
    class FilePreviewViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView checked;

        public FilePreviewViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            checked = (ImageView) itemView.findViewById(R.id.checked);
        }
    }
}
