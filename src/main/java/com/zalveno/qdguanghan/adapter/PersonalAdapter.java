/*
 * Lists a user's delivery addresses in a plain list view, one ItemPersonalAddress row per entry.
 * setData stores the address list, getCount follows its size, and getView creates or reuses a row
 * of the matching type before filling it with that address. A second row type, an add-address
 * item, is declared and picked for positions beyond the address list.
 */
package com.zalveno.qdguanghan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.qdguanghan.ui.ItemPersonalAddAddress;
import com.zalveno.qdguanghan.ui.ItemPersonalAddress;

import java.util.List;

public class PersonalAdapter extends BaseAdapter {

    private List<UserInfoData.DeliverToList> addresses;
    private Context context;

    public PersonalAdapter(Context context){
        this.context = context;
    }

    public void setData(UserInfoData addressData){
        // Keeps the list returned by the data object and does not notify the adapter.
        addresses = addressData.getDeliverToList();
    }

    @Override
    public int getCount() {
        // Zero when there is no list or it is empty, otherwise the address count.
        int count = 0;
        if (addresses != null && !addresses.isEmpty()) {
            count += addresses.size();

        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Positions inside the address list are type 0 and later ones type 1; with no addresses only
     * position 0 is type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (addresses != null && !addresses.isEmpty()) {
            if (position < addresses.size()) {
                return 0;
            }
            return 1;
        }
        if (position != 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        // A new row is created only when no view is offered for reuse; since two types are
        // declared, a reused view matches the requested type.
        if (convertView == null) {
            switch (type) {

                case 0:
                    convertView = new ItemPersonalAddress(context);
                    break;
                case 1:
                    convertView = new ItemPersonalAddAddress(context);
                    break;
            }
        }

        // Only address rows take data; an add-address row is returned as created.
        if (type == 0 && convertView != null){
            ((ItemPersonalAddress) convertView).setData(addresses.get(position));
        }
        return convertView;
    }

}
