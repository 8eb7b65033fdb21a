/*
 * Checks how the letter picker lists the city and community rows saved through LitePal. Each
 * adapter row is turned into one string, so the whole list can be compared at once. The extra
 * "index" chooses cities (1) or communities (2). Communities are narrowed by the extra "id", which
 * matches the city id every test community is saved with. A second picker on the city list is then
 * touched on its side bar.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.CityBean;
import com.elnolio.commonapp.bean.CommunityBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The city and community pickers of the house form: pinyin order, a letter heading on each group's first row, "#" last, the side bar. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceOrderByCharTest {

    /** Each row as "letter heading or -" + name. */
    private List<String> rows(Intent intent) {
        ChoiceOrderByCharActivity picker = Robolectric.buildActivity(ChoiceOrderByCharActivity.class, intent).setup().get();
        ListAdapter adapter = ((ListView) picker.findViewById(R.id.listview)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is made fresh, with no view to reuse and no parent, so the text does not
            // depend on the list's layout or scrolling.
            View row = adapter.getView(i, null, null);
            TextView letter = row.findViewById(R.id.catalog);
            rows.add((letter.getVisibility() == View.VISIBLE ? letter.getText() : "-") + ((TextView) row.findViewById(R.id.tvname)).getText().toString());
        }
        return rows;
    }

    private static CityBean city(String id, String name) {
        // The beans are filled from JSON through Gson, by the field names the JSON carries.
        return new Gson().fromJson("{\"id_city\":\"" + id + "\",\"name_city\":\"" + name + "\"}", CityBean.class);
    }

    private static CommunityBean community(String name) {
        // Every community is saved under city id 1, the id the community picker is opened with
        // below.
        return new Gson().fromJson("{\"id_community\":\"" + name + "\",\"id_city\":\"1\",\"name\":\"" + name + "\"}", CommunityBean.class);
    }

    @Test
    public void citiesAndCommunitiesSortByPinyinInLetterGroups() {
        // LitePal's tables outlive a test in this JVM
        city("1", "苏州").save();
        city("2", "南京").save();
        city("3", "9号城").save();
        city("4", "宿迁").save();
        Intent cities = new Intent(RuntimeEnvironment.getApplication(), ChoiceOrderByCharActivity.class).putExtra("index", 1);
        // Only a group's first row shows its letter. 宿迁 follows 苏州 under S with no heading, and
        // 9号城, which does not start with a letter, goes to the # group at the end.
        assertEquals(List.of("N南京", "S苏州", "-宿迁", "#9号城"), rows(cities));

        // touching S on the side bar shows the letter and moves the list to 苏州
        ChoiceOrderByCharActivity picker = Robolectric.buildActivity(ChoiceOrderByCharActivity.class, cities).setup().get();
        View bar = picker.findViewById(R.id.sidrbar);
        // The bar is taken as 27 equal slots. 18.5/27 of its height is the middle of slot 18,
        // counted from 0, which the test expects to be S.
        float s = bar.getHeight() * 18.5f / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, s, 0));
        TextView letter = picker.findViewById(R.id.dialog);
        assertEquals("S", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // Position 1 is 苏州, the first S row, so the touch moved the list to that group.
        assertEquals(1, ((ListView) picker.findViewById(R.id.listview)).getSelectedItemPosition());

        community("翠苑小区").save();
        community("金陵花园").save();
        community("湖畔家园").save();
        community("春江花园").save();
        Intent communities = new Intent(RuntimeEnvironment.getApplication(), ChoiceOrderByCharActivity.class)
                .putExtra("index", 2).putExtra("id", "1");
        assertEquals(List.of("C翠苑小区", "-春江花园", "H湖畔家园", "J金陵花园"), rows(communities));
    }
}
