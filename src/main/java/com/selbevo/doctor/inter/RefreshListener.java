/*
 * Callback contract for reloading content and for changing a count up or down.
 */
package com.selbevo.doctor.inter;

public interface RefreshListener {
    void refresh();//刷新

    void addNum(int num, boolean isAdd);//修改数量
}
