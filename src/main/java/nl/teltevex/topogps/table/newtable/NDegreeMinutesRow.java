/*
 * A table row for a coordinate entered as degrees and decimal minutes. A two-entry spinner picks
 * the hemisphere, and spinner position 0 means +1. Done or Next on the degrees field moves focus
 * to minutes, and Done or Next on minutes notifies nextButtonListener. Text edits and spinner
 * selections are forwarded to optional listeners, which can be set at any time after construction
 * because they are read only when events arrive.
 */
package nl.teltevex.topogps.table.newtable;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.table.old.SpinnerRowListener;
import nl.teltevex.topogps.tools.EditTextTools;
import nl.teltevex.topogps.tools.SimpleTextWatcher;
import nl.teltevex.topogps.tools.functional.Predicate;

public class NDegreeMinutesRow extends NBaseTableRow implements NKeyRow, AdapterView.OnItemSelectedListener {

    private SpinnerRowListener spinnerRowListener;
    private NInputChangedListener degreesChangedListener;
    private NInputChangedListener minutesChangedListener;
    private Predicate<String> degreesInputPredicate;
    private Predicate<String> minutesInputPredicate;
    private NNextButtonListener nextButtonListener;

    /**
     * spinnerValue0 fills spinner position 0, which getHemisphereSign reads as +1; spinnerValue1
     * fills position 1, which reads as -1.
     */
    public NDegreeMinutesRow(Context context, String title, String spinnerValue0, String spinnerValue1, long rowID) {
        super(context, R.layout.row_dm, rowID);

        this.getKeyTextView().setText(title);

        // Spinner

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add(spinnerValue0);
        adapter.add(spinnerValue1);
        this.getSpinner().setAdapter(adapter);
        this.getSpinner().setOnItemSelectedListener(this);

        // Numbers

        this.getDegreesEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        this.getMinutesEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Listeners

        this.getDegreesEditText().setOnEditorActionListener((v, actionId, event)->{
            if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
                NDegreeMinutesRow.this.requestMinutesFocus();
                return true;
            }
            return false;
        });
        // The action counts as handled even when no nextButtonListener is set, so Done or Next
        // then does nothing.
        this.getMinutesEditText().setOnEditorActionListener((v, actionId, event)->{
            if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
                if(NDegreeMinutesRow.this.nextButtonListener!=null) {
                    NDegreeMinutesRow.this.nextButtonListener.didTapNextButton(NDegreeMinutesRow.this);
                }
                return true;
            }
            return false;
        });
        // setDegrees and setMinutes change the text too, so they also trigger these change
        // listeners.
        this.getDegreesEditText().addTextChangedListener(new SimpleTextWatcher((editable)->{
            if (NDegreeMinutesRow.this.degreesChangedListener != null) {
                NDegreeMinutesRow.this.degreesChangedListener.didChangeInput();
            }
        }));
        this.getMinutesEditText().addTextChangedListener(new SimpleTextWatcher((editable)->{
            if (NDegreeMinutesRow.this.minutesChangedListener != null) {
                NDegreeMinutesRow.this.minutesChangedListener.didChangeInput();
            }
        }));
    }


    /* Implementation NKeyRow */

    @Override
    public TextView getKeyTextView() {
        // This getter and the ones below search the inflated row view with findViewById on every
        // call instead of keeping a reference.
        return (TextView)this.getView().findViewById(R.id.row_dm_title);
    }

    /* Public methods */

    public EditText getDegreesEditText(){
        return  (EditText)(this.getView().findViewById(R.id.row_dm_degrees));
    }

    public EditText getMinutesEditText(){
        return  (EditText)(this.getView().findViewById(R.id.row_dm_minutes));
    }

    public Spinner getSpinner(){
        return (Spinner)(this.getView().findViewById(R.id.row_dm_spinner));
    }

    public String getDegrees(){
        return getDegreesEditText().getText().toString();
    }

    public void setDegrees(String value){
        getDegreesEditText().setText(value);
    }

    public String getMinutes() {
        return getMinutesEditText().getText().toString();
    }

    public void setMinutes(String value){
        getMinutesEditText().setText(value);
    }

    public void requestDegreesFocus(){
        EditTextTools.requestFocusAndSetCursorToEnd(getDegreesEditText());
    }

    public void requestMinutesFocus(){
        EditTextTools.requestFocusAndSetCursorToEnd(getMinutesEditText());
    }

    /**
     * @return  +1 (degrees>0) or -1 [degrees<0]
     */
    public int getHemisphereSign(){
        // Any position other than 0 gives -1, including the invalid position reported when nothing
        // is selected.
        int position = this.getSpinner().getSelectedItemPosition();
        return (position==0)?1:-1;
    }

    public void setHemisphereSign(int degreeSign){
        // A zero sign counts as negative: setHemisphereSign(0) selects position 1, after which
        // getHemisphereSign returns -1.
        int spinnerPosition = degreeSign>0?0:1;
        this.getSpinner().setSelection(spinnerPosition);
    }


    /* Implementation OnItemSelectedListener */

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long ID) {
        // Passes on both the selected position and the adapter's item ID; without a listener the
        // selection is ignored.
        if(this.spinnerRowListener!=null){
            this.spinnerRowListener.didSelectSpinnerItemPosition(position, ID);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /* Public methods */

    public void setSpinnerRowListener(SpinnerRowListener spinnerRowListener) {
        this.spinnerRowListener = spinnerRowListener;
    }

    public void setDegreesChangedListener(NInputChangedListener degreesChangedListener) {
        this.degreesChangedListener = degreesChangedListener;
    }

    public void setMinutesChangedListener(NInputChangedListener minutesChangedListener) {
        this.minutesChangedListener = minutesChangedListener;
    }

    public void setDegreesInputPredicate(Predicate<String> degreesInputPredicate){
        // Stores the predicate for getDegreesInputPredicate and also installs it on the degrees
        // EditText through EditTextTools.
        this.degreesInputPredicate = degreesInputPredicate;
        EditTextTools.setInputPredicate(degreesInputPredicate, this.getDegreesEditText());
    }

    public void setMinutesInputPredicate(Predicate<String> minutesInputPredicate){
        this.minutesInputPredicate = minutesInputPredicate;
        EditTextTools.setInputPredicate(minutesInputPredicate, this.getMinutesEditText());
    }

    public Predicate<String> getDegreesInputPredicate(){
        return this.degreesInputPredicate;
    }

    public Predicate<String> getMinutesInputPredicate(){
        return this.minutesInputPredicate;
    }

    public void setNextButtonListener(NNextButtonListener nextButtonListener) {
        this.nextButtonListener = nextButtonListener;
    }

}
