/*
 * Stand-in for the ad network's banner view: the network is a service that is not rebuilt here.
 * It is a plain placeholder that says it is an ad.
 */
package adnetwork;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdNetworkBanner extends TextView {
    public AdNetworkBanner(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFE082);
        setTextColor(0xFF212121);
        setMinHeight(Math.round(50 * getResources().getDisplayMetrics().density));
    }
}
