/*
 * Base RecyclerView holder that inflates its item layout against the parent and leaves it to the
 * subclass's bind to fill the row for each item.
 */
package com.solnevik.musicrecognize.core.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseHolder<T> extends RecyclerView.ViewHolder{
    public Context context;
    public BaseHolder(@NonNull ViewGroup parent, @LayoutRes int layoutId) {
        // Inflating with the parent gives the item its layout params; attachToRoot stays false
        // because RecyclerView adds the view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId,parent,false));
        this.context = parent.getContext();
    }

    public abstract void bind(T item);


    protected void setItemHidden(boolean hidden) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if(hidden){
            // A zero height hides the row without removing it from the adapter.
            lp.height = 0;
        }else{
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        itemView.setLayoutParams(lp);
    }
}
