/*
 * Robolectric tests of the card in ad_native_1 on the virus scan result screen. Each test builds
 * the activity through its full setup. The first checks that the rate button starts a view intent
 * naming the app's package and hides the card. The second checks that the close button hides the
 * card and leaves the comment_virus_result key enabled.
 */
package security.ivymobi.com.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dornelor.security.free.R;
import com.dornelor.security.free.VirusKillerResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedBaseTest {

    @Test
    public void ratingCardsRateOpensTheStoreAndHidesTheCard() {
        // setup() runs create, start, post-create, resume and visible, so the card is checked in
        // the state the user first sees.
        VirusKillerResultActivity first = Robolectric.buildActivity(VirusKillerResultActivity.class).setup().get();
        View card = first.findViewById(R.id.ad_native_1);
        assertEquals(View.VISIBLE, card.getVisibility());

        card.findViewById(R.id.five_star_rate).performClick();
        // The shadow records activities started by the click instead of launching them. This
        // returns the first of them.
        Intent store = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only checks that the data URI contains the package name, not which scheme or host it
        // uses.
        assertTrue(store.getDataString().contains(first.getPackageName()));
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void closeHidesTheCard() {
        VirusKillerResultActivity activity = Robolectric.buildActivity(VirusKillerResultActivity.class).setup().get();
        View card = activity.findViewById(R.id.ad_native_1);
        card.findViewById(R.id.five_star_close).performClick();
        assertEquals(View.GONE, card.getVisibility());
        // Closing must not switch off the comment_virus_result key in AdConfig; the test fails if
        // it does.
        assertTrue(AdConfig.isEnabled(activity, "comment_virus_result"));
    }
}
