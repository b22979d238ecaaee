/*
 * Bottom sheet where the user picks a start point in an audio track with a range seek bar whose
 * span stays fixed. onCreateView inflates the layout, binds both buttons, and reads from the
 * arguments the duration in milliseconds and the gap. It then calls setCrystalSeekbarListeners,
 * which relies on the views already being found. Each time a drag ends, the labels update and the
 * hosting AudioListActivity gets the new start second. Use sends the current start second to
 * audioSelected and closes the sheet.
 */
package com.dravetec.mbitvideomaker.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dravetec.mbitvideomaker.R;
import com.dravetec.mbitvideomaker.activity.AudioListActivity;
import com.dravetec.mbitvideomaker.custom.CustomTextView;

import java.text.DecimalFormat;

public class AudioCutBottomFragment extends BottomSheetDialogFragment {

    TextView audioEndTextView;

    CustomTextView cancelButton;
    TextView cutEndTextView;
    CrystalRangeSeekbar crystalRangeSeekbar;
    TextView cutStartTextView;
    CustomTextView useButton;
    /**
     * Track length in milliseconds, as passed in the arguments; setCrystalSeekbarListeners
     * converts it to seconds in a local variable.
     */
    private int duration;
    /**
     * Fixed span the bar keeps between its two thumbs, in the bar's second units; it is also shown
     * as the initial end label.
     */
    private int fixedGap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audio_cut_bottom, container, false);

        audioEndTextView = v.findViewById(R.id.tv_audio_end);
        cancelButton = v.findViewById(R.id.bt_close);
        cutEndTextView = v.findViewById(R.id.tv_cut_end);
        crystalRangeSeekbar = v.findViewById(R.id.rangeSeekbar);
        cutStartTextView = v.findViewById(R.id.tv_cut_start);
        useButton = v.findViewById(R.id.bt_trim);

        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the start value is sent, because the end follows from the fixed gap. When
                // the host is not an AudioListActivity, the sheet just closes.
                if (getActivity() instanceof AudioListActivity) {
                    ((AudioListActivity) getActivity()).audioSelected(crystalRangeSeekbar.getSelectedMinValue().intValue());
                }

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Reads the keys "duration" and "fixGap"; a missing key reads as 0 through Bundle.getInt.
        Bundle args = getArguments();
        duration = args.getInt("duration");
        fixedGap = args.getInt("fixGap");
        setCrystalSeekbarListeners();
        return v;
    }


    public void setCrystalSeekbarListeners() {
        // Shadows the field with whole seconds, so 185000 ms becomes 185 and the end label reads
        // "03:05". Any leftover milliseconds are dropped.
        int duration = this.duration / 1000;
        crystalRangeSeekbar.setFixGap(fixedGap);

        crystalRangeSeekbar.setMaxValue(duration);
        crystalRangeSeekbar.setMinValue(0.0f);

        crystalRangeSeekbar.setLeft(0);
        crystalRangeSeekbar.setRight(12);

        // Commits the gap, maximum and minimum set above, so the bar uses them.
        crystalRangeSeekbar.apply();

        audioEndTextView.setText(makeTimeFormatFromSeconds(duration));
        cutEndTextView.setText(makeTimeFormatFromSeconds(fixedGap));

        crystalRangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                Log.d("CHANGE: ", "valueChanged" + minValue + " " + maxValue);
            }
        });
        crystalRangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                // Runs when a drag ends rather than on every move, so the activity gets one new
                // start per gesture.
                Log.d("CHANGE: ", "finalValue" + minValue + " " + maxValue);
                cutStartTextView.setText(makeTimeFormatFromSeconds(minValue.intValue()));
                cutEndTextView.setText(makeTimeFormatFromSeconds(maxValue.intValue()));
                if (getActivity() instanceof AudioListActivity) {
                    ((AudioListActivity) getActivity()).changedAudioStartTime(minValue.intValue());
                }
            }
        });
    }

    /**
     * Below 3599 seconds this gives mm:ss and from 3599 up it gives hh:mm:ss. For example, 125
     * gives "02:05", and 3725 splits into 62 minutes, 2 of them past the hour, and 5 seconds,
     * giving "01:02:05".
     */
    public String makeTimeFormatFromSeconds(int seconds) {
        DecimalFormat f = new DecimalFormat("00");

        if (seconds < 3599) {

            int mins = seconds / 60;
            int secs = seconds % 60;

            return "" + f.format(mins) + ":" + f.format(secs);
        } else {
            int mins = seconds / 60;
            int sec = seconds % 60;
            int minOfHour = mins % 60;

            return "" + f.format(mins / 60) + ":" + f.format(minOfHour) + ":" + f.format(sec);
        }
    }
}
