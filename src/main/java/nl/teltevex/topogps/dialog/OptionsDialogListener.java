package nl.teltevex.topogps.dialog;

public interface OptionsDialogListener {
    /**
     * @param optionID the position of the chosen option in the list given to the dialog
     */
    void optionsDialogDidSelectOption(int optionID, int dialogID);
}
