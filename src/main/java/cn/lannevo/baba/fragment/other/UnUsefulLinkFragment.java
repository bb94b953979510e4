/*
 * Shows an invalid QR code screen with a retry button. The button finishes the host activity with
 * RESULT_OK and an empty Intent.
 */
package cn.lannevo.baba.fragment.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.core.BaseFragment;

public class UnUsefulLinkFragment extends BaseFragment {

    private ImageView leftIcon;
    private TextView titleView;
    private TextView rightText;

    private ImageView rightIcon;

    private TextView retryButton;

    public static UnUsefulLinkFragment newInstance() {

        Bundle args = new Bundle();

        UnUsefulLinkFragment fragment = new UnUsefulLinkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_unuseful_link;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftIcon = findViewSafe(R.id.iv_left);
        titleView = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        retryButton = findViewSafe(R.id.tv_retry);
        setTitleText("无效二维码");
        // Retry finishes with RESULT_OK and an Intent with no extras, so the caller learns only
        // that retry was chosen, not any data.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                getHostActivity().setResult(Activity.RESULT_OK, intent);
                getHostActivity().finish();
            }
        });
    }
}
