/*
 * Contract for components that accept a raw, untyped List through setData.
 */
package com.galrotix.epicentrk.view;

import java.util.List;

public interface IListDataAcepter {

    void setData(List aData);
}
