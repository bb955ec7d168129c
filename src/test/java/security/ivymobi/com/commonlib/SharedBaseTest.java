package security.ivymobi.com.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dornelor.security.free.R;
import com.dornelor.security.free.VirusKillerResultActivity;
import com.norvomex.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedBaseTest {

    @Test
    public void ratingCardShowsUntilRatedAndItsRateOpensTheStore() {
        VirusKillerResultActivity first = Robolectric.buildActivity(VirusKillerResultActivity.class).setup().get();
        View card = first.findViewById(R.id.ad_native_1);
        assertEquals(View.VISIBLE, card.getVisibility());

        card.findViewById(R.id.five_star_rate).performClick();
        Intent store = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains(first.getPackageName()));
        assertEquals(View.GONE, card.getVisibility());

        FiveStarView rated = new FiveStarView(RuntimeEnvironment.getApplication(), "comment_virus_result");
        assertTrue(AdConfig.isEnabled(first, "comment_virus_result"));
        rated.findViewById(R.id.five_star_rate).performClick();
        assertFalse(AdConfig.shouldShowFiveStar(first, "comment_virus_result"));
        assertTrue(AdConfig.shouldShowComment(first, "comment_applock"));

        VirusKillerResultActivity again = Robolectric.buildActivity(VirusKillerResultActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.ad_native_1).getVisibility());
    }

    @Test
    public void closeHidesTheCard() {
        VirusKillerResultActivity activity = Robolectric.buildActivity(VirusKillerResultActivity.class).setup().get();
        View card = activity.findViewById(R.id.ad_native_1);
        card.findViewById(R.id.five_star_close).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(AdConfig.isEnabled(activity, "comment_virus_result"));
    }

    @Test
    public void eachButtonReachesEveryNameThatMeansIt() {
        final List<String> calls = new ArrayList<>();
        FiveStarView view = new FiveStarView(RuntimeEnvironment.getApplication(), (String) null);
        view.setOnViewClickListener(new FiveStarView.OnViewClickListener() {
            @Override public void onCloseClick(FiveStarView v) { calls.add("onCloseClick"); }
            @Override public void onRateClick(FiveStarView v) { calls.add("onRateClick"); }
            @Override public void onLaterClick(FiveStarView v) { calls.add("onLaterClick"); }
            @Override public void onCancelClick(FiveStarView v) { calls.add("onCancelClick"); }
            @Override public void onGoodClick(FiveStarView v) { calls.add("onGoodClick"); }
            @Override public void onClose(FiveStarView v) { calls.add("onClose"); }
            @Override public void onRate(FiveStarView v) { calls.add("onRate"); }
            @Override public void onCancel(FiveStarView v) { calls.add("onCancel"); }
        });
        view.findViewById(R.id.five_star_close).performClick();
        assertEquals("[onCloseClick, onClose]", calls.toString());
        calls.clear();
        view.findViewById(R.id.five_star_rate).performClick();
        assertEquals("[onRateClick, onGoodClick, onRate]", calls.toString());
        calls.clear();
        view.findViewById(R.id.five_star_later).performClick();
        assertEquals("[onLaterClick, onCancelClick, onCancel]", calls.toString());
    }

    @Test
    public void jsonFillsTheConfigAndKeepsDefaultsOnEmptyOrBadInput() {
        DefaultJson parsed = JsonParser.getInstance().fromJson(
                "{\"loading_gailv\":40,\"security_virus_full\":1,\"clean_showinter\":\"x\"}", DefaultJson.class);
        assertEquals(40, parsed.loading_gailv);
        assertEquals(1, parsed.security_virus_full);
        assertEquals(0, parsed.clean_showinter);
        assertEquals(0, parsed.security_virus_native);
        assertEquals(0, JsonParser.getInstance().parse("", DefaultJson.class).loading_gailv);
        assertEquals(0, JsonParser.getInstance().parse(null, DefaultJson.class).loading_gailv);
        assertEquals(0, JsonParser.getInstance().fromJson("{not json", DefaultJson.class).security_virus_full);
    }
}
