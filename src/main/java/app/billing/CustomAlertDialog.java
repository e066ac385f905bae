/*
 * Shows a full-screen translucent dialog with a title, a message and one or two buttons, and dims
 * whatever lies behind it. A constructor only stores the texts and listeners. onCreate runs when
 * the dialog is first shown: it inflates custom_alert_dialog, looks up the views and binds the
 * stored values to them. Which listeners were given decides the button layout. Both listeners give
 * two buttons, a positive listener alone gives one centred button, and any other combination
 * leaves the buttons unbound.
 */
package app.billing;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.jalvalio.bypd.R;

import app.log.Logger2;

public final class CustomAlertDialog extends Dialog{
    public TextView titleView;
    public TextView contentView;
    public Button positiveButton;
    public Button negativeButton;
    public Space leftSpace;
    public Space rightSpace;
    public Space middleSpace;
    public final View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;
    public final String title, message, positiveLabel;
    public String negativeLabel;
    
    /**
     * Single-button form: negativeLabel and negativeListener stay null, which makes onCreate
     * choose the centred one-button layout.
     */
    public CustomAlertDialog(
            final Context context,
            final String _title,
            final String _msg,
            final String _positiveLabel,
            final View.OnClickListener _positiveListener) {
        // Both constructors use the translucent no-title theme, so only the inflated layout and
        // the dim behind it are visible.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        title = _title;
        message = _msg;
        positiveLabel = _positiveLabel;
        positiveListener = _positiveListener;
    }
    
    public CustomAlertDialog(
            final Context context,
            final String _title,
            final String _msg,
            final String _positiveLabel,
            final String _negativeLabel,
            final View.OnClickListener _positiveListener,
            final View.OnClickListener _negativeListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        title = _title;
        message = _msg;
        positiveLabel = _positiveLabel;
        negativeLabel = _negativeLabel;
        positiveListener = _positiveListener;
        negativeListener = _negativeListener;
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A freshly built LayoutParams replaces the window's attributes as a whole, so only the
        // dim flag and the 0.8 dim amount are set here.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        getWindow().setAttributes(params);
        // The content view must be set before the findViewById calls below, or those lookups would
        // find no views.
        setContentView(R.layout.custom_alert_dialog);
        titleView = (TextView) findViewById(R.id.custom_alert_title);
        contentView = (TextView) findViewById(R.id.custom_alert_content);
        positiveButton = (Button) findViewById(R.id.button_custom_alert_positive);
        negativeButton = (Button) findViewById(R.id.button_custom_alert_negative);
        leftSpace=findViewById(R.id.space_button_left);
        rightSpace=findViewById(R.id.space_button_right);
        middleSpace=findViewById(R.id.space_button_middle);
        
        titleView.setText(title);
        contentView.setText(message);
        // With both listeners present, the button row keeps the weights from the layout file.
        if (positiveListener != null && negativeListener != null) {
            positiveButton.setOnClickListener(positiveListener);
            negativeButton.setOnClickListener(negativeListener);
            positiveButton.setText(positiveLabel);
            negativeButton.setText(negativeLabel);
        }
        else if (positiveListener != null) {
            positiveButton.setOnClickListener(positiveListener);
            positiveButton.setText(positiveLabel);
            // Width 0 lets the weights split the row: 3 + 4 + 0 + 0 + 3 = 10, so the positive
            // button takes 4/10 of the width, centred between two 3/10 spaces, while the middle
            // space and the negative button shrink to nothing.
            leftSpace.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,3));
            rightSpace.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,3));
            positiveButton.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,4));
            middleSpace.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,0));
            negativeButton.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,0));
        }
        else
        {
            // Reached whenever positiveListener is null, even if a negative listener was given;
            // the buttons then keep their layout text and get no click handlers.
            Logger2.error("Custom Alert Dialog setOnClickListener failed!!");
        }
    }
}
