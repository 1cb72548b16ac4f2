/*
 * Builds a home screen grid of video categories from a JSON array, first from a locally cached
 * copy and then from a network response, and keeps the host activity's history list and the saved
 * favourites in step with it. onCreateView inflates the layout once, reads the screen width and
 * heap class, renders the cached JSON through populateCategories, then calls fetchHomeData, whose
 * success handler may render again and replace the cache. populateCategories turns each JSON
 * object into a VideoItem, chooses the grid shape and interleaves any ad placeholders. It attaches
 * a CategoryAdapter only when the network is up, and otherwise shows a retry dialog. It also
 * merges favourites stored as Gson JSON in shared preferences into the data manager and writes the
 * merged list back.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.content.CategoryAdapter;
import com.ixnonor.crafts.content.VideoItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;

import kitty.funny.cat.videos.R;

/**
 * Fragment whose root view is kept in a field, so the layout setup and the cached-plus-network
 * load in onCreateView run only for the first inflation of each instance.
 */
public class HomeBannerFragment extends Fragment {

    LinearLayout slidingLayout;
    AdView adView;

    public FloatingActionButton voiceFab;
    /**
     * Becomes true at the end of every populateCategories call; onResume reads it to decide
     * whether the progress overlay may be hidden.
     */
    boolean dataLoaded = false;

    /**
     * Grid indices that receive an ad placeholder instead of a category. onCreateView resets it to
     * an empty list, and populateCategories expects the positions below the total grid length to
     * number exactly extraSlots.
     */
    ArrayList<Integer> adPositions;

    AppConfig helper;
    private View progressView;
    /**
     * Count of ad placeholders added on top of the categories when building the grid; onCreateView
     * sets it to 0, so with an empty adPositions the grid is just the categories in order.
     */
    int extraSlots = 3;
    /**
     * Display width in pixels, used to size grid cells and spacing, and the per-app heap limit in
     * megabytes from ActivityManager, passed on to the adapter.
     */
    int screenWidth, memoryClass;
    /**
     * Last JSON text read from or saved to the data manager; fetchHomeData compares network
     * responses against it to decide whether to rebuild.
     */
    String cachedJson = "";

    RecyclerView recyclerView;
    View rootView;
    CategoryAdapter adapter = null;
    /**
     * Result of AppConfig.checkConnectivity taken in onCreateView and passed unchanged to each
     * CategoryAdapter.
     */
    boolean compactLayout;

    /**
     * Static, so shared by every instance in the process: once any non-override fetch has rebuilt
     * the grid, later non-override fetches rebuild only when the cache is null or empty.
     */
    static boolean categoriesLoaded = false;

    public HomeBannerFragment() {
        adPositions = new ArrayList<>();
    }

    /**
     * Loads the regular font from the app's assets; returns null when the asset cannot be read,
     * and the caller hands that null straight to the adapter.
     */
    public Typeface getRegularTypeface(Context context) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }

    /**
     * Same as getRegularTypeface for the black-weight font, also null on failure.
     */
    public Typeface getBlackTypeface(Context context) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }

    void populateCategories(JSONArray array, String key) {
        // Replacing history here means the category names collected below and the keywords
        // appended later are its only entries after each rebuild. A host that is not MainActivity
        // makes this cast throw, which is caught, and the later history calls then fail inside
        // their own catches.
        try {
            ((MainActivity) getActivity()).history = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ArrayList<VideoItem> childList = new ArrayList<>();
            // jsonIncrementer advances once per pass in step with i, so each pass reads the i-th
            // object; ljindex is reused later as the read cursor into childList.
            int jsonIncrementer = 0, ljindex = 0;
            for (int i = 0; i < array.length(); i++) {
                VideoItem parentItem = new VideoItem();
                try {
                    // A missing "category" throws JSONException here and leaves title and category
                    // unset, while the item is still added to the list with whichever other fields
                    // succeed.
                    parentItem.setTitle(array.getJSONObject(jsonIncrementer).getString("category"));
                    parentItem.setCategory(array.getJSONObject(jsonIncrementer).getString("category"));
                    try {
                        // The first entry (i == 0) is never added to history, nor are blank names
                        // or the literal "premium"; for categories ["All", "Cats", "premium", " "]
                        // history becomes ["Cats"].
                        if (i > 0 && !array.getJSONObject(jsonIncrementer).getString("category").trim().isEmpty() && !array.getJSONObject(jsonIncrementer).getString("category").trim().equals("premium")) {
                            ((MainActivity) getActivity()).history.add(array.getJSONObject(jsonIncrementer).getString("category"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Both the full image and the thumbnail come from the same "imgurl" field.
                    parentItem.setImageUrl(array.getJSONObject(jsonIncrementer).getString("imgurl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    parentItem.setThumbnailUrl(array.getJSONObject(jsonIncrementer).getString("imgurl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Every category tile gets the same fixed gradient start and end colours; only
                    // ad placeholders use different ones.
                    parentItem.setStartColor("#24C6DC");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    parentItem.setEndColor("#514A9D");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Unlike the other fields, a missing "deeplinkurl" falls back to an empty
                    // deeplink instead of staying unset.
                    parentItem.setDeeplink(array.getJSONObject(jsonIncrementer).getString("deeplinkurl"));
                } catch (Exception e) {
                    parentItem.setDeeplink("");
                }

                try {
                    jsonIncrementer++;
                    childList.add(parentItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Any deviceType other than "t", including null, takes this branch. More than 15
            // categories gives a two-column grid where positions 0, 3, 6 and so on fill a whole
            // row and the two between them share one row; 15 or fewer gives a single column.
            if (AppConfig.deviceType == null || !(AppConfig.deviceType.equals("t"))) {
                GridLayoutManager layoutManager = null;
                if (childList.size() > 15) {
                    layoutManager = new GridLayoutManager(getActivity(), 2);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        // every third item spans both columns
                        @Override
                        public int getSpanSize(int position) {
                            try {
                                return (position % 3 == 0 ? 2 : 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return 1;
                            }
                        }
                    });
                } else
                    layoutManager = new GridLayoutManager(getActivity(), 1);
                recyclerView.setLayoutManager(layoutManager);
                // Spacing and cell size scale with screen width; on a 1080-pixel display the gaps
                // are (int) 43.2 = 43 pixels, the cell width is 1080 and the cell height is 540.
                int gridHSpace = (int) (screenWidth * 0.04f);
                int gridVSpace = (int) (screenWidth * 0.04f);
                int gridWidth = screenWidth;
                int gridHeight = (int) (screenWidth * 0.5);
                ArrayList gridItems = new ArrayList<VideoItem>();
                ljindex = 0;
                // ad placeholders go at the ad positions, categories fill the rest
                for (int i = 0; i < childList.size() + extraSlots; i++) {
                    VideoItem parentItem = new VideoItem();
                    // The ad positions below childList.size() + extraSlots must number exactly
                    // extraSlots; with fewer, childList.get runs past the end and the
                    // IndexOutOfBoundsException is caught by the outer handler before any adapter
                    // is attached. Example: 5 categories, extraSlots 3 and adPositions {2, 5, 7}
                    // give cat0, cat1, ad, cat2, cat3, ad, cat4, ad.
                    if (!adPositions.contains(i))
                        parentItem = childList.get(ljindex++);
                    else {
                        try {
                            // Placeholder items are marked by the title and category "ad", and
                            // carry their own gradient and a "facebook" deeplink.
                            parentItem.setTitle("ad");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            parentItem.setStartColor("#606c88");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            parentItem.setEndColor("#3f4c6b");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            parentItem.setDeeplink("facebook");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            parentItem.setCategory("ad");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        gridItems.add(parentItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The adapter receives the same adPositions list used to place placeholders, the
                // cell size and spacing, both typefaces, the progress overlay and the RecyclerView
                // itself.
                adapter = new CategoryAdapter(gridItems, gridHeight, gridWidth, gridHSpace, gridVSpace, adPositions, getRegularTypeface(requireContext()), getBlackTypeface(requireContext()), compactLayout, memoryClass, getResources(), getActivity().getPackageName(), getActivity(), null, progressView,true,recyclerView);
                // The adapter is attached only when a network connection is active; otherwise a
                // retry dialog holds it back until the connection returns or the user cancels.
                setAdapterOrRetry(requireContext(), recyclerView, adapter);
                // Clearing first keeps repeated rebuilds, such as the cached render followed by
                // the network one, from stacking several scroll listeners.
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        try {
                            // Scrolling down (positive dy) hides the search button and scrolling
                            // up shows it again; a dy of zero leaves it as it is.
                            if (dy > 0)
                                voiceFab.hide();
                            else if (dy < 0)
                                voiceFab.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The overlay shown in onCreateView is hidden here even when the adapter is being
                // held back by the retry dialog.
                progressView.setVisibility(View.GONE);
            } else {
                // With deviceType "t" the grid always uses the two-column pattern, whatever the
                // category count; the rest of this branch builds items, adapter and listener
                // exactly as the branch above does.
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    // every third item spans both columns
                    @Override
                    public int getSpanSize(int position) {
                        try {
                            return (position % 3 == 0 ? 2 : 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 1;
                        }
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
                int gridHSpace = (int) (screenWidth * 0.04f);
                int gridVSpace = (int) (screenWidth * 0.04f);
                int gridWidth = screenWidth;

                int gridHeight = (int) (screenWidth * 0.5);
                ArrayList gridItems = new ArrayList<VideoItem>();
                ljindex = 0;
                // ad placeholders go at the ad positions, categories fill the rest
                for (int i = 0; i < childList.size() + extraSlots; i++) {
                    VideoItem parentItem = new VideoItem();
                    if (!adPositions.contains(i))
                        parentItem = childList.get(ljindex++);
                    else {
                        try {
                            parentItem.setTitle("ad");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            parentItem.setStartColor("#606c88");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            parentItem.setEndColor("#3f4c6b");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            parentItem.setDeeplink("facebook");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            parentItem.setCategory("ad");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        gridItems.add(parentItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter = new CategoryAdapter(gridItems, gridHeight, gridWidth, gridHSpace, gridVSpace, adPositions, getRegularTypeface(requireContext()), getBlackTypeface(requireContext()), compactLayout, memoryClass, getResources(), getActivity().getPackageName(), getActivity(), null, progressView,true,recyclerView);

                setAdapterOrRetry(requireContext(), recyclerView, adapter);
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        try {
                            if (dy > 0)
                                voiceFab.hide();
                            else if (dy < 0)
                                voiceFab.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                progressView.setVisibility(View.GONE);
            }
            try {

                // Only three package names get search keywords appended; the inner checks pick the
                // matching string resource, and any other package leaves history holding the
                // category names alone.
                if (getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("com.ixnonor.crafts") || getActivity().getPackageName().equals("com.ixnonor.beautyvideos")) {
                    try {
                        Integer shIdentifier = null;
                        if (getActivity().getPackageName().equals("com.ixnonor.hairstyles")) {
                            shIdentifier = R.string.keywords_hairstyles;
                        } else if (getActivity().getPackageName().contains("com.ixnonor.crafts")) {
                            shIdentifier = R.string.keywords_crafts;
                        } else if (getActivity().getPackageName().contains("com.ixnonor.beautyvideos")) {
                            shIdentifier = R.string.keywords_beauty;
                        }
                        if (shIdentifier != null) {
                            String hairstylesKeyword = getString(shIdentifier);
                            // The resource is split on commas without trimming, so "a, b" yields
                            // "a" and " b". history is sorted, then the separately sorted keywords
                            // are appended after it, so ["Zebra", "Art"] with keywords
                            // "Clay,Beads" becomes ["Art", "Zebra", "Beads", "Clay"], two sorted
                            // runs rather than one.
                            String[] hairstylesarray = hairstylesKeyword.split(",");
                            ArrayList<String> hairstylesList = new ArrayList<>(Arrays.asList(hairstylesarray));
                            Collections.sort(((MainActivity) getActivity()).history);
                            Collections.sort(hairstylesList);
                            ((MainActivity) getActivity()).history.addAll(hairstylesList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when the build above threw, so onResume() will still hide the spinner after a failed
        // build.
        dataLoaded = true;
        try {
            // Merges favourites: the list saved in preferences under "favslist" is read back,
            // entries found in the data manager's list are removed, and each remaining entry is
            // stored under its upper-cased name only if isFavorite reports that key absent. A null
            // name throws and the catch stops the merge for the rest.
            ArrayList<VideoItem> totalsaved = helper.dataManager.getFavorites();
            ArrayList<VideoItem> favoritescloud = loadFavorites();
            if (favoritescloud != null && favoritescloud.size() > 0) {
                try {
                    for (int i = 0; i < favoritescloud.size(); i++) {
                        if (totalsaved.contains(favoritescloud.get(i)))
                            favoritescloud.remove(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (VideoItem vi : favoritescloud) {
                    if (!helper.dataManager.isFavorite(vi.getName().toUpperCase())) {
                        helper.dataManager.putFavorite(vi.getName().toUpperCase(), vi);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The data manager's favourites, now including any merged entries, are written back to
            // "favslist", so the preference copy mirrors the data manager for the next merge; a
            // null list is written by Gson as the JSON text null.
            String toPrint = "";
            if (helper.dataManager.getFavorites() != null)
                toPrint = "top " + helper.dataManager.getFavorites();
            else
                toPrint = "null value ";
            Log.d("thelistis", toPrint);
            saveFavorites(helper.dataManager.getFavorites());
            Log.d("thelistis", "bottom ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Needed for onCreateOptionsMenu below to be called, where this fragment hides several
            // of the activity's menu items.
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the fragment's view is created again, the existing rootView is returned and none of
        // the setup, cache render or fetch below runs a second time.
        if (rootView == null) {
            /***** Inflating layout to rootview object *****/
            rootView = inflater.inflate(R.layout.sliding_fragemnt_adapter, container,
                    false);
            /**** get sliding LinearLayout ****/
            try {
                slidingLayout = rootView.findViewById(R.id.slidingLinear);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Bundle bundle = new Bundle();
                // The analytics event records the language stored under "languageset" in the
                // package-named preferences, defaulting to "en".
                bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                FirebaseAnalytics.getInstance(getActivity()).logEvent("homePageLoaded", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Uses the activity's shared AppConfig when there is one; a null field, a host
                // that is not MainActivity, or any other failure falls back to a new instance, so
                // helper is set before the loads below use its data manager and HTTP client.
                if ((helper = ((MainActivity) getActivity()).analytics) == null)
                    helper = new AppConfig(getActivity(), null, null);
            } catch (Exception e) {
                helper = new AppConfig(getActivity(), null, null);
            }
            try {
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.GONE);
                // An empty click listener still makes the overlay clickable, so while it is
                // visible it takes taps instead of letting them reach the grid underneath.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                voiceFab = rootView.findViewById(R.id.main_fab_voice);
                if (getActivity().getPackageName().contains("kids"))
                    voiceFab.hide();
                else
                    voiceFab.show();
                // Tapping opens SecondMainActivity with the "searchFragment" extra set to true.
                voiceFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                            intent.putExtra("searchFragment", true);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recyclerView = rootView.findViewById(R.id.recyclerView);
                // This initial two-column layout stays in place until populateCategories installs
                // the one matching deviceType and the category count.
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    // every third item spans both columns
                    @Override
                    public int getSpanSize(int position) {
                        try {
                            return (position % 3 == 0 ? 2 : 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 1;
                        }
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            VideoItem effectObject = null;
            try {
                effectObject = (VideoItem) getArguments().getSerializable("effectObject");

            } catch (Exception e) {

            }
            try {
                // extraSlots and adPositions are reset here, before any populateCategories call,
                // so grids built from here on contain no ad placeholders while these values stand.
                compactLayout = AppConfig.checkConnectivity(getActivity(), true);
                extraSlots = 0;
                adPositions = new ArrayList<>();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // From API 17 the real metrics are used, which give the full display size without
                // subtracting system decoration; older versions fall back to the app-usable size.
                DisplayMetrics dm = new DisplayMetrics();
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                } else {
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                }
                screenWidth = dm.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                memoryClass = ((android.app.ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The overlay is shown before the cached render; populateCategories hides it
                // again, and onResume keeps it hidden once dataLoaded is set.
                progressView.setVisibility(View.VISIBLE);
                String requestUrl = getString(R.string.homeurl);
                String mainjson = "";
                JSONArray array = null;
                // A missing or unparsable cache leaves array null, so nothing is rendered from
                // cache and the screen waits for the network response.
                try {
                    cachedJson = helper.dataManager.loadJson();
                    mainjson = cachedJson;
                    array = new JSONArray(mainjson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (array != null)
                    populateCategories(array, "category");
                // The request URL is the homeurl resource plus a versionCode query parameter and
                // whatever getQueryParams appends; the fetch passes override false, so its
                // response replaces the cached render only under the rules in fetchHomeData.
                requestUrl = requestUrl + "?versionCode=" + AppConfig.versionCode + helper.getQueryParams(getActivity());
                fetchHomeData(requestUrl, false);
                try {
                    AppConfig.trackEvent("Home page", "Loaded", AppConfig.simCountry, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                AppConfig.trackEvent("Sliding page", "created", AppConfig.simCountry, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            adView = (com.google.android.gms.ads.AdView) rootView.findViewById(R.id.adView);

        }/** Returns rootview */
        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If a menu item is missing, findItem returns null and the following setVisible throws, so
        // every item after it in this sequence keeps its visibility.
        try {
            MenuItem searchItem = menu.findItem(R.id.action_next);
            searchItem.setVisible(false);
            menu.findItem(R.id.turn_off).setVisible(false);
            menu.findItem(R.id.share_menu).setVisible(false);
            menu.findItem(R.id.settings_menu).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the home JSON asynchronously and, on success, records a random category name in
     * preferences under "randomCategory", then decides whether to rebuild the grid and cache.
     * Failures do nothing, leaving whatever was rendered from the cache.
     */
    void fetchHomeData(String url, Boolean override) {
        try {
            helper.getAsyncHttpClient().get(requireContext(), url, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                    try {
                        SharedPreferences prefs = HomeBannerFragment.this.getActivity().getSharedPreferences(HomeBannerFragment.this.getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String responseString = new String(responseBody);
                        JSONArray array = new JSONArray(responseString);
                        try {
                            int length = array.length();
                            Random r = new Random();
                            // With an empty array nextInt(0) throws, and the fallback at index 0
                            // throws as well, which ends the whole handler in the outer catch, so
                            // nothing is rebuilt or cached.
                            int number = r.nextInt(length);
                            prefs.edit().putString("randomCategory", array.getJSONObject(number).getString("category")).apply();
                        } catch (Exception e) {
                            prefs.edit().putString("randomCategory", array.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }
                        // override true always rebuilds and saves. Otherwise a rebuild happens
                        // when the cache is null or empty, or when the response differs from it
                        // and no fetch in this process has rebuilt yet; a response identical to
                        // the cache leaves the cached render in place. Example: cache "[A]" and
                        // response "[A,B]" rebuild once, but a later differing response finds
                        // categoriesLoaded true and does not.
                        if (override) {
                            populateCategories(array, "category");
                            helper.dataManager.saveJson(responseString, "main");
                            // cachedJson is reread from the data manager rather than set to
                            // responseString, so it holds exactly what was stored.
                            cachedJson = helper.dataManager.loadJson();
                            Log.d("json new", "loadfailed");
                        } else if (cachedJson == null || cachedJson.isEmpty() || (!responseString.equals(cachedJson) && !categoriesLoaded)) {
                            categoriesLoaded = true;
                            populateCategories(array, "category");
                            helper.dataManager.saveJson(responseString, "main");
                            cachedJson = helper.dataManager.loadJson();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            // The overlay is left as it is until some populateCategories call has completed, so a
            // resume during the initial load keeps the spinner visible.
            if (dataLoaded)
                progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        try {
            // Leaving the screen always clears the overlay, and a splash dialog still showing on
            // MainActivity is dismissed so it does not outlive this pause.
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (((MainActivity) getActivity()).splashDialog != null && ((MainActivity) getActivity()).splashDialog.isShowing())
                ((MainActivity) getActivity()).splashDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    public void setAdapterOrRetry(final Context context, final RecyclerView recyclerView, final CategoryAdapter adapter) {
        // Errors in either path, including a null dialog from createRetryDialog, end in the catch
        // without attaching the adapter.
        try {
            if (isNetworkAvailable(context))
                recyclerView.setAdapter(adapter);
            else
                createRetryDialog(context, recyclerView, adapter).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNetworkAvailable(Context context) {
        // Any exception while querying the connectivity service leaves nw at true, so the check
        // answers false only when it gets network info that is absent or not connected.
        boolean nw = true;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isConnected())
                return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nw;
    }

    private AlertDialog createRetryDialog(final Context context, final RecyclerView recyclerView, final CategoryAdapter adapter) {
        // The dialog cannot be dismissed by back or outside taps: Retry checks again and either
        // attaches the adapter or builds and shows a fresh dialog, and Cancel finishes the
        // activity that context refers to. Returns null if building fails.
        AlertDialog alert = null;
        try {
            alert = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                if (isNetworkAvailable(context))
                                    recyclerView.setAdapter(adapter);
                                else
                                    createRetryDialog(context, recyclerView, adapter).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })

                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancel assumes context is an Activity; otherwise the cast fails and
                            // is caught, and the dialog closes with no adapter attached.
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alert;
    }

    public void saveFavorites(ArrayList<VideoItem> items) {
        // Serialises the list with Gson into "favslist" in the package-named preferences; apply
        // writes asynchronously, and any failure, such as no attached activity, is only printed.
        try {

            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(items);
            prefsEditor.putString("favslist", json);
            prefsEditor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<VideoItem> loadFavorites() {
        // Returns null when "favslist" has never been written or anything fails, which the merge
        // in populateCategories treats as having nothing to add.
        ArrayList<VideoItem> items = null;
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = prefs.getString("favslist", null);
            Type type = new TypeToken<ArrayList<VideoItem>>() {
            }.getType();
            items = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
