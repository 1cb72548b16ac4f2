/*
 * Binds a list of VideoItem objects to fixed-height grid tiles, painting each tile with a diagonal
 * gradient and loading its image with Glide. Size and margins are set once when a tile view is
 * created; binding then fills the text, image and tap handler for each position. A tap hands off
 * to the hosting MainActivity, so the activity passed in must be one when clickable is true.
 */
package com.ixnonor.crafts.content;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

import kitty.funny.cat.videos.R;

/**
 * The home grid's category tiles: image, title and a gradient from the item's start to end colour.
 * "ad" items are plain placeholder tiles. A tap runs the tile's deeplink through
 * MainActivity.handleDeepLink, or opens the category page.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.TileHolder> {
    /**
     * Kept by reference, so changes to the list show only once the adapter is told of them.
     */
    private final ArrayList<VideoItem> items;
    private final int tileHeight;
    private final int hSpace, vSpace;
    private final Typeface titleTypeface;
    private final Activity activity;
    private final boolean clickable;

    public CategoryAdapter(ArrayList<VideoItem> items, int tileHeight, int tileWidth, int hSpace, int vSpace,
                           ArrayList<Integer> adPositions, Typeface regularTypeface, Typeface blackTypeface,
                           boolean compactLayout, int memoryClass, Resources resources, String packageName,
                           Activity activity, VideoItem effectObject, View progressView, boolean clickable,
                           RecyclerView recyclerView) {
        this.items = items;
        this.tileHeight = tileHeight;
        this.hSpace = hSpace;
        this.vSpace = vSpace;
        this.titleTypeface = blackTypeface;
        this.activity = activity;
        this.clickable = clickable;
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        TileHolder(View view) {
            super(view);
            image = view.findViewById(R.id.tileImage);
            title = view.findViewById(R.id.tileTitle);
        }
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_tile, parent, false);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tileHeight);
        // Half of each gap goes on every side, so two neighbouring tiles leave the full gap
        // between them: hSpace 16 gives 8 on each tile, 16 between.
        params.setMargins(hSpace / 2, vSpace / 2, hSpace / 2, vSpace / 2);
        view.setLayoutParams(params);
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        final VideoItem item = items.get(position);
        // Both colours go through Color.parseColor, for example "#FF8800"; a missing or malformed
        // colour throws here, before the ad check, so ad items need valid colours too.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{Color.parseColor(item.getStartColor()), Color.parseColor(item.getEndColor())});
        holder.itemView.setBackground(gradient);
        // Ad tiles clear the text, image and listener a recycled holder may still carry from an
        // earlier item, because holders are reused across positions.
        if ("ad".equals(item.getCategory())) {
            holder.title.setText("");
            holder.image.setImageDrawable(null);
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.title.setText(item.getTitle());
        holder.title.setTypeface(titleTypeface);
        // A null or empty URL loads the bundled default; otherwise the same default shows while
        // the remote image loads.
        if (item.getImageUrl() == null || item.getImageUrl().isEmpty()) {
            Glide.with(activity).load(R.drawable.tile_default).into(holder.image);
        } else {
            Glide.with(activity).load(item.getImageUrl()).placeholder(R.drawable.tile_default).into(holder.image);
        }
        // With clickable false, no tile of this adapter ever gets a listener.
        if (!clickable) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity main = (MainActivity) activity;
                // A non-empty deeplink takes priority over the category; only without one does the
                // tap open the category page for the item's category and title.
                if (item.getDeeplink() != null && !item.getDeeplink().isEmpty()) {
                    main.handleDeepLink(item.getDeeplink(), item.getTitle(), main);
                } else {
                    main.openVideoFragment(item.getCategory(), item.getTitle(), false, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
