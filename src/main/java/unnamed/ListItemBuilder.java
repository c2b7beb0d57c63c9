/*
 * Inflates and fills one list row for a subject and pupil reading, choosing row colours from the
 * given values or a white-on-black fallback. isEmptyEntry treats a Reading with zero value and
 * zero precision as empty.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galralor.androclass_d.main.Main;

public class ListItemBuilder {
    public static boolean isEmptyEntry(Reading r) {
        return (r.getValue() == 0) && (r.getPrecision() == 0f);
    }

    public static RelativeLayout buildRow(Activity act,
                                          View.OnTouchListener touchListener, int wbgc, int layoutId,
                                          String subjectName, String pupilName, int jj, int bgc, String locat, String descript, int textc, String sequence, String extraText, float weight, Reading loadedR) {
        RelativeLayout row = UiUtils.inflateView(act, layoutId);
        row.setOnTouchListener(touchListener);
        TextView pupilTV = (TextView) row.findViewById(R.id.checkbookview);
        pupilTV.setText(subjectName);
        // The given colours are used only when weight is non-zero and the reading is in range, or the
        // range check does not apply. Otherwise the row is drawn white on black.
        if ((weight != 0f) && ((Main.selectedTerm == null) || !PreferenceSettings.ShowExportLog || (loadedR == null) ||
                Main.selectedTerm.isInRange(loadedR.getUpdatedAt()))) {
            pupilTV.setBackgroundColor(bgc);
            pupilTV.setTextColor(textc);
        } else {
            pupilTV.setBackgroundColor(Color.WHITE);
            // wbgc is overwritten here, so the extra, description and count columns below also
            // turn white in the fallback case.
            wbgc = Color.WHITE;
            pupilTV.setTextColor(Color.BLACK);
        }
        TextView extraTV = (TextView) row.findViewById(R.id.fchm);
        // The extra column is filled only when the layout has it and the text is non-null.
        if ((extraTV != null) && (extraText != null)) {
            extraTV.setText((extraText));
            extraTV.setBackgroundColor(wbgc);
        }
        TextView descTV = (TextView) row.findViewById(R.id.cstats);
        if (locat != null) {
            // An empty string becomes a single space, while null leaves the layout's own text in
            // place; the background is set in both cases.
            descTV.setText(locat.equals("") ? " " : locat);
        }
        descTV.setBackgroundColor(wbgc);

        TextView weightTV = (TextView) row.findViewById(R.id.countsp);
        if (descript != null) {
            weightTV.setText(descript.equals("") ? " " : descript);
        }
        weightTV.setBackgroundColor(wbgc);
        TextView sequenceTV = (TextView) row.findViewById(R.id.cname);
        sequenceTV.setText(sequence);

        return row;
    }


}
