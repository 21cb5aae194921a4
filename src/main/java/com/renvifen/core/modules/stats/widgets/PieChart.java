package com.renvifen.core.modules.stats.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 饼图
 * canvas实现
 */
public class PieChart extends View {

  /**
   * Angle in degrees where the first slice starts; drawArc measures clockwise from the 3 o'clock
   * direction, so slices begin 30 degrees below it.
   */
  private static final float START_INC = 30;

  private int mTotalQuantity;

  private int mWidth, mHeight;
  private int mGapLeft, mGapRight, mGapTop, mGapBottom;

  /**
   * 0 表示需要先设置模型, 再设置数据, 最后设置状态
   * 1 表示需要设置数据或切换状态
   * 2 表示效果已建立
   */
  private int mState;
  private static final int WAIT = 0;
  private static final int IS_READY_TO_DRAW = 1;
  private static final int IS_DRAW = 2;

  private Paint mBgPaints = new Paint();
  private int mBgColor;
  private Paint mLinePaints = new Paint();

  private float mStart, mSweep;

  /**
   * pie 数据
   */
  private List<PieItem> mDataArray;

  public PieChart(Context context) {
    super(context);

    mState = WAIT;
    mTotalQuantity = 0;
  }

  public PieChart(Context context, AttributeSet attrs) {
    super(context, attrs);

    mState = WAIT;
    mTotalQuantity = 0;
  }


  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // States 1 and 2 draw; a pass ends in state 2, so later redraws repeat the same chart
    // until setData or setState changes it.
    if (mState == IS_READY_TO_DRAW || (mState == IS_DRAW && mDataArray != null)) {

      canvas.drawColor(mBgColor);

      mBgPaints.setAntiAlias(true);
      mBgPaints.setStyle(Paint.Style.FILL);
      mBgPaints.setColor(0x88FF0000);
      mBgPaints.setStrokeWidth(0.5f);

      mLinePaints.setAntiAlias(true);
      mLinePaints.setStyle(Paint.Style.STROKE);
      mLinePaints.setColor(Color.BLACK);
      mLinePaints.setStrokeWidth(0.5f);

      // The oval comes from the width and height given to setGeometry, not the view's measured
      // size; 200 by 200 with gaps of 10 gives a 180 by 180 circle.
      RectF mOvals = new RectF(
        mGapLeft, mGapTop, mWidth - mGapRight, mHeight - mGapBottom);
      mStart = START_INC;
      for (PieItem mData : mDataArray) {
        mBgPaints.setColor(mData.color);
        // Each slice is its share of the total count, for example 25 of 100 sweeps 90 degrees; the
        // percent field of PieItem is not used.
        mSweep = 360.0f * ((float) mData.count / (float) mTotalQuantity);
        // The same arc is filled first and then stroked in black, so the outline lies on top;
        // useCenter true also draws both radii.
        canvas.drawArc(mOvals, mStart, mSweep, true, mBgPaints);
        canvas.drawArc(mOvals, mStart, mSweep, true, mLinePaints);
        mStart += mSweep;
      }

      mState = IS_DRAW;
    }
  }

  /**
   * 设置绘制矩形几何属性
   *
   * @param width     view setup
   * @param height    view setup
   * @param gap_left  左边距
   * @param gap_right 右边距
   * @param gap_top   上边距
   * @param gap_botom 下边距
   */
  public void setGeometry(
    int width, int height,
    int gap_left, int gap_right,
    int gap_top, int gap_botom) {

    mWidth = width;
    mHeight = height;
    mGapLeft = gap_left;
    mGapRight = gap_right;
    mGapTop = gap_top;
    mGapBottom = gap_botom;
  }

  /**
   * 设置皮肤属性
   *
   * @param bgcolor
   */
  public void setSkinParams(int bgcolor) {
    mBgColor = bgcolor;
  }

  /**
   * 设置饼图数据集
   *
   * @param dataArray
   */
  public void setData(List<PieItem> dataArray) {

    mDataArray = dataArray;
    // Setting data arms one drawing pass and recomputes the total from the new counts.
    mState = IS_READY_TO_DRAW;
    // 重新计算pie, 数量
    mTotalQuantity = 0;
    for (PieItem pieItem : mDataArray) {
      mTotalQuantity += pieItem.count;
    }
  }

  /**
   * 设置图表绘制状态
   * 0 表示需要先设置模型, 再设置数据, 最后设置状态
   * 1 表示需要设置数据或切换状态
   * 2 表示效果已建立
   *
   * @param state
   */
  public void setState(int state) {
    mState = state;
  }

  /**
   * 获取指定项的颜色
   *
   * @param index 项内位置
   * @return 对应项目颜色
   */
  public int getColorValue(int index) {

    // A null list gives transparent 0; indices below zero or past the end clamp to the first or
    // last item.
    if (mDataArray == null) {
      return 0x00000000;
    } else {
      if (index < 0) {
        return mDataArray.get(0).color;
      } else if (index >= mDataArray.size()) {
        return mDataArray.get(mDataArray.size() - 1).color;
      } else {
        return mDataArray.get(index).color;
      }
    }
  }

  /**
   * 内部类, 用于保存饼图显示数据
   */
  public static class PieItem {

    public int count;
    public String label;
    public float percent;
    public int color;

    public PieItem(int count, String label, float percent, int color) {

      this.count = count;
      this.label = label;
      this.percent = percent;
      this.color = color;
    }
  }

} // end class PieChart
