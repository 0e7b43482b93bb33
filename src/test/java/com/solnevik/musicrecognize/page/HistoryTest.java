/*
 * Exercises the history screen: a pager with a collected tab and a history tab, each a fragment
 * with a list and an empty text. Rows are written through DBManager, whose writes are
 * asynchronous, and the tests wait on its queries before opening the screen. Asserts then read the
 * laid-out rows, so each check waits with Device.waitFor while the main looper runs. A row opens
 * MusicResultActivity, whose collect button must update the collected tab while it stays open.
 */
package com.solnevik.musicrecognize.page;

import static com.solnevik.musicrecognize.Device.rows;
import static com.solnevik.musicrecognize.Device.tap;
import static com.solnevik.musicrecognize.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solnevik.musicrecognize.Device;
import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.page.db.DBManager;
import com.solnevik.musicrecognize.page.dialog.MediaPlayerSelectDialog;
import com.solnevik.musicrecognize.page.javabean.MusicResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Collected songs and history in two tabs, and the song screen that a row opens. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private Application app;
    /**
     * Set by open; the list and text helpers read its fragments.
     */
    private HistoryPageActivity history;

    @Before
    public void setUp() throws Exception {
        Device.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a song whose singer is the title plus " band", so each row's singer can be checked
     * against its title.
     */
    private static MusicResult song(String id, String title, long time) {
        MusicResult song = new MusicResult();
        song.id = id;
        song.title = title;
        song.singer = title + " band";
        song.time = time;
        song.deezerId = "1" + id;
        return song;
    }

    /**
     * Must run after the rows were written, since the tabs query the database when they are
     * created.
     */
    private void open() {
        history = Robolectric.buildActivity(HistoryPageActivity.class).setup().get();
    }

    /**
     * Finds a tab by its "iscollect" argument, so the order of fragments in the manager does not
     * matter.
     */
    private RecyclerView list(boolean collected) {
        for (Fragment fragment : history.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getBoolean("iscollect") == collected) {
                return fragment.getView().findViewById(R.id.recycler);
            }
        }
        throw new AssertionError("no such tab");
    }

    private List<String> titles(RecyclerView recycler) {
        List<String> titles = new ArrayList<>();
        // Reads only rows that are laid out; a hidden list gives an empty list of titles.
        for (int i = 0; recycler.getVisibility() == View.VISIBLE && i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private String emptyText(RecyclerView recycler) {
        // The empty text is taken to be the list's next sibling, at index 1 in its parent; null
        // when it is hidden.
        View empty = ((ViewGroup) recycler.getParent()).getChildAt(1);
        return empty.getVisibility() == View.VISIBLE ? ((TextView) empty).getText().toString() : null;
    }

    @Test
    public void tabsListNewestFirstOrSayEmpty() throws Exception {
        // Times 1000 and 2000 decide the order, so "Newer" must list first.
        DBManager.getInstance().addToHistory(song("a", "Older", 1000));
        DBManager.getInstance().addToHistory(song("b", "Newer", 2000));
        // The writes are asynchronous; opening before both rows exist would make the history tab
        // race them.
        waitFor(() -> rows(DBManager.getInstance().getHistory()).size() == 2);
        open();
        ViewPager pager = history.findViewById(R.id.pager);
        // The collected tab opens first, at pager index 0, with its indicator selected.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(history.findViewById(R.id.collect_indicator).isSelected());
        // The collection is empty here, so the collected tab must show the no-data text instead of
        // a list.
        waitFor(() -> history.getString(R.string.nodata).equals(emptyText(list(true))));

        // Tapping the history header moves the pager to index 1 and selects that header.
        tap(history.findViewById(R.id.collect_history));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(history.findViewById(R.id.collect_history).isSelected());
        waitFor(() -> titles(list(false)).size() == 2);
        assertEquals(List.of("Newer", "Older"), titles(list(false)));
        RecyclerView.ViewHolder row = list(false).findViewHolderForAdapterPosition(0);
        assertEquals("Newer band", ((TextView) row.itemView.findViewById(R.id.singer)).getText().toString());
        // The expected date comes from the song's own formatter, so the check does not depend on
        // the time zone of the machine.
        assertEquals(song("b", "Newer", 2000).getFormatData("yyyy-MM-dd"),
                ((TextView) row.itemView.findViewById(R.id.date)).getText().toString());

        // a swipe back selects the collected tab
        pager.setCurrentItem(0);
        assertTrue(history.findViewById(R.id.collect_indicator).isSelected());
    }

    @Test
    public void aRowOpensTheSongWhichCollectsIntoTheOpenCollectedTab() throws Exception {
        // One collected and one history song, so each tab has exactly one row to start with.
        DBManager.getInstance().addToCollection(song("c", "Kept", 1000));
        DBManager.getInstance().addToHistory(song("d", "Heard", 3000));
        waitFor(() -> rows(DBManager.getInstance().getCollection()).size() == 1
                && rows(DBManager.getInstance().getHistory()).size() == 1);
        open();
        // Waits for both tabs to load before tapping, since their queries run in the background.
        waitFor(() -> titles(list(true)).equals(List.of("Kept")) && titles(list(false)).size() == 1);

        tap(list(false).getChildAt(0).findViewById(R.id.root));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicResultActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so the song travels in the "result" extra as it would on
        // a device.
        MusicResultActivity songScreen = Robolectric.buildActivity(MusicResultActivity.class, intent).setup().get();
        assertEquals("Heard", ((TextView) songScreen.findViewById(R.id.music_title)).getText().toString());
        assertEquals("Heard band", ((TextView) songScreen.findViewById(R.id.music_singer)).getText().toString());
        TextView collect = songScreen.findViewById(R.id.collect_text);
        // The collect label is loaded asynchronously; it starts as not collected.
        waitFor(() -> collect.getText().toString().equals(songScreen.getString(R.string.collect_no)));

        tap(collect);
        // The collected tab updates while it stays open; "Heard" (time 3000) lists above "Kept"
        // (time 1000).
        waitFor(() -> titles(list(true)).equals(List.of("Heard", "Kept")));
        assertEquals(songScreen.getString(R.string.collected), collect.getText().toString());
        // A second tap takes the song out again, leaving only "Kept".
        tap(collect);
        waitFor(() -> titles(list(true)).equals(List.of("Kept")));

        tap(songScreen.findViewById(R.id.play));
        // Play with no player chosen opens the player selection dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MediaPlayerSelectDialog);
        tap(songScreen.findViewById(R.id.finish));
        assertTrue(songScreen.isFinishing());
    }

    @Test
    public void aListLetsGoOfItsAdapter() throws Exception {
        // Needs no rows: the check is only about the adapter.
        open();
        RecyclerView recycler = list(false);
        RecyclerView.Adapter<?> adapter = recycler.getAdapter();
        recycler.setAdapter(null);
        // After the list lets go of the adapter, a change notice on the adapter must not crash and
        // must not put the adapter back.
        adapter.notifyDataSetChanged();
        assertNull(recycler.getAdapter());
    }
}
