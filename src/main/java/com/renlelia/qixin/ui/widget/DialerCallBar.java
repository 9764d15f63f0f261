/*
 * Inflates a bar with a mute button and a speaker button and reports their toggles to one
 * BooleanToggleListener: mute through onStartToggled, speaker through onEndToggled. Mute is
 * tracked in a local flag. Speaker state is read from AudioManager on each click, and the icon is
 * set to the requested new state. In vertical orientation, each child's layout width and height
 * are swapped at construction.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.renlelia.xyjt.R;

public class DialerCallBar extends LinearLayout implements View.OnClickListener {

    ImageButton muteButton;
    ImageButton speakerButton;
    private Context context;
    private BooleanToggleListener dialActionListener;

    private boolean muted = false;

    public DialerCallBar(Context context) {
        this(context, null);
        this.context = context;
    }

    public DialerCallBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public DialerCallBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.call_view_btn_bar, this, true);

        muteButton = (ImageButton) findViewById(R.id.mute_btn);
        speakerButton = (ImageButton) findViewById(R.id.loudspeaker_btn);

        muteButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The speaker icon starts from the current system speakerphone state; the mute icon is
        // left as inflated.
        updateSpeakerIcon(audioManager.isSpeakerphoneOn());

        // getOrientation already holds the value read from attrs by the LinearLayout constructor.
        if (getOrientation() == VERTICAL) {
            for (int i = 0; i < getChildCount(); i++) {
                LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
                int width = params.width;
                // For example, a child 120 wide and 60 high becomes 60 wide and 120 high. Values
                // such as MATCH_PARENT are swapped the same way.
                params.width = params.height;
                params.height = width;
                params.gravity = Gravity.CENTER_HORIZONTAL;
                getChildAt(i).setLayoutParams(params);
            }
        }
    }

    public void updateSpeakerIcon(boolean isSpeakerOn) {
        if (isSpeakerOn) {
            speakerButton.setImageResource(R.drawable.icon_callloudspeaker_s);
        } else {
            speakerButton.setImageResource(R.drawable.icon_callloudspeaker_n);
        }
    }

    public void setOnDialActionListener(BooleanToggleListener listener) {
        this.dialActionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks change nothing, not even the mute flag or the icons.
        if (dialActionListener != null) {

            switch (v.getId()) {
                case R.id.mute_btn:
                    muted = !muted;
                    if (muted) {
                        muteButton.setImageResource(R.drawable.icon_callvoice_s);
                        dialActionListener.onStartToggled(true);

                    } else {
                        muteButton.setImageResource(R.drawable.icon_callvoice_n);
                        dialActionListener.onStartToggled(false);
                    }
                    break;
                case R.id.loudspeaker_btn:
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // This click does not change AudioManager itself. The listener gets the
                    // opposite of the current state, and the icon is set to match that new state.
                    boolean isSpeakerOn = audioManager.isSpeakerphoneOn();
                    dialActionListener.onEndToggled(!isSpeakerOn);
                    updateSpeakerIcon(!isSpeakerOn);
                    break;
            }

        }
    }
}
