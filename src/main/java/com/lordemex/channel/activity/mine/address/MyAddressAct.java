/*
 * Lists the user's saved delivery addresses and lets the user open, add or delete them. Data from
 * AddressApi.list goes to initAdapter, which creates the AddressAdapter on the first load and
 * afterwards replaces its contents and redraws the ListView. Tapping a row opens AddAddressAct
 * with that Address as a Serializable extra. The title action opens the same screen empty, and a
 * long press asks for confirmation before deleting.
 */
package com.lordemex.channel.activity.mine.address;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.Address;
import com.lordemex.channel.http.api.AddressApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyAddressAct extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Key for the address extra; the intents here spell out the same "address" string directly.
     */
    public static final String ADDRESS = "address";

    private ListView mListView;
    private AddressAdapter adapter;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_my_address);
        mListView = (ListView)findViewById(R.id.act_my_address_listview);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("收货地址");
        registerTitleBack();
        registerTitleRightText("增加地址", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAddressAct.this,AddAddressAct.class));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        requestAddressList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps before the first load or on an empty list; position indexes the adapter's
        // backing list directly.
        if ( adapter!=null && adapter.getData().size() > 0) {
            // Relies on Address being Serializable; AddAddressAct reads it back with
            // getSerializableExtra under the same key.
            startActivity(new Intent(this, AddAddressAct.class).putExtra("address", (Serializable) adapter.getData().get(position)));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        requestDeleteAddress(position);
        // Returning true consumes the long press, so the ordinary item click does not fire as
        // well.
        return true;
    }


    /** Back from AddAddressAct: shows what it saved. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Fetches again rather than patching a local copy, so the rows match whatever the server
        // holds after an add, edit, delete or default change.
        requestAddressList();
    }

    private void requestAddressList(){
        AddressApi.list(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The callback result is cast straight to a list of Address, so the response must
                // already be parsed into that shape.
                initAdapter((List<Address>) obj);
            }
        });
    }

    private void requestDeleteAddress(final int pos){
        // The row's Address is captured before the dialog opens, so the delete uses the item that
        // was pressed.
        final Address address = adapter.getData().get(pos);
        UIUtils.alert(this, "提示", "确定删除该收货地址?", "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before the network call; on success the whole list is fetched
                // again instead of the row being removed locally.
                UIUtils.dismissAlertDialog();
                AddressApi.delete(address.id, new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        requestAddressList();
                    }
                });
            }
        });
    }

    private void initAdapter(List<Address> enities){
        // The first load attaches the adapter; later loads reuse it, so the ListView is redrawn
        // rather than given a new adapter.
        if (adapter==null){
            adapter = new AddressAdapter();
            adapter.setData(enities);
            mListView.setAdapter(adapter);
        }else{
            adapter.setData(enities);
            adapter.notifyDataSetChanged();
        }

    }
    public class AddressAdapter extends BaseAdapter {
        private List<Address> mList = new ArrayList<Address>();

        public AddressAdapter() {
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setData(List<Address> list) {
            // Clears before adding, so a reload replaces rather than appends: 3 old rows and 2
            // fetched leave 2, not 5. The list passed in must be non-null because addAll reads it.
            if (mList.size() != 0) {
                mList.clear();
            }
            mList.addAll(list);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Returns the live backing list, not a copy; the activity indexes it by row position for
         * opening and deleting.
         */
        public List<Address> getData(){
            return mList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder mHolder;
            // Rows are recycled: a view is inflated only when none is supplied, and the Holder
            // stored in its tag avoids repeated findViewById lookups.
            if (convertView == null) {
                mHolder = new Holder();
                convertView = LayoutInflater.from(MyAddressAct.this).inflate(R.layout.item_address, null);
                mHolder.mNameTv = (TextView) convertView.findViewById(R.id.act_my_address_name_tv);
                mHolder.mPhoneTv = (TextView) convertView.findViewById(R.id.act_my_address_phone_tv);
                mHolder.mAddressTv = (TextView) convertView.findViewById(R.id.act_my_address_tv);
                mHolder.mDefaultImg = (ImageView) convertView.findViewById(R.id.selected);
                convertView.setTag(mHolder);
            } else {
                mHolder = (Holder) convertView.getTag();
            }

            mHolder.mNameTv.setText(mList.get(position).name);
            mHolder.mPhoneTv.setText(mList.get(position).phone);
            mHolder.mAddressTv.setText(mList.get(position).address);
            // Only a defaults value of exactly 1 shows the marker; any other value hides it, which
            // also clears the marker on recycled rows.
            if (1 == mList.get(position).defaults) {
                mHolder.mDefaultImg.setVisibility(View.VISIBLE);
            } else {
                mHolder.mDefaultImg.setVisibility(View.GONE);
            }
            return convertView;
        }

        class Holder {
            private TextView mNameTv;
            private TextView mPhoneTv;
            private TextView mAddressTv;
            private ImageView mDefaultImg;
        }
    }
}
