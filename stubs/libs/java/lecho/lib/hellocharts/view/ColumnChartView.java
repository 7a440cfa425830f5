package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;

// Stand-in for the hellocharts library: a small working replacement with only the members this app calls.

/** Column i is a bar centred on x = i; its subcolumns share the bar's width. */
public class ColumnChartView extends AbstractChartView {
    private ColumnChartData data;

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The maximum viewport becomes -0.5..n-0.5 across and from 0 (or the lowest value) to the highest. */
    public void setColumnChartData(ColumnChartData data) {
        // A null data throws a NullPointerException when its columns are read below, unlike
        // hellocharts, which puts dummy data in its place.
        this.data = data;
        float min = 0;
        float max = 0;
        for (Column column : data.getColumns()) {
            for (SubcolumnValue v : column.getValues()) {
                min = Math.min(min, v.getValue());
                max = Math.max(max, v.getValue());
            }
        }
        setDataRange(-0.5f, min, data.getColumns().size() - 0.5f, max);
    }

    @Override
    protected AbstractChartData getChartData() {
        return data;
    }

    @Override
    protected void drawData(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        float width = 0.7f * (px(1) - px(0));
        float base = baseY();
        List<Column> columns = data.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            List<SubcolumnValue> values = column.getValues();
            if (values.isEmpty()) continue;
            float sub = width / values.size();
            float left = px(i) - width / 2;
            for (int j = 0; j < values.size(); j++) {
                SubcolumnValue v = values.get(j);
                float top = Math.min(py(v.getValue()), base);
                paint.setColor(v.getColor());
                canvas.drawRect(left + j * sub, top, left + (j + 1) * sub, Math.max(py(v.getValue()), base), paint);
                if (!column.hasLabelsOnlyForSelected() || i == selectedX) {
                    drawLabel(canvas, v.getValue(), left + (j + 0.5f) * sub, top);
                }
            }
        }
    }
}
