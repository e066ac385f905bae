/*
 * Draws an editable three-point curve on a dark grid, lets the user drag the points and saves them
 * to preferences. The points, graph bounds and sizes are static, so every instance shares them.
 * Sizes and bounds must be set before construction and layout, because the constructor copies the
 * sizes into the paints and resetPoints reads the bounds. The first layout places default points.
 * A touch picks a point, moves it under constraints and saves on release, and each event triggers
 * a redraw of the curve and the selected point's readouts.
 */
package com.jalvalio.bypd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.core.AppContext;
import app.override.OverrideConfig;

public class GraphView extends View {
    /**
     * Pixel sizes. The constructor copies the first four into the paints, so changing them later
     * has no effect on views that already exist. pointRadius is read on every draw and touch.
     */
    public static float gridStrokeWidth;
    public static float curveStrokeWidth;
    public static float highlightStrokeWidth;
    public static float textSize;
    public static float pointRadius;

    /**
     * Graph rectangle in view pixels. Screen y grows downward, so graphBottom is the larger value
     * and is the zero of the displayed readouts.
     */
    public static float graphLeft;
    public static float graphRight;
    public static float graphBottom;
    public static float graphTop;

    /**
     * Grid spacing in pixels. It also sets the minimum gap kept between points while dragging, and
     * the band near an edge where labels move to the other side.
     */
    public static float gridStepX;
    public static float gridStepY;

    /**
     * Static, so once any instance has reset the points, every later instance keeps the shared
     * points instead of resetting them in onLayout.
     */
    public static boolean initialized = false;

    /**
     * Holds the left end, the middle and the right end, in that order. Entries stay null until
     * resetPoints runs, and onDraw, onTouchEvent and savePoints all read them.
     */
    public static final PointF[] controlPoints = new PointF[3];
    /**
     * -1 means no move has been seen yet in the current drag. The first ACTION_MOVE stores its own
     * position here, so that first move shifts nothing.
     */
    public float touchStartX = -1;
    public float touchStartY = -1;
    public final Paint backgroundPaint;
    public final Paint gridPaint;
    public final Paint curvePaint;
    public final Paint pointPaint;
    public final Paint highlightPaint;
    public final Paint textPaint;

    public boolean dragging = false;
    /**
     * Index into controlPoints of the point being dragged, or -1 when none is. onDraw uses it to
     * choose which readouts to draw.
     */
    public int selectedPoint = -1;

    /**
     * Scales dp by the screen density, so 6 dp on a density-2.0 screen gives 12 px.
     */
    public static float dpToPx(final Context context, final float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }

    /**
     * Builds every paint once, so onDraw allocates none. The curve paint is stroked so the path is
     * not filled, while the point paint fills the circles.
     */
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int pointColor = Color.rgb(255, 0, 87);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.rgb(26, 25, 37));

        gridPaint = new Paint();
        gridPaint.setColor(Color.rgb(65, 65, 65));
        gridPaint.setStrokeWidth(gridStrokeWidth);

        curvePaint = new Paint();
        curvePaint.setColor(pointColor);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(curveStrokeWidth);

        pointPaint = new Paint();
        pointPaint.setColor(pointColor);

        highlightPaint = new Paint();
        highlightPaint.setColor(pointColor);
        highlightPaint.setStrokeWidth(highlightStrokeWidth);

        textPaint = new Paint();
        textPaint.setColor(Color.rgb(255, 255, 255));
        textPaint.setTextSize(textSize);
    }

    /**
     * Writes the six coordinates in view pixels, each with its own edit and asynchronous apply.
     * resetPoints must already have filled the array.
     */
    public static void savePoints() {
        final OverrideConfig config = AppContext.config;

        config.preferences.edit().putFloat("PEN_PRESSURE_GRAPH_POINT0_X_STATE", controlPoints[0].x).apply();
        config.preferences.edit().putFloat("PEN_PRESSURE_GRAPH_POINT0_Y_STATE", controlPoints[0].y).apply();

        config.preferences.edit().putFloat("PEN_PRESSURE_GRAPH_POINT1_X_STATE", controlPoints[1].x).apply();
        config.preferences.edit().putFloat("PEN_PRESSURE_GRAPH_POINT1_Y_STATE", controlPoints[1].y).apply();

        config.preferences.edit().putFloat("PEN_PRESSURE_GRAPH_POINT2_X_STATE", controlPoints[2].x).apply();
        config.preferences.edit().putFloat("PEN_PRESSURE_GRAPH_POINT2_Y_STATE", controlPoints[2].y).apply();
    }

    /**
     * Puts the ends on the bottom-left and top-right corners and the middle point halfway between
     * them. For example, bounds 0..200 wide and 0..100 high give (0,100), (100,50) and (200,0). It
     * then marks the shared state initialized, redraws and saves.
     */
    public final void resetPoints() {
        controlPoints[0] = new PointF(graphLeft, graphBottom);
        controlPoints[2] = new PointF(graphRight, graphTop);

        controlPoints[1] = new PointF((controlPoints[0].x + controlPoints[2].x) / 2, (controlPoints[0].y + controlPoints[2].y) / 2);

        initialized = true;
        invalidate();
        savePoints();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        PointF currentViewPoint;

        canvas.drawRect(graphLeft, graphTop, graphRight, graphBottom, backgroundPaint);

        // Draws one-pixel grid lines every step, starting one step in and stopping before the far
        // edge. With left 0, right 100 and step 25, the lines fall at 25, 50 and 75.
        for (float i = graphLeft + gridStepX; i < graphRight; i += gridStepX) {
            canvas.drawRect(i, graphTop, i + 1, graphBottom, gridPaint);
        }
        for (float i = graphTop + gridStepY; i < graphBottom; i += gridStepY) {
            canvas.drawRect(graphLeft, i, graphRight, i + 1, gridPaint);
        }

        final ArrayList<PointF> pointList = new ArrayList<>(3);

        pointList.add(controlPoints[0]);
        pointList.add(controlPoints[1]);
        pointList.add(controlPoints[2]);

        final PointF control1 = new PointF();
        final PointF control2 = new PointF();
        final PointF p1 = new PointF();
        final PointF p2 = new PointF();
        final PointF p3 = new PointF();
        final PointF delta = new PointF();

        // Scales each tangent. At 0 the control points would sit on the anchors and give straight
        // segments; larger values bend the curve more.
        double tension = 0.3;

        // Smooth curve through the three points, made of two cubic segments
        final Path path = new Path();

        // First segment, from point 0 to point 1. Its start control moves 0.3 of half the way
        // toward point 1. Its end control sits back from point 1 along half the chord from point 0
        // to point 2, so the curve crosses point 1 in that chord's direction. For points (0,100),
        // (50,50) and (100,0), the controls are (7.5,92.5) and (35,65).
        p2.set(pointList.get(0));
        path.moveTo(p2.x, p2.y);

        p3.set(pointList.get(1));
        delta.set((p3.x - p2.x) / 2, (p3.y - p2.y) / 2);
        control1.set((float) (p2.x + delta.x * tension), (float) (p2.y + delta.y * tension));
        p2.set(pointList.get(2));
        p1.set(pointList.get(0));
        p3.set(pointList.get(1));
        delta.set((p2.x - p1.x) / 2, (p2.y - p1.y) / 2);
        control2.set((float) (p3.x - delta.x * tension), (float) (p3.y - delta.y * tension));
        path.cubicTo(control1.x, control1.y, control2.x, control2.y, p3.x, p3.y);

        // Second segment, from point 1 to point 2. It leaves point 1 along the same half-chord
        // (point 2 minus point 0), so the two segments join without a kink. Its end control is
        // pulled back along half the last edge.
        p2.set(pointList.get(1));
        p3.set(pointList.get(2));
        p1.set(pointList.get(0));
        delta.set((p3.x - p1.x) / 2, (p3.y - p1.y) / 2);
        control1.set((float) (p2.x + delta.x * tension), (float) (p2.y + delta.y * tension));
        p1.set(pointList.get(1));
        p2.set(pointList.get(2));
        delta.set((p2.x - p1.x) / 2, (p2.y - p1.y) / 2);
        control2.set((float) (p2.x - delta.x * tension), (float) (p2.y - delta.y * tension));
        path.cubicTo(control1.x, control1.y, control2.x, control2.y, p2.x, p2.y);

        canvas.drawPath(path, curvePaint);

        // The circles are drawn after the path, so they sit on top of the curve.
        canvas.drawCircle(pointList.get(0).x, pointList.get(0).y, pointRadius, pointPaint);
        canvas.drawCircle(pointList.get(1).x, pointList.get(1).y, pointRadius, pointPaint);
        canvas.drawCircle(pointList.get(2).x, pointList.get(2).y, pointRadius, pointPaint);

        // Readouts for the dragged point. Coordinates are measured from the bottom-left corner
        // with y flipped, and each axis shows the fraction of the graph size times 4, so a point
        // halfway up reads 2.00 and the top edge reads 4.00.
        if (selectedPoint != -1) {
            currentViewPoint = new PointF();
            currentViewPoint.set(pointList.get(selectedPoint));

            final float graphWidth = graphRight - graphLeft;
            final float graphHeight = graphBottom - graphTop;

            final PointF coordinate;

            // Point 0 draws its guide lines toward the right and top edges instead of the left and
            // bottom. It returns early so the drawing shared by points 1 and 2 is skipped.
            if (selectedPoint == 0) {
                coordinate = new PointF(pointList.get(0).x - graphLeft, graphBottom - pointList.get(0).y);

                canvas.drawRect(currentViewPoint.x + 1, currentViewPoint.y, graphRight, currentViewPoint.y + 1, highlightPaint);
                // Within one grid step of the bottom, the label goes above the line so it stays
                // inside the graph. Otherwise it goes below the line, offset by the text size.
                if (currentViewPoint.y > (graphBottom - gridStepY)) {
                    canvas.drawText(String.format("%.2f", coordinate.y / graphHeight * 4), graphRight - gridStepX, currentViewPoint.y - pointRadius, textPaint);
                } else {
                    canvas.drawText(String.format("%.2f", coordinate.y / graphHeight * 4), graphRight - gridStepX, currentViewPoint.y + textSize, textPaint);
                }
                canvas.drawRect(currentViewPoint.x, graphTop, currentViewPoint.x + 1, currentViewPoint.y, highlightPaint);
                canvas.drawText(String.format("%.2f", coordinate.x / graphWidth * 4), currentViewPoint.x + pointRadius, (graphTop + gridStepY) - (pointRadius * 2), textPaint);

                return;
            } else if (selectedPoint == 1) {
                coordinate = new PointF(pointList.get(1).x - graphLeft, graphBottom - pointList.get(1).y);
            } else {
                coordinate = new PointF(pointList.get(2).x - graphLeft, graphBottom - pointList.get(2).y);
            }

            // Points 1 and 2 get a horizontal guide from the left edge and a vertical guide down
            // to the bottom, with labels placed along those edges.
            canvas.drawRect(graphLeft, currentViewPoint.y, currentViewPoint.x + 1, currentViewPoint.y + 1, highlightPaint);
            if (currentViewPoint.y > (graphBottom - gridStepY)) {
                canvas.drawText(String.format("%.2f", coordinate.y / graphHeight * 4), graphLeft + pointRadius, currentViewPoint.y - pointRadius, textPaint);
            } else {
                canvas.drawText(String.format("%.2f", coordinate.y / graphHeight * 4), graphLeft + pointRadius, currentViewPoint.y + textSize, textPaint);
            }
            canvas.drawRect(currentViewPoint.x, currentViewPoint.y, currentViewPoint.x + 1, graphBottom, highlightPaint);
            // Near the right edge, the x label moves one grid step to the left of the line so it
            // is not cut off.
            if (currentViewPoint.x > (graphRight - gridStepX)) {
                canvas.drawText(String.format("%.2f", coordinate.x / graphWidth * 4), currentViewPoint.x - gridStepX, graphBottom - pointRadius, textPaint);
            } else {
                canvas.drawText(String.format("%.2f", coordinate.x / graphWidth * 4), currentViewPoint.x + pointRadius, graphBottom - pointRadius, textPaint);
            }

        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only the first layout across all instances sets default points; later layouts keep the
        // user's edits.
        if (!initialized) {
            resetPoints();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        PointF touchPoint = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press selects the first point, checked in order 0, 1, 2, whose square of
                // half-side touchRadius contains the touch. With pointRadius 5 that is 40 px in
                // each direction, so where squares overlap the lower index wins. A press away from
                // all points selects nothing, and moves are then ignored.
                if (!dragging) {
                    float touchRadius = 4 * pointRadius * 2;

                    if (touchPoint.x >= controlPoints[0].x - touchRadius &&
                            touchPoint.x <= controlPoints[0].x + touchRadius &&
                            touchPoint.y >= controlPoints[0].y - touchRadius &&
                            touchPoint.y <= controlPoints[0].y + touchRadius) {
                        dragging = true;

                        selectedPoint = 0;
                    } else if (touchPoint.x >= controlPoints[1].x - touchRadius &&
                            touchPoint.x <= controlPoints[1].x + touchRadius &&
                            touchPoint.y >= controlPoints[1].y - touchRadius &&
                            touchPoint.y <= controlPoints[1].y + touchRadius) {
                        dragging = true;

                        selectedPoint = 1;
                    } else if (touchPoint.x >= controlPoints[2].x - touchRadius &&
                            touchPoint.x <= controlPoints[2].x + touchRadius &&
                            touchPoint.y >= controlPoints[2].y - touchRadius &&
                            touchPoint.y <= controlPoints[2].y + touchRadius) {
                        dragging = true;

                        selectedPoint = 2;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Each move applies only the change since the previous event, because the
                    // reference position is updated at the end of every move.
                    if (touchStartX == -1 || touchStartY == -1) {
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                    }

                    // End points slide along the graph edges; the middle point keeps its relative position
                    if (selectedPoint == 0) {
                        float horizontalMoveSize = Math.abs(event.getX() - touchStartX);
                        float verticalMoveSize = Math.abs(event.getY() - touchStartY);

                        // && binds tighter than ||. Near the bottom-left corner the dominant move
                        // direction decides; once the point has left the corner along the bottom
                        // (x no longer graphLeft), it keeps sliding horizontally. It stays on the
                        // bottom edge, no further right than one grid step left of point 2. The
                        // middle point keeps its fraction of the span: with ends at 0 and 100 and
                        // the middle at 50, moving point 0 to 20 puts the middle at 60.
                        if (controlPoints[0].x <= graphLeft + (pointRadius * 2) && controlPoints[0].y >= graphBottom - (pointRadius * 2) && horizontalMoveSize > verticalMoveSize || controlPoints[0].x != graphLeft) {
                            float spanRight = controlPoints[2].x - controlPoints[0].x;
                            float spanCenter = controlPoints[1].x - controlPoints[0].x;

                            controlPoints[0].x += event.getX() - touchStartX;
                            controlPoints[0].y = graphBottom;

                            if (controlPoints[0].x < graphLeft) controlPoints[0].x = graphLeft;
                            if (controlPoints[0].x > controlPoints[2].x - gridStepX)
                                controlPoints[0].x = controlPoints[2].x - gridStepX;
                            controlPoints[1].x = (controlPoints[2].x - controlPoints[0].x) * spanCenter / spanRight + controlPoints[0].x;
                        }
                        // Same rule for the left edge: once the point has risen off the corner, it
                        // moves only vertically. It is pinned to graphLeft and clamped between the
                        // top and bottom, and point 1 is not adjusted.
                        if (controlPoints[0].x <= graphLeft + (pointRadius * 2) && controlPoints[0].y >= graphBottom - (pointRadius * 2) && horizontalMoveSize < verticalMoveSize || controlPoints[0].y != graphBottom) {
                            controlPoints[0].x = graphLeft;

                            controlPoints[0].y += event.getY() - touchStartY;

                            if (controlPoints[0].y > graphBottom) controlPoints[0].y = graphBottom;
                            if (controlPoints[0].y < graphTop) controlPoints[0].y = graphTop;
                        }
                    } else if (selectedPoint == 1) {
                        controlPoints[1].x += event.getX() - touchStartX;
                        controlPoints[1].y += event.getY() - touchStartY;

                        // The middle point keeps a margin from both ends. The margin is half a
                        // grid step when the ends are at most two steps apart (span truncated to
                        // int), otherwise a full step; with step 30 and span 60, the margin is 15
                        // px.
                        if ((int) (controlPoints[2].x - controlPoints[0].x) <= (2 * gridStepX)) {
                            if (controlPoints[1].x <= controlPoints[0].x + (gridStepX / 2))
                                controlPoints[1].x = controlPoints[0].x + (gridStepX / 2);
                            if (controlPoints[1].x >= controlPoints[2].x - (gridStepX / 2))
                                controlPoints[1].x = controlPoints[2].x - (gridStepX / 2);
                        } else {
                            if (controlPoints[1].x <= controlPoints[0].x + gridStepX)
                                controlPoints[1].x = controlPoints[0].x + gridStepX;
                            if (controlPoints[1].x >= controlPoints[2].x - gridStepX)
                                controlPoints[1].x = controlPoints[2].x - gridStepX;
                        }

                        // Vertically, the middle point stays at least one grid step inside the top
                        // and bottom edges.
                        if (controlPoints[1].y >= graphBottom - gridStepY)
                            controlPoints[1].y = graphBottom - gridStepY;
                        if (controlPoints[1].y <= graphTop + gridStepY)
                            controlPoints[1].y = graphTop + gridStepY;
                    } else if (selectedPoint == 2) {
                        float horizontalMoveSize = Math.abs(event.getX() - touchStartX);
                        float verticalMoveSize = Math.abs(event.getY() - touchStartY);

                        // Point 2 follows point 0's corner rule, mirrored to the top-right corner.
                        // It slides along the top edge, between one grid step right of point 0 and
                        // graphRight, and rescales point 1's x the same way.
                        if (controlPoints[2].x >= graphRight - (pointRadius * 2) && controlPoints[2].y <= graphTop + (pointRadius * 2) && horizontalMoveSize > verticalMoveSize || controlPoints[2].x != graphRight) {
                            float spanRight = controlPoints[2].x - controlPoints[0].x;
                            float spanCenter = controlPoints[1].x - controlPoints[0].x;

                            controlPoints[2].x += event.getX() - touchStartX;
                            controlPoints[2].y = graphTop;

                            if (controlPoints[2].x < controlPoints[0].x + gridStepX)
                                controlPoints[2].x = controlPoints[0].x + gridStepX;
                            if (controlPoints[2].x > graphRight) controlPoints[2].x = graphRight;
                            controlPoints[1].x = (controlPoints[2].x - controlPoints[0].x) * spanCenter / spanRight + controlPoints[0].x;
                        }
                        // Once point 2 has moved down off the corner, it moves only along the
                        // right edge, pinned to graphRight.
                        if (controlPoints[2].x >= graphRight - (pointRadius * 2) && controlPoints[2].y <= graphTop + (pointRadius * 2) && horizontalMoveSize < verticalMoveSize || controlPoints[2].y != graphTop) {
                            controlPoints[2].x = graphRight;

                            controlPoints[2].y += event.getY() - touchStartY;

                            if (controlPoints[2].y > graphBottom) controlPoints[2].y = graphBottom;
                            if (controlPoints[2].y < graphTop) controlPoints[2].y = graphTop;
                        }
                    }

                    touchStartX = event.getX();
                    touchStartY = event.getY();

                }

                break;
            // Release, cancel and outside touches all end the drag, hide the readouts and save the
            // points, even when no point was selected.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                dragging = false;
                selectedPoint = -1;
                touchStartX = -1;
                touchStartY = -1;

                savePoints();
                break;

        }

        // Every event triggers a redraw and is consumed. Returning true on down is what lets this
        // view receive the move and up events that follow.
        invalidate();

        return true;
    }
}
