package ixtavel.dibepoma.utilita;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Classe per cambiare il colore ad una imageview o ad una imagebutton
 * modificando le costanti del filtro matrice di 2 colori
 *
 */
public class ChangeColor {

    public ChangeColor() {}


    /**
     * colorMUL and colorADD are color resource ids, not ARGB values. Each channel is multiplied by
     * the first color, then the second is added, clamped to 255.
     */
    public static void colorFilterImageButton(Context context, ImageButton imageButton, int colorMUL, int colorADD) {

        LightingColorFilter lighting = new LightingColorFilter( context.getResources().getColor(colorMUL),
                context.getResources().getColor(colorADD));
        imageButton.setColorFilter(lighting);
    }

    public static void colorFilterImageView(Context context, ImageView imageView, int colorMUL, int colorADD) {

        LightingColorFilter lighting = new LightingColorFilter( context.getResources().getColor(colorMUL),
                context.getResources().getColor(colorADD));
        imageView.setColorFilter(lighting);
    }

}
