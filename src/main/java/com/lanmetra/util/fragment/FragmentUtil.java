/*
 * Builds row binders for lists shown by a fragment, filling a TableRow's name and alternative text
 * into the row's text views.
 */
package com.lanmetra.util.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.util.ViewUtil;
import com.lanmetra.util.views.ItemViewFactory;
import com.subsplashconsulting.s_H9JZV7.R;

public class FragmentUtil {
    /**
     * @return a factory that fills a row's name and alternative text while the fragment is added
     */
    public static ItemViewFactory forFragment(final Fragment fragment) {
        return new ItemViewFactory() {
            @Override
            public void bindItemView(View view, Object item) {
                // Once the fragment is detached, or for an item that is not a TableRow, the view
                // is left as it was.
                if (!fragment.isAdded() || !(item instanceof TableRow)) return;
                TableRow row = (TableRow) item;
                // false keeps both text views shown, even when the name or the alternative is
                // empty.
                ViewUtil.setText(view, R.id.row_name, row.getName(), false);
                ViewUtil.setText(view, R.id.row_alt, row.getAlternative(), false);
            }
        };
    }
}
