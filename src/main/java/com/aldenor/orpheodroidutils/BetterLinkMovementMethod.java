/*
 * Intercepts only ACTION_UP, maps the touch to a character offset in the text's layout and looks
 * for a URLSpan there. The setter returns this so it can be chained after newInstance.
 */
package com.aldenor.orpheodroidutils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands the URL of a tapped link to a listener, which says whether it handled it; links it leaves
 * are opened as usual.
 */
public class BetterLinkMovementMethod extends LinkMovementMethod {

    public interface OnLinkClickListener {
        boolean onClick(TextView textView, String url);
    }

    private OnLinkClickListener onLinkClickListener;

    public static BetterLinkMovementMethod newInstance() {
        return new BetterLinkMovementMethod();
    }

    public BetterLinkMovementMethod setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        this.onLinkClickListener = onLinkClickListener;
        return this;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Other actions, and any touch while no listener is set, fall through unchanged.
        if (event.getAction() == MotionEvent.ACTION_UP && onLinkClickListener != null) {
            URLSpan link = findLink(widget, buffer, event);
            if (link != null && onLinkClickListener.onClick(widget, link.getURL())) {
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private static URLSpan findLink(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        // Before the text is laid out there is nothing to hit.
        if (layout == null) return null;
        // Removes the padding and adds the scroll to turn view coordinates into layout
        // coordinates, so a padded or scrolled text view still hits the right character.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        // getOffsetForHorizontal returns the nearest character on the line, so a tap just past a
        // link at a line's end still finds it.
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        // When spans overlap, the first one returned is used.
        return links.length > 0 ? links[0] : null;
    }
}
