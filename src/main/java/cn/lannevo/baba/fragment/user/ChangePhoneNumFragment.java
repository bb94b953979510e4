/*
 * Shows the user's current mobile number and opens the change-phone dialog as a child of this
 * fragment when the change icon is tapped. Events passed to onMainThreadEvent close the loop: on
 * ChangePhoneSuccess it marks the host activity's result OK and refetches the user to show the new
 * number. If the fetch fails, it falls back to the cached user.
 */
package cn.lannevo.baba.fragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.core.EventHolder;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.user.UserBean;

public class ChangePhoneNumFragment extends BaseFragment
{

    private ImageView leftIcon;
    private TextView  titleText;
    private TextView  rightText;
    private ImageView rightIcon;
    private TextView  phoneText;
    private ImageView changeIcon;

    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_change_phone_num;
    }

    public static ChangePhoneNumFragment newInstance()
    {
        Bundle args = new Bundle();
        ChangePhoneNumFragment fragment = new ChangePhoneNumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        leftIcon = findViewSafe(R.id.iv_left);
        titleText = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightIcon = findViewSafe(R.id.iv_right);
        phoneText = findViewSafe(R.id.tv_phone);
        changeIcon = findViewSafe(R.id.iv_change);

        phoneText.setText(UserManager.getInstance().getUser().buMobile);

        setTitleText("修改手机号");
        initLeftButton();

        changeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The child fragment manager ties the dialog to this fragment's lifecycle; it is
                // shown under the tag "dialog".
                ChangePhoneFragmentDialogStep1 dialog = new ChangePhoneFragmentDialogStep1();
                dialog.show(getChildFragmentManager(), "dialog");
            }
        });
    }


    @Override
    public void onMainThreadEvent(EventHolder holder)
    {
        switch (holder.getEventTag())
        {
            case SendSMSCountDonwn:
                final Integer countdown = (Integer) holder.getData();
                if (countdown <= 0)
                {
                }
                break;
            case ChangePhoneSuccess:
                // The result is set before the fetch, so the caller learns the number changed even
                // if the refetch fails.
                getHostActivity().setResult(Activity.RESULT_OK);
                UserManager.getInstance().fetchUser().subscribe(new ApiObserver<UserBean>(getPageContext())
                {
                    @Override
                    public void onFailure(ErrorResult errorResult)
                    {
                        // The refetch failed, so the number shown comes from the cached user in
                        // UserManager.
                        phoneText.setText(UserManager.getInstance().getUser().buMobile);
                    }

                    @Override
                    public void onSuccess(UserBean user)
                    {
                        phoneText.setText(user.buMobile);
                    }
                });
                break;
            default:
                break;
        }
    }
}
