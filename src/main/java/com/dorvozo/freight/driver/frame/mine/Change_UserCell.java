/*
 * A LinearLayout that shows the signed-in driver's avatar, real name and mobile number and passes
 * avatar changes to a ChangePhotoListener. On attach it finds its child views, makes an avatar tap
 * call popupChangeAvatar with this view as the action sheet listener, and runs readUser.
 * onClickItem turns the chosen sheet item into capturePhoto or selectPhoto, and detaching cancels
 * any pending avatar load.
 */
package com.dorvozo.freight.driver.frame.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.image.RecyclingImageView;
import com.elrotro.freight.image.bitmapLoader.BitmapLoader;
import com.elrotro.freight.image.bitmapLoader.LoadBitmapHandle;
import com.elrotro.freight.image.bitmapLoader.OnLoadBitmapListener;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;
import com.elrotro.freight.ui.actionSheet.ActionSheet;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class Change_UserCell extends LinearLayout implements ActionSheet.ActionSheetListener {
	private Context mContext;
    /**
     * Item ids the action sheet reports to onClickItem; any other id is ignored there.
     */
    public static final int ACTION_CAPTURE_PHOTO = 1;
    public static final int ACTION_SELECT_PHOTO = 2;
    public static final int RESULT_CAPTURE_IMAGE = 3;
    public static final int RESULT_LOAD_IMAGE = 4;
    
	private RecyclingImageView mAvatarImageView;
	private TextView mNicknameView;
	private TextView mMobileView;
	private LoadBitmapHandle mLoadBitmapHandle;
	private RequestHandle mInfoRequest;
	private ChangePhotoListener mChangePhotoListener;
	
	public void setChangePhotoListener(ChangePhotoListener l) {
		mChangePhotoListener = l;
	}
	
	public Change_UserCell(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Every constructor sets mContext, which readUser dereferences.
	 */
	public Change_UserCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public Change_UserCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Views are looked up on attach so children added after construction are found; every
		// attach also reruns readUser and refreshes the shown data.
		initView();
	}
	
    @Override
	protected void onDetachedFromWindow() {
		// Stops a pending avatar load so it is released when the view leaves the window.
		cancelInfoRequest();
		super.onDetachedFromWindow();
	}

	private void initView() {
		mAvatarImageView = (RecyclingImageView)findViewById(R.id.avatar);
		mNicknameView = (TextView)findViewById(R.id.nickname);
		mMobileView = (TextView)findViewById(R.id.mobile);
		mAvatarImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mChangePhotoListener != null) {
					mChangePhotoListener.popupChangeAvatar(Change_UserCell.this);
				}
			}
		});
		readUser();
	}
	
	/**
	 * Each handle is cancelled and then cleared, so a second call does nothing until a new handle
	 * is stored.
	 */
	private void cancelInfoRequest() {
		if (mInfoRequest != null) {
			mInfoRequest.cancel(true);
			mInfoRequest = null;
		}
		if (mLoadBitmapHandle != null) {
			mLoadBitmapHandle.cancel();
			mLoadBitmapHandle = null;
		}
	}
	
	public interface ChangePhotoListener {
		void popupChangeAvatar(ActionSheet.ActionSheetListener listener);
		void capturePhoto();
		void selectPhoto();
	}
	
	public void readUser() {
		RequestParams params = new RequestParams();
		params.put("user_id", UserAuth.getInstance(getContext()).getUserId());
		// An avatar load still pending from an earlier call is stopped before the new request
		// starts.
		cancelInfoRequest();
		// Text and image updates reach the views through weak references and the loader uses the
		// application context, so a view already collected when a response arrives is just
		// skipped.
		final WeakReference<ImageView> avatarImageViewRef = new WeakReference<ImageView>(mAvatarImageView);
		final WeakReference<TextView> nicknameViewRef = new WeakReference<TextView>(mNicknameView);
		final WeakReference<TextView> mobileViewRef = new WeakReference<TextView>(mMobileView);
		final Context context = mContext.getApplicationContext();
		NetworkClient.shareInstance().get(mContext, NetworkClient.getDriverBaseUrl(), 
				"driver_info", params, new FreightResponseHandler() {
	
			@Override
			public void onSuccess(JSONObject response) {
				TextView nicknameView = nicknameViewRef.get();
				if (nicknameView != null) {
					nicknameView.setText(response.optString("real_name"));
				}
				TextView mobileView = mobileViewRef.get();
				if (mobileView != null) {
					mobileView.setText(response.optString("mobile"));
				}
				String avatar = response.optString("avatar");
				if (avatar != null) {
					// A load already running is cancelled first, so only the newest response sets
					// the image; the requested size is the avatar view's current width and height.
					if (mLoadBitmapHandle != null) {
						mLoadBitmapHandle.cancel();
						mLoadBitmapHandle = null;
					}
					mLoadBitmapHandle = BitmapLoader.getInstance(context).loadBitmap(avatar, 
							mAvatarImageView.getWidth(), mAvatarImageView.getHeight(), new OnLoadBitmapListener() {
	
						@Override
						public void onLoadBitmap(Bitmap bitmap) {
							ImageView avatarView = avatarImageViewRef.get();
							if (avatarView != null) {
								avatarView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
			
			@Override
			public void onSuccess(JSONArray response) {
			}

			// A failed request or an array response leaves the name, mobile and avatar as they
			// were.
			@Override
			public void onFailure(ServerError serverError) {
			}
		});
	}

	@Override
	public void onClickItem(int itemId) {
		// Dispatches on the sheet's item id; with no listener set, the choice is dropped.
		if(ACTION_CAPTURE_PHOTO == itemId) {
			if(mChangePhotoListener != null) {
				mChangePhotoListener.capturePhoto();
			}
		} else if(ACTION_SELECT_PHOTO == itemId) {
			if(mChangePhotoListener != null) {
				mChangePhotoListener.selectPhoto();
			}
		}
	}

}
