/*
 * Tests the renovation fee screen with Robolectric. An owner applies, operator calls approve the
 * application and charge fees, and the fee screen is opened from a detail action once the detail
 * shows the expected state. The test checks the totals and both lists, then moves the state to
 * refund. It then checks that a refund needs a method chosen, that a submission in the disputed
 * state is refused while the screen stays open, and that an accepted one finishes the screen and
 * saves the refund fields.
 */
package com.elnolio.commonapp.activity.renovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnolio.commonapp.R;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The fee lists and their totals, and a refund request by the method chosen. */
@RunWith(RobolectricTestRunner.class)
public class MoneyDetailTest extends RenovationTestSupport {

    /**
     * The cast is unchecked, so the id must name a TextView under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The fee screen that an action of the detail opens, once the detail shows the state. */
    private MoneyDetaiilActivity fees(String id, String state, int action) {
        // The id extra carries ".0" appended, so an id of 17 is sent as "17.0".
        RenovationDetailInfoActivity detail = Robolectric.buildActivity(RenovationDetailInfoActivity.class,
                new Intent().putExtra("id", id + ".0")).setup().get();
        // Waiting for the state label means the detail's data has loaded, so the action views have
        // their final visibility before the tap.
        await(() -> state.equals(text(detail.getWindow().getDecorView(), R.id.repairstate)));
        tap(detail, action);
        // The fee screen is built from the intent the detail started, so it gets whatever extras
        // that action put in.
        return Robolectric.buildActivity(MoneyDetaiilActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    @Test
    public void feeListsTotalsAndARefundByTheChosenMethod() throws Exception {
        ownerWithLookups("13900120031");
        String id = apply("全屋翻新");
        operator("deco_review", "id", id, "pass", "1");
        chargeFees(id);
        MoneyDetaiilActivity view = fees(id, "待缴费", R.id.tvop3);
        // The total is the two charges from chargeFees, 1,200.50 + 2000 = 3200.5, shown without
        // the trailing zero.
        assertEquals("装修费用合计：3200.5 元", text(view.getWindow().getDecorView(), R.id.tvTotalMoney));
        assertEquals(View.GONE, view.findViewById(R.id.btncommit).getVisibility());
        assertEquals(1, ((ListView) view.findViewById(R.id.lvMoney1)).getAdapter().getCount());
        ListView deducted = view.findViewById(R.id.lvMoney2);
        // Row 0 is built straight from the adapter, so the check does not depend on the list
        // having child views.
        View line = deducted.getAdapter().getView(0, null, deducted);
        assertEquals("管理费", text(line, R.id.etname));
        assertEquals("1,200.50", text(line, R.id.editmoney));
        assertEquals("按面积", text(line, R.id.tvreason));

        // State 9 makes the detail show 待退费, whose action tvop6 opens the same screen for a
        // refund.
        operator("deco_state", "id", id, "state", "9");
        MoneyDetaiilActivity refund = fees(id, "待退费", R.id.tvop6);
        assertEquals("装修退费合计：3200.5 元", text(refund.getWindow().getDecorView(), R.id.tvTotalMoney));
        tap(refund, R.id.btncommit);
        // With no method checked, the refund is refused with a toast.
        assertEquals("必选一项退费方式", ShadowToast.getTextOfLatestToast());
        ((RadioButton) refund.findViewById(R.id.radiobutton1)).setChecked(true);
        ((RadioButton) refund.findViewById(R.id.radiobutton2)).setChecked(true);
        // State 8 is the disputed refund state, so the server refuses the submission and the
        // screen does not finish.
        operator("deco_state", "id", id, "state", "8");
        tap(refund, R.id.btncommit);
        await(() -> "当前状态为退费有异议，不能进行此操作".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refund.isFinishing());
        operator("deco_state", "id", id, "state", "9");
        tap(refund, R.id.btncommit);
        await(refund::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        JSONObject saved = data("decoration_data_info", "id_decoration", id);
        assertEquals("退款中", saved.getString("decoration_state"));
        // refund_type matches the last radio button checked, radiobutton2, and refund_price keeps
        // two decimals, 3200.50.
        assertEquals("2", saved.getString("refund_type"));
        assertEquals("3200.50", saved.getString("refund_price"));
    }
}
