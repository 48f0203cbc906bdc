/*
 * Adapts a list of Province beans for the shared city adapter base, giving each row's province
 * name as the text to display.
 */
package com.dorvozo.freight.driver.activity.adapter.city;

import android.content.Context;

import com.dorvozo.freight.driver.bean.Province;

import java.util.List;

public class ProvinceAdapter extends BaseCityAdapter<Province> {

    public ProvinceAdapter(List<Province> proList,Context context) {
        super(proList, context);
    }

    @Override
    protected String getName(int position) {
        return mList.get(position).getProvinceName();
    }
}
