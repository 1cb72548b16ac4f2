/*
 * Holds the four views of one article card, found once by id when the holder is created. Binding
 * can then set the image, name, description and click handler without searching the layout again.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import kitty.funny.cat.videos.R;

public class ArticleViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    TextView nameView;
    CardView cardView;
    TextView descriptionView;
    public ArticleViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.articleCardView);
        imageView = itemView.findViewById(R.id.articleImageView);
        nameView = itemView.findViewById(R.id.articleName);
        descriptionView = itemView.findViewById(R.id.discription);
    }
}
