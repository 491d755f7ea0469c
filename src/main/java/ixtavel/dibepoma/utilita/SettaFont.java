/*
 * Applies one of nine Lato font files bundled in the app assets to a TextView, chosen by a
 * TipoFont value. CaricaFont first stores its arguments in static fields, then loads every
 * typeface from the asset paths, and finally a switch sets the one matching the enum on the given
 * text view.
 */
package ixtavel.dibepoma.utilita;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * classe per l'impostazione del font desiderato
 */
public class SettaFont {

    private static TextView text;
    private static Context context;
    /**
     * These paths are relative to the assets folder read by Typeface.createFromAsset, and each
     * must match a bundled file.
     */
    private static String fontPathBLI = "fonts/Lato-BoldItalic.ttf";
    private static String fontPathBOLD = "fonts/Lato-Bold.ttf";
    private static String fontPathBLAK = "fonts/Lato-Black.ttf";
    private static String fontPathREG = "fonts/Lato-Regular.ttf";
    private static String fontPathLI = "fonts/Lato-Light.ttf";
    private static String fontPathLIT = "fonts/Lato-LightItalic.ttf";
    private static String fontPathIT = "fonts/Lato-Italic.ttf";
    private static String fontPathHAIRL = "fonts/Lato-Hairline.ttf";
    private static String fontPathHAIRLIT = "fonts/Lato-HairlineItalic.ttf";
    private static TipoFont font;

    public SettaFont() {}

    /**
     * metodo per impostare sul testo il font desiderato dall'utente
     */
    public static void CaricaFont(Context context, TextView text, TipoFont tf)
    {
        SettaFont.context=context;
        SettaFont.text=text;
        font =tf;

        // All nine typefaces are created on every call, so a missing asset for any style makes
        // createFromAsset throw, whatever tf asks for.
        Typeface tLatoBLI = Typeface.createFromAsset(context.getAssets(), fontPathBLI);
        Typeface tLatoIT = Typeface.createFromAsset(context.getAssets(), fontPathIT);
        Typeface tLatoLIT = Typeface.createFromAsset(context.getAssets(), fontPathLIT);
        Typeface tLatoLI = Typeface.createFromAsset(context.getAssets(), fontPathLI);
        Typeface tLatoREG = Typeface.createFromAsset(context.getAssets(), fontPathREG);
        Typeface tLatoBLAK = Typeface.createFromAsset(context.getAssets(), fontPathBLAK);
        Typeface tLatoBOLD = Typeface.createFromAsset(context.getAssets(), fontPathBOLD);
        Typeface tLatoHAIRL = Typeface.createFromAsset(context.getAssets(), fontPathHAIRL);
        Typeface tLatoHAIRLIT = Typeface.createFromAsset(context.getAssets(), fontPathHAIRLIT);

        // Each of the nine constants has its own case, so any non-null tf sets a typeface, while a
        // null tf makes the switch throw NullPointerException.
        switch(font) {
            case LatoBoldItalic: text.setTypeface(tLatoBLI);
                break;
            case LatoItalic: text.setTypeface(tLatoIT);
                break;
            case LatoLightItalic: text.setTypeface(tLatoLIT);
                break;
            case LatoLight: text.setTypeface(tLatoLI);
                break;
            case LatoRegular: text.setTypeface(tLatoREG);
                break;
            case LatoBlack: text.setTypeface(tLatoBLAK);
                break;
            case LatoBold: text.setTypeface(tLatoBOLD);
                break;
            case LatoHairline: text.setTypeface(tLatoHAIRL);
                break;
            case LatoHairlineItalic: text.setTypeface(tLatoHAIRLIT);
                break;
        }
    }

    /**
     * The switch matches constants by identity, so a new constant needs both an asset path and a
     * case, or it leaves the text's typeface unchanged.
     */
    public enum TipoFont {
        LatoBoldItalic,
        LatoItalic ,
        LatoLightItalic,
        LatoLight,
        LatoRegular,
        LatoBlack,
        LatoBold,
        LatoHairline,
        LatoHairlineItalic
    }
}
