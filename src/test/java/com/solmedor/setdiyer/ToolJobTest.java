/*
 * Tests the picture-measuring screen and three custom views by drawing them into bitmaps and
 * counting or comparing pixels. A bare Activity built in setUp is the context for the views and
 * the starting point for ImagMeasureActivity. draw measures and lays a view out at an exact size
 * before drawing it. text builds a JustifiedEditText with fixed text, colour and size. ink counts
 * opaque pixels in a rectangle at the top left. The justification, bold, italic and span checks
 * compare such bitmaps. NATIVE graphics mode makes the canvas draws produce real pixels to
 * compare.
 */
package com.solmedor.setdiyer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.Layout;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solmedor.setdiyer.Activities.ImagMeasureActivity;
import com.solmedor.setdiyer.Widget.JustifiedEditText;
import com.solmedor.setdiyer.Widget.MaskedImageView;
import com.solmedor.setdiyer.Widget.RemoteMaskImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolJobTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.fresh();
        // A plain Activity is enough as a context for the views and as the source of the intent to
        // the measuring screen.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void measureToolShowsAPictureAndPlacesTheFrameInThousandths() throws Exception {
        ImagMeasureActivity measure = AppHost.start(new Intent(activity, ImagMeasureActivity.class));
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The 20 by 20 blue PNG is written to external storage, where the file dialog lists it.
        try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/card.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        measure.findViewById(R.id.immslt).performClick();
        ListView files = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        AppHost.choose(files, "card.png");
        ImageView background = measure.findViewById(R.id.immbg);
        // Pixel (3, 3) lies inside the 20 by 20 picture, so blue there shows the chosen file was
        // loaded into the background view.
        assertEquals(Color.BLUE, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(3, 3));

        measure.findViewById(R.id.immok).performClick();
        // Pressing OK while the four fields are empty shows the asserted toast.
        assertEquals("请填写四个数字", ShadowToast.getTextOfLatestToast());
        String[] values = {"500", "300", "100", "200"};
        int[] ids = {R.id.immwidth, R.id.immheight, R.id.immleft, R.id.immtop};
        for (int i = 0; i < 4; i++)
            ((EditText) measure.findViewById(ids[i])).setText(values[i]);
        measure.findViewById(R.id.immok).performClick();
        // All four values are thousandths of the background's height, width and x included. With a
        // height of 800, the values 500, 300, 100 and 200 give a frame 400 wide and 240 tall, at x
        // 80 and y 160.
        int base = background.getLayoutParams().height;
        AbsoluteLayout.LayoutParams frame = (AbsoluteLayout.LayoutParams) measure.findViewById(R.id.immB).getLayoutParams();
        assertEquals((int) (base * 0.5), frame.width);
        assertEquals((int) (base * 0.3), frame.height);
        assertEquals((int) (base * 0.1), frame.x);
        assertEquals((int) (base * 0.2), frame.y);
    }

    /**
     * Views built in code have no parent or size, so each is measured and laid out at exactly
     * width by height before being drawn into a new ARGB bitmap of the same size.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private JustifiedEditText text(String... spans) {
        JustifiedEditText text = new JustifiedEditText(activity, null);
        text.setBackground(null);
        text.setPadding(0, 0, 0, 0);
        text.setTextColor(Color.BLACK);
        text.setTextSize(20);
        text.setText("aaaa bbb cc dddd eee ffff gg hhh iiii jj kkk llll");
        text.setTextSpan(new ArrayList<>(Arrays.asList(spans)));
        return text;
    }

    /**
     * Counts pixels with alpha above 128 from (0, 0) up to, but not including, (right, bottom), so
     * faint anti-aliased edges are left out.
     */
    private static int ink(Bitmap bitmap, int right, int bottom) {
        int ink = 0;
        for (int x = 0; x < right; x++)
            for (int y = 0; y < bottom; y++)
                if (Color.alpha(bitmap.getPixel(x, y)) > 128)
                    ink++;
        return ink;
    }

    @Test
    public void justifiedEditTextFillsWrappedLinesAndDrawsBoldAndItalicSpans() {
        Bitmap plain = draw(text(), 200, 200);
        // lineHeight bounds the first line; rightmost ends as the largest x with ink on that line.
        int lineHeight = text().getLineHeight(), rightmost = 0;
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < lineHeight; y++)
                if (Color.alpha(plain.getPixel(x, y)) > 128)
                    rightmost = x;
        // Ink at x 190 or beyond on a 200-wide view shows the first wrapped line was stretched to
        // fill the width.
        assertTrue("first line ends at " + rightmost, rightmost >= 190);

        Bitmap bold = draw(text("Bseprate1seprate4"), 200, 200);
        // The bold span makes the first 60 pixels of the first line heavier than in the plain
        // drawing.
        assertTrue(ink(bold, 60, lineHeight) > ink(plain, 60, lineHeight));
        Bitmap italic = draw(text("Iseprate1seprate4"), 200, 200);
        assertFalse(italic.sameAs(plain));

        // a Chinese word inside a justified line takes its share of the gap and no more
        JustifiedEditText mixed = text();
        mixed.setText("中文 ab mmmmmmmmmmmmmmmmmm");
        mixed.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        mixed.layout(0, 0, 200, 200);
        // The bitmap is 300 wide while the view is laid out at 200, so any ink past x 200 would
        // mean a line was stretched beyond the view.
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        mixed.draw(new Canvas(wide));
        // Zero difference between the two counts means nothing was drawn past x 200.
        assertEquals(0, ink(wide, 300, lineHeight) - ink(wide, 200, lineHeight));

        // a span after lines that break inside a word falls on its own letter
        String wrapped = "mmmmmmmmmmmmmmmmmmmmmmmmmmmmmm\nabcd";
        // In the wrapped text, indices 0 to 29 are m's, 30 is the newline and 31 to 34 are abcd,
        // so a span at 34 covers d. The first pixel that differs from the unspanned drawing must
        // therefore lie at least the width of abc from the left edge.
        JustifiedEditText spanned = text("Bseprate34seprate35"), unspanned = text();
        spanned.setText(wrapped);
        unspanned.setText(wrapped);
        Bitmap withSpan = draw(spanned, 200, 200), without = draw(unspanned, 200, 200);
        int firstChange = 200;
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                if (withSpan.getPixel(x, y) != without.getPixel(x, y))
                    firstChange = Math.min(firstChange, x);
        // More than three lines shows the run of m's broke inside the word, the case the check
        // below is about.
        assertTrue(spanned.getLayout().getLineCount() > 3);
        assertTrue("first change at " + firstChange, firstChange >= Layout.getDesiredWidth("abc", spanned.getPaint()) - 1);
    }

    @Test
    public void maskedImageViewErasesWhereTheMaskIsOpaque() {
        MaskedImageView view = new MaskedImageView(activity, null);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        view.setImageBitmap(red);
        // The mask's right pixel stays transparent, as a new ARGB bitmap starts cleared. Stretched
        // over the 100 by 100 view with the red picture, the opaque left pixel erases the left
        // half, and the right half stays red.
        Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        mask.setPixel(0, 0, Color.BLACK);
        view.setMaskBitmap(mask);
        Bitmap shown = draw(view, 100, 100);
        assertEquals(0, Color.alpha(shown.getPixel(10, 50)));
        assertEquals(Color.RED, shown.getPixel(90, 50));
    }

    @Test
    public void remoteMaskImageViewZoomsAboutAPointAndMovesItsCentre() {
        // A 100 by 50 image in a 200 by 200 view starts centred, at normalized x 0.5.
        RemoteMaskImageView view = new RemoteMaskImageView(activity, null);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        draw(view, 200, 200);
        assertEquals(0.5f, view.getNormalizedX(), 0.001f);
        // Zooming by 2 about the point (0, 0) moves the normalized centre to (1, 1) and doubles
        // the relative scale.
        view.zoomAt(2f, 0, 0);
        assertEquals(1f, view.getNormalizedX(), 0.001f);
        assertEquals(1f, view.getNormalizedY(), 0.001f);
        assertEquals(2f, view.getRelativeScale(), 0.001f);
        view.setNormalizedCenter(0.25f, 0.75f);
        assertEquals(0.25f, view.getNormalizedX(), 0.001f);
        assertEquals(0.75f, view.getNormalizedY(), 0.001f);
        // Laying out again at the same size, shifted 10 pixels, keeps the scale and centre set
        // before.
        view.layout(10, 0, 210, 200);
        assertEquals(2f, view.getRelativeScale(), 0.001f);
        assertEquals(0.25f, view.getNormalizedX(), 0.001f);
    }
}
