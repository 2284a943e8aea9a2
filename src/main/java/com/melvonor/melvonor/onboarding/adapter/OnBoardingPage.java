package com.melvonor.melvonor.onboarding.adapter;

/**
 * One page of the onboarding pager that ConfigProvider.getOnboardingPages lists.
 */
public class OnBoardingPage {
}
