/*
 * Shows article cards in a RecyclerView and opens the reader for a tapped card. Each card is a
 * square sized from the item width passed in, with an image loaded by Glide over a default tile, a
 * name and a description. A tap builds the reader address from READER_URL and the article id. When
 * the device is online it starts SecondMainActivity with that address; otherwise it shows a retry
 * dialog that checks again on every retry press.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

import kitty.funny.cat.videos.R;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleViewHolder> {
    /** The reader page of an article; its id follows. */
    public static final String READER_URL = "https://reader.example/RIA/play/readingRoom.html?id=";
    ArrayList<ArticleItem> articles;
    Context context;
    /**
     * Width in pixels given by ArticleRead, which passes the screen width; each card side is this
     * minus 64.
     */
    int itemWidth = 0;

    public ArticleAdapter(Context context, ArrayList<ArticleItem> articles, int itemWidth) {
        this.context = context;
        this.articles = articles;
        this.itemWidth = itemWidth;
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Retry checks connectivity again:
     * online opens the reader, and offline builds and shows a new dialog of the same kind. The
     * loop lasts until the device is online or the user presses cancel, which only dismisses.
     * Returns null if building throws.
     */
    private AlertDialog buildRetryDialog(final Context context, final String readerurl, final int currentposition) {
        AlertDialog alertDialog = null;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            AlertDialog.Builder retryBuilder = alertDialogBuilder
                    .setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (isOnline(context)) {
                                    openReader(readerurl,context);
                                }else{
                                    buildRetryDialog(context,readerurl,currentposition).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
            alertDialog = retryBuilder.create();
        }catch (Exception e){
            e.printStackTrace();
        }
        return alertDialog;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * Runs for a card tap: it opens the reader at once when online, else shows the retry dialog.
     * Any exception, including one from show(), is printed and dropped.
     */
    public void openArticleOrRetry(final Context context, final String readerurl, final int currentposition){
        try {
            if (isOnline(context)) {
                openReader(readerurl,context);
            }else{
                buildRetryDialog(context,readerurl,currentposition).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder viewHolder, final int i) {
        // A null or empty URL loads the tile_default drawable itself, so the card shows the
        // default tile. Any other URL loads from the network with that tile as placeholder until
        // the image arrives.
        if (articles.get(i).getImageUrl() == null || articles.get(i).getImageUrl().equals("")) {
            Glide
                    .with(context)
                    .load(Integer.valueOf(R.drawable.tile_default))
                    .placeholder(ResourcesCompat.getDrawable(context.getResources(),R.drawable.tile_default,null))
                    .into(viewHolder.imageView);
        }else{
            Glide
                    .with(context)
                    .load(articles.get(i).getImageUrl())
                    .placeholder(ResourcesCompat.getDrawable(context.getResources(),R.drawable.tile_default,null))
                    .into(viewHolder.imageView);
        }
        viewHolder.nameView.setText(articles.get(i).getName());
        viewHolder.descriptionView.setText(articles.get(i).getDescription());
        // The listener keeps the position bound here and reads that list entry when tapped; an
        // article with id 42 opens READER_URL followed by 42.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String readerUrl = READER_URL + articles.get(i).getId();
                    openArticleOrRetry(context,readerUrl,i);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Puts a flag for the reader fragment and the reader address into the intent as extras. It
     * starts the activity from the adapter's own context field, not from the context argument.
     */
    public void openReader(String readerurl, Context context){
        try {
            Intent it = new Intent(this.context,SecondMainActivity.class);
            it.putExtra("readerfragment",true);
            it.putExtra("articlereader",readerurl);
            this.context.startActivity(it);
        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }
    }
    /**
     * Starts as true, so if the connectivity service cannot be read the method reports online.
     * Otherwise it is true only when an active network exists and is connected.
     */
    public boolean isOnline(Context context) {
        boolean isNetworkAvailble = true;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null &&
                    activeNetwork.isConnected())
                isNetworkAvailble = true;
            else
                isNetworkAvailble = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isNetworkAvailble;
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.article_content, viewGroup, false);
        Log.d("thearticleadapter", "from viewholder");
        ArticleViewHolder viewHolder = new ArticleViewHolder(view);
        // On a 1080-pixel-wide screen the card is 1016 by 1016 pixels. The margins are left 8, top
        // 24, right 16 and bottom 16 pixels.
        int layoutWidthParam = itemWidth-64;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidthParam, layoutWidthParam);
        layoutParams.setMargins(8, 24, 16, 16);
        viewHolder.cardView.setLayoutParams(layoutParams);
        return viewHolder;
    }
}
