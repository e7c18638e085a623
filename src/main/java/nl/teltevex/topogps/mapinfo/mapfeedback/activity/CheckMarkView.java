package nl.teltevex.topogps.mapinfo.mapfeedback.activity;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import nl.teltevex.topo.gps.R;

/**
 * A round mark on a photo: filled when the photo is selected, an empty ring when not.
 */
public class CheckMarkView extends AppCompatImageView
{
    private boolean checked = false;

    public CheckMarkView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        setChecked( false );
    }

    public void setChecked( boolean checked )
    {
        this.checked = checked;
        setImageResource( checked ? R.drawable.photo_checkmark_on : R.drawable.photo_checkmark_off );
    }

    public boolean isChecked()
    {
        return checked;
    }
}
