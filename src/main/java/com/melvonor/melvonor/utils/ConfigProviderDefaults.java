package com.melvonor.melvonor.utils;

import com.google.android.material.navigation.NavigationView;
import com.melvonor.melvonor.onboarding.adapter.OnBoardingPage;

import java.util.ArrayList;

/**
 * Default bodies of ConfigProvider: the first page, no extra navigation setup, no onboarding.
 */
public final class ConfigProviderDefaults {
    private ConfigProviderDefaults() {
    }

    public static int getStartPosition(ConfigProvider provider) {
        return 0;
    }

    public static void setupNavigation(ConfigProvider provider, NavigationView navigationView) {
    }

    public static ArrayList<OnBoardingPage> getOnboardingPages(ConfigProvider provider) {
        return new ArrayList<>();
    }
}
