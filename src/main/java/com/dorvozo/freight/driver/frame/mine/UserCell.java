/*
 * A profile header view that, once attached to a window, finds its avatar, name and mobile child
 * views, requests driver info for the user id held by UserAuth, fills in the name and mobile, then
 * loads the avatar image at the avatar view's size. Tapping the avatar asks a host-supplied
 * ChangePhotoListener to show an action sheet with this view as the sheet's listener, and the
 * chosen item comes back through onClickItem to capturePhoto or selectPhoto. The info request and
 * the image load are held as handles, so a new read or detaching from the window cancels whatever
 * is still pending.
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

public class UserCell extends LinearLayout implements ActionSheet.ActionSheetListener {

    /**
     * Implemented by the host; popupChangeAvatar receives this cell, so item clicks on the sheet
     * it shows are routed back to onClickItem.
     */
    public interface ChangePhotoListener {
        void capturePhoto();
        void selectPhoto();
        void popupChangeAvatar(ActionSheet.ActionSheetListener listener);
    }

    /**
     * May stay null; every use checks it, so taps and sheet items do nothing until a listener is
     * set.
     */
    private ChangePhotoListener mChangePhotoListener;

    public void setChangePhotoListener(ChangePhotoListener changePhotoListener) {
        this.mChangePhotoListener = changePhotoListener;
    }

    private Context mContext;

    /**
     * onClickItem matches incoming item ids against these two values.
     */
    public static final int ACTION_CAPTURE_PHOTO = 1;
    public static final int ACTION_SELECT_PHOTO = 2;
    public static final int RESULT_CAPTURE_IMAGE = 3;
    public static final int RESULT_LOAD_IMAGE = 4;

    /**
     * Outstanding driver_info request, or null when none is pending.
     */
    private RequestHandle mInfoRequest;
    /**
     * Outstanding avatar load, cancelled together with the info request.
     */
    private LoadBitmapHandle mLoadBitmapHandle;

    private RecyclingImageView mAvatarImageView;
    private TextView mNicknameView;
    private TextView mMobileView;

    public UserCell(Context context) {
        super(context);

        mContext = context;
    }

    public UserCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    public UserCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Child lookup happens on attach rather than in the constructors, and each attach
        // re-registers the click listener and re-reads the user.
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the request and any avatar load before detaching so neither keeps working for a
        // view that has left the window.
        cancelInfoRequest();

        super.onDetachedFromWindow();
    }

    private void initView() {
        mAvatarImageView = (RecyclingImageView) findViewById(R.id.avatar);
        mNicknameView = (TextView) findViewById(R.id.nickname);
        mMobileView = (TextView) findViewById(R.id.mobile);

        mAvatarImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserCell.this.mChangePhotoListener != null) {
                    UserCell.this.mChangePhotoListener.popupChangeAvatar(UserCell.this);
                }
            }
        });

        readUser();
    }

    /**
     * Nulling each field after cancelling makes a repeated call a no-op.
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

    public void readUser() {
        RequestParams params = new RequestParams();
        params.put("user_id", UserAuth.getInstance(getContext()).getUserId());

        // Cancelling any earlier request and load first means only the newest response updates the
        // views.
        cancelInfoRequest();

        // Weak references so the pending request does not keep the views alive
        final WeakReference<ImageView> avatarImageViewRef = new WeakReference<ImageView>(mAvatarImageView);
        final WeakReference<TextView> nicknameViewRef = new WeakReference<TextView>(mNicknameView);
        final WeakReference<TextView> mobileViewRef = new WeakReference<TextView>(mMobileView);

        // The application context, not the view's own, is what the bitmap loader is handed.
        final Context context = mContext.getApplicationContext();
        NetworkClient.shareInstance().get(mContext,
                NetworkClient.getDriverBaseUrl(), "driver_info", params, new FreightResponseHandler() {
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
                            // A later response replaces an image load still running from an
                            // earlier one.
                            if (mLoadBitmapHandle != null) {
                                mLoadBitmapHandle.cancel();
                                mLoadBitmapHandle = null;
                            }
                            // The target size is the avatar view's width and height at the moment
                            // the response arrives.
                            mLoadBitmapHandle = BitmapLoader.getInstance(context).loadBitmap(avatar,
                                    mAvatarImageView.getWidth(), mAvatarImageView.getHeight(),
                                    new OnLoadBitmapListener() {
                                        @Override
                                        public void onLoadBitmap(Bitmap bitmap) {
                                            // If the view has already been collected, the loaded
                                            // bitmap is simply dropped.
                                            ImageView avatarView = avatarImageViewRef.get();
                                            if (avatarView != null) {
                                                avatarView.setImageBitmap(bitmap);
                                            }
                                        }
                                    });
                        }
                    }

                    // Array responses change nothing, leaving whatever the views showed before.
                    @Override
                    public void onSuccess(JSONArray response) {

                    }

                    // Failures are ignored too, so the views keep their previous contents.
                    @Override
                    public void onFailure(ServerError serverError) {

                    }
                });
    }

    @Override
    public void onClickItem(int itemId) {
        // Ids other than the two action constants fall through with no effect.
        if (ACTION_CAPTURE_PHOTO == itemId) {
            if (mChangePhotoListener != null) {
                mChangePhotoListener.capturePhoto();
            }
        } else if (ACTION_SELECT_PHOTO == itemId) {
            if (mChangePhotoListener != null) {
                mChangePhotoListener.selectPhoto();
            }
        }
    }
}
