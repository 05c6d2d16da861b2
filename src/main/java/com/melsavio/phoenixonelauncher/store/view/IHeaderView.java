package com.melsavio.phoenixonelauncher.store.view;

/**
 * 使用RecyclerView添加HeaderView时被认为是item
 */
public interface IHeaderView {

}
