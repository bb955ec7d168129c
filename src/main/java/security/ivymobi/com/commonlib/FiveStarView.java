/*
 * Inflates the rating layout into a vertical LinearLayout and wires its close, rate and later
 * buttons to an optional listener. The rate button writes the ad-area key into AdConfig's
 * preference file before it notifies the listener, so AdConfig.isEnabled for that key is already
 * false when the screen reacts. The ad area comes from the code constructor or from setAdArea; a
 * view built from XML has none until it is set.
 */
package security.ivymobi.com.commonlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norvomex.util.PrefsUtil;

/**
 * The rating card: a close, a rate and a later button. A rate tap on a card with an ad area sets
 * that key in "comment_file", so AdConfig shows the card no more.
 */
public class FiveStarView extends LinearLayout {

    /**
     * What a screen does on each button; each has nothing to do by default.
     */
    public interface OnViewClickListener {
        default void onCloseClick(FiveStarView view) {
        }

        default void onRateClick(FiveStarView view) {
        }

        default void onLaterClick(FiveStarView view) {
        }
    }

    /**
     * The key that the rate button writes; while it is null, as after the XML constructor, the
     * write is skipped.
     */
    private String adArea;
    /**
     * Null until setOnViewClickListener is called; each click checks for null, so taps before then
     * do nothing.
     */
    private OnViewClickListener listener;

    public FiveStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FiveStarView(Context context, String adArea) {
        super(context);
        this.adArea = adArea;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Attaching to this view puts the layout's buttons inside this LinearLayout, and the
        // findViewById calls below depend on that.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_five_star_view, this, true);
        findViewById(R.id.five_star_close).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick(FiveStarView.this);
                }
            }
        });
        findViewById(R.id.five_star_rate).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (adArea != null) {
                    PrefsUtil.putValue(getContext(), AdConfig.FILE, adArea, true);
                }
                if (listener != null) {
                    listener.onRateClick(FiveStarView.this);
                }
            }
        });
        findViewById(R.id.five_star_later).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onLaterClick(FiveStarView.this);
                }
            }
        });
    }

    public void setAdArea(String adArea) {
        this.adArea = adArea;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }
}
