/*
 * Runs the first welcome page, where the user picks one of two paths and can tick a "don't show
 * again" box. The tick state lives in noMoreShow: it is loaded from PreferenceHelper when the
 * fragment is built, toggled by the checkbox row, and written back only when one of the two
 * choices is tapped. The newbie choice pushes Welcome2Fragment, and the member choice opens
 * MainNewActivity and finishes the host. Runtime permissions are requested each time the view is
 * created, and leaving with the back key takes two presses within two seconds.
 */
package cn.lannevo.baba.fragment.set;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lannevo.baba.R;
import cn.lannevo.baba.activity.MainNewActivity;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.core.PreferenceHelper;
import cn.lannevo.baba.core.SpConstant;
import cn.lannevo.baba.util.common.runtimepermissions.PermissionCallback;
import cn.lannevo.baba.util.common.runtimepermissions.PermissionHelper;


public class Welcome1fragment extends BaseFragment {
    private ImageView ivNewbie;
    private ImageView ivMember;
    private LinearLayout llChoose;
    private ImageView ivChoose;
    /**
     * Read once in the field initializer, so a value saved after this instance was built is not
     * seen until a new instance is made.
     */
    private boolean noMoreShow = PreferenceHelper.getBoolean(SpConstant.nomoreshow, false);
    /**
     * Zero means no earlier back press, so the first press always lands in the toast branch.
     */
    private long lastBackTime = 0l;

    public static Welcome1fragment newInstance() {
        Bundle args = new Bundle();
        Welcome1fragment welcome1fragment = new Welcome1fragment();
        welcome1fragment.setArguments(args);
        return welcome1fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_welcome1;
    }

    /**
     * Both callbacks are empty, so the outcome of the request does not change this page.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        PermissionHelper.getInstance().requestPermissions(getHostActivity(), new PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        ivNewbie = findViewSafe(R.id.iv_xinshou);
        ivMember = findViewSafe(R.id.iv_huiyuan);
        llChoose = findViewSafe(R.id.ll_choose);
        ivChoose = findViewSafe(R.id.iv_choose);
        llChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling changes only memory and the checkbox image. Nothing is saved until a
                // choice is tapped, so leaving with the back key discards the change.
                noMoreShow = !noMoreShow;

                if (noMoreShow) {
                    ivChoose.setImageResource(R.drawable.xuanzhong);
                } else {
                    ivChoose.setImageResource(R.drawable.weixuanzhong);
                }
            }
        });
        // Draws the starting checkbox from the loaded value, using the same mapping as the toggle
        // above.
        if (noMoreShow) {
            ivChoose.setImageResource(R.drawable.xuanzhong);
        } else {
            ivChoose.setImageResource(R.drawable.weixuanzhong);
        }

        ivNewbie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving before navigating keeps the stored preference in step with the checkbox
                // on either path.
                PreferenceHelper.putBoolean(SpConstant.nomoreshow, noMoreShow);
                startFragment(Welcome2Fragment.newInstance());
            }
        });
        ivMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.putBoolean(SpConstant.nomoreshow, noMoreShow);
                Intent intent = new Intent(getHostActivity(), MainNewActivity.class);
                startActivity(intent);
                // Finishing the host activity removes this welcome screen, so pressing back from
                // the main screen does not return here.
                getHostActivity().finish();
            }
        });
        requestPermissions();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the results to the same PermissionHelper instance that made the request.
        PermissionHelper.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    // 两秒内连按两次返回键退出
    @Override
    public boolean onBackPressed() {
        // Example: a press at 10,000 ms stores that time and shows the toast. A press at 11,500 ms
        // differs by 1,500, under 2,000, so the host finishes. A press at 12,500 ms instead
        // differs by 2,500, so the timer resets and the toast shows again.
        if (System.currentTimeMillis() - lastBackTime < 2000) {
            getHostActivity().finish();
        } else {
            lastBackTime = System.currentTimeMillis();
            showToast("再按一次退出");
        }
        return true;
    }
}
