/*
 * Builds the pen-pressure dialog's view when it is first shown. It sizes the graph from
 * GraphView's static bounds, wires the reset button to the graph and the close button to the
 * caller's listener. setCancelable(false) stops outside taps from cancelling the dialog, and
 * onBackPressed sends back through the same onClose listener, so every way of closing runs the
 * caller's code.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.jalvalio.bypd.GraphView;
import com.jalvalio.bypd.R;

/**
 * The pen pressure curve: a GraphView whose three control points the user drags (GraphView saves
 * them, and FrameLayoutEx.convertPressure maps each pen sample through them), a reset and a close
 * button. Closing goes through onClose, which unchecks the toolbox's pen button and so dismisses
 * this dialog; a back press does the same.
 */
public final class PenSettingDialog extends Dialog {
    public final View.OnClickListener onClose;
    public GraphView graphView;

    public PenSettingDialog(Context context, View.OnClickListener onClose) {
        super(context);
        this.onClose = onClose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pen_setting);
        setCancelable(false);
        graphView = findViewById(R.id.pen_graph);
        // The graph's bounds are static, sized by the screen activity for this display.
        graphView.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (GraphView.graphRight + GraphView.pointRadius),
                (int) (GraphView.graphBottom + GraphView.pointRadius)));
        findViewById(R.id.pen_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graphView.resetPoints();
            }
        });
        findViewById(R.id.pen_close).setOnClickListener(onClose);
    }

    @Override
    public void onBackPressed() {
        // The close button view is passed as the click source, so the listener receives the same
        // view a real click would give it.
        onClose.onClick(findViewById(R.id.pen_close));
    }
}
