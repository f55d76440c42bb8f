package com.branevio.activity;

/**
 * 团购（团购页图标 9）：与 GroupZSActivity 相同，按所选自提点列出商品并下单
 */
public class GroupActivity extends GroupZSActivity {
}
