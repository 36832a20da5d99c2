/*
 * Shows the user's cumulative piece count and a breakdown by group in a pull-to-refresh expandable
 * list. initData triggers requestPiece. Its callback writes the total to a header text view. When
 * the returned list is non-empty, the callback swaps it into pieceList and lets initAdapter either
 * attach PieceAdapter or notify it. PieceAdapter reads pieceList on every call, so replacing the
 * field and notifying is enough to redraw. Pulling down reruns the same request, and the query
 * icon opens an explanatory dialog.
 */
package com.lordemex.channel.activity.mine.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.PieceNumber;
import com.lordemex.channel.http.api.PriceApi;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * describe 件数
 */

public class PieceNumberAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private PullToRefreshExpandableListView listView;
    private PieceAdapter adapter;
    private DefaultView defaultView;
    private TextView totalPieceTv;
    /**
     * Group rows for the adapter. The list starts empty so the adapter reports zero groups before
     * the first response. requestPiece replaces it as a whole and never edits it in place.
     */
    private List<PieceNumber> pieceList = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_piece_number);
        this.listView = (PullToRefreshExpandableListView)findViewById(R.id.act_piece_number_lv);
        // Only pull-down is enabled, so no gesture reaches the empty onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        defaultView = (DefaultView)findViewById(R.id.act_piece_number_view);
        totalPieceTv = (TextView)findViewById(R.id.act_piece_number_tv);
        // The activity itself is the click listener, and onClick below tells the icon apart by its
        // id.
        findViewById(R.id.act_piece_number_query_icon).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("件数");
    }

    @Override
    protected void initData() {
        super.initData();
        requestPiece();
    }

    private void requestPiece(){
        PriceApi.pieceList(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The refresh indicator is stopped first, so it ends even when the response is
                // null and nothing else changes.
                listView.onRefreshComplete();
                // The same PieceNumber type serves three levels. Here it is the whole response
                // (all_number, number_list). In the adapter it is a group (title, numbers, list)
                // and a child (name, org_name, number, img).
                PieceNumber numberData = (PieceNumber)obj;
                if(numberData != null){
                    totalPieceTv.setText(String.valueOf(numberData.all_number));
                    // A non-empty list hides the placeholder and shows the rows. An empty one
                    // shows the "no data" placeholder instead.
                    if(numberData.number_list.size() > 0){
                        pieceList = numberData.number_list;
                        defaultView.hideView();
                        initAdapter();
                    }else{
                        defaultView.showView("暂无数据显示", R.mipmap.img_information_none);
                    }
                }

            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // On failure only the indicator stops, and the list keeps whatever it last showed.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * The first successful load attaches a new adapter, and later loads only notify it. The
     * adapter sees the new pieceList because it reads the field rather than holding its own copy.
     */
    private void initAdapter(){
        if(adapter == null){
            adapter = new PieceAdapter();
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestPiece();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.act_piece_number_query_icon){
            UIUtils.alert(this, "累计件数说明", "累计件数即累计完成的保单件数。", "我知道了", null, null, null);
        }
    }

    public class PieceAdapter extends BaseExpandableListAdapter{

        @Override
        public int getGroupCount() {
            return pieceList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group must carry a non-null list, whose size is that group's child count.
            return pieceList.get(groupPosition).list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return pieceList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return pieceList.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions and hasStableIds is false, so the list does not rely on them
            // across refreshes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            Holder holder;
            // A recycled row is reused when one is passed in. The Holder stored as its tag saves
            // repeating the findViewById lookups.
            if (convertView == null){
                holder = new Holder();
                convertView = LayoutInflater.from(PieceNumberAct.this).inflate(R.layout.item_onemonth_piece_view, null);
                holder.dateTv = (TextView)convertView.findViewById(R.id.piece_date_tv);
                holder.totalPieceTv = (TextView)convertView.findViewById(R.id.piece_total_number_tv);
                convertView.setTag(holder);
            }else{
                holder =(Holder)convertView.getTag();
            }

            PieceNumber income = pieceList.get(groupPosition);
            holder.dateTv.setText(income.title);
            // The count gets the unit "件" appended, so numbers 12 is shown as "12件".
            holder.totalPieceTv.setText(String.valueOf(income.numbers)+"件");
            // The selected state is set in both branches, so a recycled row never keeps the
            // expansion state of the group it showed before.
            if(isExpanded){
                holder.totalPieceTv.setSelected(true);
            }
            else{
                holder.totalPieceTv.setSelected(false);
            }
            return convertView;

        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null){
                holder = new Holder();
                convertView = LayoutInflater.from(PieceNumberAct.this).inflate(R.layout.item_piece_list_view, null);
                holder.nameTv = (TextView)convertView.findViewById(R.id.piece_list_name_tv);
                holder.dutyTv = (TextView)convertView.findViewById(R.id.piece_list_duty_tv);
                holder.pieceTv = (TextView)convertView.findViewById(R.id.piece_list_total_number_tv);
                holder.portraitIv = (ImageView)convertView.findViewById(R.id.piece_list_portraic_iv);
                convertView.setTag(holder);
            }else{
                holder =(Holder)convertView.getTag();
            }

            PieceNumber income = pieceList.get(groupPosition).list.get(childPosition);
            holder.nameTv.setText(income.name);
            holder.dutyTv.setText(income.org_name);
            holder.pieceTv.setText(income.number+"件");

            // Avatars are cropped with a 25dp corner radius and show the default avatar while
            // loading or on failure.
            ImageOptions option = new ImageOptions.Builder()
                    .setRadius(SizeUtils.dip2px(25))
                    .setCrop(true)
                    .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                    .setFailureDrawableId(R.mipmap.ic_default_avatar)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();

            // A remote load happens only for a non-empty URL, and null or "" take the fallback
            // below.
            if(income.img != null && income.img.length() > 0)
                x.image().bind(holder.portraitIv,income.img,option);
            else
                // recycled views would otherwise keep the previous avatar
                holder.portraitIv.setImageResource(R.mipmap.ic_default_avatar);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }
    /**
     * One holder type serves both row layouts. A group row fills only dateTv and totalPieceTv, and
     * a child row fills only the other four fields.
     */
    class Holder{
        TextView dateTv;
        TextView totalPieceTv;
        ImageView portraitIv;
        TextView nameTv;
        TextView dutyTv;
        TextView pieceTv;
    }
}
