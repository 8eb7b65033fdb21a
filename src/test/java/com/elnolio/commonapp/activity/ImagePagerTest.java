/*
 * Drives the picture viewer with lists of PictureBean passed in its intent. It reads back the page
 * label and the address handed to the current page. On a form's local pictures the viewer shows a
 * delete button, and each tap posts a picIndex event naming the picture and its positions. The
 * test plays the form by removing that picture from the same list. On server pictures the viewer
 * hides delete and prefers a picture's big url.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.adapter.ImageDetailPagerAdapter;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.PictureBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The picture viewer on a form's local pictures (delete hands the change back) and on a record's server pictures. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerTest extends AppTestSupport {

    private static String page(ImagePagerActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.tv_page)).getText().toString();
    }

    /** The picture the current page shows, as it hands it to its page. */
    private static String shown(ImagePagerActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Each page is a fragment whose "url" argument holds what it will load.
        return ((ImageDetailPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getArguments().getString("url");
    }

    @Test
    public void onAFormsLocalPicturesADeleteHandsTheChangeBackUntilNoneIsLeft() {
        listen();
        ArrayList<PictureBean> form = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            String path = "/storage/emulated/0/DCIM/p" + i + ".jpg";
            form.add(new PictureBean(i, path, path));
        }
        form.get(0).setModify(true); // a picture the form had from the server, before local ones
        form.get(1).setUrl(null);
        form.add(null); // the form's "add" tile
        // picindex 1 opens the second picture. gallaryIndex 2 is only carried through into the
        // delete event.
        Intent open = new Intent(app, ImagePagerActivity.class).putExtra("piclist", form).putExtra("picindex", 1)
                .putExtra("isLocal", true).putExtra("isDeleteAdd", true).putExtra("gallaryIndex", 2);
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        // Three pages are counted because the null add tile is not a page.
        assertEquals("2/3", page(viewer));
        // The second picture has no url, but its page still gets its local path.
        assertEquals("/storage/emulated/0/DCIM/p2.jpg", shown(viewer));

        View delete = viewer.findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        EventBean deleted = awaitEvent("picIndex");
        assertEquals("/storage/emulated/0/DCIM/p2.jpg", ((PictureBean) deleted.getmObject()).getPath());
        // The event carries both the picture's index in the viewer and the gallaryIndex it was
        // opened with.
        assertEquals(1, deleted.getPicIndex());
        assertEquals(2, deleted.getGallaryIndex());
        form.remove(deleted.getPicIndex()); // the form's own list, its add tile still last, is the viewer's again
        assertEquals("2/2", page(viewer));
        // After the removal the viewer shows 2/2, on p3, the picture that moved into position 1.
        assertEquals(form.get(1).getPath(), shown(viewer));
        assertEquals(3, form.size());

        delete.performClick();
        delete.performClick();
        // Three deletes posted three events, and with no picture left the viewer finishes.
        assertEquals(3, count("picIndex"));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void onServerPicturesItPagesFromTheIndexGivenWithoutDelete() {
        ArrayList<PictureBean> pictures = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            pictures.add(new PictureBean(i, null, "https://interface.property-test.example/img/guide_" + i + ".png"));
        }
        pictures.get(2).setBig_url("https://interface.property-test.example/img/start_1.png");
        pictures.get(1).setUrl(null); // one the server sent without a url
        Intent open = new Intent(app, ImagePagerActivity.class).putExtra("piclist", pictures).putExtra("picindex", 2);
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        // picindex 2 opens the third picture, whose big url is shown in place of its url.
        assertEquals("3/3", page(viewer));
        assertEquals("https://interface.property-test.example/img/start_1.png", shown(viewer));
        // Without the local and delete flags, the delete button stays hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_delete).getVisibility());

        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(0);
        assertEquals("1/3", page(viewer));
        assertEquals("https://interface.property-test.example/img/guide_1.png", shown(viewer));

        String stored = "https://interface.property-test.example/img/guide_1.png?storage"; // a server url, not a local path
        pictures.set(0, new PictureBean(1, null, stored));
        // The same intent gets the new list and index 0, replacing the earlier extras.
        Robolectric.buildActivity(ImagePagerActivity.class, open.putExtra("piclist", pictures).putExtra("picindex", 0)).setup();
        // The picture is loaded as a remote address, so the image loader's memory cache ends up
        // with a bitmap under that uri.
        await(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(stored, ImageLoader.getInstance().getMemoryCache()).isEmpty());
    }
}
