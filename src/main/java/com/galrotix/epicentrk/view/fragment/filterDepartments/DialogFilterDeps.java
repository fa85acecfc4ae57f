/*
 * Shows a dialog titled with the departments string, whose whole content is one RecyclerView
 * backed by a new FilterDepsAdapter.
 */
package com.galrotix.epicentrk.view.fragment.filterDepartments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.view.fragment.filterDepartments.adapter.FilterDepsAdapter;

/**
 * Lists the departments to filter the chat by, through FilterDepsAdapter.
 */
public class DialogFilterDeps extends DialogFragment implements IDialogFilterDeps {

    /**
     * DialogFragment must have a public no-argument constructor so the framework can recreate it
     * after a configuration change or process restore.
     */
    public DialogFilterDeps() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is only non-null when this fragment is shown as a dialog, so it must be
        // opened with show() rather than added to a layout.
        getDialog().setTitle(R.string.departments);
        // The layout's root view must be the RecyclerView itself, or this cast fails; attachToRoot
        // is false because the dialog adds the returned view.
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.dialog_filter_deps, container, false);
        view.setAdapter(new FilterDepsAdapter());
        return view;
    }
}
