/*
 * Replacement for AutoScrollViewPager (cn.trinea.android.view.autoscrollviewpager), which no
 * registry serves. An androidx ViewPager that turns to the next page by itself every interval
 * (a Handler on the main thread), back to the first after the last; startAutoScroll,
 * stopAutoScroll and setInterval drive it.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Unlike the library's pager, a touch does not pause the turning, and there are no direction,
 * cycle or border-animation settings.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int DEFAULT_INTERVAL = 1500;

    private long interval = DEFAULT_INTERVAL;
    private boolean autoScroll = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable giraPagina = new Runnable() {
        @Override
        public void run() {
            paginaSuccessiva();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        startAutoScroll((int) interval);
    }

    /** Starts turning pages, the first turn after delayTimeInMills. */
    public void startAutoScroll(int delayTimeInMills) {
        handler.removeCallbacks(giraPagina);
        autoScroll = true;
        handler.postDelayed(giraPagina, delayTimeInMills);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(giraPagina);
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    private void paginaSuccessiva() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) return;
        int prossima = getCurrentItem() + 1;
        if (prossima >= adapter.getCount()) {
            // The library animates this wrap back to the first page by default; this stub jumps
            // without animation.
            setCurrentItem(0, false);
        } else {
            setCurrentItem(prossima, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(giraPagina);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) startAutoScroll();
    }
}
