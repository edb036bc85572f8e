package com.ixrezo.mobil.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView the layouts name for their Roboto text. Roboto is the platform's default sans-serif
 * face, so no font file is loaded.
 */
public class TextViewRoboto extends TextView {

    public TextViewRoboto(Context context) {
        super(context);
    }

    public TextViewRoboto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewRoboto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
