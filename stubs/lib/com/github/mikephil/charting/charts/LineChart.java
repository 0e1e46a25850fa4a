/*
 * Draws a line chart as a plain View, not as the library's ViewGroup-based chart, so it has no
 * touch, zoom, grid lines or y-axis labels: only a grey frame, the lines, points, value text, x
 * labels, legend and description.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves. Only what GameDetectResultsActivity calls, written from that caller.
 * A plain line chart view: it keeps the data and draws each line over a box scaled to the
 * data's x and y range, with the x labels at the top or bottom, the legend and the description.
 */
public class LineChart extends View {
    private LineData data;
    private Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDescription(Description description) {
        this.description = description != null ? description : new Description();
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = 12f * getResources().getDisplayMetrics().density;
        float pad = textSize * 2;
        float left = pad, top = pad, right = getWidth() - pad, bottom = getHeight() - pad;
        if (right <= left || bottom <= top) return;

        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.GRAY);
        canvas.drawRect(left, top, right, bottom, paint);

        // With null data the library draws its no-data message, but here only the empty frame is
        // left.
        if (data == null || data.getDataSets().isEmpty()) return;

        // minY starts at 0, so the y range always reaches zero: values 5 to 9 are scaled over 0 to
        // 9. The library fits its axis to the data instead.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0f, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (maxX < minX) return;
        float spanX = maxX > minX ? maxX - minX : 1f;
        float spanY = maxY > minY ? maxY - minY : 1f;

        // x labels: one per whole step
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.getTextColor());
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + textSize : top - textSize / 3;
        for (int x = (int) Math.ceil(minX); x <= maxX; x++) {
            canvas.drawText(String.valueOf(x), left + (x - minX) / spanX * (right - left), labelY, paint);
        }

        float legendX = left;
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth());
            paint.setColor(set.getColor());
            float px = 0, py = 0;
            for (int i = 0; i < entries.size(); i++) {
                float cx = left + (entries.get(i).getX() - minX) / spanX * (right - left);
                float cy = bottom - (entries.get(i).getY() - minY) / spanY * (bottom - top);
                if (i > 0) canvas.drawLine(px, py, cx, cy, paint);
                px = cx;
                py = cy;
            }
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) {
                float cx = left + (e.getX() - minX) / spanX * (right - left);
                float cy = bottom - (e.getY() - minY) / spanY * (bottom - top);
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(cx, cy, set.getCircleRadius(), paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(set.getValueTextSize());
                    canvas.drawText(String.valueOf(e.getY()), cx, cy - set.getCircleRadius(), paint);
                    paint.setTextSize(textSize);
                }
            }
            // legend
            paint.setColor(set.getColor());
            String label = set.getLabel() != null ? set.getLabel() : "";
            canvas.drawText(label, legendX, getHeight() - textSize / 3, paint);
            legendX += paint.measureText(label) + textSize;
        }

        paint.setColor(Color.BLACK);
        String text = description.getText();
        canvas.drawText(text, right - paint.measureText(text), getHeight() - textSize / 3, paint);
    }
}
