/*
 * Draws its image clipped to a rounded rectangle whose corner radius is half the view width, so a
 * square view shows a circle.
 */
package ixtavel.dibepoma.utilita;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Estendo la classe ImageView per fornire una classe che permetta di
 * rendere rotondo una determinata foto del cliente
 */
public class RoundedImageView extends ImageView
{
    public RoundedImageView(Context context)
    {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Integer division happens before the float conversion, so a width of 101 gives a radius
        // of 50.
        float radius = getWidth() / 2;
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // The clip must be set before super.onDraw so the image is painted only inside the path.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
