/*
 * Exercises recognition on MainActivity and the result page under Robolectric with native
 * graphics, feeding tones through Device.microphone and a network from Device.network. setUp
 * grants the three permissions and taps start once, so each test begins with RecognizeClient ready
 * and idle. recognise() then taps start or re-recognize and waits until either the result page
 * shows or the status reads the no-result text. Results are checked on screen, in the clipboard,
 * in started intents and in DBManager's history and collection, with waitFor covering results that
 * arrive later than the tap. The last test also draws the round views into bitmaps with SDK_INT
 * lowered, restoring it in finally.
 */
package com.solnevik.musicrecognize.page;

import static com.solnevik.musicrecognize.Device.rows;
import static com.solnevik.musicrecognize.Device.tap;
import static com.solnevik.musicrecognize.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevik.musicrecognize.Device;
import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.page.db.DBManager;
import com.solnevik.musicrecognize.view.RoundFrameLayout;
import com.solnevik.musicrecognize.view.RoundImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** Recognising on the main screen, and what the result page offers: copy, play, collect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognizeTest {

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        Device.network();
        app = RuntimeEnvironment.getApplication();
        // Granting before the activity is built means no permission request is pending when the
        // first tap comes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // with the permissions there, the first tap sets the client up and the next one starts
        tap(main.findViewById(R.id.start_recognize));
        assertTrue(RecognizeClient.getInstance().ready);
        assertFalse(RecognizeClient.getInstance().isRecognizing());
    }

    /**
     * Reads the current text of a view from main; it throws ClassCastException if the id is not a
     * TextView.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps start, or re-recognize over a result, and waits for the outcome. */
    private void recognise(double hz, int peak) throws Exception {
        // The latch is counted down before the tap, unlike the first test, which holds it back to
        // watch the status texts.
        Device.microphone(hz, peak).countDown();
        View resultPage = main.findViewById(R.id.recognize_result_page);
        // Once a result page is showing, a new attempt goes through re-recognize rather than
        // start.
        tap(main.findViewById(resultPage.getVisibility() == View.VISIBLE ? R.id.button_re_recognize : R.id.start_recognize));
        // Either outcome ends the wait, so callers must check which one came.
        waitFor(() -> resultPage.getVisibility() == View.VISIBLE
                || text(R.id.status).equals(main.getString(R.string.main_no_result)));
    }

    /** The colour in the middle of the recognise button: the start or the failure icon. */
    private int buttonCentre() {
        View button = main.findViewById(R.id.start_recognize);
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        // The sample lies 30 px up and left of the centre; for example, a 200 × 200 button is read
        // at (70, 70). The button must already be laid out, or createBitmap throws on a zero width
        // or height.
        return bitmap.getPixel(button.getWidth() / 2 - 30, button.getHeight() / 2 - 30);
    }

    @Test
    public void recognisesTheSongPlayingAndKeepsItInHistory() throws Exception {
        // The latch is kept back, so recognition is still running when the status texts are
        // checked.
        CountDownLatch heard = Device.microphone(440, 20000);
        tap(main.findViewById(R.id.start_recognize));
        assertTrue(RecognizeClient.getInstance().isRecognizing());
        // idleFor moves the main looper's clock forward 3 s, running what falls due; the two steps
        // show main_toast1 at 3 s and main_toast2 at 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(main.getString(R.string.main_toast1), text(R.id.status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(main.getString(R.string.main_toast2), text(R.id.status));
        // Only after both status checks is the tone let through, and then the result page is
        // awaited.
        heard.countDown();

        View resultPage = main.findViewById(R.id.recognize_result_page);
        waitFor(() -> resultPage.getVisibility() == View.VISIBLE);
        assertEquals("Low Tide", text(R.id.music_title));
        assertEquals("The Harbour Lights/Mira Vale", text(R.id.music_singer));
        ImageView cover = main.findViewById(R.id.image);
        ImageView blurred = main.findViewById(R.id.bull_bg);
        // The blurred background can be set after the page shows, so the test waits for it before
        // reading the cover.
        waitFor(() -> blurred.getDrawable() != null);
        // the cover is the catalogue's picture, fetched through the Deezer track
        assertEquals(0xFFE2574C, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(2, 2));
        // The history row can be written after the page appears, hence the wait before counting.
        waitFor(() -> rows(DBManager.getInstance().getHistory()).size() == 1);
        assertEquals("Low Tide", rows(DBManager.getInstance().getHistory()).get(0).title);
        assertFalse(RecognizeClient.getInstance().isRecognizing());

        // A tone is armed but never released, so re-recognize leaves the client recognising and
        // the result page hidden.
        Device.microphone(440, 20000);
        tap(main.findViewById(R.id.button_re_recognize));
        assertEquals(View.GONE, resultPage.getVisibility());
        assertTrue(RecognizeClient.getInstance().isRecognizing());
    }

    @Test
    public void anotherToneGivesTheOtherSongAndSilenceGivesNone() throws Exception {
        // The idle colour is sampled before any attempt, to be compared with the failure icon
        // later.
        int idle = buttonCentre();
        recognise(1200, 20000);
        assertEquals("High Noon", text(R.id.music_title));
        assertEquals("Copper Road", text(R.id.music_singer));

        // Zero frequency and zero peak are silence, which must end in the no-result status.
        recognise(0, 0);
        assertEquals(main.getString(R.string.main_no_result), text(R.id.status));
        assertEquals(View.GONE, main.findViewById(R.id.recognize_result_page).getVisibility());
        // A different centre colour shows that the button switched from the start icon to the
        // failure icon.
        assertTrue(idle != buttonCentre());
        // History still holds one row, because the failed attempt adds none.
        waitFor(() -> rows(DBManager.getInstance().getHistory()).size() == 1);
    }

    @Test
    public void cancellingOrLeavingGivesNoResult() throws Exception {
        CountDownLatch heard = Device.microphone(440, 20000);
        tap(main.findViewById(R.id.start_recognize));
        // A second tap on start while recognising cancels the attempt.
        tap(main.findViewById(R.id.start_recognize));
        assertFalse(RecognizeClient.getInstance().isRecognizing());
        // The tone released after cancelling, then 500 ms of settling, must not bring a result
        // back; the status returns to click-to-start.
        heard.countDown();
        Device.settle(500);
        assertEquals(main.getString(R.string.main_click_to_start), text(R.id.status));

        heard = Device.microphone(440, 20000);
        tap(main.findViewById(R.id.start_recognize));
        // Pausing the activity stops recognition as well; the later release and settle show that
        // nothing reaches the page or the history.
        controller.pause();
        assertFalse(RecognizeClient.getInstance().isRecognizing());
        heard.countDown();
        Device.settle(500);
        assertEquals(View.GONE, main.findViewById(R.id.recognize_result_page).getVisibility());
        assertTrue(rows(DBManager.getInstance().getHistory()).isEmpty());
    }

    @Test
    public void copiesTitleAndSinger() throws Exception {
        recognise(440, 20000);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the title copies it to the primary clip, and the latest toast says what was
        // copied.
        tap(main.findViewById(R.id.music_title));
        assertEquals("Low Tide", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copy_title), ShadowToast.getTextOfLatestToast());
        tap(main.findViewById(R.id.music_singer));
        assertEquals("The Harbour Lights/Mira Vale", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copy_singer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playOffersTheSongsPlayersOrSearchesTheWeb() throws Exception {
        recognise(440, 20000);
        tap(main.findViewById(R.id.play));
        ViewGroup players = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        // The first song's dialog lists three players; the second child, index 1, opens a track
        // link by ACTION_VIEW.
        assertEquals(3, players.getChildCount());
        tap(players.getChildAt(1));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://open.spotify.com/track/4uLU6hMCjMI75M1A2tKUQC", open.getDataString());

        // The second song has no player list, so play opens a web search for its title at once,
        // with the space encoded as %20.
        recognise(1200, 20000);
        tap(main.findViewById(R.id.play));
        open = shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.google.com/search?q=High%20Noon", open.getDataString());
    }

    @Test
    public void collectsAndRemembersTheSong() throws Exception {
        recognise(440, 20000);
        assertEquals(main.getString(R.string.collect_no), text(R.id.collect_text));
        // Tapping toggles the label at once, while the stored collection row is awaited.
        tap(main.findViewById(R.id.collect_text));
        assertEquals(main.getString(R.string.collected), text(R.id.collect_text));
        waitFor(() -> rows(DBManager.getInstance().getCollection()).size() == 1);

        // Recognising the same song again shows it as collected, which comes from the stored
        // collection.
        recognise(440, 20000);
        waitFor(() -> text(R.id.collect_text).equals(main.getString(R.string.collected)));

        // A second tap removes it again, both on screen and in the collection.
        tap(main.findViewById(R.id.collect_text));
        assertEquals(main.getString(R.string.collect_no), text(R.id.collect_text));
        waitFor(() -> rows(DBManager.getInstance().getCollection()).isEmpty());

        // collected on the song screen, the main screen beneath follows
        Intent open = new Intent(app, MusicResultActivity.class)
                .putExtra("result", rows(DBManager.getInstance().getHistory()).get(0));
        // The song screen is built from the first history row, and its collect tap must show on
        // main's collect_text beneath it.
        MusicResultActivity songScreen = Robolectric.buildActivity(MusicResultActivity.class, open).setup().get();
        tap(songScreen.findViewById(R.id.collect_text));
        waitFor(() -> text(R.id.collect_text).equals(main.getString(R.string.collected)));
    }

    /** The corner and the middle of a red view, 100 px square, drawn over blue. */
    private static int[] cornerAndMiddle(View view) {
        // Measuring exactly 100 × 100 and laying out at the origin lets the view draw without a
        // parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The blue background shows through wherever the view leaves a pixel undrawn, such as a
        // clipped corner.
        bitmap.eraseColor(Color.BLUE);
        view.draw(new Canvas(bitmap));
        // (1, 1) falls inside a 30 px corner radius, while (50, 50) is the middle, which must stay
        // red.
        return new int[]{bitmap.getPixel(1, 1), bitmap.getPixel(50, 50)};
    }

    @Test
    public void roundViewsClipTheirCornersAndFollowANewRadius() throws Exception {
        recognise(440, 20000);
        RoundImageView cover = main.findViewById(R.id.image);
        ViewOutlineProvider rounded = cover.getOutlineProvider();
        float[] outlineRadius = new float[1];
        // The wrapper keeps the view's own provider but records the radius that each outline is
        // set with.
        cover.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                rounded.getOutline(view, outline);
                outlineRadius[0] = outline.getRadius();
            }
        });
        // setRadius must make the outline be computed again, or outlineRadius would not read 40.
        cover.setRadius(40);
        assertEquals(40, outlineRadius[0], 0);

        // below API 21 there is no outline, and a mask trims the corners
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set through reflection before the views are built; the finally block restores
        // it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            RoundFrameLayout frame = new RoundFrameLayout(app);
            View child = new View(app);
            child.setBackgroundColor(Color.RED);
            frame.addView(child);
            frame.setRadius(30);
            RoundImageView image = new RoundImageView(app);
            // FIT_XY stretches the red drawable over the whole 100 px, so any blue pixel left can
            // only come from the clipping.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageDrawable(new ColorDrawable(Color.RED));
            image.setRadius(30);
            for (View view : new View[]{frame, image}) {
                int[] drawn = cornerAndMiddle(view);
                assertEquals(Color.BLUE, drawn[0]);
                assertEquals(Color.RED, drawn[1]);
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
