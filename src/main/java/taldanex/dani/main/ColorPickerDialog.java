/*
 * Shows a colour swatch above three 0..255 sliders for red, green and blue. Moving any slider
 * rebuilds the 24-bit colour from all three bars and repaints the swatch. The button passes the
 * key and colour to the listener and closes the dialog. The bars exist only once onCreate has run,
 * and each bar gets its listener only after its starting value is set, so building them fires no
 * callback while later bars are still null.
 */
package taldanex.dani.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks a colour with one slider per channel; the swatch shows the choice and the button hands
 * it to the listener as 0xRRGGBB.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	public interface OnColorChangedListener {
		void colorChanged(String key, int color);
	}

	private OnColorChangedListener listener;
	private String key;
	private int color;
	private SeekBar[] channels = new SeekBar[3];
	private View swatch;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, String key, int initialColor, int defaultColor) {
		super(context);
		this.listener = listener;
		this.key = key;
		// Alpha is stripped, so the colour is always kept as 0xRRGGBB; for example, 0x80FF0000
		// becomes 0xFF0000.
		this.color = initialColor & 0xFFFFFF;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.set_color);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		swatch = new View(getContext());
		swatch.setMinimumHeight(60);
		// The stored colour has no alpha, so full opacity is added here; without it the swatch
		// would be drawn with alpha 0.
		swatch.setBackgroundColor(0xFF000000 | color);
		layout.addView(swatch);

		int[] labels = { R.string.t_red, R.string.t_green, R.string.t_blue };
		for (int i = 0; i < 3; i++) {
			TextView label = new TextView(getContext());
			label.setText(labels[i]);
			layout.addView(label);
			channels[i] = new SeekBar(getContext());
			channels[i].setMax(255);
			// Shifts of 16, 8 and 0 pick red, green and blue; for example, with 0x12AB34 and i = 1
			// the bar starts at 0xAB.
			channels[i].setProgress((color >> (16 - 8 * i)) & 0xFF);
			// The listener is attached after setProgress, so the starting value does not call
			// onProgressChanged.
			channels[i].setOnSeekBarChangeListener(this);
			layout.addView(channels[i]);
		}

		Button ok = new Button(getContext());
		ok.setText(R.string.set_color);
		ok.setOnClickListener(this);
		layout.addView(ok);
		setContentView(layout);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// All three bars are read, not just the one that moved; for example, red 255, green 0 and
		// blue 51 give 0xFF0033.
		color = (channels[0].getProgress() << 16) | (channels[1].getProgress() << 8) | channels[2].getProgress();
		swatch.setBackgroundColor(0xFF000000 | color);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onClick(View v) {
		// The listener gets the colour without alpha, under the key given at construction.
		listener.colorChanged(key, color);
		dismiss();
	}
}
