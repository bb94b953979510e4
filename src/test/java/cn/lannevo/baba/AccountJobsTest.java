/*
 * Robolectric tests that walk a signed-in user through the account screens by tapping views and
 * checking what opens or changes. Navigation is followed through the started-Intent queue. opens
 * consumes the next Intent and names its fragment, while nextIntent only peeks, so that Intent can
 * later be answered with receiveResult. Tests that check whether a screen reloads first change the
 * server's user record through user(this, id), then deliver a result or event. The umeng.weixin
 * system properties set by some tests are cleared after each test by clearSettings, so they don't
 * reach the next test.
 */
package cn.lannevo.baba;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.EventHolder;
import cn.lannevo.baba.core.EventTag;
import cn.lannevo.baba.core.FragmentHolderActivity;
import cn.lannevo.baba.fragment.user.MessageFragment;
import cn.lannevo.baba.util.common.DateFormatter;
import cn.lannevo.baba.fragment.user.ChangePhoneFragmentDialogStep1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs (A1-A12), each from the home screen as a signed-in user reaches it.
 */
public class AccountJobsTest extends AppTestBase {

    @After
    public void clearSettings() {
        System.clearProperty("umeng.weixin.installed");
        System.clearProperty("umeng.weixin.openid");
    }

    /** Taps a view and returns the screen it opened. */
    static Activity open(View row, int id) {
        return open(row.findViewById(id));
    }

    static Activity open(View view) {
        view.performClick();
        return startedActivity();
    }

    /** Taps a view and returns the simple name of the fragment it opened. */
    static String opens(Activity from, int id) {
        return opens(from.findViewById(id));
    }

    static String opens(View view) {
        view.performClick();
        // getNextStartedActivity removes the Intent from the queue, so each call sees the Intent
        // of the next tap.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String name = next.getStringExtra("FRAGMENT_CLASS");
        // The extra holds a full class name that is cut after its last dot, so a.b.GiftFragment
        // gives GiftFragment; Intents without it, such as a dial, return their action.
        return name == null ? next.getAction() : name.substring(name.lastIndexOf('.') + 1);
    }

    static Intent nextIntent() {
        // Peeking leaves the Intent queued and returns null when nothing was started, which A9
        // relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    // A1
    @Test
    public void vipHubShowsUserAndBenefitsAndOpensEntries() {
        // The left icon of the home screen opens the VIP hub.
        Activity vip = open(signedInHome("13800000001"), R.id.iv_left);
        // Row 4 turning visible marks the hub's data as loaded before the fields are read.
        waitFor(() -> vip.findViewById(R.id.ll_vip_4).getVisibility() == View.VISIBLE);
        assertEquals("小明", text(vip, R.id.tv_name));
        // The expected date is formatted from the same server record that the screen reads.
        assertEquals("注册时间:" + DateFormatter.format(user(this, "1001").get("addDate").getAsLong()), text(vip, R.id.tv_register_date));
        // LV1 = 1 and GOLD = 1: rows 3 and 4 without numbers, row 1 hidden
        assertEquals(View.GONE, vip.findViewById(R.id.ll_vip_1).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.ll_vip_3).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.tv_vip_4).getVisibility());
        assertEquals("GiftFragment", opens(vip, R.id.ll_vip_4));
        assertEquals("GiftDetailFragment", opens(vip, R.id.ll_vip_3));
        assertEquals("ChangeHeadImgFragment", opens(vip, R.id.iv_personal_head));
        assertEquals("IntegradlSignFragment", opens(vip, R.id.iv_sign));
        assertEquals("ChangeUserNameFragment", opens(vip, R.id.ll_user_name));
        assertEquals("ChangePhoneNumFragment", opens(vip, R.id.ll_phone));
        assertEquals("DrinkHistoryFragment", opens(vip, R.id.ll_order));
        assertEquals("InviteFragment", opens(vip, R.id.ll_yaoqing));
        assertEquals("WechatFragment", opens(vip, R.id.ll_wechat));
        assertEquals("SysSetFragment", opens(vip, R.id.ll_set));
        vip.findViewById(R.id.iv_buy).performClick();
        // The Intent is peeked, not consumed, so the same Intent can be answered with
        // receiveResult below.
        Intent buy = nextIntent();
        assertTrue(buy.getStringExtra("FRAGMENT_CLASS").endsWith("GameBuyVipFragment"));
        settle();
        // Changing the server's name before the result arrives shows that the hub reloads the user
        // on RESULT_OK instead of keeping what it had.
        user(this, "1001").addProperty("buName", "大明");
        shadowOf(vip).receiveResult(buy, Activity.RESULT_OK, null);
        waitFor(() -> "大明".equals(text(vip, R.id.tv_name)));
    }

    /** VIP hub → settings → personal centre. */
    private Activity personalCentre() {
        Activity vip = open(signedInHome("13800000001"), R.id.iv_left);
        // In settings, the phone row opens the personal centre, as A11 also checks.
        return open(open(vip, R.id.ll_set), R.id.ll_phone);
    }

    // A2
    @Test
    public void personalCentreShowsUserAndRefreshesAfterAnEdit() {
        Activity centre = personalCentre();
        assertEquals("小明", text(centre, R.id.tv_name));
        assertEquals("13800000001", text(centre, R.id.tv_phone));
        assertEquals("小明的微信", text(centre, R.id.tv_wechat_name));
        centre.findViewById(R.id.ll_user_name).performClick();
        Intent edit = nextIntent();
        assertTrue(edit.getStringExtra("FRAGMENT_CLASS").endsWith("ChangeUserNameFragment"));
        // The new name reaches the screen only if the screen reloads after the edit returns.
        user(this, "1001").addProperty("buName", "小红");
        shadowOf(centre).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> "小红".equals(text(centre, R.id.tv_name)));
    }

    // A3
    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        personalCentre().findViewById(R.id.ll_head_img).performClick();
        // The controller is kept so the screen can be recreated later in the test.
        ActivityController<FragmentHolderActivity> screen = Robolectric.buildActivity(FragmentHolderActivity.class, nextIntent()).setup();
        Activity head = screen.get();
        String before = user(this, "1001").get("buHeadImgUrl").getAsString();
        head.findViewById(R.id.tv_right).performClick();   // unchanged: nothing is uploaded
        // No progress dialog means no upload began.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        head.findViewById(R.id.tv_choose).performClick();
        // The picker's Intent is taken here so its result can be delivered once the photo exists.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File photo = new File(head.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 x 30 JPEG gives the cropper an image it can decode and show.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // uCrop's screen must be declared
        head.findViewById(R.id.tv_photo).performClick();   // no camera app here
        waitToast("无法打开相机");
        // The selected path list answers the picker, and the screen responds by starting the crop
        // screen.
        shadowOf(head).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", chosen));
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The crop screen is built from the Intent the head screen sent, so it opens on the picked
        // photo.
        UCropView cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get().findViewById(R.id.ucrop);
        waitFor(() -> cropper.getCropImageView().getDrawable() != null);   // the picked photo is shown to crop
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);   // uCrop crops in native code: its output is written here
        try (FileOutputStream out = new FileOutputStream(new File(cropped.getPath()))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 9, 9, (byte) 0xFF, (byte) 0xD9});
        }
        // The cropped file's Uri comes back as the crop result.
        shadowOf(head).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        Activity turned = screen.recreate().get();   // the screen turns before the save: the crop stays chosen
        turned.findViewById(R.id.tv_right).performClick();
        waitFor(turned::isFinishing);
        // Saving finishes the screen with RESULT_OK and changes the stored head image URL.
        assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
        assertFalse(before.equals(user(this, "1001").get("buHeadImgUrl").getAsString()));
    }

    // A4
    @Test
    public void userNameIsCheckedAndSaved() {
        Activity vip = open(signedInHome("13800000001"), R.id.iv_left);
        Activity name = open(vip, R.id.ll_user_name);
        EditText input = name.findViewById(R.id.et_name);
        assertEquals("小明", input.getText().toString());
        // Seven characters are refused while the six-character name below is accepted, so the
        // limit is six, inclusive.
        input.setText("1234567");
        name.findViewById(R.id.iv_save).performClick();
        waitToast("用户名最多6个字符");
        // Blank input gets the empty-name message, not the length message.
        input.setText("  ");
        name.findViewById(R.id.iv_save).performClick();
        waitToast("请输入用户名");
        input.setText("吧吧的新名字");
        name.findViewById(R.id.iv_save).performClick();
        waitToast("修改成功");
        // The name is saved on the server and reported back to the caller through RESULT_OK.
        assertEquals("吧吧的新名字", user(this, "1001").get("buName").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
    }

    /** Opens the change-phone dialog on the change-phone screen. */
    static ChangePhoneFragmentDialogStep1 phoneDialog(Activity screen) {
        screen.findViewById(R.id.iv_change).performClick();
        // Waits until the tap has added the dialog under the tag dialog in the screen fragment's
        // child manager.
        waitFor(() -> fragment(screen).getChildFragmentManager().findFragmentByTag("dialog") != null);
        return (ChangePhoneFragmentDialogStep1) fragment(screen).getChildFragmentManager().findFragmentByTag("dialog");
    }

    /** At step 2, verifies the old phone with the code the server sent; the dialog is then at step 3. */
    static View toStep3(ChangePhoneFragmentDialogStep1 dialog) {
        View v = dialog.getView();
        ((EditText) v.findViewById(R.id.step2_et)).setText("x");
        // A wrong code shows the error and keeps the dialog at step 2.
        v.findViewById(R.id.iv_step2_right).performClick();
        assertEquals("验证码错误", ((TextView) v.findViewById(R.id.step2_tv_error)).getText().toString());
        ((EditText) v.findViewById(R.id.step2_et)).setText((String) ReflectionHelpers.getField(dialog, "smsToken"));
        // The code is read from the dialog's private smsToken field, so this second press passes
        // and step 3 shows.
        v.findViewById(R.id.iv_step2_right).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_step3).getVisibility());
        return v;
    }

    /** Step 3: asks a code for the phone and enters it. */
    static void newPhone(ChangePhoneFragmentDialogStep1 dialog, View v, String phone) {
        ((EditText) v.findViewById(R.id.step3_et_phone)).setText(phone);
        // Sending is enabled as soon as a number is entered.
        assertTrue(v.findViewById(R.id.step3_tv_send).isEnabled());
        v.findViewById(R.id.step3_tv_send).performClick();
        // Waits until the dialog records this number as pendingPhone, and only then reads
        // verifyToken.
        waitFor(() -> phone.equals(ReflectionHelpers.getField(dialog, "pendingPhone")));
        ((EditText) v.findViewById(R.id.step3_et)).setText((String) ReflectionHelpers.getField(dialog, "verifyToken"));
        v.findViewById(R.id.step3_iv_right).performClick();
    }

    // A5
    @Test
    public void phoneIsChangedThroughTheDialog() {
        Activity centre = personalCentre();
        centre.findViewById(R.id.ll_phone).performClick();
        Intent edit = nextIntent();
        Activity screen = startedActivity();
        assertEquals("13800000001", text(screen, R.id.tv_phone));
        ChangePhoneFragmentDialogStep1 dialog = phoneDialog(screen);
        View v = dialog.getView();
        // Step 1's button moves the dialog to step 2 and starts the resend countdown.
        v.findViewById(R.id.iv_right).performClick();
        waitFor(() -> v.findViewById(R.id.ll_step2).getVisibility() == View.VISIBLE);
        idleFor(1000);
        TextView resend = v.findViewById(R.id.step2_tv_send);
        // After one second of the countdown, 59 seconds remain and resending is disabled.
        assertEquals("59秒", resend.getText().toString());
        assertFalse(resend.isEnabled());
        View step3 = toStep3(dialog);
        ((EditText) v.findViewById(R.id.step3_et_phone)).setText("13900000009");
        TextView send = v.findViewById(R.id.step3_tv_send);
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(() -> ReflectionHelpers.getField(dialog, "pendingPhone") != null);
        idleFor(1000);
        // Step 3 runs its own countdown once its request is made.
        assertEquals("59秒", send.getText().toString());
        assertFalse(send.isEnabled());      // step 3's send text is disabled while counting
        // Running past the full 60 seconds ends the countdown and enables sending again.
        idleFor(60000);
        assertEquals("重新获取", send.getText().toString());
        assertTrue(send.isEnabled());
        // newPhone sends a second time, which the re-enabled button now allows.
        newPhone(dialog, step3, "13900000009");
        waitFor(() -> "手机号修改成功".equals(((TextView) v.findViewById(R.id.tv_step4_tip)).getText().toString()));
        waitFor(() -> "13900000009".equals(text(screen, R.id.tv_phone)));
        // The screen's own result code is handed to the centre through the peeked Intent, and the
        // centre then reloads the phone.
        shadowOf(centre).receiveResult(edit, shadowOf(screen).getResultCode(), null);
        waitFor(() -> "13900000009".equals(text(centre, R.id.tv_phone)));
    }

    // A6
    @Test
    public void wechatIsBoundThroughSignIn() {
        Activity wechat = open(open(signedInHome("13800000002"), R.id.iv_left), R.id.ll_wechat);
        EditText name = wechat.findViewById(R.id.et_name);
        // User 1002 starts with no WeChat link.
        waitFor(() -> "您的账号暂未关联微信账号".equals(String.valueOf(name.getHint())));
        wechat.findViewById(R.id.iv_save).performClick();
        waitToast("请检查是否安装了微信客户端");
        System.setProperty("umeng.weixin.installed", "true");
        // The openid set here is the one expected on the server record afterwards.
        System.setProperty("umeng.weixin.openid", "wx-openid-new");
        wechat.findViewById(R.id.iv_save).performClick();
        waitFor(() -> "您已关联微信账号:新朋友".equals(String.valueOf(name.getHint())));
        assertEquals("wx-openid-new", user(this, "1002").get("buWx").getAsString());
    }

    // A7
    @Test
    public void inviteShowsCountSharesAndRules() {
        Activity invite = open(open(signedInHome("13800000001"), R.id.iv_left), R.id.ll_yaoqing);
        // Waits for the invite count from the server before the share steps.
        waitFor(() -> "1".equals(text(invite, R.id.tv_count)));
        invite.findViewById(R.id.tv_go).performClick();
        waitToast("请检查是否安装了微信客户端");
        System.setProperty("umeng.weixin.installed", "true");
        // With the install property set, the same tap now reports success.
        invite.findViewById(R.id.tv_go).performClick();
        waitToast("分享成功了");
        invite.findViewById(R.id.tv_tip).performClick();
        // The rules open in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // A8
    @Test
    public void rewardAccountShowsCountsAndOpensTiles() {
        Activity account = open(signedInHome("13800000001"), R.id.ll_acount);
        // Waits until the tiles show their server values; the coupon tile only needs its unit
        // here, so the next lines can check the full text.
        waitFor(() -> text(account, R.id.tv_tip3).equals("500分") && text(account, R.id.tv_tip6).equals("300个")
                && text(account, R.id.tv_tip2).endsWith("张"));
        assertEquals("50.0个金元宝", text(account, R.id.tv_tip1));
        assertEquals("4张", text(account, R.id.tv_tip2));
        assertEquals("MoneyFragment", opens(account, R.id.rl_1));
        assertEquals("MyTicketsFragment", opens(account, R.id.rl_2));
        assertEquals("MyInegradlHistoryFragment", opens(account, R.id.rl_3));
        // Tiles 3 and 6 open the same history fragment.
        assertEquals("MyInegradlHistoryFragment", opens(account, R.id.rl_6));
    }

    // A9
    @Test
    public void messagesListWithAdsLoadMoreReadAndRoute() {
        Activity messages = open(signedInHome("13800000001"), R.id.iv_right);
        RecyclerView list = messages.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 13);   // 10 messages, ads before the 4th, 7th, 10th
        // Opening the list marks every message of user 1001 as read on the server.
        waitFor(() -> unread("1001") == 0);
        // Laying the list out 8000 px tall binds all 13 rows, so findViewHolderForAdapterPosition
        // finds each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        // Position 3 is the first ad, which follows the three messages at positions 0 to 2.
        View ad = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.VISIBLE, ad.findViewById(R.id.iv_ad).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.ll_container).getVisibility());
        View partner = list.findViewHolderForAdapterPosition(1).itemView;   // VMPARTNER_PROFIT_RETURN, has profits
        assertTrue(texts(partner).startsWith("合伙人收益"));
        assertEquals("GiftFragment", opens(partner.findViewById(R.id.ll_container)));
        // The ad's image opens a web page fragment.
        assertEquals("WebViewFragment", opens(ad.findViewById(R.id.iv_ad)));
        MessageFragment page = fragment(messages);
        // Called directly to load the next page, which adds one row, making 14.
        page.onLoadMore();
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        // Shrinking the list to 150 px and scrolling 40 times by 100 px reaches the last row, so
        // position 13 is bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 150);
        for (int i = 0; i < 40; i++) {
            list.scrollBy(0, 100);   // rows scrolled away are bound again further down
        }
        View welcome = list.findViewHolderForAdapterPosition(13).itemView;   // NORMAL: no tap target
        assertTrue(texts(welcome).startsWith("欢迎"));
        welcome.findViewById(R.id.ll_container).performClick();
        // No Intent in the queue means the tap started nothing.
        assertNull(nextIntent());
        page.onLoadMore();
        // A second page request finds nothing more and says so in a toast.
        waitToast("没有更多信息了");
    }

    int unread(String userId) {
        int n = 0;
        // Counts the user's messages in the server's data that are still unread, that is, with
        // bsmIsRead 0.
        for (JsonElement e : server.data().getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (userId.equals(m.get("userId").getAsString()) && m.get("bsmIsRead").getAsInt() == 0) n++;
        }
        return n;
    }

    // A10
    @Test
    public void myCouponsTwoTabsAndDetail() {
        Activity coupons = open(open(signedInHome("13800000001"), R.id.ll_acount), R.id.rl_2);
        TabLayout tabs = coupons.findViewById(R.id.tab_title);
        assertEquals("优惠券", tabs.getTabAt(0).getText().toString());
        assertEquals("现金券", tabs.getTabAt(1).getText().toString());
        ViewPager pager = coupons.findViewById(R.id.vp_pager);
        // Each pager page has its own swipe_target list: page 0 holds coupons, page 1 holds cash
        // coupons.
        RecyclerView app = pager.getChildAt(0).findViewById(R.id.swipe_target);
        waitFor(() -> app.getAdapter().getItemCount() > 0);
        // Laying out the list binds its rows, so the first holder can be found.
        app.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        app.layout(0, 0, 480, 4000);
        RecyclerView cash = pager.getChildAt(1).findViewById(R.id.swipe_target);
        waitFor(() -> cash.getAdapter().getItemCount() == 1);
        Activity detail = open(app.findViewHolderForAdapterPosition(0).itemView, R.id.ll_container);
        assertEquals("优惠券", text(detail, R.id.tv_title));
        // Waits until the detail's title and description have loaded from the server.
        waitFor(() -> text(detail, R.id.tv_ticket_title).endsWith("优惠券") && !text(detail, R.id.tv_des).isEmpty());
    }

    // A11
    @Test
    public void settingsShowPhoneOpenRowsAndLogOut() {
        Activity set = open(open(signedInHome("13800000001"), R.id.iv_left), R.id.ll_set);
        assertEquals("13800000001", text(set, R.id.tv_phone));
        assertEquals("PersonalCenterFragment", opens(set, R.id.ll_phone));
        assertEquals("AboutUsFragment", opens(set, R.id.ll_about));
        assertEquals("WebViewFragment", opens(set, R.id.user_protocol));
        assertEquals(Intent.ACTION_DIAL, opens(set, R.id.ll_call));
        user(this, "1001").addProperty("buMobile", "13900000009");
        // The change-phone event makes the screen reread the phone from the server record changed
        // above.
        EventBus.getDefault().post(new EventHolder(EventTag.ChangePhoneSuccess));
        waitFor(() -> "13900000009".equals(text(set, R.id.tv_phone)));
        set.findViewById(R.id.tv_logout).performClick();
        // Logout ends the session and closes the settings screen.
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(set.isFinishing());
    }

    // A12
    @Test
    public void aboutAndCustomerService() {
        Activity home = signedInHome("13800000001");
        Activity kefu = open(home, R.id.tv_kefu);
        // The service screen shows the phone_num string somewhere in its view tree.
        assertTrue(texts(kefu.getWindow().getDecorView()).contains(kefu.getString(R.string.phone_num)));
        Activity about = open(open(open(home, R.id.iv_left), R.id.ll_set), R.id.ll_about);
        assertEquals("1.0.2", text(about, R.id.tv_version));
        assertEquals(View.GONE, about.findViewById(R.id.git_v).getVisibility());
        // Long-pressing the icon reveals the hidden git_v view.
        about.findViewById(R.id.iv_icon).performLongClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.git_v).getVisibility());
        assertEquals(Intent.ACTION_DIAL, opens(about, R.id.ll_phone));
        about.findViewById(R.id.ll_website).performClick();
        // The website row starts an Intent whose data is the website string.
        assertEquals(about.getString(R.string.website), String.valueOf(nextIntent().getData()));
    }
}
