/*
 * Checks that the product detail screen, opened from the first row of a result list, shows the
 * item's code, name, observation type, unit and picture. The picture helper advances the main
 * looper in 250 ms steps until the image view holds a drawable, because Picasso delivers the
 * bitmap later. The test first expects the placeholder drawable. It then writes a 7 by 5 JPEG into
 * Downloads/CPI_IMAGES/01, named with the item code, and reopens the screen with the same intent
 * to see that file shown instead.
 */
package com.bradebex.cpimanager.activity.mobile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.bradebex.cpimanager.CpiTestCase;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.dao.CpiEmonthDao;
import com.bradebex.cpimanager.dao.CpiPeriodDao;
import com.bradebex.cpimanager.dao.CpiService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.bradebex.cpimanager.activity.mobile.MobileResultsActivityTest.openResults;
import static com.bradebex.cpimanager.activity.mobile.MobileResultsActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MobileProductDetailActivityTest extends CpiTestCase {

    /** The bitmap the picture view ends up with (Picasso decodes off the main thread, in batches). */
    private static Bitmap picture(MobileProductDetailActivity detail) throws Exception {
        ImageView image = (ImageView) detail.findViewById(R.id.imgBig);
        waitFor(() -> {
            // Each poll moves the main looper's clock forward 250 ms so that the bitmap delivery
            // queued by Picasso can run; without this the drawable would stay null and the wait
            // would never end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return image.getDrawable() != null;
        });
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void itemDetailShowsItsDataAndPictureOrThePlaceholder() throws Exception {
        login(USER, PASSWORD);
        Intent list = new Intent(context, MobileResultsActivity.class)
                .putExtra("PARAM_INTENT_PLACE", new CpiService(context).getCpiPlaceById(1L))
                .putExtra("PARAM_INTENT_EMONTH", new CpiEmonthDao(context).getById(1L))
                .putExtra("PARAM_INTENT_PERIOD", new CpiPeriodDao(context).getById(1L));
        MobileResultsActivity results = openResults(list);
        // Tapping the image area of row 0 starts the detail activity, and the intent it starts is
        // kept so that both detail instances below get identical extras.
        row(results, 0, R.id.layoutImage).performClick();
        Intent intent = shadowOf(results).getNextStartedActivity();

        MobileProductDetailActivity detail = Robolectric.buildActivity(MobileProductDetailActivity.class, intent).setup().get();
        assertEquals("0111001", text(detail, R.id.txtCode));
        assertEquals("Gạo Bắc Hương", text(detail, R.id.txtName));
        assertEquals("Cân trọng lượng", text(detail, R.id.txtViewType));
        assertEquals("1 kg", text(detail, R.id.txtUnit));
        // sameAs compares size, config and pixel data, so the check holds whether or not Picasso
        // hands over the very same Bitmap object as the resources.
        Bitmap placeholder = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.industrial_robot)).getBitmap();
        assertTrue(placeholder.sameAs(picture(detail)));

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CPI_IMAGES/01");
        // mkdirs returns false when the folder already exists, so this also asserts that no image
        // folder is left over from an earlier run.
        assertTrue(folder.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(folder, "0111001.jpg"))) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A new activity is built rather than reusing detail, so the picture lookup runs again and
        // can find the file that was just written.
        detail = Robolectric.buildActivity(MobileProductDetailActivity.class, intent).setup().get();
        Bitmap photo = picture(detail);
        // The 7 by 5 size tells the written JPEG apart from the placeholder without comparing
        // pixels, which JPEG compression at quality 90 would alter.
        assertEquals(7, photo.getWidth());
        assertEquals(5, photo.getHeight());
    }
}
