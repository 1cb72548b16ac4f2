package com.ixnonor.crafts;

import android.content.Intent;
import android.widget.ListView;

import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kitty.funny.cat.videos.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void firstLaunchLeadsToTheLanguageList() {
        OnBoardingMainActivity onboarding = Robolectric.buildActivity(OnBoardingMainActivity.class).setup().get();
        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromOnBoarding", false));
        assertTrue(onboarding.isFinishing());

        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, next).setup().get();
        ListView list = languages.findViewById(R.id.languageList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("English", list.getAdapter().getItem(0));
    }
}
