package com.melvonor.melvonor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet that can also rest at an anchor between collapsed and expanded. The anchor is
 * material's half-expanded state, so the sheet does not fit its contents.
 */
public class AnchorSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public static final int STATE_ANCHOR = STATE_HALF_EXPANDED;

    /**
     * Part of the parent's height the anchored sheet covers when no offset is set.
     */
    private static final float DEFAULT_ANCHOR_OFFSET = 0.5F;

    public AnchorSheetBehavior() {
        super();
        setFitToContents(false);
    }

    public AnchorSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFitToContents(false);
    }

    /**
     * Sets the part of the parent's height (between 0 and 1) the anchored sheet covers. 0, or any
     * value outside that range, puts the anchor back at half the height.
     */
    public void setAnchorOffset(float anchorOffset) {
        setHalfExpandedRatio(anchorOffset > 0 && anchorOffset < 1 ? anchorOffset : DEFAULT_ANCHOR_OFFSET);
    }
}
