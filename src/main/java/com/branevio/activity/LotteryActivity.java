package com.branevio.activity;

/**
 * 抽奖活动网页
 */
public class LotteryActivity extends ServiceWebViewActivity {
}
