package com.lanmetra.thechurchapp.dataObjects;

import android.databinding.BaseObservable;

/**
 * A header row's content; a change of either text reaches the bound views.
 */
public class HeaderItem extends BaseObservable {
    /** The ids that the bindings give these properties. */
    private static final int SUBTITLE_ID = 12;
    private static final int TITLE_ID = 15;

    public String title;
    public String subtitle;

    /**
     * Go through the setters: assigning the public fields directly notifies no bound view.
     */
    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(TITLE_ID);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        notifyPropertyChanged(SUBTITLE_ID);
    }
}
