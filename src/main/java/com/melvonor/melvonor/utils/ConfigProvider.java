/*
 * Declares the settings a host app supplies: the start page index, extra navigation drawer setup,
 * and the onboarding pages.
 */
package com.melvonor.melvonor.utils;

import com.google.android.material.navigation.NavigationView;
import com.melvonor.melvonor.onboarding.adapter.OnBoardingPage;

import java.util.ArrayList;

/**
 * App-wide settings; ConfigProviderDefaults holds the default bodies.
 */
public interface ConfigProvider {
    int getStartPosition();

    void setupNavigation(NavigationView navigationView);

    ArrayList<OnBoardingPage> getOnboardingPages();
}
