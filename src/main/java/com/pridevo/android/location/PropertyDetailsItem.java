/*
 * Row view for one property detail line; its icon and text children come from a layout that the
 * caller inflates into it.
 */
package com.pridevo.android.location;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevo.android.R;

public class PropertyDetailsItem extends LinearLayout {

    public PropertyDetailsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both setters look up children that exist only after a layout has been inflated into this
     * view.
     */
    public void setIcon(int resID) {
        ((ImageView) findViewById(R.id.item_icon)).setImageResource(resID);
    }

    /**
     * Text is parsed as HTML and given a link movement method, so anchors in amenity strings are
     * clickable.
     */
    public void setText(String text) {
        TextView textView = (TextView) findViewById(R.id.item_text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(text));
    }
}
