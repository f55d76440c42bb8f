/*
 * Dine-in ordering uses the self-select meal screen with mealType "1".
 */
package com.branevio.activity;

/**
 * 堂食订餐：与自选餐同一页面，商品与订单按餐别 "1"
 */
public class HallMealActivity extends OptionalMealActivity {

    public HallMealActivity() {
        mealType = "1";
    }
}
