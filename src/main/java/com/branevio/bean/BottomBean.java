package com.branevio.bean;

/**
 * 购物车分组尾
 */
public class BottomBean {
}
