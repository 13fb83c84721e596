/*
 * Shows a single image that ImageLoader fetches from the URL given to newInstance. The URL
 * survives recreation because it is saved in onSaveInstanceState and read back in onCreate, which
 * runs before onCreateView starts the load.
 */
package agenda.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import es.rentador.congresoaecc.R;
import images.ImageLoader;

public class ImageDetailFragment extends Fragment {
    private ImageView imageView;
    private ImageLoader imageLoader;
    private String imageUrl;

    /**
     * The URL is kept in a field, not in the arguments Bundle, and in the saved state.
     */
    static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        f.imageUrl = imageUrl;

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring here sets the URL before onCreateView needs it; on a fresh start, the value
        // set by newInstance stays.
        if (savedInstanceState != null) imageUrl = savedInstanceState.getString("imageUrl");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageUrl", imageUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_detail, container, false);

        imageView = (ImageView) rootView.findViewById(R.id.imageView);

        // A new loader is made for each created view, and the load starts as soon as the image
        // view exists.
        imageLoader = new ImageLoader(getActivity());

        imageLoader.displayImage(imageUrl, imageView);

        return rootView;
    }
}
