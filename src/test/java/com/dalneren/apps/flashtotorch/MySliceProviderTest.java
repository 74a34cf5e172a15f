/*
 * Robolectric tests of the slice provider: binding known and unknown paths under the app
 * authority, and mapping a view intent to a slice URI. Each test gets a provider set up for that
 * authority, and row() binds a path and insists on a single-row slice before returning its row.
 */
package com.dalneren.apps.flashtotorch;

import static com.dalneren.apps.flashtotorch.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.slice.Slice;
import androidx.slice.builders.ListBuilder;

import com.dalneren.apps.flashtotorch.ui.MagnifyActivity;
import com.dalneren.apps.flashtotorch.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySliceProviderTest {
    private static final String AUTHORITY = "com.dalneren.apps.flashtotorch";
    private MySliceProvider provider;

    @Before
    public void setUp() {
        provider = Robolectric.setupContentProvider(MySliceProvider.class, AUTHORITY);
    }

    private ListBuilder.RowBuilder row(String path) {
        Slice slice = provider.onBindSlice(Uri.parse("content://" + AUTHORITY + path));
        // Each bound slice must hold exactly one row; a second row fails here before any field is
        // checked.
        assertEquals(1, slice.getRows().size());
        return slice.getRows().get(0);
    }

    private static String opens(ListBuilder.RowBuilder row) {
        // Unwraps the row's primary action to the intent it would send and returns the target
        // activity class; it throws if the row has no action.
        return shadowOf(row.getPrimaryAction().getAction()).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void theTorchAndMagnifierRowsOpenTheirScreens() {
        ListBuilder.RowBuilder torch = row("/torch");
        assertEquals(app().getString(R.string.turn_on_torch), torch.getTitle());
        assertEquals(app().getString(R.string.with_flash_to_torch_app), torch.getSubtitle());
        // The torch row has no title icon, while the magnifier row below has one.
        assertNull(torch.getTitleIcon());
        assertEquals(MainActivity.class.getName(), opens(torch));

        ListBuilder.RowBuilder magnifier = row("/magnifier");
        assertEquals(app().getString(R.string.start_magnifying), magnifier.getTitle());
        assertNotNull(magnifier.getTitleIcon());
        assertEquals(MagnifyActivity.class.getName(), opens(magnifier));

        // An unknown path still yields one row, titled uri_not_recognized and carrying no action.
        ListBuilder.RowBuilder unknown = row("/strobe");
        assertEquals(app().getString(R.string.uri_not_recognized), unknown.getTitle());
        assertNull(unknown.getPrimaryAction());
    }

    @Test
    public void aLinkMapsToTheSliceUriWithoutTheSlicesPrefix() {
        // The part of the link's path after the slices segment becomes the slice path under the
        // authority; a null intent maps to a bare content: URI.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.torchapp.example/flashtotorch/slices/torch"));
        assertEquals(Uri.parse("content://" + AUTHORITY + "/torch"), provider.onMapIntentToUri(link));
        assertEquals(Uri.parse("content:"), provider.onMapIntentToUri(null));
    }
}
