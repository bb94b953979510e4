/*
 * Shows an about page: onViewCreated binds the views from fragment_about_us, sets the title and
 * version texts, and wires three listeners. A long press on the icon reveals the build-info text.
 * The phone row opens the dialer with the number from R.string.phone_num, and the website row
 * opens R.string.website with a view intent.
 */
package cn.lannevo.baba.fragment.set;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;

public class AboutUsFragment extends BaseFragment {
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private ImageView ivIcon;
    private TextView tvGitVersion;
    private TextView tvVersion;
    private LinearLayout llPhone;
    private LinearLayout llWebsite;

    /**
     * The bundle stays empty; nothing in this class reads arguments back.
     */
    public static AboutUsFragment newInstance() {
        Bundle args = new Bundle();

        AboutUsFragment fragment = new AboutUsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_about_us;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lookups come before any listener is set up, since every listener below dereferences
        // these fields.
        ivLeft = findViewSafe(R.id.iv_left);
        tvTitle = findViewSafe(R.id.tv_title);
        tvRight = findViewSafe(R.id.tv_right);
        ivRight = findViewSafe(R.id.iv_right);
        ivIcon = findViewSafe(R.id.iv_icon);
        tvGitVersion = findViewSafe(R.id.git_v);
        tvVersion = findViewSafe(R.id.tv_version);
        llPhone = findViewSafe(R.id.ll_phone);
        llWebsite = findViewSafe(R.id.ll_website);
        initLeftButton();
        setTitleText("关于我们");
        // The build text is filled in here but only shown by the long press below; its starting
        // visibility comes from the layout.
        tvGitVersion.setText("Git:191510d|版本名:1.0.2|版本号:8");

        // 长按图标显示构建信息
        ivIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tvGitVersion.setVisibility(View.VISIBLE);
                // Returning false leaves the long press unconsumed, so other long-press handling
                // on the view may still run.
                return false;
            }
        });
        tvVersion.setText("1.0.2");

        llPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the number in the dialer, so no call permission is
                // needed and the user still has to press call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getHostActivity().getString(R.string.phone_num)));
                /* 系统默认的action，用来打开默认的电话界面*/
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        llWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The address comes from a string resource; startActivity needs an installed app
                // that handles ACTION_VIEW for this Uri, or it throws ActivityNotFoundException.
                Uri content_url = Uri.parse(getString(R.string.website));
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }
}
