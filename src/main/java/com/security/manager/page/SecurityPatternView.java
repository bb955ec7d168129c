/*
 * Turns touches into an ordered list of PatternCell on a 3 by 3 grid. A touch down resets the pad,
 * and every down or move point marks any unused dot within reach. When the finger lifts, a copy of
 * the list goes to the listener. The used array keeps a dot from entering twice, and onDraw draws
 * the dots, the path and a tail to the finger.
 */
package com.security.manager.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern pad: nine dots on a 3 by 3 grid. A finger drawn across them makes a pattern, which
 * goes to the listener when the finger lifts.
 */
public class SecurityPatternView extends View {

    public static class PatternCell {
        private final int row;
        private final int column;

        public PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public interface OnPatternListener {
        void onPatternDetected(List<PatternCell> pattern);
    }

    private final List<PatternCell> pattern = new ArrayList<>();
    private final boolean[][] used = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    /**
     * -1 means no finger is down; onDraw adds the tail only while fingerX is not negative.
     */
    private float fingerX = -1, fingerY = -1;
    private boolean wrong;

    public SecurityPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the pad; wrong shows the next drawing in the colour of an error until then.
     */
    public void clearPattern(boolean wrong) {
        pattern.clear();
        for (boolean[] row : used) {
            java.util.Arrays.fill(row, false);
        }
        // The flag lasts until the next clear, and ACTION_DOWN clears with false, so the error
        // colour stays until the user touches again.
        this.wrong = wrong;
        invalidate();
    }

    private float cellSize() {
        // The grid is a square on the shorter side; a view of 900 by 1200 gives cells of 300.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        return (getWidth() - 3 * cellSize()) / 2 + (column + 0.5f) * cellSize();
    }

    private float centerY(int row) {
        // For a height of 1200 with cells of 300 the offset is 150, so row 0 sits at 300 and row 2
        // at 900.
        return (getHeight() - 3 * cellSize()) / 2 + (row + 0.5f) * cellSize();
    }

    private void hit(float x, float y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Reach is 0.35 of a cell, 105 for cells of 300. One long move can mark several
                // dots in a single call, taken in row then column order rather than in the
                // finger's order.
                if (!used[row][column] && Math.hypot(x - centerX(column), y - centerY(row)) < cellSize() * 0.35f) {
                    used[row][column] = true;
                    pattern.add(new PatternCell(row, column));
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch resets the pad, so each gesture makes a whole new pattern.
                clearPattern(false);
                // fall through: the first touch can hit a dot
            case MotionEvent.ACTION_MOVE:
                hit(event.getX(), event.getY());
                fingerX = event.getX();
                fingerY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                fingerX = -1;
                // A gesture that hit no dot sends nothing. The listener gets a copy, so clearing
                // the pad afterwards does not empty a list it kept.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        int colour = wrong ? Color.rgb(0xE4, 0x40, 0x24) : Color.rgb(0x24, 0x75, 0xFF);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                dotPaint.setColor(used[row][column] ? colour : Color.GRAY);
                canvas.drawCircle(centerX(column), centerY(row), cell * 0.12f, dotPaint);
            }
        }
        if (pattern.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(centerX(pattern.get(0).getColumn()), centerY(pattern.get(0).getRow()));
        for (PatternCell p : pattern) {
            path.lineTo(centerX(p.getColumn()), centerY(p.getRow()));
        }
        if (fingerX >= 0) {
            path.lineTo(fingerX, fingerY);
        }
        pathPaint.setColor(colour);
        pathPaint.setStrokeWidth(cell * 0.06f);
        canvas.drawPath(path, pathPaint);
    }
}
