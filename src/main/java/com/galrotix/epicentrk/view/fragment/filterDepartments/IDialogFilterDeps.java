/*
 * Empty interface that declares no methods.
 */
package com.galrotix.epicentrk.view.fragment.filterDepartments;

public interface IDialogFilterDeps {
}
