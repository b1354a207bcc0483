// Stand-in for Material Components' com.google.android.material.R (only the bottom-sheet frame id).
package com.google.android.material;

import android.view.View;

public final class R {
    public static final class id {
        /** The frame BottomSheetDialog puts its content in; unique among the dialog's views. */
        public static final int design_bottom_sheet = View.generateViewId();
    }
}
