package com.branevio.activity;

/**
 * 网页（轮播图、营养、团购页的链接）
 */
public class WebviewActivity1 extends ServiceWebViewActivity {
}
