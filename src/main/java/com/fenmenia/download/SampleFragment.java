/*
 * Shows one help image per page, chosen by the page position kept in the fragment's arguments.
 * onCreateView picks one of eight image addresses for positions 0 to 7. It uses a separate set
 * when SingletonManager.getInstance().getMain() reports the country "ko", and loads the chosen
 * image into the layout's ImageView with Glide.
 */
package com.fenmenia.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public class SampleFragment extends Fragment {

    /**
     * Position is kept in the arguments Bundle too, so a fragment that the system recreates
     * through its no-argument constructor shows its own page.
     */
    public static SampleFragment getInstance(int position) {
        SampleFragment sf = new SampleFragment();
        sf.position = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        sf.setArguments(args);
        return sf;
    }

    /**
     * Set directly by getInstance, but onCreateView reloads it from the arguments, which survive
     * recreation.
     */
    private int position;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) position = getArguments().getInt("position");
        // Inflated with no parent, so the view is not attached here; the fragment manager adds the
        // returned view to the container.
        View layout = inflater.inflate(R.layout.fragment_sample, null);
        ImageView iv = layout.findViewById(R.id.iv_image);
        String url = null;
        // With no main object, country is the empty string, and the set without the kr suffix is
        // used.
        String country = SingletonManager.getInstance().getMain() != null ? SingletonManager.getInstance().getMain().isCountry(): "";
        if(country.equals("ko")){
            // The image number is position plus one: position 2 loads 3kr.PNG.
            if (position == 0) {
                url = "http://appmaker.example/app/help/1kr.PNG";
            } else if (position == 1) {
                url = "http://appmaker.example/app/help/2kr.PNG";
            } else if (position == 2) {
                url = "http://appmaker.example/app/help/3kr.PNG";
            } else if (position == 3) {
                url = "http://appmaker.example/app/help/4kr.PNG";
            } else if (position == 4) {
                url = "http://appmaker.example/app/help/5kr.PNG";
            } else if (position == 5) {
                url = "http://appmaker.example/app/help/6kr.PNG";
            }else if (position == 6) {
                url = "http://appmaker.example/app/help/7kr.PNG";
            }else if (position == 7) {
                url = "http://appmaker.example/app/help/8kr.PNG";
            }
        }else {
            if (position == 0) {
                url = "http://appmaker.example/app/help/1.PNG";
            } else if (position == 1) {
                url = "http://appmaker.example/app/help/2.PNG";
            } else if (position == 2) {
                url = "http://appmaker.example/app/help/3.PNG";
            } else if (position == 3) {
                url = "http://appmaker.example/app/help/4.PNG";
            } else if (position == 4) {
                url = "http://appmaker.example/app/help/5.PNG";
            } else if (position == 5) {
                url = "http://appmaker.example/app/help/6.PNG";
            }else if (position == 6) {
                url = "http://appmaker.example/app/help/7.PNG";
            }else if (position == 7) {
                url = "http://appmaker.example/app/help/8.PNG";
            }
        }
        // For positions outside 0 to 7, url is still null when handed to Glide.
        Glide.with(this).load(url).into(iv);
        return layout;
    }
}
