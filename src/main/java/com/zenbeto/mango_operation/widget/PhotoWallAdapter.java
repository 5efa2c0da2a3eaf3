/*
 * A RecyclerView adapter over a list of image URI strings that shows each as a 52×52 thumbnail
 * passed through GlideRoundTransform. With type 1 the list is display-only. Otherwise it is an
 * editable grid of up to mMaxNum photos, with an add cell appended while there is room, and each
 * holder's delete button removes its photo from the shared list. getItemCount and onBindViewHolder
 * must agree on that extra cell, so positions past the last photo are the add cell. Taps on the
 * add cell go to the registered OnItemClickListener, and taps on a photo open PhotosViewerActivity
 * with that one URI.
 */
package com.zenbeto.mango_operation.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.zenbeto.mango.core.activity.PhotosViewerActivity;
import com.zenbeto.mango.core.glide.GlideRoundTransform;
import com.zenbeto.mango_operation.R;

import java.util.Collections;
import java.util.List;

/**
 * 选择图片Adapter
 */

public class PhotoWallAdapter extends RecyclerView.Adapter<PhotoWallAdapter.MyViewHolder> {

    private List<String> mDatas;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mMaxNum;
    private int type;
    /**
     * The list reference is kept, not copied, so deletions made here also change the caller's
     * list; type stays 0, which selects the editable layout.
     */
    public PhotoWallAdapter(Context context, List<String> mDatasxg, int mMaxNumxg) {
        this.mContext = context;
        this.mDatas = mDatasxg;
        mMaxNum = mMaxNumxg;
        mInflater = LayoutInflater.from(mContext);
    }

    //初始化显示图片内容
    public PhotoWallAdapter(Context context, List<String> mDatasxg, int mMaxNumxg,int type) {
        this.mContext = context;
        this.mDatas = mDatasxg;
        mMaxNum = mMaxNumxg;
        mInflater = LayoutInflater.from(mContext);
        this.type=type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holder = mInflater.inflate(R.layout.item_photo_wall_recyview,
                parent, false);
        MyViewHolder viewHolder = new MyViewHolder(holder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // In display-only mode every position is a photo, with the add, delete and overlay views
        // hidden.
        if(type==1){
            holder.mIvAddPhoto.setVisibility(View.GONE);
            holder.mIvDelete.setVisibility(View.GONE);
            holder.mIvDisPlayItemPhoto.setVisibility(View.VISIBLE);
            holder.mIvUploadingBg.setVisibility(View.GONE);
            Uri uri = Uri.parse(mDatas.get(position));
            Glide.with(mContext).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .dontAnimate().override(52,52).bitmapTransform(new GlideRoundTransform(mContext, 8)).into(holder.mIvDisPlayItemPhoto);
        }
        else {
            // Below the limit there is one more position than there are photos, so position
            // mDatas.size() is the add cell: with 3 photos and mMaxNum 9, positions 0 to 2 are
            // photos and 3 is the add cell.
            if (mDatas.size() < mMaxNum) {
                // An empty list yields a single item, the add cell, matching the 1 that
                // getItemCount returns.
                if (mDatas.size() == 0) {
                    //只显示第一个添加图片按钮
                    holder.mIvAddPhoto.setVisibility(View.VISIBLE);
                    //是否显示右上角删除按钮
                    holder.mIvDelete.setVisibility(View.GONE);
                    //展示图片正常的框隐藏
                    holder.mIvDisPlayItemPhoto.setVisibility(View.GONE);
                    holder.mIvUploadingBg.setVisibility(View.GONE);


                } else if (position < mDatas.size()) { //判断要显示的view，如果是数据，则进行加载显示
                    String item = mDatas.get(position);
                    //按钮隐藏
                    holder.mIvAddPhoto.setVisibility(View.GONE);
                    //展示图片框出现
                    holder.mIvDisPlayItemPhoto.setVisibility(View.VISIBLE);
                    Uri uri = Uri.parse(item);
                    Glide.with(mContext).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .dontAnimate().override(52,52).bitmapTransform(new GlideRoundTransform(mContext, 8)).into(holder.mIvDisPlayItemPhoto);

                    holder.mIvDelete.setVisibility(View.VISIBLE);
                    holder.mIvUploadingBg.setVisibility(View.VISIBLE);


                } else { //添加一个默认显示，使用户可以继续加照片
                    //数据列表中图片显示加的按钮
                    holder.mIvAddPhoto.setVisibility(View.VISIBLE);
                    //数据列表删除按钮
                    holder.mIvDelete.setVisibility(View.GONE);
                    //数据列表展示图片隐藏
                    holder.mIvDisPlayItemPhoto.setVisibility(View.GONE);
                    //进度显示隐藏
                    holder.mTvProgress.setVisibility(View.GONE);
                    //上传失败提示隐藏
                    holder.mIvError.setVisibility(View.GONE);
                    holder.mIvUploadingBg.setVisibility(View.GONE);

                }
            } else {
                //itemview显示正常的图层
                String url = mDatas.get(position);

                //数据列表中展示图片显示
                holder.mIvDisPlayItemPhoto.setVisibility(View.VISIBLE);
                //数据列表中图片显示加的按钮
                holder.mIvAddPhoto.setVisibility(View.GONE);
                // At or above the limit there is no add cell, so every position maps to a photo
                // with a delete button.
                Uri uri = Uri.parse(url);

                Glide.with(mContext).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .dontAnimate().override(52,52).bitmapTransform(new GlideRoundTransform(mContext, 8)).into(holder.mIvDisPlayItemPhoto);

                holder.mIvDelete.setVisibility(View.VISIBLE);
                holder.mIvUploadingBg.setVisibility(View.VISIBLE);


            }
        }

    }


    @Override
    public int getItemCount() {
        //图片数小于记录数时候，记录数加1
        if (type==1){
            return mDatas.size();
        }
        // A null or empty list still yields one item so that the add cell shows; in type 1 mode an
        // empty list shows nothing.
        if (mDatas == null || mDatas.size() == 0) {
            return 1;
        }
        // With mMaxNum 9, 8 photos give 9 items (8 photos plus the add cell), and 9 photos also
        // give 9 items with no add cell.
        if (mDatas.size()<mMaxNum){
            return mDatas.size()+1;
        }
        else
            return mDatas.size();
    }

    /**
     * Each holder finds its child views once and attaches its click listeners in the constructor,
     * so listeners read the current adapter position at tap time rather than a bound one.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * One Intent per holder is reused, and the urls extra (the tapped photo) is overwritten on each tap.
         */
        Intent intent=new Intent(mContext, PhotosViewerActivity.class);
         ImageView mIvDisPlayItemPhoto;
         ImageView mIvAddPhoto;
         ImageView mIvUploadingBg;
         ImageView mIvError;
         TextView mTvProgress;
         ImageView mIvDelete;
         View mRootView;

        public MyViewHolder(View itemView) {
            super(itemView);


            mIvDisPlayItemPhoto = (ImageView) itemView.findViewById(R.id.ivDisPlayItemPhoto);
            mIvAddPhoto = (ImageView) itemView.findViewById(R.id.ivAddPhoto);
            mIvUploadingBg = (ImageView) itemView.findViewById(R.id.ivUploadingBg);
            mIvError = (ImageView) itemView.findViewById(R.id.ivError);
            mTvProgress = (TextView) itemView.findViewById(R.id.tvProgress);
            mIvDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
            mRootView = itemView.findViewById(R.id.rootView);
            click();
        }

        public void click(){
            //添加其他图片监听
            mIvAddPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener!=null){
                        // The listener receives the whole item view and its current adapter
                        // position; with no listener registered, tapping the add cell does
                        // nothing.
                        mOnItemClickListener.onItemClick(itemView,getAdapterPosition());
                    }
                }
            });
            mIvDisPlayItemPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra is a JSON array holding only the tapped photo's URI string.
                    intent.putExtra("urls",new Gson().toJson(Collections.singletonList(mDatas.get(getAdapterPosition()))));
                    mContext.startActivity(intent);

                }
            });


            mIvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes directly from the list passed in, then rebinds everything; once the
                    // count drops below mMaxNum, getItemCount adds the add cell back.
                    mDatas.remove(getAdapterPosition());
                    notifyDataSetChanged();
                }
            });

        }

    }
    public interface OnItemClickListener{
        void onItemClick(View v, int pos);
    }

    /**
     * The add cell does nothing until this is set; the listener can be replaced at any time
     * because clicks read the field when they happen.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener=onItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;
}
