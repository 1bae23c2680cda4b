// Stand-in for SimpleRatingBar's BaseRatingBar (library not served here): a small star rating
// for display (not touchable), built on android.widget.RatingBar.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class BaseRatingBar extends RatingBar {

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        // Always read-only, while the library's bar takes touches by default.
        setIsIndicator(true);
    }
}
