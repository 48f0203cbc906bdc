/*
 * Lets callers refresh any subclass through refreshData without knowing its type.
 */
package com.dorvozo.freight.driver.fragmentinterface;

import android.app.Fragment;

/**
 *
 *为fragment提供一个刷新数据的接口
 */
public abstract class CommonFragment extends Fragment {
    public abstract void refreshData();
}
