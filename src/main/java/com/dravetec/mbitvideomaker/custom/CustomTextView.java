/*
 * A text view that adds nothing to AppCompatTextView; it has only the constructor that XML
 * inflation uses.
 */
package com.dravetec.mbitvideomaker.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
