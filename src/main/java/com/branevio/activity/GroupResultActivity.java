package com.branevio.activity;

/**
 * 取货码结果（团餐，带扫码页的 type）：与 SwipCodeResultActivity 相同
 */
public class GroupResultActivity extends SwipCodeResultActivity {
}
