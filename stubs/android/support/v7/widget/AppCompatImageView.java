// Stand-in for the Android support library's AppCompatImageView, which the registries here do not
// serve: just the framework ImageView with the constructor the app's views use.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView
{
    /**
     * Unlike AppCompatImageView, this ignores srcCompat and tint attributes.
     */
    public AppCompatImageView(Context context, AttributeSet attrs) { super(context, attrs); }
}
