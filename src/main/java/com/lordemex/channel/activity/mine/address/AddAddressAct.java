/*
 * Builds a form that creates or edits a delivery address and sends it through AddressApi. When the
 * launching Intent carries an "address" extra, initData fills the three fields from it and keeps
 * it in mAddress. Saving then copies that record's id into a fresh Address, so the existing record
 * is saved again; without the extra, no id is set. The default button acts only once mAddress
 * exists, so it does nothing for an address that has not been saved yet.
 */
package com.lordemex.channel.activity.mine.address;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.Address;
import com.lordemex.channel.http.api.AddressApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

public class AddAddressAct extends BaseActivity{

    private EditText mNameEt;
    private EditText mPhoneEt;
    private EditText mAddressEt;
    private Button defaultBtn;

    /**
     * Address passed in for editing, or null when adding one; its id decides whether a save
     * targets an existing record.
     */
    private Address mAddress;


    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("添加收货地址");
        registerTitleBack();
        // The title's right-hand text is the save action.
        registerTitleRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAddAddress();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_add_address);
        mNameEt = (EditText)findViewById(R.id.act_add_address_name_et);
        mPhoneEt = (EditText)findViewById(R.id.act_add_address_phone_et);
        mAddressEt = (EditText)findViewById(R.id.act_add_address_full_et);
        defaultBtn = (Button)findViewById(R.id.act_add_address_set_defalut_btn);
        // The activity itself receives this click and dispatches it in onClick by view id.
        defaultBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Writes into the widgets looked up in initView, so initView must have run first; with no
        // extra the fields stay empty.
        if(getIntent().hasExtra("address")){
            mAddress  = (Address)getIntent().getSerializableExtra("address");
            mNameEt.setText(mAddress.name);
            mPhoneEt.setText(mAddress.phone);
            mAddressEt.setText(mAddress.address);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_add_address_set_defalut_btn:
                if (mAddress != null) {
                    requestSetDefaultAddress();
                }
                break;
        }
    }



    private void requestAddAddress() {
        Address address = new Address();
        // The region fields always get the same fixed values; only name, phone and street text
        // come from the form, each trimmed.
        address.countryid= "中国";
        address.provinceid = "广东省";
        address.cityid = "深圳市";
        address.areaid = "龙岗区";
        address.name=mNameEt.getText().toString().trim();
        address.phone=mPhoneEt.getText().toString().trim();
        address.address =mAddressEt.getText().toString().trim();
        // Copying the id makes the save apply to the record being edited; a new address leaves id
        // unset.
        if (mAddress != null) {
            address.id = mAddress.id;
        }
        AddressApi.save(address, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.toastShort("保存成功");
                // Finishing returns to the address list, which fetches again in its onRestart and
                // so shows the saved entry.
                finish();
            }
        });
    }

    private void requestSetDefaultAddress(){
        AddressApi.setDefault(mAddress.id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Sets only the local copy to 1, the value the list uses to show its default
                // marker; the list itself picks up the server state on its next fetch.
                mAddress.defaults = 1;
                UIUtils.toastShort("已设为默认地址");
            }
        });
    }

}
