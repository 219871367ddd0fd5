/*
 * Checks a first start end to end: it waits until the preferences hold the sections and the
 * registration configuration, checks that the configurations file is not empty, then compares the
 * home grid's cell names, in order, with eight expected pages.
 */
package com.example.ligup.ligup;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.ligup.ligup.ui.GeneralHomeActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StartTest extends AppTest {

    /** A fresh install registers the device, caches what home needs and opens home. */
    @Test
    public void freshInstallOpensHomeWithThisBuildsPages() throws Exception {
        final GeneralHomeActivity home = openHome();
        // Mode 0 is MODE_PRIVATE; the name must match the file the app writes, or the wait below
        // never ends true.
        final SharedPreferences preferences = home.getSharedPreferences("ligup.preferences", 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return preferences.contains("sections") && preferences.contains("registrationConfiguration");
            }
        });
        assertFalse(home.getSharedPreferences("ligup.configurations", 0).getAll().isEmpty());

        GridView grid = (GridView) home.findViewById(R.id.grid);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView builds each cell anew, so every position is read whether shown or
            // not.
            View cell = grid.getAdapter().getView(i, null, grid);
            pages.add(((TextView) cell.findViewById(R.id.nameTextView)).getText().toString());
        }
        // List equality also checks order, so a reordered page fails.
        assertEquals(Arrays.asList("Noticias", "Actividades", "Mapa", "Campeonatos", "Galería", "Videos", "Municipio", "Deportes"), pages);
    }
}
