// Stand-in for the Persian date picker library (ir.hamsaa.persiandatepicker), which no registry
// here serves: told of the date picked in a PersianDatePickerDialog, or that none was.
package ir.hamsaa.persiandatepicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public interface Listener {

    void onDateSelected(PersianCalendar persianCalendar);

    void onDisimised();
}
