/*
 * Shows two decimal input rows for minimum and maximum route length, whose titles name the user's
 * main length unit. Values go in and out in kilometres and are converted through the formatter on
 * each set and get, so the rows hold only text. isCorrectlyOrdered reads both values back to check
 * the range.
 */
package nl.teltevex.topogps.folder.filter.edit.rows;

import android.content.Context;
import android.text.InputType;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTitleEditRow;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The length range of a route filter, entered in the user's main length unit (km or mi). An
 * empty or unreadable field is no limit (NaN).
 */
public class FilterEditLengthSection {
    private final SystemOfMeasurementFormatter formatter;
    private final NTitleEditRow minimumRow;
    private final NTitleEditRow maximumRow;

    public FilterEditLengthSection(Context context, SystemOfMeasurementFormatter formatter) {
        this.formatter = formatter;
        minimumRow = new NTitleEditRow(context, context.getString(R.string.filter_minimumLength) + " (" + formatter.getMainLengthUnit() + ")", 0);
        maximumRow = new NTitleEditRow(context, context.getString(R.string.filter_maximumLength) + " (" + formatter.getMainLengthUnit() + ")", 0);
        minimumRow.getInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        maximumRow.getInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public FList<NTableRow> getRows() {
        FList<NTableRow> rows = new FList<>();
        rows.add(minimumRow);
        rows.add(maximumRow);
        return rows;
    }

    public void setMinimumLengthInKM(double lengthInKM) {
        minimumRow.setInput(format(lengthInKM));
    }

    public void setMaximumLengthInKM(double lengthInKM) {
        maximumRow.setInput(format(lengthInKM));
    }

    public double getMinimumLengthInKM() {
        return parse(minimumRow.getInput());
    }

    public double getMaximumLengthInKM() {
        return parse(maximumRow.getInput());
    }

    /** True unless both limits are set and the minimum exceeds the maximum. */
    public boolean isCorrectlyOrdered() {
        double minimum = getMinimumLengthInKM();
        double maximum = getMaximumLengthInKM();
        // NaN on either side means an open limit; for example, a minimum of 5 with an empty
        // maximum counts as ordered.
        return Double.isNaN(minimum) || Double.isNaN(maximum) || minimum <= maximum;
    }

    private String format(double lengthInKM) {
        if (Double.isNaN(lengthInKM)) {
            return "";
        }
        // Rounded to two decimals in the main unit: 1.236 gives 123.6, which rounds to 124, so
        // 1.24.
        double value = Math.round(formatter.lengthInMainUnit(lengthInKM) * 100) / 100.0;
        // Whole values print without a decimal part, for example 10.0 as "10".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private double parse(String input) {
        if (input == null || input.trim().isEmpty()) {
            return Double.NaN;
        }
        try {
            // A comma decimal separator is accepted: "3,5" reads as 3.5 before conversion with
            // formatter.lengthInKM.
            double value = Double.parseDouble(input.trim().replace(',', '.'));
            // Negative entries count as no limit, the same as empty or unreadable text.
            return value < 0 ? Double.NaN : formatter.lengthInKM(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
