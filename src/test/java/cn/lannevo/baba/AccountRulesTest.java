/*
 * Drives the signed-in account screens against the backend's JSON data to check the change-phone
 * dialog's input rules and the message list's rows. Each test edits or seeds the server data,
 * reaches a screen through clicks with the AppTestBase helpers, then reads views, fields read by
 * reflection and Robolectric shadows. The phone test must walk the dialog's steps in order and
 * also checks that dismissing it mid-request raises no RxJava error. The message tests share
 * messages() to seed messages for user 1002 and row() to force a layout before a row is read.
 */
package cn.lannevo.baba;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.lannevo.baba.fragment.user.ChangePhoneFragmentDialogStep1;
import cn.lannevo.baba.fragment.user.MessageFragment;

import static cn.lannevo.baba.AccountJobsTest.opens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens' rules: phone and code checks, message routing by type, ad-row positions.
 */
public class AccountRulesTest extends AppTestBase {

    /**
     * Phone and code rule failures on step 3 show up in this label, so the test reads it instead
     * of waiting for a toast.
     */
    private static String error(View v) {
        return ((TextView) v.findViewById(R.id.step3_tv_error)).getText().toString();
    }

    // A5: the new phone's checks
    @Test
    public void changePhoneChecksPhoneAndCode() {
        // Two clicks from home, first the left icon and then the phone row, reach the screen that
        // holds the change-phone dialog.
        Activity screen = open(open(signedInHome("13800000001"), R.id.iv_left), R.id.ll_phone);
        ChangePhoneFragmentDialogStep1 dialog = AccountJobsTest.phoneDialog(screen);
        View v = dialog.getView();
        // waitFor keeps idling the main looper until step 2 becomes visible, because the step
        // change is not immediate.
        v.findViewById(R.id.iv_right).performClick();
        waitFor(() -> v.findViewById(R.id.ll_step2).getVisibility() == View.VISIBLE);
        // Going on from step 2 with no code typed must show the code-required error and stay on
        // step 2.
        v.findViewById(R.id.iv_step2_right).performClick();
        assertEquals("请输入验证码", ((TextView) v.findViewById(R.id.step2_tv_error)).getText().toString());
        AccountJobsTest.toStep3(dialog);
        EditText phone = v.findViewById(R.id.step3_et_phone);
        // This number has ten digits and starts with 2, so it fails the phone format check twice:
        // sending gives a toast and leaves the send button enabled, and confirming puts the error
        // inline.
        phone.setText("2380000000");
        v.findViewById(R.id.step3_tv_send).performClick();
        waitToast("请输入正确的手机号");
        assertTrue(v.findViewById(R.id.step3_tv_send).isEnabled());
        v.findViewById(R.id.step3_iv_right).performClick();
        assertEquals("请输入正确的手机号", error(v));
        // The number is well formed but no code has been sent for it yet, so confirming asks for a
        // new code instead of checking one.
        phone.setText("13900000001");
        v.findViewById(R.id.step3_iv_right).performClick();
        assertEquals("请重新获取验证码", error(v));
        phone.setText("13800000002");   // registered to user 1002
        v.findViewById(R.id.step3_tv_send).performClick();
        // The dialog fills verifyToken when the send answer arrives, and the test reads it by
        // reflection. Typing it back later counts as the correct code.
        waitFor(() -> ReflectionHelpers.getField(dialog, "verifyToken") != null);
        ((EditText) v.findViewById(R.id.step3_et)).setText("12345");
        // "12345" differs from the token, so the dialog reports a wrong code and does not go on.
        v.findViewById(R.id.step3_iv_right).performClick();
        assertEquals("验证码错误", error(v));
        ((EditText) v.findViewById(R.id.step3_et)).setText((String) ReflectionHelpers.getField(dialog, "verifyToken"));
        // RxJava errors that cannot be delivered, such as an answer arriving after the dialog is
        // gone, are collected here instead of reaching the default handler. reset() puts the
        // default handler back before the assertion.
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        v.findViewById(R.id.step3_iv_right).performClick();
        dialog.dismiss();   // closed while the change is asked: the answer still lands, and nothing crashes
        // The number already belongs to another user, so step 4's tip reports it as taken. v still
        // holds the dialog's views after dismiss, so the tip can still be read.
        waitFor(() -> "该号码已被注册".equals(((TextView) v.findViewById(R.id.tv_step4_tip)).getText().toString()));
        RxJavaPlugins.reset();
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /** Gives user 1002 (no profits) one message of each type, newest first, and opens the list. */
    private RecyclerView messages(String... types) {
        // New messages are appended to the shared messages array. Message i gets id "t"+i and
        // addDate now - i*1000, so types[0] is the newest: three types give dates now, now-1000
        // and now-2000. The title equals the type, which lets each row be matched by its title.
        JsonArray all = server.data().getAsJsonArray("messages");
        long now = System.currentTimeMillis();
        for (int i = 0; i < types.length; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("id", "t" + i);
            m.addProperty("userId", "1002");
            m.addProperty("bsmType", types[i]);
            m.addProperty("bsmTitle", types[i]);
            m.addProperty("bsmContent", "");
            m.addProperty("bsmIsRead", 0);
            m.addProperty("addDate", now - i * 1000L);
            all.add(m);
        }
        // Home's right icon opens the message list. Waiting for more than one item makes sure the
        // first page has been delivered.
        Activity screen = open(signedInHome("13800000002"), R.id.iv_right);
        RecyclerView list = screen.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    /**
     * Robolectric runs no layout pass by itself, so the list is measured and laid out at 480x9000
     * px to bind view holders. A position outside the bound rows gives a null holder, and reading
     * itemView from it throws.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 9000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // A9: icon and screen by message type (no profits: profit messages open the description)
    @Test
    public void messagesRouteByType() {
        // Each entry holds a message type, the drawable name its icon must come from, and the
        // simple name of the fragment its row opens, or null when the row takes no click. Entries
        // are listed newest first, which is the order the list shows them.
        String[][] expected = {
                {"RECHANGE_ORDER", "icon1", "MoneyFragment"}, {"INVITE", "icon2", "InviteFragment"},
                {"CHIP", "icon3", "GoodsPartOfRewardFragment"}, {"EXCHANGE_GOODS", "icon4", "MyTicketsFragment"},
                {"POINT", "icon5", "MyInegradlHistoryFragment"}, {"COUPON", "icon6", "MyTicketsFragment"},
                {"CONSUME_ORDER", "icon7", "DrinkHistoryFragment"}, {"USER_PROFIT_RETUEN", "icon10", "GiftDetailFragment"},
                {"VMPARTNER_PROFIT_RETURN", "icon11", "GiftDetailFragment"}, {"RECEIVE_CONSUME_ORDER", "yuanbaofanxian", "MoneyFragment"},
                {"AD", "icon8", null}, {"NORMAL", "icon9", null}};
        String[] types = new String[expected.length];
        for (int i = 0; i < types.length; i++) types[i] = expected[i][0];
        RecyclerView list = messages(types);
        ((MessageFragment) fragment((Activity) list.getContext())).onLoadMore();
        waitFor(() -> list.getAdapter().getItemCount() == 12 + 3);
        // position is the adapter position. It moves one step ahead of the message index for each
        // ad row passed.
        int position = 0;
        for (String[] e : expected) {
            View row = row(list, position);
            // An ad row is passed over by moving to the next position. For example, the 4th
            // message (index 3) meets the ad at position 3 and is read at position 4.
            if (row.findViewById(R.id.iv_ad).getVisibility() == View.VISIBLE) {
                row = row(list, ++position);
            }
            position++;
            assertEquals(e[0], ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            // The expected drawable name becomes a resource id, which is compared with the
            // resource the ImageView's drawable was created from.
            int icon = row.getResources().getIdentifier(e[1], "drawable", row.getContext().getPackageName());
            assertEquals(e[0], icon, shadowOf(((ImageView) row.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
            View container = row.findViewById(R.id.ll_container);
            // AD and NORMAL rows must have no click listener. Every other type must open the named
            // fragment.
            if (e[2] == null) {
                assertFalse(e[0], container.hasOnClickListeners());
            } else {
                assertEquals(e[0], e[2], opens(container));
            }
        }
    }

    // A9: when the ad call fails, the messages load without ad rows
    @Test
    public void messagesLoadWithoutAds() {
        // Every ad's place is changed, so none matches the list's ad place.
        server.data().getAsJsonArray("ads").forEach(ad -> ad.getAsJsonObject().addProperty("place", "none"));
        RecyclerView list = messages("NORMAL", "NORMAL", "NORMAL", "NORMAL");
        // With ads, four messages would give five rows, so exactly 4 rows shows that no ad row was
        // added.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.iv_ad).getVisibility());
    }

    // A9: an ad row before the 4th, 7th, ... message, none after the last
    @Test
    public void adRowsComeBeforeEveryThirdMessage() {
        // Six messages give one ad row at position 3, before the 4th message. No ad row is needed
        // for a 7th message, so the list has 7 rows.
        RecyclerView list = messages("NORMAL", "NORMAL", "NORMAL", "NORMAL", "NORMAL", "NORMAL");
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        for (int i = 0; i < 7; i++) {
            assertEquals("row " + i, i == 3 ? View.VISIBLE : View.GONE, row(list, i).findViewById(R.id.iv_ad).getVisibility());
        }
        // No toast was raised while the list loaded.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
