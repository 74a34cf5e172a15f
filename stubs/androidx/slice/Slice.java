// Stand-in for androidx.slice's Slice (not on Maven Central): the rows a ListBuilder built, so that
// a bound slice can be read back.
package androidx.slice;

import androidx.slice.builders.ListBuilder;

import java.util.Collections;
import java.util.List;

public class Slice {
    private final List<ListBuilder.RowBuilder> rows;

    public Slice(List<ListBuilder.RowBuilder> rows) {
        this.rows = Collections.unmodifiableList(rows);
    }

    public List<ListBuilder.RowBuilder> getRows() {
        return rows;
    }
}
