// Stand-in for androidx.slice's ListBuilder and its RowBuilder (not on Maven Central): rows keep
// their title, subtitle, title icon and primary action.
package androidx.slice.builders;

import android.content.Context;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;
import androidx.slice.Slice;

import java.util.ArrayList;
import java.util.List;

public class ListBuilder {
    private final List<RowBuilder> rows = new ArrayList<>();

    /**
     * The context, uri and ttl are ignored in this stub, unlike androidx ListBuilder, which builds
     * its slice for that uri with that time to live.
     */
    public ListBuilder(Context context, Uri uri, long ttl) {
    }

    public ListBuilder addRow(RowBuilder row) {
        rows.add(row);
        return this;
    }

    public Slice build() {
        return new Slice(rows);
    }

    public static class RowBuilder {
        private CharSequence title;
        private CharSequence subtitle;
        private IconCompat titleIcon;
        private SliceAction primaryAction;

        public RowBuilder(Uri uri) {
        }

        public RowBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public RowBuilder setSubtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * imageMode is dropped here; androidx uses it to choose how the icon is drawn.
         */
        public RowBuilder setTitleItem(IconCompat icon, int imageMode) {
            this.titleIcon = icon;
            return this;
        }

        public RowBuilder setPrimaryAction(SliceAction action) {
            this.primaryAction = action;
            return this;
        }

        public CharSequence getTitle() {
            return title;
        }

        public CharSequence getSubtitle() {
            return subtitle;
        }

        public IconCompat getTitleIcon() {
            return titleIcon;
        }

        public SliceAction getPrimaryAction() {
            return primaryAction;
        }
    }
}
