/*
 * Prints a dump of the home screen instead of asserting: the texts of each tile gathered by testi,
 * each banner's image size and the link its click starts, and every parameter getter's value read
 * by reflection, all after the launcher has been followed to MainActivity.
 */
package ixtavel.dibepoma;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import ixtavel.dibepoma.common.Common;

/**
 * The start command (README): {@code mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the backend replacement, launches the manifest's launcher activity (Splash) under
 * Robolectric, follows it to the home screen, waits for the parameters and the banners and prints
 * what the home screen holds. Not named *Test, so the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppHarness {

    @Test
    public void start() throws Exception {
        System.out.println("Backend replacement on " + backend.base);
        Activity launcher = avviaLauncher();
        System.out.println("Launcher activity: " + launcher.getClass().getSimpleName());
        // Robolectric runs delayed main-looper work only when its clock moves, so moving it five
        // seconds lets the splash's delayed step run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the splash's wait
        MainActivity home = apri(launcher, MainActivity.class);
        System.out.println("It opened the home screen (MainActivity); waiting for the parameters and banners");
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The parameters and the banner adapter arrive separately, so the dump waits for both
        // before reading the pager.
        aspetta(() -> Common.parametri != null && pager.getAdapter() != null);

        StringBuilder s = new StringBuilder("\n=== Home screen ===\nTiles:\n");
        for (int id : new int[]{R.id.relativeCollettivo, R.id.relativeIndividuale, R.id.relativePianifica, R.id.relativeBiglietti})
            s.append("  - ").append(testi(home.findViewById(id))).append('\n');

        int n = pager.getAdapter().getCount();
        s.append("Banners shown (").append(n).append(", in order):\n");
        for (int i = 0; i < n; i++) {
            ImageView img = HomeTest.banner(pager, i);
            Drawable d = img.getDrawable();
            // A banner's link is learned by clicking it and reading the started intent; when the
            // click starts nothing, avviata gives null, printed as nothing.
            img.performClick();
            Intent link = avviata(home);
            s.append("  ").append(i + 1).append(". image ").append(d.getIntrinsicWidth()).append('x').append(d.getIntrinsicHeight())
                    .append(", tap opens ").append(link == null ? "nothing" : link.getDataString()).append('\n');
        }

        s.append("Parameters loaded:\n");
        Map<String, Object> valori = new TreeMap<>();
        // Every public no-argument getter except Object's getClass is called; the name loses get
        // and its next letter is lowercased, so getAbc becomes abc, and the TreeMap prints the
        // entries sorted by that name.
        for (Method m : Common.parametri.getClass().getMethods())
            if (m.getName().startsWith("get") && m.getParameterCount() == 0 && m.getDeclaringClass() != Object.class)
                valori.put(Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4), m.invoke(Common.parametri));
        for (Map.Entry<String, Object> e : valori.entrySet())
            s.append("  ").append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
        System.out.println(s);
    }

    /** The texts a tile holds. */
    private static String testi(View v) {
        // A TextView, buttons included, gives its own text; a group gives its children's non-empty
        // texts depth first, joined by " / "; any other view gives an empty string.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = testi(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) s.append(s.length() > 0 ? " / " : "").append(t);
            }
        return s.toString();
    }
}
