/*
 * Lists articles in a RecyclerView, showing a cached copy first and refreshing it from the
 * network. onCreateView must run first: it sets rootView, prefs and the screen width that the
 * other methods read, parses any JSON cached under "jsonval", then calls fetchArticles.
 * fetchArticles downloads a JSON array from a URL made of a string resource, analytics query
 * parameters and fixed paging, caches it and passes it to parseArticles. parseArticles builds
 * ArticleItem objects and hands them to showArticles, which attaches a new ArticleAdapter when
 * online or shows a retry dialog whose cancel closes the activity.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import com.google.android.material.snackbar.Snackbar;
import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

import kitty.funny.cat.videos.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleRead extends Fragment {
    /**
     * Replaced by a new list on every parse; the adapter built in showArticles receives that new
     * list.
     */
    ArrayList<ArticleItem> articles;
    View rootView;
    private RecyclerView recyclerView;
    SharedPreferences prefs;
    /**
     * Screen width in pixels, read in onCreateView and given to each adapter as its item width.
     */
    int _screenWidth = 0;

    /**
     * Uses the same retry loop as the adapter's dialog, but success attaches the given adapter to
     * the RecyclerView. Cancel finishes the host activity, so the context must be an Activity.
     * Retry while still offline shows a new dialog.
     */
    private AlertDialog buildRetryDialog(final Context context, final RecyclerView recyclerView, final ArticleAdapter articleAdapter){
        AlertDialog alertDialog = null;
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            AlertDialog.Builder retryBuilder = alertDialogBuilder
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (isOnline(context)) {
                                    recyclerView.setAdapter(articleAdapter);
                                }else{
                                    buildRetryDialog(context,recyclerView,articleAdapter).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                ((Activity)context).finish();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_article_read, container, false);
        // These preferences hold the raw article JSON under "jsonval" and its element count under
        // "jsonvalLength", both written by fetchArticles.
        prefs = requireContext().getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        _screenWidth = displayMetrics.widthPixels;
        String jsonres = prefs.getString("jsonval", "");
        // With a cached array the list appears right away, before any download; fetchArticles
        // still runs afterwards to refresh it.
        if (jsonres != null && !jsonres.trim().equals("")){
            parseArticles(jsonres);
        }
        fetchArticles();
        return rootView;
    }
    public void setAdapterOrRetry(final Context context, final RecyclerView recyclerView, final ArticleAdapter articleAdapter){
        try {
            if (isOnline(context)) {
                recyclerView.setAdapter(articleAdapter);
            }else{
                buildRetryDialog(context, recyclerView, articleAdapter).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void showArticles(ArrayList<ArticleItem> articles){
        // Each call looks up the RecyclerView again and gives it a new layout manager and a new
        // adapter, so a repeated parse replaces the whole list rather than updating it.
        recyclerView = rootView.findViewById(R.id.articleRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // The screen width becomes the adapter's item width, so each card side is that width minus
        // 64 pixels.
        ArticleAdapter articleAdapter = new ArticleAdapter(getActivity(),articles,_screenWidth);
        setAdapterOrRetry(requireContext(),recyclerView,articleAdapter);
    }
    public void parseArticles(String jsonres){
        articles = new ArrayList<>();
        try {
            // If the text is not a JSON array, or an element is not an object, the outer catch
            // ends parsing. showArticles is then not called, and the list already on screen stays.
            JSONArray jsonArray = new JSONArray(jsonres);
            for (int i = 0; i<jsonArray.length(); i++){
                JSONObject articleObj = jsonArray.getJSONObject(i);
                String name = "";
                String title = "";
                String description = "";
                int id = 0;
                String imgurl = "";
                // Each field falls back to its default on its own parse error.
                try {
                    if (articleObj.has("Author"))
                        name = articleObj.getString("Author");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try {
                    if (articleObj.has("id"))
                        id = articleObj.getInt("id");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try {
                    if (articleObj.has("Title"))
                        title = articleObj.getString("Title");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // "img" and "decsription" hold arrays and only their first string is used; an
                // empty array throws and keeps the empty default.
                try {
                    if (articleObj.has("img"))
                        imgurl = articleObj.getJSONArray("img").getString(0);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                try {
                    if (articleObj.has("decsription"))
                        description = articleObj.getJSONArray("decsription").getString(0);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Inserting at index 0 reverses the order: a response [A, B, C] is listed as C, B,
                // A.
                articles.add(0,new ArticleItem(name,title,id,imgurl,description));
            }
            showArticles(articles);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same check as the adapter's: true by default, so a failure to reach the connectivity service
     * counts as online.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public void fetchArticles(){
        // The host activity must be MainActivity; its analytics object supplies the query
        // parameters placed after the base article URL.
        AppConfig analytics = ((MainActivity) getActivity()).analytics;
        String query = analytics.getQueryParams(getActivity());
        query = requireContext().getString(R.string.app_article_url)+ query;
        try {
            // Fixed paging asks for page 1 with 60 items.
            query = query +
                    "&rstream&page=1&num=60";
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            String jsonres = prefs.getString("jsonval","");
            // With no usable cache the user sees a message while the first download runs, and the
            // list comes only from its result.
            if (jsonres == null || jsonres.trim().equals("")) {
                try {
                    Snackbar snack = null;
                    ConnectivityManager cm =
                            (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // The message depends on network types 0 and 1: if either reports connected,
                    // it says the content is downloading, otherwise it asks the user to check the
                    // connection. When type 0 has no info, type 1 alone decides.
                    if (cm.getNetworkInfo(0) != null) {
                        if (cm.getNetworkInfo(0).getState() == android.net.NetworkInfo.State.CONNECTED || cm.getNetworkInfo(1).getState() == android.net.NetworkInfo.State.CONNECTED) {
                            snack = Snackbar
                                    .make(rootView, "Downloading the content.",
                                            Snackbar.LENGTH_INDEFINITE);
                        } else {
                            snack = Snackbar
                                    .make(rootView, "Please check your internet connection!",
                                            Snackbar.LENGTH_INDEFINITE);
                        }
                    } else {
                        if (cm.getNetworkInfo(1).getState() == android.net.NetworkInfo.State.CONNECTED) {
                            snack = Snackbar
                                    .make(rootView, "Downloading the content.",
                                            Snackbar.LENGTH_INDEFINITE);
                        } else {
                            snack = Snackbar
                                    .make(rootView, "Please check your internet connection!",
                                            Snackbar.LENGTH_INDEFINITE);
                        }
                    }
                    Log.d("jsonurltis", "new json url is : " + query);
                    // Made with LENGTH_INDEFINITE, so it does not time out. The callback below
                    // dismisses it when a result arrives, or shows the error in it.
                    snack.show();
                    final Snackbar finalSnack = snack;
                    Ion.with(requireContext()).load(query).asJsonArray()
                            .setCallback(new FutureCallback<JsonArray>() {
                                @Override
                                public void onCompleted(Exception e, JsonArray result) {
                                    // A null result leaves the cache empty and turns the
                                    // message into an error with a retry.
                                    if (result != null) {
                                        // Count and JSON are stored before parsing, so the next
                                        // launch shows this result at once and the background
                                        // refresh has a count to compare against.
                                        prefs.edit().putInt("jsonvalLength", result.size()).apply();
                                        prefs.edit().putString("jsonval", result + "").apply();
                                        parseArticles(result+"");
                                        if(finalSnack.isShown()){
                                            finalSnack.dismiss();
                                        }
                                    } else {
                                        // The snackbar stays up with the no-internet text and a
                                        // retry action. Retry runs fetchArticles again, which
                                        // takes this branch again while the cache is still empty.
                                        finalSnack.setText(R.string.no_internet).setAction(R.string.retry, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                fetchArticles();
                                            }
                                        });
                                    }
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Cached content is already shown; re-render only when the article count changed.
                Ion.with(requireContext()).load(query).asJsonArray()
                        .setCallback(new FutureCallback<JsonArray>() {
                            @Override
                            public void onCompleted(Exception e, JsonArray result) {
                                if (result != null) {

                                    // The cached text is overwritten on every success, so the next
                                    // launch shows the latest data even when nothing is redrawn
                                    // now. A stored 60 and a new 60 keep the shown list even if
                                    // its contents differ, while a stored 58 and a new 60
                                    // re-parse. The count is written only after the comparison;
                                    // storing it first would make every comparison equal.
                                    prefs.edit().putString("jsonval", result + "").apply();
                                    if (prefs.getInt("jsonvalLength", 0) != result.size()) {
                                        parseArticles(result+"");
                                    }
                                    prefs.edit().putInt("jsonvalLength", result.size()).apply();
                                }
                            }
                        });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
