/*
 * Feeds banner pages to a ViewPager. Each page is inflated from layout_fullscreen_image, shows the
 * banner image when the banner is active, and opens its site URL in a custom tab on tap. In
 * infinite mode the pager reports Integer.MAX_VALUE pages and each page index is wrapped onto the
 * banner list, so swiping never reaches an end. sortByOrdVis reorders the same list in place and
 * refreshes the pager.
 */
package ixtavel.dibepoma.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ixtavel.dibepoma.R;
import ixtavel.dibepoma.oggetti.O_BannerModel;
import ixtavel.dibepoma.utilita.ChromeCustomTabs;

public class FullScreenImageAdapter extends PagerAdapter {
    private ArrayList<O_BannerModel> _Banner_A = null;
    private Activity _activity;
    private LayoutInflater inflater;
    /**
     * Banner count taken once in the constructor and used by getPosition to wrap. Infinite mode
     * needs at least one banner, or the modulo divides by zero.
     */
    private int size;
    private boolean isInfiniteLoop;

    // constructor
    public FullScreenImageAdapter(Activity activity, ArrayList<O_BannerModel> Banner_A, boolean isInfiniteLoop) {
        this._activity = activity;
        this._Banner_A = Banner_A;
        this.size = Banner_A.size();
        this.isInfiniteLoop = isInfiniteLoop;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : this._Banner_A.size();
    }
    /**
     * get actual image position
     * */
    private int getPosition(int position) {
        // For example, with 3 banners page 7 maps to 7 % 3 = 1, the second banner.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
                false);

        ImageView imgDisplay = viewLayout.findViewById(R.id.imgDisplay);
        if (_Banner_A.get(getPosition(position)).getAttivo() == true) {
            // fit() scales the image to the ImageView's size. Inactive banners get no image.
            Picasso.get().load(_Banner_A.get(getPosition(position)).getLinkImage()).fit().into(imgDisplay);
        }

        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty urlSito means the banner has no link, so a tap does nothing.
                if (!_Banner_A.get(getPosition(position)).getUrlSito().equals("")) {
                    String url = _Banner_A.get(getPosition(position)).getUrlSito();
                    ChromeCustomTabs.avviaUrl(_activity, url);
                }
            }
        });

        // The view added here is also returned as the page key. isViewFromObject matches it by
        // identity, and destroyItem removes this same view.
        container.addView(viewLayout);

        return viewLayout;
    }

    // Ordina i banner per valore di ordine crescente
    public void sortByOrdVis(){
        Comparator<O_BannerModel> comparator = new Comparator<O_BannerModel>() {
            @Override
            public int compare(O_BannerModel o1, O_BannerModel o2) {
                // This comparator puts larger ordine first, and reverseOrder flips it, so the list
                // ends up ascending: ordine 3, 1, 2 becomes 1, 2, 3. Collections.sort is stable,
                // so equal values keep their order.
                if (o1.getOrdine() > o2.getOrdine()) {
                    return -1;
                } else if (o1.getOrdine() == o2.getOrdine()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        };
        Collections.sort(_Banner_A, Collections.reverseOrder(comparator));
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the root view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
