package com.ixnonor.crafts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.fragment.article_read.ArticleAdapter;

import java.net.URLEncoder;

import kitty.funny.cat.videos.R;

/**
 * Shows one web page (CookbookWebViewFragment) for the intent it was opened with: an article
 * reader, an article by id, a category, a video player or the search page.
 */
public class SecondMainActivity extends AppCompatActivity {
    public AppConfig connectionHelper;
    public TextToSpeech textToSpeech;
    public NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionHelper = new AppConfig(this, null, null);
        setContentView(R.layout.activity_second);
        navController = Navigation.findNavController(this, R.id.main_content_fragment2);
        navController.setGraph(R.xml.second_graph, pageArgs(getIntent()));
    }

    /** The web page arguments (url, title, params, video) for what the intent asks for. */
    Bundle pageArgs(Intent intent) {
        Bundle args = new Bundle();
        String url = getString(R.string.search_page_url);
        String title = getString(R.string.search);
        if (intent.getBooleanExtra("readerfragment", false)) {
            url = intent.getStringExtra("articlereader");
            title = getString(R.string.articles);
        } else if (intent.getBooleanExtra("articlefragment", false)) {
            url = ArticleAdapter.READER_URL + intent.getStringExtra("id");
            title = getString(R.string.articles);
        } else if (intent.getBooleanExtra("videofragment", false)) {
            url = getString(R.string.category_page_url) + URLEncoder.encode(intent.getStringExtra("code"))
                    + "&recent=" + intent.getBooleanExtra("tag", false);
            title = intent.getStringExtra("name");
        } else if (intent.getBooleanExtra("playerfragment", false)) {
            url = getString(R.string.player_page_url) + URLEncoder.encode(intent.getStringExtra("code"));
            title = intent.getStringExtra("title");
            args.putBoolean("video", true);
        }
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("params", true);
        return args;
    }

    /** A page is up: the speech engine is made ready for it. */
    public void onWebViewStarted() {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                }
            });
        }
    }

    /** The page is paused or gone: any speech stops. */
    public void onWebViewStopped() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
