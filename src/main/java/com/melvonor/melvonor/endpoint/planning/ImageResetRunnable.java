/*
 * Clears the planning cell's image once the detail screen's launch animation has had time to
 * finish.
 */
package com.melvonor.melvonor.endpoint.planning;

class ImageResetRunnable implements Runnable {

    final PlanningTransitionRunnable transition;

    ImageResetRunnable(PlanningTransitionRunnable transition) {
        this.transition = transition;
    }

    @Override
    public void run() {
        transition.imageView.setImageDrawable(null);
    }
}
