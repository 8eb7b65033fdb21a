package com.elnolio.commonapp.activity.renovation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.http.CommonRequest;

/** An owner with a house and the renovation lookups, applications made as the form sends them, and view look-ups. */
public abstract class RenovationTestSupport extends AppTestSupport {

    /** Logs in with a house in community 101 and stores the community's renovation lookups. */
    protected void ownerWithLookups(String phone) throws Exception {
        loginWithHouse(phone);
        int before = count("initRenovationData");
        CommonRequest.initRenovationData(app, "101");
        await(() -> count("initRenovationData") > before);
    }

    /** An application of type 1 (普通装修) with one picture in each of its two groups and more fields; returns its id. */
    protected String apply(String content, String... more) throws Exception {
        String pic = "[{\"url\":\"https://interface.property-test.example/files/plan.png\"}]";
        String[] pairs = {"id", "0",
                "member_community", house(), "id_community", "101", "content", content, "username", "业主",
                "mobile", "13900120000", "decoration_type", "1", "is_balcony", "1", "renovation_type", "1",
                "renovation_date", "2030-01-01 - 2030-02-01", "decorator", "王工", "decorator_mobile", "13900129999"};
        return posted("decoration_data_add", "{\"decoration_data_1\":" + pic + ",\"decoration_data_2\":" + pic + "}",
                join(pairs, more)).getString("id");
    }

    /** Staff set the fees: a deducted charge of 1,200.50 and a deposit of 2000. */
    protected static void chargeFees(String id) throws Exception {
        operator("deco_fee", "id", id, "list", "deducted", "name", "管理费", "money", "1,200.50", "reason", "按面积");
        operator("deco_fee", "id", id, "list", "deposit", "name", "装修押金", "money", "2000");
    }

    /** The first view of this type under root showing this text (any text when null), or null. */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
