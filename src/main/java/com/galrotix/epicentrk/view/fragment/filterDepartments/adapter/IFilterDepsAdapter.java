/*
 * Empty interface that FilterDepsAdapter implements; declares no methods.
 */
package com.galrotix.epicentrk.view.fragment.filterDepartments.adapter;

public interface IFilterDepsAdapter {
}
