/*
 * Robolectric checks of the QR scanner. Codes are made with ZXing's QRCodeWriter and saved as PNG
 * files in the cache directory, then fed to ScanActivity either as a gallery pick result or as a
 * shared stream. scanned reads the decoded text from the ScanResultActivity start that follows.
 * Other tests cover the flashlight toggle's drawable and the result page's actions for addresses
 * and plain text.
 */
package com.dornelor.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelor.qrscanner.activity.ScanActivity;
import com.dornelor.qrscanner.activity.ScanResultActivity;
import com.dornelor.security.free.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make setPixel and compress produce real pixel data, which decoding the saved
 * picture needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScannerTest {
    /**
     * The side length of both the encoded matrix and the bitmap, so each matrix cell maps to
     * exactly one pixel with no scaling.
     */
    private static final int SIZE = 240;
    private final Application app = RuntimeEnvironment.getApplication();

    private static BitMatrix code(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
    }

    /** A PNG of the text's QR code, or of a blank page when text is null. */
    private Uri picture(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        BitMatrix matrix = text == null ? null : code(text);
        // Set matrix cells become black pixels and everything else white; a null matrix therefore
        // gives an all-white image.
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                bitmap.setPixel(x, y, matrix != null && matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // nanoTime in the name keeps files from separate calls in one run apart.
        File file = new File(app.getCacheDir(), "qr" + System.nanoTime() + ".png");
        // try-with-resources closes the stream, so the PNG is complete on disk before its Uri is
        // handed out.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Returns null when the activity started nothing, which is how a failed decode shows up; any
     * start must go to ScanResultActivity and carry the text in "scan_result".
     */
    private static String scanned(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("scan_result");
    }

    private String pickFromGallery(String text) throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.galary).performClick();
        // The galary button must launch an ACTION_GET_CONTENT pick; the result fed back below acts
        // as if the user chose the generated PNG.
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(text)));
        return scanned(scan);
    }

    @Test
    public void galleryImageOpensTheResultWithItsText() throws Exception {
        assertEquals("https://example.com/page", pickFromGallery("https://example.com/page"));
    }

    @Test
    public void imageWithoutACodeSaysSo() throws Exception {
        assertNull(pickFromGallery(null));
        assertEquals(app.getString(R.string.not_find_qr_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedImageDecodesTheSameAndASendWithoutImageIsIgnored() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture("Shared text"));
        // The shared image arrives through EXTRA_STREAM in the starting intent, so setup alone
        // decodes it; a send with no stream starts nothing.
        assertEquals("Shared text", scanned(Robolectric.buildActivity(ScanActivity.class, share).setup().get()));
        assertNull(scanned(Robolectric.buildActivity(ScanActivity.class, new Intent(Intent.ACTION_SEND)).setup().get()));
    }

    @Test
    public void flashlightButtonShowsTheTorchSwitchingOnAndOff() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ImageView flashlight = scan.findViewById(R.id.flashlight);
        // Each click flips the torch state, and the resource the drawable was created from shows
        // which state the button displays.
        flashlight.performClick();
        assertEquals(R.drawable.ivy_qrsanner_flashlight_on, shadowOf(flashlight.getDrawable()).getCreatedFromResId());
        flashlight.performClick();
        assertEquals(R.drawable.ivy_qrsanner_flashlight_off, shadowOf(flashlight.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void resultOffersOpenAndShareForAnAddressAndCopyForText() {
        ScanResultActivity web = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent(app, ScanResultActivity.class).putExtra("scan_result", "https://example.com")).setup().get();
        web.findViewById(R.id.see).performClick();
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com"), view.getData());
        ScanResultActivity bare = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent(app, ScanResultActivity.class).putExtra("scan_result", "www.example.com/page")).setup().get();
        bare.findViewById(R.id.see).performClick();
        // An address with no scheme gets an http scheme added before it is opened.
        assertEquals(Uri.parse("http://www.example.com/page"), shadowOf(bare).getNextStartedActivity().getData());

        ScanResultActivity text = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent(app, ScanResultActivity.class).putExtra("scan_result", "plain words")).setup().get();
        // For plain text, the see and share buttons are relabelled copy and cancel.
        assertEquals(app.getString(R.string.copy), ((TextView) text.findViewById(R.id.see)).getText().toString());
        assertEquals(app.getString(R.string.cancel), ((TextView) text.findViewById(R.id.share)).getText().toString());
        // Copy puts the text on the clipboard, shows the copy_suc toast and finishes the result
        // page.
        text.findViewById(R.id.see).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("plain words", clipboard.getText().toString());
        assertEquals(app.getString(R.string.copy_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(text.isFinishing());
    }
}
