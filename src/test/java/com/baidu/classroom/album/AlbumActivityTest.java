/*
 * Runs the album screen against a fake media store and checks what leaves the screen. Media
 * answers image queries with two empty files in bucket 7, so the grid shows two tiles under the
 * folder name "Camera". openAlbum must run first in each test: it writes the files, fills
 * Media.paths, registers the provider under authority "media" and installs a static select
 * listener. The tests then check three things: ticking a tile reports that photo to the listener,
 * tapping the title returns it in the result intent, and back finishes as cancelled. Under the
 * paused looper, posted work runs only when the looper is idled or awaited.
 */
package com.baidu.classroom.album;

import static com.baidu.classroom.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.classroom.albummodel.Photo;
import com.baidu.classroom.albummodel.Video;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** The album: folders from the media store, a grid with selection, the chosen photos returned. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AlbumActivityTest {

    /** The media store: two photos in bucket 7 ("Camera"), no videos. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so openAlbum sets the
         * paths before registering it. Index i becomes _id 100 + i, so paths[1] is media id 101.
         */
        static String[] paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the columns the caller asked for, so every requested column
            // gets a value below.
            MatrixCursor c = new MatrixCursor(projection);
            // Only image URIs get rows; a video query returns an empty cursor.
            boolean images = uri.getPath().contains("/images/");
            for (int i = 0; images && i < paths.length; i++) {
                // With selection args, only bucket "7" matches and any other bucket gets no rows.
                // With null args, both rows come back.
                if (args != null && !"7".equals(args[0])) {
                    continue;
                }
                MatrixCursor.RowBuilder row = c.newRow();
                for (String col : projection) {
                    // Any column not named here gets 1000 - i: 1000 for a.jpg and 999 for b.jpg.
                    row.add(col.equals("_id") ? 100 + i : col.equals("_data") ? paths[i] : col.equals("bucket_id") ? 7
                            : col.equals("bucket_display_name") ? "Camera" : (Object) (1000 - i));
                }
            }
            return c;
        }

        /** MediaStore.scanFile, which a file handed to the camera goes through: the row's uri. */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // Whatever method or argument is passed, the reply carries the same fixed image uri.
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * Returning true from onCreate lets the provider serve queries; the write methods do
         * nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a zero-byte file in the app cache dir and returns its path. Only the path is used, so
     * empty content is enough.
     */
    private static String photoFile(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        new FileOutputStream(f).close();
        return f.getPath();
    }

    /**
     * A one-slot array lets the anonymous listener hand back the photos; it stays null until the
     * listener fires.
     */
    private ActivityController<AlbumActivity> openAlbum(final ArrayList<Photo>[] selected) throws Exception {
        Media.paths = new String[]{photoFile("a.jpg"), photoFile("b.jpg")};
        Robolectric.setupContentProvider(Media.class, "media");
        // The listener is static and must be set before the activity is built.
        AlbumActivity.setAlbumOnSelectListener(new AlbumOnSelectListener() {
            @Override
            public void onAlbumSelect(ArrayList<Photo> photos, ArrayList<Video> videos) {
                selected[0] = photos;
            }
        });
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class).setup();
        GridView grid = (GridView) controller.get().findViewById(R.id.grid);
        // Rows are drawn from posted work, so the test waits until both tiles exist.
        await(() -> grid.getChildCount() >= 2);
        // The folder button shows the bucket display name from the provider.
        assertEquals("Camera", ((TextView) controller.get().findViewById(R.id.select_button_tv)).getText().toString());
        return controller;
    }

    @Test
    public void checkedPhotoComesBackAsResult() throws Exception {
        ArrayList<Photo>[] selected = new ArrayList[1];
        AlbumActivity album = openAlbum(selected).get();
        GridView grid = (GridView) album.findViewById(R.id.grid);
        // The second tile is b.jpg, so the result must carry paths[1] and id 101.
        grid.getChildAt(1).findViewById(R.id.checkbox_container).performClick();
        // The listener fires as soon as a box is ticked, before the screen is closed.
        assertEquals(1, selected[0].size());
        assertEquals("完成(1)", ((TextView) album.findViewById(R.id.title_right_tv)).getText().toString());

        // Tapping the title finishes the screen with the selection as its result.
        album.findViewById(R.id.title_right_tv).performClick();
        assertTrue(album.isFinishing());
        Intent result = shadowOf(album).getResultIntent();
        ArrayList<Photo> photos = result.getParcelableArrayListExtra(AlbumActivity.PARCELABLE_ALBUM_PHOTOS_EXTRA);
        assertEquals(Media.paths[1], photos.get(0).filePath);
        assertEquals(101, photos.get(0).mediaId);
        assertNotNull(photos.get(0).contentUri);
    }

    @Test
    public void backReturnsNothing() throws Exception {
        ArrayList<Photo>[] selected = new ArrayList[1];
        AlbumActivity album = openAlbum(selected).get();
        album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
        // Nothing was ticked, so the listener was never called.
        assertEquals(null, selected[0]);
    }
}
