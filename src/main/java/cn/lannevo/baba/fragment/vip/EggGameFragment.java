/*
 * Runs a smash-the-egg game over a grid of nine egg images, as a plain or gold game picked by the
 * GameType argument. A tap disables the eggs and fetches the user to check the remaining count for
 * that game. If tries remain, startGame opens an animation dialog and posts timed messages to a
 * main-looper handler. The handler sends the play request and waits for both the opening animation
 * and the result before it plays the closing animation, then shows the prize, an ad or an error.
 * gameResult and animStarted are the state shared by the network callbacks, the handler and the
 * dialog.
 */
package cn.lannevo.baba.fragment.vip;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.core.WebViewFragment;
import cn.lannevo.baba.image.ImageLoader;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.network.result.game.EggGameBean;
import cn.lannevo.baba.network.result.user.UserBean;

import java.io.Serializable;


public class EggGameFragment extends BaseFragment
{
	/**
	 * Serializable so newInstance can put it in the argument Bundle. egg uses the plain images and
	 * the buZcdNum count; goldegg uses the gold images and buZjdNum.
	 */
	public enum GameType implements Serializable
	{
		egg,goldegg
	}
	private GameType gameType;
	private ImageView leftIcon;
	private TextView titleText;
	private TextView rightText;
	private ImageView rightIcon;

	private TextView typeText;
	private ImageView eggView1;
	private ImageView eggView2;
	private ImageView eggView3;
	private ImageView eggView4;
	private ImageView eggView5;
	private ImageView eggView6;
	private ImageView eggView7;
	private ImageView eggView8;
	private ImageView eggView9;
	private TextView timesText;
	private TextView goText;


	/**
	 * Stores the type under the key "TYPE", which onViewCreated reads back.
	 */
	public static EggGameFragment newInstance(GameType type)
	{
		Bundle args = new Bundle();
		args.putSerializable("TYPE",type);
		EggGameFragment fragment = new EggGameFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.fragment_egg_game;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		gameType = (GameType) getArguments().getSerializable("TYPE");
		// A missing argument falls back to the plain egg game, so the later gameType.equals calls
		// never run on null.
		if(gameType==null)
			gameType = GameType.egg;
		leftIcon = findViewSafe(R.id.iv_left);
		titleText = findViewSafe(R.id.tv_title);
		rightText = findViewSafe(R.id.tv_right);
		rightIcon = findViewSafe(R.id.iv_right);
		typeText = findViewSafe(R.id.tv_type);
		eggView1 = findViewSafe(R.id.iv1);
		eggView2 = findViewSafe(R.id.iv2);
		eggView3 = findViewSafe(R.id.iv3);
		eggView4 = findViewSafe(R.id.iv4);
		eggView5 = findViewSafe(R.id.iv5);
		eggView6 = findViewSafe(R.id.iv6);
		eggView7 = findViewSafe(R.id.iv7);
		eggView8 = findViewSafe(R.id.iv8);
		eggView9 = findViewSafe(R.id.iv9);
		timesText = findViewSafe(R.id.tv_times);
		goText = findViewSafe(R.id.tv_go);

		initLeftButton();
		setTitleText(gameType==GameType.egg?"砸彩蛋游戏":"砸金蛋游戏");
		rightText.setText("活动规则");
		rightText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(gameType.equals(GameType.egg))
				{
					showTipDialog(getHostResources().getString(R.string.game_egg));
				}else
					showTipDialog(getHostResources().getString(R.string.game_glod));
			}
		});
		// Listeners are bound before the count arrives, so the eggs can be tapped at once. Each
		// tap checks the count again on its own.
		bindClickListeners();
		loadRemainingTimes();
		setEggImages(gameType.equals(GameType.egg));
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// A game left behind sends no request and touches no dialog.
		handler.removeCallbacksAndMessages(null);
	}

	private void setEggImages(boolean isEgg)
	{
		eggView1.setImageResource(isEgg?R.drawable.egg:R.drawable.glod_egg);
		eggView2.setImageResource(isEgg?R.drawable.egg:R.drawable.glod_egg);
		eggView3.setImageResource(isEgg?R.drawable.egg:R.drawable.glod_egg);
		eggView4.setImageResource(isEgg?R.drawable.egg:R.drawable.glod_egg);
		eggView5.setImageResource(isEgg?R.drawable.egg:R.drawable.glod_egg);
		eggView6.setImageResource(isEgg?R.drawable.egg:R.drawable.glod_egg);
		eggView7.setImageResource(isEgg?R.drawable.egg:R.drawable.glod_egg);
		eggView8.setImageResource(isEgg?R.drawable.egg:R.drawable.glod_egg);
		eggView9.setImageResource(isEgg?R.drawable.egg:R.drawable.glod_egg);
	}

	/**
	 * Fetches the user and shows the remaining tries for the current type. A failure leaves the
	 * previous text unchanged. Runs when the view is created and again after each successful play.
	 */
	private void loadRemainingTimes()
	{
		addDisposable(UserManager.getInstance().fetchUser().subscribeWith(new ApiObserver<UserBean>(getPageContext()){
			@Override
			public void onFailure(ErrorResult result)
			{

			}

			@Override
			public void onSuccess(UserBean bean)
			{
				timesText.setText("您今日还有砸蛋机会："+(gameType.equals(GameType.egg)?bean.buZcdNum:bean.buZjdNum)+"次");
			}
		}));
	}

	/**
	 * Gives each egg a listener holding its position, 1 to 9, which the play request later sends
	 * as the egg index.
	 */
	private void bindClickListeners()
	{
		eggView1.setOnClickListener(new EggClickListener(1));
		eggView2.setOnClickListener(new EggClickListener(2));
		eggView3.setOnClickListener(new EggClickListener(3));
		eggView4.setOnClickListener(new EggClickListener(4));
		eggView5.setOnClickListener(new EggClickListener(5));
		eggView6.setOnClickListener(new EggClickListener(6));
		eggView7.setOnClickListener(new EggClickListener(7));
		eggView8.setOnClickListener(new EggClickListener(8));
		eggView9.setOnClickListener(new EggClickListener(9));

		goText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startFragment(GoodsPartOfRewardFragment.newInstance());
			}
		});
	}

	/**
	 * Handles a tap on one egg. eggIndex is that egg's position and is passed on to startGame.
	 */
	private class EggClickListener implements View.OnClickListener
	{
		private int eggIndex;
		private EggClickListener(int index)
		{
			this.eggIndex = index;
		}
		@Override
		public void onClick(View view)
		{
			// The eggs stay disabled until the count check fails or finds no tries, or the play
			// request ends or times out. This stops a second tap from starting a parallel game.
			setEggsEnabled(false);
			showProgress("检查剩余次数....");
			addDisposable(UserManager.getInstance().fetchUser().subscribeWith(new ApiObserver<UserBean>(getPageContext()){
				@Override
				public void onFailure(ErrorResult result)
				{
					showToast(result.message);
					dismissProgress();
					setEggsEnabled(true);
				}

				@Override
				public void onSuccess(UserBean bean)
				{
					dismissProgress();
					timesText.setText("您今日还有砸蛋机会："+(gameType.equals(GameType.egg)?bean.buZcdNum:bean.buZjdNum)+"次");
					// A count of zero or less for the current type ends the attempt. For example,
					// buZjdNum 0 in the gold game shows the used-up toast and re-enables the eggs.
					if(gameType.equals(GameType.egg)&&bean.buZcdNum>0)
					{
						startGame(eggIndex);
					}else if(gameType.equals(GameType.goldegg)&&bean.buZjdNum>0)
						startGame(eggIndex);
					else {
						setEggsEnabled(true);
						showToast("今天的机会已经用完了");
					}
				}
			}));

		}
	}

	/**
	 * Sets up the game's timeline. The dialog's start animation posts message 1 at 1200 ms. The
	 * play request (message 4, with the egg index in arg1) goes out at 2000 ms. Message 5 at 12000
	 * ms acts as a timeout unless message 3 removes it first.
	 */
	private void startGame(int index)
	{
		dismissProgress();
		showAnimDialog();
		Message message = Message.obtain();
		message.arg1 = index;
		message.what = 4;
		handler.sendMessageDelayed(message,2000);
		handler.sendEmptyMessageDelayed(5,12000);
	}
	// 1: 开始动画播放完毕  2: 显示结果  3: 已拿到结果  4: 请求砸蛋  5: 请求失败或超时
	private Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				// The closing animation needs both a finished start animation and a result. Cases
				// 1 and 3 each check both, so whichever of them arrives second plays it.
				case 1:
					animStarted = true;
					if(gameResult!=null&&animStarted)
						playEndAnimation();
					break;
				case 2:
					animLayout.setVisibility(View.GONE);
					showResult();
					resultLayout.setVisibility(View.VISIBLE);
					break;
				case 3:
					// A result has arrived, so the pending timeout is dropped before it can
					// replace the prize with the error view.
					handler.removeMessages(5);
					if(gameResult!=null&&animStarted)
					{
						playEndAnimation();
					}

					break;
				case 4:
					int index = msg.arg1;
					// Sends a chip value string chosen by the type, with the egg index as text.
					// Both outcomes re-enable the eggs.
					addDisposable(NetworkApi.Game.playEggGame(gameType.equals(GameType.egg)?"CHIP_VALUE_300":"CHIP_VALUE_600",String.valueOf(index)).subscribeWith(new ApiObserver<EggGameBean>(getPageContext()){
						@Override
						public void onFailure(ErrorResult result)
						{
							setEggsEnabled(true);
							// A failure goes straight to case 5 instead of waiting for the 12000
							// ms timeout.
							handler.sendEmptyMessage(5);
						}

						@Override
						public void onSuccess(EggGameBean bean)
						{

							gameResult = bean;
							// The result is stored, and message 3 fires RESULT_DELAY_MS (400 ms)
							// later. For example, a reply at 2300 ms gives case 3 at 2700 ms. Case
							// 1 has already set animStarted at 1200 ms, so case 3 plays the
							// closing animation.
							handler.sendEmptyMessageDelayed(3,RESULT_DELAY_MS);

							loadRemainingTimes();
							setEggsEnabled(true);
						}
					}));
					break;
				case 5:
					// Removes any timeout still queued. After a failure has shown the error, the
					// 12000 ms message therefore does not run this case a second time.
					handler.removeMessages(5);
					showServerError();
					setEggsEnabled(true);
					break;
			}
		}
	};
	/**
	 * Swaps in the closing animation and schedules message 2 to show the result 1200 ms later. It
	 * then clears animStarted, so a later message 1 or 3 cannot replay it in the same game.
	 */
	private void playEndAnimation()
	{
		animImage.setImageResource(gameType.equals(GameType.egg)?R.drawable.anim_egg_end:R.drawable.anim_gold_egg_end);
		((AnimationDrawable)animImage.getDrawable()).start();
		handler.sendEmptyMessageDelayed(2,1200);
		animStarted = false;
	}
	private static final long RESULT_DELAY_MS = 400;
	private Dialog eggDialog;
	TextView resultText;
	ImageView adImage;
	ImageView animImage;

	RelativeLayout resultLayout;
	RelativeLayout animLayout;
	/**
	 * Result of the current game, null until the play request succeeds. It is reset when a new
	 * dialog is shown or when the dialog is cancelled.
	 */
	private volatile EggGameBean gameResult;
	/**
	 * Set by message 1 once the start animation has had its 1200 ms, and cleared when the closing
	 * animation starts.
	 */
	private volatile boolean animStarted = false;
	/**
	 * Builds the dialog and looks up its views on first use only, keeping them in fields for the
	 * handler's cases. Later calls reuse it. The close button dismisses rather than cancels. Back
	 * presses and outside touches cancel the dialog only after showServerError has made it
	 * cancelable.
	 */
	private synchronized void showAnimDialog()
	{
		if(eggDialog==null)
		{
			eggDialog = new Dialog(getHostActivity(), R.style.dialog);
			ViewGroup layout = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_egg_game, null);
			resultText = layout.findViewById(R.id.tv_des);
			adImage = layout.findViewById(R.id.iv_ad);
			animImage = layout.findViewById(R.id.iv_ani);
			resultLayout = layout.findViewById(R.id.ll_result);
			animLayout = layout.findViewById(R.id.rl_ani);
			layout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(eggDialog!=null&&eggDialog.isShowing())
						eggDialog.dismiss();
				}
			});

			eggDialog.setContentView(layout);
			eggDialog.setCancelable(false);
			eggDialog.setCanceledOnTouchOutside(false);
		}
		// Only a dialog that is not on screen gets a new start animation and message 1. A dialog
		// that is already showing is left as it is.
		if(!eggDialog.isShowing())
		{
			// Each game starts without the last one's result, however its dialog was closed.
			gameResult = null;
			animStarted = false;
			resultLayout.setVisibility(View.GONE);
			animLayout.setVisibility(View.VISIBLE);
			animImage.setImageResource(gameType.equals(GameType.egg)?R.drawable.anim_egg_start:R.drawable.anim_gold_egg_start);
			((AnimationDrawable)animImage.getDrawable()).start();
			handler.sendEmptyMessageDelayed(1,1200);
			eggDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialogInterface)
				{
					gameResult = null;
					animStarted = false;
				}
			});
			eggDialog.show();
		}
	}

	private void setEggsEnabled(boolean enable)
	{
		eggView1.setEnabled(enable);
		eggView2.setEnabled(enable);
		eggView3.setEnabled(enable);
		eggView4.setEnabled(enable);
		eggView5.setEnabled(enable);
		eggView6.setEnabled(enable);
		eggView7.setEnabled(enable);
		eggView8.setEnabled(enable);
		eggView9.setEnabled(enable);
	}

	/**
	 * Runs on message 2. With no result the dialog just closes. Otherwise it shows the won chip's
	 * name or a no-prize message, plus the ad if the result carries one.
	 */
	private void showResult()
	{

		if(gameResult==null)
		{
			eggDialog.dismiss();
		}else
		{
			eggDialog.setCanceledOnTouchOutside(false);
			eggDialog.setCancelable(false);
			if(gameResult.bingoChip!=null)
				resultText.setText("恭喜您获得"+gameResult.bingoChip.chipName+"碎片1个");
			else
				resultText.setText("很抱歉，您未砸中大奖！再接再厉！");
			if(gameResult!=null&&gameResult.ad!=null)
			{
				adImage.setVisibility(View.VISIBLE);
				ImageLoader.loadThumbnail(getHostActivity().getApplicationContext(),gameResult.ad.imgUrl,adImage);
				adImage.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Opens the ad link in a web view, closes the dialog and reports the
						// click. The report's outcome is ignored.
						startFragment(WebViewFragment.newInstance(gameResult.ad.adLinkUrl,"广告"));
						if(eggDialog!=null&&eggDialog.isShowing())
							eggDialog.dismiss();
						addDisposable(NetworkApi.Ad.clickAd(gameResult.ad.adId)
								.subscribeWith(new ApiObserver<Boolean>(getPageContext()){
									@Override
									public void onFailure(ErrorResult result)
									{

									}

									@Override
									public void onSuccess(Boolean value)
									{

									}
								}));
					}
				});
			}
		}
	}

	/**
	 * Turns the dialog into a dismissable error view. It becomes cancelable by back or an outside
	 * touch, the result area shows the error text, and the ad is hidden.
	 */
	private void showServerError()
	{
		eggDialog.setCanceledOnTouchOutside(true);
		eggDialog.setCancelable(true);
		animLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		resultText.setText("服务器开小差了");
		adImage.setVisibility(View.GONE);
	}
	private Dialog tipDialog;
	/**
	 * Reuses one Dialog but inflates a fresh layout on each call, so the text and the close
	 * listener always match the message passed in.
	 */
	private void showTipDialog(String msg)
	{
		if(tipDialog==null)
		{
			tipDialog = new Dialog(getHostActivity(), R.style.dialog);
		}
		ViewGroup layout = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_game_tip, null);
		TextView textView = layout.findViewById(R.id.tv_des);
		ImageView close = layout.findViewById(R.id.iv_close);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(tipDialog!=null&&tipDialog.isShowing())
					tipDialog.dismiss();
			}
		});
		textView.setText(msg);
		tipDialog.setContentView(layout);
		tipDialog.setCancelable(true);
		tipDialog.setCanceledOnTouchOutside(true);
		tipDialog.show();
	}
}
