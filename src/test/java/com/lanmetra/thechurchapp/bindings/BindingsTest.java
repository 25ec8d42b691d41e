/*
 * Checks the generated data-binding classes against their layouts. Each binding must find its
 * views, apply values only on executePendingBindings, follow later changes to observable items,
 * and derive padding and sizes from bound values. Merge layouts are inflated into a FrameLayout,
 * and their top-level views are handed to the binding as roots.
 */
package com.lanmetra.thechurchapp.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import com.lanmetra.thechurchapp.dataObjects.HeaderItem;
import com.lanmetra.thechurchapp.media.MediaState;
import com.lanmetra.util.PlaybackState;
import com.subsplashconsulting.s_H9JZV7.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private View inflate(int layout) {
        // A null parent returns the layout's root unattached, which is what the single-root
        // binding constructors take.
        return LayoutInflater.from(activity).inflate(layout, null);
    }

    private View[] inflateMerge(int layout) {
        FrameLayout parent = new FrameLayout(activity);
        // Merge layouts need a parent to attach to; its children, in layout order, become the
        // binding's roots.
        LayoutInflater.from(activity).inflate(layout, parent, true);
        View[] roots = new View[parent.getChildCount()];
        for (int i = 0; i < roots.length; i++) roots[i] = parent.getChildAt(i);
        return roots;
    }

    @Test
    public void splashShowsTintAndGlow() {
        SplashBinding binding = new SplashBinding(null, inflate(R.layout.splash));
        // Before executePendingBindings the glow keeps its layout default of GONE, which shows the
        // binding applies values only when executed.
        assertEquals(View.GONE, binding.launchGlow.getVisibility());
        binding.executePendingBindings();
        assertEquals(View.VISIBLE, binding.launchTint.getVisibility());
        assertEquals(View.VISIBLE, binding.launchGlow.getVisibility());
        assertNotNull(binding.launchLogo);
        assertNotNull(binding.splashSpinner);
    }

    @Test
    public void headerRowShowsTheItemAndFollowsItsChanges() {
        HeaderItemBinding binding = new HeaderItemBinding(null, inflate(R.layout.header_item));
        HeaderItem item = new HeaderItem();
        item.title = "Sermons";
        item.subtitle = "This week";
        // The item is filled through its fields before setItem, and its values appear only after
        // the next execute.
        binding.setItem(item);
        binding.executePendingBindings();
        assertEquals("Sermons", binding.titleText.getText().toString());
        assertEquals("This week", binding.subtitleText.getText().toString());

        // The setters notify the binding, so the next execute refreshes the text without calling
        // setItem again.
        item.setTitle("Events");
        item.setSubtitle("Next week");
        binding.executePendingBindings();
        assertEquals("Events", binding.titleText.getText().toString());
        assertEquals("Next week", binding.subtitleText.getText().toString());
    }

    @Test
    public void mediaControlsDescribeThePlayButtonByTheMediaState() {
        Resources res = activity.getResources();
        String play = res.getString(R.string.exo_controls_play_description);
        String pause = res.getString(R.string.exo_controls_pause_description);
        // All three bindings share the MediaControlsBinding type and the same layout, so each must
        // behave the same way.
        MediaControlsBinding[] bindings = {
                new MiniPlayerBinding(null, inflate(R.layout.media_controls)),
                new NowPlayingBinding(null, inflate(R.layout.media_controls)),
                new NowPlayingPanelBinding(null, inflate(R.layout.media_controls))};
        for (MediaControlsBinding binding : bindings) {
            MediaState media = new MediaState();
            media.setPlaybackState(PlaybackState.Paused);
            // Sets the media state through the binding's generic variable id rather than a typed
            // setter.
            binding.setVariable(7, media);
            binding.executePendingBindings();
            assertEquals(play, binding.playButton.getContentDescription());

            // The state changes on the same object, so MediaState must notify the binding for the
            // description to change.
            media.setPlaybackState(PlaybackState.Playing);
            binding.executePendingBindings();
            assertEquals(pause, binding.playButton.getContentDescription());
            assertNotNull(binding.rewindButton);
            assertNotNull(binding.seekBar);
        }
    }

    @Test
    public void nowPlayingPlacesItsControlsFromBoundsAndOffset() {
        NowPlayingBinding2 binding = new NowPlayingBinding2(null, inflateMerge(R.layout.now_playing2));
        binding.setBounds(new Rect(10, 20, 30, 40));
        binding.setOffset(5);
        binding.executePendingBindings();
        Resources res = activity.getResources();
        // Each dimension is cast to int before the offset is added. For example, with a vertical
        // dimension of 16 px the top padding is 16 + 5 + 20 = 41, where 20 is the bounds' top and
        // 5 the offset; the left padding adds the bounds' left of 10 instead.
        int vertical = (int) res.getDimension(R.dimen.nowplaying_ui_top_controls_margin_offset_vertical) + 5;
        int left = (int) res.getDimension(R.dimen.nowplaying_ui_top_controls_margin_offset_left) + 5;
        assertEquals(vertical + 20, binding.topControls.getPaddingTop());
        assertEquals(left + 10, binding.topControls.getPaddingLeft());
        // Twice the offset, plus the fixed height, plus the bounds' top; a fixed height of 100 px
        // gives 10 + 100 + 20 = 130.
        assertEquals(5 * 2 + (int) res.getDimension(R.dimen.nowplaying_ui_gradient_fixed_height) + 20,
                binding.gradientImage.getLayoutParams().height);
        // The info view and the bottom controls take the offset alone.
        assertEquals(5, binding.infoView.getPaddingLeft());
        assertEquals(5, binding.bottomControls.getPaddingTop());
    }

    @Test
    public void albumLayoutsPadTheAlbumByPosition() {
        AlbumCardBinding card = new AlbumCardBinding(null, inflate(R.layout.album));
        // The card pads the album's left and bottom by the position, so 12 gives 12 on each.
        card.setPosition(12);
        card.executePendingBindings();
        assertEquals(12, card.albumView.getPaddingLeft());
        assertEquals(12, card.albumView.getPaddingBottom());
        assertNotNull(card.container);

        // The title binding, on the same layout, pads only the right by the position, leaving the
        // left at 0, and sets the title text to "Album".
        AlbumTitleBinding title = new AlbumTitleBinding(null, inflate(R.layout.album));
        title.setPosition(7);
        title.executePendingBindings();
        assertEquals(7, title.albumView.getPaddingRight());
        assertEquals(0, title.albumView.getPaddingLeft());
        assertEquals("Album", title.titleView.getText().toString());
    }

    @Test
    public void videoSurfaceSetsResizeModeAndGridsFindTheirViews() {
        View[] video = inflateMerge(R.layout.video_surface);
        VideoSurfaceBinding surface = new VideoSurfaceBinding(null, video);
        // Set directly on the view before the first execute.
        surface.aspectRatioLayout.setResizeMode(3);
        surface.executePendingBindings();
        // The first execute writes the binding's own resize mode, still 0 because it was never
        // set, over the 3.
        assertEquals(0, surface.aspectRatioLayout.getResizeMode());
        surface.setResizeMode(1);
        surface.executePendingBindings();
        assertEquals(1, surface.aspectRatioLayout.getResizeMode());
        assertNotNull(surface.surfaceView);
        assertNotNull(surface.subtitleView);

        View[] grid = inflateMerge(R.layout.image_grid);
        ImageGridBinding images = new ImageGridBinding(null, grid);
        // Roots are matched by index: imageSecond is at 1, imageFirst at 3 and imageThird at 4;
        // indexes 0 and 2 are not checked.
        assertSame(grid[1], images.imageSecond);
        assertSame(grid[3], images.imageFirst);
        assertSame(grid[4], images.imageThird);

        View[] three = inflateMerge(R.layout.three_view);
        ThreeViewBinding views = new ThreeViewBinding(null, three);
        // In three_view, imageView is root 0 and secondView is root 2.
        assertSame(three[0], views.imageView);
        assertSame(three[2], views.secondView);
    }
}
