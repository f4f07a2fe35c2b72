/*
 * Stand-in for an ad network's banner: a plain strip that says it is an ad. It fetches nothing.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdBanner extends TextView {

    public AdBanner(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }
}
