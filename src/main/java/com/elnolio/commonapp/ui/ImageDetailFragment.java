/*
 * Shows one image in a pinch-zoomable view. newInstance puts the image source in the arguments
 * under "url", and onCreate reads it back. onActivityCreated then picks how to load it: the
 * "localpic" marker binds a bundled asset through x.image(), a string starting with "/" gets a
 * file prefix before going to the application's shared mImageLoader, and anything else goes to
 * that loader unchanged.
 */
package com.elnolio.commonapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.widget.PinchImageView;

import org.xutils.x;

public class ImageDetailFragment extends Fragment {
    private String mImageUrl;
    private PinchImageView mImageView;
    private ViewGroup mView;
    private static boolean isLocal = false;


    /**
     * The URL travels in the arguments Bundle, which the framework restores when it recreates the
     * fragment. isLocal goes into a static field instead, so the last call sets it for every
     * instance.
     */
    public static ImageDetailFragment newInstance(String imageUrl, boolean isLocal) {
        ImageDetailFragment.isLocal = isLocal;
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url",imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without arguments the URL is null, so onActivityCreated takes the last branch and passes
        // null to mImageLoader.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If a view from an earlier onCreateView is still held, its children are removed before
        // the new layout replaces it.
        if (mView != null) {            
            mView.removeAllViewsInLayout();
        }
        
        mView = (ViewGroup) inflater.inflate(R.layout.fragment_layout_image_detail_, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mImageView = mView.findViewById(R.id.image);
        if (mImageUrl != null && mImageUrl.equals("localpic")) {
            x.image().bind(mImageView, "assets://ivbottompic.png", DwydApplcation.mOptionsX);
        } else {
            if (mImageUrl != null && mImageUrl.startsWith("/")){
                DwydApplcation.mImageLoader.displayImage("file:///"+mImageUrl, mImageView,DwydApplcation.mOptionsLarge);
            }else {
                DwydApplcation.mImageLoader.displayImage(mImageUrl, mImageView,DwydApplcation.mOptionsLarge);
            }
        }
    }
    
    
}
