/*
 * Adapts a list of City beans for the shared city adapter base by supplying each row's city name
 * as its display text.
 */
package com.dorvozo.freight.driver.activity.adapter.city;

import android.content.Context;

import com.dorvozo.freight.driver.bean.City;

import java.util.List;

public class CityAdapter extends BaseCityAdapter<City>{

    public CityAdapter(List<City> list, Context context) {
        super(list, context);
    }

    @Override
    protected String getName(int position) {
        return mList.get(position).getCityName();
    }
}
