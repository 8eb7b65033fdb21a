/*
 * Shows one image file full screen: the launching intent passes a file path in the "path" extra,
 * Picasso loads that file into the layout's image view, and tapping the image closes the screen.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");

        ImageView imageView = findViewById(R.id.imagebig);

        // The caller must set the "path" extra, because a missing extra yields null and new
        // File(null) throws.
        File imgFile = new  File(path);

        Picasso.get().load(imgFile).into(imageView);

        // Tapping the full-size image closes the viewer
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
