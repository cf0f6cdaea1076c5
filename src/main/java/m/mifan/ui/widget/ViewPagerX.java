/*
 * Both touch entry points check one flag before any ViewPager code runs; setCurrentItem goes
 * through neither of them.
 */
package m.mifan.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; pages still change through setCurrentItem.
 */
public class ViewPagerX extends ViewPager {
    private boolean userInputEnabled = true;

    public ViewPagerX(Context context) {
        super(context);
    }

    public ViewPagerX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isUserInputEnabled() {
        return userInputEnabled;
    }

    public void setUserInputEnabled(boolean enabled) {
        userInputEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag false, ViewPager never sees the event, so it starts no drag and the
        // children keep getting their touches.
        return userInputEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here also leaves the event unconsumed for the parents.
        return userInputEnabled && super.onTouchEvent(ev);
    }
}
