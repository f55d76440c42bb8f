/*
 * Draws one month as a grid of 7 columns and 6 rows that starts on Sunday. Days in askDays get an
 * orange filled circle; days in orderDays get one in the theme color, but only when they are not
 * also in askDays. The selected day gets a ring, and the day number is drawn on top. setYearMonth
 * and setMarkedDays set the shown month and the marks, and each call triggers a redraw. A tap is
 * mapped back to a day using the same cell sizes and offset as drawing; the day is stored as
 * selected and the listener is notified, and it reads the choice back through the getters.
 */
package com.branevio.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.branevio.activity.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 单月日历：按周排列当月日期，用两种颜色标出请假日和订餐日，点击选中一天
 */
public class MonthDateView extends View {
    /**
     * 42 cells cover the worst case: a 31-day month starting on Saturday needs 6 blanks plus 31
     * days, which is 37 cells.
     */
    private static final int COLUMNS = 7;
    private static final int ROWS = 6;

    /**
     * mSelMonth is zero-based as in Calendar (0 is January); all three fields default to today in
     * the constructor.
     */
    private int mSelYear;
    private int mSelMonth;
    private int mSelDay;
    /**
     * Day-of-month numbers, checked with contains for every day on each draw.
     */
    private ArrayList<Integer> askDays = new ArrayList<Integer>();
    private ArrayList<Integer> orderDays = new ArrayList<Integer>();
    private OnDateClickListener dateClick;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Display density, used to turn dp values into pixels for text size, row height, ring width
     * and circle inset.
     */
    private final float density;

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Calendar calendar = Calendar.getInstance();
        mSelYear = calendar.get(Calendar.YEAR);
        mSelMonth = calendar.get(Calendar.MONTH);
        mSelDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * month0 is zero-based. mSelDay is kept as it is, so if it lies past the end of a shorter
     * month, no cell gets the ring.
     */
    public void setYearMonth(int year, int month0) {
        mSelYear = year;
        mSelMonth = month0;
        invalidate();
    }

    /**
     * The lists are stored as given, so later changes to them show up on the next redraw.
     */
    public void setMarkedDays(ArrayList<Integer> askDays, ArrayList<Integer> orderDays, int selDay) {
        this.askDays = askDays;
        this.orderDays = orderDays;
        mSelDay = selDay;
        invalidate();
    }

    public int getmSelYear() {
        return mSelYear;
    }

    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    public void setDateClick(OnDateClickListener dateClick) {
        this.dateClick = dateClick;
    }

    /** 当月1号之前的空格数（周日为第一列） */
    private int firstOffset() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mSelYear, mSelMonth, 1);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so the offset is 0 to 6; a month
        // starting on Wednesday (4) gives 3.
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * getActualMaximum gives 28 to 31 for that year and month, for example 29 for February in a
     * leap year.
     */
    private int daysInMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mSelYear, mSelMonth, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private float rowHeight() {
        return 40 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width is taken as offered; height is always six rows whatever heightMeasureSpec says,
        // for example 6 × 40 dp = 720 px at density 3.
        setMeasuredDimension(width, (int) (rowHeight() * ROWS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = rowHeight();
        // The radius comes from the smaller side of the cell, less 2 dp, which leaves a gap
        // between neighbouring circles and rings.
        float radius = Math.min(cellWidth, cellHeight) / 2 - 2 * density;
        int offset = firstOffset();
        for (int day = 1; day <= daysInMonth(); day++) {
            // Cells are counted row by row; with offset 3, day 15 has index 17, which is column 3,
            // row 2.
            int index = offset + day - 1;
            float cx = (index % COLUMNS) * cellWidth + cellWidth / 2;
            float cy = (index / COLUMNS) * cellHeight + cellHeight / 2;
            int textColor = Color.parseColor("#333333");
            // askDays takes precedence when a day is in both lists; marked days switch their
            // number to white on top of the fill.
            if (askDays.contains(day)) {
                markPaint.setStyle(Paint.Style.FILL);
                markPaint.setColor(Color.parseColor("#FF9800"));
                canvas.drawCircle(cx, cy, radius, markPaint);
                textColor = Color.WHITE;
            } else if (orderDays.contains(day)) {
                markPaint.setStyle(Paint.Style.FILL);
                markPaint.setColor(getResources().getColor(R.color.Mybase_color));
                canvas.drawCircle(cx, cy, radius, markPaint);
                textColor = Color.WHITE;
            }
            // The ring is drawn after any fill, so a selected marked day still shows its
            // selection.
            if (day == mSelDay) {
                markPaint.setStyle(Paint.Style.STROKE);
                markPaint.setStrokeWidth(2 * density);
                markPaint.setColor(Color.parseColor("#333333"));
                canvas.drawCircle(cx, cy, radius, markPaint);
            }
            textPaint.setColor(textColor);
            // ascent is negative and descent positive, so subtracting half their sum centres the
            // digits vertically on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming DOWN is what makes the view receive the matching UP; without it a tap would
        // never select anything.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = (int) (event.getX() / (getWidth() / (float) COLUMNS));
            int row = (int) (event.getY() / rowHeight());
            // Inverse of the drawing layout: with offset 3, a tap in column 3, row 2 gives 2 × 7 +
            // 3 − 3 + 1 = 15.
            int day = row * COLUMNS + column - firstOffset() + 1;
            // Taps on the blank leading cells, on cells after the last day, or past the last
            // column are ignored but still consumed.
            if (column < COLUMNS && day >= 1 && day <= daysInMonth()) {
                mSelDay = day;
                invalidate();
                if (dateClick != null) {
                    dateClick.onClickOnDate();
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnDateClickListener {
        void onClickOnDate();
    }
}
