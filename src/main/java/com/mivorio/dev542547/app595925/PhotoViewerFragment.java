/*
 * Builds one pager page from its arguments Bundle: the title, the caption, whether the caption
 * panel shows, and the photo's asset path. The photo comes from the cache at once or is loaded by
 * an ImageLoadTask. The arguments hold the lasting state, because setCaptionVisible writes the new
 * visibility back into them. A page whose view is rebuilt, or a fragment the system recreates,
 * therefore comes back with the last choice. captionPanel is non-null only between onCreateView
 * and onDestroyView.
 */
package com.mivorio.dev542547.app595925;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/** One page of the detail screen: the photo, its title and its caption. */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    private PhotoSettings displayHelper;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionsVisible, PhotoSettings displayHelper) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // Not stored in the arguments, so it is lost when the system recreates the fragment;
        // onCreateView then fetches the shared instance instead.
        fragment.displayHelper = displayHelper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // Read from the arguments rather than a field, so a toggle made while the view did not
        // exist takes effect here.
        captionPanel.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
        // A long press opens the detail screen's context menu.
        registerForContextMenu(view);

        // A fragment the system recreated has no helper handed in.
        if (displayHelper == null) {
            displayHelper = PhotoSettings.getInstance(getActivity());
        }
        final String path = args.getString(ARG_PATH);
        final ImageView photo = view.findViewById(R.id.photo);
        // The tag marks the path this view is waiting for; ImageLoadTask sets its result only
        // while the tag still equals that path.
        photo.setTag(path);
        final BitmapDrawable image = displayHelper.getBitmap(path, new ImageLoadTask(photo, path));
        if (image != null) {
            photo.setImageDrawable(image);
            // On a hit, getBitmap started no task, so nothing is pending and the tag is cleared.
            photo.setTag(null);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped together with the view, so setCaptionVisible leaves a detached panel alone and
        // the old view tree is not held.
        captionPanel = null;
    }

    /** Shows or hides the title and caption; kept for the view when it does not exist yet. */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // Saved first, even when there is no view, so the next onCreateView shows the same state.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionPanel != null) {
            if (animate) {
                // Alpha runs from 0 to 1 when showing and from 1 to 0 when hiding, over the
                // platform's short animation time.
                final AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
                fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                captionPanel.startAnimation(fade);
            }
            captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
