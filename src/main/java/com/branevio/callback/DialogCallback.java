package com.branevio.callback;

/**
 * 对话框点击接口
 *
 */
public interface DialogCallback {


    /**
     * 对话框确定事件
     *
     * @param dialogId
     */
    public void dialogOK(int dialogId);

    /**
     * 对话框取消事件
     *
     * @param dialogId
     */
    public void dialogCancel(int dialogId);

}
