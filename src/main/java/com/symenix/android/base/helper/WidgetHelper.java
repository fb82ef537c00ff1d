package com.symenix.android.base.helper;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Small view helpers that tolerate missing views and missing text.
 */
public class WidgetHelper {

    private WidgetHelper() {
    }

    /**
     * Sets the text, with null shown as empty (as OK on a button). A null view is ignored.
     */
    public static void setSafeText(TextView tv, CharSequence text) {
        if (tv != null) {
            tv.setText(text != null ? text : tv instanceof Button ? tv.getContext().getString(android.R.string.ok) : "");
        }
    }

    /**
     * Shows the text in the TextView with the given id under parent (parent itself when it has
     * that id), or hides the view when the text is empty.
     */
    public static void setVisibleText(View parent, int textViewId, CharSequence text) {
        if (parent == null) {
            return;
        }
        View v = parent.findViewById(textViewId);
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (TextUtils.isEmpty(text)) {
                tv.setText("");
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows HTML text, such as {@code <a href="...">Website</a>}, with its links tappable.
     */
    public static void makeTextViewLink(TextView tv, String html) {
        if (tv == null) {
            return;
        }
        tv.setText(TextUtils.isEmpty(html) ? "" : Html.fromHtml(html));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows a string resource with its links tappable.
     *
     * @param isHtml true when the resource holds HTML markup as text (escaped or in CDATA), which
     *               is parsed; false keeps the resource's own styled text
     */
    public static void makeTextViewLink(Context context, TextView tv, int stringResId, boolean isHtml) {
        if (context == null || tv == null) {
            return;
        }
        if (isHtml) {
            tv.setText(Html.fromHtml(context.getString(stringResId)));
        } else {
            tv.setText(context.getText(stringResId));
        }
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * @param name a drawable name such as "ic_menu_home" (or "type/name" for another type)
     * @return its resource id in the app, or 0 when the name is empty or unknown
     */
    public static int getResourceIdentifierFromStr(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name.trim(), "drawable", context.getPackageName());
    }
}
