/*
 * Backs a profile list with a fixed set of eleven rows built once in the constructor: a user
 * header, eight titled menu entries, a push-notification switch and a logout row. Each row is a
 * map whose "type" key holds a CellType. getView dispatches on that type to a per-type builder,
 * and getItemViewType reports the same enum's ordinal so the list only hands a builder a recycled
 * view of its own layout. The push switch reads and writes the "check_push" preference, which
 * defaults to on. The photo listener reaches the header only when the header is first inflated.
 */
package com.dorvozo.freight.driver.frame.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineAdapter extends BaseAdapter
{
    /**
     * Assigned only when the header row is inflated, so it stays null until the list first draws
     * position 0; recycling keeps reusing the same instance.
     */
    public Change_UserCell 					mUserCell;
    private List<Object> 						mCellList;
    private Context 							mContext;
    /**
     * Passed to the header cell at inflation, so setChangePhotoListener must run before the header
     * is first drawn; a later call does not reach a cell that is already inflated.
     */
    private Change_UserCell.ChangePhotoListener mChangePhotoListener;

    public void setChangePhotoListener(Change_UserCell.ChangePhotoListener changePhotoListener) {
        mChangePhotoListener = changePhotoListener;
    }

    /**
     * Caches the title view in the row's tag so that rebinding a recycled menu row skips the view
     * lookup.
     */
    public static class MenuViewHolder
    {
        public TextView titleView;
    }

    /**
     * Ordinals double as view-type ids, and getViewTypeCount follows values().length, so an
     * appended constant extends both together.
     */
    enum CellType
    {
        CellTypeHead,
        CellTypeMenu,
        CellTypeLogout,
        CellTypeImage
    }

    public MineAdapter(Context context)
    {
        mContext = context;

        initCell();
    }

    public int getCount()
    {
        return mCellList.size();
    }

    public Object getItem(int position)
    {
        return mCellList.get(position);
    }

    public long getItemId(int position)
    {
        // The rows never change, so the position serves as a stable id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = null;

        // Every entry built by initCell is a map with a "type" key, so this cast and lookup hold
        // for any position below getCount.
        Map<String, Object> dic = (Map)mCellList.get(position);

        CellType cellType = (CellType)dic.get("type");
        switch (cellType)
        {
            case CellTypeHead:
                v = getHeadView(position, convertView, parent);
                break;
            case CellTypeMenu:
                v = getMenuView(position, convertView, parent);
                break;
            case CellTypeLogout:
                v = getLogoutView(position, convertView, parent);
                break;

            case CellTypeImage:
                v = getPushSwitchView(position, convertView, parent);
                break;
        }

        return v;
    }

    private View getHeadView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        if (v == null) {

            // Inflates without attaching to the parent, as adapter rows require; a recycled header
            // is returned untouched because it carries no per-position data.
            mUserCell = (Change_UserCell) LayoutInflater.from(mContext).inflate(R.layout.mine_user_cell, parent, false);
            mUserCell.setChangePhotoListener(mChangePhotoListener);
            v = mUserCell;
        }

        return v;
    }

    private View getPushSwitchView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {

            v = LayoutInflater.from(mContext).inflate(R.layout.push_switch_layout, parent, false);

            CheckBox setting_checkbox = (CheckBox) v.findViewById(R.id.setting_push);
            // The initial state comes from the stored preference, or true when nothing is saved;
            // it is read only on inflation, so a recycled switch row keeps the state it already
            // shows.
            setting_checkbox.setChecked(SpUtil.getBoolean("check_push",true));
            setting_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // only act when the new state differs from the stored push setting
                    if (SpUtil.getBoolean("check_push",true) != isChecked) {

                        // The stored value is updated right after, and the setChecked call passes
                        // the value the button already has, which CompoundButton ignores, so the
                        // listener does not fire again. Example: stored true, user unticks,
                        // isChecked is false and differs, so false is saved and a toast is shown.
                        if (!buttonView.isChecked()) {

                            buttonView.setChecked(false);
                            SpUtil.putBoolean("check_push", false);
                            ToastUtils.showToastNoRepeat("关闭推送消息");
                            setPushState(false);
                        } else {

                            buttonView.setChecked(true);
                            SpUtil.putBoolean("check_push", true);
                            ToastUtils.showToastNoRepeat("开启推送消息");
                            setPushState(true);
                        }
                    }
                }

                private void setPushState(boolean enabled) {
                    
                }
            });
}

        return v;
    }

    private View getMenuView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        MenuViewHolder viewHolder;
        if (v == null) {

            v = LayoutInflater.from(mContext).inflate(R.layout.mine_menu_cell, parent, false);
            viewHolder = new MenuViewHolder();
            viewHolder.titleView = (TextView)v.findViewById(R.id.menu_title);
            // The holder rides on the view's tag; the else branch relies on view-type recycling to
            // receive only menu rows.
            v.setTag(viewHolder);
        } else {

            viewHolder = (MenuViewHolder)v.getTag();
        }

        // The title is rebound on every call because a recycled menu row may have shown another
        // entry.
        Map<String, Object> dic = (Map)mCellList.get(position);
        String title = (String)dic.get("title");
        viewHolder.titleView.setText(title);

        return v;
    }

    private View getLogoutView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        if (v == null) {

            // Static layout with no bound data, so a recycled row is returned as is.
            v = LayoutInflater.from(mContext).inflate(R.layout.mine_logout_cell, parent, false);
        }

        return v;
    }

    private void initCell()
    {
        // Insertion order fixes positions: 0 is the header, 1 to 8 the menu entries, 9 the push
        // switch and 10 logout; getItem returns these maps, action key included.
        mCellList = new ArrayList<Object>();

        Map<String, Object> dic = null;

        dic = new HashMap<String, Object>();
        dic.put("type", CellType.CellTypeHead);
        mCellList.add(dic);

        dic = new HashMap<String, Object>();
        dic.put("type", CellType.CellTypeMenu);
        dic.put("title", "认证司机身份");
        dic.put("action", "auth_driver");
        mCellList.add(dic);

        dic = new HashMap<String, Object>();
        dic.put("type", CellType.CellTypeMenu);
        dic.put("title", "邀请车友");
        dic.put("action", "invite");
        mCellList.add(dic);

        dic = new HashMap<String, Object>();
        dic.put("type", CellType.CellTypeMenu);
        dic.put("title", "消息");
        dic.put("action", "information");
        mCellList.add(dic);

        dic = new HashMap<String, Object>();
        dic.put("type", CellType.CellTypeMenu);
        dic.put("title", "关于货运助手");
        dic.put("action", "about");
        mCellList.add(dic);

        dic = new HashMap<String, Object>();
        dic.put("type", CellType.CellTypeMenu);
        dic.put("title", "版本更新");
        dic.put("action", "update");
        mCellList.add(dic);

        dic = new HashMap<String, Object>();
        dic.put("type", CellType.CellTypeMenu);
        dic.put("title", "意见反馈");
        dic.put("action", "feedback");
        mCellList.add(dic);

        dic = new HashMap<String, Object>();
        dic.put("type", CellType.CellTypeMenu);
        dic.put("title", "一键客服 4000000000");
        dic.put("action", "call400");
        mCellList.add(dic);

        dic = new HashMap<String, Object>();
        dic.put("type", CellType.CellTypeMenu);
        dic.put("title", "设置");
        dic.put("action", "option");
        mCellList.add(dic);

        dic = new HashMap<String, Object>();
        dic.put("type", CellType.CellTypeImage);
        mCellList.add(dic);

        dic = new HashMap<String, Object>();
        dic.put("type", CellType.CellTypeLogout);
        mCellList.add(dic);
    }

    @Override
    public int getItemViewType(int position) {

        // Example: position 9 holds CellTypeImage, ordinal 3, so only views made by
        // getPushSwitchView are recycled into it.
        Map<String, Object> dic = (Map)mCellList.get(position);
        CellType cellType = (CellType)dic.get("type");
        return cellType.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Four types, matching ordinals 0 to 3 from getItemViewType; the list requires each
        // returned type to be below this count.
        return CellType.values().length;
    }
}
