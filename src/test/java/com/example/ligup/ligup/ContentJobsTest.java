/*
 * Robolectric tests that drive the home screen and its content pages (news, albums, videos, map,
 * sections, user dashboard and activity filters) against the inherited backend, asserting on the
 * rows, intents and dialogs each flow produces. Each test opens home, finds a page fragment by
 * type with page(), takes its RecyclerView with list(), then has waitFor poll a Callable until
 * asynchronous loads settle before it asserts. Row counts include any trailing load-more row,
 * whose view type is 1, so count() checks both how many rows there are and whether the last is
 * such a row. Some tests set static state that the app reads, namely Constants.userHomePermisions
 * and Util.albumPhotosEntryList.
 */
package com.example.ligup.ligup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ligup.ligup.ui.GeneralHomeActivity;
import com.example.ligup.ligup.ui.modules.activities.FragmentActivityActivities;
import com.example.ligup.ligup.ui.modules.activities.detail.ActivityDetailActivity;
import com.example.ligup.ligup.ui.modules.albums.FragmentGeneralAlbums;
import com.example.ligup.ligup.ui.modules.albums.photos.GeneralPhotosActivity;
import com.example.ligup.ligup.ui.modules.albums.photos.detail.FragmentGeneralPhoto;
import com.example.ligup.ligup.ui.modules.albums.photos.detail.GeneralPhotoDetailActivity;
import com.example.ligup.ligup.ui.modules.maps.FragmentGeneralMaps;
import com.example.ligup.ligup.ui.modules.news.FragmentGeneralNews;
import com.example.ligup.ligup.ui.modules.news.detail.GeneralNewsDetailActivity;
import com.example.ligup.ligup.ui.modules.sections.FragmentGeneralSections;
import com.example.ligup.ligup.ui.modules.sections.sub_sections.GeneralSubSectionsActivity;
import com.example.ligup.ligup.ui.modules.userHome.FragmentGeneralUserHome;
import com.example.ligup.ligup.ui.modules.videos.FragmentGeneralVideos;
import com.example.ligup.ligup.util.Constants;
import com.example.ligup.ligup.util.Util;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends AppTest, which supplies the openHome, logIn, waitFor, row, bind, next, click, start and
 * online helpers and the backend field used throughout.
 */
public class ContentJobsTest extends AppTest {

    /** The feed pages in as its load-more row binds; a redirecting item opens the browser; the detail shows the item and shares its link. */
    @Test
    public void newsFeedPagesOpensDetailAndSharesLink() throws Exception {
        GeneralHomeActivity home = openHome();
        RecyclerView list = list(page(home, FragmentGeneralNews.class));
        // The first page shows three items followed by a load-more row, so count expects 4 rows
        // with more set to true.
        waitFor(count(list, 4, true));
        // The null entry is the load-more row, which has no title view, so text() maps it to null.
        assertEquals(Arrays.asList("Inauguración de la cancha sintética", "Postula al fondo deportivo vecinal", "Juegos Comunales 2024: comienza la fase de grupos", null), texts(list, R.id.titleTextView));
        // After the second page arrives there are six items and a new load-more row, seven rows in
        // all.
        waitFor(count(list, 7, true));
        // Binding position 6 reaches the new load-more row, and binding that row is what asks for
        // the third page, so the returned view is not needed.
        row(list, 6);
        // The third page puts a final item in place of the load-more row and offers no further
        // page, so the count stays 7 but the last row is no longer a load-more row.
        waitFor(count(list, 7, false));
        assertEquals("Bases del Campeonato de Invierno", texts(list, R.id.titleTextView).get(6));

        // Row 1 is an item whose tap goes to a browser rather than the detail screen, so the next
        // started intent is ACTION_VIEW carrying its redirect URL.
        row(list, 1).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://fondos.renca.example/postulaciones", browser.getDataString());

        // Row 6 is a regular item, so tapping it starts the news detail activity, which next()
        // hands back for the assertions below.
        row(list, 6).performClick();
        GeneralNewsDetailActivity detail = next(home);
        assertEquals("Bases del Campeonato de Invierno", text(detail.findViewById(R.id.titleTextView)));
        // trim() ignores whitespace around the description, so only its content is compared.
        assertEquals("Revisa las bases y la ficha de inscripción.", text(detail.findViewById(R.id.descriptionTextView)).trim());
        // Only the prefix is checked; the formatted date itself is not asserted.
        assertTrue(text(detail.findViewById(R.id.dateTextView)).startsWith("Publicado el "));
        LinearLayout documents = (LinearLayout) detail.findViewById(R.id.news_documents_container);
        // Only the number of children is checked, plus the name in child 1.
        assertEquals(2, documents.getChildCount());
        assertEquals("Ficha de inscripción", text(documents.getChildAt(1).findViewById(R.id.nameTextView)));

        click(detail, R.id.shareButton);
        // The share button starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND
        // intent.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the backend's base URL plus the item path, so the assertion follows
        // whatever address the test backend runs on.
        assertEquals(backend.baseUrl() + "/noticias/82", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The albums page in, the photo grid loads more, the viewer opens at the tapped photo, swipes, shares the image shown and keeps its photos when turned. */
    @Test
    public void galleryAlbumsPhotoGridViewerAndShare() throws Exception {
        GeneralHomeActivity home = openHome();
        RecyclerView albums = list(page(home, FragmentGeneralAlbums.class));
        // The first page holds three albums and a load-more row.
        waitFor(count(albums, 4, true));
        assertEquals(Arrays.asList("Noche de museos", "Feria de salud", "Plaza de juegos renovada", null), texts(albums, R.id.titleTextView));
        // The second page brings a fourth album and no load-more row.
        waitFor(count(albums, 4, false));
        assertEquals("Aniversario de la comuna", texts(albums, R.id.titleTextView).get(3));

        row(albums, 3).performClick();
        GeneralPhotosActivity photos = next(home);
        final GridView grid = (GridView) photos.findViewById(R.id.grid);
        // The photo grid loads asynchronously, and its adapter stays null until then.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
            }
        });
        // Index 3 of the static Util.albumPhotosEntryList is null before the tap below and
        // non-null after it, while the grid count stays 4.
        assertNull(Util.albumPhotosEntryList.get(3));
        // Position and id 3 tap the fourth cell; the wait that follows expects that slot to get an
        // entry without the count changing.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 4 && Util.albumPhotosEntryList.get(3) != null;
            }
        });

        // Tapping photo 1 opens the viewer, whose pager must start at that same index.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        GeneralPhotoDetailActivity viewer = next(photos);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // Idling the main looper lets the pager settle on page 2 before its fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getItem on the FragmentPagerAdapter gives the fragment for the current index; its entry
        // must be the third photo's file key.
        FragmentGeneralPhoto shown = (FragmentGeneralPhoto) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals("renca/photos/album1-3.jpg", shown.getAlbumPhotosEntry().getFile());

        click(viewer, R.id.shareButton);
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream extra is a file Uri, and a non-empty file shows the displayed image was
        // written out before it was shared.
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.length() > 0);

        // A fresh viewer is set up and then recreated, as on rotation, so it is rebuilt from saved
        // state.
        GeneralPhotoDetailActivity turned = Robolectric.buildActivity(GeneralPhotoDetailActivity.class).setup().recreate().get();
        // The rebuilt viewer starts no other activity.
        assertNull(shadowOf(turned).getNextStartedActivity());
        // Each restored page fragment must still hold its photo entry after recreation.
        for (Fragment photo : turned.getSupportFragmentManager().getFragments()) assertNotNull(((FragmentGeneralPhoto) photo).getAlbumPhotosEntry());
    }

    /** A teacher creates an album on an activity and uploads a photo from the gallery; it shows in the album. */
    @Test
    public void teacherCreatesAlbumAndUploadsPhotoFromGallery() throws Exception {
        // Logs in with a teacher's credentials before the activity list is read.
        GeneralHomeActivity home = logIn(openHome(), "profesor", "profe123");
        RecyclerView activities = list(page(home, FragmentActivityActivities.class));
        // Logged in, the activity list shows two rows with no load-more row.
        waitFor(count(activities, 2, false));
        assertEquals("Yoga para Adultos Mayores", texts(activities, R.id.activityTitle).get(1));
        row(activities, 1).performClick();
        ActivityDetailActivity detail = next(home);

        FragmentGeneralAlbums albumsPage = page(detail, FragmentGeneralAlbums.class);
        RecyclerView albums = list(albumsPage);
        // The chosen activity has no albums yet; with n of 0, count() skips the load-more check.
        waitFor(count(albums, 0, false));
        albumsPage.getView().findViewById(R.id.addButton).performClick();
        ((EditText) detail.findViewById(R.id.popupEditText)).setText("Día del deporte");
        click(detail, R.id.acceptButton);
        // Accepting creates the album, and the list reloads to a single row.
        waitFor(count(albums, 1, false));
        assertEquals("Día del deporte", texts(albums, R.id.titleTextView).get(0));

        row(albums, 0).performClick();
        GeneralPhotosActivity photos = next(detail);
        final GridView grid = (GridView) photos.findViewById(R.id.grid);
        // The grid of the new album must be visible with an adapter; the assertion below checks
        // that it has exactly one cell.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null;
            }
        });
        assertEquals(1, grid.getAdapter().getCount());
        // Storage permissions are granted before the tap that leads to reading the picked image.
        shadowOf(photos.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Item 1 of the latest alert dialog's list is the choice that starts an ACTION_PICK
        // intent, as asserted next.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A MediaStore row is inserted so the result Uri resolves through the content resolver;
        // its DATA column gives the path where the bitmap is then written.
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "cancha.png");
        picture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri chosen = photos.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        // A 40x30 solid green bitmap saved as PNG gives the file real image content to upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        Cursor stored = photos.getContentResolver().query(chosen, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        stored.moveToFirst();
        File file = new File(stored.getString(0));
        stored.close();
        // The directories of the path MediaStore assigned may not exist yet, so they are created
        // before writing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering RESULT_OK with the inserted Uri answers the pick intent the way a gallery
        // would.
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After the upload the grid shows two cells, one more than before.
                return grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 2;
            }
        });
        // The new photo is the first entry of the static list, and its file key names the stored
        // object.
        String key = Util.albumPhotosEntryList.get(0).getFile();
        // The key must sit under renca/photos/ with a numeric prefix and an Image-number name
        // ending in .jpg even though a PNG was picked; the key itself is the failure message.
        assertTrue(key, key.matches("renca/photos/\\d+_Image-\\d+\\.jpg"));
        // Fetching the key from the backend's storage path returns 200 only if the upload reached
        // it.
        HttpURLConnection upload = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/ligup-v2/" + key).openConnection();
        assertEquals(200, upload.getResponseCode());
    }

    /** Logged out, the videos page shows only public videos, each embedded for its type. */
    @Test
    public void publicVideosEmbeddedByType() throws Exception {
        GeneralHomeActivity home = openHome();
        RecyclerView videos = list(page(home, FragmentGeneralVideos.class));
        // Logged out, the first page shows three public videos and a load-more row.
        waitFor(count(videos, 4, true));
        assertEquals(Arrays.asList("Resumen Juegos Comunales", "Clase de Zumba", "Cuenta pública", null), texts(videos, R.id.title));
        // The next page adds one video and ends the list.
        waitFor(count(videos, 4, false));
        assertEquals("Escuela de fútbol: primera clase", texts(videos, R.id.title).get(3));
        // Each row's web view loads HTML whose embed markup depends on the video type: the first
        // two rows use an iframe src URL, the third a div with a data-href.
        assertTrue(embed(videos, 0).contains("src=\"https://www.youtube.com/embed/aqz-KE-bpKQ\""));
        assertTrue(embed(videos, 1).contains("src=\"https://player.vimeo.com/video/76979871\""));
        assertTrue(embed(videos, 2).contains("class=\"fb-video\" data-href=\"https://video.social.example/cuenta-publica\""));
    }

    /** The map opens from the home menu with markers near the start point; a marker lists its activity, which opens its detail; a chosen place moves the camera and loads that area. */
    @Test
    public void mapMarkersListItemOpenActivityAndPlaceMovesCamera() throws Exception {
        GeneralHomeActivity home = openHome();
        GridView menu = (GridView) home.findViewById(R.id.grid);
        // Position 2 of the home menu grid opens the map page found next.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        FragmentGeneralMaps page = page(home, FragmentGeneralMaps.class);
        // map() obtains the GoogleMap by idling the main looper around the fragment's async
        // callback.
        final GoogleMap map = map(page);
        // Five markers load around the start point, one of them at latitude -33.4030.
        waitFor(markers(map, 5, -33.4030));

        // Taps the marker found by exact latitude; idling then lets the page fill its list.
        map.clickMarker(marker(map, -33.4030));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = list(page);
        // The tapped marker lists a single activity.
        assertEquals(Arrays.asList("Ajedrez Comunitario"), texts(items, R.id.titleTextView));
        row(items, 0).performClick();
        ActivityDetailActivity detail = next(home);
        assertEquals("Ajedrez Comunitario", text(detail.findViewById(R.id.titleTextView)));

        ((PlaceAutocompleteFragment) home.getFragmentManager().findFragmentById(R.id.autocomplete_fragment)).selectPlace(new Place("Plaza de Quilicura", new LatLng(-33.3600, -70.7300)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(-33.3600, -70.7300), map.getCameraPosition().target);
        // The new camera target loads markers for that area, which yields one marker there.
        waitFor(markers(map, 1, -33.3600));
    }

    /** A server section with children lists them; a child opens the sub-section screen, which shows its HTML body. */
    @Test
    public void sectionListsChildrenAndSubSectionShowsBody() throws Exception {
        GeneralHomeActivity home = openHome();
        // Home holds one FragmentGeneralSections per section; the one whose sectionEntry title is
        // Municipio is kept, and if none matches, municipio stays null and the lookups below
        // throw.
        FragmentGeneralSections municipio = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentGeneralSections && ((FragmentGeneralSections) f).sectionEntry.getTitle().equals("Municipio")) municipio = (FragmentGeneralSections) f;
        }
        RecyclerView children = list(municipio);
        // A section with children hides its web view and lists the children instead.
        assertEquals(View.GONE, municipio.getView().findViewById(R.id.webView).getVisibility());
        assertEquals(Arrays.asList("Historia", "Contacto"), texts(children, R.id.nameTextView));

        row(children, 0).performClick();
        GeneralSubSectionsActivity historia = next(home);
        assertEquals("Historia", text(historia.findViewById(R.id.titleTextView)));
        WebView body = (WebView) historia.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, body.getVisibility());
        // The sub-section body is loaded into the web view as data, and getLastLoadData returns
        // exactly that HTML string.
        assertEquals("<h2>Historia</h2><p>La comuna fue fundada en 1894.</p>", shadowOf(body).getLastLoadData().data);
    }

    /** In a build with the user home, its dashboard rows show the news, the activities and the championships. */
    @Test
    public void userHomeDashboardRows() throws Exception {
        // Constants.userHomePermisions is static and is set before openHome so the home is built
        // with the user home page.
        Constants.userHomePermisions = true;
        GeneralHomeActivity home = openHome();
        RecyclerView rows = list(page(home, FragmentGeneralUserHome.class));
        // Dashboard rows 0, 1 and 2 are the news, activities and championships rows, each holding
        // its own horizontal RecyclerView.
        final RecyclerView news = inner(rows, 0), activities = inner(rows, 1), championships = inner(rows, 2);
        // Each inner list gets an adapter only once its data has loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return news.getAdapter() != null && activities.getAdapter() != null && championships.getAdapter() != null;
            }
        });
        assertEquals(7, news.getAdapter().getItemCount());
        assertEquals("Inauguración de la cancha sintética", texts(news, R.id.titleTextView).get(0));
        assertEquals(Arrays.asList("Escuela de Fútbol Infantil", "Taller de Zumba", "Yoga para Adultos Mayores", "Natación Recreativa", "Ajedrez Comunitario", "Básquetbol Quilicura"), texts(activities, R.id.nameTextView));
        assertEquals(2, championships.getAdapter().getItemCount());
        // The championships row's title is read from the outer row 2, not from its inner list.
        assertEquals("Campeonatos", text(row(rows, 2).findViewById(R.id.nameTextView)));
    }

    /** The dashboard rows bound again, as a data change does, keep their lists whole: one pager indicator on the news, each activity once. */
    @Test
    public void userHomeDashboardRowsBoundAgain() throws Exception {
        Constants.userHomePermisions = true;
        GeneralHomeActivity home = openHome();
        RecyclerView rows = list(page(home, FragmentGeneralUserHome.class));
        final RecyclerView news = inner(rows, 0), activities = inner(rows, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return news.getAdapter() != null && activities.getAdapter() != null;
            }
        });
        // The first activities adapter is kept so the wait below can tell when rebinding installs
        // a new one.
        final RecyclerView.Adapter first = activities.getAdapter();
        // notifyDataSetChanged rebinds every dashboard row, as a data change would.
        rows.getAdapter().notifyDataSetChanged();
        // Row 1 still holds the same inner RecyclerView object, so rebinding reuses the view and
        // only swaps its adapter.
        assertEquals(activities, inner(rows, 1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activities.getAdapter() != first;
            }
        });
        // Exactly one item decoration remains, so binding again does not stack a second one.
        assertEquals(1, news.getItemDecorationCount());
        // Six activities, the same as after a single bind, so the rebind does not append a
        // repeated list.
        assertEquals(6, activities.getAdapter().getItemCount());
    }

    /** On the activity list, a day chosen in the filter dialog and then a search text each narrow the request and the list. */
    @Test
    public void activityFilterOptionAndSearchNarrowList() throws Exception {
        GeneralHomeActivity home = openHome();
        FragmentActivityActivities page = page(home, FragmentActivityActivities.class);
        RecyclerView activities = list(page);
        // The first page shows three activities and a load-more row.
        waitFor(count(activities, 4, true));
        View control = page.getView().findViewById(R.id.filterFragment);
        control.findViewById(R.id.filterButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter dialog is a DialogFragment in the page's child fragment manager, found by its
        // tag; page() would not find it because it searches only the activity's fragments.
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("generalFilterFragment");
        RecyclerView filters = list(dialog);
        // Row 0 holds the category filter and row 1 the day filter.
        assertEquals(Arrays.asList("Categoría", "Día"), texts(filters, R.id.titleTextView));
        LinearLayout days = (LinearLayout) row(filters, 1).findViewById(R.id.optionsLineaLayout);
        // Child 5 of the day row's option buttons is Saturday.
        assertEquals("Sábado", ((Button) days.getChildAt(5)).getText().toString());
        days.getChildAt(5).performClick();
        // The dialog's search button applies the chosen day to the request.
        dialog.getView().findViewById(R.id.searchButton).performClick();
        // The day filter leaves two activities and no load-more row.
        waitFor(count(activities, 2, false));
        assertEquals(Arrays.asList("Natación Recreativa", "Ajedrez Comunitario"), texts(activities, R.id.activityTitle));

        ((EditText) control.findViewById(R.id.searchEditText)).setText("ajedrez");
        control.findViewById(R.id.searchButton).performClick();
        waitFor(count(activities, 1, false));
        assertEquals(Arrays.asList("Ajedrez Comunitario"), texts(activities, R.id.activityTitle));
    }

    /** Logging in rebuilds home: its videos include the private ones, and the dashboard lists each news item once. */
    @Test
    public void loggedInHomeShowsPrivateVideosAndRebuiltDashboardOnce() throws Exception {
        Constants.userHomePermisions = true;
        GeneralHomeActivity home = openHome();
        // The dashboard's news list from before login is held so its first load finishes before
        // logging in.
        final RecyclerView before = inner(list(page(home, FragmentGeneralUserHome.class)), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return before.getAdapter() != null;
            }
        });
        // Logging in rebuilds home, so the home that logIn returns replaces the old reference for
        // every lookup that follows.
        home = logIn(home, "vecina", "vecina123");
        RecyclerView videos = list(page(home, FragmentGeneralVideos.class));
        // Logged in, the first page has a private video in third place.
        waitFor(count(videos, 4, true));
        assertEquals(Arrays.asList("Resumen Juegos Comunales", "Clase de Zumba", "Entrenamiento funcional", null), texts(videos, R.id.title));
        // Six videos in all once logged in, against four logged out.
        waitFor(count(videos, 6, false));
        assertEquals("Gol de la fecha", texts(videos, R.id.title).get(5));

        final RecyclerView news = inner(list(page(home, FragmentGeneralUserHome.class)), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return news.getAdapter() != null;
            }
        });
        // Seven news items, the same as a single load, so the rebuilt dashboard does not add a
        // second copy.
        assertEquals(7, news.getAdapter().getItemCount());
    }

    /** Offline, the news feed shows the page cached online; a page never cached offers a reload, which loads it once back online. */
    @Test
    public void newsFeedOfflineReadsCacheAndReloadsMissingPage() throws Exception {
        GeneralHomeActivity home = openHome();
        // Loading the first page online lets it be cached for the offline run.
        waitFor(count(list(page(home, FragmentGeneralNews.class)), 4, true));
        // Goes offline before a new home is started, so that home's requests cannot reach the
        // backend.
        online(false);
        // A new home is started with the menuType extra set to 2, and its news page is read from
        // it.
        GeneralHomeActivity offline = start(GeneralHomeActivity.class, new Intent().putExtra("menuType", 2));
        FragmentGeneralNews page = page(offline, FragmentGeneralNews.class);
        RecyclerView news = list(page);
        // The cached first page appears offline, load-more row included.
        waitFor(count(news, 4, true));
        assertEquals("Inauguración de la cancha sintética", text(bind(news, 0).findViewById(R.id.titleTextView)));
        // Binding row 3, the load-more row, requests page two, which was never cached.
        row(news, 3);
        final View reload = page.getView().findViewById(R.id.reloadButton);
        // The reload button appears once that offline request fails.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reload.getVisibility() == View.VISIBLE;
            }
        });
        online(true);
        reload.performClick();
        // Back online, the reload fetches page two: six items plus a load-more row.
        waitFor(count(news, 7, true));
        // The reload button hides again after the load succeeds.
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals("Resultados de la Corrida Familiar", text(bind(news, 5).findViewById(R.id.titleTextView)));
    }

    /** The category spinner narrows the activity list to one category, and its "Todos" option drops that filter again. */
    @Test
    public void activityCategoryFilterAndAllOption() throws Exception {
        GeneralHomeActivity home = openHome();
        FragmentActivityActivities page = page(home, FragmentActivityActivities.class);
        RecyclerView activities = list(page);
        waitFor(count(activities, 4, true));
        page.getView().findViewById(R.id.filterFragment).findViewById(R.id.filterButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView filters = list((DialogFragment) page.getChildFragmentManager().findFragmentByTag("generalFilterFragment"));
        Spinner categories = (Spinner) ((LinearLayout) row(filters, 0).findViewById(R.id.optionsLineaLayout)).getChildAt(0);
        assertEquals("Todos", categories.getSelectedItem());

        // Position 1 picks a single category, narrowing the list to three activities with no
        // load-more row.
        select(filters, categories, 1);
        waitFor(count(activities, 3, false));
        assertEquals(Arrays.asList("Escuela de Fútbol Infantil", "Natación Recreativa", "Básquetbol Quilicura"), texts(activities, R.id.activityTitle));
        select(filters, categories, 0);
        waitFor(count(activities, 4, true));
    }

    /** With location allowed, the map's my-location button asks to switch the GPS on when it is off; "Si" opens the location settings. */
    @Test
    public void mapMyLocationAsksToSwitchGpsOn() throws Exception {
        GeneralHomeActivity home = openHome();
        // Fine location is granted and the GPS provider is switched off before the map opens, so
        // the my-location button leads to the GPS prompt.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        GridView menu = (GridView) home.findViewById(R.id.grid);
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        GoogleMap map = map(page(home, FragmentGeneralMaps.class));
        waitFor(markers(map, 5, -33.4030));
        // Pressing the map's my-location button makes the app show an alert dialog, read as the
        // latest one.
        map.clickMyLocationButton();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("El sistema GPS esta desactivado, ¿Desea activarlo?", shadowOf(dialog).getMessage().toString());
        // The positive button, "Si", is what starts the location settings activity asserted below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    /**
     * Returns the first fragment of the given type among the activity's top-level support
     * fragments, so fragments nested in child managers are not found; when none matches it fails
     * the test with an AssertionError naming the type.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The fragment's view must already exist, or getView() is null and this throws; each page here
     * keeps its list under R.id.listView.
     */
    private static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.listView);
    }

    /** The list shows n rows, the last of them a load-more row or not. */
    private static Callable<Boolean> count(final RecyclerView list, final int n, final boolean more) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // View type 1 marks the load-more row; with n of 0 there is no last row to check,
                // so only the empty count and visibility matter.
                return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getItemCount() == n
                        && (n == 0 || (list.getAdapter().getItemViewType(n - 1) == 1) == more);
            }
        };
    }

    /** Picks a spinner option as a user would; the spinner reports it once the filter list lays out again. */
    private static void select(RecyclerView filters, Spinner spinner, int position) {
        // setSelection alone does not report the new item; requesting layout and binding row 0
        // forces a layout pass, and idling runs the posted selection callback.
        spinner.setSelection(position);
        filters.requestLayout();
        row(filters, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map that the page's map fragment holds. */
    private static GoogleMap map(Fragment page) {
        // A one-element array lets the anonymous callback hand the map back out.
        final GoogleMap[] map = new GoogleMap[1];
        // Idling before getMapAsync lets the page finish creating its map fragment; idling after
        // runs the ready callback, so map[0] is set when returned, or null if the callback never
        // ran.
        shadowOf(Looper.getMainLooper()).idle();
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap ready) {
                map[0] = ready;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static Marker marker(GoogleMap map, double latitude) {
        // Latitudes are compared with exact double equality, so the argument must equal the
        // marker's stored value; null when no marker matches.
        for (Marker marker : map.getMarkers()) if (marker.getPosition().latitude == latitude) return marker;
        return null;
    }

    /** The map shows n markers, one of them at that latitude. */
    private static Callable<Boolean> markers(final GoogleMap map, final int n, final double latitude) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions must hold together, so the right number of markers elsewhere
                // does not pass.
                return map.getMarkers().size() == n && marker(map, latitude) != null;
            }
        };
    }

    /** The HTML a video row loads into its web view. */
    private static String embed(RecyclerView list, int position) {
        // bind lays that row out so its web view has already been given the HTML read here.
        return shadowOf((WebView) bind(list, position).findViewById(R.id.videoWebView)).getLastLoadData().data;
    }

    /** The horizontal list inside a dashboard row. */
    private static RecyclerView inner(RecyclerView rows, int position) {
        return (RecyclerView) row(rows, position).findViewById(R.id.listView);
    }

    /** Lays the list out, where a load-more row asks for the next page, and reads the text of the given view in each row, null for a load-more row. */
    private static List<String> texts(RecyclerView list, int id) {
        // row(list, 0) runs first so the list lays out before rows are bound one by one.
        row(list, 0);
        List<String> texts = new ArrayList<>();
        // Binding each position by index also covers rows that are not on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(text(bind(list, i).findViewById(id)));
        return texts;
    }

    private static String text(View view) {
        // Null when the row lacks that view, as a load-more row does; any view found must be a
        // TextView or the cast throws.
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
