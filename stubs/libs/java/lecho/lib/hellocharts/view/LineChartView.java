package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;

// Stand-in for the hellocharts library: a small working replacement with only the members this app calls.

public class LineChartView extends AbstractChartView {
    private LineChartData data;
    private final Path path = new Path();

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The maximum viewport becomes the range of all the points. */
    public void setLineChartData(LineChartData data) {
        // A null data throws a NullPointerException when its lines are read below, unlike
        // hellocharts, which puts dummy data in its place.
        this.data = data;
        float l = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = Float.MAX_VALUE, t = -Float.MAX_VALUE;
        for (Line line : data.getLines()) {
            for (PointValue p : line.getValues()) {
                l = Math.min(l, p.getX());
                r = Math.max(r, p.getX());
                b = Math.min(b, p.getY());
                t = Math.max(t, p.getY());
            }
        }
        if (l > r) l = r = b = t = 0;
        setDataRange(l, b, r, t);
    }

    @Override
    protected AbstractChartData getChartData() {
        return data;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float base = baseY();
        float radius = 3 * density;
        for (Line line : data.getLines()) {
            List<PointValue> points = line.getValues();
            if (points.isEmpty()) continue;
            int n = points.size();
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = px(points.get(i).getX());
                ys[i] = py(points.get(i).getY());
            }
            path.reset();
            path.moveTo(xs[0], ys[0]);
            for (int i = 1; i < n; i++) {
                if (line.isCubic()) {
                    // Tangents from the neighbours on both sides (Catmull-Rom).
                    int before = Math.max(i - 2, 0);
                    int after = Math.min(i + 1, n - 1);
                    path.cubicTo(xs[i - 1] + (xs[i] - xs[before]) / 6, ys[i - 1] + (ys[i] - ys[before]) / 6,
                            xs[i] - (xs[after] - xs[i - 1]) / 6, ys[i] - (ys[after] - ys[i - 1]) / 6, xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            paint.setColor(line.getColor());
            if (line.hasLines()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            if (line.isFilled()) {
                path.lineTo(xs[n - 1], base);
                path.lineTo(xs[0], base);
                path.close();
                paint.setAlpha(64);
                canvas.drawPath(path, paint);
                paint.setColor(line.getColor());
            }
            for (int i = 0; i < n; i++) {
                PointValue p = points.get(i);
                if (line.hasPoints()) canvas.drawCircle(xs[i], ys[i], radius, paint);
                if (line.hasLabels() && (!line.hasLabelsOnlyForSelected() || Math.round(p.getX()) == selectedX)) {
                    drawLabel(canvas, p.getY(), xs[i], line.hasPoints() ? ys[i] - radius : ys[i]);
                }
            }
        }
    }
}
