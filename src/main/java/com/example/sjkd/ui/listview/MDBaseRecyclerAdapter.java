/*
 * Base RecyclerView adapter over a shared Object list. The two-argument bind forwards to the
 * payload overload with an empty payload list, so subclasses put their binding in
 * onBindViewHolder(holder, position, payloads). clearDatas and addItems change the caller's list
 * in place and then redraw the whole list.
 */
package com.example.sjkd.ui.listview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 列表适配器基类，子类实现三参数的 onBindViewHolder
 */
public abstract class MDBaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    /**
     * The list passed in by the caller is held directly; a null list makes getItemCount throw.
     */
    protected ArrayList<Object> datas;

    public MDBaseRecyclerAdapter(Context context, ArrayList<Object> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    public void clearDatas() {
        datas.clear();
        refresh();
    }

    public void addItems(ArrayList<Object> items) {
        datas.addAll(items);
        refresh();
    }

    public void refresh() {
        // Full redraw, with no per-item change notifications.
        notifyDataSetChanged();
    }
}
