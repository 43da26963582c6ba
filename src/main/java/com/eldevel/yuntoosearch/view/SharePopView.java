/*
 * Shows a bottom-anchored share sheet in a PopupWindow and passes the user's platform choice to
 * ShareUtils. Every show path first hands text, url, title and image to ShareUtils.setShareData.
 * It then builds a new PopupWindow around one layout that is inflated once and kept in a static
 * field. initView binds the platform buttons, which call ShareUtils.shareTo or shareMore with the
 * flags captured at show time and then close the window. All state is static, so only the window
 * from the latest show call is tracked and closeShareWindow dismisses only that one.
 */
package com.eldevel.yuntoosearch.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.DialogActivity;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.utils.ShareUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;

public class SharePopView {
	/**
	 * Inflated on the first show and reused as the content view of every later window, so initView
	 * must rebind its listeners and preview on each show.
	 */
	private static View view;

	/**
	 * Replaced on each show call; a window from an earlier call is no longer referenced here.
	 */
	private static PopupWindow shareWindow;
	private static LinearLayout mWechatShare, mWechatPsShare, mSinaShare, mMoreShare;
	private static TextView mCopyLink;
	private static ImageView mCloseShare;

	private static String[] PERMISSIONS_STORAGE = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"};

	/**
	 * Shares text, url, title and image as they are given, with isBitmap false. The share sheet's
	 * other overloads take them in the same order.
	 */
	public static void showSharePopw(String text, String url, String title, String image) {
		showSharePopw(text, url, title, image, false);
	}

	public static void showSharePopw(String text, String url, String title, String image,
					  boolean isBitmap) {
		// Share data is stored before the window appears because the button listeners pass only
		// the platform and flags, so they share whatever the latest show call set.
		ShareUtils.setShareData(UiUtils.getCurrentActivity(), text,url, title, image);

		if (view == null) {
			view = UiUtils.inflate(R.layout.popw_share);
		}
		// Being focusable and outside-touchable, with a non-null background drawable, lets the
		// window be dismissed by a touch outside it or by the back key.
		shareWindow = new PopupWindow(UiUtils.getContext());
		shareWindow.setOutsideTouchable(true);
		shareWindow.setFocusable(true);
		// The current activity must be a BaseActivity; otherwise the cast throws, and this
		// overload has no fallback view.
		shareWindow.setHeight(((BaseActivity) UiUtils.getCurrentActivity()).getRootView()
					  .getMeasuredHeight());
		shareWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		shareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		shareWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The caller's isBitmap arrives as initView's isShareImage, while initView's own isBitmap
		// is false and no preview image is shown.
		initView(view, url, false, isBitmap, false, null);
		shareWindow.setContentView(view);
		// With zero offsets and a height equal to the root view's, the sheet covers the root view
		// from its bottom edge.
		shareWindow
					.showAtLocation(((BaseActivity) UiUtils.getCurrentActivity()).getRootView(),
								  Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Delegates with no dismiss callback.
	 */
	public static void showSharePopw_Imagepath(String text, String url, String title,
					  String image, boolean isBitmap) {
		showSharePopw_Imagepath(text, url, title, image, isBitmap, null);
	}

	/**
	 * Delegates with isBitmap false and no callback, ending in the six-argument version that also
	 * shows the image preview.
	 */
	public static void showSharePopw_Imagepath(String text, String url, String title,
					  String image) {
		showSharePopw_Imagepath(text, url, title, image, false, null);
	}

	public static void showSharePopw_Imagepath(String text, String url, String title,
					  String image, final ContinueCallback onContinueRunnable) {
		ShareUtils.setShareData(UiUtils.getCurrentActivity(), text,url, title, image);

		if (view == null) {
			view = UiUtils.inflate(R.layout.popw_share);
		}
		shareWindow = new PopupWindow(UiUtils.getContext());
		// Runs on every dismissal, whether from a platform button, the close icon, a tap on the
		// sheet background or a touch outside, and passes null to the callback.
		shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (onContinueRunnable != null) {
					onContinueRunnable.continueRunnable(null);
				}
			}
		});
		shareWindow.setOutsideTouchable(true);
		shareWindow.setFocusable(true);

		try {
			// Uses the full screen height, not the root view's measured height used by
			// showSharePopw.
			shareWindow.setHeight(UiUtils.getScreenHeight());
		} catch (Exception e) {
			shareWindow.setHeight(UiUtils.getScreenHeight());
		}

		shareWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		shareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		shareWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Both share flags are fixed to true here, and no preview is shown.
		initView(view, url, true, true, false, null);
		shareWindow.setContentView(view);
		try {
			// If the cast fails or showing over the current activity's root view throws, the sheet
			// is shown over DialogActivity.instance's parent view, which then must be set.
			shareWindow.showAtLocation(
						  ((BaseActivity) UiUtils.getCurrentActivity()).getRootView(),
						  Gravity.BOTTOM, 0, 0);
		} catch (Exception e) {
			shareWindow.showAtLocation(DialogActivity.instance.getParentView(),
						  Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * The same as the five-argument ContinueCallback version, except that initView also shows the
	 * image preview loaded from image.
	 */
	public static void showSharePopw_Imagepath(String text, String url, String title,
					  String image, boolean isBitmap, final ContinueCallback onContinueRunnable) {
		ShareUtils.setShareData(UiUtils.getCurrentActivity(), text,url, title, image);

		if (view == null) {
			view = UiUtils.inflate(R.layout.popw_share);
		}
		shareWindow = new PopupWindow(UiUtils.getContext());
		shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (onContinueRunnable != null) {
					onContinueRunnable.continueRunnable(null);
				}
			}
		});
		shareWindow.setOutsideTouchable(true);
		shareWindow.setFocusable(true);

		try {
			shareWindow.setHeight(UiUtils.getScreenHeight());
		} catch (Exception e) {
			shareWindow.setHeight(UiUtils.getScreenHeight());
		}

		shareWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		shareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		shareWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Here the preview is shown and Glide loads it from image, so image must hold an image
		// URL or path.
		initView(view, url, true, true, true, image);
		shareWindow.setContentView(view);
		try {
			shareWindow.showAtLocation(
						  ((BaseActivity) UiUtils.getCurrentActivity()).getRootView(),
						  Gravity.BOTTOM, 0, 0);
		} catch (Exception e) {
			shareWindow.showAtLocation(DialogActivity.instance.getParentView(),
						  Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Rebinds the shared layout for one show call. A tap on the root outside the buttons closes
	 * the sheet, and the four labels go through UiUtils.text. Each button captures isBitmap and
	 * isShareImage for its ShareUtils call. Because the view is reused, each listener set here
	 * replaces the one from the previous show.
	 */
	private static void initView(View view, final String url, final boolean isBitmap,
				  final boolean isShareImage, boolean isShowImage, String imageUrl) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeShareWindow();
			}
		});

		ImageView share_photo = (ImageView) view.findViewById(R.id.iv);
		TextView wxhy = (TextView) view.findViewById(R.id.wxhy);
		TextView pyq = (TextView) view.findViewById(R.id.pyq);
		TextView xlwb = (TextView) view.findViewById(R.id.xlwb);
		TextView gd = (TextView) view.findViewById(R.id.gd);

		wxhy.setText(UiUtils.text("微信好友"));
		pyq.setText(UiUtils.text("朋友圈"));
		xlwb.setText(UiUtils.text("新浪微博"));
		gd.setText(UiUtils.text("更多"));

		// Visibility is set on both branches because the view is reused, so a preview from an
		// earlier show does not stay visible. GONE also keeps the hidden preview from taking
		// space.
		if (isShowImage) {
			share_photo.setVisibility(View.VISIBLE);
			Glide.with(UiUtils.getContext()).load(imageUrl)
						  .into(share_photo);
		} else {
			share_photo.setVisibility(View.GONE);
		}

		mWechatShare = (LinearLayout) view.findViewById(R.id.wechatShare);
		mWechatShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UiUtils.showToast("正在启动分享...");
				// The NAME constants of the ShareSDK platform classes tell ShareUtils which
				// platform to share to.
				ShareUtils.shareTo(Wechat.NAME, isBitmap, isShareImage);
				closeShareWindow();
			}
		});

		mWechatPsShare = (LinearLayout) view.findViewById(R.id.wechatPsShare);
		mWechatPsShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UiUtils.showToast("正在启动分享...");
				ShareUtils.shareTo(WechatMoments.NAME, isBitmap, isShareImage);
				closeShareWindow();
			}
		});

		mSinaShare = (LinearLayout) view.findViewById(R.id.sinaShare);
		mSinaShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UiUtils.showToast("正在启动分享...");
				ShareUtils.shareTo(SinaWeibo.NAME, isBitmap, isShareImage);
				closeShareWindow();
			}
		});

		mMoreShare = (LinearLayout) view.findViewById(R.id.shareMore);
		mMoreShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the three platform buttons, this one shows no toast before sharing.
				ShareUtils.shareMore(isBitmap, isShareImage);
				closeShareWindow();
			}
		});

		mCloseShare = (ImageView) view.findViewById(R.id.closeShare);
		mCloseShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeShareWindow();
			}
		});
	}

	/**
	 * Does nothing when no window has been created yet or the latest one is already hidden.
	 * Dismissing fires that window's dismiss listener, if it has one.
	 */
	public static void closeShareWindow() {
		if (shareWindow != null && shareWindow.isShowing()) {
			shareWindow.dismiss();
		}
	}

}
