/*
 * RecyclerView adapter that always reports ten rows, inflates each from the li_department layout
 * into a bare holder, and binds no data to any of them.
 */
package com.galrotix.epicentrk.view.fragment.filterDepartments.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;

public class FilterDepsAdapter extends RecyclerView.Adapter<FilterDepsAdapter.DepsHolder> implements IFilterDepsAdapter {


    @Override
    public DepsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_department,parent,false);
        return new DepsHolder(v);
    }

    @Override
    public void onBindViewHolder(DepsHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // A fixed count, so ten rows are shown whatever data exists.
        return 10;
    }

    /**
     * Holds only the inflated row view and looks up no child views.
     */
    class DepsHolder extends RecyclerView.ViewHolder{

        public DepsHolder(View itemView) {
            super(itemView);
        }
    }
}
